package com.zentetix.framework.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.Utils;

/**
 * The activity that shows a controller: a MIABaseComponentContainer built from the intent's
 * controller_args (or the settings' controller named by its instance_id). Started with neither,
 * as the launcher starts it, it shows the root controller named by the app setting
 * "root_controller".
 */
public class ComponentContainer extends AppCompatActivity {

	private MIABaseComponentContainer container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utils.hasBundleValue(getIntent(), "controller_args") && !Utils.hasBundleValue(getIntent(), "instance_id")) {
			Intent root = NavigationFactory.getInstance().getIntentByInstance(this, IPConstants.getKeySafely("root_controller"));
			if (root != null) {
				getIntent().putExtras(root);
			}
		}

		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.component_container);
		setContentView(content);

		container = MIABaseComponentContainer.newInstance();
		container.setConfiguration(ConfigurationUtils.getConfiguration(getIntent(), this));
		Object instance_id = Utils.getBundleValue(getIntent(), "instance_id");
		container.setInstance_id(instance_id == null ? "" : instance_id.toString());
		getSupportFragmentManager().beginTransaction().replace(R.id.component_container, container, container.getInstance_id()).commitNow();
	}

	/**
	 * Results of screens the activity itself started (as a Play services resolution starts the
	 * location settings) go to the screen's components.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment component : container.getChildFragmentManager().getFragments()) {
			component.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Gives the status bar the navbar's colour (app setting "app_navbar_color") when one is set.
	 */
	public void updateUI() {
		String navbarColor = IPConstants.getKeySafely("app_navbar_color");
		if (navbarColor.length() > 0) {
			getWindow().setStatusBarColor(ColorParser.parseColor(navbarColor));
		}
	}

	/**
	 * With true the screen shrinks above the keyboard, so form fields stay reachable.
	 */
	public void setResizeableOnKeyboardEnter(boolean resizeable) {
		getWindow().setSoftInputMode(resizeable ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public void onLeftButtonClickListener(MIANavBarComponent.NavbarActions action) {
		if (action == MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK) {
			onBackPressed();
		}
	}
}
