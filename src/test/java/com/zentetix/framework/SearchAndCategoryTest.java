/*
 * Runs search, data source, list and category cursor together against a LocalServer answering
 * /items. The server first serves one row, then three rows for the filtered query. Tapping each of
 * the three rows covers one cursor path: a category with children opens a next level built by
 * component_container_builder, a "View all" row opens the parent's items, and a leaf opens the
 * "products" controller with the search filters and closes this screen.
 */
package com.zentetix.framework;

import static com.zentetix.framework.CoreComponentsTest.json;
import static com.zentetix.framework.CoreComponentsTest.label;
import static com.zentetix.framework.CoreComponentsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v7.widget.RecyclerView;

import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.LocalServer;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search keeps and updates filters; a tapped category row reaches the category
 * cursor, which with component_container_builder opens the next level or the filtered container.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndCategoryTest {

	@Test
	public void searchFiltersTheDataSourceAndTheCategoryCursorOpensTheNextLevelOrTheFilteredContainer() throws Exception {
		// "products" must be in the settings so the cursor's target_container can resolve it by
		// instance id.
		SettingsManager.getInstance().load(json("{'controllers':[{'instance_id':'products','android_controller':'ComponentContainer','active':'YES','controller_args':{'components':[]}}]}"));
		LocalServer server = new LocalServer().answer("/items", 200, "{\"data\":[{\"uniqueid\":\"12\"}],\"next\":\"EOF\"}");
		// data_source's endpoint arg names this setting, not a URL, so the local server's address
		// goes in here.
		IPConstants.app_settings.put("items_url", server.url("/items"));
		try {
			Intent intent = screen("{'components':[{'uid':'ds','name':'data_source','args':{'endpoint':'items_url'}},"
					+ "{'uid':'list','name':'list_view','target_uid':'ds','args':{'bindings':[{'template':'miabasictableviewcell','fields':{'label0':'name'}}]}},"
					+ "{'uid':'search','name':'search','args':{'datasource_uid':'ds','datasource_filter_param_name':'q','default_filters':{'q':''}}},"
					+ "{'uid':'cursor','name':'mia.category_cursor_component','target_uid':'ds','args':{'target_container':{'instance_id':'products','context_selector':['uniqueid']},"
					+ "'next_node_components':[{'name':'#'},{'uid':'hint','name':'mia.ui_label_component','args':{'text':'Pick one'}}]},'components':[{'uid':'builder','name':'component_container_builder','args':{"
					+ "'base_components':[{'uid':'lbl','name':'mia.ui_label_component','args':{'text':'Level'}}],'base_styles':[{'name':'level','items':[]}],'base_layout':{}}}]},"
					+ "{'uid':'detail','name':'detail_segue'},{'uid':'dismiss','name':'dismiss_segue'}]}");
			// This name is expected back as the "View all" row's title_header.
			intent.putExtra("name", "Men");
			ComponentContainer screen = Screens.open(intent);
			MIADispatcher dispatcher = Screens.container(screen).getDispatcher();

			RecyclerView list = Screens.list(screen, "list");
			// Waits for the first one-row page before the server's answer changes, so the count of
			// 3 below can only come from the filtered request.
			LocalServer.await(() -> list.getAdapter().getItemCount() == 1);
			// Three rows: "Shoes" with childrens 2, a row with a blank uniqueid and parent_id 3,
			// and "Sandals" as a leaf.
			server.answer("/items", 200, json("{'data':[{'uniqueid':'3','name':'Shoes','childrens':'2'},"
					+ "{'uniqueid':' ','parent_id':'3'},{'uniqueid':'12','name':'Sandals'}],'next':'EOF'}").toString());
			// Only filters it already has are updated, with text; dontRequestData asks no page.
			dispatcher.dispatchMessageByComponentName("search", new MessageModel(json("{'q':'blue','zzz':'x'}"), "dontRequestData", "setFilter"));
			// Without dontRequestData, setFilter sets q to "red" and requests a page; the wait
			// expects the server to see exactly "q=red" and the list to hold all three rows.
			dispatcher.dispatchMessageByComponentName("search", new MessageModel(json("{'q':'red'}"), null, "setFilter"));
			LocalServer.await(() -> "q=red".equals(server.query) && list.getAdapter().getItemCount() == 3);
			// Measuring and laying out the list creates its row views, which getChildAt below
			// relies on.
			Screens.settle(list);

			// A tapped category with children: the builder makes the next level, holding the cursor again.
			list.getChildAt(0).performClick();
			// The next level takes the tapped row's name as title_header; opening it checks the
			// builder's base label, the cursor carried again, and the hint from
			// next_node_components.
			Intent level = shadowOf(screen).getNextStartedActivity();
			assertEquals("Shoes", level.getStringExtra("title_header"));
			assertTrue(level.getBooleanExtra("isChild", false));
			ComponentContainer nextLevel = Screens.open(level);
			assertEquals("Level", label(Screens.component(nextLevel, "lbl")));
			assertNotNull(Screens.component(nextLevel, "cursor"));
			assertEquals("Pick one", label(Screens.component(nextLevel, "hint")));

			// "View all": the parent's items under the parent's name.
			list.getChildAt(1).performClick();
			Intent all = shadowOf(screen).getNextStartedActivity();
			// The row's parent_id, 3, arrives as childrens_of, and the title is the screen's own
			// name, "Men", not a row name.
			assertEquals("3", all.getStringExtra("childrens_of"));
			assertEquals("Men", all.getStringExtra("title_header"));

			// A leaf: the filtered container opens with the search filters, and this screen closes.
			list.getChildAt(2).performClick();
			Intent filtered = shadowOf(screen).getNextStartedActivity();
			// "products" comes from target_container, category_id from the row's uniqueid as
			// context_selector picks it, and q from the search filters.
			assertEquals("products", filtered.getStringExtra("instance_id"));
			assertEquals("12", filtered.getStringExtra("category_id"));
			assertEquals("red", filtered.getStringExtra("q"));
			assertTrue(screen.isFinishing());
			// Besides the intent, the row's data is stored under dismissSegueData for the screen
			// below.
			assertEquals("12", new ObjectStore(screen).get("dismissSegueData", JSONObject.class).optString("category_id"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}
