package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages.
 */
public class DownloadUtil {
    public static void downloadSimejiKeyboardFromGP(Context context) {
        downloadFromGP(context, Constants.SIMEJI_PACKAGE_NAME);
    }

    /** Starts the store's view intent for the package, as a new task. */
    public static void downloadFromGP(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Android needs this flag when the context is not an activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
