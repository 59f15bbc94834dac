/*
 * Builds and drives the view of one gallery tab: a list with a header row plus loading and retry
 * overlays. Three status codes switch the overlays and also set a refreshing flag that callers
 * read to allow one request at a time. Scrolling to within two rows of the end and tapping the
 * retry button both report onRefresh to the callback, and a fling while the list is near its top
 * reports onNoInterceptTouchEvent(false) to the intercept callback. getView must run first, since
 * it creates the views that the other methods use or skip when null.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.template.NoInterceptTouchEventCallbck;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TabViewPage {
    /**
     * Only a flag: it changes through setRefreshing or updateListViewStatus and does not itself
     * change what is shown.
     */
    private boolean mRefreshing = false;
    private LinearLayout mHeaderView;
    private ListView mListView;
    private View mRetryView;
    private View mLoadingView;
    private TextView mRefreshBtn;
    private TabListViewAdapter mAdapter;
    private OnClickCallback mOnClickCallback;
    private NoInterceptTouchEventCallbck mInterceptTouchEventCallbck;
    public static final int STATUS_LOADING = 2, STATUS_RETRY = 1, STATUS_PRIMARY = 0;
    /**
     * Bound to the main looper, so delayed status changes run on the UI thread whatever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnClickCallback {
        public void onListViewItemClick(final JSONObject data, final int position);

        public void onHeaderViewClick();

        public void onRefresh();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.refresh_btn) {
                if (mOnClickCallback != null) {
                    mOnClickCallback.onRefresh();
                }
            }
        }
    };

    /**
     * This is the list's only scroll listener until setOnScrollListener replaces it, which ends
     * the load-more behaviour.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        private int lastItem;

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {

        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // lastItem is the index just past the last visible row, and totalItemCount includes
            // the header; for example, first 10, visible 8 and total 20 give 18 >= 18, so
            // onRefresh fires.
            lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem >= totalItemCount - 2) {
                // Every onScroll call while the condition holds fires again, so the callback
                // receives repeated onRefresh calls.
                if (mOnClickCallback != null) {
                    mOnClickCallback.onRefresh();
                }
            }
        }
    };

    public int getScrollY(final AbsListView view) {
        int scrollY = 0;
        if (view != null) {
            View child = view.getChildAt(0);
            if (child != null) {
                int firstVisiblePosition = view.getFirstVisiblePosition();
                int top = child.getTop();

                // Estimates the offset by assuming every row has the first visible child's height:
                // position 3, height 100 and top -40 give 40 + 300 = 340. A null view or an empty
                // list gives 0.
                scrollY = -top + firstVisiblePosition * child.getHeight();
            }
        }
        return scrollY;
    }

    public View getView(final Context context, final TabListViewAdapter adapter,
                        final OnClickCallback onClickCallback, final NoInterceptTouchEventCallbck interceptTouchEventCallbck) {
        this.mAdapter = adapter;
        this.mOnClickCallback = onClickCallback;
        this.mInterceptTouchEventCallbck = interceptTouchEventCallbck;

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = (LinearLayout) inflater.inflate(R.layout.gallery_list_header_view, null, false);
        View view = inflater.inflate(R.layout.layout_gallery_list, null, false);

        mRetryView = view.findViewById(R.id.refresh_view);
        mRefreshBtn = (TextView) mRetryView.findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(mOnClickListener);
        // Both overlays start hidden until a status is set.
        mRetryView.setVisibility(View.GONE);
        mLoadingView = view.findViewById(R.id.refreshing_view);
        mLoadingView.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.gallery_list);
        // The header goes in before setAdapter, the order that older platform versions require for
        // ListView headers.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the list, so it scrolls as usual while the
                // detector watches for flings.
                return false;
            }
        });

        final TextView retryTip = (TextView) view.findViewById(R.id.retry_tip);
        TextView refreshingText = (TextView) view.findViewById(R.id.refreshing_text);
        TextView guess = (TextView) mHeaderView.findViewById(R.id.guess);

        final Resources resources = context.getResources();

        // The Japanese setting picks its own strings and top padding; only the top padding of the
        // two overlays is replaced, and the other sides keep their layout values.
        if (Constants.INPUT_TYPE_JA) {
            guess.setText(resources.getString(R.string.gallery_list_text_guess_ja));
            retryTip.setText(resources.getString(R.string.gallery_refresh_text_ja));
            mRefreshBtn.setText(resources.getString(R.string.gallery_refresh_btn_ja));
            refreshingText.setText(resources.getString(R.string.gallery_refreshing_text_ja));
            mLoadingView.setPadding(mLoadingView.getPaddingLeft(), (int) context.getResources().getDimension(R.dimen.refresh_views_padding_top_ja), mLoadingView.getPaddingRight(), mLoadingView.getPaddingBottom());
            mRetryView.setPadding(mRetryView.getPaddingLeft(), (int) context.getResources().getDimension(R.dimen.refresh_views_padding_top_ja), mRetryView.getPaddingRight(), mRetryView.getPaddingBottom());
        } else {
            guess.setText(resources.getString(R.string.gallery_list_text_guess));
            retryTip.setText(resources.getString(R.string.gallery_refresh_text));
            mRefreshBtn.setText(resources.getString(R.string.gallery_refresh_btn));
            refreshingText.setText(resources.getString(R.string.gallery_refreshing_text));
            mLoadingView.setPadding(mLoadingView.getPaddingLeft(), (int) context.getResources().getDimension(R.dimen.refresh_views_padding_top), mLoadingView.getPaddingRight(), mLoadingView.getPaddingBottom());
            mRetryView.setPadding(mRetryView.getPaddingLeft(), (int) context.getResources().getDimension(R.dimen.refresh_views_padding_top), mRetryView.getPaddingRight(), mRetryView.getPaddingBottom());
        }

        return view;
    }

    public void updateListViewStatus(int status) {
        // PRIMARY hides both overlays, LOADING shows only the loading view, and RETRY shows only
        // the retry view; any other value throws IllegalArgumentException.
        switch (status) {
            case STATUS_PRIMARY:
                setRefreshing(false);
                updateRefreshingStatus(View.GONE, View.GONE);
                break;
            case STATUS_LOADING:
                setRefreshing(true);
                updateRefreshingStatus(View.GONE, View.VISIBLE);
                break;
            case STATUS_RETRY:
                setRefreshing(false);
                updateRefreshingStatus(View.VISIBLE, View.GONE);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Like setOnScrollListener, this does nothing if getView has not run.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener l) {
        if (mListView != null) {
            mListView.setOnItemClickListener(l);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        if (mListView != null) {
            mListView.setOnScrollListener(l);
        }
    }


    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.mRefreshing = refreshing;
    }

    /**
     * Takes the retry visibility first and the loading visibility second; a null view is skipped.
     */
    private void updateRefreshingStatus(final int retryViewStatus, final int loadingViewStatus) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(loadingViewStatus);
        }
        if (mRetryView != null) {
            mRetryView.setVisibility(retryViewStatus);
        }
    }

    public void updateRefreshingStatusDelay(final int time) {
        // Nothing removes earlier posts, so each call switches the page to retry once its delay
        // ends, even if a later status was set in between.
        mHandler.postDelayed(new RefreshRunnable(this), time);
    }

    // holds the page weakly so the delayed post does not keep it alive
    public static class RefreshRunnable implements Runnable {
        WeakReference<TabViewPage> mPageRef;

        public RefreshRunnable(TabViewPage viewPage) {
            mPageRef = new WeakReference<TabViewPage>(viewPage);
        }

        @Override
        public void run() {
            // If the page has been collected, the post does nothing.
            TabViewPage page = mPageRef.get();
            if (page != null) {
                page.updateListViewStatus(STATUS_RETRY);
            }
        }
    }

    public ListView getListView() {
        return mListView;
    }


    private final GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // This uses the getScrollY estimate, and within 200 pixels of the top the intercept
            // callback is told false.
            final int top = getScrollY(mListView);
            // near the top
            if (top <= 200) {
                mInterceptTouchEventCallbck.onNoInterceptTouchEvent(false);
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    });
}
