/*
 * Picks one device identifier by trying three sources in order: Build.SERIAL, then serial-number
 * or IMEI values parsed from the output of the getprop command, then the Settings.Secure
 * "android_id". Each source produces a DataType that pairs a numeric priority key with the value.
 * While scanning getprop lines, getHigherDataPriority keeps whichever candidate has the smaller
 * key, so a serial number (1) beats an IMEI (2). No state is kept between calls, so each call runs
 * the whole lookup again.
 */
package com.melrinia.androidcommons.data.collection;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * This class provides utilities to obtain hardware IDs of different kinds by order  of importance
 *
 */

public class DataCollect {
    /**
     * The result is never null, because the final fallback always builds a DataType. The activity
     * is only used for its application context, and only when Build.SERIAL is empty or "unknown".
     */
    @NonNull
    public static DataType getHigherPriorityID(Activity activity) {
        DataType identifier = obtainBuildSerial();
        if (identifier != null) {
            return identifier;
        }

        Context context = activity.getApplicationContext();
        identifier = obtainIDFromProp(context);
        if (identifier != null) {
            return identifier;
        }

        return obtainAndroidID(context);
    }

    /**
     * Keys are compared numerically and the smaller key wins, so ANDROID_ID (5) ranks below every
     * other kind.
     */
    public static class DataType {
        public static final int BUILD_SERIAL = 0;
        public static final int SERIAL_NUMBER = 1;
        public static final int IMEI = 2;
        public static final int ANDROID_ID = 5;

        public final int key;
        public final String value;

        public DataType(int key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Any key other than the four constants maps to "UNKNOWN".
         */
        public static String keyToTag(int key) {
            if (BUILD_SERIAL == key) return "BUILD_SERIAL";
            if (SERIAL_NUMBER == key) return "SERIAL_NUMBER";
            if (IMEI == key) return "IMEI";
            if (ANDROID_ID == key) return "ANDROID_ID";
            return "UNKNOWN";
        }
    }

    private static DataType obtainBuildSerial() {
        String id = Build.SERIAL;
        // The value is lower-cased before comparing, so both "UNKNOWN" and "unknown" are rejected.
        if (!id.isEmpty() && !id.toLowerCase(Locale.ROOT).equals("unknown")) {
            return new DataType(DataType.BUILD_SERIAL, id);
        }
        return null;
    }

    private static DataType obtainIDFromProp(Context context) {
        DataType higherDataPriority = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop");
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            BufferedReader br = new BufferedReader(isr);

            String s;
            DataType data;

            // A line with no recognised property yields null, which leaves the current best
            // candidate unchanged.
            while ((s = br.readLine()) != null) {
                data = extractDataType(s);
                higherDataPriority = getHigherDataPriority(higherDataPriority, data);
            }

            isr.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return higherDataPriority;
    }

    private static DataType obtainAndroidID(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return new DataType(DataType.ANDROID_ID, androidID);
    }

    private static DataType extractDataType(String line) {
        String data = extractValue(line);
        String lineLC = line.toLowerCase(Locale.ROOT);

        // Unlike obtainBuildSerial, this "unknown" check is case-sensitive and applies to the
        // extracted value.
        if (!data.isEmpty() && !data.equals("unknown")) {
            if (lineLC.contains("sys.serial") || lineLC.contains("ro.serialno") ||
                lineLC.contains("ril.serial") || lineLC.contains("ro.vold.serialno")) {
                return new DataType(DataType.SERIAL_NUMBER, data);
            } else if (lineLC.contains("persist.radio.imei1") || lineLC.contains("persist.radio.imei2")) {
                return new DataType(DataType.IMEI, data);
            }
        }
        return null;
    }

    /**
     * For example, "[ro.serialno]: [ABC123]" loses its whitespace and brackets to become
     * "ro.serialno:ABC123", and the text after the first colon, "ABC123", is returned. A line with
     * no colon is returned whole, because indexOf gives -1.
     */
    private static String extractValue(String line) {
        line = line.replaceAll("\\s+", "");
        line = line.replaceAll("\\[", "");
        line = line.replaceAll("]", "");

        int pos = line.indexOf(':');
        return line.substring(pos + 1);
    }

    private static DataType getHigherDataPriority(DataType d1, DataType d2) {
        if (d1 == null) {
            return d2;
        } else if (d2 == null) {
            return d1;
        } else {
            // On equal keys d1 is kept, so the earliest matching getprop line wins.
            if (d2.key < d1.key) {
                return d2;
            }
            return d1;
        }
    }
}
