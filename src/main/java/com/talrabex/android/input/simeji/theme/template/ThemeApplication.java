package com.talrabex.android.input.simeji.theme.template;

import android.app.Application;

import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;

/**
 * Hands the application context to the preferences, whose calls carry none.
 */
public class ThemeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or receiver, so the preferences are ready
        // before their first read.
        CommonSharePreference.init(this);
    }
}
