/*
 * Callback that receives WiFi scan results plus a flag marking a failed scan.
 */
package com.melrinia.androidcommons.signals;

import android.net.wifi.ScanResult;

import java.util.List;

public interface SignalsResultCallback {

	void onResult(List<ScanResult> scanResults, boolean errorDetected);

}
