/*
 * Tests SO6Wallet's payment flow against local HTTP servers. The flow is a request to
 * /wallet/balance, a dialog chosen from its answer, a purchase through ZmpService, and then polls
 * of /wallet/memcache whose answers decide the outcome reported to an SO6WalletListener.
 * ZmpService.payer is a static hook that tests replace to record or fake the purchase. tearDown
 * restores the value saved in setUp and stops whichever server the test started. events records
 * listener calls and fake payer calls as strings, so a whole outcome can be compared at once.
 */
package vn.com.quadeno.so6wallet;

import static com.calrania.Ogre.xtxj.TestSupport.click;
import static com.calrania.Ogre.xtxj.TestSupport.texts;
import static com.calrania.Ogre.xtxj.TestSupport.topDialog;
import static com.calrania.Ogre.xtxj.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.model.MD5Utils;
import com.calrania.Ogre.xtxj.GameServer;
import com.calrania.Ogre.xtxj.OgreInstanceActivity;
import com.calrania.Ogre.xtxj.QuDaoActivity;
import com.calrania.Ogre.xtxj.TestSupport;
import com.calrania.Ogre.xtxj.TestSupport.FixedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtResult;
import vn.zg.py.zmpsdk.entity.google.Purchase;
import vn.zg.py.zmpsdk.utils.HMACUtil;

@RunWith(RobolectricTestRunner.class)
public class SO6WalletTest {
    /**
     * A balance answer with ErrorCode 2, which in these tests goes straight to the purchase with
     * no confirm dialog. Its wTransID, W9, is the id that memcache polls later carry.
     */
    private static final String PAY = balance("2", "");
    private QuDaoActivity game;
    private ZmpService.Payer unpaid;
    private GameServer server;
    private FixedServer fixed;
    private final List<String> events = new ArrayList<>();
    private final SO6WalletListener listener = new SO6WalletListener() {
        public void onWalletSuccess() { events.add("success"); }
        public void onWalletFailure() { events.add("failure"); }
        public void onWalletCancelled() { events.add("cancelled"); }
        public void onWalletProcessing() { events.add("processing"); }
    };

    @Before
    public void setUp() {
        unpaid = ZmpService.payer;
        OgreInstanceActivity.sentToGame.clear();
        game = Robolectric.buildActivity(QuDaoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ZmpService.payer = unpaid;
        if (server != null) server.stop();
        if (fixed != null) fixed.stop();
    }

    /**
     * Every answer built here carries wTransID W9 and Embedded_data e. The case without them is
     * written out by hand in the table below.
     */
    private static String balance(String code, String content) {
        return "{\"ErrorCode\":\"" + code + "\",\"Content\":\"" + content
                + "\",\"wTransID\":\"W9\",\"Embedded_data\":\"e\"}";
    }

    /**
     * Passing null for billing leaves ErrorCodeBilling out entirely, as the pending answers do.
     */
    private static String poll(String code, String billing, String content) {
        return "{\"ErrorCode\":\"" + code + "\",\"Content\":\"" + content + "\""
                + (billing == null ? "" : ",\"ErrorCodeBilling\":\"" + billing + "\"") + "}";
    }

    private static boolean shows(String text) {
        Dialog top = topDialog();
        return top != null && texts(top).contains(text);
    }

    @Test
    public void gamePayAsksBalanceThenBillingAndShowsUnpaid() throws Exception {
        // The real GameServer is used first, so that a guest login yields a user name to check the
        // purchase info against.
        server = TestSupport.gameServer();
        game.openSDKLogin();
        until(() -> topDialog() != null);
        click("Chơi ngay");
        until(() -> !OgreInstanceActivity.sentToGame.isEmpty());
        // Takes everything after "username, " up to the final ] of the first message to the game.
        String user = OgreInstanceActivity.sentToGame.get(0).replaceAll(".*username, (.*)\\]", "$1");
        game.setStringValue("r@ROLE1@x@S7@a@b@c@d@e@f@g@h@i@j@k@l@m", 9999);
        List<ZPPtInfo> paid = new ArrayList<>();
        // Wraps the real payer so the ZPPtInfo is captured and the payer still runs; it ends in
        // the cancel question this test waits for.
        ZmpService.payer = (a, info, l) -> {
            paid.add(info);
            unpaid.py(a, info, l);
        };

        game.pay(20000, "A12-p3", "Gem");
        until(() -> shows("Payment hủy bỏ?"));
        ZPPtInfo info = paid.get(0);
        // The product code "A12-p3" splits at '-': A12 becomes embedData and p3 becomes skuID. The
        // mac is HMAC variant 1 keyed with PRIVATE_KEY_1.
        assertEquals("p3", info.skuID);
        assertEquals(20000, info.amount);
        assertEquals("A12", info.embedData);
        assertEquals(user, info.appUser);
        assertEquals(SO6Wallet.generateHMAC(info, 1, Constants.PRIVATE_KEY_1(game)), info.mac);
        click("Đồng ý");

        server.stop();
        server = null;
        fixed = new FixedServer(PAY);
        // The codes "A12-" and "A12" send no request, so only the third pay, which has both parts,
        // reaches the server, and exactly one request is recorded.
        game.pay(20000, "A12-", "Gem");
        game.pay(20000, "A12", "Gem");
        game.pay(20000, "A12-p3", "Gem");
        until(() -> shows("Payment hủy bỏ?"));
        assertEquals(1, fixed.requests.size());
        Map<String, String> r = fixed.requests.get(0);
        assertEquals("/wallet/balance", r.get("path"));
        assertEquals(user, r.get("UserID"));
        assertEquals("p3", r.get("ItemID"));
        assertEquals("20000", r.get("Amount"));
        assertEquals("S7", r.get("ServerID"));
        assertEquals("A12", r.get("appTransID"));
        assertEquals("android", r.get("os_name"));
        // Sig is the MD5 of user, appTransID, item, server, game id, amount and payment secret, in
        // that order.
        assertEquals(MD5Utils.md5(new String[]{user, "A12", "p3", "S7", Constants.GAMEID(game), "20000",
                Constants.SECRETKEY_PAYMENT(game)}), r.get("Sig"));
    }

    @Test
    public void balanceAnswerDecidesDialogAndOutcome() throws Exception {
        SO6Wallet.initialize(listener, true);
        ZmpService.payer = (a, info, l) -> events.add("pay " + info.appTransID);
        // Each row holds a server answer, the text the dialog must start with, the button to press
        // and the single expected event. Code 1 asks for confirmation and then cancels or pays
        // with W9. Code 3 reports success and code 7 reports cancelled. Code 3 without wTransID
        // fails behind an error prefix, and an empty answer (status 500) names the app transaction
        // A12.
        String[][] cases = {
                {balance("1", "Nạp?"), "Nạp? | Hủy | Xác nhận", "Hủy", "cancelled"},
                {balance("1", "Nạp?"), "Nạp? | Hủy | Xác nhận", "Xác nhận", "pay W9"},
                {balance("3", "Xong"), "Xong | Đồng ý", "Đồng ý", "success"},
                {balance("7", "Lỗi"), "Lỗi | Đồng ý", "Đồng ý", "cancelled"},
                {"{\"ErrorCode\":\"3\",\"Content\":\"Xong\"}", "Có lỗi khi xử lý giao dịch: ", "Đồng ý", "failure"},
                {"", "Không kết nối được máy chủ thanh toán. Mã giao dịch: A12 | Đồng ý", "Đồng ý", "cancelled"},
        };
        // The eight-argument show sends os_name android and the nine-argument show sends none, so
        // every row runs with both.
        for (boolean osName : new boolean[]{true, false}) {
            for (String[] c : cases) {
                events.clear();
                fixed = new FixedServer(c[0]);
                if (osName) SO6Wallet.show(game, "u", "S7", "20000", "p3", "Gem", "A12", "");
                else SO6Wallet.show(game, "u", "S7", "20000", "p3", "Gem", "A12", "", "");
                until(() -> shows(c[2]));
                assertTrue(texts(topDialog()), texts(topDialog()).startsWith(c[1]));
                click(c[2]);
                // The answer is the assertion message, so a failure names the row that broke.
                assertEquals(c[0], List.of(c[3]), events);
                assertEquals(osName ? "android" : null, fixed.requests.get(0).get("os_name"));
                fixed.stop();
                fixed = null;
            }
        }
    }

    /** Pays through show() with the given answers; gives the outcome, the paths asked and the last dialog. */
    private String paid(boolean sms, String... answers) throws Exception {
        // Installs a payer that either gives the SMS callback with the transaction id or completes
        // with a 20000 VND purchase. It then runs show, presses the button on the final dialog and
        // returns the events, the request paths and that dialog's text.
        SO6Wallet.initialize(listener, true);
        ZmpService.payer = (a, info, l) -> {
            if (sms) {
                l.onSMSCallBack(info.appTransID);
                return;
            }
            ZPPtResult result = new ZPPtResult();
            result.purchase = new Purchase("{\"amount\":20000,\"currency\":\"VND\"}");
            l.onComplete(result);
        };
        events.clear();
        fixed = new FixedServer(answers);
        SO6Wallet.show(game, "u", "S7", "20000", "p3", "Gem", "A12", "");
        until(() -> shows("Đồng ý"));
        String text = texts(topDialog());
        // The listener has not been told anything yet; the outcome is reported only after the
        // button is pressed.
        assertTrue(events.toString(), events.isEmpty());
        click("Đồng ý");
        List<String> paths = new ArrayList<>();
        for (Map<String, String> r : fixed.requests) {
            paths.add(r.get("path").replace("/wallet/", ""));
            // Memcache polls carry the user and wallet transaction W9, signed with the MD5 of the
            // two. Balance requests carry the amount and the app transaction id.
            if (r.get("path").endsWith("memcache")) {
                assertEquals("u", r.get("UserID"));
                assertEquals("W9", r.get("TransactionID"));
                assertEquals(MD5Utils.md5(new String[]{"u", "W9"}), r.get("Sig"));
            } else {
                assertEquals("20000", r.get("Amount"));
                assertEquals("A12", r.get("appTransID"));
            }
        }
        fixed.stop();
        fixed = null;
        return events + " " + paths + " " + text;
    }

    @Test
    public void paidPurchasePollsMemcacheForTheOutcome() throws Exception {
        String done = poll("1", "3", "Giao dịch thành công");
        String pending = poll("-1", null, "");
        // Code 1 with billing 3 means success after a single poll.
        assertEquals("[success] [balance, memcache] Giao dịch thành công | Đồng ý", paid(false, PAY, done));
        // Billing 5 means failure, shown with the answer's own content.
        assertEquals("[failure] [balance, memcache] Bị từ chối | Đồng ý",
                paid(false, PAY, poll("1", "5", "Bị từ chối")));
        // Billing 1 leads to a second balance request, whose code 3 settles the purchase as
        // success.
        assertEquals("[success] [balance, memcache, balance] Xong | Đồng ý",
                paid(false, PAY, poll("1", "1", ""), balance("3", "Xong")));
        assertEquals("[success] [balance, memcache, memcache] Giao dịch thành công | Đồng ý",
                paid(false, PAY, pending, done));
        // FixedServer keeps repeating pending, yet only two memcache requests are made, so a paid
        // purchase polls at most twice and then reports processing.
        assertEquals("[processing] [balance, memcache, memcache] Giao dịch W9 đang được xử lý. | Đồng ý",
                paid(false, PAY, pending, pending));
        // An empty memcache answer gives failure and a message naming W9.
        assertEquals("[failure] [balance, memcache] Không kết nối được máy chủ thanh toán. Mã giao dịch: W9 | Đồng ý",
                paid(false, PAY, ""));
    }

    @Test
    public void smsPaymentPollsAndAcceptsPendingWithoutBillingCode() throws Exception {
        String pending = poll("-1", null, "");
        // For SMS, two pending answers end in failure with a different message, not in processing.
        assertEquals("[failure] [balance, memcache, memcache] Giao dịch W9 chưa hoàn tất, vui lòng thử lại sau. | Đồng ý",
                paid(true, PAY, pending, pending));
        assertEquals("[success] [balance, memcache, memcache] Giao dịch thành công | Đồng ý",
                paid(true, PAY, pending, poll("1", "3", "Giao dịch thành công")));
    }

    @Test
    public void generateHmacMacsTheJoinedFields() throws Exception {
        ZPPtInfo info = new ZPPtInfo();
        info.appID = 5;
        info.appTransID = "t1";
        info.appUser = "u";
        info.appTime = 1000;
        info.embedData = "e";
        String algorithm = HMACUtil.HMACS.get(1);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec("k".getBytes(StandardCharsets.UTF_8), algorithm));
        StringBuilder hex = new StringBuilder();
        // Joins appID, appTransID, appUser, appTime, an empty field and embedData with | and MACs
        // the result with HMACS.get(1) over UTF-8. The bytes are then written as lowercase hex.
        for (byte b : mac.doFinal("5|t1|u|1000||e".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), SO6Wallet.generateHMAC(info, 1, "k"));
    }

    @Test
    public void addMoneyKeepsARunningTotal() {
        SO6Wallet wallet = new SO6Wallet();
        wallet.addMoney(game, 500);
        wallet.addMoney(game, 300);
        wallet.addMoney(game, -100);
        // 500 + 300 - 100 = 700: a negative amount subtracts, and the total is kept as the long
        // ZDice_amount in the zacCookie preferences.
        assertEquals(700, game.getSharedPreferences("zacCookie", Context.MODE_PRIVATE).getLong("ZDice_amount", 0));
    }

    @Test
    public void showDialogShowsResultThenLogUntilClosed() {
        new SO6Wallet().showDialog(game, "log", "result");
        Dialog dialog = topDialog();
        // The body shows result followed directly by log, with no separator, between the title and
        // the close button.
        assertEquals("Thông báo | resultlog | Đóng", texts(dialog));
        click("Đóng");
        assertFalse(dialog.isShowing());
    }
}
