/*
 * Checks that checkPermissions reports each permission with its short name and whether it is
 * granted. The fine-location permission is granted to the application before the activity is
 * built.
 */
package com.melrinia.androidcommons.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Dictionary;

@RunWith(RobolectricTestRunner.class)
public class PermissionServiceTest {

	@Test
	public void listsManifestPermissionsWithShortNameAndGrant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Dictionary<String, PermissionService.Permission> permissions = PermissionService.checkPermissions(activity);

		// Entries are keyed by the full constant, android.permission.ACCESS_FINE_LOCATION. getName
		// is expected to drop the android.permission. prefix.
		assertEquals(5, permissions.size());
		PermissionService.Permission fine = permissions.get(Manifest.permission.ACCESS_FINE_LOCATION);
		assertEquals("ACCESS_FINE_LOCATION", fine.getName());
		assertTrue(fine.isEnabled());
		// CHANGE_WIFI_STATE was never granted, so it is expected in the result but disabled.
		assertFalse(permissions.get(Manifest.permission.CHANGE_WIFI_STATE).isEnabled());
	}
}
