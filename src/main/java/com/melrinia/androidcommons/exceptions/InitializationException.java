/*
 * Checked exception for setup failures. The constants are ready-made messages for the constructor;
 * for example, NULL_CONTEXT is used both when a Context is null and when a TelephonyManager is
 * null.
 */
package com.melrinia.androidcommons.exceptions;

/**
 * Exception used when a service is unable to initialize
 */
public class InitializationException extends Exception {
    public static final String NULL_CONTEXT = "Context provided is null";
    public static final String LOCATION_MANAGER = "Unable to create the Location manager";
    public static final String TELEPHONY_MANAGER = "Unable to create the Telephony manager";
    public static final String WIFI_MANAGER = "Unable to create the WiFi manager";

    public InitializationException(String s) {
        super(s);
    }
}
