/*
 * Shows one child MIABaseComponentContainer inside a full-size FrameLayout through a child
 * fragment transaction. A "present" message carrying a container replaces whatever is shown. When
 * the message comes from the same sender id as the last one, the current container's onResume is
 * called instead. Readiness is reported only in onViewCreated, after the frame exists.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;

/**
 * MIAControllerHost
 */
public class MIAControllerHost extends MIABaseComponent
{
	private FrameLayout frameLayout;
	/**
	 * Sender id of the last container shown; a repeat from it resumes instead of replacing.
	 */
	private String lastIdReceived = null;
	private MIABaseComponentContainer miaBaseComponentContainer = null;


	@Override
	public boolean hasUI() {
		return true;
	}


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		frameLayout = new FrameLayout(getContext());
		// This fixed id is the container id used by replace below.
		frameLayout.setId(R.id.controller_host);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		return (frameLayout != null) ? frameLayout : new View(this.getContext());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		componentIsReady();
	}

    @Override
    public Object onMessageRecived(String uid, String name, Object message) {
		MessageModel request = new MessageModel();
        if(message instanceof MessageModel)
	        request = (MessageModel) message;

		if (request.getTrigger_event().equalsIgnoreCase("present"))
		{
			if (request.getMessage() != null && request.getMessage() instanceof MIABaseComponentContainer)
			{
				// The sender is compared ignoring case. Loader "c1" presenting A twice calls
				// A.onResume the second time, while "c2" presenting B replaces A.
				if (this.lastIdReceived != null && this.lastIdReceived.equalsIgnoreCase(request.getSender_component_id()))
				{
					if (this.miaBaseComponentContainer != null)
						this.miaBaseComponentContainer.onResume();
				} else {
					this.lastIdReceived = request.getSender_component_id();
					this.miaBaseComponentContainer = (MIABaseComponentContainer) request.getMessage();
					// commitAllowingStateLoss lets the swap go through even after state is saved;
					// the container's instance id serves as the fragment tag.
					this.getChildFragmentManager().beginTransaction().replace(this.frameLayout.getId(), this.miaBaseComponentContainer, this.miaBaseComponentContainer.getInstance_id()).commitAllowingStateLoss();
				}
			}
		}
        return null;
    }


	@Override
	public void onComponentsReady() {
	}

}
