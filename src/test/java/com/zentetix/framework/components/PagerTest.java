/*
 * Exercises controller_pager_component, which shows other controllers as pages, together with
 * segmented_pager_navigator, the tab strip that picks them. The controllers are loaded into
 * SettingsManager first and named by instance_id in the pager's args. Each page is a
 * MIABaseComponentContainer fragment in the pager component's child fragment manager, found by its
 * pager index. Clicks and raw touches on the tabs change the pager's current item, and a
 * pageLoaded message from a page raises the pager's offscreen page limit.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.SettingsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

	/**
	 * Builds a page controller holding one button component, uid b, whose title is what label
	 * reads back.
	 */
	private static String page(String id, String title) {
		return "{'instance_id': '" + id + "', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': ["
				+ "{'uid': 'b', 'name': 'mia.uicontrol', 'args': {'ui_view_identifier': 'mia.ui.button', 'ui_view_properties': {'title': '" + title + "'}}}]}}";
	}

	@Test
	public void showsChildControllersPageByPageWithTheirIndicator() throws Exception {
		SettingsManager.getInstance().load(new JSONObject("{'controllers': [" + page("page_a", "Alpha") + ", " + page("page_b", "Beta") + ", " + page("page_c", "Gamma") + "]}"));
		ComponentContainer activity = Screens.open("{'components': ["
				+ "{'uid': 'tabs', 'name': 'segmented_pager_navigator'},"
				+ "{'uid': 'pager', 'name': 'controller_pager_component', 'args': {'controllers': ["
				+ "{'instance_id': 'page_a', 'title': 'A'}, {'instance_id': 'page_b', 'title': 'B'}, {'instance_id': 'page_c', 'title': 'C'}]}}]}");

		LinearLayout tabs = (LinearLayout) Screens.component(activity, "tabs").getView();
		// There is one tab per controller, labelled with the title from the pager args, and the
		// first tab is selected at start.
		assertEquals(3, tabs.getChildCount());
		assertEquals("B", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		MIABaseComponent pagerComponent = Screens.component(activity, "pager");
		ViewPager pager = (ViewPager) pagerComponent.getView();
		// The pager has top padding, leaving room for the tab strip over it.
		assertTrue(pager.getPaddingTop() > 0);
		assertEquals("Alpha", label(page(pagerComponent, 0)));

		tabs.getChildAt(1).performClick();
		Screens.idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		MIABaseComponentContainer second = page(pagerComponent, 1);
		assertEquals("page_b", second.getInstance_id());
		assertEquals("Beta", label(second));

		// A page's list reports its data on the page's own dispatcher; the pager then keeps more
		// pages built.
		second.getDispatcher().dispatchMessageByComponentName("controller_pager_component", new MessageModel(null, 1, "pageLoaded"));
		Screens.idle();
		// After a page reports loaded data, the pager keeps 2 pages built on each side of the
		// current one.
		assertEquals(2, pager.getOffscreenPageLimit());

		// A finger on the indicator reaches it: the pager lies under it, not over it.
		int[] at = new int[2];
		tabs.getChildAt(2).getLocationInWindow(at);
		View window = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// The touch lands 10 px inside the third tab's top-left corner in window coordinates. DOWN
		// and then UP 50 ms later make a click there.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		Screens.idle();
		assertEquals(2, pager.getCurrentItem());
	}

	/**
	 * Returns null when no page with that index has been built.
	 */
	private static MIABaseComponentContainer page(MIABaseComponent pager, int index) {
		for (Fragment f : pager.getChildFragmentManager().getFragments()) {
			if (f instanceof MIABaseComponentContainer && ((MIABaseComponentContainer) f).getIndexForPager() == index) {
				return (MIABaseComponentContainer) f;
			}
		}
		return null;
	}

	private static String label(MIABaseComponentContainer page) {
		// The button's fragment is tagged with its uid b, and the first TextView under its view
		// holds the title.
		return Screens.find(page.getChildFragmentManager().findFragmentByTag("b").getView(), TextView.class).getText().toString();
	}
}
