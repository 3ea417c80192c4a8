/*
 * Builds a horizontal row with an icon view followed by a text view, then reports itself ready
 * once the views exist. When every component is ready, it sends a "dataRequested" message to the
 * component returned by onTargetUidRequested. It does not react to incoming messages and returns
 * null for all of them.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.AwesomeTextView;

public class MIAIconTextComponent extends MIABaseComponent {

    private TextView text;
    private AwesomeTextView icon;
    private LinearLayout container;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container fills its parent. Inside it, the icon takes only the width it needs and is
        // added first, so the text view fills what is left of the row.
        container = new LinearLayout( getActivity() );
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        icon = new AwesomeTextView( getActivity() );
        icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The tags "icon" and "text" tell the two children apart by role within the container.
        icon.setTag("icon");

        text = new TextView(getActivity());
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setTag("text");

        container.addView(icon);
        container.addView(text);

        // Setting even a no-op listener makes the row clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DO NOTHING
            }
        });

        //Base component view setup
        super.onCreateView(inflater, parent, savedInstanceState);

        //Notify MIA theres is no more work to do
        componentIsReady();

        return container;
    }

    @Override
    public void onComponentsReady() {
        //Send a "dataRequested" message to the target component
        MessageModel msg = new MessageModel(null, "FALSE", "dataRequested");

        //Get the next component UID and send a message to it
        getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), msg);
    }

    /**
     * Every message is ignored and the sender always gets null back.
     */
    @Override
    public Object onMessageRecived(String uid, String name, Object message) {
        return null;
    }
}
