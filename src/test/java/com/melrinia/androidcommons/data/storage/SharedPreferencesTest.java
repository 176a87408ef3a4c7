/*
 * Checks the static SharedPreferences helper through a Robolectric activity. Values saved under
 * two keys read back separately, and a key that was never saved reports absent and retrieves as an
 * empty string.
 */
package com.melrinia.androidcommons.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesTest {

	@Test
	public void savesAndRetrievesEachKey() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences.save(activity, "user", "ana");
		SharedPreferences.save(activity, "token", "t-1");

		assertTrue(SharedPreferences.hasKey(activity, "user"));
		assertEquals("ana", SharedPreferences.retrieve(activity, "user"));
		assertEquals("t-1", SharedPreferences.retrieve(activity, "token"));
	}

	@Test
	public void missingKeyRetrievesEmptyString() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(SharedPreferences.hasKey(activity, "absent"));
		// A missing key gives "" rather than null, so retrieve alone cannot tell it from a saved
		// empty value; hasKey tells them apart.
		assertEquals("", SharedPreferences.retrieve(activity, "absent"));
	}
}
