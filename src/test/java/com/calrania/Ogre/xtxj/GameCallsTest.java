/*
 * Exercises QuDaoActivity entry points and checks the side effects they leave in static state.
 * That state covers HTTP requests made by pay, app ids recorded in WXAPIFactory.registered, the
 * screenshot fields on OgreInstanceView and OgreInstanceActivity, and the messages in sentToGame.
 * setUp clears these statics before building a fresh activity, because they outlive a single test.
 */
package com.calrania.Ogre.xtxj;

import static com.calrania.Ogre.xtxj.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private QuDaoActivity game;
    private final List<String> sent = OgreInstanceActivity.sentToGame;

    @Before
    public void setUp() {
        sent.clear();
        WXAPIFactory.registered.clear();
        OgreInstanceView.m_doScreenShot = 0;
        game = Robolectric.buildActivity(QuDaoActivity.class).setup().get();
    }

    @Test
    public void roleDataWithSeventeenFieldsGivesPayItsServer() throws Exception {
        // An empty answer makes FixedServer reply 500, so only the request that pay sent is
        // checked here.
        TestSupport.FixedServer server = new TestSupport.FixedServer("");
        try {
            // This string has sixteen @-separated fields, one short of seventeen, so the balance
            // request is sent without a ServerID.
            game.setStringValue("r@ROLE1@x@S7@a@b@c@d@e@f@g@h@i@j@k@l", 9999);
            game.pay(20000, "A12-p3", "Gem");
            until(() -> server.requests.size() == 1);
            assertFalse(server.requests.get(0).containsKey("ServerID"));

            // With the seventeenth field added, the fourth field, S7, goes to /wallet/balance as
            // ServerID.
            game.setStringValue("r@ROLE1@x@S7@a@b@c@d@e@f@g@h@i@j@k@l@m", 9999);
            game.pay(20000, "A12-p3", "Gem");
            until(() -> server.requests.size() == 2);
            assertEquals("/wallet/balance", server.requests.get(1).get("path"));
            assertEquals("S7", server.requests.get(1).get("ServerID"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void appIdIsRegisteredWithWeChat() {
        // Setting key 9996 and calling initSDK each register the id once more, so registrations
        // pile up instead of being merged.
        game.setStringValue("APPID", 9996);
        assertEquals(Arrays.asList("APPID"), WXAPIFactory.registered);
        game.initSDK("APPID");
        assertEquals(Arrays.asList("APPID", "APPID"), WXAPIFactory.registered);
    }

    @Test
    public void screenshotCallsSetEngineFlagsAndRegion() {
        // do_screenShot sets the engine flag to 1. screenWindowAndShare sets it to 2 and copies
        // its region, share type and share flag into OgreInstanceActivity's statics.
        game.do_screenShot();
        assertEquals(1, OgreInstanceView.m_doScreenShot);
        game.screenWindowAndShare(10, 20, 300, 200, 1, true);
        assertEquals(2, OgreInstanceView.m_doScreenShot);
        assertEquals(Arrays.asList(10, 20, 300, 200, 1), Arrays.asList(OgreInstanceActivity.m_startX,
                OgreInstanceActivity.m_startY, OgreInstanceActivity.m_shotWidth,
                OgreInstanceActivity.m_shotHeight, OgreInstanceActivity.m_shareType));
        assertTrue(OgreInstanceActivity.m_shareFlag);
    }

    @Test
    public void photoAndBatteryAreSentToGame() {
        // getLastPhoto sends its tag with an empty value, sendLastPhoto sends the same tag with
        // the photo string, and battery goes under code 200.
        game.getLastPhoto();
        QuDaoActivity.sendLastPhoto("P");
        QuDaoActivity.sendBattery("80");
        assertEquals(Arrays.asList("202 [getLastPhoto, ]", "202 [getLastPhoto, P]", "200 [battery, 80]"), sent);
    }

    @Test
    public void webViewDialogLoadsUrlAndCloses() {
        WebViewDialog dialog = new WebViewDialog(game, "http://127.0.0.1/page?a=1");
        dialog.show();
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/page?a=1", shadowOf(web).getLastLoadedUrl());
        // The WebViewDialog's close control is its Button, and clicking it dismisses the dialog.
        assertTrue(find(web.getRootView(), Button.class).performClick());
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches the tree depth-first and returns the first view of the given type, or null if there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
