/*
 * Offers to install the keyboard app in a dialog with an image, a title, a description and two
 * actions. The constructor builds the whole view from the image resource the caller passes. When
 * Constants.INPUT_TYPE_JA is set it uses the Japanese strings and zero image margins; otherwise it
 * uses the English strings, with three words bolded by getRichText. Each button logs a statistic
 * event and dismisses, and the install button first calls
 * DownloadUtil.downloadSimejiKeyboardFromGP.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class InstallPopupWindow extends Dialog {
    private ImageView mActionNo;
    private Button mActionInstall;
    private ImageView mImageView;
    public InstallPopupWindow(Context context, int imageViewResId) {
        super(context,R.style.NoTitleDialog);
        init(imageViewResId);
    }

    private void init(int imgViewResId) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_install_popup, null);
        mActionNo = (ImageView) view.findViewById(R.id.action_no);
        mActionInstall = (Button) view.findViewById(R.id.action_install);
        mActionNo.setOnClickListener(mOnClickListener);
        mActionInstall.setOnClickListener(mOnClickListener);
        mImageView = (ImageView) view.findViewById(R.id.install_popup_img);
        TextView title = (TextView) view.findViewById(R.id.text_title);
        TextView desc = (TextView) view.findViewById(R.id.text_desc);
        Resources res = getContext().getResources();
        // imgViewResId must be a drawable resource id; the caller picks it per language.
        mImageView.setImageDrawable(res.getDrawable(imgViewResId));
        if (Constants.INPUT_TYPE_JA) {
            title.setText(res.getString(R.string.install_popup_window_title_ja));
            desc.setText(res.getString(R.string.install_popup_window_desc_ja));
            mActionInstall.setText(res.getString(R.string.install_popup_window_text_install_ja));
            LinearLayout imgContainer = (LinearLayout) view.findViewById(R.id.img_container);
            // The params object is changed in place before the view is attached, so the zero
            // margins apply at the first layout without a requestLayout call.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgContainer.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
        } else {
            title.setText(res.getString(R.string.install_popup_window_title));
            desc.setText(getRichText(res.getString(R.string.install_popup_window_desc)));
            mActionInstall.setText(res.getString(R.string.install_popup_window_text_install));
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, param);
    }

    /**
     * Bolds the first occurrence of each of the three words. The description must contain all
     * three, because a missing word makes indexOf return -1, which setSpan rejects. Example: in
     * "Get emojis, stickers and themes", "emojis" starts at 4, so the span covers 4 to 10.
     * INCLUSIVE_INCLUSIVE also extends the bold to text inserted later at either edge.
     */
    private SpannableString getRichText(String descText) {
        SpannableString res = new SpannableString(descText);
        String textEmoji = "emojis";
        String textSticker = "stickers";
        String textTheme = "themes";
        int startIndexEmoji = descText.indexOf(textEmoji);
        int startIndexSticker = descText.indexOf(textSticker);
        int startIndexTheme = descText.indexOf(textTheme);
        res.setSpan(new StyleSpan(Typeface.BOLD), startIndexEmoji, startIndexEmoji + textEmoji.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        res.setSpan(new StyleSpan(Typeface.BOLD), startIndexSticker, startIndexSticker + textSticker.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        res.setSpan(new StyleSpan(Typeface.BOLD), startIndexTheme, startIndexTheme + textTheme.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // We do not dismiss the pop-up, no matter what the touch event is
        return true;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches log their own event id before dismissing, so statistics count each
            // choice separately.
            switch (v.getId()) {
                case R.id.action_no:
                    StatisticUtil.onEvent(100005);
                    dismiss();
                    break;
                case R.id.action_install:
                    StatisticUtil.onEvent(100004);
                    // The download is started before dismiss so the dialog's context is still the
                    // active one when it is passed on.
                    DownloadUtil.downloadSimejiKeyboardFromGP(getContext());
                    dismiss();
                    break;
            }
        }
    };
}
