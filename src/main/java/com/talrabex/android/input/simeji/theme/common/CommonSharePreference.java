/*
 * Keeps the first-start flag in a private preference file, reached through the context that init
 * stores. init must run first, or getPreferences dereferences null.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide flags kept in SharedPreferences, so that they outlive the process.
 */
public class CommonSharePreference {
    private static final String PREFERENCE_NAME = "common_preference";
    private static final String KEY_FIRST_START = "first_start";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstStart() {
        // A missing key reads as true, so the flag stays on until setNonFirstStart writes false.
        return getPreferences().getBoolean(KEY_FIRST_START, true);
    }

    public static void setNonFirstStart() {
        getPreferences().edit().putBoolean(KEY_FIRST_START, false).apply();
    }
}
