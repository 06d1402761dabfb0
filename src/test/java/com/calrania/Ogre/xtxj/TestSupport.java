/*
 * Helpers shared by the Robolectric tests for waiting on asynchronous work, reading and pressing
 * dialog views, and answering HTTP requests. until keeps idling the main looper, because answers
 * from the local servers are delivered on it. topDialog, texts and click all walk the newest
 * showing dialog's view tree through collect. FixedServer and gameServer listen on the port in the
 * app's configured game URL, so requests the app sends there reach them.
 */
package com.calrania.Ogre.xtxj;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.android.m6.guestlogin.helper.Constants;

/** Shared by the tests: waiting for server answers, dialogs, and a server of fixed answers. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until done holds (server answers arrive on it), 20 s at most. */
    public static void until(BooleanSupplier done) {
        // Polls every 20 ms, idling the looper before each check so that posted callbacks run, and
        // fails with "timed out" after 20000 ms.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the sleep becomes a test failure.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The port that the settings name for the game server. */
    public static int port() throws IOException {
        // Only the port of the configured URL is used; URL.getPort gives -1 if the URL names no
        // port.
        return new URL(Constants.getURL(RuntimeEnvironment.getApplication())).getPort();
    }

    public static GameServer gameServer() throws IOException {
        // GameServer gets the same payment secret the app signs with, so it can work with the
        // app's signed requests.
        return new GameServer(port(), Constants.SECRETKEY_PAYMENT(RuntimeEnvironment.getApplication()));
    }

    /** The newest dialog that is showing, or null. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dialogs that are no longer showing, since the
        // shadow's list can still hold them.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The texts that a dialog shows, buttons included, joined with " | ". */
    public static String texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts, null);
        return String.join(" | ", texts);
    }

    /** Presses the view that shows text in the top dialog. */
    public static void click(String text) {
        List<View> found = new ArrayList<>();
        // The texts go to a throwaway list and only the views are used. They are in tree order, so
        // the first match wins.
        collect(topDialog().getWindow().getDecorView(), new ArrayList<>(), found);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                assertTrue(view.performClick());
                return;
            }
        }
        fail("no " + text + " in " + texts(topDialog()));
    }

    /**
     * A hidden view and everything under it is skipped, and a TextView with empty text is not
     * collected. Buttons are TextViews, which is how click finds them.
     */
    private static void collect(View view, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) views.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }

    /** A server on the settings' port that gives each request the next of the answers. */
    public static final class FixedServer {
        /**
         * Holds each request's form fields plus its path, in arrival order. The list is
         * thread-safe because the handler runs on the server's threads while the test thread reads
         * it.
         */
        public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        public FixedServer(String... answers) throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            server.createContext("/", exchange -> {
                Map<String, String> form = GameServer.form(exchange);
                form.put("path", exchange.getRequestURI().getPath());
                // The answer is picked before the request is recorded, so the first request gets
                // answers[0]. Once the answers run out the last one repeats; for example, new
                // FixedServer(a, b) answers a, b, b, and so on.
                String answer = answers[Math.min(requests.size(), answers.length - 1)];
                requests.add(form);
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                // An empty answer is sent as status 500 with no body, since a length of -1 tells
                // HttpServer that no body follows.
                exchange.sendResponseHeaders(answer.isEmpty() ? 500 : 200, out.length == 0 ? -1 : out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
        }

        public void stop() {
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
    }
}
