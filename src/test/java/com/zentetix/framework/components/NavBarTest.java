package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.Screens;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.CustomNavButton;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.core.SettingsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavBarTest {

	private static final String SETTINGS = "{'app_settings': {'app_navbar_color': '#1565C0'%s},"
			+ " 'controllers': [{'instance_id': 'map_screen', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}},"
			+ " {'instance_id': 'promo', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}}]}";

	private static final String SCREEN = "{'components': ["
			+ " {'uid': 'nav', 'name': 'std_navbar_styler', 'args': {'title': 'Offers', 'right_buttons': [{'id': 'activity_button', 'icon': 'share'}, {'id': 'show_map', 'icon': 'map'}]}},"
			+ " {'uid': 'map_segue', 'name': 'segue_to_instance', 'args': {'ctrl_instance_id': 'map_screen'}}],"
			+ " 'styles': [{'name': 's', 'items': [{'id': 'nav', 'rules': {'navbar': {'tint-color': '#FF0000'}}}]}]}";

	@Test
	public void childScreenNavbarShowsTitleGoesBackAndRunsRightButtons() throws Exception {
		SettingsManager.getInstance().load(new JSONObject(String.format(SETTINGS, "")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("controller_args", SCREEN);
		intent.putExtra("isChild", true);
		intent.putExtra("url", "https://example.org/offer");
		ComponentContainer activity = Screens.open(intent);

		ViewGroup navbar = (ViewGroup) Screens.component(activity, "nav").getView();
		TextView title = null;
		CustomNavButton left = null;
		for (int i = 0; i < navbar.getChildCount(); i++) {
			View child = navbar.getChildAt(i);
			if (child instanceof CustomNavButton) left = (CustomNavButton) child;
			else if (child instanceof TextView) title = (TextView) child;
		}
		assertEquals("Offers", title.getText().toString());
		assertEquals(0xFFFF0000, title.getCurrentTextColor());
		assertEquals(NavigationHelper.BACK_ICON, left.getText().toString());
		assertEquals(View.VISIBLE, left.getVisibility());

		navbar.findViewWithTag("activity_button").performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://example.org/offer", send.getStringExtra(Intent.EXTRA_TEXT));

		navbar.findViewWithTag("show_map").performClick();
		assertEquals("map_screen", shadowOf(activity).getNextStartedActivity().getStringExtra("instance_id"));

		left.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void interstitialOpensOverTheFirstScreenOnly() throws Exception {
		SettingsManager.getInstance().load(new JSONObject(String.format(SETTINGS, ", 'app_interstitial_instance_id': 'promo'")));
		ComponentContainer first = Screens.open("{'components': []}");
		assertEquals("promo", shadowOf(first).getNextStartedActivity().getStringExtra("instance_id"));

		Screens.open("{'components': []}");
		assertNull(shadowOf(first).getNextStartedActivity());
	}
}
