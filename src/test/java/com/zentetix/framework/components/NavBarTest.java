/*
 * Checks the std_navbar_styler component: the title resolved from settings, the tint from style
 * rules, the back button on child screens, the right-hand buttons, a logo loaded from a file, and
 * an interstitial that opens over the first screen. Each test first loads app settings and
 * controllers into the SettingsManager singleton, then opens a ComponentContainer whose Intent
 * carries the screen JSON as controller_args. Buttons are reached by tag or by walking the
 * navbar's children. Their effects are read back from the activity shadow's started activities and
 * from isFinishing.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.Screens;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.CustomNavButton;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.core.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NavBarTest {

	/**
	 * %s is spliced into app_settings, so a test can add keys such as offers_title or pass an
	 * empty string. Both controllers are active ComponentContainers with no components, so
	 * starting one is all a test observes.
	 */
	private static final String SETTINGS = "{'app_settings': {'app_navbar_color': '#1565C0'%s},"
			+ " 'controllers': [{'instance_id': 'map_screen', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}},"
			+ " {'instance_id': 'promo', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}}]}";

	/**
	 * The title '[offers_title]' is resolved from app settings. The right buttons share and show
	 * the map, and the style item for nav turns the navbar text red.
	 */
	private static final String SCREEN = "{'components': ["
			+ " {'uid': 'nav', 'name': 'std_navbar_styler', 'args': {'title': '[offers_title]', 'right_buttons': [{'id': 'activity_button', 'icon': 'share'}, {'id': 'show_map', 'icon': 'map'}]}},"
			+ " {'uid': 'map_segue', 'name': 'segue_to_instance', 'args': {'ctrl_instance_id': 'map_screen'}}],"
			+ " 'styles': [{'name': 's', 'items': [{'id': 'nav', 'rules': {'navbar': {'tint-color': '#FF0000'}}}]}]}";

	@Test
	public void childScreenNavbarShowsTitleGoesBackAndRunsRightButtons() throws Exception {
		SettingsManager.getInstance().load(new JSONObject(String.format(SETTINGS, ", 'offers_title': 'Offers'")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("controller_args", SCREEN);
		// isChild gives the navbar a back button, and url is the text the share button sends.
		intent.putExtra("isChild", true);
		intent.putExtra("url", "https://example.org/offer");
		ComponentContainer activity = Screens.open(intent);

		ViewGroup navbar = (ViewGroup) Screens.component(activity, "nav").getView();
		TextView title = null;
		CustomNavButton left = null;
		for (int i = 0; i < navbar.getChildCount(); i++) {
			View child = navbar.getChildAt(i);
			// CustomNavButton is tested first, so the back button is never taken as the title even
			// if it is also a TextView.
			if (child instanceof CustomNavButton) left = (CustomNavButton) child;
			else if (child instanceof TextView) title = (TextView) child;
		}
		assertEquals("Offers", title.getText().toString());
		// #FF0000 from the navbar tint-color rule, with full alpha added.
		assertEquals(0xFFFF0000, title.getCurrentTextColor());
		assertEquals(NavigationHelper.BACK_ICON, left.getText().toString());
		assertEquals(View.VISIBLE, left.getVisibility());

		navbar.findViewWithTag("activity_button").performClick();
		// The share button wraps the send intent in a chooser, and the EXTRA_INTENT inside carries
		// the screen's url as text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://example.org/offer", send.getStringExtra(Intent.EXTRA_TEXT));

		navbar.findViewWithTag("show_map").performClick();
		// show_map starts the map_screen controller, the instance named by the segue_to_instance
		// component.
		assertEquals("map_screen", shadowOf(activity).getNextStartedActivity().getStringExtra("instance_id"));

		// On a child screen the left button finishes the activity.
		left.performClick();
		assertTrue(activity.isFinishing());
	}

	/** From the launcher: the navbar's title_image names a setting that holds an image file's path. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLogoGivenAsAFileShowsInTheNavbar() throws Exception {
		// A real PNG is written so the NATIVE graphics mode can decode it into a 50 by 20 bitmap.
		File logo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(logo)) {
			Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// app_navbar_uses_logo turns the logo on. title_image names logo_file, the setting that
		// holds the path written above.
		SettingsManager.getInstance().load(new JSONObject("{'app_settings': {'root_controller': 'home', 'app_navbar_uses_logo': 'YES', 'logo_file': '" + logo.getPath() + "'},"
				+ " 'controllers': [{'instance_id': 'home', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args':"
				+ " {'components': [{'uid': 'nav', 'name': 'std_navbar_styler', 'args': {'title': 'Offers', 'title_image': 'logo_file'}}]}}]}"));
		// Built with no Intent extras, the activity opens the root_controller 'home' as a launch
		// from the launcher would. Screens.idle runs before the navbar is read.
		ComponentContainer activity = Robolectric.buildActivity(ComponentContainer.class).setup().get();
		Screens.idle();

		ViewGroup navbar = (ViewGroup) Screens.component(activity, "nav").getView();
		ImageView image = null;
		for (int i = 0; i < navbar.getChildCount(); i++) {
			if (navbar.getChildAt(i) instanceof ImageView) image = (ImageView) navbar.getChildAt(i);
		}
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// laid out as wide as the logo is, for its height
		assertEquals(2.5f, (float) image.getLayoutParams().width / image.getLayoutParams().height, 0.05f);
	}

	/** However many ids were handed out before, a child screen whose frames take the next ones opens and goes back. */
	@Test
	public void aChildScreenOpensAndGoesBackWhateverIdsItsFramesTake() throws Exception {
		SettingsManager.getInstance().load(new JSONObject(String.format(SETTINGS, "")));
		// Draws generated ids until one is at least 1000. next is that id, and the 40 frames below
		// take ids next to next + 39, which the generator can hand out next.
		int next;
		while ((next = View.generateViewId()) < 1000);
		// a frame's id is its uid's character sum: "d" plus one character gives each id from next on
		JSONArray components = new JSONArray().put(new JSONObject("{'uid': 'nav', 'name': 'std_navbar_styler', 'args': {'title': 'Opening hours'}}"));
		for (int id = next; id < next + 40; id++) {
			// 'd' is 100, so for id 1000 the second character is (char) 900 and the sum is 100 +
			// 900 = 1000.
			components.put(new JSONObject("{'name': 'mia.simple_text_component', 'args': {'text': '9-5'}}").put("uid", "d" + (char) (id - 'd')));
		}
		// The screen is opened three times with the same components, so each opening uses the same
		// frame ids again.
		for (int opening = 0; opening < 3; opening++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
			intent.putExtra("controller_args", new JSONObject().put("components", components).toString());
			intent.putExtra("isChild", true);
			ComponentContainer activity = Screens.open(intent);
			Screens.find(Screens.component(activity, "nav").getView(), CustomNavButton.class).performClick();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void interstitialOpensOverTheFirstScreenOnly() throws Exception {
		// promo is the interstitial instance, started when the first screen opens.
		SettingsManager.getInstance().load(new JSONObject(String.format(SETTINGS, ", 'app_interstitial_instance_id': 'promo'")));
		ComponentContainer first = Screens.open("{'components': []}");
		assertEquals("promo", shadowOf(first).getNextStartedActivity().getStringExtra("instance_id"));

		Screens.open("{'components': []}");
		// Opening a second screen leaves no further start behind, so the interstitial shows only
		// once.
		assertNull(shadowOf(first).getNextStartedActivity());
	}
}
