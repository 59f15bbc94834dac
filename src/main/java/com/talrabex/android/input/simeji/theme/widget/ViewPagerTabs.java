/*
 * Builds one equal-width TextView tab per adapter page, titled from the adapter, and links the
 * tabs to the pager both ways. A tap sets the pager's current item, and a page change marks only
 * that page's tab selected, which a state-based text colour can follow.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.components.TabPageAdapter;

/**
 * The tab strip over the pager: one tab a page title; a tapped tab shows its page, and the
 * current page's tab is marked selected.
 */
public class ViewPagerTabs extends LinearLayout {

    public ViewPagerTabs(Context context) {
        super(context);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final ViewPager viewPager, TabPageAdapter adapter) {
        // Clearing first lets init run again with a new adapter without leaving old tabs behind.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly, so with three pages each tab gets a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // setOnPageChangeListener keeps a single listener, so this replaces any set before.
        // onPageSelected does not fire for the page shown at start, so only a direct initNormalTab
        // call marks the first tab.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initNormalTab(position);
            }
        });
    }

    /** Marks the tab at the position as the current one. */
    public void initNormalTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
