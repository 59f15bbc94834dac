/*
 * List adapter base that keeps its own copy of a JSON array of item objects. Its click listener
 * maps a tapped row back to its item through a position stored in a view tag, then passes the item
 * and position to the tab page callback. getView returns null in this class.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrabex.android.input.simeji.global.theme.american.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabListViewAdapter extends BaseAdapter {
    protected Context mContext;
    private JSONArray mData;
    private final TabViewPage.OnClickCallback mOnClickCallback;
    /**
     * Tag key under which row views store their position as an Integer, read by the click
     * listener.
     */
    private final int mKeyTag;

    public TabListViewAdapter(final Context context,
                              final TabViewPage.OnClickCallback onClickCallback, final int keyTag) {
        mContext = context;
        mOnClickCallback = onClickCallback;
        mKeyTag = keyTag;
    }

    public int getKeyTag() {
        return mKeyTag;
    }

    public void setData(final JSONArray data) {
        // A null array or the array already held is ignored. Any other array is copied into a new
        // one, so a caller that appends to its array and passes it again gets a fresh copy each
        // time.
        if (mData != data && data != null) {
            try {
                mData = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    mData.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

    public JSONArray getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length() : 0;
    }

    @Override
    public JSONObject getItem(final int position) {
        JSONObject json = null;
        try {
            // An index out of range or a non-object element yields null instead of throwing.
            json = mData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return null;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only views tagged with tag_item_click react, and the range check drops positions
            // that no longer fit the current data.
            if (v.getTag(R.id.tag_item_click) != null) {
                final int position = (Integer) v.getTag(mKeyTag);
                if (mOnClickCallback != null && mData != null
                        && position >= 0 && position < mData.length()) {
                    JSONObject json = mData.optJSONObject(position);
                    if (json != null) {
                        mOnClickCallback.onListViewItemClick(json, position);
                    }
                }
            }
        }
    };
}
