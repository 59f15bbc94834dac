/*
 * Checks the app's two tabbed lists against a local HTTP list server, by building MainActivity
 * under Robolectric and polling its main looper until the lists fill. Each test reaches a tab's
 * page through the ViewPager, unwraps the ListView adapter and reads entries as JSONObjects. The
 * last two tests start their own server and point the list_server_url meta data at it before
 * building the activity, so that requests can be held back or refused. Background loading and
 * main-looper work only advance while waitFor or idleFor runs.
 */
package com.talrabex.android.input.simeji.theme.template;

import static com.talrabex.android.input.simeji.theme.template.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.talrabex.android.input.simeji.global.theme.american.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The tabs' lists, loaded page by page from the stub list server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendListTest {

    private static View page(MainActivity activity, int index) {
        // Returns the pager's child at that position; the detach test re-adds the themes page at
        // index 0 so that it stays first.
        return ((ViewPager) activity.findViewById(R.id.tab_view_pager)).getChildAt(index);
    }

    private static ListAdapter entries(View page) {
        ListView list = page.findViewById(R.id.gallery_list);
        // The ListView's adapter is a HeaderViewListAdapter, so unwrapping it keeps header and
        // footer rows out of the counts and positions; any other adapter type fails this cast.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void themesLoadPageByPageWithoutForeignEntriesAndOpenTheStore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View themes = page(activity, 0);
        // Page 1 holds one entry without a package and one of this app; page 2 follows it.
        waitFor(() -> entries(themes).getCount() == 5);
        ListAdapter adapter = entries(themes);
        assertEquals("Ocean", ((JSONObject) adapter.getItem(0)).optString("title"));
        assertEquals("Sunset", ((JSONObject) adapter.getItem(2)).optString("title"));
        assertEquals("Night", ((JSONObject) adapter.getItem(3)).optString("title"));
        // No page 3 is asked for: a failed request would bring the retry view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, themes.findViewById(R.id.refresh_view).getVisibility());
        assertEquals(View.GONE, themes.findViewById(R.id.refreshing_view).getVisibility());

        adapter.getView(1, null, themes.findViewById(R.id.gallery_list)).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.theme.forest", store.getDataString());
    }

    @Test
    public void stickersTabShowsTheStickersList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.view_pager_tabs);
        // Clicking the second tab header should move the pager to page 1 and take the selection
        // off the first header.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tab_view_pager)).getCurrentItem());
        assertFalse(tabs.getChildAt(0).isSelected());
        View stickers = page(activity, 1);
        waitFor(() -> entries(stickers).getCount() == 4);
        assertEquals("Cats", ((JSONObject) entries(stickers).getItem(0)).optString("title"));
    }

    @Test
    public void pageDetachedWhileLoadingAsksAgainOnceAttachedAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With no executor set, HttpServer handles exchanges on its one dispatcher thread, so the
        // first handler blocked on the latch would hold back the second request; a thread pool
        // lets both arrive.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/list/themes", exchange -> {
            requests.incrementAndGet();
            try {
                // Holds every response until release, so the first load is still running when the
                // page is detached and attached again.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            TestSupport.respond(exchange, "{\"list\":[{\"package\":\"a.b\"}]}");
        });
        server.start();
        try {
            TestSupport.setMetaData("list_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/list/");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View themes = page(activity, 0);
            ViewGroup pager = (ViewGroup) themes.getParent();
            // The page is removed and re-added while its first request is unanswered; a second
            // request is expected once it is attached again.
            pager.removeView(themes);
            pager.addView(themes, 0);
            waitFor(() -> requests.get() == 2);
            release.countDown();
            // After release, the list must show the one entry and the loading view must be hidden.
            waitFor(() -> entries(themes).getCount() == 1);
            assertEquals(View.GONE, themes.findViewById(R.id.refreshing_view).getVisibility());
        } finally {
            // Counting down again is harmless, and it lets blocked handlers finish at once when an
            // assertion fails before the earlier release.
            release.countDown();
            server.stop(0);
        }
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsOnceTheServerIsBack() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the first load fails with a refused connection.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TestSupport.setMetaData("list_server_url", "http://127.0.0.1:" + port + "/list/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View themes = page(activity, 0);
        View retry = themes.findViewById(R.id.refresh_view);
        // The real sleep gives the background request time to fail; the looper then shows that the
        // retry view is still hidden after 2 s of looper time and visible by 3 s.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, retry.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The new server binds the same port, so the retry reaches the URL that failed before.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/list/themes", exchange -> TestSupport.respond(exchange,
            "{\"total_page\":1,\"list\":[{\"package\":\"a.b\",\"title\":\"Back\"}]}"));
        server.start();
        try {
            themes.findViewById(R.id.refresh_btn).performClick();
            // The click alone must swap the retry view for the loading view, before any response
            // is handled.
            assertEquals(View.GONE, retry.getVisibility());
            assertEquals(View.VISIBLE, themes.findViewById(R.id.refreshing_view).getVisibility());
            waitFor(() -> entries(themes).getCount() == 1);
            assertEquals(View.GONE, themes.findViewById(R.id.refreshing_view).getVisibility());
        } finally {
            server.stop(0);
        }
    }
}
