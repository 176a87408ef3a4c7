/*
 * Tests the order in which getHigherPriorityID picks its sources: Build.SERIAL, then the
 * ro.serialno property, then an IMEI property, then the secure android_id setting. Each step
 * removes or spoils the winning source and checks which type and value come back next.
 */
package com.melrinia.androidcommons.data.collection;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The build runs stubs/getprop as the device's getprop; it prints the properties of GETPROP_FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

	/**
	 * Each call overwrites the whole properties file, so lines from an earlier call are gone.
	 * GETPROP_FILE must be set in the environment.
	 */
	private static void properties(String lines) throws Exception {
		Path file = Paths.get(System.getenv("GETPROP_FILE"));
		Files.createDirectories(file.getParent());
		Files.write(file, lines.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Types are compared through keyToTag of both keys rather than by raw key. The value is
	 * compared exactly.
	 */
	private static void assertID(int key, String value, DataCollect.DataType id) {
		assertEquals(DataCollect.DataType.keyToTag(key), DataCollect.DataType.keyToTag(id.key));
		assertEquals(value, id.value);
	}

	@Test
	public void takesBuildSerialThenPropertiesThenAndroidID() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2");
		properties("persist.radio.imei1=356938035643809\nro.serialno=R58 M1\n");

		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "HW42");
		assertID(DataCollect.DataType.BUILD_SERIAL, "HW42", DataCollect.getHigherPriorityID(activity));

		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
		// With SERIAL set to "unknown", the property is used instead. The expected "R58M1" is "R58
		// M1" with its space removed.
		assertID(DataCollect.DataType.SERIAL_NUMBER, "R58M1", DataCollect.getHigherPriorityID(activity));

		properties("persist.radio.imei1=356938035643809\n");
		assertID(DataCollect.DataType.IMEI, "356938035643809", DataCollect.getHigherPriorityID(activity));

		properties("ro.serialno=\npersist.radio.imei2=unknown\n");
		// An empty ro.serialno and an IMEI of "unknown" are both expected to be skipped, which
		// leaves android_id.
		assertID(DataCollect.DataType.ANDROID_ID, "a1b2", DataCollect.getHigherPriorityID(activity));
	}
}
