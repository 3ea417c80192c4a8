package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a TextView whose text comes from args.text, resolved through MIASquid.
 */
public class MIASimpleTextComponent extends MIABaseComponent {

	public MIASimpleTextComponent() {
		super();
	}

	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		TextView text = new TextView(getContext());

		String text_ = this.getComponent().optJSONObject("args").optString("text");
		text.setText(text_);

		if (MIASquid.isSquid(text_)) {

			String text__ = MIASquid.get(this.getContext(), text_);
			text.setText(text__);

			if (text__ == null || text__.length() == 0 || text__.equals(text_)) {
				// Fallback order: the MIASquid.getContext result if it is non-empty, else the raw
				// args text.
				text__ = MIASquid.getContext(this.getActivity(), text_);
				if (text__ != null && text__.length() > 0) {
					text.setText(text__);
				} else {
					text.setText(text_);
				}
			}

		}

		styleComponent(text);
		return text;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
								   Object message) {
		return null;
	}

	@Override
	public void onComponentsReady() {

	}

}
