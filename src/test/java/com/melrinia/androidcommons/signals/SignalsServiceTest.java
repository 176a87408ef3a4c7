/*
 * Drives the SignalsService singleton against Robolectric's Wi-Fi, telephony and location shadows.
 * setUp clears the singleton, grants both location permissions, and turns on Wi-Fi and the GPS
 * provider. Tests then set up connection info, scan results or cell info, or send scan broadcasts
 * and run the main looper. They pin several behaviours: what the getters return, that each waiting
 * scan callback is answered once per broadcast, where the receiver is registered, and which
 * exception each call throws when GPS or Wi-Fi is off.
 */
package com.melrinia.androidcommons.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.melrinia.androidcommons.exceptions.GPSProviderDisabledException;
import com.melrinia.androidcommons.exceptions.InitializationException;
import com.melrinia.androidcommons.exceptions.SignalsProviderDisabledException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignalsServiceTest {

	private Application application;
	private WifiManager wifiManager;
	private ShadowWifiManager shadowWifi;
	private ShadowLocationManager shadowLocation;

	@Before
	public void setUp() {
		// The singleton would keep the managers of an earlier test's application.
		ReflectionHelpers.setStaticField(SignalsService.class, "instance", null);
		application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
		shadowWifi = shadowOf(wifiManager);
		wifiManager.setWifiEnabled(true);
		shadowLocation = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Builds a scan result with only its SSID and BSSID set. Lists of these are compared to what
	 * the service returns.
	 */
	private static ScanResult network(String ssid, String bssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		return result;
	}

	@Test
	public void readsConnectedWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = shadowOf(info);
		shadowInfo.setBSSID("00:11:22:33:44:55");
		shadowInfo.setSSID("home");
		shadowInfo.setRssi(-61);
		shadowInfo.setFrequency(5180);
		shadowWifi.setConnectionInfo(info);

		SignalsService service = SignalsService.getInstance(application);

		assertTrue(service.isWifiEnabled());
		assertEquals("00:11:22:33:44:55", service.getConnectedBSSID());
		// The SSID is expected back wrapped in double quotes, the way WifiInfo reports a UTF-8
		// SSID, while the BSSID comes back bare.
		assertEquals("\"home\"", service.getConnectedSSID());
		assertEquals(-61, service.getConnectedRSSI());
		assertEquals(5180, service.getConnectedFrequency());
	}

	@Test
	public void obtainsLastScanAndMobileNetworks() throws Exception {
		List<ScanResult> scan = Arrays.asList(network("one", "aa:aa:aa:aa:aa:01"), network("two", "aa:aa:aa:aa:aa:02"));
		shadowWifi.setScanResults(scan);
		List<CellInfo> cells = Collections.singletonList(CellInfoLteBuilder.newBuilder().build());
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(cells);

		SignalsService service = SignalsService.getInstance(application);

		// Both lists are expected to equal the ones set up above: the last scan results and the
		// cell info given to the telephony shadow.
		assertEquals(scan, service.obtainWiFis());
		assertEquals(cells, service.obtainMobileNetworks());
	}

	@Test
	public void scanBroadcastAnswersEveryWaitingCallbackOnce() throws Exception {
		SignalsService service = SignalsService.getInstance(application);
		List<ScanResult> scan = Arrays.asList(network("one", "aa:aa:aa:aa:aa:01"), network("two", "aa:aa:aa:aa:aa:02"));
		shadowWifi.setScanResults(scan);
		List<Boolean> first = new ArrayList<>();
		List<Boolean> second = new ArrayList<>();
		// The first callback also checks that the results it receives are the scan set up above.
		service.requestNewWiFisScan((results, errorDetected) -> { assertEquals(scan, results); first.add(errorDetected); });
		service.requestNewWiFisScan((results, errorDetected) -> second.add(errorDetected));

		// EXTRA_RESULTS_UPDATED set to true marks the scan as fresh. The same intent is sent
		// twice.
		Intent fresh = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
		application.sendBroadcast(fresh);
		shadowOf(Looper.getMainLooper()).idle();
		application.sendBroadcast(fresh);
		shadowOf(Looper.getMainLooper()).idle();

		// Each list holds one false. Both waiting callbacks are answered by the first broadcast,
		// and neither is called again by the second.
		assertEquals(Collections.singletonList(false), first);
		assertEquals(Collections.singletonList(false), second);

		// A broadcast that does not say the results were updated is reported as an error.
		List<Boolean> stale = new ArrayList<>();
		service.requestNewWiFisScan((results, errorDetected) -> stale.add(errorDetected));
		// This intent carries no EXTRA_RESULTS_UPDATED, so the callback is expected to get
		// errorDetected set to true.
		application.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(true), stale);

		// A callback that asks for a new scan from onResult waits for the next broadcast. Robolectric
		// answers a started scan with a broadcast only when it has results, so these come from here.
		shadowWifi.setScanResults(Collections.emptyList());
		List<Boolean> repeating = new ArrayList<>();
		service.requestNewWiFisScan(new SignalsResultCallback() {
			@Override
			public void onResult(List<ScanResult> results, boolean errorDetected) {
				repeating.add(errorDetected);
				// Queuing again from onResult is not answered by the broadcast in progress. The
				// size check stops further queuing once three answers are in.
				if (repeating.size() < 3) service.requestNewWiFisScan(this);
			}
		});
		application.sendBroadcast(fresh);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, repeating.size());
		application.sendBroadcast(fresh);
		shadowOf(Looper.getMainLooper()).idle();
		// Counts of 1 and then 2 show one answer per broadcast for the callback that queued itself
		// again.
		assertEquals(2, repeating.size());
	}

	@Test
	public void receiverIsRegisteredOnTheApplicationNotOnTheContextGiven() throws Exception {
		// An Activity's receivers are dropped when it is destroyed, and the service outlives it.
		List<BroadcastReceiver> onActivity = new ArrayList<>();
		// Wraps the application in place of an activity and records each receiver passed to the
		// two-argument registerReceiver.
		Context activity = new ContextWrapper(application) {
			@Override
			public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
				onActivity.add(receiver);
				return super.registerReceiver(receiver, filter);
			}
		};
		SignalsService.getInstance(activity);

		// Nothing is recorded on the wrapper, yet the application has a receiver for scan results,
		// so the service is expected to register on its application context.
		assertEquals(Collections.emptyList(), onActivity);
		assertTrue(shadowOf(application).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
	}

	@Test
	public void disabledProvidersOrNullContextThrow() throws Exception {
		assertThrows(InitializationException.class, () -> SignalsService.getInstance(null));

		SignalsService service = SignalsService.getInstance(application);
		// GPS is switched off after the service exists, and the SSID, scan and cell calls are each
		// expected to throw the GPS exception.
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertThrows(GPSProviderDisabledException.class, service::getConnectedSSID);
		assertThrows(GPSProviderDisabledException.class, service::obtainWiFis);
		assertThrows(GPSProviderDisabledException.class, service::obtainMobileNetworks);

		// GPS is still off at this point, so these three calls are expected to report Wi-Fi off
		// rather than GPS off.
		wifiManager.setWifiEnabled(false);
		assertFalse(service.isWifiEnabled());
		assertThrows(SignalsProviderDisabledException.class, service::getConnectedBSSID);
		assertThrows(SignalsProviderDisabledException.class, service::getConnectedRSSI);
		assertThrows(SignalsProviderDisabledException.class, service::getConnectedFrequency);
	}
}
