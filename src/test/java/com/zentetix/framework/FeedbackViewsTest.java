/*
 * Drives loading_view and error_view through the dispatcher and checks the dialogs Robolectric
 * records. The test expects the loading dialog to show on "loading", hide on "dismiss", then
 * ignore "loading" until "unlock". Clicking the error alert's positive button leaves both dialogs
 * closed. The alert takes its message from a map's "message" key and falls back to the configured
 * one.
 */
package com.zentetix.framework;

import static com.zentetix.framework.CoreComponentsTest.json;
import static com.zentetix.framework.CoreComponentsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * loading_view shows and hides its dialog; error_view shows its alert.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackViewsTest {

	@Test
	public void loadingDialogFollowsItsMessagesAndTheErrorAlertHidesIt() throws Exception {
		ComponentContainer screen = Screens.open(screen("{'components':[{'uid':'l','name':'loading_view'},"
				+ "{'uid':'e','name':'error_view','args':{'message':'Could not load'}}]}"));
		MIADispatcher dispatcher = Screens.container(screen).getDispatcher();

		// These messages are plain JSON objects keyed by action, not MessageModel. Later checks
		// reuse this one dialog object, so the component is expected to show and hide the same
		// instance.
		dispatcher.dispatchMessageByComponentName("loading_view", json("{'loading':'loading'}"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		dispatcher.dispatchMessageByComponentName("loading_view", json("{'dismiss':'dismiss'}"));
		assertFalse(loading.isShowing());
		// After a dismiss it stays locked until unlock (or searching).
		dispatcher.dispatchMessageByComponentName("loading_view", json("{'loading':'loading'}"));
		assertFalse(loading.isShowing());
		// unlock lifts the lock set by dismiss, so the next loading shows the same dialog again.
		dispatcher.dispatchMessageByComponentName("loading_view", json("{'unlock':'unlock'}"));
		dispatcher.dispatchMessageByComponentName("loading_view", json("{'loading':'loading'}"));
		assertTrue(loading.isShowing());

		// errorCodeReceived with no data shows the configured message under the title "Warning".
		dispatcher.dispatchMessageByComponentName("error_view", new MessageModel(null, null, "errorCodeReceived"));
		// Runs posted main-looper work so the alert exists before the latest one is read.
		Screens.idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(alert).getTitle().toString());
		assertEquals("Could not load", shadowOf(alert).getMessage().toString());
		// The last two assertions after this click expect both the alert and the loading dialog to
		// be closed.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertFalse(alert.isShowing());
		assertFalse(loading.isShowing());

		// A map brings its own message; without one the configured message shows.
		HashMap<String, Object> error = new HashMap<>();
		error.put("message", "Server down");
		dispatcher.dispatchMessageByComponentName("error_view", error);
		assertEquals("Server down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An empty map has no "message" key, so the configured "Could not load" shows.
		dispatcher.dispatchMessageByComponentName("error_view", new HashMap<String, Object>());
		assertEquals("Could not load", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
