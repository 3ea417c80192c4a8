package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the intents that open the settings' controllers, and starts them.
 */
public class NavigationFactory {

	private static NavigationFactory instance;

	public static synchronized NavigationFactory getInstance() {
		if (instance == null) {
			instance = new NavigationFactory();
		}
		return instance;
	}

	/**
	 * An intent for the controller with this instance id, carrying its instance_id and
	 * controller_args; null when the settings have no such controller.
	 */
	public Intent getIntentByInstance(Context context, String instance_id) {
		return getIntent(context, SettingsManager.getInstance().getControllerByInstance(instance_id));
	}

	/**
	 * An intent for the first active controller whose android_controller is name; null when
	 * there is none.
	 */
	public Intent getIntentByName(Context context, String name) {
		for (ConcurrentHashMap<String, String> controller : SettingsManager.getInstance().getAllControllers()) {
			if (name != null && name.equalsIgnoreCase(controller.get("android_controller")) && "YES".equalsIgnoreCase(controller.get("active"))) {
				return getIntent(context, controller);
			}
		}
		return null;
	}

	private Intent getIntent(Context context, ConcurrentHashMap<String, String> controller) {
		if (controller == null) return null;
		Intent intent = new Intent(context, Factory.of(Controller.class).getControllerClass(controller.get("android_controller")));
		intent.putExtra("instance_id", controller.get("instance_id"));
		if (controller.get("controller_args") != null) {
			intent.putExtra("controller_args", controller.get("controller_args"));
		}
		return intent;
	}

	public void startActivityAfterPermissionRequests(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
