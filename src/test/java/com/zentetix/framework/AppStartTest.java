/*
 * Checks that launching ComponentContainer with no extras shows the root controller from the
 * shipped settings. The test expects instance id "home", a nav bar as component "1" and a visible
 * label reading "Welcome" as component "2".
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.MIASimpleTextComponent;
import com.zentetix.framework.core.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheRootControllerOfTheShippedSettings() {
		ComponentContainer activity = Robolectric.buildActivity(ComponentContainer.class).setup().get();
		// Runs the main looper's pending work so fragment transactions posted during setup finish
		// before the views are read.
		Screens.idle();

		assertEquals("home", Screens.container(activity).getInstance_id());
		assertTrue(Screens.component(activity, "1") instanceof MIANavBarComponent);
		MIASimpleTextComponent text = (MIASimpleTextComponent) Screens.component(activity, "2");
		assertEquals("Welcome", ((TextView) text.getView()).getText().toString());
		assertEquals(View.VISIBLE, text.getView().getVisibility());
	}
}
