package com.zentetix.framework.permissions;

import java.util.ArrayList;

/**
 * Answer to a PermissionManager request.
 */
public interface ResponseCallback {

	/**
	 * groupsRequested are the groups asked for; granted and denied split the app's permissions of
	 * those groups. Both are empty when the app declares none of them.
	 */
	void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied);
}
