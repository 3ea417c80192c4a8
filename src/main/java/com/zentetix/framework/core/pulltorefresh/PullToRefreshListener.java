package com.zentetix.framework.core.pulltorefresh;

/**
 * Told when the user pulls a list down to refresh it.
 */
public interface PullToRefreshListener {
    void onRefresh();
}
