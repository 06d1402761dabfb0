/*
 * Robolectric tests drive the login flow from the game activity. They open the choice dialog,
 * click its buttons by label, feed results to M6_ZaloLoginActivity, and check both what reaches
 * the game in OgreInstanceActivity.sentToGame and what a registered OnLoginListener records in
 * events. Each test starts a fresh game server and activity and clears the Zalo callback. Tests
 * that need fixed answers stop that server and start a TestSupport.FixedServer, which replies in
 * order and records the posted fields.
 */
package com.android.m6.guestlogin;

import static com.calrania.Ogre.xtxj.TestSupport.click;
import static com.calrania.Ogre.xtxj.TestSupport.texts;
import static com.calrania.Ogre.xtxj.TestSupport.topDialog;
import static com.calrania.Ogre.xtxj.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.utils.ShareReference;
import com.calrania.Ogre.xtxj.GameServer;
import com.calrania.Ogre.xtxj.OgreInstanceActivity;
import com.calrania.Ogre.xtxj.QuDaoActivity;
import com.calrania.Ogre.xtxj.TestSupport;
import com.vng.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.com.quadeno.corelogin.data.M6_LoginRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GameServer server;
    private TestSupport.FixedServer fixed;
    private QuDaoActivity game;
    /**
     * A shared static list of the login strings the game received; setUp clears it because it
     * outlives each test.
     */
    private final List<String> sent = OgreInstanceActivity.sentToGame;
    /**
     * The lines recorded by listen and recorder, compared through the list's toString, such as
     * "[ok 123456]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.gameServer();
        sent.clear();
        // Clears any Zalo callback that an earlier test left in the static field.
        M6_LoginRequest.zalologinlistener = null;
        game = Robolectric.buildActivity(QuDaoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Only some tests create a FixedServer.
        if (fixed != null) fixed.stop();
    }

    @Test
    public void guestButtonCreatesGuestAndSendsItToGame() {
        game.openSDKLogin();
        until(() -> topDialog() != null);
        // The dialog's texts joined by " | ": the title first, then the buttons in their layout
        // order.
        assertEquals("Đăng nhập | Zalo | Chơi ngay", texts(topDialog()));
        click("Chơi ngay");
        until(() -> !sent.isEmpty());
        // The game gets a login string with code 0 and a list that ends in the user id's digits,
        // which userId extracts.
        assertTrue(sent.get(0), sent.get(0).matches("0 \\[password, [0-9a-f]+, username, \\d+\\]"));
        // The new guest was written to the guest account file.
        assertTrue(ShareReference.checkExist(game));
    }

    @Test
    public void returningGuestLogsInAgainAndLogOutShowsChoiceAgain() {
        String user = guestLogin();
        game.openSDKLogin();
        until(() -> !sent.isEmpty());
        // With a stored guest channel, no dialog appears and the same user is sent again.
        assertNull(topDialog());
        assertEquals(user, userId(sent.remove(0)));

        // Logout clears the channel but keeps the guest file, so the choice comes back and the
        // same user id returns.
        game.logOut();
        game.openSDKLogin();
        until(() -> topDialog() != null);
        click("Chơi ngay");
        until(() -> !sent.isEmpty());
        assertEquals(user, userId(sent.remove(0)));
    }

    @Test
    public void zaloButtonLogsInWithZaloAccount() {
        listen();
        Activity zalo = zaloLogin();
        // The uid is a long extra; it reaches onLoginSuccessful as the socialID "123456".
        answer(zalo, new Intent().putExtra("uid", 123456L).putExtra("code", "CODE1"));
        until(() -> !sent.isEmpty());
        assertEquals("[ok 123456]", events.toString());
        assertTrue(sent.get(0), sent.get(0).matches("0 \\[password, [0-9a-f]+, username, \\d+\\]"));
        assertTrue(zalo.isFinishing());

        // the next openSDKLogin goes to Zalo again, without the choice
        game.openSDKLogin();
        // The stored zalo channel sends the next login straight to M6_ZaloLoginActivity.
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(M6_ZaloLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(topDialog());
    }

    @Test
    public void zaloBackRejectAndErrorsCancelLogin() {
        listen();
        // Each of these codes must end as a single cancel, with no failure reported.
        for (int error : new int[]{-1111, -1114, 2, -1023, -1011}) {
            events.clear();
            Activity zalo = zaloLogin();
            answer(zalo, new Intent().putExtra("error", error));
            assertEquals(error + "", "[canceled]", events.toString());
            assertTrue(zalo.isFinishing());
        }
    }

    @Test
    public void zaloSessionErrorAuthenticatesAgain() {
        listen();
        Activity zalo = zaloLogin();
        // This code leaves the listener untouched, and the activity opens Zalo's login screen
        // again; the next answer completes the login.
        answer(zalo, new Intent().putExtra("error", -1004));
        assertTrue(events.isEmpty());
        answer(zalo, new Intent().putExtra("uid", 123456L).putExtra("code", "CODE1"));
        until(() -> !events.isEmpty());
        assertEquals("[ok 123456]", events.toString());
    }

    @Test
    public void zaloOtherErrorShowsItsMessageAndCancelsLogin() {
        listen();
        Activity zalo = zaloLogin();
        answer(zalo, new Intent().putExtra("error", -1201).putExtra("message", "Tài khoản bị khóa"));
        // The error's own message appears in a dialog with the OK label, and the login is still
        // reported as canceled.
        assertEquals("Tài khoản bị khóa | Đồng ý", texts(topDialog()));
        assertTrue(zalo.isFinishing());
        assertEquals("[canceled]", events.toString());
    }

    @Test
    public void zaloThatCannotStartCancelsLogin() {
        listen();
        // Zalo initialized with null cannot start, so the activity finishes at once.
        ZaloSDK.Instance.initialize(null);
        assertTrue(zaloLogin().isFinishing());
        assertEquals("[canceled]", events.toString());
    }

    @Test
    public void changedGuestFileFailsWithoutServer() throws Exception {
        listen();
        server.stop();
        fixed = new TestSupport.FixedServer("{}");
        // Only two dash-separated parts, so the stored guest is rejected before any request.
        ShareReference.writeFile(game, shift("123456-abc"));
        game.openSDKLogin();
        until(() -> topDialog() != null);
        click("Chơi ngay");
        until(() -> !events.isEmpty());
        assertEquals("[-4 Data changed]", events.toString());
        assertTrue(fixed.requests.isEmpty());
    }

    @Test
    public void serverErrorAndBadAnswerReachListenerForNewAndReturningGuest() throws Exception {
        listen();
        server.stop();
        String error = "{\"returnCode\":\"-9\",\"message\":\"Bảo trì\"}";
        // Answers served in order: a server error, then text that is not JSON, then the same pair
        // again.
        fixed = new TestSupport.FixedServer(error, "oops", error, "oops");
        String dataError = game.getString(R.string.mto_data_error);
        // The first pass has no guest file, so a new guest is created; the second uses a valid
        // three-part file for a returning guest.
        for (String file : new String[]{null, shift("123456-abc-s1")}) {
            if (file != null) ShareReference.writeFile(game, file);
            // -9 comes from the returnCode, and -3 from the answer that could not be parsed.
            for (String expected : new String[]{"-9 Bảo trì", "-3 " + dataError}) {
                events.clear();
                guestLogin();
                assertEquals("[" + expected + "]", events.toString());
            }
        }
        // Request 1 is the second new-guest attempt; request 2 is the first returning-guest
        // attempt and carries the file's userID and sessionID.
        assertEquals("Createv2.RequestLogin", fixed.requests.get(1).get("do"));
        assertEquals("Createv2.SendUserID", fixed.requests.get(2).get("do"));
        assertEquals("123456-abc", fixed.requests.get(2).get("userID"));
        assertEquals("s1", fixed.requests.get(2).get("sessionID"));
    }

    @Test
    public void unreachableServerReportsNetworkError() {
        listen();
        server.stop();
        guestLogin();
        // A stopped server gives exactly one failure, and it carries the network error message.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).endsWith(" " + game.getString(R.string.mto_network_error)));
    }

    @Test
    public void mappingNeedsBothFieldsThenMapsGuestToAccount() {
        String user = guestLogin();
        M6_GuestLogin.mappingAccount(recorder());
        Dialog form = topDialog();
        // With an empty password, a message dialog must appear and the form must stay.
        fill("acc0", "");
        click("Xác nhận");
        assertEquals("Vui lòng nhập tài khoản và mật khẩu. | Đồng ý", texts(topDialog()));
        // OK on the message closes only the message; the form is still showing.
        click("Đồng ý");
        assertTrue(form.isShowing());

        fill("acc1", "pw1");
        click("Xác nhận");
        until(() -> !events.isEmpty());
        // recorder sees the short user id, with the account name as userName.
        assertEquals("[" + user + " acc1]", events.toString());
        assertFalse(form.isShowing());
    }

    @Test
    public void recoverAfterReinstallGivesMappedGuestBack() {
        String user = guestLogin();
        M6_GuestLogin.mappingAccount(recorder());
        fill("acc1", "pw1");
        click("Xác nhận");
        until(() -> !events.isEmpty());
        // Deleting the guest file leaves no stored guest, as after a reinstall.
        assertTrue(new File(game.getFilesDir(), "m6_guest").delete());

        events.clear();
        M6_GuestLogin.recoverAccount(game, recorder());
        fill("acc1", "pw1");
        click("Xác nhận");
        until(() -> !events.isEmpty());
        assertEquals("[" + user + " acc1]", events.toString());
        // Recovery rewrote the file, so a fresh guest login returns the mapped user.
        assertEquals(user, guestLogin());
    }

    /** Logs in as guest through the choice; the user id sent to the game (null if none). */
    private String guestLogin() {
        // The number of events before the click, so that a failure from this login can be
        // detected.
        int before = events.size();
        // switchSDKLogin shows the choice dialog even when a channel is stored.
        game.switchSDKLogin();
        until(() -> topDialog() != null);
        click("Chơi ngay");
        // Ends either on a login sent to the game or on a new event, such as a failure.
        until(() -> !sent.isEmpty() || events.size() > before);
        return sent.isEmpty() ? null : userId(sent.remove(0));
    }

    private static String userId(String sentLogin) {
        // Keeps the digits that follow "username, " before the closing bracket.
        return sentLogin.replaceAll(".*username, (\\d+)\\]", "$1");
    }

    /**
     * The same encoding as the guest file: 100 is added to each char.
     */
    private static String shift(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] += 100;
        return new String(chars);
    }

    /** Clicks Zalo in the choice and starts the activity that it asks for. */
    private Activity zaloLogin() {
        game.switchSDKLogin();
        until(() -> topDialog() != null);
        click("Zalo");
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(M6_ZaloLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLogin", false));
        // Builds the activity from the captured intent, because Robolectric only records the
        // activities that were started.
        return Robolectric.buildActivity(M6_ZaloLoginActivity.class, intent).setup().get();
    }

    /** Answers the Zalo screen that zalo started. */
    private static void answer(Activity zalo, Intent data) {
        // The Zalo activity must have started Zalo's login screen for a result with the SDK's
        // request code.
        ShadowActivity.IntentForResult screen = shadowOf(zalo).getNextStartedActivityForResult();
        assertEquals(ZaloSDK.ACTION_LOGIN, screen.intent.getAction());
        assertEquals(ZaloSDK.REQUEST_CODE, screen.requestCode);
        // Delivers data as that screen's result, always with RESULT_OK; errors travel in the error
        // extra.
        shadowOf(zalo).callOnActivityResult(ZaloSDK.REQUEST_CODE, Activity.RESULT_OK, data);
    }

    private static void fill(String account, String password) {
        // The form's first two children are the account and password fields, in the order
        // RegisterUI adds them.
        ViewGroup form = (ViewGroup) ((ViewGroup) topDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText(password);
    }

    /** Records logins: "ok socialID" (passed on to the game), "code message", "canceled". */
    private void listen() {
        M6_LoginManager.getInstance().registerLoginListener(new M6_LoginManager.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userID, String userName, String sessionID, String type,
                                          String country, String token, String expiry, String code, String socialID) {
                events.add("ok " + socialID);
                // Also passes the success on to the game, so sentToGame gets the login string.
                game.onLoginSuccessful(userID, userName, sessionID, type, country, token, expiry, code, socialID);
            }

            @Override
            public void onLoginFailed(int error, String message) {
                events.add(error + " " + message);
            }

            @Override
            public void onLoginCanceled() {
                events.add("canceled");
            }
        });
    }

    /**
     * A single recorder serves both the mapping calls and the recovery calls.
     */
    private interface Recorder extends M6_MappingListener, M6_RecoverListener {
    }

    /** Records "userID userName" or "code message". */
    private Recorder recorder() {
        return new Recorder() {
            @Override
            public void onResult(String userID, String userName, String sessionID, int map) {
                events.add(userID + " " + userName);
            }

            @Override
            public void onError(String code, String message) {
                events.add(code + " " + message);
            }
        };
    }
}
