/*
 * Receives the Location delivered by the first location update that arrives after the callback is
 * queued.
 */
package com.melrinia.androidcommons.gps;

import android.location.Location;

public interface GPSResultCallback {
    void onResult(Location location);
}
