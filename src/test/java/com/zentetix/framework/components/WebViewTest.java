package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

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
		SettingsManager.getInstance().load(new JSONObject("{'controllers': [{'instance_id': 'next', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}}]}"));
		ComponentContainer activity = Screens.open("{'components': [{'uid': 'web', 'name': 'mia.web_view_component', 'args': {'context_url': 'https://example.org/page'}}]}");

		MIAWebView webView = (MIAWebView) ((ViewGroup) Screens.component(activity, "web").getView()).findViewWithTag("webview");
		assertEquals("https://example.org/page", shadowOf(webView).getLastLoadedUrl());

		MIAWebView.ActionBridge bridge = (MIAWebView.ActionBridge) shadowOf(webView).getJavascriptInterface(MIAWebView.JAVASCRIPT_INTERFACE);
		// Text that is not an action object is dropped.
		bridge.sendAction("not json");
		Screens.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		bridge.sendAction("{'class': 'ShowController', 'args': {'controller_instance_id': 'next'}}");
		Screens.idle();
		assertEquals("next", shadowOf(activity).getNextStartedActivity().getStringExtra("instance_id"));
	}
}
