/*
 * Tests of lists fed by a data source, run against a JDK HttpServer on a free loopback port. The
 * server answers each decoded query from the pages map, with a 500 "oops" for any query not in it,
 * and records the queries in order. Its URL is put under the app setting items_url, which the data
 * source's endpoint names. Screens come from the screen() template: a data source plus a list with
 * pull refresh and continuous load, to which each test adds arguments and components. Each test
 * awaits rows, settles the list, then drives clicks, drags or messages and checks rows, queries,
 * intents and dialogs. After each test the server stops and app settings are emptied.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zentetix.framework.Screens.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.sun.net.httpserver.HttpServer;
import com.zentetix.framework.R;
import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.LocalServer;
import com.zentetix.framework.core.SettingsManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lists fed by the data source (rows, paging, refresh, header, no data, selection,
 * swipe editing, layout).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/** Page bodies by query ("" for the first page); the queries asked, in order. */
	private final Map<String, String> pages = new ConcurrentHashMap<>();
	/**
	 * A copy-on-write list, because the server's handler thread appends while the test thread
	 * reads and compares.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/items", exchange -> {
			// A request with no query is keyed as "", the first page; otherwise the decoded query
			// is the key, e.g. "category=7&q=pear".
			String query = exchange.getRequestURI().getRawQuery() == null ? "" : URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
			queries.add(query);
			String page = pages.get(query);
			// A query with no page gets a 500 with body "oops", which tests use to make a page
			// fail by removing its entry.
			byte[] body = (page == null ? "oops" : page).getBytes("UTF-8");
			exchange.sendResponseHeaders(page == null ? 500 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The data source's endpoint "items_url" is looked up in this setting, so it reaches this
		// test's server.
		IPConstants.app_settings.put("items_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/items");
	}

	@After
	public void stop() {
		server.stop(0);
		// Emptied so items_url and other values put by a test do not leak into the next one.
		IPConstants.app_settings.clear();
	}

	/** {"data":[rows from..to with uniqueid i and title "Ti"], "next": next}. */
	private static String page(int from, int to, String next) {
		StringBuilder rows = new StringBuilder();
		for (int i = from; i <= to; i++) {
			// A comma goes only before the second and later rows, which are detected by the
			// builder already holding text.
			rows.append(rows.length() > 0 ? "," : "").append("{\"uniqueid\":\"").append(i).append("\",\"title\":\"T").append(i).append("\"}");
		}
		return "{\"data\":[" + rows + "],\"next\":\"" + next + "\"}";
	}

	private static String screen(String listArgs, String more) {
		// Every single quote becomes a double quote at the end, so both arguments may use single
		// quotes. listArgs lands inside the list's args and must start with a comma or be empty;
		// more lands after the list in the components array under the same rule.
		return ("{'components':["
				+ "{'uid':'ds','name':'data_source','args':{'endpoint':'items_url'}},"
				+ "{'uid':'list','name':'list_view','target_uid':'ds','args':{'bindings':[{'template':'miabasictableviewcell','fields':{'label0':'title'}}]" + listArgs + "},"
				+ "'components':[{'uid':'refresh','name':'list_pull_refresh'},{'uid':'more','name':'list_continuous_load'}]}" + more + "]}").replace('\'', '"');
	}

	private static RecyclerView list(ComponentContainer screen) {
		return Screens.list(screen, "list");
	}

	private static String title(RecyclerView list, int index) {
		// label0 is the field the template binding maps to each row's title.
		return ((TextView) list.getChildAt(index).findViewById(R.id.label0)).getText().toString();
	}

	private static int count(RecyclerView list) {
		return list.getAdapter().getItemCount();
	}

	/**
	 * Sends a down event, ten moves each a tenth of the way 10 ms apart, then an up event at 110
	 * ms; e.g. from x 440 to 40, each move goes 40 px left.
	 */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/**
	 * A screen with these components whose detail_segue opens ProductDetail, which shows [title] and sits
	 * between two ComponentContainer controllers, once the page asked as query has brought its 2 rows.
	 */
	private ComponentContainer openWithDetail(String query, String more) throws Exception {
		// The URL is read before the settings load and put back after it, so the endpoint key
		// still names this test's server whatever the load does to the app settings.
		String url = IPConstants.getKeySafely("items_url");
		// The ProductDetail controller sits between two ComponentContainer controllers, so looking
		// up a controller by class has to pick "product" and not the first or last entry.
		SettingsManager.getInstance().load(new JSONObject(("{'controllers':["
				+ "{'instance_id':'home','android_controller':'ComponentContainer','active':'YES','controller_args':{'components':[]}},"
				+ "{'instance_id':'product','android_controller':'ProductDetail','active':'YES','controller_args':{'components':[{'uid':'t','name':'mia.simple_text_component','args':{'text':'[title]'}}]}},"
				+ "{'instance_id':'cart','android_controller':'ComponentContainer','active':'YES','controller_args':{'components':[]}}]}").replace('\'', '"')));
		IPConstants.app_settings.put("items_url", url);
		// The page is stored only under the given query, so rows come only if the list asks with
		// exactly that filter.
		pages.put(query, "{'data':[{'uniqueid':'1','title':'Apples','price':'3'},{'uniqueid':'2','title':'Pears','price':'4'}],'next':'EOF'}".replace('\'', '"'));
		ComponentContainer screen = Screens.open(screen("", more + ",{'uid':'segue','name':'detail_segue','target_uid':'ds','args':{'controller_class':'ProductDetail'}}"));
		LocalServer.await(() -> count(list(screen)) == 2);
		return screen;
	}

	/** The detail controller is named by class, between other controllers; the search filter goes along. */
	@Test
	public void listShowsTheRowsOfItsDataSourceAndATapOpensTheDetail() throws Exception {
		// The search's default filter makes the very first request "q=pear", matching the stored
		// page.
		ComponentContainer screen = openWithDetail("q=pear", ",{'uid':'search','name':'search','args':{'datasource_filter_param_name':'q','default_filters':{'q':'pear'}}}");
		RecyclerView list = list(screen);
		settle(list);

		assertEquals("Apples", title(list, 0));
		assertEquals("Pears", title(list, 1));
		// a long press opens nothing
		long down = SystemClock.uptimeMillis();
		// A press held for a second before release is a long press; it must start no activity.
		list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		Screens.idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		list.getChildAt(1).performClick();
		// A plain tap starts the detail, carrying the row's fields and the active search filter as
		// extras.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("product", detail.getStringExtra("instance_id"));
		assertEquals("Pears", String.valueOf(detail.getExtras().get("title")));
		assertEquals("4", String.valueOf(detail.getExtras().get("price")));
		assertEquals("pear", String.valueOf(detail.getExtras().get("q")));
		// Opening that intent renders "[title]" from the extras, giving the tapped row's title.
		assertEquals("Pears", ((TextView) Screens.component(Screens.open(detail), "t").getView()).getText().toString());
	}

	@Test
	public void aTapOnTheSummaryOpensTheDetailWithItsRecord() throws Exception {
		ComponentContainer screen = openWithDetail("", ",{'uid':'sum','name':'mia.summary_component','target_uid':'ds'}");
		// The summary binds row 0, so its tap carries "Apples" with price 3.
		Screens.component(screen, "sum").getView().performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("3", String.valueOf(detail.getExtras().get("price")));
		assertEquals("Apples", ((TextView) Screens.component(Screens.open(detail), "t").getView()).getText().toString());
	}

	@Test
	public void aSearchShowsTheLoadingDialogUntilItsPageArrives() throws Exception {
		// An empty default filter still sends the parameter, so the first query is "q=" and
		// returns three rows.
		pages.put("q=", page(1, 3, "EOF"));
		pages.put("q=pear", page(4, 4, "EOF"));
		ComponentContainer screen = Screens.open(screen("", ",{'uid':'search','name':'search','args':{'datasource_filter_param_name':'q','default_filters':{'q':''}}},"
				+ "{'uid':'find','name':'mia.uicontrol','args':{'ui_view_identifier':'mia.ui.search_view'}},{'uid':'loading','name':'loading_view'}"));
		RecyclerView list = list(screen);
		LocalServer.await(() -> count(list) == 3);

		EditText field = (EditText) Screens.component(screen, "find").getView().findViewWithTag("search_field");
		field.setText("pear");
		// Submitting with the search action sends the new filter and asks for the "q=pear" page.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog must already be showing right after the submit, before the page has come
		// back.
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		LocalServer.await(() -> count(list) == 1);
		assertFalse(loading.isShowing());
	}

	/** Each target of the data source gets the rows whole: the summary binds row 0, the list all rows under its header. */
	@Test
	public void aSummaryAndAListOnOneDataSourceEachShowTheRows() throws Exception {
		pages.put("", page(1, 3, "EOF"));
		ComponentContainer screen = Screens.open(screen("", ",{'uid':'head','name':'list_header','args':{'data':{'text':'Fruit'},'bindings':[{'template':'headertmpl1','fields':{'label1':'text'}}]}},"
				+ "{'uid':'sum','name':'mia.summary_component','target_uid':'ds'}")
				.replace("\"endpoint\":\"items_url\"", "\"endpoint\":\"items_url\",\"bindings\":[{\"template\":\"headertmpl1\",\"fields\":{\"label1\":\"title\"}}]"));
		RecyclerView list = list(screen);
		TextView summary = Screens.component(screen, "sum").getView().findViewById(R.id.label1);
		// Three data rows plus the header row make four items.
		LocalServer.await(() -> count(list) == 4);
		settle(list);

		assertEquals("T1", title(list, 1));
		assertEquals("T3", title(list, 3));
		// The summary shows row 0's title through the data source's own binding to label1.
		assertEquals("T1", summary.getText().toString());
	}

	@Test
	public void scrollingToTheBottomLoadsPagesUntilEofAndAPullStartsAgain() throws Exception {
		// The first page has 20 rows and a next of "p2", so the list shows 21 items including the
		// footer.
		pages.put("", page(1, 20, "p2"));
		pages.put("next=p2", page(21, 40, "EOF"));
		ComponentContainer screen = Screens.open(screen("", ""));
		RecyclerView list = list(screen);
		LocalServer.await(() -> count(list) == 21);
		settle(list);

		// Reaching the footer at position 20 makes continuous load ask for "next=p2".
		list.smoothScrollToPosition(20);
		settle(list);
		// The 20 new rows arrive and, at EOF, the footer goes, giving exactly 40 items.
		LocalServer.await(() -> count(list) == 40);
		assertEquals(List.of("", "next=p2"), queries);

		// at EOF no footer row is left and the bottom asks nothing more
		list.smoothScrollToPosition(39);
		settle(list);
		assertEquals(2, queries.size());

		list.scrollToPosition(0);
		settle(list);
		SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
		// The pull starts at the top of the list, which was scrolled to row 0 first, and drags 650
		// px down to trigger a refresh.
		drag(pull, 200, 50, 200, 700);
		assertTrue(pull.isRefreshing());
		// the spinner's animation, which ends in the pull layout's listener, needs a real screen
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		// The field is private, so reflection has to open it before the listener can be called by
		// hand.
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		LocalServer.await(() -> count(list) == 21);
		// The refresh asks for the first page again, so the list is back to 20 rows plus a footer.
		assertEquals(List.of("", "next=p2", ""), queries);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void headerRowLeadsAndWithNoRowsTheNoDataViewShowsAndATapAsksAgain() throws Exception {
		// An empty first page leaves the list with no rows, not even the header.
		pages.put("", "{\"data\":[],\"next\":\"EOF\"}");
		ComponentContainer screen = Screens.open(screen("", ",{'uid':'head','name':'list_header','args':{'data':{'text':'Fruit'},'bindings':[{'template':'headertmpl1','fields':{'label1':'text'}}]}},"
				+ "{'uid':'nodata','name':'mia.no_data_director','target_uid':'ds','args':{'no_data_message':'Nothing here'}}"));
		View noData = Screens.component(screen, "nodata").getView();
		RecyclerView list = list(screen);
		// Both conditions are awaited so the check runs after the single request and after the
		// no-data view has appeared.
		LocalServer.await(() -> queries.size() == 1 && noData.getVisibility() == View.VISIBLE);
		assertEquals(0, count(list));

		// The page is replaced before the tap, so the repeated request finds two rows.
		pages.put("", page(1, 2, "EOF"));
		((View) noData.findViewById(R.id.mia_no_data_director_no_data_message).getParent()).performClick();
		// Two data rows plus the header row make three items.
		LocalServer.await(() -> count(list) == 3);
		settle(list);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals("Fruit", ((TextView) list.getChildAt(0).findViewById(R.id.label1)).getText().toString());
		assertEquals("T1", title(list, 1));

		// a failed page empties the list and brings the no-data view back
		pages.remove("");
		// The list is told to refresh by message; with the page removed the server answers 500.
		Screens.component(screen, "list").getDispatcher().dispatchMessageByComponentId("list", new MessageModel(null, null, "startRefreshing"));
		LocalServer.await(() -> count(list) == 0 && noData.getVisibility() == View.VISIBLE);
	}

	private static List<String> selected(ComponentContainer screen) {
		// The "getData" message to mia.list returns its selected rows as a JSONArray, which are
		// reduced to their uniqueid values in order.
		JSONArray rows = (JSONArray) Screens.component(screen, "sel").getDispatcher().dispatchMessageByComponentName("mia.list", new MessageModel(null, null, "getData"));
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) ids.add(rows.optJSONObject(i).optString("uniqueid"));
		return ids;
	}

	private static int check(RecyclerView list, int index) {
		// The visibility of the check mark shows whether a row is drawn as selected.
		return list.getChildAt(index).findViewById(R.id.check).getVisibility();
	}

	@Test
	public void multiSelectionKeepsTheSelectedRowsForMiaListWithRowZeroExclusive() throws Exception {
		// mia.if, with an operator it does not know, evaluates nothing on each selection
		pages.put("", page(1, 3, "EOF"));
		// Multiple selection is on, and selected rows are compared by uniqueid.
		ComponentContainer screen = Screens.open(screen(",'allow_multiple_selection':'1','comparison_key':'uniqueid'", ",{'uid':'sel','name':'mia.list'},{'uid':'if','name':'mia.if','args':{'condition':'bogus','rhs':'0'}}"));
		RecyclerView list = list(screen);
		LocalServer.await(() -> count(list) == 3);
		settle(list);
		// Row 0 starts selected with no tap.
		assertEquals(List.of("1"), selected(screen));
		assertEquals(View.VISIBLE, check(list, 0));

		list.getChildAt(1).performClick();
		settle(list);
		// Row 0 is exclusive: selecting another row drops it.
		assertEquals(List.of("2"), selected(screen));
		assertEquals(View.GONE, check(list, 0));
		assertEquals(View.VISIBLE, check(list, 1));
		list.getChildAt(2).performClick();
		settle(list);
		// Other rows add up, giving "2" and "3" together.
		assertEquals(List.of("2", "3"), selected(screen));

		list.getChildAt(0).performClick();
		settle(list);
		// Selecting row 0 again clears every other selection.
		assertEquals(List.of("1"), selected(screen));
		assertEquals(View.GONE, check(list, 2));
		// the last selection cannot be taken away
		list.getChildAt(0).performClick();
		settle(list);
		assertEquals(View.VISIBLE, check(list, 0));
	}

	private static MIADataProvider rows(RecyclerView list) {
		// With these features the adapter is wrapped, so the wrapped MIARecyclerViewAdapter has to
		// be dug out to reach its provider.
		return ((MIARecyclerViewAdapter) WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), MIARecyclerViewAdapter.class)).getDataProvider();
	}

	@Test
	public void withEditingASwipePinsARowWhoseButtonsUnpinOrRemoveIt() throws Exception {
		pages.put("", page(1, 3, "EOF"));
		ComponentContainer screen = Screens.open(screen(",'editing_enabled':'1'", ""));
		RecyclerView list = list(screen);
		LocalServer.await(() -> count(list) == 3);
		settle(list);
		int rowHeight = list.getChildAt(0).getHeight();

		// A right-to-left drag through the middle of row 0 pins it to the left and slides its box
		// left.
		drag(list, 440, rowHeight / 2, 40, rowHeight / 2);
		settle(list);
		assertEquals("yes", rows(list).getDataByPosition(0).optString("pinned"));
		assertEquals("left", rows(list).getDataByPosition(0).optString("pinnedTo"));
		assertTrue(list.getChildAt(0).findViewById(R.id.boxView).getTranslationX() < 0);

		list.getChildAt(0).findViewById(R.id.cancel).performClick();
		settle(list);
		assertEquals("", rows(list).getDataByPosition(0).optString("pinned"));
		// After cancel the box returns to rest, allowing half a pixel of rounding.
		assertEquals(0f, list.getChildAt(0).findViewById(R.id.boxView).getTranslationX(), 0.5f);

		// A left-to-right drag through the middle of row 1, at one and a half row heights, pins
		// that row to the right.
		drag(list, 40, rowHeight * 3 / 2, 440, rowHeight * 3 / 2);
		settle(list);
		assertEquals("right", rows(list).getDataByPosition(1).optString("pinnedTo"));
		// Remove deletes the pinned row "T2", so "T3" moves up to index 1 and two items remain.
		list.getChildAt(1).findViewById(R.id.remove).performClick();
		settle(list);
		assertEquals(2, count(list));
		assertEquals("T3", title(list, 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridHorizontalAndPagedListsLayOutWithTheirSpacingInsetsAndDividers() throws Exception {
		// Density turns the dp values in the spec into the pixels the layout uses.
		float d = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		pages.put("", page(1, 4, "EOF"));
		// The edge insets are read as top, left, bottom, right: 4, 6, 8, 2. The replaced first
		// brace prepends a style that colours the list red.
		ComponentContainer screen = Screens.open(screen(",'type':'collection_view','columns_count':'2','inter_line_spacing':'10','edge_insets':['4','6','8','2']",
				",{'uid':'head','name':'list_header','args':{'data':{'text':'Fruit'},'bindings':[{'template':'headertmpl1','fields':{'label1':'text'}}]}}")
				.replaceFirst("\\{", "{\"styles\":[{\"name\":\"list\",\"items\":[{\"id\":\"list\",\"rules\":{\"tableView\":{\"color\":\"#FF0000\"}}}]}],"));
		RecyclerView grid = list(screen);
		// Four data rows plus the header make five items.
		LocalServer.await(() -> count(grid) == 5);
		settle(grid);

		// Pixels are the dp value times density, truncated, e.g. 6 dp at density 1.5 gives 9.
		assertEquals((int) (6 * d), grid.getPaddingLeft());
		assertEquals((int) (4 * d), grid.getPaddingTop());
		assertEquals((int) (2 * d), grid.getPaddingRight());
		assertEquals((int) (8 * d), grid.getPaddingBottom());
		View header = grid.getChildAt(0), first = grid.getChildAt(1), second = grid.getChildAt(2), third = grid.getChildAt(3);
		// the header row spans both columns; rows sit two by two, lines apart by the spacing
		assertEquals(480 - grid.getPaddingLeft() - grid.getPaddingRight(), header.getWidth());
		assertEquals(first.getTop(), second.getTop());
		assertEquals(first.getRight(), second.getLeft());
		// Lines, including the header line, are 10 dp apart.
		assertEquals(header.getBottom() + (int) (10 * d), first.getTop());
		assertEquals(first.getBottom() + (int) (10 * d), third.getTop());
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bitmap));
		// A pixel 5 dp into the 10 dp gap under the first row shows the list's red background.
		assertEquals(Color.RED, bitmap.getPixel(first.getLeft() + 10, first.getBottom() + (int) (5 * d)));

		ComponentContainer strip = Screens.open(screen(",'direction':'horizontal','paging_enable':'1','inter_line_spacing':'10'", ""));
		RecyclerView pagedList = list(strip);
		LocalServer.await(() -> count(pagedList) == 4);
		settle(pagedList);
		assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) pagedList.getLayoutManager()).getOrientation());
		// The decorated right edge exceeds the child's own right edge by the 10 dp spacing.
		assertEquals(pagedList.getChildAt(0).getRight() + (int) (10 * d), pagedList.getLayoutManager().getDecoratedRight(pagedList.getChildAt(0)));
		// a scroll comes to rest on the nearest page (half the screen's width)
		int pageWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2;
		// E.g. with pages 240 px wide, a 160 px scroll passes half a page and comes to rest at
		// 240.
		pagedList.smoothScrollBy(pageWidth * 2 / 3, 0);
		settle(pagedList);
		assertEquals(pageWidth, pagedList.computeHorizontalScrollOffset());
		// A further quarter page, to 300 px, stays nearer 240, so the list settles back there.
		pagedList.smoothScrollBy(pageWidth / 4, 0);
		settle(pagedList);
		assertEquals(pageWidth, pagedList.computeHorizontalScrollOffset());
	}

	@Test
	public void filtersAndSearchValuesGoAlongWithEveryPageAndForceViewAllKeepsRowsWithoutId() throws Exception {
		// The row without uniqueid is dropped under normal loading, so only "T1" shows.
		String loose = "{\"data\":[{\"title\":\"Loose\"},{\"uniqueid\":\"1\",\"title\":\"T1\"}],\"next\":\"EOF\"}";
		pages.put("q=pear", loose);
		// The filter's value joins the search value in every query, including the next page's.
		pages.put("category=7&q=pear", page(5, 6, "p2"));
		pages.put("category=7&q=pear&next=p2", page(7, 8, "EOF"));
		ComponentContainer screen = Screens.open(screen("", ",{'uid':'search','name':'search','args':{'datasource_filter_param_name':'q','default_filters':{'q':'pear'}}},"
				+ "{'uid':'filter','name':'mia.data_source.filter','args':{'datasource_uid':'ds','output_filter_name':'category'}}"));
		RecyclerView list = list(screen);
		LocalServer.await(() -> queries.size() == 1 && count(list) == 1);
		settle(list);
		assertEquals("T1", title(list, 0));

		// The filter is given value 7, which makes the data source ask again with category=7.
		Screens.component(screen, "filter").onMessageRecived("test", "test", new MessageModel(7, null, "setValue"));
		// the list's own continuous load asks for the next page while its footer row shows
		LocalServer.await(() -> queries.size() == 3 && count(list) == 4);
		settle(list);
		assertEquals(List.of("q=pear", "category=7&q=pear", "category=7&q=pear&next=p2"), queries);
		// The pages bring T5 to T8, so index 2 holds "T7".
		assertEquals("T7", title(list, 2));

		// This screen has no search, so it asks with the empty query.
		pages.put("", loose);
		// force_view_all keeps the row without an id, giving two rows with "Loose" first.
		ComponentContainer all = Screens.open(screen("", "").replace("\"endpoint\":\"items_url\"", "\"endpoint\":\"items_url\",\"force_view_all\":\"1\""));
		RecyclerView everything = list(all);
		LocalServer.await(() -> count(everything) == 2);
		settle(everything);
		assertEquals("Loose", title(everything, 0));
	}
}
