/*
 * Robolectric test of the web view component. It registers two controllers in the settings
 * singleton and opens a screen whose web view gets a context URL, then checks that this URL was
 * the last one loaded. It then feeds strings to the page's JavaScript bridge as the page itself
 * would. Text that is not an action object starts nothing, while a ShowController action naming a
 * controller class starts the registered instance with the page's context as extras.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.Screens;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.MIAWebView;
import com.zentetix.framework.core.SettingsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	@Test
	public void loadsItsUrlAndRunsTheActionsThePageSends() throws Exception {
		// The 'help' entry is what the action must resolve to, since its android_controller
		// matches controller_class; its text '[topic]' is filled from the context, which the last
		// assertion reads back.
		SettingsManager.getInstance().load(new JSONObject("{'controllers': [{'instance_id': 'next', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}},"
				+ " {'instance_id': 'help', 'android_controller': 'HelpTopic', 'active': 'YES', 'controller_args': {'components': [{'uid': 't', 'name': 'mia.simple_text_component', 'args': {'text': '[topic]'}}]}}]}"));
		ComponentContainer activity = Screens.open("{'components': [{'uid': 'web', 'name': 'mia.web_view_component', 'args': {'context_url': 'https://example.org/page'}}]}");

		MIAWebView webView = (MIAWebView) ((ViewGroup) Screens.component(activity, "web").getView()).findViewWithTag("webview");
		assertEquals("https://example.org/page", shadowOf(webView).getLastLoadedUrl());

		// The bridge is taken from the shadow under the interface name the view registers, so
		// calling it acts as a call from page JavaScript.
		MIAWebView.ActionBridge bridge = (MIAWebView.ActionBridge) shadowOf(webView).getJavascriptInterface(MIAWebView.JAVASCRIPT_INTERFACE);
		// Text that is not an action object is dropped.
		bridge.sendAction("not json");
		// Runs queued main-looper work, so an activity the bridge posted would already be recorded
		// before the check.
		Screens.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A controller by class, handed the page's context.
		bridge.sendAction("{'class': 'ShowController', 'args': {'controller_class': 'HelpTopic', 'controller_context': {'topic': 'Refund'}}}");
		Screens.idle();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals("help", help.getStringExtra("instance_id"));
		assertEquals("Refund", ((TextView) Screens.component(Screens.open(help), "t").getView()).getText().toString());
	}
}
