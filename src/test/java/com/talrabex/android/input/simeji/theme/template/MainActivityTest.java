/*
 * Robolectric tests of the home screen. They cover its header button and tab strip, and the static
 * start helper. They cover the splash ad, which shows from the second resume on and on back press,
 * together with the first-start preference. They also cover usage events, which reach a local HTTP
 * server only when the activity stops. The last test points the stat_server_url meta-data at that
 * server through a test helper.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The home screen's start, its splash ad and first-start flag, and its usage statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeScreenShowsHeaderAndTabsAndOpensFromAnyContext() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Apply", ((Button) activity.findViewById(R.id.gallery_list_preview_btn)).getText().toString());
        ViewGroup tabs = activity.findViewById(R.id.view_pager_tabs);
        assertEquals("Themes", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Stickers", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The first tab is already selected though no page change has happened.
        assertTrue(tabs.getChildAt(0).isSelected());

        // Started from the application context, which has no task of its own, the intent has to
        // carry FLAG_ACTIVITY_NEW_TASK.
        MainActivity.start(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void cachedSplashAdShowsFromTheSecondStartOnAndOnBackPress() {
        // The static exit flag is reset so the back-press check sees a real change.
        SplashScene.isExit = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        // The first resume after setup logs nothing under the SplashScene tag, the next one logs
        // once, and by then the first-start flag has been written as false.
        assertTrue(ShadowLog.getLogsForTag("SplashScene").isEmpty());
        controller.pause().resume();
        assertEquals(1, ShadowLog.getLogsForTag("SplashScene").size());
        assertFalse(app.getSharedPreferences("common_preference", 0).getBoolean("first_start", true));

        // A back press sets the exit flag and logs one more splash entry.
        controller.get().onBackPressed();
        assertTrue(SplashScene.isExit);
        assertEquals(2, ShadowLog.getLogsForTag("SplashScene").size());
    }

    @Test
    public void tapsReachTheStatisticsServerInOrderWhenTheActivityStops() throws Exception {
        // Forced, so batch mode cannot keep old events in the queue to mix with this test's body.
        StatisticUtil.sendRealLog(app, true); // what earlier tests in this process left waiting
        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, which is read back to build the meta-data URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stat", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // Status 204 with length -1 sends no response body. The body is queued only after the
            // exchange closes, so the test thread always sees it whole.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            received.add(body.toString(StandardCharsets.UTF_8));
        });
        server.start();
        try {
            TestSupport.setMetaData("stat_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/stat");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Four header taps follow: with the keyboard missing (install, then no), then
            // installed but not current, then current, and then a result broadcast.
            activity.findViewById(R.id.header_view).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.action_install).performClick();
            activity.findViewById(R.id.header_view).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.action_no).performClick();
            ApplyThemeTest.installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE, false);
            activity.findViewById(R.id.header_view).performClick();
            ApplyThemeTest.installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE, true);
            activity.findViewById(R.id.header_view).performClick();
            app.sendBroadcast(new Intent(ApplyThemeTest.ACTION_APPLY_RESULT));
            shadowOf(Looper.getMainLooper()).idle();
            // No post is made while the activity is still running.
            assertTrue(received.isEmpty());
            controller.pause().stop();
            // The whole sequence arrives as one body, one line per event in tap order, within five
            // seconds of stop. poll returns null on timeout, which fails the comparison.
            assertEquals("100006\n100002\n100004\n100006\n100002\n100005\n100006\n100007\n100006\n100003\n200002,yes\n",
                received.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stopping with delay 0 frees the port even when an assertion has failed.
            server.stop(0);
        }
    }
}
