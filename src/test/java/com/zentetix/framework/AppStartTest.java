package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.MIASimpleTextComponent;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.utils.ConfigurationUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheRootControllerOfTheShippedSettings() {
		ComponentContainer activity = Robolectric.buildActivity(ComponentContainer.class).setup().get();
		Screens.idle();

		assertEquals("home", activity.getContainer().getInstance_id());
		assertTrue(Screens.component(activity, "1") instanceof MIANavBarComponent);
		MIASimpleTextComponent text = (MIASimpleTextComponent) Screens.component(activity, "2");
		assertEquals("Welcome", ((TextView) text.getView()).getText().toString());
		assertEquals(View.VISIBLE, text.getView().getVisibility());
	}

	@Test
	public void controllersAreFoundByInstanceAndByActiveName() throws Exception {
		SettingsManager.getInstance().load(new JSONObject("{\"controllers\":["
				+ "{\"instance_id\":\"a\",\"android_controller\":\"Detail\",\"active\":\"NO\",\"controller_args\":{\"components\":[]}},"
				+ "{\"instance_id\":\"b\",\"android_controller\":\"Detail\",\"active\":\"YES\",\"controller_args\":{\"layout_params\":{}}}]}"));

		Intent byName = NavigationFactory.getInstance().getIntentByName(RuntimeEnvironment.getApplication(), "detail");
		assertEquals("b", byName.getStringExtra("instance_id"));
		assertEquals(ComponentContainer.class.getName(), byName.getComponent().getClassName());
		assertNull(NavigationFactory.getInstance().getIntentByInstance(RuntimeEnvironment.getApplication(), "missing"));

		// Without controller_args the configuration comes from the settings' controller.
		Intent byInstance = new Intent().putExtra("instance_id", "a");
		assertNotNull(ConfigurationUtils.getConfiguration(byInstance, RuntimeEnvironment.getApplication()).optJSONArray("components"));
		assertNull(ConfigurationUtils.getConfiguration(new Intent().putExtra("controller_args", "not json"), RuntimeEnvironment.getApplication()));
	}
}
