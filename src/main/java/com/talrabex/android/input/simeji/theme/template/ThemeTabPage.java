/*
 * Supplies the base tab page with its parts: a gallery adapter, a provider for the named list, and
 * a view built by the given view page with this class as click callback. A tap on a list entry
 * opens the store page for the entry's "package" field. Header taps do nothing, and a refresh
 * request reloads through the base class.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.view.View;

import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.components.GalleryListViewAdapter;
import com.talrabex.android.input.simeji.theme.components.TabListViewAdapter;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;
import com.talrabex.android.input.simeji.theme.components.TabViewPage;

import org.json.JSONObject;

/**
 * The Themes tab: the list server's "themes" list; a tapped entry opens its store page.
 * Other tabs differ only in the list they name.
 */
public class ThemeTabPage extends TabLoadPage implements TabViewPage.OnClickCallback {
    private final String mListName;

    public ThemeTabPage(Context context, NoInterceptTouchEventCallbck interceptCallback) {
        this(context, interceptCallback, "themes");
    }

    protected ThemeTabPage(Context context, NoInterceptTouchEventCallbck interceptCallback, String listName) {
        super(context, interceptCallback);
        mListName = listName;
    }

    @Override
    protected TabListViewAdapter getTabListViewAdapter() {
        return new GalleryListViewAdapter(getContext(), this);
    }

    @Override
    protected TabDataProvider getTabDataProvider() {
        // Each call creates a new provider, so observers registered on an earlier one do not carry
        // over.
        return new TabDataProvider(getContext(), mListName);
    }

    @Override
    protected View getTabView(TabViewPage viewPage, TabListViewAdapter adapter,
                              NoInterceptTouchEventCallbck interceptCallback) {
        return viewPage.getView(getContext(), adapter, this, interceptCallback);
    }

    @Override
    public void onListViewItemClick(JSONObject data, int position) {
        // An entry without "package" gives an empty string, so the store is asked for an empty id.
        DownloadUtil.downloadFromGP(getContext(), data.optString("package"));
    }

    @Override
    public void onHeaderViewClick() {
    }

    @Override
    public void onRefresh() {
        refresh();
    }
}
