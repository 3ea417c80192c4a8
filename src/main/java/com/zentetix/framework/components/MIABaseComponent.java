/*
 * An abstract fragment base for framework components. It holds a component's JSON definition,
 * style rules, a dispatcher and a container, all injected through setters. Once a dispatcher is
 * set, makeObservable registers the component by uid, name and target uid, and componentIsReady
 * reports its uid. styleComponent applies the rules object first, then any per-uid rules from the
 * component's args.styles.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zentetix.framework.components.listeners.ComponentListener;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MIABaseComponent extends Fragment implements ComponentListener {

	private Context context;
	private JSONObject component;
	private JSONObject rules;
	private MIADispatcher dispatcher;
	private MIABaseComponentContainer miaBaseComponentContainer;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setComponent(JSONObject jsonComponent) {
		this.component = jsonComponent;
	}

	public void setRules(JSONObject jsonRules) {
		this.rules = jsonRules;
	}

	public void setDispatcher(MIADispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void setMiaBaseComponentContainer(MIABaseComponentContainer miaBaseComponentContainer) {
		this.miaBaseComponentContainer = miaBaseComponentContainer;
	}

	/**
	 * Returns only the injected context, not the host's, so it is null until setContext is called.
	 */
	@Override
	public Context getContext() {
		return context;
	}

	public JSONObject getComponent() {
		return component;
	}

	public JSONObject getRules() {
		return rules;
	}

	public MIADispatcher getDispatcher() {
		return dispatcher;
	}

	public MIABaseComponentContainer getMiaBaseComponentContainer() {
		return miaBaseComponentContainer;
	}

	/**
	 * When a dispatcher is set, setComponent must have been called first, since the uid and name
	 * come from the component JSON.
	 */
	public void makeObservable() {
		if (dispatcher != null) {
			dispatcher.registerComponent(component.optString("uid"), component.optString("name"), onTargetUidRequested(), this);
		}
	}

	public void componentIsReady() {
		if (dispatcher != null) {
			dispatcher.onComponentReady(component.optString("uid"));
		}
	}

	public abstract boolean hasUI();

	public void styleComponent(View view) {
		if (view != null) {
			styleComponentFromRules(view,rules);
			try{
				// A missing args, styles or items entry throws. The exception is caught below, and
				// any remaining style groups are skipped.
				JSONArray action_styles = component.optJSONObject("args").optJSONArray("styles");
				for (int i=0; i < action_styles.length(); i++){
					JSONArray items = action_styles.optJSONObject(i).optJSONArray("items");
					for(int j=0; j < items.length(); j++){
						// Matching ignores case, so an item with id "btn1" styles a component with
						// uid "BTN1".
						if (items.optJSONObject(j).optString("id").equalsIgnoreCase(component.optString("uid"))){
							styleComponentFromRules(view,items.optJSONObject(j).optJSONObject("rules"));
						}
					}
				}
			} catch(Exception e){e.printStackTrace();}
		}
	}

	private void styleComponentFromRules(View view, JSONObject rules){
		try {
			View view_child = null;
			Iterator<String> rules_keys = rules.keys();
			while (rules_keys.hasNext()) {
				String rules_key = rules_keys.next();
				JSONObject temp_rule = rules.optJSONObject(rules_key);
				// The key "#" styles the root view; any other key names a view tag.
				if (rules_key != null && rules_key.compareToIgnoreCase("#") == 0) {
					MIAStyler.bindStyle(getActivity(), view, temp_rule);
				} else {
					view_child = view.findViewWithTag(rules_key);
					// If no view has the tag, the root is used when its own String tag equals the
					// key ignoring case. Otherwise null is passed to the styler.
					if (view_child == null && view.getTag() instanceof String && view.getTag().toString().equalsIgnoreCase(rules_key)) {
						view_child = view;
					}
					MIAStyler.bindStyle(getActivity(),view_child,temp_rule);
				}
			}
		} catch(Exception e){e.printStackTrace();}
	}													  

	@Override
	public String onTargetUidRequested() {
		if (component != null) {
            // android_target_uid takes precedence over target_uid; with neither key, or no
            // component, the result is an empty string.
            if (component.has("android_target_uid")) {
                return component.optString("android_target_uid");
            } else if (component.has("target_uid")) {
                return component.optString("target_uid");
            }
            return "";
			
		} else {
			return "";
		}
	}
	
}
