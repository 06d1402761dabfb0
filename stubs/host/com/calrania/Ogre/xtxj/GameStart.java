// The start: launches QuDaoActivity under Robolectric as Android would, with the game server
// stand-in listening, then plays the native game's part from standard input (see README).
package com.calrania.Ogre.xtxj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Activity zaloWaiting;
    private int dialogsSeen;

    public static void main(String[] args) {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        GameServer server = new GameServer(new URL(Constants.getURL(app)).getPort(), Constants.SECRETKEY_PAYMENT(app));
        try {
            launch(new Intent(app, QuDaoActivity.class));
            settle(server);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                try {
                    step(line.split(" +"), line);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                settle(server);
            }
        } finally {
            server.stop();
        }
    }

    private void step(String[] w, String line) throws Exception {
        if (w[0].equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(w[1]) * 1000)));
        } else if (w[0].equals("click")) {
            String text = line.substring(line.indexOf(' ') + 1).trim();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                View button = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text) : null;
                if (button != null) {
                    button.performClick();
                    return;
                }
            }
            System.out.println("no button shows " + text);
        } else if (w[0].equals("zalo")) {
            if (zaloWaiting == null) {
                System.out.println("no Zalo login screen is waiting");
                return;
            }
            Intent data = new Intent();
            if (w[1].equals("error")) {
                data.putExtra("error", Integer.parseInt(w[2]));
                if (w.length > 3) data.putExtra("message", line.split(" +", 4)[3]);
            } else {
                data.putExtra("uid", Long.parseLong(w[1])).putExtra("code", w[2]).putExtra("channel", "app");
            }
            Activity waiting = zaloWaiting;
            zaloWaiting = null;
            shadowOf(waiting).callOnActivityResult(ZaloSDK.REQUEST_CODE, Activity.RESULT_OK, data);
        } else {
            call(w);
        }
    }

    /** Calls QuDaoActivity's public method w[0] with the other words as its arguments. */
    private void call(String[] w) throws Exception {
        for (Method m : QuDaoActivity.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(w[0]) || types.length != w.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String a = w[i + 1];
                Class<?> t = types[i];
                args[i] = t == int.class ? Integer.valueOf(a) : t == long.class ? Long.valueOf(a)
                        : t == float.class ? Float.valueOf(a) : t == double.class ? Double.valueOf(a)
                        : t == boolean.class ? Boolean.valueOf(a) : a;
            }
            Object result = m.invoke(QuDaoActivity.gameActive, args);
            if (result != null) System.out.println("returns " + result);
            return;
        }
        System.out.println("QuDaoActivity has no public " + w[0] + " with " + (w.length - 1) + " arguments");
    }

    private View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void launch(Intent intent) {
        activities.add(Robolectric.buildActivity(classOf(intent), intent).setup());
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app until it is idle and its server calls are answered, then shows what appeared. */
    private void settle(GameServer server) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, rounds = 0; quiet < 10 && rounds < 1000; rounds++) {
            looper.idle();
            boolean busy = false;
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; busy = true) {
                if (started.getComponent() != null) {
                    launch(started);
                } else if (ZaloSDK.ACTION_LOGIN.equals(started.getAction())) {
                    zaloWaiting = activities.get(activities.size() - 1).get();
                    System.out.println("Zalo login screen is waiting (zalo UID CODE, or zalo error N [MESSAGE])");
                }
            }
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    activities.remove(i).pause().stop().destroy();
                    busy = true;
                }
            }
            Thread.sleep(20);
            quiet = busy || !looper.isIdle() || server.pending() > 0 ? 0 : quiet + 1;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            List<String> texts = new ArrayList<>();
            collect(shown.get(dialogsSeen).getWindow().getDecorView(), texts);
            if (!texts.isEmpty()) System.out.println("dialog: " + String.join(" | ", texts));
        }
    }

    private void collect(View view, List<String> texts) {
        if (view instanceof WebView) {
            System.out.println("web view loads " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            texts.add("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
