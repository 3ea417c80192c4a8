package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.components.listeners.DispatcherListener;

import org.json.JSONObject;

/**
 * An action of the configuration ({"class": ..., "args": {...}}), run by MIAActionsManager.
 * An action that gets an answer hands it to the OnActionListener, which may chain the next one.
 */
public abstract class BaseAction {

    public interface OnActionListener {
        public void onActionComplete(String action_string_response);
    }

    protected JSONObject action;
    protected Activity activity;
    protected Context context;
    protected OnActionListener onActionListener;
    protected DispatcherListener dispatcherListener;

    public BaseAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        this(action, (Context) activity, onActionListener, messageDispatcherListener);
        this.activity = activity;
    }

    public BaseAction(JSONObject action, Context context, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        this.action = action;
        this.context = context;
        this.onActionListener = onActionListener;
        this.dispatcherListener = messageDispatcherListener;
    }

    public abstract void execute();
}
