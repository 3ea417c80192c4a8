package com.zentetix.framework.components.listeners;

import org.json.JSONObject;

/**
 * Gives the footer row a list appends while more pages can be loaded.
 */
public interface LoadMoreInsertedListener {
    JSONObject notifyBottomViewInserted();
}
