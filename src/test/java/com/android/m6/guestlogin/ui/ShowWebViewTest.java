/*
 * Drives ShowWebView's dialogs under Robolectric and checks the URL their WebView loads and how
 * they close. The first test logs in a guest through the game's SDK login dialog against a local
 * GameServer, then parses the signed query string that show builds for that user. Every test
 * checks that closing dismisses the dialog and calls the close listener exactly once; closed
 * counts those calls.
 */
package com.android.m6.guestlogin.ui;

import static com.calrania.Ogre.xtxj.TestSupport.click;
import static com.calrania.Ogre.xtxj.TestSupport.topDialog;
import static com.calrania.Ogre.xtxj.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.model.MD5Utils;
import com.calrania.Ogre.xtxj.GameServer;
import com.calrania.Ogre.xtxj.OgreInstanceActivity;
import com.calrania.Ogre.xtxj.QuDaoActivity;
import com.calrania.Ogre.xtxj.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewTest {
    private GameServer server;
    private QuDaoActivity game;
    /**
     * This is the static list the game activity fills with messages to the engine. It outlives
     * each test, so setUp clears it.
     */
    private final List<String> sent = OgreInstanceActivity.sentToGame;
    private int closed;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity so that the login request has somewhere to go;
        // tearDown stops it.
        server = TestSupport.gameServer();
        sent.clear();
        game = Robolectric.buildActivity(QuDaoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showLoadsSignedPageOfLoggedInUserAndCloseButtonCloses() {
        game.openSDKLogin();
        until(() -> topDialog() != null);
        click("Chơi ngay");
        until(() -> !sent.isEmpty());
        // Splitting on runs of brackets, commas and spaces gives the pieces the note lists, so
        // index 2 is the session token and index 4 is the user id.
        String[] user = sent.get(0).split("[\\[\\], ]+"); // 0, password, SESSION, username, UID

        ShowWebView.show(game, "Người A", "12", "G&1", "S7", "R9", () -> closed++);
        Dialog dialog = topDialog();
        WebView web = webView(dialog);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constants.getURL(game) + "?do=WebView.show&"));
        Map<String, String> query = new HashMap<>();
        // The query is split by hand, without decoding, so the encoded forms can be compared: a
        // space becomes + and & becomes %26, while the signature is built from the raw values.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : null);
        }
        assertEquals(user[2], query.get("token"));
        assertEquals(user[4], query.get("userId"));
        assertEquals("guest", query.get("accType"));
        assertEquals("Ng%C6%B0%E1%BB%9Di+A", query.get("rolename"));
        assertEquals("G%261", query.get("guild"));
        assertEquals("S7", query.get("serverid"));
        assertEquals("R9", query.get("roleID"));
        // The signature is the MD5 of the raw fields, each followed by #, in this order. The guild
        // stays as "G&1", one empty field appears as a lone #, and the payment secret comes last
        // with no #.
        assertEquals(MD5Utils.md5(new String[]{"#xtxj#", "Người A#", "12#", "G&1#", "S7#", user[4] + "#", "guest#", "#",
                "R9#", Constants.SECRETKEY_PAYMENT(game)}), query.get("sig"));

        // The close control is the second child of the WebView's parent. Clicking it dismisses the
        // dialog and fires the listener once.
        assertTrue(((ImageView) ((ViewGroup) web.getParent()).getChildAt(1)).performClick());
        assertFalse(dialog.isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void backKeyClosesAndTellsListener() {
        ShowWebView.show(game, "A", "1", "", "S1", "R1", () -> closed++);
        Dialog dialog = topDialog();
        // The WebView handles the back key itself and returns true, and closing goes through the
        // same listener.
        assertTrue(webView(dialog).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void loadWebViewLoadsUrlAsGivenAndCloses() {
        // LoadWebView loads the URL exactly as given, with the space left unencoded. By contrast,
        // show builds and encodes its own query.
        ShowWebView.LoadWebView(game, "http://127.0.0.1/help?x=a b", () -> closed++);
        Dialog dialog = topDialog();
        WebView web = webView(dialog);
        assertEquals("http://127.0.0.1/help?x=a b", shadowOf(web).getLastLoadedUrl());
        assertTrue(((ImageView) ((ViewGroup) web.getParent()).getChildAt(1)).performClick());
        assertFalse(dialog.isShowing());
        assertEquals(1, closed);
    }

    private static WebView webView(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
