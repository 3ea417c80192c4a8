/*
 * Routes a "dispatch_segue" message to another screen without showing any UI. The message's JSON
 * payload names a route through "segue_route", and getRouteById looks it up in the component's
 * configured "args.routes" list. dispatchSegue then builds an Intent for the route's
 * "controller_class" by name, fills its extras from the payload and then from the route, and
 * starts it after permission requests. A "dataChanged" message only stores its payload in
 * dataModel.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIASegueRouterComponent extends MIABaseComponent {

	/**
	 * Last JSON payload received with a "dataChanged" message.
	 */
	private JSONObject dataModel;

	public MIASegueRouterComponent() {
		super();
	}

	@Override
	public boolean hasUI() {

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes.
		this.setRetainInstance(true);
		// This component has no view, so it reports ready straight from onCreate rather than from
		// onViewCreated as the UI components do.
		this.componentIsReady();

	} // # onCreate

	/**
	 * segue is the route object from getRouteById and ds_context is the message payload; every key
	 * of both is copied into the Intent's extras except "controller_args".
	 */
	private void dispatchSegue(JSONObject segue, JSONObject ds_context) {
		String name = segue.optString("controller_class");
		Logger.onChannel(Channel.DEBUG, "# SEGUE ROUTER CLASS NAME IS : "
				+ name);
		Intent intent = NavigationFactory.getInstance().getIntentByName(
				getActivity(), name);

		Iterator<String> keys;
		try {
			keys = ds_context.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object val = ds_context.opt(k);
				if (!k.equalsIgnoreCase("controller_args")) {
					Utils.copyBundleValue(k, val, intent);
				}
			}

			// Route keys are written after the payload keys, so for a key present in both, the
			// route's value is the one put last.
			keys = segue.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object val = segue.opt(k);
				if (!k.equalsIgnoreCase("controller_args")) {
					Utils.copyBundleValue(k, val, intent);
				}
			}

			// isChild is always set to true, and the loyalty points are read through
			// IPConstants.getKeySafely at the moment of dispatch.
			Utils.copyBundleValue("isChild", true, intent);
			Utils.copyBundleValue("user_loyalty_points",
					IPConstants.getKeySafely("user_loyalty_points"), intent);
			HashMapUtils.printObjectMap(Utils.getBundleValues(intent));

			NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(),intent);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
								   Object message) {

		if (message instanceof MessageModel) {

			MessageModel request = new MessageModel();

			if (message instanceof MessageModel) {
				request = (MessageModel) message;
			}

			String trigger_event = request.getTrigger_event();

			if (trigger_event.equalsIgnoreCase("dispatch_segue")) {

				JSONObject data_map = null;

				if (request.getMessage() instanceof JSONObject) {
					data_map = (JSONObject) request.getMessage();
				} else {
					data_map = new JSONObject();
				}

				Object route_id_obj = null;

				// Without a "segue_route" value the lookup uses "#", which matches only a route
				// whose route_id is "#"; otherwise an empty route is dispatched and optString
				// gives an empty controller_class.
				if (data_map.has("segue_route")
						&& data_map.opt("segue_route") != null) {
					route_id_obj = data_map.opt("segue_route");
				}

				JSONObject route_map = this.getRouteById(route_id_obj != null? route_id_obj.toString():"#");
				this.dispatchSegue(route_map, data_map);

			} else if (trigger_event.equalsIgnoreCase("dataChanged")) {

				JSONObject dataModel = (JSONObject) request.getMessage();
				Boolean isDataSource = Boolean
						.valueOf(request.getExtra_info().toString());

				this.dataModel = dataModel;

			}

		}

		return null;
	}

	@Override
	public void onComponentsReady() {

	} // # onComponentsReady

	/**
	 * Scans args.routes in order, comparing route_id case-insensitively, and the first match wins;
	 * for example, segue_route "Detail" matches route_id "detail". If nothing matches or the list
	 * is empty, it returns a new empty JSONObject, never null.
	 */
	private JSONObject getRouteById(String route_id) {

		JSONObject ret = new JSONObject();

		JSONArray routes = this.getComponent().optJSONObject("args")
				.optJSONArray("routes");

		if (routes != null && routes.length() > 0) {
			for (int i = 0; i < routes.length(); i++) {
				JSONObject route = routes.optJSONObject(i);
				if (route.has("route_id") && route.opt("route_id") != null
						&& route.optString("route_id").equalsIgnoreCase(route_id)) {
					ret = route;
					break;
				}
			}
		}

		return ret;
	} // # getRouteById

}
