package com.zentetix.framework.components;

import android.support.v7.widget.RecyclerView;

/**
 * Makes a list move by pages: when a scroll comes to rest, the list settles on the nearest
 * multiple of the page size along its scrolling direction.
 */
public class MIARecyclerViewPagedScrollListener extends RecyclerView.OnScrollListener {

    private int pageSize;
    private boolean settling = false;

    public MIARecyclerViewPagedScrollListener(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || pageSize <= 0 || recyclerView.getLayoutManager() == null) {
            return;
        }
        // The rest that follows this listener's own settling move is not settled again.
        if (settling) {
            settling = false;
            return;
        }
        boolean horizontal = recyclerView.getLayoutManager().canScrollHorizontally();
        int offset = horizontal ? recyclerView.computeHorizontalScrollOffset() : recyclerView.computeVerticalScrollOffset();
        int rest = offset % pageSize;
        if (rest == 0) {
            return;
        }
        // Back to the start of this page when less than half of it has gone by, else on to the next.
        int delta = rest < pageSize / 2 ? -rest : pageSize - rest;
        // At either end the list cannot move on, so the page it rests on is kept.
        if (horizontal ? !recyclerView.canScrollHorizontally(delta) : !recyclerView.canScrollVertically(delta)) {
            return;
        }
        settling = true;
        if (horizontal) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }
}
