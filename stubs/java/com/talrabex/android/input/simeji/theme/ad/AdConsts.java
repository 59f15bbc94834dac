/*
 * Stand-in for the ad service's constants: the ad service is not rebuilt here (see README).
 */
package com.talrabex.android.input.simeji.theme.ad;

public class AdConsts {
    public static class AdScene {
        public static final String SPLASH_RESUME = "splash_resume";
    }
}
