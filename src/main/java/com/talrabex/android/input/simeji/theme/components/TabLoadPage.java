/*
 * Abstract controller for one paged gallery tab. onCreateView builds a TabViewPage and an adapter
 * through the subclass hooks and listens for the view's attach state. Attaching registers an
 * observer with the data provider, clears the items and asks for the first page, while detaching
 * unregisters the observer and drops the provider. Each reply appends items whose package is
 * non-empty and differs from this app's, advances the page counter, and shows either the list or a
 * delayed retry view. refresh asks for the next page only while no request is pending and pages
 * remain.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.template.NoInterceptTouchEventCallbck;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabLoadPage implements View.OnAttachStateChangeListener {
    private Context mContext;
    private TabDataProvider mProvider;
    private TabViewPage mViewPage;
    private TabListViewAdapter mAdapter;
    private JSONArray mOnlineData;
    /**
     * Number of pages the last reply reported; it starts at 1 so that the first request is
     * allowed.
     */
    private int mTotalPage = 1;
    /**
     * Count of replies that carried a list, which is also the number of the last page received.
     */
    private int mCurrentPage = 0;
    public static final int REFRESHING_TIME = 3000;

    protected NoInterceptTouchEventCallbck mInterceptCallback;

    public TabLoadPage(final Context context, final NoInterceptTouchEventCallbck disallowInterceptCallbck) {
        mContext = context;
        mInterceptCallback = disallowInterceptCallbck;
    }

    @Override
    public void onViewAttachedToWindow(final View v) {
        // Detaching sets the provider to null, so each attach fetches it again from the subclass.
        if (mProvider == null) {
            mProvider = getTabDataProvider();
        }
        mProvider.registerDataObserver(mOnlineObserver);
        mCurrentPage = 0;
        // Each attach starts from an empty list, discarding items from an earlier attachment.
        mOnlineData = new JSONArray();
        if (mAdapter != null) {
            mAdapter.setData(mOnlineData);
            mAdapter.notifyDataSetChanged();
        }
        if (mViewPage != null) {
            refresh();
            // This shows the loading view and marks the page as refreshing even when refresh sent
            // no request.
            mViewPage.updateListViewStatus(TabViewPage.STATUS_LOADING);
        }
    }

    @Override
    public void onViewDetachedFromWindow(final View v) {
        if (mProvider != null) {
            mProvider.unregisterDataObserver(mOnlineObserver);
            mProvider = null;
        }
        if (mViewPage != null) {
            // A reply in flight is dropped with the observer, so the request no longer counts.
            mViewPage.setRefreshing(false);
        }
    }

    private final DataObserver<JSONObject> mOnlineObserver = new DataObserver<JSONObject>() {
        @Override
        public void onDataChanged(final JSONObject jsonObject) {
            if (jsonObject != null) {
                // A missing total_page counts as one page, which stops further requests once a
                // list has arrived.
                mTotalPage = jsonObject.optInt("total_page", 1);
                JSONArray array = jsonObject.optJSONArray("list");
                if (mAdapter != null && array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            String gpPackageName = object.optString("package", null);
                            String packageName = mContext.getPackageName();
                            if (!TextUtils.isEmpty(gpPackageName) && !gpPackageName.equals(packageName)) {
                                mOnlineData.put(object);
                            }
                        }
                    }

                    mAdapter.setData(mOnlineData);
                    // The counter moves on whenever a list arrives, even if every item was
                    // filtered out.
                    mCurrentPage++;
                }
            }
            if (mViewPage != null) {
                // If there is any item so far, the list is shown and the refreshing flag is
                // cleared. Otherwise the flag stays set, blocking refresh, until the delayed retry
                // view clears it.
                if (mOnlineData != null && mOnlineData.length() != 0) {
                    mViewPage.updateListViewStatus(TabViewPage.STATUS_PRIMARY);
                } else {
                    // no data yet: show the retry view after REFRESHING_TIME
                    mViewPage.updateRefreshingStatusDelay(REFRESHING_TIME);
                }
            }
        }
    };

    public View onCreateView() {
        mViewPage = new TabViewPage();
        mAdapter = getTabListViewAdapter();
        View view = getTabView(mViewPage, mAdapter, mInterceptCallback);
        view.addOnAttachStateChangeListener(this);
        return view;
    }

    protected void updateListViewStatus(final int state) {
        if (mViewPage != null) {
            mViewPage.updateListViewStatus(state);
        }
    }

    /**
     * Provider pages are numbered from 1: with total_page 3, requests go out for pages 1, 2 and 3,
     * after which mCurrentPage equals mTotalPage and no more are sent.
     */
    public void refresh() {
        if (mProvider != null && mViewPage != null && !mViewPage.isRefreshing()
                && mCurrentPage < mTotalPage) {
            mViewPage.setRefreshing(true);
            mViewPage.updateListViewStatus(TabViewPage.STATUS_LOADING);
            mProvider.refreshData(mCurrentPage + 1);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    public int getListViewContentHeight() {
        int height = 0;
        if (mAdapter != null && mViewPage != null && mViewPage.getListView() != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View listItem = mAdapter.getView(i, null, mViewPage.getListView());
                // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
                // height; the list header is not counted.
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }
        }
        return height;
    }

    protected abstract TabListViewAdapter getTabListViewAdapter();

    protected abstract TabDataProvider getTabDataProvider();

    protected abstract View getTabView(final TabViewPage viewPage, final TabListViewAdapter adapter,
                                       NoInterceptTouchEventCallbck disallowInterceptCallbck);
}
