/*
 * Opens a screen identified by a controller instance id when it receives "dispatch_segue",
 * carrying detail data gathered from several places. The id comes from args.ctrl_instance_id at
 * creation and can be replaced by a "dispatchInstance" message. On dispatch it merges the message
 * payload, the "search" component's filters and four values from the host activity's intent into
 * detailData. It then shows the "loading_view" component, builds the Intent through
 * NavigationFactory, copies detailData into it, starts it after permission requests and dismisses
 * the loading view.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.GenericTabActivity;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MIASegueToInstanceComponent extends MIABaseComponent {

	private JSONObject dataModel;
	private String instance_id = "";
	/**
	 * Kept between dispatches: when a dispatch message is not a JSONObject, the data left by the
	 * previous dispatch is reused, including any filters merged into it then.
	 */
	private JSONObject detailData = new JSONObject();

	public MIASegueToInstanceComponent() {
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
		this.instance_id = this.getComponent().optJSONObject("args")
				.optString("ctrl_instance_id");
		this.componentIsReady();

	} // # onCreate

	@Override
	public Object onMessageRecived(String componentId, String componentName,
								   Object object) {

		if (object instanceof MessageModel) {
			boolean ret = true;
			MessageModel request = (MessageModel) object;
			String trigger_event = request.getTrigger_event();
			Object message = request.getMessage();

			if (trigger_event.compareToIgnoreCase("dispatch_segue") == 0) {
				Logger.onChannel(Channel.DEBUG,"# SegueToInstance RECEIVED DISPATCH");

				try {
					Logger.onChannel(Channel.DEBUG,"# SegueToInstance: INSTANCE ID : "
							+ instance_id);

					if (message != null && message instanceof JSONObject) {
						this.detailData = (JSONObject) message;
					}

					if (this.detailData == null) {
						this.detailData = new JSONObject();
					}

					try {
						MessageModel getFilters = new MessageModel();
						getFilters.setTrigger_event("getFilters");
						// Asks the component named "search" for its filters synchronously and
						// casts the reply to JSONObject; any failure is caught, so the dispatch
						// goes on without filters.
						JSONObject searchParams = (JSONObject) this.getDispatcher()
								.dispatchMessageByComponentName("search",
										getFilters);
						if (searchParams != null) {

							Iterator<String> keys = searchParams.keys();
							while (keys.hasNext()) {
								String k = keys.next();
								Object val = searchParams.opt(k);
								this.detailData.put(k, val);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// These run after the filter merge, so values from the launching intent
					// replace filter keys of the same name; if a lookup yields null, org.json's
					// put removes the key instead.
					copyParameter(this.detailData, "legacy_args");
					copyParameter(this.detailData, "lat");
					copyParameter(this.detailData, "lng");
					copyParameter(this.detailData, "context_args");



					JSONObject map = new JSONObject();
					map.put("loading", "loading");
					this.getDispatcher().dispatchMessageByComponentName(
							"loading_view", map);

					Intent intent = NavigationFactory.getInstance()
							.getIntentByInstance(this.getContext(),
									this.instance_id);

					JSONObject intentValues = JSONUtils
							.HashMapToJSONObject(Utils
									.getBundleValues(intent));


					// The new Intent's own controller_args holds a JSON string, and its
					// legacy_args replaces the value copied from the launching intent. If
					// controller_args is absent, toString throws and the copied value stays.
					try {
						Object controller_args = intentValues
								.opt("controller_args");
						JSONObject controller_args_obj = new JSONObject(
								controller_args.toString());
						Object legacy_args = controller_args_obj
								.opt("legacy_args");
						detailData.put("legacy_args", legacy_args);
					} catch (Exception e) {
						e.printStackTrace();
					}



					// Drops the payload's controller_args when the target Intent already has one,
					// so the copy below does not carry the payload's version over the Intent's
					// own.
					if (intentValues != null
							&& intentValues.has("controller_args")
							&& this.detailData != null
							&& this.detailData.has("controller_args")) {
						this.detailData.remove("controller_args");
					}

					try {
						// gid mirrors uniqueid; optString gives an empty string when uniqueid is
						// absent.
						this.detailData.put("gid", this.detailData
								.optString("uniqueid"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					Utils.copyBundleValues(
							JSONUtils.JSONObjectToHashMap(this.detailData),
							intent);
					Utils.copyBundleValue("isChild", true, intent);



					Logger.onChannel(Channel.DEBUG,"# ASKING PERMISSIONS FROM SEGUE TO INSTANCE");
					Activity activity = GenericTabActivity.getActivity();

					// Prefers the activity that GenericTabActivity reports and falls back to this
					// fragment's host activity when that is null.
					NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity != null? activity: getActivity(),intent);

				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}

				// This runs whether or not the dispatch threw, so the loading view is dismissed
				// even on failure; ret is false only when the outer block caught an exception.
				JSONObject map = new JSONObject();
				try {
					map.put("dismiss", "dismiss");
				} catch (JSONException je){
					je.printStackTrace();
				}
				this.getDispatcher().dispatchMessageByComponentName(
						"loading_view", map);

				return ret;

			} else if (trigger_event.equalsIgnoreCase("dispatchInstance")) {
				if (request.getMessage() != null
						&& request.getMessage() instanceof String) {
					this.instance_id = request.getMessage().toString();
				}
			} else if (trigger_event.equalsIgnoreCase("dataChanged")) {

				JSONObject dataModel = (JSONObject) request.getMessage();
				Boolean isDataSource = Boolean
						.valueOf(request.getExtra_info().toString());

				this.dataModel = dataModel;

			}
		}

		// Any other trigger event, and any message that is not a MessageModel, returns null.
		return null;
	}

	@Override
	public void onComponentsReady() {

	}

	/**
	 * Reads one extra from the host activity's launching Intent into detailData; any exception is
	 * printed and the key is left as it was.
	 */
	private void copyParameter(JSONObject detailData, String parameter) {
		try {
			Object value = Utils.getBundleValue(getActivity().getIntent(),
					parameter);
			detailData.put(parameter, value);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
