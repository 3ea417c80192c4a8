/*
 * Tests that build screens from JSON component specs and check how list rows are bound. Canned
 * HTTP answers come from a LocalServer, and the list's adapter is awaited until rows exist, then
 * laid out at a fixed size before row views are read. JUnit creates a fresh instance for each
 * test, so each test has its own server; after each one the server stops and the shared app
 * settings are emptied. The bubble test builds its view directly and uses no server.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.Screens;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.LocalServer;
import com.zentetix.framework.widgets.Bubble;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * List rows: templates, view models, transformers, header and load-more rows, item ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ListBindingTest {

	/**
	 * Created in the constructor, so every test method, which runs on a new instance, gets its own
	 * server.
	 */
	private final LocalServer server;

	public ListBindingTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
		// Emptied because tests put values such as "greeting" into this static map, which would
		// otherwise carry over to later tests.
		IPConstants.app_settings.clear();
	}

	/** The list's rows once its data came, laid out on a 480x1600 area. */
	private RecyclerView rows(ComponentContainer screen) throws Exception {
		RecyclerView list = Screens.list(screen, "list");
		// The data arrives asynchronously; measuring before the first item exists would lay out no
		// rows at all.
		LocalServer.await(() -> list.getAdapter().getItemCount() > 0);
		// Measuring by hand fixes the area, so which rows get child views does not depend on the
		// device configuration; 1600 px leaves room for several rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	private static String text(View row, int id) {
		// Throws if the row has no view with that id or if it is not a TextView, which fails the
		// test.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void viewModelCreatesAndBindsTheRows() throws Exception {
		// Real PNG bytes from the app's resources are served, so the image loader gets a decodable
		// image.
		server.answer("/pin.png", 200, Files.readAllBytes(Paths.get("src/main/res/drawable/map_pin.png")));
		// Row 1 has an image and no subtitle; row 2 brings its own subtitle; "EOF" as next means
		// no more pages, so no load-more row appears.
		server.answer("/page", 200, "{\"data\":[{\"uniqueid\":\"1\",\"title\":\"A\",\"image\":\"" + server.url("/pin.png") + "\"},"
				+ "{\"uniqueid\":\"2\",\"title\":\"B\",\"subtitle\":\"Own\"}],\"next\":\"EOF\"}");
		// The view_model_component nested in the list supplies both the row layout and the option
		// subtitle = "Default" for rows lacking that field.
		ComponentContainer screen = Screens.open("{\"components\":["
				+ "{\"name\":\"list_view\",\"uid\":\"list\",\"target_uid\":\"ds\",\"args\":{\"bindings\":[{\"template\":\"miabasictableviewcell\","
				+ "\"fields\":{\"label0\":\"title\",\"label1\":\"subtitle\",\"image0\":\"image\"}}]},"
				+ "\"components\":[{\"name\":\"mia.view_model_component\",\"uid\":\"vm\",\"args\":{\"view_model_id\":\"collectiontmplv0\",\"options\":{\"subtitle\":\"Default\"}}}]},"
				+ "{\"name\":\"data_source\",\"uid\":\"ds\",\"args\":{\"endpoint\":\"" + server.url("/page") + "\"}}]}");
		RecyclerView list = rows(screen);

		View first = list.getChildAt(0);
		// the view model's layout stands in for the template's
		assertNotNull(first.findViewById(R.id.boxView));
		// The absence of underView shows that the template's layout was not inflated.
		assertEquals(null, first.findViewById(R.id.underView));
		assertEquals("A", text(first, R.id.label0));
		// Row "A" has no subtitle, so label1 falls back to the view model's "Default"; row "B"
		// keeps its own "Own".
		assertEquals("Default", text(first, R.id.label1));
		assertEquals("Own", text(list.getChildAt(1), R.id.label1));
		ImageView image = (ImageView) first.findViewById(R.id.image0);
		// The image is fetched in the background, so its drawable is awaited rather than checked
		// at once.
		LocalServer.await(() -> image.getDrawable() != null);

		MIADataProvider provider = ((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider();
		// Item ids come from the provider's transform of each row's uniqueid; rows "1" and "2"
		// must therefore get different ids.
		assertEquals(provider.transformStringId("1"), list.getAdapter().getItemId(0));
		assertNotEquals(list.getAdapter().getItemId(0), list.getAdapter().getItemId(1));
	}

	@Test
	public void headerAndLoadMoreRowsUseTheirOwnTemplatesAndTransformersAdjustRows() throws Exception {
		// The header's "[greeting]" placeholder is expected to resolve through this setting to
		// "Hi".
		IPConstants.app_settings.put("greeting", "Hi");
		// A next value other than "EOF" ("p2") makes the list add a load-more footer row; the
		// second row has no title.
		server.answer("/page", 200, "{\"data\":[{\"uniqueid\":\"1\",\"title\":\"A\"},{\"uniqueid\":\"2\"}],\"next\":\"p2\"}");
		ComponentContainer screen = Screens.open("{\"components\":["
				+ "{\"name\":\"list_view\",\"uid\":\"list\",\"target_uid\":\"ds\",\"args\":{\"bindings\":[{\"template\":\"collectiontmplv0\","
				+ "\"fields\":{\"label0\":\"title\",\"label1\":\"subtitle\"}}]},\"components\":[{\"name\":\"list_continuous_load\",\"uid\":\"more\"}]},"
				+ "{\"name\":\"list_header\",\"uid\":\"head\",\"args\":{\"data\":{\"text\":\"[greeting]\"},"
				+ "\"bindings\":[{\"template\":\"headertmpl1\",\"fields\":{\"label1\":\"text\"}}]}},"
				+ "{\"name\":\"data_source\",\"uid\":\"ds\",\"args\":{\"endpoint\":\"" + server.url("/page") + "\"}}]}");
		RecyclerView list = rows(screen);
		RecyclerView.Adapter adapter = list.getAdapter();

		// the footer on screen may already have asked for more pages: rows 0-2 and the last stay
		int last = adapter.getItemCount() - 1;
		// Header, two data rows and a footer give at least four items, so the last index is at
		// least 3.
		assertTrue(last >= 3);
		// The adapter uses each row's layout resource id as its view type.
		assertEquals(R.layout.headertmpl1, adapter.getItemViewType(0));
		assertEquals("Hi", text(list.getChildAt(0), R.id.label1));
		assertEquals(R.layout.collectiontmplv0, adapter.getItemViewType(1));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.boxView).getVisibility());
		// a row with no text for its label box has the box hidden by its template's transformer
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.boxView).getVisibility());
		assertEquals(R.layout.load_more_footer, adapter.getItemViewType(last));
		// The footer row is itself a TextView showing the app's loading string.
		assertEquals(screen.getString(R.string.loading), ((TextView) list.getChildAt(last)).getText().toString());
	}

	@Test
	public void bubbleDrawsItsBodyWithTheArrowBelow() {
		Bubble bubble = new Bubble(RuntimeEnvironment.getApplication());
		bubble.initialize();
		TextView content = new TextView(bubble.getContext());
		content.setText("Here");
		bubble.getContainerView().addView(content);
		// AT_MOST lets the bubble wrap its content up to 600 px on each side.
		bubble.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
		bubble.layout(0, 0, bubble.getMeasuredWidth(), bubble.getMeasuredHeight());

		ImageView arrow = (ImageView) bubble.findViewById(R.id.bubble_view_arrow);
		assertNotNull(bubble.getContainerView().getBackground());
		assertNotNull(arrow.getDrawable());
		// The arrow's top lying at or below the body's bottom places the arrow under the body.
		assertTrue(arrow.getTop() >= bubble.getContainerView().getBottom());
		// in a wider bubble the body is centred
		content.setWidth(400);
		// EXACTLY forces a 600 px bubble around a 400 px wide text, leaving space beside the body.
		bubble.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
		bubble.layout(0, 0, 600, bubble.getMeasuredHeight());
		// Centred means left + right equals the width, e.g. a body spanning 100 to 500 gives 100 +
		// 500 = 600.
		assertEquals(600, bubble.getContainerView().getLeft() + bubble.getContainerView().getRight());
	}
}
