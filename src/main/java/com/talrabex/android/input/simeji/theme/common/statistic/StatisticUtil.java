/*
 * Collects event lines in a static list guarded by its own monitor. sendRealLog drains the whole
 * list at once and posts it from a new thread as one text body. Batch mode only gates sendRealLog,
 * and events keep queuing either way.
 */
package com.talrabex.android.input.simeji.theme.common.statistic;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.common.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage events. They wait in order until sendRealLog posts them, one line each ("id" or
 * "id,value"), to the statistics server; while batch mode is on only a forced send posts them.
 */
public class StatisticUtil {
    private static final List<String> sPendingEvents = new ArrayList<String>();
    private static boolean sBatchMode = false;

    public static void onEvent(int eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(int eventId, String value) {
        synchronized (sPendingEvents) {
            // Event 7 with value "a" becomes "7,a"; with no value it is just "7".
            sPendingEvents.add(value == null ? String.valueOf(eventId) : eventId + "," + value);
        }
    }

    public static void enableBatchMode() {
        sBatchMode = true;
    }

    public static void disableBatchSendMode() {
        sBatchMode = false;
    }

    /** Posts the waiting events off the main thread; a failed post drops them. */
    public static void sendRealLog(Context context, boolean force) {
        // In batch mode a call that is not forced leaves the events waiting for a later send.
        if (sBatchMode && !force) {
            return;
        }
        final StringBuilder body = new StringBuilder();
        // Copying and clearing under the same lock puts an event added at the same time either in
        // this body or in the next one, never in both.
        synchronized (sPendingEvents) {
            for (String event : sPendingEvents) {
                body.append(event).append('\n');
            }
            sPendingEvents.clear();
        }
        // An empty queue starts no thread and makes no request.
        if (body.length() == 0) {
            return;
        }
        // The URL is read on the calling thread, before the background thread starts.
        final String url = Utils.getMetaDataString(context, "stat_server_url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, body.toString());
            }
        }).start();
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code makes the request complete. The events were already taken
            // off the queue, so whatever the status, they are not queued again.
            connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
