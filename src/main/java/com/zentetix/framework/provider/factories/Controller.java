package com.zentetix.framework.provider.factories;

import android.app.Activity;

import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.GenericTabActivity;

/**
 * The registry of controllers: the activity that shows a settings controller, by its
 * android_controller name. Every controller is a component container built from its
 * controller_args, so any other name gets ComponentContainer.
 */
public class Controller {

	public Class<? extends Activity> getControllerClass(String name) {
		if (GenericTabActivity.class.getSimpleName().equalsIgnoreCase(name)) {
			return GenericTabActivity.class;
		}
		return ComponentContainer.class;
	}
}
