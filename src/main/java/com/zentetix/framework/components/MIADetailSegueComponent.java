/*
 * Turns segue messages from other components into launches of another controller's activity. It
 * builds each Intent from the message data, the search component's filters and values read from
 * the current activity's intent. onMessageRecived picks the path by trigger_event: the two segue
 * triggers go through dispatchDetailData, or dispatchLoyaltyData for loyalty and award
 * controllers. performSegueToContainer resolves its target by instance_id, and getIntent returns
 * the built Intent without starting it. Each path sends loading to the loading_view component
 * before it starts and dismiss afterwards, even when an exception cuts the launch short.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MIADetailSegueComponent  extends MIABaseComponent {

    /**
     * Works without a view; it only reacts to messages sent through the dispatcher.
     */
    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance is kept when the activity is recreated, so the component keeps its
        // state across configuration changes.
        setRetainInstance(true);

        // Reports ready at once, since nothing has to load before messages can be handled.
        componentIsReady();

    }

    /**
     * Sends "loading" to loading_view, starts the controller named in args.controller_class, then
     * sends "dismiss" whether or not the start worked. Returns false only when an exception
     * reaches the outer catch. The loyalty branch takes the result of dispatchLoyaltyData and is
     * dismissed the same way.
     */
    private boolean dispatchDetailData(JSONObject detailData) {
        boolean success = true;

        try {
            // A null payload becomes an empty object so the later put calls have a target.
            if (detailData == null) detailData = new JSONObject();
            JSONObject map = new JSONObject();
            map.put("loading","loading");
            getDispatcher().dispatchMessageByComponentName("loading_view", map);
            // optJSONObject returns null when args is missing, so optString then throws and the
            // outer catch returns false, still followed by dismiss.
            String controller_class = getComponent().optJSONObject("args").optString("controller_class");

            // Matched on a lowercase copy, so names such as AwardsController or LoyaltyView both
            // take the loyalty branch.
            if (controller_class.toLowerCase().contains("loyalty") || controller_class.toLowerCase().contains("award"))  {
                success = dispatchLoyaltyData(detailData);
            }
            else {
                Logger.onChannel(Channel.DEBUG, "# MIADetailSegue component will dispatch to : " +controller_class);
                // The settings' controller of that name, with its instance_id and controller_args.
                Intent subactivity = NavigationFactory.getInstance().getIntentByName(getActivity(), controller_class);

                try {
                    // Asks the search component for its current filters and merges them into
                    // detailData, overwriting keys of the same name. A null or non-JSONObject
                    // reply throws inside this try and the inner catch just skips the merge, so a
                    // screen without search still segues.
                    MessageModel getFilters = new MessageModel();
                    getFilters.setTrigger_event("getFilters");
                    JSONObject searchParams = (JSONObject) getDispatcher().dispatchMessageByComponentName("search", getFilters);
                    Iterator<String> keys = searchParams.keys();
                    while( keys.hasNext() ) {
                        String key = keys.next();
                        Object val = searchParams.opt(key);
                        detailData.put(key, val);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // Runs after the filter merge, so these four values from the current activity's
                // intent, when present, replace filter keys of the same name.
                copyParameter(detailData, "legacy_args");
                copyParameter(detailData, "lat");
                copyParameter(detailData, "lng");
                copyParameter(detailData, "context_args");

                // Every key of detailData becomes an extra on the new intent.
                Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), subactivity);

                // Stays empty if reading controller_args from the new intent throws.
                String detailControllerArgs = "";

                try {
                    detailControllerArgs = Utils.getBundleValue(subactivity, "controller_args").toString();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // A missing controller_args on the current intent reads as "null", which matches
                // no detail value.
                String thisControllerArgs = String.valueOf(Utils.getBundleValue(getActivity().getIntent(), "controller_args"));

                // When the segue would carry the same controller_args as the current screen, those
                // args are replaced with the ones configured for controller_class.
                if (detailControllerArgs.equalsIgnoreCase(thisControllerArgs)) {
                    // same args as the current controller: take them from the matching active controller settings
                    CopyOnWriteArrayList<ConcurrentHashMap<String,String>> allControllers = SettingsManager.getInstance().getAllControllers();

                    // Every active entry whose android_controller matches the configured name writes
                    // controller_args. With several matches, the last one wins.
                    for (ConcurrentHashMap<String,String> controller : allControllers) {
                        // Each entry needs android_controller and active keys; a missing one makes
                        // get return null, and the call on it throws into the outer catch, ending
                        // the launch.
                        boolean matchesName = controller.get("android_controller").equalsIgnoreCase(controller_class);
                        boolean active = controller.get("active").equalsIgnoreCase("YES");

                        if (matchesName && active) {
                            Utils.copyBundleValue("controller_args", controller.get("controller_args"), subactivity);
                        }
                    }
                }

                // Set after the bulk copy, so isChild is true even if detailData carried another
                // value.
                Utils.copyBundleValue("isChild", true, subactivity);

                HashMapUtils.printObjectMap(Utils.getBundleValues(subactivity));

                // success stays true if this returns without throwing; it does not tell whether
                // the activity actually opened.
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), subactivity);
            }


        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        JSONObject map = new JSONObject();
        try {
            map.put("dismiss","dismiss");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        getDispatcher().dispatchMessageByComponentName("loading_view", map);



        return success;
    }

    /**
     * Launches the configured controller with detailData copied extra by extra, without search
     * filters or values from the current intent. controller_args is skipped, so the target keeps
     * whatever the lookup put on the intent. isChild and user_loyalty_points are added last. A
     * failure while copying is only logged and the launch still goes ahead; only a failure
     * building or starting the intent returns false.
     */
    private boolean dispatchLoyaltyData(JSONObject detailData) {
        boolean success = true;
        try {
            Intent intent = NavigationFactory.getInstance().getIntentByName(getActivity(), getComponent().optJSONObject("args").optString("controller_class"));

            try {
                Iterator<String> keys = detailData.keys();
                while( keys.hasNext() ) {
                    String key = keys.next();
                    Object val = detailData.opt(key);
                    if (!key.equalsIgnoreCase("controller_args")) {
                        Utils.copyBundleValue(key, val, intent);
                    }
                }

                Utils.copyBundleValue("isChild", true, intent);
                Utils.copyBundleValue("user_loyalty_points", IPConstants.getKeySafely("user_loyalty_points"), intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);


        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Returns a Boolean from dispatchDetailData for the two segue triggers, the built Intent for
     * getIntent, and null for everything else, including non-MessageModel objects and
     * performSegueToContainer.
     */
    @Override
    public Object onMessageRecived(String componentId, String componentName, Object object) {

        Logger.onChannel(Channel.DEBUG, "# MIADETAILSEGUE HAS RECEIVED A MESSAGE : " + (object != null ? object.toString() : "<null>"));


        if (object == null || !(object instanceof MessageModel)) return null;

        MessageModel messageModel = (MessageModel) object;
        String trigger_event = messageModel.getTrigger_event();
        Object message = messageModel.getMessage();

        if (trigger_event.equalsIgnoreCase("dispatch_segue") || trigger_event.equalsIgnoreCase("segue_perform_with_data")) {
            // A payload that is not a JSONObject is ignored, and the method returns null.
            if (message != null && (message instanceof JSONObject)) {
                return dispatchDetailData((JSONObject) message);
            }
        } else if (trigger_event.equalsIgnoreCase("performSegueToContainer")) {
            if (message instanceof JSONObject) {
                JSONObject detailData = (JSONObject) message;
                // A missing instance_id finds no controller and falls back to controller_class; a
                // missing controller_class then makes get() throw. The catch then skips the launch,
                // but the block below still sends dismiss.
                try {
                    if (detailData.length() == 0) detailData = new JSONObject();

                    JSONObject map = new JSONObject();
                    map.put("loading","loading");
                    getDispatcher().dispatchMessageByComponentName("loading_view", map);

                    // look up by instance id first, then fall back to the controller class
                    Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), detailData.optString("instance_id"));

                    if (intent == null)
                        intent = NavigationFactory.getInstance().getIntentByName(getActivity(), detailData.get("controller_class").toString());

                    // detailData ends with isChild true; here it reaches the intent through the
                    // bulk copy below rather than a separate call.
                    if (detailData.has("isChild")) {
                        detailData.remove("isChild");
                    }

                    detailData.put("isChild", true);

                    // Same filter merge as in dispatchDetailData: keys returned by search, and
                    // then the current intent's parameters, overwrite those sent in the payload.
                    try {
                        MessageModel getFilters = new MessageModel();
                        getFilters.setTrigger_event("getFilters");
                        JSONObject searchParams = (JSONObject) getDispatcher().dispatchMessageByComponentName("search", getFilters);
                        Iterator<String> keys = searchParams.keys();
                        while( keys.hasNext() ) {
                            String key = keys.next();
                            Object val = searchParams.opt(key);
                            detailData.put(key, val);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    copyParameter(detailData, "legacy_args");
                    copyParameter(detailData, "lat");
                    copyParameter(detailData, "lng");
                    copyParameter(detailData, "context_args");

                    // Copies the whole payload onto the intent, including instance_id and
                    // controller_class if they were sent.
                    Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), intent);

                    HashMapUtils.printObjectMap(Utils.getBundleValues(intent));

                    NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                {
                    JSONObject map = new JSONObject();
                    try {
                        map.put("dismiss","dismiss");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    getDispatcher().dispatchMessageByComponentName("loading_view", map);
                }
            }
        } else if (trigger_event.equalsIgnoreCase("getIntent")) {
            try {
                //copy all parameters and return them as an intent

                JSONObject map = new JSONObject();
                map.put("loading","loading");
                getDispatcher().dispatchMessageByComponentName("loading_view", map);

                Intent subactivity = NavigationFactory.getInstance().getIntentByName(getActivity(), getComponent().optJSONObject("args").optString("controller_class"));
                // Here the data comes from extra_info rather than the message; anything that is
                // not a JSONObject is treated as empty.
                JSONObject detailData = messageModel.getExtra_info() instanceof JSONObject ? (JSONObject) messageModel.getExtra_info() : null;

                if (detailData == null || detailData.length() == 0) detailData = new JSONObject();

                detailData.put("isChild", true);

                copyParameter(detailData, "legacy_args");
                copyParameter(detailData, "lat");
                copyParameter(detailData, "lng");
                copyParameter(detailData, "context_args");

                Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), subactivity);

                // Returned without being started; the finally sends dismiss before the caller
                // receives it.
                return subactivity;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Pairs with the "loading" above, whether or not the intent was built.
                try {
                    getDispatcher().dispatchMessageByComponentName("loading_view", new JSONObject().put("dismiss", "dismiss"));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Copies one value from the current activity's intent into detailData as its string form,
     * replacing any value already there. If the lookup gives null, toString throws and the catch
     * leaves that key unchanged. For example, a screen opened without lat keeps any lat that the
     * payload or filters supplied.
     */
    private void copyParameter(JSONObject detailData, String key) {
        try {
            Object val = Utils.getBundleValue(getActivity().getIntent(), key);
            detailData.put(key, val.toString());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No work is needed once the other components are ready.
     */
    @Override
    public void onComponentsReady() {
    }

}
