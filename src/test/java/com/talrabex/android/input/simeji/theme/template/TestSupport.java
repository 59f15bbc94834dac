package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting on the main looper, pointing the app's server settings elsewhere, and answering there. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, a little time at a time, until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The real sleep lets network threads progress, and idleFor moves the looper clock by the
        // same 50 ms so delayed posts fire. 100 steps make the 5 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked again so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    static void setMetaData(String key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        // This edits the package info Robolectric holds, so only reads made afterwards see it. The
        // manifest must already define meta-data, or metaData is null.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .applicationInfo.metaData.putString(key, value);
    }

    /** Answers a list request with the given JSON. */
    static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, which differs from the character count for non-ASCII
        // JSON.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
