package com.zentetix.framework.components.listeners;

import android.view.View;

/**
 * Given by a list to its load-more child: the view to watch, and what to do at the bottom.
 */
public interface LoadMoreListener {
    View onLoadMoreTargetRequested();

    void onLoadMore();

    boolean hasReachedBottom();

    boolean needsLoadMore();
}
