/*
 * Adds "load more" behaviour to a list component whose uid is the first dot-separated part of this
 * component's uid. On creation it builds a one-row data provider holding a footer item tagged with
 * unique_id. Once all components are ready, it sends that list a callback request and the
 * provider. When the list answers with "loadMoreCallbackResponse" carrying a LoadMoreListener,
 * scroll and child attach/detach listeners are hooked onto the target RecyclerView, and these call
 * onLoadMore when scrolling stops at the bottom or when the footer row comes into view. The locked
 * and loading flags are shared by those listeners and the lock/unlock messages, and they decide
 * when a load may start.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zentetix.framework.components.listeners.LoadMoreInsertedListener;
import com.zentetix.framework.components.listeners.LoadMoreListener;
import com.zentetix.framework.components.models.MessageModel;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIALoadMoreComponent extends MIABaseComponent {

    /**
     * Marks the footer row; the attach/detach listeners compare each row's "uniqueid" against it,
     * ignoring case.
     */
    public static final String unique_id = "321654";
    public static final String title = "load_more_item";
    /**
     * While true, a footer row appearing does not trigger a load; it is cleared by
     * "unlockLoadMore" or when the footer row detaches.
     */
    private boolean locked = false;
    private LoadMoreListener loadMoreListener;
    private MIADataProvider dataProvider;
    /**
     * True while a load is in progress. It is set by the scroll-idle path and by "lockLoadMore",
     * and cleared by "unlockLoadMore" and "buildLoadMoreItem". While it is true, both
     * attach/detach paths do nothing.
     */
    private boolean loading = false;

    public LoadMoreInsertedListener getLoadMoreInsertedListener() {
        return loadMoreInsertedListener;
    }

    /**
     * Returns a new footer item on each call: {"uniqueid":"321654","title":"load_more_item"}.
     */
    private LoadMoreInsertedListener loadMoreInsertedListener = new LoadMoreInsertedListener() {
        @Override
        public JSONObject notifyBottomViewInserted() {
            JSONObject item = new JSONObject();
            try {
                item.put("uniqueid", unique_id);
                item.put("title", title);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            return item;
        }
    };

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // The single binding maps the "load_more_footer" template to the name "load_more", and it
        // is passed both inside dataModel and as its own argument.
        JSONArray bindings = new JSONArray();
        JSONObject binding = new JSONObject();
        try {
            binding.put("template", "load_more_footer");
            binding.put("name", "load_more");
            bindings.put(binding);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        JSONArray data = new JSONArray();
        JSONObject dataModel = new JSONObject();
        data.put(loadMoreInsertedListener.notifyBottomViewInserted());
        try {
            dataModel.put("data", data);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        try {
            dataModel.put("bindings", bindings);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        dataProvider = new MIADataProvider(getActivity(),
                dataModel,
                bindings,
                getComponent(),
                null,
                null,
                null,
                true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        MessageModel callbackRequest = new MessageModel();
        callbackRequest.setTrigger_event("loadMoreCallbackRequest");
        String list_view_uid = "";
        try {
            // For example, the uid "list1.footer" gives "list1". An empty uid makes nextToken
            // throw; that is caught, and both messages then go to the id "".
            StringTokenizer st = new StringTokenizer(getComponent().optString("uid"), ".");
            list_view_uid = st.nextToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDispatcher()
                .dispatchMessageByComponentId(list_view_uid,
                        callbackRequest);

        MessageModel loadMoreDataProvider = new MessageModel();
        loadMoreDataProvider.setTrigger_event("loadMoreDataProvider");
        // The list receives the footer provider as extra_info so that it can show the footer row.
        loadMoreDataProvider.setExtra_info(dataProvider);
        getDispatcher()
                .dispatchMessageByComponentId(list_view_uid,
                        loadMoreDataProvider);
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        if (trigger_event.compareToIgnoreCase("loadMoreCallbackResponse") == 0) {
            if (request.getExtra_info() instanceof LoadMoreListener) {

                loadMoreListener = (LoadMoreListener) request.getExtra_info();

                // Any target that is not a RecyclerView is ignored. Each response adds another set
                // of listeners, so repeated responses stack them.
                if (loadMoreListener.onLoadMoreTargetRequested() instanceof RecyclerView) {
                    final RecyclerView target = (RecyclerView) loadMoreListener.onLoadMoreTargetRequested();

                    // The target must use MIARecyclerViewAdapter (an editing list wraps it in the
                    // swipe manager's adapter) and MIARecyclerViewLayoutManager.
                    final MIARecyclerViewAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(target.getAdapter(), MIARecyclerViewAdapter.class);
                    final MIARecyclerViewLayoutManager layoutManager = (MIARecyclerViewLayoutManager) target.getLayoutManager();

                    target.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            switch (newState) {
                                // Only the idle state is checked, so a bottom check runs once per
                                // completed scroll and not on every frame.
                                case RecyclerView.SCROLL_STATE_IDLE:
                                    targetHasReachedBottom();
                                    break;
                            }
                        }
                    });

                    target.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(View view) {
                            if (!loading &&
                                    !locked &&
                                    layoutManager != null &&
                                    adapter != null &&
                                    adapter.getItemCount() > 0) {

                                int lastPos = layoutManager.findLastVisibleItemPosition();
                                int adapterPos = target.getChildAdapterPosition(view);
                                // firstPos <= 0 holds when row 0 is fully visible or no row is
                                // (NO_POSITION is -1). A long list scrolled down fails this test,
                                // and loading then depends on the scroll-idle path.
                                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();

                                //This would mean that we reached the bottom of the scrollView
                                //but, in theory, we are still in range
                                if (lastPos != RecyclerView.NO_POSITION &&
                                        adapterPos != RecyclerView.NO_POSITION &&
                                        firstPos <= 0) {

                                    String lastPosId = "";
                                    String adapterPosId = "";
                                    try {
                                        // A missing data array or a position past its end throws;
                                        // that is caught and the id stays "", so that row does not
                                        // count as the footer.
                                        lastPosId = adapter.getDataProvider().getModel().optJSONArray("data").optJSONObject(lastPos).optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        adapterPosId = adapter.getDataProvider().getModel().optJSONArray("data").optJSONObject(adapterPos).optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //Because if any of the viewHolder is the LoadMoreViewHolder(or contains its Id)
                                    //that means that we are supposed to load more
                                    boolean isFooterRow = lastPosId != null &&
                                            adapterPosId != null &&
                                            (lastPosId.equalsIgnoreCase(MIALoadMoreComponent.unique_id) ||
                                                    adapterPosId.equalsIgnoreCase(MIALoadMoreComponent.unique_id));

                                    if (isFooterRow) {
                                        // Unlike targetHasReachedBottom, this path does not set
                                        // loading, so it can fire again for another attached view
                                        // until locked or loading is set by a message.
                                        loadMoreListener.onLoadMore();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(View view) {
                            // This path needs locked with loading cleared. That state occurs, for
                            // example, after "lockLoadMore" (both true) is followed by
                            // "buildLoadMoreItem" (loading false).
                            if (!loading &&
                                    locked &&
                                    layoutManager != null &&
                                    adapter != null) {

                                int lastPos = layoutManager.findLastVisibleItemPosition();
                                int adapterPos = target.getChildAdapterPosition(view);

                                //This would mean that we are just turning back into the range
                                if (lastPos != RecyclerView.NO_POSITION &&
                                        adapterPos != RecyclerView.NO_POSITION) {

                                    String lastPosId = "";
                                    String adapterPosId = "";
                                    try {
                                        lastPosId = adapter.getDataProvider().getModel().optJSONArray("data").optJSONObject(lastPos).optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        adapterPosId = adapter.getDataProvider().getModel().optJSONArray("data").optJSONObject(adapterPos).optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //Because if any of the viewHolder is the LoadMoreViewHolder(or contains its Id)
                                    //that means that we are supposed to unlock the list
                                    boolean isFooterRow = lastPosId != null &&
                                            adapterPosId != null &&
                                            (lastPosId.equalsIgnoreCase(MIALoadMoreComponent.unique_id) ||
                                                    adapterPosId.equalsIgnoreCase(MIALoadMoreComponent.unique_id));

                                    if (isFooterRow) {
                                        // Detaching the footer row re-enables the attach path for
                                        // the next time the footer appears.
                                        locked = false;
                                    }
                                }

                            }
                        }
                    });

                }
            }
        } else if (trigger_event.compareToIgnoreCase("buildLoadMoreItem") == 0) {
            // Clears loading and returns this component as extra_info, so the caller receives the
            // component itself.
            loading = false;
            MessageModel response = new MessageModel();
            response.setExtra_info(this);
            return response;
        } else if (trigger_event.compareToIgnoreCase("unlockLoadMore") == 0) {
            locked = false;
            loading = false;
        } else if (trigger_event.compareToIgnoreCase("lockLoadMore") == 0) {
            // Locking also sets loading, so both attach and detach paths stay silent until an
            // unlock or a "buildLoadMoreItem" message.
            locked = true;
            loading = true;
        }

        return null;
    }


    /**
     * This is called whenever the scroll has stopped, to check with the listener for
     * a loadMore() call
     */
    private void targetHasReachedBottom() {
        // All three listener checks must pass. Setting loading before onLoadMore keeps the attach
        // path from starting a second load during this one.
        if (loadMoreListener != null &&
                loadMoreListener.hasReachedBottom() &&
                loadMoreListener.needsLoadMore()) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

}
