/*
 * Checks the mia.uicontrol component as a search view, as a button and with an unknown identifier,
 * together with the search, list, segue_to_instance and dismiss_segue components it works with on
 * one screen. Components are driven through the screen container's dispatcher: messages addressed
 * by uid change a control's state, read the search filters, give the list its data or replace a
 * button's click. A button with a target_uid runs that target when clicked. The dismiss segue
 * stores the list's data in the ObjectStore under dismissSegueData and then finishes the activity.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.objectstore.ObjectStore;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIControlTest {

	/**
	 * find is a search view feeding search through q. open and done are buttons that target a
	 * segue and a dismiss, and plain has an identifier no control matches. Only find and done have
	 * style items, and done's item sets a background image.
	 */
	private static final String SCREEN = "{'components': ["
			+ " {'uid': 'find', 'name': 'mia.uicontrol', 'args': {'ui_view_identifier': 'mia.ui.search_view', 'ui_view_properties': {'title': 'Search'}}},"
			+ " {'uid': 'search', 'name': 'search', 'args': {'datasource_filter_param_name': 'q', 'default_filters': {'q': ''}}},"
			+ " {'uid': 'list', 'name': 'mia.list'},"
			+ " {'uid': 'open', 'name': 'mia.uicontrol', 'target_uid': 'segue', 'args': {'ui_view_identifier': 'mia.ui.button', 'ui_view_properties': {'title': 'Open'}}},"
			+ " {'uid': 'segue', 'name': 'segue_to_instance', 'args': {'ctrl_instance_id': 'next'}},"
			+ " {'uid': 'done', 'name': 'mia.uicontrol', 'target_uid': 'dismiss', 'args': {'ui_view_identifier': 'mia.ui.button', 'ui_view_properties': {'title': 'Done'}}},"
			+ " {'uid': 'dismiss', 'name': 'dismiss_segue'},"
			+ " {'uid': 'plain', 'name': 'mia.uicontrol', 'args': {'ui_view_identifier': 'mia.ui.unknown'}}],"
			+ " 'styles': [{'name': 's', 'items': [{'id': 'find', 'rules': {}}, {'id': 'done', 'rules': {'#': {'background-image': 'done_image'}}}]}]}";

	/** The screen has styles, but none for its buttons save a background image for Done. */
	@Test
	public void buttonsSegueDismissDimAndTakeListenersAndSearchSendsItsText() throws Exception {
		// The next controller must be known to SettingsManager for the open button's segue to
		// start it.
		SettingsManager.getInstance().load(new JSONObject("{'controllers': [{'instance_id': 'next', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}}]}"));
		// done_image names the drawable bubble_arrow, which the style's background-image resolves
		// through app settings.
		IPConstants.app_settings.put("done_image", "bubble_arrow");
		ComponentContainer activity = Screens.open(SCREEN);
		MIADispatcher dispatcher = Screens.container(activity).getDispatcher();

		// The search view sits in the navbar container and sends its text to search as q.
		View find = Screens.component(activity, "find").getView();
		// The container view's first child holds the navbar, and the search view must be somewhere
		// under it.
		assertTrue(isInside(find, (ViewGroup) ((ViewGroup) Screens.container(activity).getView()).getChildAt(0)));
		EditText field = (EditText) find.findViewWithTag("search_field");
		assertEquals("Search", field.getHint().toString());
		field.setText("shoes");
		// The IME search action is what sends the text. Screens.idle runs before the filters are
		// read back.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.idle();
		JSONObject filters = (JSONObject) dispatcher.dispatchMessageByComponentId("search", new MessageModel(null, null, "getFilters"));
		assertEquals("shoes", filters.optString("q"));
		// The search view's component answers searchExists with true.
		assertEquals(true, dispatcher.dispatchMessageByComponentId("find", new MessageModel(null, null, "searchExists")));

		// An unknown identifier gives the default, empty control.
		assertFalse(Screens.component(activity, "plain").getView() instanceof ViewGroup);

		// A button runs the segue of its target.
		ViewGroup open = (ViewGroup) Screens.component(activity, "open").getView();
		// The clickable part is the first child of the button's wrapper.
		open.getChildAt(0).performClick();
		assertEquals("next", shadowOf(activity).getNextStartedActivity().getStringExtra("instance_id"));

		// It dims while its action is not allowed.
		dispatcher.dispatchMessageByComponentId("open", new MessageModel(null, "FALSE", "onCheckboxSelected"));
		Screens.idle();
		assertEquals(0.5f, open.getAlpha(), 0.001f);
		dispatcher.dispatchMessageByComponentId("open", new MessageModel(null, "TRUE", "onCheckboxSelected"));
		Screens.idle();
		assertEquals(1.0f, open.getAlpha(), 0.001f);

		// A listener given to it replaces its own click.
		final AtomicBoolean clicked = new AtomicBoolean(false);
		// Once this listener is given, a click runs it and no longer starts the segue.
		dispatcher.dispatchMessageByComponentId("open", new MessageModel(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.set(true);
			}
		}, "onClickInterfaceGiven"));
		open.getChildAt(0).performClick();
		assertTrue(clicked.get());
		// A null here means the click started no activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Its background image is drawn under its title.
		ViewGroup done = (ViewGroup) ((ViewGroup) Screens.component(activity, "done").getView()).getChildAt(0);
		// The first child of the inner layout is the background image, drawn under the title.
		assertTrue(done.getChildAt(0) instanceof ImageView && ((ImageView) done.getChildAt(0)).getDrawable() != null);

		// The dismiss button hands mia.list's data to its target, which stores it and closes.
		dispatcher.dispatchMessageByComponentId("list", new MessageModel(new JSONArray("[{'uniqueid': '7'}]"), null, "setData"));
		done.performClick();
		assertTrue(activity.isFinishing());
		String stored = new ObjectStore(activity).get("dismissSegueData", String.class);
		// The stored JSON holds the rows under "set".
		assertEquals("7", new JSONObject(stored).optJSONArray("set").optJSONObject(0).optString("uniqueid"));
	}

	private static boolean isInside(View view, ViewGroup group) {
		// Walks up the parents until one is not a View, such as the window root, and reports
		// whether group is any ancestor of view.
		for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() == group) return true;
		}
		return false;
	}
}
