/*
 * Singleton broadcast receiver that reads WiFi connection details, nearby WiFi scan results and
 * cell information from the system WiFi, telephony and location managers. Construction checks that
 * all three managers exist, registers for scan-result broadcasts and starts a first scan. Callers
 * queue callbacks with requestNewWiFisScan. A new scan starts only when none is pending, and each
 * scan-result broadcast clears the pending flag and hands the latest results to every callback
 * queued at that moment. Several readers refuse to run unless WiFi or GPS is on, and throw the
 * matching exception.
 */
package com.melrinia.androidcommons.signals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.melrinia.androidcommons.exceptions.GPSProviderDisabledException;
import com.melrinia.androidcommons.exceptions.InitializationException;
import com.melrinia.androidcommons.exceptions.SignalsProviderDisabledException;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class SignalsService extends BroadcastReceiver
{
	/**
	 * Created lazily by getInstance, which is synchronized so that only one instance is ever
	 * built.
	 */
	private static SignalsService instance = null;
	public static final String MAC_INTERFACE_WLAN0 = "wlan0";
	public static final String MAC_INTERFACE_ETHO = "eth0";
	public static final long DEFAULT_MILLISECONDS_BTW_SCANS = 35000;
	private final WifiManager wifiManager;
	private final TelephonyManager telephonyManager;
	private final LocationManager locationManager;
	/**
	 * Callbacks waiting for the next scan result, served first in, first out; only touched under
	 * the instance lock.
	 */
	private final Queue<SignalsResultCallback> callbackQueue;
	/**
	 * True from startScan until the next scan-result broadcast, so that several requests share one
	 * scan instead of starting overlapping ones.
	 */
	private boolean isScanning = false;

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public synchronized static SignalsService getInstance(Context context) throws InitializationException, SecurityException
	{
		if ( instance == null )
		{
			instance = new SignalsService(context);
		}
		return instance;
	}
	
	/**
	 * 
	 * @return The WiFi connected BSSID
	 * @throws SignalsProviderDisabledException
	 * @throws SecurityException
	 * @throws GPSProviderDisabledException
	 */
	public String getConnectedBSSID() throws SignalsProviderDisabledException, SecurityException, GPSProviderDisabledException {
		// WiFi is checked before GPS, so with both off the caller gets
		// SignalsProviderDisabledException.
		if ( !isWifiEnabled() ) {
			throw new SignalsProviderDisabledException();
		}
		if ( !isGPSEnabled() ) {
			throw new GPSProviderDisabledException();
		}
		return wifiManager.getConnectionInfo().getBSSID();
	}
	/**
	 * 
	 * @return The WiFi connected SSID
	 * @throws SignalsProviderDisabledException
	 * @throws SecurityException
	 * @throws GPSProviderDisabledException
	 */
	public String getConnectedSSID() throws SignalsProviderDisabledException, SecurityException, GPSProviderDisabledException {
		if ( !isWifiEnabled() ) {
			throw new SignalsProviderDisabledException();
		}
		if ( !isGPSEnabled() ) {
			throw new GPSProviderDisabledException();
		}
		return wifiManager.getConnectionInfo().getSSID();
	}
	/**
	 * 
	 * @return The WiFi connected RSSI
	 * @throws SignalsProviderDisabledException
	 * @throws SecurityException
	 */
	public int getConnectedRSSI() throws SignalsProviderDisabledException, SecurityException {
		if ( !isWifiEnabled() ) {
			throw new SignalsProviderDisabledException();
		}
		// Needs only WiFi on; unlike BSSID and SSID, there is no GPS check.
		return wifiManager.getConnectionInfo().getRssi();
	}
	/**
	 * 
	 * @return The WiFi connected frequency
	 * @throws SignalsProviderDisabledException
	 * @throws SecurityException
	 */
	public int getConnectedFrequency() throws SignalsProviderDisabledException, SecurityException {
		if ( !isWifiEnabled() ) {
			throw new SignalsProviderDisabledException();
		}
		return wifiManager.getConnectionInfo().getFrequency();
	}
	/**
	 * 
	 * @return The available WiFi networks
	 * @throws GPSProviderDisabledException
	 * @throws SecurityException
	 */
	public List<ScanResult> obtainWiFis() throws GPSProviderDisabledException, SecurityException {
		if ( !isGPSEnabled() ) {
			throw new GPSProviderDisabledException();
		}
		// Returns the most recent scan's results without starting a new scan; WiFi state is not
		// checked.
		return wifiManager.getScanResults();
	}

	public synchronized void requestNewWiFisScan(SignalsResultCallback callbackListener) {
		this.callbackQueue.add(callbackListener);
		// The pending scan will serve this callback too, so no second scan is started.
		if (isScanning) {
			return;
		}
		startScan();
	}

	/**
	 * @return The available Mobile networks
	 * @throws GPSProviderDisabledException 
	 **/
	public List<CellInfo> obtainMobileNetworks() throws GPSProviderDisabledException {
		if( !isGPSEnabled() ) {
			throw new GPSProviderDisabledException();
		}
		return telephonyManager.getAllCellInfo();
	}

	/**
	 * Runs for each scan-results broadcast. Results are read even when the broadcast says they
	 * were not updated; in that case the callbacks get errorDetected set to true.
	 */
	@Override
	public synchronized void onReceive(Context c, Intent intent) {
		this.isScanning = false;
		boolean receivedNewResults = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
		processQueue(wifiManager.getScanResults(), !receivedNewResults);
	}

	private boolean isGPSEnabled()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // getting GPS status
    }

    public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	private SignalsService(Context context) throws InitializationException
	{
		if ( context == null )
		{
			throw new InitializationException(InitializationException.NULL_CONTEXT);
		}
		wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		callbackQueue = new ArrayDeque<>();
		// The managers are checked in the order WiFi, telephony, location, so the first missing
		// one decides the exception code.
		if ( wifiManager == null ) {
			throw new InitializationException(InitializationException.WIFI_MANAGER);
		} else if ( telephonyManager == null ) {
			throw new InitializationException(InitializationException.TELEPHONY_MANAGER);
		} else if ( locationManager == null ) {
			throw new InitializationException(InitializationException.LOCATION_MANAGER);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The receiver is registered before the first scan starts so that its result broadcast is
		// not missed. It is registered on the application, which outlives an Activity passed in, and
		// is never unregistered here.
		context.getApplicationContext().registerReceiver(this, intentFilter);
		// This first scan starts with an empty queue, so no callback gets its results unless one
		// is queued before the broadcast arrives.
		startScan();
	}

	private void startScan() {
		this.isScanning = true;
		wifiManager.startScan();
	}

	private void processQueue(List<ScanResult> scanResults, boolean errorDetected) {
		// The count is fixed before the loop. A callback that calls requestNewWiFisScan from
		// inside onResult is queued after the counted ones, so it waits for the next broadcast and
		// is not run in this pass.
		for(int waiting = callbackQueue.size(); waiting > 0; waiting--) {
			Objects.requireNonNull(callbackQueue.poll()).onResult(scanResults, errorDetected);
		}
	}

}
