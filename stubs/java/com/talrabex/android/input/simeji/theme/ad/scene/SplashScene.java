/*
 * Stand-in for the ad service's splash scene: the ad service is not rebuilt here (see README).
 * The splash scene is always on; it keeps the one ad asked for by preloadAd, and "shows" it as a
 * log line.
 */
package com.talrabex.android.input.simeji.theme.ad.scene;

import android.content.Context;
import android.util.Log;

public class SplashScene {
    private static final String TAG = "SplashScene";
    private static SplashScene sInstance;
    /** Set when a back press is closing the app. */
    public static boolean isExit = false;

    private String mCachedAd;

    public static synchronized SplashScene getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SplashScene();
        }
        return sInstance;
    }

    public static boolean filter() {
        return true;
    }

    public boolean resumeShow() {
        return true;
    }

    public void preloadAd(String scene) {
        mCachedAd = scene;
    }

    public boolean interceptBackPress() {
        return mCachedAd != null;
    }

    public void showCacheAd() {
        if (mCachedAd != null) {
            Log.i(TAG, "show ad " + mCachedAd + (isExit ? " on exit" : ""));
            mCachedAd = null;
        }
    }

    public void releaseAll() {
        mCachedAd = null;
    }
}
