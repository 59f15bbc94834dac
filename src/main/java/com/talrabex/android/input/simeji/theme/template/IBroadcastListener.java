package com.talrabex.android.input.simeji.theme.template;

import android.content.Intent;

/**
 * Receives the keyboard app's apply-result broadcasts.
 */
public interface IBroadcastListener {
    /**
     * Gets the broadcast intent unchanged, on the thread running onReceive.
     */
    void onReceiver(Intent intent);
}
