package com.zentetix.framework.components.listeners;

import org.json.JSONObject;

/**
 * Gives the header row a list puts on top of its data.
 */
public interface RecyclerViewHeaderListener {
    JSONObject onRecyclerViewHeaderTargetRequested();
}
