/*
 * Drives core components through real screens built from JSON configurations. Helpers turn
 * single-quoted JSON into a "controller_args" extra for a ComponentContainer intent and reach into
 * child fragment managers for components by uid and for the controller a host presents. Each test
 * opens a screen, sends MessageModel messages through the container's dispatcher, idles the main
 * looper so posted fragment work lands, then inspects views. Settings loaded through the shared
 * SettingsManager supply controllers named only by instance id.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.SettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Context, value, list, if, container loader, controller host, container events.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreComponentsTest {

	/**
	 * Every apostrophe becomes a double quote, so test JSON can be written inside Java strings,
	 * but no value can contain an apostrophe.
	 */
	static JSONObject json(String text) throws Exception {
		return new JSONObject(text.replace('\'', '"'));
	}

	/**
	 * Assumes the component's root view is a ViewGroup whose first child is the TextView, as for
	 * the label component used here.
	 */
	static String label(Fragment component) {
		return ((TextView) ((ViewGroup) component.getView()).getChildAt(0)).getText().toString();
	}

	/**
	 * The configuration is parsed and serialized again, so only standard double-quoted JSON
	 * reaches the screen.
	 */
	static Intent screen(String configuration) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("controller_args", json(configuration).toString());
		return intent;
	}

	/**
	 * The host puts its presented controller in its own child fragment manager under
	 * R.id.controller_host; the result is whatever sits there now, so call this after idling.
	 */
	private static MIABaseComponentContainer presented(ComponentContainer screen) {
		Fragment host = Screens.component(screen, "host");
		return (MIABaseComponentContainer) host.getChildFragmentManager().findFragmentById(R.id.controller_host);
	}

	@Test
	public void listPicksTheChildControllerTheHostPresentsAndContainerEventsFeedsIt() throws Exception {
		// Must be loaded before the screen opens, because nodata_loader names "empty_state" only
		// by instance id and takes its components from these settings.
		SettingsManager.getInstance().load(json("{'controllers':[{'instance_id':'empty_state','android_controller':'ComponentContainer','active':'YES',"
				+ "'controller_args':{'components':[{'uid':'nd','name':'mia.no_data_director','args':{'no_data_message':'Nothing here'}}]}}]}"));
		Intent intent = screen("{'components':["
				+ "{'uid':'ctx','name':'mia.context','args':{'context_key':'name'}},"
				+ "{'uid':'val','name':'mia.value','target_uid':'lbl','args':{'value':'Hello'}},"
				+ "{'uid':'lbl','name':'mia.ui_label_component'},"
				+ "{'uid':'list','name':'mia.list'},"
				+ "{'uid':'if','name':'mia.if','args':{'condition':'equal','rhs':'0'}},"
				+ "{'uid':'nodata_loader','name':'mia.container_loader','args':{'instance_id':'empty_state'}},"
				+ "{'uid':'list_loader','name':'mia.container_loader','args':{'controller_class':'ComponentContainer',"
				+ "'build_args':{'components':[{'uid':'t','name':'mia.ui_label_component','args':{'text':'Items'}}]}}},"
				+ "{'uid':'host','name':'mia.controller_host'},"
				+ "{'uid':'events','name':'mia.container_events'}]}");
		// mia.context with context_key "name" reads this extra, so its getValue answers "Shoes".
		intent.putExtra("name", "Shoes");
		// Of the two items, only the first is wrapped in nameValuePairs; the assertion on getData
		// expects that one, unwrapped, and the bare second item left out.
		intent.putExtra("context_args", "{\"data\":{\"items\":[{\"nameValuePairs\":{\"name\":\"A\"}},{\"name\":\"dropped\"}]}}");
		ComponentContainer screen = Screens.open(intent);
		MIADispatcher dispatcher = Screens.container(screen).getDispatcher();

		assertEquals("Shoes", dispatcher.dispatchMessageByComponentName("mia.context", new MessageModel(null, null, "getValue")));
		assertEquals("Hello", label(Screens.component(screen, "lbl")));

		// dataRequested with "FALSE" fills the list from the context items.
		dispatcher.dispatchMessageByComponentId("list", new MessageModel(null, "FALSE", "dataRequested"));
		assertEquals("[{\"name\":\"A\"}]", dispatcher.dispatchMessageByComponentId("list", new MessageModel(null, null, "getData")).toString());

		// No rows: mia.if emits to nodata_loader, whose controller comes from the settings.
		dispatcher.dispatchMessageByComponentId("list", new MessageModel(new JSONArray(), null, "setData"));
		Screens.idle();
		MIABaseComponentContainer child = presented(screen);
		// The instance id and the "nd" component come from the settings entry, not from the
		// screen's configuration.
		assertEquals("empty_state", child.getInstance_id());
		assertEquals(View.VISIBLE, child.getChildFragmentManager().findFragmentByTag("nd").getView().getVisibility());

		// Rows: list_loader presents its inline controller.
		dispatcher.dispatchMessageByComponentId("list", new MessageModel(new JSONArray("[{\"name\":\"A\"}]"), null, "setData"));
		Screens.idle();
		child = presented(screen);
		// A loader with an inline controller gives it the id "_childof_" plus the loader's uid,
		// here list_loader.
		assertEquals("_childof_list_loader", child.getInstance_id());
		assertEquals("Items", label(child.getChildFragmentManager().findFragmentByTag("t")));
	}

	/** A child controller whose summary follows a component that is ready at once still gets the data; a list beside the summary, in either order, gets every row. */
	@Test
	public void childControllerGetsTheListOnceAllItsComponentsAreReady() throws Exception {
		// The "v" value component placed before these children in the built controller is the one
		// that is ready at once.
		String summary = "{'uid':'sum','name':'mia.summary_component'}";
		String rows = "{'uid':'rows','name':'list_view','args':{'bindings':[{'template':'miabasictableviewcell','fields':{'label0':'label1'}}]}}";
		// Both orders run, summary then rows and rows then summary, so the result cannot depend on
		// which child becomes ready first.
		for (String children : new String[] {summary + "," + rows, rows + "," + summary}) {
			Intent intent = screen("{'components':["
					+ "{'uid':'ctx','name':'mia.context'},{'uid':'list','name':'mia.list'},{'uid':'top','name':'mia.summary_component','target_uid':'list'},"
					+ "{'uid':'loader','name':'mia.container_loader','target_uid':'host','args':{'controller_class':'ComponentContainer',"
					+ "'build_args':{'components':[{'uid':'v','name':'mia.value','args':{'value':'x'}}," + children + "]}}},"
					+ "{'uid':'host','name':'mia.controller_host'},{'uid':'events','name':'mia.container_events'}]}");
			// Two items: the summary is expected to show the first one's label1, "Ann", and the
			// list both.
			intent.putExtra("context_args", "{\"data\":{\"items\":[{\"nameValuePairs\":{\"uniqueid\":\"1\",\"label1\":\"Ann\"}},{\"nameValuePairs\":{\"uniqueid\":\"2\",\"label1\":\"Bob\"}}]}}");
			ComponentContainer screen = Screens.open(intent);

			View summaryView = presented(screen).getChildFragmentManager().findFragmentByTag("sum").getView();
			assertEquals("Ann", ((TextView) summaryView.findViewById(R.id.label1)).getText().toString());
			View list = presented(screen).getChildFragmentManager().findFragmentByTag("rows").getView();
			// Two items went in, so the RecyclerView adapter must report 2.
			assertEquals(2, Screens.find(list, RecyclerView.class).getAdapter().getItemCount());
		}
	}

	/** Every resume after ready passes the list on, and none throws (a loader with no controller among the targets). */
	@Test
	public void containerEventsPassesTheListToItsTargetsOnEveryResume() throws Exception {
		// The loader targets events but has no controller to present; the resumes below must still
		// not throw.
		ActivityController<ComponentContainer> controller = Robolectric.buildActivity(ComponentContainer.class, screen("{'components':["
				+ "{'uid':'list','name':'mia.list'},{'uid':'events','name':'mia.container_events'},{'uid':'loader','name':'mia.container_loader','target_uid':'events'},"
				+ "{'uid':'nd','name':'mia.no_data_director','target_uid':'events','args':{'no_data_message':'Nothing here'}}]}")).setup();
		Screens.idle();
		ComponentContainer screen = controller.get();
		MIADispatcher dispatcher = Screens.container(screen).getDispatcher();
		View noData = Screens.component(screen, "nd").getView();

		// One row: after the next resume, container events pass the list on and no_data_director
		// hides its view.
		dispatcher.dispatchMessageByComponentId("list", new MessageModel(new JSONArray("[{\"uniqueid\":\"1\"}]"), null, "setData"));
		// Only the resume delivers the list, so the pause before it is what sets the delivery off.
		controller.pause().resume();
		Screens.idle();
		assertEquals(View.GONE, noData.getVisibility());

		// An empty array sets it off the other way: after the resume the no-data view must be
		// visible again.
		dispatcher.dispatchMessageByComponentId("list", new MessageModel(new JSONArray(), null, "setData"));
		controller.pause().resume();
		Screens.idle();
		assertEquals(View.VISIBLE, noData.getVisibility());
	}
}
