/*
 * Robolectric tests of the form components, run against a LocalServer. Each test builds a screen
 * from JSON holding a form, a confirm button styled by BUTTON_STYLE and helper components. It
 * drives the screen by typing, clicking and dispatching messages, then checks the views, dialogs,
 * started activities and the request the server recorded. open stores the activity and the opening
 * time, which the helpers and today() read, so it must run before them. Server calls finish off
 * the main thread, so their results are awaited with LocalServer.await, which keeps idling the
 * main looper until a dialog or activity appears.
 */
package com.zentetix.framework.components.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.Screens;
import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.LocalServer;
import com.zentetix.framework.core.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	/**
	 * Eight fields in two groups. The hidden field adds no row, so the form shows seven children,
	 * indexed 0 name to 6 go. The 'user' group sends seven values and 'app' only source.
	 */
	private static final String FIELDS = "[{'control_type':'textfield','group':'user','name':'name','placeholder':'Name','required':1},"
			+ "{'control_type':'textfield','group':'user','name':'mail','placeholder':'Mail','data_type':'email'},"
			+ "{'control_type':'note','group':'user','name':'note','placeholder':'Note','max_chars':'100'},"
			+ "{'control_type':'toggle','group':'user','name':'news','placeholder':'News','default':1},"
			+ "{'control_type':'datepicker','group':'user','name':'day','formatter_options':{'format':'dd/MM/yyyy'}},"
			+ "{'control_type':'timepicker','group':'user','name':'hour','formatter_options':{'format':'HH:mm'}},"
			+ "{'control_type':'button','group':'user','name':'go'},"
			+ "{'control_type':'hidden','group':'app','name':'source','value':'android'}]";
	/**
	 * Required name at index 0, mail with an email check at index 1, and the hidden source; type()
	 * uses these indexes.
	 */
	private static final String SHORT = "[{'control_type':'textfield','group':'user','name':'name','placeholder':'Name','required':1},"
			+ "{'control_type':'textfield','group':'user','name':'mail','placeholder':'Mail','data_type':'email'},"
			+ "{'control_type':'hidden','group':'app','name':'source','value':'android'}]";
	/**
	 * Style rule for the component with uid 'button', appended to every screen these tests build.
	 */
	private static final String BUTTON_STYLE = "'styles':[{'items':[{'id':'button','rules':{'confirmButton':{'background-color':'#336699'}}}]}]";

	/**
	 * JUnit makes a new instance for each test, so each test gets its own server; stop() shuts it
	 * after the test.
	 */
	private final LocalServer server;
	private ComponentContainer activity;
	/** When the screen was opened, so date and time fields are compared with that moment, not a minute later. */
	private Date opened;

	public FormsTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** A form with these fields, a confirm button "button" running action, and other components. */
	private ComponentContainer open(String fields, String action, String others) {
		opened = new Date();
		// The whole text goes through json(), so field lists and actions written with single
		// quotes are converted here too.
		activity = Screens.open(json("{'components':[{'name':'form_component','uid':'form','args':{'fields':" + fields + "}},"
				+ "{'name':'confirm_button','uid':'button','args':{'title_button':'Send','localize':'0','action':" + action + "}}"
				+ others + "]," + BUTTON_STYLE + "}"));
		return activity;
	}

	/**
	 * Every apostrophe becomes a double quote, so no value can hold an apostrophe. Text that is
	 * already converted passes through unchanged, which lets callers apply it twice.
	 */
	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	private MIABaseComponent component(String uid) {
		return Screens.component(activity, uid);
	}

	private ViewGroup fields() {
		// The form view's first child holds one view per visible field in list order, so field
		// indexes skip hidden fields.
		return (ViewGroup) ((ViewGroup) component("form").getView()).getChildAt(0);
	}

	/**
	 * The child at that index must be an EditText. Idling afterwards lets work queued by the
	 * change, such as the button's state, run before any assertion.
	 */
	private void type(int field, String text) {
		((EditText) fields().getChildAt(field)).setText(text);
		Screens.idle();
	}

	private float buttonAlpha() {
		// Reads the inner R.id.button view, whose alpha is 0.5 while the form is incomplete and 1
		// once it is complete.
		return component("button").getView().findViewById(R.id.button).getAlpha();
	}

	private void click() {
		component("button").getView().performClick();
		Screens.idle();
	}

	private Object dispatch(String uid, MessageModel message) {
		// Returns whatever the receiving component gives back; getFormData on the form returns the
		// form as a JSON string.
		return component("form").getDispatcher().dispatchMessageByComponentId(uid, message);
	}

	private static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert exists or the latest one was dismissed, so an alert left over
		// from an earlier step never satisfies a later check.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	private String today(String pattern) {
		// Locale.US keeps digits and month names the same on any test machine.
		return new SimpleDateFormat(pattern, Locale.US).format(opened);
	}

	@Test
	public void formShowsItsFieldsAndTypingEnablesTheConfirmButton() throws Exception {
		open(FIELDS, "{}", ",{'name':'mia.data_sender_tmpl1','uid':'sender','args':{'form_component_id':'form','confirm_button_id':'button','endpoint':'" + server.url("/send") + "'}}");

		// Seven rows for eight fields. The toggle starts checked from 'default':1, the time shows
		// the opening minute, and the button is dimmed because the required name is empty.
		assertEquals(7, fields().getChildCount());
		assertTrue(((CheckBox) fields().getChildAt(3).findViewById(R.id.toggle)).isChecked());
		assertEquals(today("HH:mm"), ((TextView) fields().getChildAt(5).findViewById(R.id.value1)).getText().toString());
		assertEquals(0.5f, buttonAlpha(), 0f);
		// The toggle has no args: a tap on its label opens nothing.
		fields().getChildAt(3).findViewById(R.id.label).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		type(0, "Ann");
		// Filling the one required field lights the button, and clearing it dims it again.
		assertEquals(1f, buttonAlpha(), 0f);
		type(0, "");
		assertEquals(0.5f, buttonAlpha(), 0f);

		// The date dialog: pick a day, shown as dd/MM/yyyy and sent as yyyy-MM-dd.
		fields().getChildAt(4).findViewById(R.id.value1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2020, 1, 29);
		dialog.findViewById(R.id.accept).performClick();
		assertEquals("29/02/2020", ((TextView) fields().getChildAt(4).findViewById(R.id.value1)).getText().toString());

		// The message goes to the form itself; its value 'default' is passed through unchanged.
		JSONObject data = new JSONObject((String) dispatch("form", new MessageModel(null, "default", "getFormData")));
		JSONObject user = data.getJSONObject("user");
		// Pairs of name and expected value. Empty text fields send "", the checked toggle sends 1,
		// and the date is sent as yyyy-MM-dd whatever its display format. The button field is also
		// sent, with an empty value.
		String[] expected = {"name", "", "mail", "", "note", "", "news", "1", "day", "2020-02-29", "hour", today("HH:mm"), "go", ""};
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], user.getString(expected[i]));
		}
		// Seven keys confirm that the hidden field is sent only under 'app'.
		assertEquals(7, user.length());
		assertEquals("android", data.getJSONObject("app").getString("source"));
	}

	/** A number as label stays as it is, a button shows its label, a note wraps onto lines; date and time without a format. */
	@Test
	public void fieldsShowTheirLabelsAsGivenAndNotesTakeSeveralLines() throws Exception {
		open(json("[{'control_type':'textfield','group':'user','name':'phone','label':'0115551234'},"
				+ "{'control_type':'note','group':'user','name':'note'},{'control_type':'button','group':'user','name':'go','label':'Go'},"
				+ "{'control_type':'datepicker','group':'user','name':'day'},{'control_type':'timepicker','group':'user','name':'hour'}]"), "{}", "");

		// A label made only of digits, leading zero included, must appear unchanged and not be
		// treated as a number.
		assertEquals("0115551234", ((EditText) fields().getChildAt(0)).getText().toString());
		assertTrue((((EditText) fields().getChildAt(1)).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
		assertEquals("Go", ((TextView) fields().getChildAt(2)).getText().toString());
		// With no formatter_options, the date shows as yyyy-MM-dd and the time as HH:mm.
		assertEquals(today("yyyy-MM-dd"), ((TextView) fields().getChildAt(3).findViewById(R.id.value1)).getText().toString());
		assertEquals(today("HH:mm"), ((TextView) fields().getChildAt(4).findViewById(R.id.value1)).getText().toString());
	}

	@Test
	public void dataSenderPostsTheFormAsJsonAndShowsTheAnswer() throws Exception {
		open(SHORT, "{}", ",{'name':'mia.data_sender_tmpl1','uid':'sender','args':{'form_component_id':'form','confirm_button_id':'button','endpoint':'" + server.url("/send") + "'}}");

		// Required field empty: the privacy prompt. Required valid but a bad mail: the form names it.
		click();
		assertEquals(activity.getString(R.string.accept_privacy), latestAlert());
		type(0, "Ann");
		type(1, "not-a-mail");
		click();
		// The message is the invalid-fields text, a newline, then the placeholder of the bad
		// field, here 'Mail'.
		assertEquals(activity.getString(R.string.form_invalid_fields) + "\nMail", latestAlert());
		// body is set only when a request arrives, so null shows that neither failed click sent
		// anything.
		assertNull(server.body);

		type(1, "ann@example.com");
		// The answer is registered before the click, because the request goes out as soon as the
		// form validates.
		server.answer("/send", 200, "{'ok':true}");
		click();
		// The post completes on another thread, so await idles the main looper until the success
		// alert is up.
		LocalServer.await(() -> activity.getString(R.string.data_sent_with_success).equals(latestAlert()));
		JSONObject sent = new JSONObject(server.body);
		assertEquals("ann@example.com", sent.getJSONObject("user").getString("mail"));
		assertEquals("application/json; charset=utf-8", server.contentType);

		// Dismissed so that latestAlert returns null until the next answer's alert shows.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Status 200 with an error entry still counts as a failure, and the server's own message
		// is shown.
		server.answer("/send", 200, json("{'error':{'message':'Mail taken'}}"));
		click();
		LocalServer.await(() -> "Mail taken".equals(latestAlert()));
	}

	@Test
	public void httpRequestPostsTheFormAsPairs() throws Exception {
		// The value 'a&b' checks that the ampersand is percent-encoded in the form body.
		open(json("[{'control_type':'textfield','group':'user','name':'name','required':1},{'control_type':'hidden','group':'user','name':'source','value':'a&b'}]"),
				"{}", ",{'name':'mia.http_request','uid':'http','args':{'form_component_id':'form','confirm_button_id':'button','endpoint':'" + server.url("/pairs") + "'}}");
		server.answer("/pairs", 200, "{}");
		type(0, "Ann");
		click();
		LocalServer.await(() -> activity.getString(R.string.data_sent_with_success).equals(latestAlert()));
		// Pair order is not fixed, so both orders are accepted; in each, & in the value becomes
		// %26.
		assertTrue(server.body, server.body.equals("name=Ann&source=a%26b") || server.body.equals("source=a%26b&name=Ann"));
		assertEquals("POST", server.method);
		assertEquals("application/x-www-form-urlencoded; charset=utf-8", server.contentType);

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		server.answer("/pairs", 500, "{}");
		click();
		// A 500 answer gives the generic registration_failed alert.
		LocalServer.await(() -> activity.getString(R.string.registration_failed).equals(latestAlert()));
	}

	@Test
	public void serverCallChainsTheActionItGetsBackAndClosesTheLoadingView() throws Exception {
		// The server answers with an action object; an alert reading 'Done' proves that ServerCall
		// ran the action it got back.
		server.answer("/api", 200, json("{'class':'ShowAlert','args':{'title':'Hi','message':'Done'}}"));
		open(SHORT, json("{'class':'ServerCall','args':{'api':'" + server.url("/api") + "','args':{'method':'GET','mq_params':{'q':'1'}}}}"),
				",{'name':'loading_view','uid':'loading'}");
		// Sends the button the message a checked checkbox sends, with value TRUE, before the click
		// runs its action.
		dispatch("button", new MessageModel(null, "TRUE", "onCheckboxSelected"));
		click();
		LocalServer.await(() -> "Done".equals(latestAlert()));
		assertEquals("GET", server.method);
		// mq_params become the query string, and a ccode parameter is added as well; both orders
		// are accepted.
		assertTrue(server.query, server.query.startsWith("q=1&ccode=") || server.query.startsWith("ccode="));
		// Once the chain has finished, no progress dialog may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	/** A failed call, an answer that is not JSON and one with an error entry each close the loading view and show the error. */
	@Test
	public void aFailedServerCallClosesTheLoadingView() throws Exception {
		// Each row holds status, body and expected alert. A 500 and a non-JSON body both fall back
		// to the error view's 'Not sent', while an error entry shows its own message.
		for (String[] answer : new String[][]{{"500", "{}", "Not sent"}, {"200", json("{'error':{'message':'Busy'}}"), "Busy"}, {"200", "oops", "Not sent"}}) {
			server.answer("/api", Integer.parseInt(answer[0]), answer[1]);
			open(SHORT, json("{'class':'ServerCall','args':{'api':'" + server.url("/api") + "','args':{'method':'GET'}}}"),
					json(",{'name':'loading_view','uid':'loading'},{'name':'error_view','uid':'error','args':{'message':'Not sent'}}"));
			dispatch("button", new MessageModel(null, "TRUE", "onCheckboxSelected"));
			// No idle follows, so the loading dialog is checked right after the click, before the
			// answer is handled.
			component("button").getView().performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof ProgressDialog && loading.isShowing());
			// The captured loading dialog must close and the matching alert must show.
			LocalServer.await(() -> !loading.isShowing() && answer[2].equals(latestAlert()));
			assertEquals("/api", server.path);
			// Dismissed so that the next round starts with latestAlert returning null.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	@Test
	public void formSendAndFormShowControllerOpenTheNextController() throws Exception {
		// Registers the 'thanks' instance that both actions below must start.
		SettingsManager.getInstance().load(new JSONObject(json("{'controllers':[{'instance_id':'thanks','android_controller':'ComponentContainer','active':'YES','controller_args':'{}'}]}")));
		// The posted form is answered with a ShowController action, so FormSend is shown to run
		// the action the server returns.
		server.answer("/send", 200, json("{'class':'ShowController','args':{'controller_instance_id':'thanks'}}"));
		open(SHORT, json("{'class':'FormSend','args':{'form_component_id':'form','api':'" + server.url("/send") + "'}}"), "");
		type(0, "Ann");
		dispatch("button", new MessageModel(null, "TRUE", "onCheckboxSelected"));
		click();
		// peek leaves the intent in place, so getNextStartedActivity below can still read it.
		LocalServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("Ann", new JSONObject(server.body).getJSONObject("user").getString("name"));
		assertEquals("thanks", shadowOf(activity).getNextStartedActivity().getStringExtra("instance_id"));

		// FormShowController sends nothing to the server; it opens the controller directly with
		// the form's values.
		open(SHORT, json("{'class':'FormShowController','args':{'form_component_id':'form','controller_instance_id':'thanks','controller_args':{'from':'form'}}}"), "");
		type(0, "Bob");
		dispatch("button", new MessageModel(null, "TRUE", "onCheckboxSelected"));
		click();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("thanks", next.getStringExtra("instance_id"));
		// Values from both groups and the controller_args entry all arrive as flat string extras.
		assertEquals("Bob", next.getStringExtra("name"));
		assertEquals("form", next.getStringExtra("from"));
		assertEquals("android", next.getStringExtra("source"));
	}

	@Test
	public void acceptingTheTermsEnablesTheConfirmButton() throws Exception {
		server.answer("/terms", 200, "<html>Terms</html>");
		// The terms URL is an intent extra, while the rules component itself gets no args.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("terms_url", server.url("/terms"));
		intent.putExtra("controller_args", json("{'components':[{'name':'mia.accept_rules_component','uid':'rules'},"
				+ "{'name':'confirm_button','uid':'button','args':{'title_button':'Send','localize':'0','action':{}}}]," + BUTTON_STYLE + "}"));
		activity = Screens.open(intent);
		assertEquals(0.5f, buttonAlpha(), 0f);

		// Tapping the guide line opens the terms dialog.
		component("rules").getView().findViewById(R.id.guide_line_bt).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		// Accepting closes the dialog and checks the rules box, and that lights the button.
		terms.findViewById(R.id.accept).performClick();
		Screens.idle();
		assertFalse(terms.isShowing());
		assertTrue(((CheckBox) component("rules").getView().findViewById(R.id.accept_rule)).isChecked());
		assertEquals(1f, buttonAlpha(), 0f);
	}

	@Test
	public void imageLoaderShowsTheImageFromTheCdn() throws Exception {
		// A 7 by 5 image, so a shown bitmap 7 wide can only be the one the server sent.
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.answer("/cdn/logo.png", 200, png.toByteArray());
		// The loader's base URL; with the name 'logo.png' the request path becomes /cdn/logo.png,
		// checked below.
		IPConstants.app_settings.put("app_cdn_url", server.url("/cdn/"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("image", "logo.png");
		// A chain of targets: the image view targets the loader, which targets the context
		// component that reads the intent extra 'image'.
		intent.putExtra("controller_args", json("{'components':[{'name':'mia.image_view_component','uid':'image','target_uid':'loader','args':{}},"
				+ "{'name':'mia.image_loader_component','uid':'loader','target_uid':'ctx'},{'name':'mia.context','uid':'ctx','args':{'context_key':'image'}}]}"));
		activity = Screens.open(intent);
		ImageView image = (ImageView) component("image").getView();
		LocalServer.await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);
		assertEquals("/cdn/logo.png", server.path);
		// The loader asks for a size, sent as whole-number width and height query parameters.
		assertTrue(server.query, server.query.matches("width=\\d+&height=\\d+"));
	}

	/** A confirm button with no localize shows its title as it is, dims, and lights up once the required field is typed. */
	@Test
	public void confirmButtonWithoutLocalizeFollowsTheForm() throws Exception {
		activity = Screens.open(json("{'components':[{'name':'form_component','uid':'form','args':{'fields':" + SHORT + "}},"
				+ "{'name':'confirm_button','uid':'button','args':{'title_button':'Send','action':{}}},"
				+ "{'name':'mia.http_request','uid':'http','args':{'form_component_id':'form','confirm_button_id':'button'}}]," + BUTTON_STYLE + "}"));
		// With no localize arg, the title is still shown as given rather than looked up.
		assertEquals("Send", ((TextView) component("button").getView().findViewById(R.id.buttonLabel)).getText().toString());
		assertEquals(0.5f, buttonAlpha(), 0f);
		type(0, "Ann");
		assertEquals(1f, buttonAlpha(), 0f);
	}
}
