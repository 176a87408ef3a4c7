package com.melrinia.androidcommons.data;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melrinia.androidcommons.exceptions.InitializationException;

/**
 * Class to read information from SIM such as MCC, MNC, provider name and country
 */
public class SimInfo {
    /**
     * Fixed when the object is built; later SIM or network changes are not reflected.
     */
    private final boolean isRoaming;
    private final String carrierName;
    private final String nativeCountryCode;
    private final String currentCountryCode;
    private String mcc; // SIM Mobile Country Code, null if unknown
    private String mnc; // SIM Mobile Network Code, null if unknown

    /**
     * Only constructor available
     *
     * @param tm the telephony manager to read information from
     * @throws InitializationException if the {@code TelephonyManager} is null
     */
    public SimInfo(TelephonyManager tm) throws InitializationException {
        if (null == tm) throw new InitializationException(InitializationException.NULL_CONTEXT);

        // All values are read once here, so a SimInfo is a snapshot of the telephony state at
        // construction.
        this.isRoaming = tm.isNetworkRoaming();
        this.carrierName = tm.getSimOperatorName();
        this.nativeCountryCode = tm.getSimCountryIso();
        this.currentCountryCode = tm.getNetworkCountryIso();

        // The SIM operator string is MCC followed by MNC, e.g. "310260" gives MCC "310" and MNC
        // "260". The MCC is always the first three characters; the MNC is the rest, two or three
        // digits.
        String mccMnc = tm.getSimOperator();
        // On a null or empty operator string mcc and mnc stay null, which the getters then return.
        if (!TextUtils.isEmpty(mccMnc)) {
            this.mcc = mccMnc.substring(0,3);
            this.mnc = mccMnc.substring(3);
        }
    }

    /**
     * @return The carrier name associated with the sim
     */
    public String getCarrierName() {
        return carrierName;
    }

    /**
     * @return The country code based on sim info
     */
    public String getNativeCountryCode() {
        return nativeCountryCode;
    }

    /**
     * @return The current country code
     */
    public String getCurrentCountryCode() {
        return currentCountryCode;
    }

    /**
     *
     * @return The mcc associated with the sim info
     */
    public String getMCC() { return this.mcc; }

    /**
     *
     * @return The mnc associated with the sim info
     */
    public String getMNC() { return this.mnc; }

    /**
     * @return true if the user is roaming, false otherwise
     */
    public boolean isRoaming() {
        return isRoaming;
    }
}
