/*
 * Checks how segue components open controllers and how dismiss_segue hands data back to the screen
 * below. Before each test the settings gain an inactive "old" and an active "detail" controller,
 * and a local page server starts that records every decoded query in a queue. Opening tests read
 * the next started intent and open it to inspect the screen it builds. Dismiss tests set up and
 * pause a screen below, dismiss a top screen with data, resume the lower one, then check its data
 * source query and label.
 */
package com.zentetix.framework;

import static com.zentetix.framework.CoreComponentsTest.json;
import static com.zentetix.framework.CoreComponentsTest.label;
import static com.zentetix.framework.CoreComponentsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.objectstore.ObjectStore;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * detail_segue, the segue router and segue_to_instance open controllers;
 * dismiss_segue hands its data to the screen below (mux, demux, filter, category filter adapter).
 */
@RunWith(RobolectricTestRunner.class)
public class SegueTest {

	/**
	 * Filled on the server's thread and drained by query(); blocking reads let the test wait for a
	 * request that is sent in the background.
	 */
	private final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<>();
	private HttpServer server;

	/** A page server on 127.0.0.1 that keeps each decoded query, reached through the setting "items_url". */
	static HttpServer pages(LinkedBlockingQueue<String> queries) throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress once bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A request with no query yields the text "null" through String.valueOf; decoding lets
			// assertions compare plain text such as category_id=42.
			queries.add(URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8"));
			// Every request gets an empty page with next "EOF", so the data source receives no
			// rows.
			byte[] page = "{\"data\":[],\"next\":\"EOF\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		// The data source's endpoint arg names this app setting; each test's setup overwrites it
		// with the new port.
		IPConstants.app_settings.put("items_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/items");
		return server;
	}

	@Before
	public void settings() throws Exception {
		// "old" is inactive and "detail" active, so routing by android_controller must skip "old";
		// detail's legacy_args "L1" is what segue_to_instance is expected to pass on.
		SettingsManager.getInstance().load(json("{'controllers':["
				+ "{'instance_id':'old','android_controller':'ComponentContainer','active':'NO','controller_args':{'components':[]}},"
				+ "{'instance_id':'detail','android_controller':'ComponentContainer','active':'YES','controller_args':{'legacy_args':'L1',"
				+ "'components':[{'uid':'lbl','name':'mia.ui_label_component','args':{'text':'Detail'}}]}}]}"));
		server = pages(queries);
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once.
		server.stop(0);
	}

	private static Intent next(ComponentContainer screen) {
		// Each call takes one started intent off the shadow's queue, so calls must follow the
		// order segues fired; it returns null once none are left.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void seguesOpenTheConfiguredControllerWithTheDataAsExtras() throws Exception {
		ComponentContainer screen = Screens.open(screen("{'components':["
				+ "{'uid':'ds','name':'detail_segue','args':{'controller_class':'ComponentContainer'}},"
				+ "{'uid':'router','name':'mia.segue_router_component','args':{'routes':[{'route_id':'shop','controller_class':'ComponentContainer','banner':'B'}]}},"
				+ "{'uid':'sti','name':'segue_to_instance','args':{'ctrl_instance_id':'detail'}}]}"));
		MIADispatcher dispatcher = Screens.container(screen).getDispatcher();

		// TRUE means a controller was opened. The data's own controller_args become the child's
		// configuration, so the opened screen shows "Seven", not the settings' label.
		assertEquals(Boolean.TRUE, dispatcher.dispatchMessageByComponentName("detail_segue", new MessageModel(json("{'uniqueid':'7',"
				+ "'controller_args':{'components':[{'uid':'lbl','name':'mia.ui_label_component','args':{'text':'Seven'}}]}}"), null, "dispatch_segue")));
		Intent detail = next(screen);
		assertEquals("7", detail.getStringExtra("uniqueid"));
		assertTrue(detail.getBooleanExtra("isChild", false));
		assertEquals("Seven", label(Screens.component(Screens.open(detail), "lbl")));

		// The route names an android_controller: the first active one ("old" is not) opens.
		dispatcher.dispatchMessageByComponentName("mia.segue_router_component", new MessageModel(json("{'segue_route':'shop','uniqueid':'9'}"), null, "dispatch_segue"));
		// instance_id "detail" comes from the settings, uniqueid from the data and banner "B" from
		// the route entry.
		Intent routed = next(screen);
		assertEquals("detail", routed.getStringExtra("instance_id"));
		assertEquals("9", routed.getStringExtra("uniqueid"));
		assertEquals("B", routed.getStringExtra("banner"));

		// Here the data's uniqueid is expected back as gid, with legacy_args "L1" taken from
		// detail's controller_args.
		assertEquals(Boolean.TRUE, dispatcher.dispatchMessageByComponentName("segue_to_instance", new MessageModel(json("{'uniqueid':'5'}"), null, "dispatch_segue")));
		Intent instance = next(screen);
		assertEquals("detail", instance.getStringExtra("instance_id"));
		assertEquals("5", instance.getStringExtra("gid"));
		assertEquals("L1", instance.getStringExtra("legacy_args"));
		assertEquals("Detail", label(Screens.component(Screens.open(instance), "lbl")));
	}

	/** A screen by instance id alone takes its configuration from the settings; segues to nothing open nothing. */
	@Test
	public void unknownInstancesAndRoutesOpenNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		// "DETAIL" in upper case is still expected to find the "detail" entry in the settings.
		intent.putExtra("instance_id", "DETAIL");
		ComponentContainer detail = Screens.open(intent);
		assertEquals("Detail", label(Screens.component(detail, "lbl")));

		ComponentContainer screen = Screens.open(screen("{'components':["
				+ "{'uid':'router','name':'mia.segue_router_component','args':{'routes':[{'route_id':'shop','controller_class':'ComponentContainer'}]}},"
				+ "{'uid':'sti','name':'segue_to_instance','args':{'ctrl_instance_id':'missing'}}]}"));
		MIADispatcher dispatcher = Screens.container(screen).getDispatcher();
		// FALSE when the instance id is not in the settings.
		assertEquals(Boolean.FALSE, dispatcher.dispatchMessageByComponentName("segue_to_instance", new MessageModel(json("{'uniqueid':'5'}"), null, "dispatch_segue")));
		dispatcher.dispatchMessageByComponentName("mia.segue_router_component", new MessageModel(json("{'segue_route':'nowhere'}"), null, "dispatch_segue"));
		// Neither the unknown instance nor the unknown route "nowhere" started any activity.
		assertNull(next(screen));
	}

	/**
	 * Filter turns the dismissed data into a category_id filter on ds; the mux wraps values under
	 * "picked"; the demux sends "name" through the value to the label, which starts as "none".
	 */
	private ActivityController<ComponentContainer> screenBelow() throws Exception {
		ActivityController<ComponentContainer> below = Robolectric.buildActivity(ComponentContainer.class, screen("{'components':["
				+ "{'uid':'ds','name':'data_source','args':{'endpoint':'items_url'}},"
				+ "{'uid':'filter','name':'mia.data_source.filter','args':{'datasource_uid':'ds','output_filter_name':'category_id'}},"
				+ "{'uid':'cat','name':'mia.category_filter_adapter','args':{'see_all_param':'childrens_of'}},"
				+ "{'uid':'mux','name':'mia.mux','args':{'key':'picked'}},"
				+ "{'uid':'demux','name':'mia.demux','target_uid':'val','args':{'key':'name'}},"
				+ "{'uid':'val','name':'mia.value','target_uid':'lbl','args':{'value':'none'}},"
				+ "{'uid':'lbl','name':'mia.ui_label_component'}]}")).setup();
		Screens.idle();
		// Paused like a screen covered by the one being dismissed; the later resume is what
		// delivers the dismissed data.
		below.pause();
		return below;
	}

	private static void dismiss(Object data) throws Exception {
		ComponentContainer top = Screens.open(screen("{'components':[{'uid':'d','name':'dismiss_segue'}]}"));
		// The top screen must finish on this message; what it leaves behind is read only when the
		// screen below resumes.
		Screens.container(top).getDispatcher().dispatchMessageByComponentName("dismiss_segue", new MessageModel(data, null, "performDismissFromContainer"));
		assertTrue(top.isFinishing());
	}

	private String query() throws Exception {
		// Waits up to 10 seconds; null on timeout then fails the caller's assertEquals.
		return queries.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void dismissSegueDataReachesTheScreenBelowOnResume() throws Exception {
		ActivityController<ComponentContainer> below = screenBelow();
		// category_id should reach the server as the filter ("category_id=42"), and name should
		// pass through demux and value to the label as "Red".
		dismiss(json("{'name':'Red','category_id':'42'}"));
		below.resume();
		Screens.idle();

		assertEquals("category_id=42", query());
		assertEquals("Red", label(Screens.component(below.get(), "lbl")));
	}

	/** An array is stored as {"set": [...]} text, read back once and set on the mux. */
	@Test
	public void dismissedArrayGoesThroughTheStoreToTheMuxOnce() throws Exception {
		ActivityController<ComponentContainer> below = screenBelow();
		dismiss(new JSONArray("[\"42\"]"));
		below.resume();
		Screens.idle();

		// The array arrives wrapped by the mux under its key, and the filter sends that object as
		// category_id.
		assertEquals("category_id={\"picked\":[\"42\"]}", query());
		// Reading the data removes it from the store, so it cannot be delivered twice.
		assertFalse(new ObjectStore(below.get()).contains("dismissSegueData"));
		below.pause().resume();
		Screens.idle();
		// A second resume must send no request; a one-second wait is enough to show none came.
		assertNull(queries.poll(1, TimeUnit.SECONDS));
	}

	/** A summary's tap segues on a screen opened by instance id alone, to a loyalty controller too; either way the loading view closes. */
	@Test
	public void summaryTapSeguesAndClosesTheLoadingView() throws Exception {
		// Both a ComponentContainer target and the "awards" controller class are tried, each with
		// fresh settings.
		for (String target : new String[] {"ComponentContainer", "AwardsList"}) {
			SettingsManager.getInstance().load(json("{'controllers':[{'instance_id':'awards','android_controller':'AwardsList','active':'YES','controller_args':{'components':[]}},"
					+ "{'instance_id':'shelf','android_controller':'ComponentContainer','active':'YES','controller_args':{'components':[{'uid':'ctx','name':'mia.context'},"
					+ "{'uid':'list','name':'mia.list'},{'uid':'top','name':'mia.summary_component','target_uid':'list'},{'uid':'l','name':'loading_view'},"
					+ "{'uid':'ds','name':'detail_segue','target_uid':'list','args':{'controller_class':'" + target + "'}}]}}]}"));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
			intent.putExtra("instance_id", "shelf");
			// One context item, so the summary shows "Ann" and the tap carries name "Ann" as an
			// extra.
			intent.putExtra("context_args", "{\"data\":{\"items\":[{\"nameValuePairs\":{\"name\":\"Ann\"}}]}}");
			ComponentContainer screen = Screens.open(intent);

			// The summary's tap segues with the first item's fields as extras.
			Screens.component(screen, "top").getView().performClick();
			assertEquals("Ann", next(screen).getStringExtra("name"));
			// The latest dialog is the loading view's, and it must be closed once the segue has
			// fired.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
