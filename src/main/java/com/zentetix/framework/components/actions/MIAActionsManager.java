/*
 * Routes a JSON action to a concrete action class by its "class" field and runs it immediately on
 * the calling thread, by constructing the action and calling execute. "class" is compared,
 * ignoring case, against five fixed names. The activity, the optional completion listener and the
 * dispatcher are passed through unchanged. A missing or unknown class matches no branch, so the
 * call only writes a debug log. executeShowControllerAction is a narrower entry point that needs
 * only a Context and handles only the show-controller name.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONObject;

public class MIAActionsManager {
    /**
     * These names are matched with equalsIgnoreCase, so "servercall" selects the same action as
     * "ServerCall".
     */
    private static String ACTION_SERVER_CALL_NAME = "ServerCall";
    private static String ACTION_SHOW_CONTROLLER_NAME = "ShowController";
    private static String ACTION_SHOW_DIALOG_NAME = "ShowAlert";
    private static String ACTION_FORM_SEND_NAME = "FormSend";
    private static String ACTION_FORM_SHOW_CONTROLLER_NAME = "FormShowController";

    public static void executeAction(Activity activity, JSONObject action, BaseAction.OnActionListener onActionListener, DispatcherListener messageDispatcherListener){
        // optString returns an empty string when "class" is absent, so every branch below is
        // skipped instead of throwing.
        String controllerClass = action.optString("class");
        Logger.onChannel(Channel.DEBUG, "# MIAActionsManager.executeAction = " + controllerClass );
        // The branches are exclusive and tested in order. Each call creates a fresh action object,
        // so no state carries over between executions.
        if(controllerClass.equalsIgnoreCase(ACTION_SERVER_CALL_NAME)){
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SERVER_CALL_NAME");
            ServerCallAction sca = new ServerCallAction(action, activity, onActionListener, messageDispatcherListener);
            sca.execute();
        }else if(controllerClass.equalsIgnoreCase(ACTION_SHOW_CONTROLLER_NAME)){
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SHOW_CONTROLLER_NAME");
            ShowControllerAction sca = new ShowControllerAction(action, activity, onActionListener, messageDispatcherListener);
            sca.execute();
        }else if(controllerClass.equalsIgnoreCase(ACTION_SHOW_DIALOG_NAME)){
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SHOW_DIALOG_NAME");
            ShowDialogAction sda = new ShowDialogAction(action, activity, onActionListener, messageDispatcherListener);
            sda.execute();
        }else if(controllerClass.equalsIgnoreCase(ACTION_FORM_SEND_NAME)){
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_FORM_SEND_NAME");
            FormSendAction fsa = new FormSendAction(action, activity, onActionListener, messageDispatcherListener);
            fsa.execute();
        }else if(controllerClass.equalsIgnoreCase(ACTION_FORM_SHOW_CONTROLLER_NAME)){
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_FORM_SHOW_CONTROLLER_NAME");
            FormShowControllerAction fsca = new FormShowControllerAction(action, activity, onActionListener, messageDispatcherListener);
            fsca.execute();
        }
    }

    /**
     * Uses the Context constructor of ShowControllerAction so that navigation can start without an
     * Activity. Any other class value is ignored without a log line.
     */
    public static void executeShowControllerAction(Context context, JSONObject action, BaseAction.OnActionListener onActionListener, DispatcherListener messageDispatcherListener){
        String controllerClass = action.optString("class");
        if(controllerClass.equalsIgnoreCase(ACTION_SHOW_CONTROLLER_NAME)){
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SHOW_CONTROLLER_NAME");
            ShowControllerAction sca = new ShowControllerAction(action, context, onActionListener, messageDispatcherListener);
            sca.execute();
        }
    }
}
