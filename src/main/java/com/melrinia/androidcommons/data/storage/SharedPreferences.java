/*
 * Static helpers that store and read string values by key in the application's default shared
 * preferences. Each call looks up the preferences again from the activity's application context,
 * so this class holds no state.
 */
package com.melrinia.androidcommons.data.storage;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Shared preferences methods
 *
 * All methods use the default shared preferences of the application context.
 */
public class SharedPreferences {
    public static boolean hasKey(Activity activity, String key) {
        Context ctx = activity.getApplicationContext();
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.contains(key);
    }

    public static void save(Activity activity, String key, String value) {
        Context ctx = activity.getApplicationContext();
        // commit() writes synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
    }

    public static String retrieve(Activity activity, String key) {
        Context ctx = activity.getApplicationContext();
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing key returns an empty string; use hasKey to tell a missing key from a stored
        // empty value.
        return sp.getString(key, "");
    }
}
