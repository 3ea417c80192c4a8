package com.zentetix.framework.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the user for the runtime permissions of whole permission groups and answers with the ones
 * granted and the ones denied.
 */
public class PermissionManager {

	private static PermissionManager instance;

	/**
	 * The runtime permissions of the groups the app asks for (since Android 10 the platform no
	 * longer tells an app which group a permission is in).
	 */
	private static final HashMap<String, String[]> GROUPS = new HashMap<String, String[]>();
	static {
		GROUPS.put(Manifest.permission_group.LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
	}

	public static synchronized PermissionManager getInstance() {
		if (instance == null) {
			instance = new PermissionManager();
		}
		return instance;
	}

	/**
	 * Answers at once when nothing is left to ask; otherwise shows the system's request and
	 * answers with the user's choice. activity must be a FragmentActivity.
	 */
	public void buildRequest(Activity activity, String[] groups, ResponseCallback callback) {
		ArrayList<String> groupsRequested = new ArrayList<String>(Arrays.asList(groups));
		ArrayList<Permission> granted = new ArrayList<Permission>();
		ArrayList<Permission> asked = new ArrayList<Permission>();
		for (String group : groups) {
			for (String name : GROUPS.get(group)) {
				Permission permission = new Permission(name);
				if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
					granted.add(permission);
				} else {
					asked.add(permission);
				}
			}
		}
		if (asked.isEmpty()) {
			callback.onResponseReady(groupsRequested, granted, new ArrayList<Permission>());
			return;
		}
		RequestFragment request = new RequestFragment();
		request.groupsRequested = groupsRequested;
		request.granted = granted;
		request.asked = asked;
		request.callback = callback;
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(request, RequestFragment.class.getName()).commit();
	}

	/**
	 * Headless fragment that makes the request, so the result comes back to it.
	 */
	public static class RequestFragment extends Fragment {

		private static final int REQUEST_CODE = 1;

		private ArrayList<String> groupsRequested;
		private ArrayList<Permission> granted;
		private ArrayList<Permission> asked;
		private ResponseCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Kept across rotation, so the answer still reaches the callback.
			setRetainInstance(true);
			String[] names = new String[asked.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = asked.get(i).getName();
			}
			requestPermissions(names, REQUEST_CODE);
		}

		/**
		 * A dismissed request comes back empty: everything asked is denied.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			ArrayList<Permission> denied = new ArrayList<Permission>();
			List<String> answered = Arrays.asList(permissions);
			for (Permission permission : asked) {
				int i = answered.indexOf(permission.getName());
				if (i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(permission);
				} else {
					denied.add(permission);
				}
			}
			getFragmentManager().beginTransaction().remove(this).commit();
			callback.onResponseReady(groupsRequested, granted, denied);
		}
	}
}
