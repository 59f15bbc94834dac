/*
 * Builds its URL once from the list_server_url meta-data plus the list name. Each refreshData
 * starts a new thread that fetches the page and posts the result to the main looper, where every
 * registered observer receives it in registration order. Observers sit in a copy-on-write list, so
 * they can be added or removed from another thread, or during delivery, without breaking a loop
 * already running.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches one page of a named list from the list server off the main thread, and hands the
 * parsed answer, or null when the request or its body fails, to its observers on the main thread.
 */
public class TabDataProvider {
    private static final int TIMEOUT_MS = 10000;
    private final List<DataObserver<JSONObject>> mObservers = new CopyOnWriteArrayList<DataObserver<JSONObject>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mListUrl;

    public TabDataProvider(Context context, String listName) {
        mListUrl = Utils.getMetaDataString(context, "list_server_url") + listName;
    }

    public void registerDataObserver(DataObserver<JSONObject> observer) {
        // Registering the same observer twice is ignored, so it never receives one page twice.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDataObserver(DataObserver<JSONObject> observer) {
        mObservers.remove(observer);
    }

    /** Requests a page; pages start at 1. */
    public void refreshData(final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With list "themes" and page 2, the request goes to the server URL followed by
                // "themes?page=2".
                final JSONObject data = load(mListUrl + "?page=" + page);
                // Delivery happens on the main thread even when load returns null, so observers
                // may touch views and must handle null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DataObserver<JSONObject> observer : mObservers) {
                            observer.onDataChanged(data);
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until end of stream, so the whole body is held in memory
            // before parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws here, and the catch turns that into null, as
            // for any network failure.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
