package com.zentetix.framework.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView whose flings along its scrolling direction can be slowed down or sped up, so a
 * paged list moves about one page per fling.
 */
public class MIARecyclerView extends RecyclerView {

    private boolean horizontal = false;
    private float flingSpeed = 1f;

    public MIARecyclerView(Context context) {
        super(context);
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * The fling velocity along the scrolling direction is multiplied by this factor.
     */
    public void setFlingSpeed(float flingSpeed) {
        this.flingSpeed = flingSpeed;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (horizontal) {
            velocityX = (int) (velocityX * flingSpeed);
        } else {
            velocityY = (int) (velocityY * flingSpeed);
        }
        return super.fling(velocityX, velocityY);
    }
}
