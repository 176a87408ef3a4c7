/*
 * Drives the GPSService singleton against Robolectric's location shadow. Each test sets up fixes
 * built by fix, either as last-known locations or as simulated updates, and runs the main looper
 * so that queued callbacks are delivered. The tests pin three behaviours: the newest last-known
 * fix wins, each waiting callback gets exactly one update, and GPS switched off after creation
 * makes later calls throw.
 */
package com.melrinia.androidcommons.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melrinia.androidcommons.exceptions.GPSProviderDisabledException;
import com.melrinia.androidcommons.exceptions.InitializationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

	private Application application;
	private ShadowLocationManager shadowLocation;

	@Before
	public void setUp() {
		// The singleton would keep the location manager of an earlier test's application.
		ReflectionHelpers.setStaticField(GPSService.class, "instance", null);
		application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowLocation = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Builds a fix stamped with the given milliseconds in nanoseconds, so 300 ms becomes
	 * 300,000,000 ns. Its latitude grows with the time: 500 ms gives 40.405 and 900 ms gives
	 * 40.409.
	 */
	private static Location fix(String provider, long elapsedMillis) {
		Location location = new Location(provider);
		// Updates closer than 100 ms and 1 m (GPS) or 60 s and 10 m (passive) are not delivered, so
		// each fix moves 0.001 degrees each 100 ms.
		location.setLatitude(40.4 + elapsedMillis / 1e5);
		location.setLongitude(-3.7);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(elapsedMillis * 1_000_000);
		return location;
	}

	@Test
	public void obtainLocationGivesNewestLastKnown() throws Exception {
		// Elapsed times of 100, 300 and 200 ms make the network fix the latest. The test expects
		// it over the GPS and passive fixes.
		shadowLocation.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 100));
		shadowLocation.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 300));
		shadowLocation.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 200));

		Location location = GPSService.getInstance(application).obtainLocation();

		assertEquals(LocationManager.NETWORK_PROVIDER, location.getProvider());
	}

	@Test
	public void eachQueuedCallbackGetsNextUpdateOnce() throws Exception {
		GPSService service = GPSService.getInstance(application);
		List<Location> first = new ArrayList<>();
		List<Location> second = new ArrayList<>();
		service.requestNewLocation(first::add);
		service.requestNewLocation(second::add);

		Location update = fix(LocationManager.GPS_PROVIDER, 500);
		shadowLocation.simulateLocation(update);
		// Idling the main looper delivers this update to the listener before the next one is
		// simulated.
		shadowOf(Looper.getMainLooper()).idle();
		shadowLocation.simulateLocation(fix(LocationManager.GPS_PROVIDER, 900));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, first.size());
		assertEquals(1, second.size());
		// The single entry must be the 500 ms fix, not the 900 ms one. Each callback is answered
		// by the first update after it was queued.
		assertEquals(update.getElapsedRealtimeNanos(), first.get(0).getElapsedRealtimeNanos());

		// A callback that registers again from onResult waits for the next update.
		List<Location> repeating = new ArrayList<>();
		service.requestNewLocation(new GPSResultCallback() {
			@Override
			public void onResult(Location location) {
				repeating.add(location);
				// requestNewLocation throws a checked exception, so the inner call is wrapped and
				// any failure becomes an AssertionError that fails the test.
				try {
					if (repeating.size() < 3) service.requestNewLocation(this);
				} catch (GPSProviderDisabledException e) {
					throw new AssertionError(e);
				}
			}
		});
		shadowLocation.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1300));
		shadowOf(Looper.getMainLooper()).idle();
		// One update at 1300 ms yields one entry. The callback queued again from onResult is not
		// answered by the update that triggered it.
		assertEquals(1, repeating.size());
	}

	@Test
	public void gpsOffOrNullContextThrows() throws Exception {
		assertThrows(InitializationException.class, () -> GPSService.getInstance(null));

		GPSService service = GPSService.getInstance(application);
		// GPS is switched off after the instance exists, so the provider check is expected on each
		// call and not only in getInstance.
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertThrows(GPSProviderDisabledException.class, service::obtainLocation);
		assertThrows(GPSProviderDisabledException.class, () -> service.requestNewLocation(location -> { }));
	}
}
