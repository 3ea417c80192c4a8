package com.zentetix.framework.core;

import android.app.Activity;

import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.utils.Utils;

/**
 * The app's navigation mode (app setting "app_navigation_type": tabbar, tileboard, dashboard or
 * menu) and what the navbar's left button does on a screen.
 */
public class NavigationHelper {

	public static final String BACK_ICON = "\uf053";
	public static final String MENU_ICON = "\uf0c9";

	/**
	 * A screen opened from another one carries the extra "isChild" true.
	 */
	public static boolean isChildContainer(Activity activity) {
		Object isChild = Utils.getBundleValue(activity.getIntent(), "isChild");
		return isChild != null && Boolean.parseBoolean(isChild.toString());
	}

	public static boolean isTabBarNavigation() {
		return IPConstants.getKeySafely("app_navigation_type").equalsIgnoreCase("tabbar");
	}

	public static boolean isTileBoardNavigation() {
		return IPConstants.getKeySafely("app_navigation_type").equalsIgnoreCase("tileboard");
	}

	public static boolean isDashBoardNavigation() {
		return IPConstants.getKeySafely("app_navigation_type").equalsIgnoreCase("dashboard");
	}

	public static boolean isMenuNavigation() {
		return IPConstants.getKeySafely("app_navigation_type").equalsIgnoreCase("menu");
	}

	/**
	 * A child screen goes back; a root screen of menu navigation opens the menu.
	 */
	public static MIANavBarComponent.NavbarActions getLeftAction(Activity activity) {
		if (isChildContainer(activity)) {
			return MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK;
		} else if (isMenuNavigation()) {
			return MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_MENU;
		}
		return MIANavBarComponent.NavbarActions.NONE;
	}

	/**
	 * The icon font glyph for the left action: a chevron to go back, bars for the menu.
	 */
	public static String getLeftIcon(Activity activity) {
		switch (getLeftAction(activity)) {
			case LEFT_BUTTON_ACTION_BACK: return BACK_ICON;
			case LEFT_BUTTON_ACTION_MENU: return MENU_ICON;
			default: return "";
		}
	}
}
