/*
 * Builds a horizontal row of equal-width text segments, one for each title the pager component
 * returns for getPageTitles, and highlights the current one. onCreateView makes the empty row and
 * onViewCreated reports the component ready. onComponentsReady asks the pager for its titles and
 * fills the row. A tap on a segment sends setCurrentPage with that segment's index to the pager. A
 * pageSelected message moves the highlight, and the index is kept in a field so that a rebuild of
 * the row highlights the same segment again.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;

import java.util.List;

/**
 * segmented_pager_navigator: a 56dp row with one segment per page of the controller_pager_component.
 * The shown page's segment is selected and fully opaque, the others are dimmed; tapping a segment
 * shows its page. Answers "pagerIndicatorExists" with true.
 */
public class MIAPagerIndicatorComponent extends MIABaseComponent {

    /**
     * Created in onCreateView, so onComponentsReady and select rely on the view having been built
     * first.
     */
    private LinearLayout segments;
    /**
     * Not checked against the number of segments: an index past the last one leaves every segment
     * dimmed.
     */
    private int selected = 0;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        segments = new LinearLayout(getContext());
        segments.setId(R.id.mia_pager_indicator);
        segments.setOrientation(LinearLayout.HORIZONTAL);
        // 56 dp turned into pixels, for example 112 px at density 2.0.
        segments.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * getContext().getResources().getDisplayMetrics().density)));

        styleComponent(segments);

        return segments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        // Any answer other than a List, including null when no pager answers, leaves the row
        // empty.
        Object titles = getDispatcher().dispatchMessageByComponentName("controller_pager_component", new MessageModel(null, null, "getPageTitles"));
        // Clearing first keeps a second call from adding the segments twice.
        segments.removeAllViews();
        if (titles instanceof List) {
            for (int i = 0; i < ((List) titles).size(); i++) {
                // Each listener captures its own copy of the loop index, so the segment at index 2
                // always sends 2.
                final int index = i;
                TextView segment = new TextView(getContext());
                // Width 0 with weight 1 shares the row equally: with three titles, each segment
                // takes a third.
                segment.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                segment.setGravity(Gravity.CENTER);
                segment.setMaxLines(1);
                segment.setText(String.valueOf(((List) titles).get(i)));
                segment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highlight does not change here; it moves only when a pageSelected
                        // message comes back.
                        getDispatcher().dispatchMessageByComponentName("controller_pager_component", new MessageModel(null, index, "setCurrentPage"));
                    }
                });
                segments.addView(segment);
            }
        }
        select(selected);
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < segments.getChildCount(); i++) {
            segments.getChildAt(i).setSelected(i == index);
            segments.getChildAt(i).setAlpha(i == index ? 1.0f : 0.5f);
        }
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // A message that is not a MessageModel leaves an empty model, and equalsIgnoreCase of a
        // null trigger is false, so such a message answers null.
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        if ("pagerIndicatorExists".equalsIgnoreCase(request.getTrigger_event())) {
            return true;
        } else if ("pageSelected".equalsIgnoreCase(request.getTrigger_event()) && request.getExtra_info() instanceof Integer) {
            select((Integer) request.getExtra_info());
        }
        return null;
    }
}
