/*
 * Builds a table of every permission the app's manifest requests, keyed by full permission name,
 * each paired with a short name and whether it is granted right now. The one static method reads
 * the package's requested permissions and checks each against the base context.
 */
package com.melrinia.androidcommons.permissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Dictionary;
import java.util.Hashtable;

public class PermissionService {

	public static Dictionary<String, Permission> checkPermissions(Activity activity) {
		Dictionary<String, Permission> permissions = new Hashtable<String, Permission>();
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getBaseContext().getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requiredPermissions = packageInfo.requestedPermissions;
			// A package that requests no permissions has a null array, so an empty table is
			// returned.
			if (requiredPermissions == null) {
				return permissions;
			}
			for (String permission : requiredPermissions) {
				boolean enabled = activity.getBaseContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
				// The key keeps the full name, but the stored name drops the prefix:
				// "android.permission.CAMERA" becomes "CAMERA", while names in other namespaces
				// stay whole.
				permissions.put(permission, new Permission(permission.replace("android.permission.", ""), enabled));
			}
		} catch (Exception error) {
			// Any failure returns the permissions collected so far
		}
		return permissions;
	}

	public static class Permission {
		String name;
		boolean enabled;

		public Permission(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}

		public String getName() {
			return name;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

}
