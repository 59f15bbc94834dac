/*
 * Header bar for the gallery list. After inflation it finds its banner and its button, sends
 * clicks on either one to the same listener, and picks the button label from one of two string
 * resources according to Constants.INPUT_TYPE_JA. The listener can be set before or after
 * inflation, because it is read only when a click happens.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.template.OnClickMainHeaderViewListener;

public class MainHeaderView extends FrameLayout {

    private Button mApplyBtn;

    private View mBanner;

    private OnClickMainHeaderViewListener mListener;

    public MainHeaderView(final Context context) {
        super(context);
    }

    public MainHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnClickMainHeaderViewListener(final OnClickMainHeaderViewListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs once the children are inflated, so the layout must contain views with both
        // ids; otherwise findViewById returns null and setting the click listener throws.
        mBanner = findViewById(R.id.header_view);
        mApplyBtn = (Button) findViewById(R.id.gallery_list_preview_btn);
        mBanner.setOnClickListener(mOnClickListener);
        mApplyBtn.setOnClickListener(mOnClickListener);

        if (Constants.INPUT_TYPE_JA) {
            mApplyBtn.setText(getResources().getString(R.string.gallery_list_preview_bottom_btn_text_ja));
        } else {
            mApplyBtn.setText(getResources().getString(R.string.gallery_list_preview_bottom_btn_text));
        }
    }

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Banner and button clicks lead to the same callback, and with no listener set the
            // click is ignored.
            if (v.getId() == R.id.gallery_list_preview_btn || v.getId() == R.id.header_view) {
                if (mListener != null) {
                    mListener.onMainHeaderViewClick();
                }
            }
        }
    };
}
