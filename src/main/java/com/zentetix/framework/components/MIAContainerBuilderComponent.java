/*
 * Keeps a base child-container configuration read from this component's args, and drives it with
 * three messages. "setBuildingConfiguration" lays the base styles, components and layout over the
 * received configuration and then merges the custom ones into it. "setBuildingContext" stores the
 * data object. "beginContainerBuilding" writes the configuration into that data and sends the
 * parent a ready-made Intent for ComponentContainer. The last step reads the state the first two
 * set, so it must come after them.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BuildingConfiguration;
import com.zentetix.framework.core.BuildingContext;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MIAContainerBuilderComponent
 */
public class MIAContainerBuilderComponent extends MIABaseComponent
{
	/**
	 * The JSONObject returned by BuildingConfiguration.getConfiguration, which this class then
	 * writes base and custom parts into; it later becomes controller_args.
	 */
	private JSONObject configuration = null;
	/**
	 * Base parts from args; each one overwrites the same key in every configuration that is
	 * received.
	 */
	private JSONArray base_components = null;
	private JSONArray base_styles = null;
	private JSONObject base_layout = null;
	/**
	 * Replaced as a whole by each setBuildingContext; beginContainerBuilding adds keys to it and
	 * turns it into Intent extras.
	 */
	private JSONObject data = null;


	@Override
	public boolean hasUI() {
		return false;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so the stored configuration
		// and data survive between the messages.
		setRetainInstance(true);

		// Each read has its own try, so a missing args object leaves only that field null instead
		// of skipping the others. optJSONObject returns null there, and the chained call throws.
		try {
			this.base_components = this.getComponent().optJSONObject("args").optJSONArray("base_components");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.base_styles = this.getComponent().optJSONObject("args").optJSONArray("base_styles");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.base_layout = this.getComponent().optJSONObject("args").optJSONObject("base_layout");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.componentIsReady();
	}


	@Override
	public void onComponentsReady() {}


	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message)
	{
		MessageModel request = new MessageModel();
		if (message instanceof MessageModel)
			request = (MessageModel) message;

		String trigger_event = request.getTrigger_event();
		if (trigger_event.equalsIgnoreCase("setBuildingConfiguration"))
		{
			if (request.getMessage() != null && request.getMessage() instanceof BuildingConfiguration)
			{
				BuildingConfiguration buildingConfiguration = (BuildingConfiguration) request.getMessage();
				this.configuration = buildingConfiguration.getConfiguration();

				// Base Styles
				try {
					// org.json's put with a null value removes the key, so a missing base part
					// clears that key from the received configuration.
					this.configuration.put("styles", this.base_styles);
				} catch (Exception e) {
					e.printStackTrace();
				} // END

				// Base Components
				try {
					this.configuration.put("components", this.base_components);
				} catch (Exception e) {
					e.printStackTrace();
				} // END

				// Base Layout
				try {
					this.configuration.put("layout_params", this.base_layout);
				} catch (Exception e) {
					e.printStackTrace();
				} // END

				// Custom Styles
				if (buildingConfiguration.getStyles() != null && buildingConfiguration.getStyles().length() > 0)
				{
					// Only the first style object is merged, by appending the custom items to the
					// base items: base items [a, b] plus custom [c] gives [a, b, c].
					JSONArray items = this.configuration.optJSONArray("styles").optJSONObject(0).optJSONArray("items");
					for (int i = 0; i < buildingConfiguration.getStyles().optJSONObject(0).optJSONArray("items").length(); i++)
						items.put(buildingConfiguration.getStyles().optJSONObject(0).optJSONArray("items").optJSONObject(i));

					try {
						// Stores the same array that was appended to back under items.
						this.configuration.optJSONArray("styles").optJSONObject(0).put("items", items);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} // END

				// Custom Layout
				if (buildingConfiguration.getLayout() != null && buildingConfiguration.getLayout().length() > 0)
				{
					try {
						// A non-empty custom layout replaces the base layout as a whole; length()
						// counts its keys.
						this.configuration.put("layout_params", buildingConfiguration.getLayout());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} // END

				// Custom Components
				if (buildingConfiguration.getComponents() != null && buildingConfiguration.getComponents().length() > 0)
				{
					// For each custom component, the first base entry with the same uid
					// (case-insensitive) is removed and the custom one is appended. With base [A
					// uid x, B uid y] and custom [C uid y], the result is [A, C]. The break is
					// needed because the components array has just been replaced and its indices
					// have shifted.
					for (int i = 0; i < buildingConfiguration.getComponents().length(); i++)
					{
						// Remove from base_components if has same uid
						for (int j = 0; j < this.configuration.optJSONArray("components").length(); j++)
						{
							if (this.configuration.optJSONArray("components").optJSONObject(j).optString("uid").equalsIgnoreCase(buildingConfiguration.getComponents().optJSONObject(i).optString("uid")))
							{
								try {
									this.configuration.put("components", JSONUtils.removeFromJSONArray(this.configuration.optJSONArray("components"), j));
								} catch (JSONException je) {
									je.printStackTrace();
								}
								break;
							}
						}

						JSONObject component = buildingConfiguration.getComponents().optJSONObject(i);
						// The nested components list, if any, is taken off and put back after a round
						// trip through JSONParser and JSONUtils.
						JSONArray sub_components = (JSONArray) component.remove("components");
						if (sub_components != null) try {
							// The nested list is parsed into Gson LinkedTreeMap entries and
							// converted back, so a newly built JSONArray goes back under
							// components.
							ArrayList<LinkedTreeMap<String, Object>> sub_components_arraylist = (ArrayList<LinkedTreeMap<String, Object>>) JSONParser.getInstance().parse(sub_components.toString(), ArrayList.class);
							JSONArray sub_components_jsonarray = JSONUtils.LinkedArrayListToJSONArray(sub_components_arraylist);
							component.put("components", sub_components_jsonarray);
						} catch (JSONException je) {
							je.printStackTrace();
						}

						// Appended after the removal, so a replaced component moves to the end of
						// the list.
						this.configuration.optJSONArray("components").put(component);
					}
				}
			}
		} else if (trigger_event.equalsIgnoreCase("setBuildingContext")) {
			Logger.onChannel(Channel.DEBUG, "# MIAContainerBuilderComponent.onMessageRecived.setBuildingContext");
			if (request.getMessage() != null && request.getMessage() instanceof BuildingContext) {
				BuildingContext buildingContext = (BuildingContext) request.getMessage();
				this.data = buildingContext.getData();
			}
		} else if (trigger_event.equalsIgnoreCase("beginContainerBuilding")) {
			Logger.onChannel(Channel.DEBUG, "# MIAContainerBuilderComponent.onMessageRecived.beginContainerBuilding");

			try {
				// The configuration goes in as controller_args, together with isChild = true; both
				// reach the Intent below as extras.
				this.data.put("controller_args", this.configuration);
				this.data.put("isChild", true);
			} catch (JSONException je) {
				je.printStackTrace();
			}

			Intent intent = new Intent(this.getActivity(), ComponentContainer.class);
			// The data is flattened to a HashMap and its values are copied into the Intent's
			// extras.
			Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(this.data), intent);

			MessageModel didBuildContainer = new MessageModel(intent, null, "didBuildContainer");
			// The Intent is not started here; it is sent as a didBuildContainer message to the
			// component whose uid is this component's parent_uid.
			this.getDispatcher().dispatchMessageByComponentId(this.getComponent().optString("parent_uid"), didBuildContainer);
		}
		// Returns null for every event.
		return null;
	}

}
