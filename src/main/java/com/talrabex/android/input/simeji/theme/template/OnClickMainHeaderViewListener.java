package com.talrabex.android.input.simeji.theme.template;

/**
 * Told when the header's banner or apply button is tapped.
 */
public interface OnClickMainHeaderViewListener {
    /**
     * The banner and the button both lead to this one call.
     */
    void onMainHeaderViewClick();
}
