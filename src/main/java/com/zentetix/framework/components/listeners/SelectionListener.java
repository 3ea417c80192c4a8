package com.zentetix.framework.components.listeners;

import android.view.View;

import org.json.JSONObject;

/**
 * Called for each bound row so the row view can show whether its item is selected.
 */
public interface SelectionListener {
    void setItemChecked(View view, JSONObject dataItem);
}
