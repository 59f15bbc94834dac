/*
 * Adapts a fixed list of tab pages and a parallel list of titles to a ViewPager. The two lists
 * must match in order and length, since getPageTitle indexes titles by page position. The page
 * view itself serves as the pager's key object.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the tabs: each page's view comes from its TabLoadPage.
 */
public class TabPageAdapter extends PagerAdapter {
    private final List<TabLoadPage> mPages;
    private final List<String> mTitles;

    public TabPageAdapter(Context context, List<TabLoadPage> pages, List<String> titles) {
        mPages = pages;
        mTitles = titles;
    }

    public TabLoadPage getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // onCreateView is called again each time the pager re-creates a page it had destroyed.
        View view = mPages.get(position).onCreateView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
