/*
 * Fills recycled or newly inflated TextView rows with each entry's title, and tags each row with
 * its position so the base adapter's click listener can tell which row was tapped.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.american.R;

import org.json.JSONObject;

/**
 * Shows each list entry's title in a row that reports its taps through the base click listener.
 */
public class GalleryListViewAdapter extends TabListViewAdapter {

    public GalleryListViewAdapter(final Context context, final TabViewPage.OnClickCallback onClickCallback) {
        super(context, onClickCallback, R.id.tag_item_position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.gallery_list_item, parent, false);
        }
        JSONObject item = getItem(position);
        // A missing item shows an empty title rather than leaving a recycled row's old text.
        row.setText(item != null ? item.optString("title") : "");
        row.setTag(R.id.tag_item_click, Boolean.TRUE);
        // The position is set again on every bind because a recycled row may have shown another
        // entry.
        row.setTag(getKeyTag(), position);
        row.setOnClickListener(getOnClickListener());
        return row;
    }
}
