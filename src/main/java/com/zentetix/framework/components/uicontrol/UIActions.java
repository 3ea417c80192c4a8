package com.zentetix.framework.components.uicontrol;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * What a UI control hands back to the component that holds it: editor actions and clicks.
 */
public interface UIActions {

	boolean uiOnEditorAction(TextView v, int actionId, KeyEvent event);

	void uiOnClicked(View v);
}
