/*
 * Checked exception with a fixed message, reporting that the Wi-Fi signal provider is disabled.
 */
package com.melrinia.androidcommons.exceptions;

public class SignalsProviderDisabledException extends Exception {
    public SignalsProviderDisabledException() {
        super("Wifi provider disabled");
    }
}
