package com.zentetix.framework.permissions;

import java.util.ArrayList;

/**
 * Answer to a PermissionManager request.
 */
public interface ResponseCallback {

	/**
	 * groupsRequested are the groups asked for; granted and denied split the permissions of those
	 * groups.
	 */
	void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied);
}
