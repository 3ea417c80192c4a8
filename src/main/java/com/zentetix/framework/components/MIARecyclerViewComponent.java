/*
 * Builds a scrolling list or grid screen component. A custom RecyclerView sits inside a
 * SwipeRefreshLayout, and both are configured from the component's "args" JSON. The rows come from
 * a JSON model whose "data" array is shared by the layout manager and the adapter. Pull-to-refresh
 * and load-more ask components named "data_source" for pages. Each "dataChanged" reply is merged
 * in, a header row is put first, a load-more footer row is put last when a further page exists,
 * and the model is rebound. Clicks either navigate or toggle a selection of comparison-key
 * strings. When editing is on, swipe pin, unpin and remove wait for the item animator before the
 * model changes. The order of calls is onCreateView to build the views, then onViewCreated to
 * create the selection list and bind, then onComponentsReady to start the first load.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zentetix.framework.R;
import com.zentetix.framework.components.listeners.LoadMoreInsertedListener;
import com.zentetix.framework.components.listeners.LoadMoreListener;
import com.zentetix.framework.components.listeners.MIARecyclerEventListener;
import com.zentetix.framework.components.listeners.RecyclerViewHeaderListener;
import com.zentetix.framework.components.listeners.SelectionListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.core.pulltorefresh.PullToRefreshListener;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.ComponentUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.framework.utils.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIARecyclerViewComponent extends MIABaseComponent {

    /**
     * Pull-to-refresh wrapper around recyclerView. It is created disabled and is handed to the
     * pull-to-refresh child in onComponentsReady.
     */
    private SwipeRefreshLayout recyclerContainer;
    /**
     * Outermost view: onCreateView styles it and returns it.
     */
    private RelativeLayout container;

    /**
     * Gets the same model as the adapter on every rebind; hasReachedBottom reads its last visible
     * position.
     */
    private MIARecyclerViewLayoutManager miaRecyclerViewLayoutManager;
    private MIARecyclerView recyclerView;
    /**
     * The adapter that owns the rows. With editing on, the view holds the swipe-wrapped adapter
     * instead, but notifications are still sent to this one.
     */
    private MIARecyclerViewAdapter miaRecyclerViewAdapter;
    /**
     * Set up only when editing_enabled is not 0; otherwise this and the three editing fields below
     * stay null.
     */
    private SwipeDismissItemAnimator itemAnimator;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    /**
     * Holds one pending swipe outcome, shared by the three swipe callbacks and the finished
     * listener. A second swipe before the animations end overwrites the type and position of the
     * first.
     */
    private ItemAnimatorListenerEvent itemAnimatorListenerEvent;
    private RecyclerView.ItemAnimator.ItemAnimatorFinishedListener itemAnimatorFinishedListener;
    private RecyclerView.Adapter mWrappedAdapter;

    /**
     * Current model: a "data" array of rows plus an optional "next" cursor. It may be null until
     * the first "dataChanged". Rows whose "uniqueid" equals the header or load-more unique_id are
     * the synthetic first and last rows.
     */
    private JSONObject dataModel;
    /**
     * Selected rows, stored as their comparison_key values in string form. The list is created in
     * onViewCreated, so the refresh and selection code needs that call to have run first.
     */
    private ArrayList<String> selectedItems;

    /**
     * Forwarded into every detail payload by navigateToDetail. The value comes from the controller
     * settings, or from the intent extra when that is missing.
     */
    private String controller_args;
    private String legacy_args;
    /**
     * 0 makes a click navigate. Any other value makes a click toggle selection and lets
     * selectionListener show check marks. Only the value 1 also clears on refresh and toggles row
     * 0 after a fresh page.
     */
    private int allow_multiple_selection = 0;
    private String comparison_key = "";
    private boolean isHorizontal = false;
    private boolean isGridMode = false;
    private int columnsCount = 1;
    private int inter_line_spacing = 0;
    private int inter_item_spacing = 0;
    /**
     * Pixel insets in the order top, left, bottom, right, going by how setPadding reads indexes 0
     * to 3. A configured "edge_insets" array replaces this one with its own length.
     */
    private int[] edge_insets = new int[]{
            0, 0, 0, 0
    };
    /**
     * 1 turns on the swipe managers, the item animator and the wrapped adapter. The same test is
     * also passed to the adapter.
     */
    private int editing_enabled = 0;

    /**
     * Child uids are cached after the first successful lookup. Each stays null while the lookup
     * fails, so the next call tries again.
     */
    private String pullToRefreshUid = null;
    private String loadMoreUid = null;

    /**
     * Encoded copy of the data array after the last non-empty update. In this class it is only
     * checked for null, as the gate for storing "ds_data" in navigateToDetail.
     */
    private String dataSourceStringData;

    /**
     * Each of these two listeners is fetched once through a dispatcher reply and then reused for
     * every later update.
     */
    private RecyclerViewHeaderListener recyclerViewHeaderListener;
    private LoadMoreInsertedListener loadMoreInsertedListener;

    /**
     * Resets to a first page. It clears the selection in mode 1, unlocks load-more, and sends
     * "dataRequested" with extra info "FALSE" to every "data_source" component. The local send and
     * the parent-container send each have their own try, so a failure in one does not stop the
     * other.
     */
    private PullToRefreshListener pullToRefreshListener = new PullToRefreshListener() {
        @Override
        public void onRefresh() {
            if (allow_multiple_selection == 1) {
                selectedItems.clear();
            }
            MessageModel unlockLoadMore = new MessageModel();
            unlockLoadMore.setTrigger_event("unlockLoadMore");
            // Undoes the lock that onLoadMore sends, so the load-more child can fire again once a
            // fresh page has loaded.
            getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), unlockLoadMore);
            MessageModel message = new MessageModel();
            message.setTrigger_event("dataRequested");
            message.setExtra_info("FALSE");
            try {
                getDispatcher().dispatchMessageByComponentName("data_source", message);
            }catch(Exception e ){
                e.printStackTrace();
            }
            try {
                // The parent container may have no parent or dispatcher. The exception that would
                // raise is printed and the refresh goes on.
                getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("data_source", message);
            }catch(Exception e ){
                e.printStackTrace();
            }
        }
    };
    /**
     * Given to the load-more child in answer to "loadMoreCallbackRequest". The child then calls
     * back to test the bottom and to request further pages.
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public View onLoadMoreTargetRequested() {
            return recyclerView;
        }

        @Override
        public void onLoadMore() {
            Logger.onChannel(Channel.DEBUG, "# on load more called !");
            MessageModel lockLoadMore = new MessageModel();
            lockLoadMore.setTrigger_event("lockLoadMore");
            // Locks the load-more child while a page request is pending. The only unlock sent from
            // this class is in the refresh listener.
            getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), lockLoadMore);
            MessageModel message = new MessageModel();
            message.setTrigger_event("dataRequested");
            // "TRUE" marks the request as a next page only while a further cursor exists.
            // Otherwise it asks the same way a refresh does.
            message.setExtra_info(needsLoadMore() ? "TRUE" : "FALSE");
            try {
                getDispatcher().dispatchMessageByComponentName("data_source", message);
            }catch(Exception e ){
                e.printStackTrace();
            }
            try {
                getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("data_source", message);
            }catch(Exception e ){
                e.printStackTrace();
            }
        }

        @Override
        public boolean hasReachedBottom() {
            // True only when some rows exist, the last visible position is the last index, and
            // that last row is the load-more footer. Example: with 21 rows ending in the footer, a
            // last visible position of 20 gives true and 19 gives false.
            return (miaRecyclerViewLayoutManager != null && dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > 0 && (miaRecyclerViewLayoutManager.findLastVisibleItemPosition() == (dataModel.optJSONArray("data").length() - 1)) && dataModel.optJSONArray("data").optJSONObject((dataModel.optJSONArray("data").length() - 1)).optString("uniqueid").equalsIgnoreCase(MIALoadMoreComponent.unique_id));
        }

        @Override
        public boolean needsLoadMore() {
            boolean result = false;
            try {
                // A usable cursor is any "next" that is neither empty nor "EOF", ignoring case.
                // Example: "page2" with 10 rows gives true, and "eof" gives false. A null
                // dataModel throws here, the throw is caught, and the result stays false.
                result = recyclerView != null && (recyclerView.getChildCount() > 0 || dataModel.optJSONArray("data").length() > 0) && dataModel.optString("next") != null && !dataModel.optString("next").equalsIgnoreCase("") && !dataModel.optString("next").equalsIgnoreCase("EOF");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    };
    /**
     * Receives the adapter's row events. Clicks are routed to navigation or selection, and swipe
     * results are recorded and then deferred until the animator is idle.
     */
    private MIARecyclerEventListener miaRecyclerEventListener = new MIARecyclerEventListener() {
        @Override
        public void onItemViewClicked(View v) {
            if (recyclerView != null && v != null) {
                // Adapter positions are used as indexes into dataModel's "data" array. This
                // assumes the header row is at index 0 of both.
                int pos = recyclerView.getChildAdapterPosition(v);
                if (pos != RecyclerView.NO_POSITION) {
                    long itemId = miaRecyclerViewAdapter.getDataProvider().getItemId(pos);
                    long headerId = miaRecyclerViewAdapter.getDataProvider().transformStringId(MIARecyclerViewHeaderComponent.unique_id);
                    // The header and footer rows are recognised by comparing item ids with the ids
                    // derived from their unique_id strings, so clicks on them do nothing.
                    long loadMoreFooterId = miaRecyclerViewAdapter.getDataProvider().transformStringId(MIALoadMoreComponent.unique_id);
                    if (itemId != headerId && itemId != loadMoreFooterId) {
                        if (allow_multiple_selection == 0) {
                            navigateToDetail(dataModel.optJSONArray("data").optJSONObject(pos));
                        } else {
                            toggleViewSelection(pos);
                        }
                    }
                }
            }
        }

        @Override
        public void onItemViewLongClicked(View v) {

        }

        @Override
        public void onItemRemoved(int pos) {
            if (recyclerView != null && pos != RecyclerView.NO_POSITION) {
                itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.REMOVED);
                // Records the outcome in the shared event first. isRunning with a listener calls
                // it right away if no animation is running; otherwise it calls it once they all
                // end.
                itemAnimatorListenerEvent.setPosition(pos);
                // A removal has no side, so the left flag is cleared.
                itemAnimatorListenerEvent.setLeft(false);
                itemAnimator.isRunning(itemAnimatorFinishedListener);
            }
        }

        @Override
        public void onItemPinned(int pos, boolean leftPinned) {
            if (recyclerView != null && pos != RecyclerView.NO_POSITION) {
                itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.PINNED);
                itemAnimatorListenerEvent.setPosition(pos);
                itemAnimatorListenerEvent.setLeft(leftPinned);
                itemAnimator.isRunning(itemAnimatorFinishedListener);
            }
        }

        @Override
        public void onItemUnpinned(int pos) {
            if (recyclerView != null && pos != RecyclerView.NO_POSITION) {
                itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.UNPINNED);
                itemAnimatorListenerEvent.setPosition(pos);
                itemAnimatorListenerEvent.setLeft(false);
                itemAnimator.isRunning(itemAnimatorFinishedListener);
            }
        }
    };
    /**
     * Called by the adapter for each bound row. The row's check view is shown only when the row's
     * comparison value, as a string, is in selectedItems.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void setItemChecked(View view, JSONObject dataItem) {
            if (allow_multiple_selection != 0 && dataItem.has(comparison_key) && dataItem.opt(comparison_key) != null && view != null && view.findViewById(R.id.check) != null) {
                view.findViewById(R.id.check).setVisibility(selectedItems.contains(dataItem.opt(comparison_key).toString()) ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public boolean hasUI() {
        return true;
    }

    /**
     * Reads the controller and intent arguments, then parses the list settings from "args". Each
     * numeric setting has its own try, so a missing or malformed value keeps its default. It then
     * builds the view, the layout manager and the adapter, with the swipe set-up when editing is
     * on. Any exception in the outer block is printed, and the container is still added, styled
     * and returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, vcontainer, savedInstanceState);

        container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerContainer = new SwipeRefreshLayout(getContext());
        recyclerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerContainer.setEnabled(false);

        try {
            // The controller settings are looked up by the container's instance id. The intent
            // extra below is used only when this gives nothing or an empty string.
            ConcurrentHashMap<String, String> controller = SettingsManager.getInstance().getControllerByInstance(getMiaBaseComponentContainer().getInstance_id());
            controller_args = controller.get("controller_args");
        } catch (Exception e) {
        e.printStackTrace();
    }
        try {
            if (controller_args == null || controller_args.length() == 0) {
                controller_args = Utils.getBundleValue(getActivity().getIntent(), "controller_args").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            legacy_args = Utils.getBundleValue(getActivity().getIntent(), "legacy_args").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Cleared so that the header listener is fetched again on the next non-empty
            // "dataChanged".
            recyclerViewHeaderListener = null;

            boolean paging_enable = false;
            String type = "";
            String direction = "";
            int columns = 1;
            try {
                // Values are parsed as floats, so "1" and "1.0" both turn paging on. A missing
                // value gives "", which Float.parseFloat rejects, so the default false stays.
                paging_enable = Float.parseFloat(getComponent().optJSONObject("args").optString("paging_enable")) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                type = getComponent().optJSONObject("args").optString("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                direction = getComponent().optJSONObject("args").optString("direction");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The float is cut down to an int: "2.7" gives 2 columns.
                columns = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("columns_count"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                allow_multiple_selection = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("allow_multiple_selection"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                comparison_key = getComponent().optJSONObject("args").optString("comparison_key");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                editing_enabled = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("editing_enabled"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                direction = getComponent().optJSONObject("args").optString("direction");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only "horizontal" switches the axis, ignoring case. Only the type "collection_view"
            // turns on the grid, and the column count is used only in grid mode.
            isHorizontal = direction != null && direction.equalsIgnoreCase("horizontal");
            isGridMode = type != null && type.equalsIgnoreCase("collection_view");
            columnsCount = !isGridMode ? 1 : columns;
            if (getComponent().optJSONObject("args").has("inter_line_spacing")) {
                // Spacing values in dp are turned into pixels. Example: "8" at density 2.0 gives
                // 16 pixels.
                inter_line_spacing = (int) (getResources().getDisplayMetrics().density * Float.parseFloat(getComponent().optJSONObject("args").optString("inter_line_spacing")));
            }
            if (getComponent().optJSONObject("args").has("inter_item_spacing")) {
                inter_item_spacing = (int) (getResources().getDisplayMetrics().density * Float.parseFloat(getComponent().optJSONObject("args").optString("inter_item_spacing")));
            }
            // A "columns" arg of 1 or less removes the item spacing. This reads the "columns" key,
            // which is separate from "columns_count" above.
            if (getComponent().optJSONObject("args").has("columns")) {
                if (Float.parseFloat(getComponent().optJSONObject("args").optString("columns")) <= 1) {
                    inter_item_spacing = 0;
                }
            }
            if (getComponent().optJSONObject("args").has("edge_insets")) {
                try {
                    JSONArray edge_insets_array = getComponent().optJSONObject("args").optJSONArray("edge_insets");
                    // Each entry is scaled by density. Example: [10,5,10,5] at density 3.0 gives
                    // [30,15,30,15].
                    edge_insets = new int[edge_insets_array.length()];
                    for (int i = 0; i < edge_insets_array.length(); i++) {
                        edge_insets[i] = (int) (getResources().getDisplayMetrics().density * Float.parseFloat(edge_insets_array.optString(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            recyclerView = new MIARecyclerView(getActivity());
            recyclerView.setHasFixedSize(false);
            recyclerView.setLongClickable(false);
            recyclerView.setHorizontal(isHorizontal);
            // dataModel may still be null here; onViewCreated passes it to both objects again.
            miaRecyclerViewLayoutManager = new MIARecyclerViewLayoutManager(getActivity(), dataModel, columnsCount, isHorizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
            // A direction of "none" is passed to the adapter as a flag, and it also turns off
            // scrolling near the end of this method.
            miaRecyclerViewAdapter = new MIARecyclerViewAdapter(getActivity(), recyclerView, dataModel, getComponent(), getRules(), getComponent().optJSONObject("args").optJSONArray("styles"), getComponent().optJSONObject("args").optJSONArray("bindings"), miaRecyclerEventListener, getDispatcher(), selectionListener, inter_item_spacing, direction != null && direction.equalsIgnoreCase("none"), editing_enabled == 1);
            LinearLayout.LayoutParams recyclerViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(recyclerViewParams);
            recyclerView.setLayoutManager(miaRecyclerViewLayoutManager);
            if (editing_enabled == 0) {
                recyclerView.setAdapter(miaRecyclerViewAdapter);
            } else {
                mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
                // Blocks vertical scrolling while a swipe animation is running.
                mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
                mRecyclerViewTouchActionGuardManager.setEnabled(true);
                mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
                mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(miaRecyclerViewAdapter);
                itemAnimator = new SwipeDismissItemAnimator();
                itemAnimator.setSupportsChangeAnimations(false);
                // Starts as NONE, which no branch of the finished callback handles, so a callback
                // with nothing recorded does nothing.
                itemAnimatorListenerEvent = new ItemAnimatorListenerEvent(ItemAnimatorListenerEvent.Type.NONE, -1, false);
                // Runs once the animator is idle and applies the recorded pin, unpin or removal to
                // the model.
                itemAnimatorFinishedListener = new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {
                        // The swipe manager rebinds the rows as a swipe ends, which can end a slide
                        // inside that layout pass, where no change may be notified: run just after.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.PINNED) {
                                    finishPinItem(itemAnimatorListenerEvent.getPosition(), itemAnimatorListenerEvent.isLeft());
                                } else if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.UNPINNED) {
                                    finishUnpinItem(itemAnimatorListenerEvent.getPosition());
                                } else if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.REMOVED) {
                                    finishRemoveItem(itemAnimatorListenerEvent.getPosition());
                                }
                            }
                        });
                    }
                };
                recyclerView.setItemAnimator(itemAnimator);
                recyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
                mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
                mRecyclerViewSwipeManager.attachRecyclerView(recyclerView);
            }
            // Half the item spacing is added to the left and right padding. Example: a left inset
            // of 16 with item spacing 8 gives 20 pixels. Clipping is then turned off, so rows
            // scroll through the padding.
            recyclerView.setPadding(edge_insets[1] + inter_item_spacing / 2, edge_insets[0], edge_insets[3] + inter_item_spacing / 2, edge_insets[2]);
            recyclerView.setClipToPadding(false);
            // Dividers go across the scroll axis: a horizontal list uses vertical dividers. Each
            // divider is inter_line_spacing thick and uses the color from the rules, which is
            // transparent by default.
            if (isHorizontal) {
                recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(recyclerView.getContext()).color(getSeparatorColor()).sizeProvider(new FlexibleDividerDecoration.SizeProvider() {
                    @Override
                    public int dividerSize(int position, RecyclerView parent) {
                        return inter_line_spacing;
                    }
                }).build());
            } else {
                recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(recyclerView.getContext()).color(getSeparatorColor()).sizeProvider(new FlexibleDividerDecoration.SizeProvider() {
                    @Override
                    public int dividerSize(int position, RecyclerView parent) {
                        return inter_line_spacing;
                    }
                }).build());
            }
            if (paging_enable) {
                // Paging slows flings to a third. The scroll listener gets the screen width
                // divided by columns plus one. Example: 1080 pixels and 2 columns give 360.
                recyclerView.setFlingSpeed(0.333f);
                recyclerView.addOnScrollListener(new MIARecyclerViewPagedScrollListener(getResources().getDisplayMetrics().widthPixels / (columnsCount + 1)));
            }
            recyclerContainer.addView(recyclerView);
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
            miaRecyclerViewLayoutManager.setCanScroll(direction == null || !direction.equalsIgnoreCase("none"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.addView(recyclerContainer);

        styleComponent(container);

        return container == null ? new View(getActivity()) : container;
    }

    /**
     * Creates the selection list, then binds the current model and refreshes the adapter on the UI
     * thread. Only after that does it report readiness.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedItems = new ArrayList<String>();

        miaRecyclerViewLayoutManager.setDataModel(dataModel);
        miaRecyclerViewAdapter.setDataModel(dataModel);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                miaRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        componentIsReady();
    }

    /**
     * Releases the swipe and touch-guard managers and detaches the animator and adapter from the
     * view. It then releases the wrapped adapter chain, all before the base teardown.
     */
    @Override
    public void onDestroyView() {
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }
        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        super.onDestroyView();
    }

    /**
     * Gives the refresh container to the pull-to-refresh child, along with this component's uid
     * and name as sender. It then starts the first load through the refresh listener.
     */
    @Override
    public void onComponentsReady() {
        MessageModel buildPullToRefresh = new MessageModel();
        buildPullToRefresh.setTrigger_event("buildPullToRefresh");
        buildPullToRefresh.setExtra_info(recyclerContainer);
        buildPullToRefresh.setSender_component_id(getComponent().optString("uid"));
        buildPullToRefresh.setSender_component_name(getComponent().optString("name"));
        getDispatcher().dispatchMessageByComponentId(getChildPullToRefreshUID(), buildPullToRefresh);
        pullToRefreshListener.onRefresh();
    }

    @Override
    public Object onMessageRecived(String senderComponentId, String senderComponentName, Object requestObj) {
        MessageModel request = new MessageModel();

        if (requestObj instanceof MessageModel) {
            request = (MessageModel) requestObj;
        }

        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("loadMoreCallbackRequest")) {
            MessageModel response = new MessageModel();
            response.setTrigger_event("loadMoreCallbackResponse");
            response.setExtra_info(loadMoreListener);
            getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), response);
        } else if (trigger_event.equalsIgnoreCase("errorCodeReceived")) {
            // Only the layout manager and the adapter get the empty model. The dataModel field
            // keeps its rows.
            changeDataModel(new JSONObject());
        } else if (trigger_event.equalsIgnoreCase("listHeaderDataProvider")) {
            // Before onCreateView has built the adapter, data provider messages are dropped.
            if (miaRecyclerViewAdapter == null) {
                return null;
            }
            Object extraInfo = request.getExtra_info();

            if (extraInfo instanceof MIADataProvider) {
                MIADataProvider listHeaderDataProvider = (MIADataProvider) extraInfo;
                miaRecyclerViewAdapter.getDataProvider().setListHeaderDataProvider(listHeaderDataProvider);
            }
        } else if (trigger_event.equalsIgnoreCase("loadMoreDataProvider")) {
            if (miaRecyclerViewAdapter == null) {
                return null;
            }
            Object extraInfo = request.getExtra_info();

            if (extraInfo instanceof MIADataProvider) {
                MIADataProvider loadMoreDataProvider = (MIADataProvider) extraInfo;
                miaRecyclerViewAdapter.getDataProvider().setLoadMoreDataProvider(loadMoreDataProvider);
            }
        } else if (trigger_event.equalsIgnoreCase("dataSourceDataRequested")) {
            return getDataSourceData();
        } else if (trigger_event.equalsIgnoreCase("dataChanged")) {
            Logger.onChannel(Channel.DEBUG, "RECYCLER : " + getComponent().toString());
            JSONObject newDataModel = (JSONObject) request.getMessage();
            // The extra info is read with Boolean.valueOf on its text: "TRUE" or "true" gives a
            // next page, and "FALSE", any other text or null gives a fresh one.
            boolean isNextPage = request.getExtra_info() == null ? false : Boolean.valueOf(request.getExtra_info().toString());
            try {
                // An empty or missing page resets the list only when it is not a next page. An
                // empty next page goes through mergeDataModels, which keeps the current rows.
                if ((newDataModel == null || (newDataModel.optJSONArray("data") == null || newDataModel.optJSONArray("data").length() == 0)) && !isNextPage) {
                    dataModel = new JSONObject();
                } else {
                    mergeDataModels(newDataModel, isNextPage);
                }
                // Rows that are still present after the merge are cleaned, and then the header and
                // footer are added again.
                if (dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > 0) {

                    // The answer is cast straight to Boolean. If this throws, the catch below
                    // skips the rest of the rebuild, but the spinner is still stopped and the
                    // model is still rebound.
                    boolean isForceViewAllEnabled = ((Boolean)getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), new MessageModel(null, null, "isForceViewAllEnabled"))).booleanValue();

                    // Goes backwards so that removing a row does not move the rows still to be
                    // checked. The header and footer copied in with the old rows are dropped here,
                    // so each is inserted only once below. Without force-view-all, rows with no
                    // "uniqueid" are dropped too.
                    for (int i = (dataModel.optJSONArray("data").length() - 1); i >= 0; i--) {
                        if (dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id) || dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase(MIALoadMoreComponent.unique_id) || (!isForceViewAllEnabled && dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").length() < 1)) {
                            dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                        }
                    }
                    // Stripping can leave zero rows; for example, every row may lack "uniqueid".
                    // In that case the director gets "noData" even on this branch.
                    sendDataStateToNoDataDirector();
                    sendReadynessToPager();
                    if (recyclerViewHeaderListener == null) {
                        MessageModel msg = new MessageModel();
                        msg.setTrigger_event("buildRecyclerViewHeader");
                        // Asks the component named "list_header" to build the header. The reply's
                        // extra info must be the header component for its listener to be kept.
                        Object reply = getDispatcher().dispatchMessageByComponentName("list_header", msg);
                        if (reply != null && reply instanceof MessageModel) {
                            MessageModel replyMessage = ((MessageModel) reply);
                            Object replyComponent = replyMessage.getExtra_info();
                            if (replyComponent != null && replyComponent instanceof MIARecyclerViewHeaderComponent) {
                                MIARecyclerViewHeaderComponent header = (MIARecyclerViewHeaderComponent) replyComponent;
                                recyclerViewHeaderListener = header.getRecyclerViewHeaderListener();
                            }
                        }
                    }
                    if (recyclerViewHeaderListener != null) {
                        // The header target is put at index 0, even when stripping left no other
                        // rows.
                        dataModel.put("data", JSONUtils.insertIntoJSONArrayAt(0, dataModel.optJSONArray("data"), recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested()));
                    }
                    if (loadMoreInsertedListener == null) {
                        MessageModel msg = new MessageModel();
                        msg.setTrigger_event("buildLoadMoreItem");
                        Object reply = getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), msg);
                        if (reply != null && reply instanceof MessageModel) {
                            MessageModel replyMessage = ((MessageModel) reply);
                            Object replyComponent = replyMessage.getExtra_info();
                            if (replyComponent != null && replyComponent instanceof MIALoadMoreComponent) {
                                MIALoadMoreComponent loadMore = (MIALoadMoreComponent) replyComponent;
                                loadMoreInsertedListener = loadMore.getLoadMoreInsertedListener();
                            }
                        }
                    }
                    // The footer is added last only while needsLoadMore sees a usable "next"
                    // cursor.
                    if (loadMoreInsertedListener != null && loadMoreListener.needsLoadMore()) {
                        dataModel.optJSONArray("data").put(loadMoreInsertedListener.notifyBottomViewInserted());
                    }
                    dataSourceStringData = JSONParser.getInstance().encode(dataModel.optJSONArray("data"));
                } else {
                    // An empty model only updates the no-data director. The header, footer and
                    // cached string are left as they were.
                    sendDataStateToNoDataDirector();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after every "dataChanged", including after a caught exception, so the refresh
            // spinner always stops.
            MessageModel message = new MessageModel();
            message.setTrigger_event("pullToRefreshStopRefresh");
            getDispatcher().dispatchMessageByComponentId(getChildPullToRefreshUID(), message);
            changeDataModel(dataModel);
            // After a fresh page (not a next page) in multi-selection mode, row 0 is toggled.
            if (allow_multiple_selection == 1 && !isNextPage) {
                toggleViewSelection(0);
            }
        } else if (trigger_event.equalsIgnoreCase("startRefreshing")) {
            pullToRefreshListener.onRefresh();
        } else if (trigger_event.equalsIgnoreCase("hideUselessLoadMore")) {
            int position = -1;
            // Only the last footer row is removed: the loop breaks after the first successful
            // removal found from the end.
            if (dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > 0) {
                for (int i = (dataModel.optJSONArray("data").length() - 1); i >= 0; i--) {
                    if (dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase(MIALoadMoreComponent.unique_id)) {
                        position = i;
                        try {
                            dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            final int toRemove = position;
            if (position != -1) {
                // The work operation sets the shortened model. The post operation then tells the
                // adapter about the single removal at the remembered position.
                new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {
                        try {
                            miaRecyclerViewLayoutManager.setDataModel(dataModel);
                            miaRecyclerViewAdapter.setDataModel(dataModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        miaRecyclerViewAdapter.notifyItemRemoved(toRemove);
                    }
                }).build().run();
            }
        }
        return null;
    }

    /**
     * Sends "noData" when the model is null, has no "data" array, or the array is empty. Otherwise
     * it sends "data".
     */
    private void sendDataStateToNoDataDirector() {
        MessageModel message = new MessageModel();
        message.setTrigger_event(
                (dataModel == null || dataModel.optJSONArray("data") == null || dataModel.optJSONArray("data").length() == 0) ?
                        "noData" : "data"
        );
        getDispatcher().dispatchMessageByComponentName("mia.no_data_director", message);
    }

    /**
     * Tells the pager which page index of this container has loaded.
     */
    private void sendReadynessToPager() {
        MessageModel pageLoaded = new MessageModel();
        pageLoaded.setTrigger_event("pageLoaded");
        pageLoaded.setExtra_info(
                getMiaBaseComponentContainer().getIndexForPager()
        );
        getDispatcher().dispatchMessageByComponentName("controller_pager_component", pageLoaded);
    }

    /**
     * With isNextPage false, the incoming model replaces the current one outright. With isNextPage
     * true, the incoming rows come first and each old row not already present is appended after
     * them. Example: old [a,b] and new [c] give [c,a,b]. JSONObject does not override equals, so
     * "present" means the same instance, not equal content.
     */
    private void mergeDataModels(JSONObject newDataModel, boolean isNextPage) {
        // A "data" array is ensured before the early return below, so a missing incoming page
        // still leaves a non-null model with an array.
        if (dataModel == null) {
            dataModel = new JSONObject();
        }
        if (dataModel.optJSONArray("data") == null) {
            try {
                dataModel.put("data", new JSONArray());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        if (newDataModel == null || newDataModel.optJSONArray("data") == null) {
            return;
        }
        if (!isNextPage) {
            dataModel = newDataModel;
        } else {
            // The old array is kept before the field is reassigned, because the predicate reads
            // the new rows through the field.
            final JSONArray oldRows = dataModel.optJSONArray("data");
            dataModel = newDataModel;
            final Predicate<JSONObject> isInNewData = new Predicate<JSONObject>() {
                @Override
                public boolean evaluate(JSONObject row) {
                    boolean containing = false;
                    // Linear scan for each old row. Example: 50 new rows and 100 old rows cost up
                    // to 5000 comparisons.
                    for (int i = 0; i < dataModel.optJSONArray("data").length(); i++) {
                        if (dataModel.optJSONArray("data").optJSONObject(i).equals(row)) {
                            containing = true;
                            break;
                        }
                    }
                    return containing;
                }
            };
            for (int i = 0; i < oldRows.length(); i++) {
                try {
                    if (!isInNewData.evaluate(oldRows.optJSONObject(i))) {
                        // Appends into the incoming model's own "data" array, because dataModel
                        // now refers to that object.
                        dataModel.optJSONArray("data").put(oldRows.optJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parameter hides the field, and this method never assigns the field. It only rebinds the
     * given model and refreshes on the UI thread.
     */
    private void changeDataModel(JSONObject dataModel) {
        try {
            miaRecyclerViewLayoutManager.setDataModel(dataModel);
            miaRecyclerViewAdapter.setDataModel(dataModel);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    miaRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payload from a shallow copy of the clicked row's top-level keys, with this
     * screen's controller and legacy args put in. The original row goes in as context_args, and
     * the route defaults to "#". The payload is sent as "dispatch_segue" and "dispatch_category"
     * to the target uid. It goes to this dispatcher and also to the parent's dispatcher when one
     * exists.
     */
    private void navigateToDetail(JSONObject details) {
        JSONObject detailData = new JSONObject();
        if (details != null && details.length() > 0) {
            Iterator<String> keys = details.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = details.opt(key);
                try {
                    detailData.put(key, val);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        detailData.remove("controller_args");
        detailData.remove("legacy_args");
        detailData.remove("context_args");
        // optString never returns null, so any row that has a "segue_route" key is also sent to
        // "segue_to_instance".
        if (detailData.has("segue_route") && detailData.optString("segue_route") != null) {
            String segue_route = detailData.optString("segue_route");
            MessageModel msg = new MessageModel(segue_route, null, "dispatchInstance");
            getDispatcher().dispatchMessageByComponentName("segue_to_instance", msg);
        }
        if (controller_args != null) {
            try {
                detailData.put("controller_args", controller_args);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        if (legacy_args != null) {
            try {
                detailData.put("legacy_args", legacy_args);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        if (dataSourceStringData != null) {
            ObjectStore objStore = new ObjectStore(getContext());
            // Stores the whole current "data" array under "ds_data", including any header and
            // footer rows.
            objStore.store("ds_data", JSONUtils.JSONArrayToArrayList(dataModel.optJSONArray("data")));
        }
        try {
            // This is the original row object, so it still holds any controller_args, legacy_args
            // or context_args that were removed from the copy.
            detailData.put("context_args", details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing, null or empty route becomes "#".
            if (!detailData.has("segue_route") || detailData.opt("segue_route") == null || detailData.optString("segue_route").length() == 0) {
                detailData.put("segue_route", "#");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageModel segueMessage = new MessageModel(detailData, null, "dispatch_segue");
        MessageModel categoryMessage = new MessageModel(detailData, null, "dispatch_category");
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), segueMessage);
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), categoryMessage);
        if (getMiaBaseComponentContainer().getParent() != null && getMiaBaseComponentContainer().getParent().getDispatcher() != null) {
            getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), segueMessage);
            getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), categoryMessage);
        }
    }

    /**
     * Toggles a row's comparison value, keeping row 0 apart from the other rows. Example: with {A}
     * selected at row 0, tapping row 3 (C) adds C, and the recursive call then removes A, leaving
     * {C}. Tapping C again empties the set, so row 0 is selected again, giving {A}. Tapping row 0
     * while {C,D} are selected clears them and leaves {A}.
     */
    private void toggleViewSelection(int pos) {
        JSONObject itemData = new JSONObject();
        try {
            // If the lookup throws, itemData stays an empty object and the toggle does nothing.
            itemData = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemData.has(comparison_key) && itemData.optString(comparison_key) != null) {
            if (selectedItems.contains(itemData.optString(comparison_key))) {
                selectedItems.remove(itemData.optString(comparison_key));
                if (selectedItems.size() == 0) {
                    toggleViewSelection(0);
                }
            } else {
                // Row 0 picked while other rows are selected replaces them all. Every row may have
                // changed, so the whole adapter is refreshed.
                if (pos == 0 && !hasViewSelection(0) && selectedItems.size() > 0) {
                    selectedItems.clear();
                    selectedItems.add(itemData.optString(comparison_key));
                    updateMultiselectionSet();
                    miaRecyclerViewAdapter.notifyDataSetChanged();
                    return;
                }
                selectedItems.add(itemData.optString(comparison_key));
                if (selectedItems.size() > 1 && hasViewSelection(0)) {
                    toggleViewSelection(0);
                }
            }
            updateMultiselectionSet();
            // Only the tapped row is refreshed here; the recursive calls refresh row 0 themselves.
            miaRecyclerViewAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Collects the rows matching each selected value, ignoring case and following the selection
     * order, and sends them as "setData" to "mia.list". An empty selection or an empty model sends
     * nothing.
     */
    private void updateMultiselectionSet() {
        if (selectedItems == null || selectedItems.size() == 0 || dataModel == null || dataModel.optJSONArray("data") == null || dataModel.optJSONArray("data").length() == 0) {
            return;
        }
        JSONArray filteredArray = new JSONArray();
        for (String selected : selectedItems) {
            if (selected == null) {
                continue;
            }
            for (int i = 0; i < dataModel.optJSONArray("data").length(); i++) {
                JSONObject itemObject = dataModel.optJSONArray("data").optJSONObject(i);
                if (itemObject.has(comparison_key) && itemObject.opt(comparison_key) != null && itemObject.optString(comparison_key).equalsIgnoreCase(selected)) {
                    filteredArray.put(itemObject);
                }
            }
        }
        getDispatcher().dispatchMessageByComponentName("mia.list", new MessageModel(filteredArray, null, "setData"));
    }

    /**
     * True when the row at this adapter position has a comparison value that is in selectedItems.
     * A failed lookup gives false.
     */
    private boolean hasViewSelection(int pos) {
        JSONObject itemData = new JSONObject();
        try {
            itemData = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemData.has(comparison_key) && itemData.opt(comparison_key) != null) {
            return selectedItems.contains(itemData.optString(comparison_key));
        }
        return false;
    }

    /**
     * Wraps the current "data" array under "ds_data". A null model makes the put throw, the throw
     * is caught, and an empty object is returned.
     */
    private JSONObject getDataSourceData() {
        JSONObject dataSourceData = new JSONObject();
        try {
            dataSourceData.put("ds_data", dataModel.optJSONArray("data"));
        }catch(Exception e){
            e.printStackTrace();
        }
        return dataSourceData;
    }

    private int getSeparatorColor() {
        int separatorColor = Color.TRANSPARENT;

        int ruleColor = getSeparatorColorFromRules(getRules());

        if (ruleColor != Color.TRANSPARENT) {
            separatorColor = ruleColor;
        }

        return separatorColor;
    }

    /**
     * Looks at each "tableView" and "collectionView" rule. A "table-separator" of "none" ends the
     * scan with transparent. Otherwise a "color" is parsed, with transparent as the fallback, and
     * a later matching rule overwrites an earlier one.
     */
    private int getSeparatorColorFromRules(JSONObject rules) {
        int separatorColor = Color.TRANSPARENT;

        if (rules != null) {
            Iterator<String> keys = rules.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = rules.opt(key);

                if (key.equalsIgnoreCase("tableView") || key.equalsIgnoreCase("collectionView")) {
                    JSONObject rule = (JSONObject) val;
                    if (rule.has("table-separator") && rule.opt("table-separator") != null && rule.optString("table-separator").equalsIgnoreCase("none")) {
                        separatorColor = Color.TRANSPARENT;
                        break;
                    } else if (rule.has("color") && rule.opt("color") != null) {
                        separatorColor = ColorParser.parseColor(rule.optString("color"), Color.TRANSPARENT);
                    }
                }
            }
        }

        return separatorColor;
    }

    /**
     * Finds the child named "list_pull_refresh". optString gives "" when the child has no "uid".
     */
    private String getChildPullToRefreshUID() {
        if (pullToRefreshUid == null) {
            try {
                pullToRefreshUid = ComponentUtils.getChildComponentByName(getComponent(), "list_pull_refresh").optString("uid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pullToRefreshUid;
    }

    /**
     * Same lookup for the child named "list_continuous_load", which is the load-more child.
     */
    private String getChildLoadMoreUID() {
        if (loadMoreUid == null) {
            try {
                loadMoreUid = ComponentUtils.getChildComponentByName(getComponent(), "list_continuous_load").optString("uid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return loadMoreUid;
    }

    /**
     * Reads the row's "uniqueid" before removing the row, then sends it as "removeFav" to the
     * parent's "favourites" component. If either step throws, the id stays "" and is still sent.
     * The adapter is told of the removal only after the model is rebound.
     */
    private void finishRemoveItem(final int position) {
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                String id = "";
                try {
                    id = dataModel.optJSONArray("data").optJSONObject(position).optString("uniqueid");
                    dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    MessageModel msg = new MessageModel();
                    msg.setTrigger_event("removeFav");
                    msg.setExtra_info(id);
                    getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("favourites", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                miaRecyclerViewLayoutManager.setDataModel(dataModel);
                miaRecyclerViewAdapter.setDataModel(dataModel);
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                miaRecyclerViewAdapter.notifyItemRemoved(position);
            }
        }).build().run();
    }

    /**
     * Marks the row object in place with "pinned" and the side it is pinned to, rebinds, and then
     * refreshes that one row.
     */
    private void finishPinItem(final int position, final boolean leftPinned) {
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                try {
                    dataModel.optJSONArray("data").optJSONObject(position).put("pinned", "yes");
                    dataModel.optJSONArray("data").optJSONObject(position).put("pinnedTo", (leftPinned ? "left" : "right"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                miaRecyclerViewLayoutManager.setDataModel(dataModel);
                miaRecyclerViewAdapter.setDataModel(dataModel);
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                miaRecyclerViewAdapter.notifyItemChanged(position);
            }
        }).build().run();
    }

    /**
     * Removes both pin keys from the row. If that throws, the rebind in the same try is skipped,
     * but the row is still refreshed.
     */
    private void finishUnpinItem(final int position) {
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                try {
                    dataModel.optJSONArray("data").optJSONObject(position).remove("pinned");
                    dataModel.optJSONArray("data").optJSONObject(position).remove("pinnedTo");
                    miaRecyclerViewLayoutManager.setDataModel(dataModel);
                    miaRecyclerViewAdapter.setDataModel(dataModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                miaRecyclerViewAdapter.notifyItemChanged(position);
            }
        }).build().run();
    }

    /**
     * Mutable record of the last swipe outcome. The swipe callbacks write it, and the animator's
     * finished callback reads it.
     */
    private static class ItemAnimatorListenerEvent {

        enum Type {
            NONE, PINNED, UNPINNED, REMOVED
        }

        Type type;
        int position;
        boolean left;

        /**
         * The constructor does not store left; it starts false and is changed only through
         * setLeft.
         */
        public ItemAnimatorListenerEvent(Type type, int position, boolean left) {
            this.position = position;
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public int getPosition() {
            return position;
        }

        public boolean isLeft() {
            return left;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setLeft(boolean left) {
            this.left = left;
        }
    }
}
