/*
 * Checks how the one-record components fill their views. Detail and code bind the first row from a
 * data source, and summary binds one from a dataChanged message; each merges it with the screen's
 * Intent extras. A LocalServer answers the data_source endpoint, and the test waits for the
 * asynchronous load before reading labels by resource id. The summary test also checks that both
 * screen-level and component-level style rules reach the bound view.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The one-record components bind the first row of their data merged with the screen's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordBindingTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own server, which stop
	 * shuts down.
	 */
	private final LocalServer server;

	public RecordBindingTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void detailAndCodeBindTheirRecordFromTheDataSource() throws Exception {
		// The endpoint answers with one row whose title, points and uniqueid overlap the extras
		// set below.
		server.answer("/record", 200, "{\"data\":[{\"title\":\"Gift\",\"points\":\"300\",\"uniqueid\":\"U-9\"}],\"next\":\"EOF\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("description", "From the list");
		intent.putExtra("points", "100");
		intent.putExtra("vcode", "V-123");
		intent.putExtra("uniqueid", "U-1");
		// The code component shows the status "2.0" as 2.
		intent.putExtra("status", "2.0");
		intent.putExtra("controller_args", "{\"components\":["
				+ "{\"name\":\"data_source\",\"uid\":\"ds\",\"args\":{\"endpoint\":\"" + server.url("/record") + "\"}},"
				+ "{\"name\":\"mia.loyalty_detail_product_component\",\"uid\":\"detail\",\"target_uid\":\"ds\"},"
				+ "{\"name\":\"mia.code_component\",\"uid\":\"code\",\"target_uid\":\"ds\"}]}");
		ComponentContainer screen = Screens.open(intent);
		View detail = Screens.component(screen, "detail").getView();
		View code = Screens.component(screen, "code").getView();
		// The load is asynchronous. Once the status label has text, the code view has been bound.
		LocalServer.await(() -> text(code, R.id.status_key_lbl).length() > 0);

		// without bindings each key goes to the view tagged with it; the row wins over the extras
		assertEquals("Gift", text(detail, R.id.label0));
		assertEquals("300", text(detail, R.id.points_value_lbl));
		// description comes only from the extras, so it fills label1.
		assertEquals("From the list", text(detail, R.id.label1));

		assertEquals("Gift", text(code, R.id.label0));
		// Here the extras' U-1 is shown, not the row's U-9.
		assertEquals("U-1", text(code, R.id.code_value_lbl));
		assertEquals("2", text(code, R.id.status_key_lbl));
		// The code image view is given a bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) code.findViewById(R.id.code)).getDrawable()).getBitmap());
	}

	@Test
	public void summaryBindsThroughItsBindingsAndStyles() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("points", "100");
		// The component carries its own style, which centres label2, while the screen's style
		// colours label1. Both style items use the id sum.
		intent.putExtra("controller_args", "{\"components\":[{\"name\":\"mia.summary_component\",\"uid\":\"sum\","
				+ "\"styles\":[{\"items\":[{\"id\":\"sum\",\"rules\":{\"label2\":{\"text-align\":\"center\"}}}]}]}],"
				+ "\"styles\":[{\"items\":[{\"id\":\"sum\",\"rules\":{\"label1\":{\"color\":\"ff0000\"}}}]}]}");
		ComponentContainer screen = Screens.open(intent);
		MIABaseComponent summary = Screens.component(screen, "sum");

		JSONObject model = new JSONObject("{\"data\":[{\"name\":\"Ann\"}],"
				+ "\"bindings\":[{\"template\":\"headertmpl1\",\"fields\":{\"label1\":\"name\",\"label2\":\"points\",\"label3\":\"missing\"}}]}");
		summary.getDispatcher().dispatchMessageByComponentId("sum", new MessageModel(model, "FALSE", "dataChanged"));

		View view = summary.getView();
		assertEquals("Ann", text(view, R.id.label1));
		assertEquals("100", text(view, R.id.label2));
		// A field found nowhere leaves its label empty.
		assertEquals("", text(view, R.id.label3));
		// the screen's rules and the component's own style items are applied to the bound view
		assertEquals(0xFFFF0000, ((TextView) view.findViewById(R.id.label1)).getCurrentTextColor());
		// Only the horizontal bits are compared, because the gravity may hold a vertical part as
		// well.
		assertEquals(Gravity.CENTER_HORIZONTAL, ((TextView) view.findViewById(R.id.label2)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}
}
