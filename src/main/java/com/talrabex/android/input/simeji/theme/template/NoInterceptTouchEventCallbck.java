package com.talrabex.android.input.simeji.theme.template;

/**
 * Asks the outer scroll view to stop (true) or resume (false) intercepting touches.
 */
public interface NoInterceptTouchEventCallbck {
    /**
     * true keeps touches with the inner list until false is passed.
     */
    void onNoInterceptTouchEvent(boolean needNoIntercept);
}
