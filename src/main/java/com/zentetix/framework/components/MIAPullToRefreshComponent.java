package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.zentetix.framework.components.models.MessageModel;

/**
 * Non-UI child of a list ("list_pull_refresh"). It gets the list's SwipeRefreshLayout with
 * buildPullToRefresh, turns it on, and sends startRefreshing back to the list when the user pulls.
 * pullToRefreshStopRefresh hides the spinner.
 */
public class MIAPullToRefreshComponent extends MIABaseComponent {

    private SwipeRefreshLayout swipeRefreshLayout;
    private String list_uid;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("buildPullToRefresh")) {
            if (request.getExtra_info() instanceof SwipeRefreshLayout) {
                swipeRefreshLayout = (SwipeRefreshLayout) request.getExtra_info();
                // The list that sent its layout is the one told of each pull.
                list_uid = request.getSender_component_id();
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        MessageModel startRefreshing = new MessageModel();
                        startRefreshing.setTrigger_event("startRefreshing");
                        getDispatcher().dispatchMessageByComponentId(list_uid, startRefreshing);
                    }
                });
                swipeRefreshLayout.setEnabled(true);
            }
        } else if (trigger_event.equalsIgnoreCase("pullToRefreshStopRefresh")) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        return null;
    }
}
