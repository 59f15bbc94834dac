package com.talrabex.android.input.simeji.theme.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for the keyboard app's apply-result action; hands each result to the
 * listener registered while the home screen is visible.
 */
public class ThemeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Only one listener at a time; registering another replaces it.
     */
    private static IBroadcastListener sListener;

    public static void registerListener(IBroadcastListener listener) {
        sListener = listener;
    }

    /**
     * Clears whichever listener is set, not only the caller's.
     */
    public static void unRegisterListener() {
        sListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the result is dropped.
        if (sListener != null) {
            sListener.onReceiver(intent);
        }
    }
}
