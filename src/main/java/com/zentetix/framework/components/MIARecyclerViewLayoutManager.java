/*
 * Grid layout manager whose span lookup reads each adapter position's row from the "data" array of
 * a JSON model. Rows whose uniqueid equals the header's or the load-more component's id take every
 * span, and all other rows take one column. setDataModel swaps the model and drops cached spans;
 * setCanScroll turns scrolling off on both axes.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid layout manager for the list component. A header or load-more row (uniqueid "456123" or
 * "321654") spans the whole width of a grid; every other row takes one column. Scrolling can be
 * turned off.
 */
public class MIARecyclerViewLayoutManager extends GridLayoutManager {

    private JSONObject dataModel;
    private boolean canScroll = true;

    public MIARecyclerViewLayoutManager(Context context, JSONObject dataModel, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.dataModel = dataModel;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3 and a header at position 0, the header fills the first
                // row and positions 1 to 3 share the next one.
                return isFullSpanRow(position) ? getSpanCount() : 1;
            }
        });
    }

    public void setDataModel(JSONObject dataModel) {
        this.dataModel = dataModel;
        // The lookup's cached span indexes were worked out from the old rows, so they are cleared.
        getSpanSizeLookup().invalidateSpanIndexCache();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Combined with the superclass answer, so this can only turn scrolling off, never on
        // against the orientation.
        return canScroll && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScroll && super.canScrollHorizontally();
    }

    private boolean isFullSpanRow(int position) {
        // No model, no "data" array or a position past its end gives an ordinary one-column row.
        JSONArray data = dataModel != null ? dataModel.optJSONArray("data") : null;
        JSONObject row = data != null ? data.optJSONObject(position) : null;
        if (row == null) {
            return false;
        }
        String uniqueid = row.optString("uniqueid");
        return uniqueid.equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id) || uniqueid.equalsIgnoreCase(MIALoadMoreComponent.unique_id);
    }
}
