/*
 * Stands for the app's own backend, which can't be had: the paths of
 * com.dravedex.imageking.net.ApiService under /vipcenter and /partcenter, written from the app's
 * callers. A small HTTP server on this machine that answers every form POST from its own state as
 * {"status":1,"message":"...","data":...}; a bad or unknown token gets status 302.
 * - Sign-in by WeChat code, QQ openid or a user's quick-login key makes or finds a user with a token.
 * - A user is VIP only where its record says so, and only setVip (a test's own call) writes that.
 * - Pay orders are made and never paid; activation-card, invite and activity codes are refused.
 * - Goods, banner sites, the update tip and the tasks come from the JSON files in data/ (on the class
 *   path as server/data), where "${host}" stands for this server; GET /files/<name> serves the
 *   placeholder image and page from there.
 * - The app's site (setting site_url): GET /site/<document> serves the plain page of each document
 *   the app names, from data/ too (SITE); a blank name gets the site's first page.
 * Start on its own: see README ("The replacement server"); the argument is the port.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer implements HttpHandler {

    /** A user's record. */
    public static class User {
        public String token, nickname, headimgurl, invitecode, qrKey;
        public boolean vip;
        public String vipendtime = "";
        public String cancelState = "";
        /** Record lists "pay", "card", "invite", "activity", in the shapes the app's list screens read. */
        public final Map<String, List<Map<String, Object>>> records = new HashMap<>();

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("token", token);
            m.put("vip", vip);
            m.put("vipendtime", vipendtime);
            m.put("invitecode", invitecode);
            m.put("nickname", nickname);
            m.put("headimgurl", headimgurl);
            return m;
        }
    }

    private static final List<String> TOKEN_PATHS = List.of("getUserInfo", "isViping", "getPayOrder",
            "getZfbPayOrder", "getPayRecordList", "getActiveCardRecordList", "getInviteRecordList",
            "getActivityRecordList", "activateCardVip", "activateInviteVip", "activateActivityVip",
            "getQuickQrCode", "resetQuickQrCode", "getCancelState", "updateCancelState", "getGoodsList",
            "initAdStart").stream().map(p -> "/vipcenter/" + p).collect(java.util.stream.Collectors.toList());

    /** The app's site: a document's name (the type the app opens it with) and its page in data/. */
    private static final Map<String, String> SITE = Map.of("", "site.html",
            "会员付费协议", "vip-pay-agreement.html", "订阅说明", "subscribe.html",
            "个人信息收集清单", "personal-info-list.html", "第三方信息共享清单", "third-party-sharing-list.html",
            "常见问题", "question.html");

    private final Map<String, User> users = new HashMap<>();   // by token
    private final Map<String, User> logins = new HashMap<>();  // by "wx:" code or "qq:" openid
    public final List<Map<String, Object>> payOrders = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String secret = hex(16);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new ApiServer());
        http.start();
        System.out.println("Replacement server on http://127.0.0.1:" + port + "/");
    }

    public synchronized void reset() {
        users.clear();
        logins.clear();
        payOrders.clear();
        feedback.clear();
    }

    public synchronized User user(String token) {
        return users.get(token);
    }

    /** The only way a user's record becomes VIP (or stops being so): a test's own call. */
    public synchronized void setVip(String token, boolean vip) {
        User u = users.get(token);
        u.vip = vip;
        u.vipendtime = vip ? LocalDate.now().plusYears(1).toString() : "";
    }

    public synchronized void addRecord(String token, String list, Map<String, Object> record) {
        users.get(token).records.computeIfAbsent(list, k -> new ArrayList<>()).add(record);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            String type = "application/json; charset=utf-8";
            int code = 200;
            byte[] body;
            if (path.startsWith("/files/") || path.startsWith("/site/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                name = path.startsWith("/site/") ? SITE.getOrDefault(name, name) : name;
                InputStream in = name.matches("[\\w-]+\\.(png|html)") ? resource(name) : null;
                body = in == null ? new byte[0] : in.readAllBytes();
                code = in == null ? 404 : 200;
                type = name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            } else {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, Object> reply;
                synchronized (this) {
                    reply = answer(path, form, host);
                }
                if (reply == null) {
                    code = 404;
                    reply = reply(0, "No such path", null);
                }
                body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> f, String host) throws IOException {
        switch (path) {
            case "/vipcenter/loginAuth":
                return signIn("wx:", f.get("wx_code"), null, null);
            case "/vipcenter/qqLoginAuth":
                return signIn("qq:", f.get("qq_code"), f.get("user_name"), f.get("user_head"));
            case "/vipcenter/quickCodeLogin":
                for (User u : users.values()) {
                    if (u.qrKey != null && u.qrKey.equals(f.get("quick_code"))) return reply(1, "Signed in", u.info());
                }
                return reply(0, "Unknown quick-login code", null);
            case "/partcenter/getBanner":
                return reply(1, "", data("banner.json", host));
            case "/partcenter/getUpdateInfoTips":
                return reply(1, "", data("update.json", host));
            case "/partcenter/getTaskVipList":
                return reply(1, "", data("tasks.json", host));
            case "/partcenter/submitFeekback":
                if (empty(f.get("content"))) return reply(0, "Feedback is empty", null);
                Map<String, String> item = new LinkedHashMap<>(f);
                item.put("time", now());
                feedback.add(item);
                return reply(1, "Thank you for your feedback", null);
            case "/partcenter/addActionLog":
                return reply(1, "", null);
        }
        if (!TOKEN_PATHS.contains(path)) return null;
        User u = users.get(f.get("token"));
        boolean tokenOptional = path.equals("/vipcenter/getGoodsList") || path.equals("/vipcenter/initAdStart");
        if (u == null && !(tokenOptional && empty(f.get("token")))) return reply(302, "Please sign in again", null);
        switch (path) {
            case "/vipcenter/getGoodsList":
                return reply(1, "", data("goods.json", host));
            case "/vipcenter/initAdStart":
                Map<String, Object> ads = new LinkedHashMap<>();
                ads.put("mode", "0");
                for (String k : new String[]{"controlOpen", "splashOpen", "bannerOpen", "rewardOpen", "insertOpen", "isForeverVip"}) {
                    ads.put(k, 0);
                }
                return reply(1, "", ads);
            case "/vipcenter/getUserInfo":
                return reply(1, "", u.info());
            case "/vipcenter/isViping":
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("isvip", u.vip ? "1" : "0");
                state.put("isReward", 0);
                return reply(1, "", state);
            case "/vipcenter/getPayOrder":
            case "/vipcenter/getZfbPayOrder":
                return payOrder(u, path.endsWith("ZfbPayOrder") ? "zfb" : "wx", f.get("goods_id"), host);
            case "/vipcenter/getPayRecordList":
                return page(u, "pay", f);
            case "/vipcenter/getActiveCardRecordList":
                return page(u, "card", f);
            case "/vipcenter/getInviteRecordList":
                return page(u, "invite", f);
            case "/vipcenter/getActivityRecordList":
                return page(u, "activity", f);
            case "/vipcenter/activateCardVip":
                return reply(0, "Invalid activation card", null);
            case "/vipcenter/activateInviteVip":
                return reply(0, "Invalid invite code", null);
            case "/vipcenter/activateActivityVip":
                return reply(0, "Invalid activity code", null);
            case "/vipcenter/resetQuickQrCode":
                u.qrKey = null;
                // then as getQuickQrCode: a new key
            case "/vipcenter/getQuickQrCode":
                if (u.qrKey == null) u.qrKey = hex(12);
                Map<String, Object> qr = new LinkedHashMap<>();
                qr.put("qrKey", u.qrKey);
                return reply(1, "", qr);
            case "/vipcenter/getCancelState":
                Map<String, Object> cancel = new LinkedHashMap<>();
                cancel.put("state", u.cancelState);
                return reply(1, "", cancel);
            case "/vipcenter/updateCancelState":
                String s = f.getOrDefault("state", "");
                if (!s.isEmpty() && !s.equals("cancel")) return reply(0, "Unknown state", null);
                u.cancelState = s;
                return reply(1, s.isEmpty() ? "Cancellation withdrawn" : "Cancellation requested", null);
        }
        return null;
    }

    private Map<String, Object> signIn(String kind, String code, String name, String head) {
        if (empty(code)) return reply(0, "Sign-in failed", null);
        User u = logins.get(kind + code);
        if (u == null) {
            u = new User();
            u.token = hex(16);
            u.nickname = empty(name) ? "User " + u.token.substring(0, 6) : name;
            u.headimgurl = head == null ? "" : head;
            u.invitecode = hex(3).toUpperCase();
            users.put(u.token, u);
            logins.put(kind + code, u);
        }
        return reply(1, "Signed in", u.info());
    }

    /** Makes an order for the goods; nothing here ever marks one paid. */
    private Map<String, Object> payOrder(User u, String payType, String goodsId, String host) throws IOException {
        Map<?, ?> goods = null;
        for (Object g : (List<?>) data("goods.json", host)) {
            if (((Map<?, ?>) g).get("id").equals(goodsId)) goods = (Map<?, ?>) g;
        }
        if (goods == null) return reply(0, "No such goods", null);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_no", hex(12));
        order.put("token", u.token);
        order.put("goods_id", goodsId);
        order.put("goods_name", goods.get("name"));
        order.put("pay_price", goods.get("pay_price"));
        order.put("pay_type", payType);
        order.put("create_time", now());
        order.put("paid", false);
        payOrders.add(order);
        Map<String, Object> params = new LinkedHashMap<>();
        if (payType.equals("wx")) {
            params.put("prepayid", order.get("order_no"));
            params.put("package", "Sign=WXPay");
            params.put("noncestr", hex(8));
            params.put("timestamp", String.valueOf(Instant.now().getEpochSecond()));
            params.put("sign", sign(params.toString()));
        } else {
            String info = "out_trade_no=" + order.get("order_no") + "&subject="
                    + URLEncoder.encode(String.valueOf(goods.get("name")), StandardCharsets.UTF_8)
                    + "&total_amount=" + goods.get("pay_price");
            params.put("sign", info + "&sign=" + sign(info));
        }
        return reply(1, "", params);
    }

    private Map<String, Object> page(User u, String list, Map<String, String> f) {
        List<Map<String, Object>> all = u.records.getOrDefault(list, new ArrayList<>());
        int start = Math.min(number(f.get("start"), 0), all.size());
        int end = Math.min(start + number(f.get("page"), 20), all.size());
        return reply(1, "", new ArrayList<>(all.subList(start, end)));
    }

    private static Map<String, Object> reply(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("data", data == null ? "" : data);
        return m;
    }

    private static Object data(String name, String host) throws IOException {
        try (InputStream in = resource(name)) {
            return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${host}", host));
        }
    }

    private static InputStream resource(String name) {
        return ApiServer.class.getResourceAsStream("/server/data/" + name);
    }

    /** The form fields; empty-named ones are dropped, and packageName also answers as package_name. */
    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            if (!key.isEmpty()) m.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        if (!m.containsKey("package_name") && m.containsKey("packageName")) m.put("package_name", m.get("packageName"));
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int number(String s, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private String sign(String text) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest((secret + text).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
