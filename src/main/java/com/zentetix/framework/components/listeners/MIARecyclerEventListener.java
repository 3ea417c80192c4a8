package com.zentetix.framework.components.listeners;

import android.view.View;

public interface MIARecyclerEventListener {
    void onItemViewClicked(View v);

    void onItemViewLongClicked(View v);

    /**
     * Items are addressed by position. The pin callback tells whether the row was pinned to the
     * left (true) or to the right (false).
     */
    void onItemPinned(int position, boolean toLeft);

    void onItemUnpinned(int position);

    void onItemRemoved(int position);
}
