/*
 * Checked exception with a fixed message, reporting that the GPS location provider is turned off.
 */
package com.melrinia.androidcommons.exceptions;

public class GPSProviderDisabledException extends Exception {
    public GPSProviderDisabledException() {
        super("GPS provider disabled.");
    }
}
