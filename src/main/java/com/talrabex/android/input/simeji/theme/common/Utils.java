/*
 * Answers questions about the keyboard app from the package manager and the secure input-method
 * settings, starts that app with a theme bundle, and reads this app's manifest meta-data. The
 * install and version checks share one package lookup that turns a missing package into null. Both
 * input-method checks match ids by package prefix.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Checks on the keyboard app, its launch, and the manifest's meta-data.
 */
public class Utils {

    /**
     * Returns null instead of throwing when the keyboard app is not installed, and both callers
     * treat null as absent.
     */
    private static PackageInfo getSimejiPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(Constants.SIMEJI_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkSimejiInstalled(Context context) {
        return getSimejiPackageInfo(context) != null;
    }

    public static boolean checkSimejiVersionBelow(Context context) {
        PackageInfo info = getSimejiPackageInfo(context);
        // An absent app does not count as below. With the lowest code 100, version 99 gives true,
        // 100 gives false and no install gives false, so installation must be checked on its own.
        return info != null && info.versionCode < Constants.SIMEJI_LOWEST_VERSION_CODE;
    }

    /** Whether an input method id ("package/service") belongs to the keyboard app. */
    private static boolean isSimejiIme(String imeId) {
        // The trailing slash stops a package whose name only begins with the keyboard's package
        // name from matching.
        return imeId != null && imeId.startsWith(Constants.SIMEJI_PACKAGE_NAME + "/");
    }

    public static boolean isCurrentImeSimeji(Context context) {
        return isSimejiIme(Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    public static boolean isSimejiEnabledInSettings(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ENABLED_INPUT_METHODS);
        if (!TextUtils.isEmpty(enabled)) {
            // Enabled ids are colon-separated: "other.ime/.Ime:pkg/.Service" splits into two ids
            // and the loop reaches the second. A null or empty setting falls through to false.
            for (String imeId : enabled.split(":")) {
                if (isSimejiIme(imeId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the keyboard app's launcher activity with the theme bundle, as a new task. */
    public static void launchSimejiKeyboard(Context context, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(Constants.SIMEJI_PACKAGE_NAME);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
            // Bundle.EMPTY stands in for missing meta-data, so the getters below give null or 0
            // instead of throwing.
            return metaData != null ? metaData : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }

    public static String getMetaDataString(Context context, String key) {
        return getMetaData(context).getString(key);
    }

    public static int getMetaDataInt(Context context, String key) {
        return getMetaData(context).getInt(key);
    }
}
