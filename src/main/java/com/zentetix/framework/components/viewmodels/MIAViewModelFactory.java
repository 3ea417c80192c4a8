package com.zentetix.framework.components.viewmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zentetix.framework.components.MIADataProvider;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes and fills the row views of a view model. The view model id names its layout: creating
 * inflates it in place of the row's template view (which is kept when there is no such layout).
 * Binding fills the view with the row ("data" of the data object) through the bindings and styles,
 * the view model's options standing in for values the row lacks.
 */
public class MIAViewModelFactory {

	public View updateViewModel(JSONObject options, JSONObject data, View view, String view_model_id,
			JSONArray styles, JSONArray bindings, boolean create, boolean bind) {
		Context context = view.getContext();

		if (create) {
			int layout = view_model_id == null ? 0 : context.getResources().getIdentifier(view_model_id, "layout", context.getPackageName());
			if (layout != 0) {
				View modelView = LayoutInflater.from(context).inflate(layout, null, false);
				if (view.getLayoutParams() != null) {
					modelView.setLayoutParams(view.getLayoutParams());
				}
				return modelView;
			}
		}

		if (bind) {
			JSONObject row = new JSONObject();
			try {
				copy(options, row);
				copy(data.optJSONObject("data"), row);
				JSONObject model = new JSONObject();
				model.put("data", new JSONArray().put(row));
				new MIADataProvider(context, model, bindings, data.optJSONObject("component"), null, null, styles, false).bindViewHolder(view, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return view;
	}

	private static void copy(JSONObject from, JSONObject to) throws JSONException {
		if (from == null) {
			return;
		}
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			to.put(key, from.opt(key));
		}
	}
}
