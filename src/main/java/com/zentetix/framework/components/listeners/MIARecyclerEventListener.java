package com.zentetix.framework.components.listeners;

import android.view.View;

public interface MIARecyclerEventListener {
    void onItemViewClicked(View v);

    void onItemViewLongClicked(View v);

    /**
     * Items are addressed by position. The pin callback carries the new pinned flag.
     */
    void onItemPinned(int position, boolean isPinned);

    void onItemUnpinned(int position);

    void onItemRemoved(int position);
}
