/*
 * Shows a full-window dialog that animates a theme being applied and then shows the finished
 * state. The caller shows the dialog and calls startApplyingAnimation for the in-progress
 * animation, then calls startApplyOverAnimation when the outcome is known. That second call either
 * opens a preview text field and keeps asking the input method to show its keyboard, or slides up
 * the preview image. All delayed work runs on one Handler made with the dialog, and onStop removes
 * every pending callback so nothing fires after the dialog stops.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.american.R;

public class ApplyingPopupWindow extends Dialog {
    private LinearLayout mEnableAnimLayout;//Applying animation area.
    private ImageView mAnimation;//Applying animation.
    private ImageView mPreviewImg;
    private LinearLayout mPreviewEditLayout;
    private EditText mPreviewEditText;
    private TextView mEnabled;
    /**
     * Carries the 500 ms keyboard retry loop and the 1500 ms hide action; both are cleared
     * together in onStop.
     */
    private Handler mHandler;
    private TextView mCancelText;
    /**
     * Set by startApplyOverAnimation; true selects the text-field preview and the plain frame
     * animation, false selects the sliding image and the other frame animation.
     */
    private boolean mShowPreview = false;
    public ApplyingPopupWindow(Context context) {
        super(context,R.style.NoTitlePopupDialog);
        // The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
        // built on a thread that has one.
        mHandler = new Handler();
        init();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout params are dropped; the MATCH_PARENT
        // params passed to addContentView below supply them instead.
        View view = inflater.inflate(R.layout.layout_applying_dialog, null);
        mPreviewImg = (ImageView) view.findViewById(R.id.preview_img);
        mPreviewImg.setVisibility(View.GONE);
        mEnableAnimLayout = (LinearLayout) view.findViewById(R.id.enable_anim_layout);
        mEnableAnimLayout.setOnClickListener(mOnClickListener);

        mAnimation = (ImageView) view.findViewById(R.id.animation);
        mEnabled = (TextView) view.findViewById(R.id.enable);
        mEnabled.setVisibility(View.GONE);
        mPreviewEditLayout = (LinearLayout) view.findViewById(R.id.preview_edit_layout);
        mPreviewEditText = (EditText) view.findViewById(R.id.preview_edit_text);
        mCancelText = (TextView) view.findViewById(R.id.preview_cancel);
        // INVISIBLE rather than GONE keeps the preview area's space reserved, so showing it later
        // does not shift the rest of the layout.
        mPreviewEditLayout.setVisibility(View.INVISIBLE);
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, param);
    }

    // Start applying animation
    public void startApplyingAnimation() {
        // Hiding the preview field first lets a dialog that already showed a preview return to the
        // plain applying state.
        if (mPreviewEditLayout != null) {
            mPreviewEditLayout.setVisibility(View.INVISIBLE);
        }

        if (mAnimation != null) {
            mAnimation.setBackgroundResource(R.drawable.applying);
            // A previous run's hide action may have left the view invisible.
            mAnimation.setVisibility(View.VISIBLE);
            // A tween animation on the view itself; the linear interpolator keeps its speed
            // constant instead of easing at the ends.
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.applying_anim);
            operatingAnim.setInterpolator(new LinearInterpolator());
            mAnimation.startAnimation(operatingAnim);
        }
        if (mEnabled != null) {
            mEnabled.setVisibility(View.GONE);
        }
    }

    // Apply theme over animation
    @SuppressLint("ResourceAsColor")
    public void startApplyOverAnimation(boolean showPreview) {
        mShowPreview = showPreview;
        if (mShowPreview) {
            if (mPreviewEditLayout != null) {
                mPreviewEditLayout.setVisibility(View.VISIBLE);
            }
            if (mPreviewEditText != null) {
                // The field is cleared and given focus before the keyboard request, since
                // InputMethodManager.showSoftInput only acts on the view that is focused.
                mPreviewEditText.setText("");
                mPreviewEditText.setFocusable(true);
                mPreviewEditText.setFocusableInTouchMode(true);
                mPreviewEditText.requestFocus();
                popupKeyboard(mPreviewEditText);
                boolean result = popupKeyboard(mPreviewEditText);
                if (!result) {
                    // Keep retrying until the keyboard shows or the dialog is gone
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean res = popupKeyboard(mPreviewEditText);
                            if (!res && isShowing()) {
                                mHandler.postDelayed(this, 500);
                            }
                        }
                    }, 500);
                }
            }
        } else if (mPreviewImg != null) {//Sticker
            startPreviewAnimation(mPreviewImg);
        }

        if (mAnimation != null) {
            // Clearing the tween started by startApplyingAnimation is needed before the background
            // is swapped to a frame animation.
            mAnimation.clearAnimation();
            mAnimation.setVisibility(View.VISIBLE);
            if (mShowPreview) {
                mAnimation.setBackgroundResource(R.drawable.applyover_anim_normal);
            } else {
                mAnimation.setBackgroundResource(R.drawable.applyover_anim);
            }
            // The cast requires both background resources to be animation-list drawables; any
            // other drawable type throws ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) mAnimation.getBackground();
            animationDrawable.start();
        }
        if (mEnabled != null) {
            mEnabled.setVisibility(View.VISIBLE);
        }

        // After 1.5 s the animation and label go invisible, but the dialog stays open and any
        // preview stays visible.
        mHandler.postDelayed(mEnableHideAction, 1500);
    }

    @SuppressLint("InlinedApi")
    private boolean popupKeyboard(EditText v) {
        // Returns the InputMethodManager result, which is true only when the request to show the
        // keyboard was accepted.
        InputMethodManager imm = (InputMethodManager) v.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(v, 0);
    }

    /***********************************View Logical Interface*************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // We do not dismiss the popup, no matter what the touch event is
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every callback and message on this Handler, including the
        // self-reposting keyboard retry.
        mHandler.removeCallbacksAndMessages(null);
    }

    /***********************************View Animation Interface***********************************/
    private void startPreviewAnimation(View v) {
        // The view is made visible first so the animation has something to draw; the
        // two-pixel-pair constructor uses absolute pixels, moving from 728 px below its place up
        // to 0 over 400 ms.
        v.setVisibility(View.VISIBLE);
        TranslateAnimation slideUpAnimation = new TranslateAnimation(
            0, 0, 728, 0);
        slideUpAnimation.setDuration(400);
        v.setAnimation(slideUpAnimation);
        slideUpAnimation.start();
    }

    /*************************************View Dismiss Action*************************************/
    private final Runnable mDismissAction = new Runnable()
    {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * Uses INVISIBLE so the layout keeps its size; startApplyingAnimation sets the animation view
     * VISIBLE again when the dialog is reused.
     */
    private final Runnable mEnableHideAction = new Runnable()
    {
        @Override
        public void run() {
            if(mAnimation != null) {
                mAnimation.setVisibility(View.INVISIBLE);
            }
            if(mEnabled != null) {
                mEnabled.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Registered only on the animation area, so a tap anywhere in that area closes the dialog.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enable_anim_layout:
                    dismiss();
                    break;
            }

        }
    };

}
