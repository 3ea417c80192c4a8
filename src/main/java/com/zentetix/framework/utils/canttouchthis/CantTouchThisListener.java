package com.zentetix.framework.utils.canttouchthis;

/**
 * Told when a touch lands on a CantTouchThisLinearLayout and is kept from the views below it.
 */
public interface CantTouchThisListener {
    void onTouchThis();
}
