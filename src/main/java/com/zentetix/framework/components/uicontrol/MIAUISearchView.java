/*
 * Builds a search bar on the first getView call: a row 56dp high with 8dp side padding, holding
 * one single-line EditText. Its hint is the localized "title" property. Later calls return that
 * same row, and styleView hands it to the owning component, so styleView should follow getView.
 * Pressing the keyboard's search key goes to uiActions. Messages whose trigger event is
 * "searchExists" get true, and every other message gets null. onResume and onPause do nothing.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

/**
 * The search bar the container places in the navbar (mia.ui.search_view and
 * mia.ui.search_view_tmpl1): a 56dp row holding one search field. The keyboard's search action goes
 * to uiActions, and "searchExists" is answered with true.
 */
public class MIAUISearchView extends UIControl {

	/**
	 * Null until getView first runs, then reused on every later call.
	 */
	private LinearLayout container;

	public MIAUISearchView(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties, MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name, ui_view_properties, miaDispatcher);
	}

	@Override
	public View getView() {
		if (container == null) {
			// Sizes are in dp times density, so at density 2.0 the row is 112px high with 16px
			// side padding.
			final float density = context.getResources().getDisplayMetrics().density;
			container = new LinearLayout(context);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density)));
			container.setGravity(Gravity.CENTER_VERTICAL);
			container.setPadding((int) (8 * density), 0, (int) (8 * density), 0);

			EditText searchField = new EditText(context);
			// The tag is a key by which the field can be found through findViewWithTag.
			searchField.setTag("search_field");
			searchField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			searchField.setSingleLine(true);
			searchField.setInputType(InputType.TYPE_CLASS_TEXT);
			// Shows a search key on the keyboard, and pressing it sends IME_ACTION_SEARCH as
			// actionId to the listener below.
			searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			if (ui_view_properties != null && ui_view_properties.has("title")) {
				searchField.setHint(StringUtils.localizeRaw(context, ui_view_properties.optString("title")));
			}
			searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// When there is no uiActions this returns false, which leaves the action to
					// the editor's default handling.
					return uiActions != null && uiActions.uiOnEditorAction(v, actionId, event);
				}
			});
			container.addView(searchField);
		}
		return container;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
		miaBaseComponent.styleComponent(container);
	}

	@Override
	public Object onMessageRecived(String sender_component_id, String sender_component_name, Object recived_message) {
		// The comparison ignores case and is false for a null trigger event, so such a message
		// falls through to null.
		if (recived_message instanceof MessageModel && "searchExists".equalsIgnoreCase(((MessageModel) recived_message).getTrigger_event())) {
			return true;
		}
		return null;
	}

	@Override
	public void onResume() {
		// Empty
	}

	@Override
	public void onPause() {
		// Empty
	}
}
