package com.zentetix.framework.components.uicontrol;

import android.content.Context;

import com.zentetix.framework.components.MIADispatcher;

import org.json.JSONObject;

/**
 * Picks the UIControl for a ui_view_identifier. Unknown or missing identifiers get the
 * DefaultUIControl, an empty view.
 */
public class UIMapper {

	public static UIControl instantiateUIControl(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties, MIADispatcher miaDispatcher) {
		if ("mia.ui.button".equalsIgnoreCase(ui_view_identifier)) {
			return new MIAUIButton(context, component, uiActions, ui_view_identifier, ui_view_name, ui_view_properties, miaDispatcher);
		}
		// The container places both search views in the navbar container.
		if ("mia.ui.search_view".equalsIgnoreCase(ui_view_identifier) || "mia.ui.search_view_tmpl1".equalsIgnoreCase(ui_view_identifier)) {
			return new MIAUISearchView(context, component, uiActions, ui_view_identifier, ui_view_name, ui_view_properties, miaDispatcher);
		}
		return new DefaultUIControl(context, component, uiActions, ui_view_identifier, ui_view_name, ui_view_properties, miaDispatcher);
	}
}
