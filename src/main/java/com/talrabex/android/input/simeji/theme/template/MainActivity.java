/*
 * Hosts the main screen: a header, an optional tab strip and a ViewPager of sticker and theme
 * pages inside a scroll view, and starts applying this package through the keyboard app. Tapping
 * the header checks install state, version and current input method, then either shows
 * InstallPopupWindow, calls Utils.launchSimejiKeyboard, or sends ACTION_APPLY_THEME and shows an
 * ApplyingPopupWindow. The reply comes back through onReceiver, which either toasts a non-empty
 * result and closes the popup, or switches the popup to its finished preview state. Scroll offsets
 * feed checkRefreshData, and onStart and onStop register and unregister listeners in pairs.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.components.MainHeaderView;
import com.talrabex.android.input.simeji.theme.components.NoScrollToScrollView;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;
import com.talrabex.android.input.simeji.theme.components.TabPageAdapter;
import com.talrabex.android.input.simeji.theme.widget.ViewPagerTabs;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements NoScrollToScrollView.OnScrollListener,
    IBroadcastListener, OnClickMainHeaderViewListener, View.OnLayoutChangeListener, NoInterceptTouchEventCallbck {
    private View mRootView;
    private MainHeaderView mHeaderView;
    private ViewPagerTabs mViewPagerTabs;
    private ViewPager mViewPager;
    private NoScrollToScrollView mScrollView;
    /**
     * The most recent applying popup; each header tap replaces it, and onReceiver reuses whichever
     * one is current.
     */
    private ApplyingPopupWindow mPopupWindow;
    private int mScreenHeight;
    /**
     * Scroll distance read from a dimension; checkRefreshData uses it as the base for both of its
     * thresholds.
     */
    private int mScrollRange;
    /**
     * Height given to the pager by adjustViewPagerHeight; list content heights are compared
     * against it to decide between loading more and letting the list scroll.
     */
    private int mViewPagerHeight;
    
    private TabPageAdapter mPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init mainContentView
        mRootView = LayoutInflater.from(this).inflate(R.layout.layout_activity_main,null);
        mHeaderView = (MainHeaderView)mRootView.findViewById(R.id.header_view);
        mHeaderView.setOnClickMainHeaderViewListener(this);
        mViewPagerTabs = (ViewPagerTabs)mRootView.findViewById(R.id.view_pager_tabs);
        mViewPager = (ViewPager)mRootView.findViewById(R.id.tab_view_pager);
        mScrollView = (NoScrollToScrollView)mRootView.findViewById(R.id.scroll_view);
        mScrollView.setOnScrollListener(this);
        // Views are looked up on the inflated root before it becomes the content view; the scroll
        // range is read once here.
        setContentView(mRootView);
        calculateScrollRange();

        List<TabLoadPage> pageList = new ArrayList<TabLoadPage>();

        List<String> pageTitleList = new ArrayList<String>();
        // Fills both lists in parallel, so the page and the title at the same index belong
        // together.
        initTabs(pageList,pageTitleList);

        mPageAdapter = new TabPageAdapter(getApplicationContext(),pageList,pageTitleList);
        mViewPagerTabs.init(mViewPager, mPageAdapter);
        mViewPager.setAdapter(mPageAdapter);
        mViewPagerTabs.initNormalTab(0);

        // With one tab or none the strip is hidden; the list is never null at this point because
        // it was created above.
        if(pageTitleList == null || pageTitleList.size() <= 1) {
            mViewPagerTabs.setVisibility(View.GONE);
        }

        // Raw display height in pixels; it feeds the pager height and the one-third threshold in
        // onLayoutChange.
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        adjustViewPagerHeight(mViewPager, mScreenHeight, mViewPagerTabs);
    }
    
    /**
     * Example for the non-JA branch: a 1920 px screen, a 120 px tab strip and a 200 px
     * tab_scroll_height give a 1600 px pager. The strip's layout height must be a fixed size,
     * because MATCH_PARENT or WRAP_CONTENT would be subtracted as -1 or -2. The JA branch
     * subtracts only the dimension.
     */
    private void adjustViewPagerHeight(ViewPager viewPager, int screenHeight, ViewPagerTabs viewPagerTabs) {
        LinearLayout.LayoutParams paramsVP = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        if (Constants.INPUT_TYPE_JA) {
            mViewPagerHeight = screenHeight - (int) getResources().getDimension(R.dimen.tab_scroll_height);
        } else {
            LinearLayout.LayoutParams paramsVPT = (LinearLayout.LayoutParams) viewPagerTabs.getLayoutParams();
            mViewPagerHeight = screenHeight - paramsVPT.height - (int) getResources().getDimension(R.dimen.tab_scroll_height);
        }
        // The pager's params are changed in place before the first layout pass, so no explicit
        // relayout is requested.
        paramsVP.height = mViewPagerHeight;
    }

    private void calculateScrollRange() {
        mScrollRange = (int)getResources().getDimension(R.dimen.mainview_scroll_range);
    }

    /**
     * Example with a scroll range of 300: from scrollY 240 (0.8 × 300) on, a page whose list
     * content fits in the pager is refreshed. From 300 on, a list at least as tall as the pager
     * makes the scroll view stop intercepting touches, so the list scrolls itself. Content exactly
     * equal to the pager height meets both conditions.
     */
    private void checkRefreshData(int scrollY){
        if(scrollY >= 0.8*mScrollRange) {
            TabLoadPage curPage = mPageAdapter.getItem(mViewPager.getCurrentItem());
            int listViewContentHeight = curPage.getListViewContentHeight();
            if (curPage != null && listViewContentHeight <= mViewPagerHeight) {//refresh data
                curPage.refresh();
            }
            if (scrollY >= mScrollRange && listViewContentHeight>= mViewPagerHeight ) {
                mScrollView.setNoInterceptTouchEvent(true);
            }
        }
    }
    /**
     * Package type 1 puts Stickers first; type 0 puts Themes first and adds Stickers only when not
     * JA. Any other value throws IllegalArgumentException from onCreate.
     */
    private void initTabs(List<TabLoadPage> pageList,List<String> pageTitleList) {
        switch(Constants.CUR_PACKAGE_TYPE) {
            case 1:{//Stickers Pack, stickers and themes.
                pageList.add(new StickerTabPage(getApplicationContext(),this));
                pageList.add(new ThemeTabPage(getApplicationContext(),this));
                pageTitleList.add("Stickers");
                pageTitleList.add("Themes");
                break;
            }
            case 0:{//Normal Package, stickers and themes.
                pageList.add(new ThemeTabPage(getApplicationContext(),this));
                pageTitleList.add("Themes");
                if (!Constants.INPUT_TYPE_JA){
                    pageList.add(new StickerTabPage(getApplicationContext(), this));
                    pageTitleList.add("Stickers");
                }
                break;
            }
            default:{
                throw new IllegalArgumentException();
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each registration here has its matching removal in onStop, so the listeners are active
        // only while the activity is visible.
        StatisticUtil.enableBatchMode();
        ThemeBroadcastReceiver.registerListener(this);
        mRootView.addOnLayoutChangeListener(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        ThemeBroadcastReceiver.unRegisterListener();
        // Dismissing the popup here also triggers the popup's own onStop, which cancels its
        // keyboard retry and hide callbacks.
        dismissPopupWindow();
        StatisticUtil.disableBatchSendMode();
        StatisticUtil.sendRealLog(this,true);
        mRootView.removeOnLayoutChangeListener(this);
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SplashScene scene = SplashScene.getInstance(getApplicationContext());
        // On the very first resume isFirstStart is still true, so no ad shows; onPause then clears
        // the flag, so later resumes may show the cached ad and preload the next one.
        if (SplashScene.filter() && scene.resumeShow() && !CommonSharePreference.isFirstStart()) {
            scene.showCacheAd();
            scene.preloadAd(AdConsts.AdScene.SPLASH_RESUME);
        }
    }


    @Override
    public void onBackPressed() {
        SplashScene scene = SplashScene.getInstance(getApplicationContext());
        if (SplashScene.filter() && scene.interceptBackPress()) {
            // isExit is set before the ad is shown; super.onBackPressed still runs either way.
            SplashScene.isExit = true;
            scene.showCacheAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonSharePreference.setNonFirstStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashScene.getInstance(getApplicationContext()).releaseAll();
    }

    /**
     * NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes any activities above
     * an existing instance of this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*IBroadcastListener Interface Implement*/
    @Override
    public void onReceiver(Intent intent) {
        // The keyboard counts as enabled only when it is both the current input method and enabled
        // in settings; the event below logs "yes" or "no" accordingly.
        boolean isSimejiEnabled = Utils.isCurrentImeSimeji(getApplicationContext())
            && Utils.isSimejiEnabledInSettings(getApplicationContext());
        if (isSimejiEnabled) {
            String result = null;
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    result = bundle.getString("result",null);
                }
            }
            // A non-empty "result" extra is shown as a long toast and closes the popup; otherwise
            // the popup is reopened if needed and switched to the text preview.
            if (!TextUtils.isEmpty(result)) {
                showToast(result);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            } else {
                // mPopupWindow stays null until a header tap creates one, so a reply before any
                // tap changes nothing on screen.
                if(mPopupWindow != null) {
                    if(!mPopupWindow.isShowing()) {
                        mPopupWindow.show();
                    }

                    mPopupWindow.startApplyOverAnimation(true);
                }
            }
            StatisticUtil.onEvent(200002,"yes");
        } else {
            StatisticUtil.onEvent(200002,"no");
        }
    }

    private void showToast(String result) {
        if (!TextUtils.isEmpty(result)) {
            Toast.makeText(getApplicationContext(),result,Toast.LENGTH_LONG).show();
        }
    }

    /*OnClickMainHeaderViewListener Interface Implement*/
    @Override
    public void onMainHeaderViewClick() {
        Context context = getApplicationContext();
        StatisticUtil.onEvent(100006);
        boolean isInstalled = Utils.checkSimejiInstalled(context);
        // The version check runs only when the app is installed; either a missing or an old
        // install leads to the install dialog.
        boolean isOldVersion = isInstalled && Utils.checkSimejiVersionBelow(context);
        if (!isInstalled || isOldVersion) {
            InstallPopupWindow popupWindow;
            if (Constants.INPUT_TYPE_JA) {
                popupWindow = new InstallPopupWindow(this, R.drawable.install_popup_window_img_ja);
            } else {
                popupWindow = new InstallPopupWindow(this, R.drawable.install_popup_window_img);
            }
            popupWindow.show();
            StatisticUtil.onEvent(100002);
        } else {
            // The bundle is built once and serves both the keyboard launch and the apply
            // broadcast.
            Bundle bundle = getBundle();
            boolean isSimejiKeyboard = Utils.isCurrentImeSimeji(context);
            if (!isSimejiKeyboard) {
                //Notice users set keyboard as simeji Ime Keyboard.
                StatisticUtil.onEvent(100007);
                Utils.launchSimejiKeyboard(context, bundle);
            } else {
                switch(Constants.CUR_PACKAGE_TYPE) {
                    case 1:{//Stickers Pack: show popup window with preview.
                        // The sticker pack sends no broadcast and goes straight to the finished
                        // state with the sliding image preview.
                        mPopupWindow = new ApplyingPopupWindow(this);
                        mPopupWindow.show();
                        mPopupWindow.startApplyOverAnimation(false);
                        break;
                    }
                    case 0: {//Apply theme.
                        // The broadcast goes out before the popup is shown; the popup keeps its
                        // applying animation until onReceiver switches it.
                        Intent intent = new Intent(Constants.ACTION_APPLY_THEME);
                        intent.putExtra("bundle",bundle);
                        context.sendBroadcast(intent);
                        mPopupWindow = new ApplyingPopupWindow(this);
                        // Closing this popup by any path scrolls the outer view back to the top.
                        mPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mScrollView != null) {
                                    mScrollView.scrollToTop();
                                }

                            }
                        });
                        mPopupWindow.show();
                        mPopupWindow.startApplyingAnimation();
                        break;
                    }
                    default:{
                        throw new IllegalArgumentException();
                    }
                }

                StatisticUtil.onEvent(100003);
            }
        }
    }

    @NonNull
    private Bundle getBundle() {

        Context context = getApplicationContext();
        Bundle bundle = new Bundle();
        // The theme fields come from the app's manifest metadata; only theme_version is stored as
        // an int.
        bundle.putString("theme_extpackage", context.getPackageName());
        bundle.putString("theme_name", Utils.getMetaDataString(context,"theme_name"));
        bundle.putString("theme_id", Utils.getMetaDataString(context,"theme_id"));
        bundle.putInt("theme_version", Utils.getMetaDataInt(context,"theme_version"));
        bundle.putString("theme_key", Utils.getMetaDataString(context,"theme_key"));
        // Japanese keyboard only
        if (Constants.INPUT_TYPE_JA) {
            bundle.putInt("BUNDLE_KEY_PREVIEW_KEYTOP_COLOR", context.getResources().getColor(R.color.keyboard_text_color));
        }
        return bundle;
    }

    /*OnLayoutChangeListener Interface Implement*/
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero values are skipped so the first layout does not count. Example on a 1920 px screen:
        // the bottom moving from 1100 to 1900 grows by 800, which is more than 640, so a showing
        // popup is dismissed.
        if (oldBottom != 0 && bottom != 0 && ((bottom - oldBottom) > mScreenHeight / 3)) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /*OnScrollListener Interface Implement*/
    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Only the new vertical offset matters; the horizontal and previous values are ignored.
        checkRefreshData(t);
    }

    /*OnNoInterceptTouchEventCallbck Interface Implement*/
    @Override
    public void onNoInterceptTouchEvent(boolean needNoIntercept) {
        // Called by the pages; besides setting the intercept flag it always scrolls the outer view
        // back to the top.
        if (mScrollView != null) {
            mScrollView.setNoInterceptTouchEvent(needNoIntercept);
            mScrollView.scrollToTop();
        }
    }


}
