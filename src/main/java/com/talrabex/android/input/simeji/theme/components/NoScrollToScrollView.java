/*
 * Extends ScrollView with two hooks. A listener hears of every scroll change after the base class
 * handles it. A flag, while set, stops this view from taking touch streams from its children, so
 * an inner scrollable can handle them. scrollToTop jumps to the origin with no animation.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The home screen's outer scroll view: reports its scroll changes, and can leave touches to the
 * inner list.
 */
public class NoScrollToScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener mOnScrollListener;
    private boolean mNoInterceptTouchEvent = false;

    public NoScrollToScrollView(Context context) {
        super(context);
    }

    public NoScrollToScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollToScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** While true, touches go to the children instead of scrolling this view. */
    public void setNoInterceptTouchEvent(boolean noIntercept) {
        mNoInterceptTouchEvent = noIntercept;
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag set, the base interception logic does not run at all, so this view never
        // starts a drag of its own.
        return !mNoInterceptTouchEvent && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
