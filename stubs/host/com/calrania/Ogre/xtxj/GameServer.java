// Stand-in for the game's login and wallet server, on this machine: guest accounts, Zalo
// accounts, account mapping and recovery, and wallet transactions, kept in memory.
package com.calrania.Ogre.xtxj;

import com.android.m6.guestlogin.model.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    private final HttpServer server;
    private final String paymentSecret;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger pending = new AtomicInteger();
    private final Map<String, String> guests = new ConcurrentHashMap<>();      // userID -> session
    private final Map<String, String> zaloUsers = new ConcurrentHashMap<>();   // Zalo id -> userID
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();  // account -> password, userID
    private final Map<String, Map<String, String>> transactions = new ConcurrentHashMap<>();

    public GameServer(int port, String paymentSecret) throws IOException {
        this.paymentSecret = paymentSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", exchange -> answer(exchange, "login"));
        server.createContext("/wallet/balance", exchange -> answer(exchange, "balance"));
        server.createContext("/wallet/memcache", exchange -> answer(exchange, "memcache"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests being answered now. */
    public int pending() {
        return pending.get();
    }

    private void answer(HttpExchange exchange, String endpoint) throws IOException {
        pending.incrementAndGet();
        try {
            Map<String, String> form = form(exchange);
            JSONObject json = endpoint.equals("login") ? login(form)
                    : endpoint.equals("balance") ? balance(form) : memcache(form);
            byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
            pending.decrementAndGet();
        }
    }

    /** The form fields of a POST. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        String action = String.valueOf(f.get("do"));
        String time = f.get("timestamp");
        String sig = f.get("sig");
        switch (action) {
            case "Createv2.RequestLogin": {
                if (!MD5Utils.md5(time).equals(sig)) return error("-10", "Sai chữ ký");
                String userID = (100000 + random.nextInt(900000)) + "-" + letters(8);
                return account(userID, "guest", 0);
            }
            case "Createv2.SendUserID": {
                String userID = f.get("userID");
                if (!MD5Utils.md5(new String[]{time, userID, f.get("type")}).equals(sig)) return error("-10", "Sai chữ ký");
                if (!guests.containsKey(userID)) return error("-2", "Tài khoản không tồn tại");
                return account(userID, "guest", mapped(userID) ? 1 : 0);
            }
            case "Createv2.LoginZalo": {
                String zaloID = f.get("zaloID");
                String code = f.get("oauthCode");
                if (!MD5Utils.md5(new String[]{time, zaloID, code}).equals(sig)) return error("-10", "Sai chữ ký");
                if (code == null || code.isEmpty()) return error("-7", "Mã xác thực Zalo không hợp lệ");
                String userID = zaloUsers.computeIfAbsent(zaloID, id -> String.valueOf(100000 + random.nextInt(900000)));
                return account(userID, "zalo_" + zaloID, 1);
            }
            case "Createv2.MappingAccount": {
                String userID = f.get("userID");
                String account = f.get("account");
                if (!MD5Utils.md5(new String[]{time, userID, account}).equals(sig)) return error("-10", "Sai chữ ký");
                if (!String.valueOf(guests.get(userID)).equals(f.get("sessionID"))) return error("-2", "Tài khoản không tồn tại");
                if (accounts.containsKey(account)) return error("-5", "Tài khoản đã được sử dụng");
                accounts.put(account, new String[]{f.get("password"), userID});
                return account(userID, account, 1);
            }
            case "Createv2.RecoverAccount": {
                String account = f.get("account");
                if (!MD5Utils.md5(new String[]{time, account}).equals(sig)) return error("-10", "Sai chữ ký");
                String[] entry = accounts.get(account);
                if (entry == null || !entry[0].equals(f.get("password"))) return error("-6", "Sai tài khoản hoặc mật khẩu");
                return account(entry[1], account, 1);
            }
            default:
                return error("-1", "Yêu cầu không hợp lệ");
        }
    }

    /** A login answer for userID with a new session. */
    private JSONObject account(String userID, String userName, int map) throws JSONException {
        String session = UUID.randomUUID().toString().replace("-", "");
        guests.put(userID, session);
        JSONObject data = new JSONObject().put("userID", userID).put("userName", userName)
                .put("sessionID", session).put("map", String.valueOf(map));
        return new JSONObject().put("returnCode", "1").put("message", "").put("data", data.toString());
    }

    private boolean mapped(String userID) {
        for (String[] entry : accounts.values()) {
            if (entry[1].equals(userID)) return true;
        }
        return false;
    }

    private JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("returnCode", code).put("message", message);
    }

    private String letters(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('a' + random.nextInt(26)));
        return sb.toString();
    }

    private JSONObject balance(Map<String, String> f) throws JSONException {
        String sig = MD5Utils.md5(new String[]{f.get("UserID"), f.get("appTransID"), f.get("ItemID"), f.get("ServerID"),
                f.get("GameID"), f.get("Amount"), paymentSecret});
        JSONObject answer = new JSONObject().put("wTransID", "").put("Embedded_data", "");
        if (!sig.equals(f.get("Sig"))) return answer.put("ErrorCode", "-10").put("Content", "Sai chữ ký");
        String wTransID = "W" + System.currentTimeMillis() + random.nextInt(1000);
        transactions.put(wTransID, f);
        return answer.put("ErrorCode", "2").put("Content", "").put("wTransID", wTransID)
                .put("Embedded_data", f.get("appTransID"));
    }

    private JSONObject memcache(Map<String, String> f) throws JSONException {
        String transID = f.get("TransactionID");
        Map<String, String> order = transactions.get(transID);
        if (!MD5Utils.md5(new String[]{f.get("UserID"), transID}).equals(f.get("Sig"))) {
            return new JSONObject().put("ErrorCode", "-10").put("ErrorCodeBilling", "0").put("Content", "Sai chữ ký");
        }
        if (order == null || !order.get("UserID").equals(f.get("UserID"))) {
            return new JSONObject().put("ErrorCode", "-2").put("ErrorCodeBilling", "0").put("Content", "Không tìm thấy giao dịch");
        }
        return new JSONObject().put("ErrorCode", "1").put("ErrorCodeBilling", "3").put("Content", "Giao dịch thành công")
                .put("Amount", order.get("Amount")).put("ItemID", order.get("ItemID"))
                .put("Channel", "wallet").put("Currency", "VND");
    }
}
