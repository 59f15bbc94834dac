package com.talrabex.android.input.simeji.theme.common;

/**
 * Build-wide flags and the keyboard app's own values.
 */
public class Constants {
    /** This build is not the Japanese one. */
    public static final boolean INPUT_TYPE_JA = false;
    /** 0: theme package, themes first; 1: sticker pack, stickers first. */
    public static final int CUR_PACKAGE_TYPE = 0;

    /** The keyboard app that applies this theme. */
    public static final String SIMEJI_PACKAGE_NAME = "com.talrabex.android.input.simeji";
    /** The lowest version code of the keyboard app that takes this theme. */
    public static final int SIMEJI_LOWEST_VERSION_CODE = 100;
    /** Asks the keyboard app to apply the theme in the "bundle" extra. */
    public static final String ACTION_APPLY_THEME = SIMEJI_PACKAGE_NAME + ".ACTION_APPLY_THEME";
}
