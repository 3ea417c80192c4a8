/*
 * Opens a screen described by the action's "args". It gets an Intent from NavigationFactory,
 * either by "controller_instance_id" or by "controller_class", fills its extras with the encoded
 * controller context, an "isChild" flag and each entry of "controller_args", and then starts it.
 * When an Activity is available the launch goes through startActivityAfterPermissionRequests;
 * otherwise the stored Context starts the intent directly. Missing args fall back to empty
 * objects, and failures while building or starting are printed rather than thrown.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONObject;

public class ShowControllerAction extends BaseAction{


    public ShowControllerAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, activity, onActionListener, messageDispatcherListener);
    }

    public ShowControllerAction(JSONObject action, Context context, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, context, onActionListener, messageDispatcherListener);
    }

    public void execute(){

        // An action built from a Context borrows the visible activity, if there is one, so that
        // the permission-aware launch can still be used.
        if(this.activity == null && UIService.getVisibleActivity() != null)
            this.activity = UIService.getVisibleActivity();

        Intent intent = null;
        JSONObject controller_context;
        JSONObject controller_args;

        // A missing action or missing "args" gives an empty object. optJSONObject still returns
        // null when "args" is not an object, which is why the checks below test for null.
        JSONObject args = (this.action != null && this.action.has("args")) ? ( this.action.optJSONObject("args") ) : (new JSONObject());

        // The context prefers "controller_context" and falls back to "controller_args", so one
        // object can fill both roles.
        if(args != null && args.has("controller_context") )
            controller_context = args.optJSONObject("controller_context");
        else if(args != null && args.has("controller_args") )
            controller_context = args.optJSONObject("controller_args");
        else
            controller_context = new JSONObject();

        if(args != null && args.has("controller_args") )
            controller_args = args.optJSONObject("controller_args");
        else if(args != null && args.has("controller_args") )
            controller_args = args.optJSONObject("controller_args");
        else
            controller_args = new JSONObject();

        String controller_class = ((args != null && args.has("controller_class")) ? (args.optString("controller_class")) : (null));
        // When both are present, an instance id takes priority over a class name.
        String controller_instance_id = ( (args != null && args.has("controller_instance_id") ? (args.optString("controller_instance_id")) : (null)) );

        if (controller_instance_id != null) {
            Logger.onChannel(Channel.DEBUG, "# i have to launch an activity by component-instance");
            try {
                intent = NavigationFactory.getInstance().getIntentByInstance(this.activity, controller_instance_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Logger.onChannel(Channel.DEBUG, "# i have to launch an activity by component-class");
            String activityName = controller_class;

            try {
                // If no intent is found by name, the class string is tried as an instance id. If
                // getIntentByName throws, this fallback is skipped and intent stays null.
                intent = NavigationFactory.getInstance().getIntentByName(this.activity, activityName);
                if(intent == null)
                    intent = NavigationFactory.getInstance().getIntentByInstance(this.activity, activityName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null intent, or any other failure in this block, is caught, so the action then only
        // prints a stack trace.
        try {

            Utils.copyBundleValue("context_args", JSONParser.getInstance().encode(controller_context), intent);
            Utils.copyBundleValue("isChild", true, intent);

            // controller_args is converted through JSON text into a LinkedTreeMap and then a
            // HashMap, so that each top-level key becomes its own extra.
            LinkedTreeMap<String, Object> controller_args_linked = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(controller_args.toString(), LinkedTreeMap.class);

            Utils.copyBundleValues( HashMapUtils.linkedTreeMapToHashMap(controller_args_linked), intent);

            Logger.onChannel(Channel.DEBUG, "# PRINTING MAP BEFORE LAUNCH ACTIVITY");
            HashMapUtils.printObjectMap( Utils.getBundleValues( intent ) );

            if(this.activity != null)
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.activity, intent);
            else
                this.context.startActivity(intent);

        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
