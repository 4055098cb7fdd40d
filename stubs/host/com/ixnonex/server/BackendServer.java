/*
 * Stand-in for the SDK's backend server (sign-in and billing) that config.getSandBoxUrl() names,
 * http://service.example/index.php/. It answers only the paths the client calls, from its own
 * state: sessions, accounts, SMS codes, WeChat QR codes, verified debit cards and orders. An order
 * stays unpaid (status 0), and a WeChat QR code unscanned, until a test's own call
 * (setOrderStatus, scanQr) says otherwise; pay/<name>/callback, the client's own payment report,
 * is only recorded.
 *
 * Tests reach it through the JVM proxy properties that start() sets, so requests arrive in proxy
 * form (GET http://service.example/index.php/v110/account/login?... HTTP/1.1): routing uses only
 * the URI's path, after the /index.php/ prefix; the host is ignored.
 *
 * Every JSON answer is an envelope, HTTP 200 either way:
 *   success {"code":0,"msg":"ok","data":<object|true|false>}, failure {"code":<n>,"msg":"<text>"}.
 * Failure codes: 404 unknown path, 1001 会话无效 (unknown session), 1002 请先登录 (no signed-in
 * user), 1003 验证码错误, 1004 手机号已绑定其他账号, 1005 missing parameter, 2001 订单不存在,
 * 2002 order state does not allow the call, 3001 二维码不存在, 3002 微信已绑定其他账号.
 *
 * pay/YeepayCard/request answers r1_Code -1 (unknown card_type, or empty product_id), 25 (card_no
 * or card_password empty or not all digits), else 1 with an unpaid order's order_no as r6_Order.
 *
 * pay/yeepay/bankcardCheck names the bank of a card number of 16 to 19 digits that starts with a
 * prefix of BANKS. pay/yeepay/debitPayRequest answers {"error_code","error_msg"} (600001 empty
 * product_id, 600020 no bank for the card number, 600022 phone not 11 digits starting with 1),
 * else {"smsconfirm":0|1,"orderid":"<n>"}: a card verified by one SMS-confirmed payment pays
 * without SMS (0); otherwise (1) a 6-digit code is sent to the phone for that order.
 * pay/SMSPay/sendValidateCode sends a new code for an order awaiting it; pay/yeepay/confirmPay
 * answers error_code 600302 (order awaits no code), 600300 (no code sent) or 600301 (wrong code),
 * else consumes the code, verifies the card and answers {"orderid":"<n>"}.
 */
package com.ixnonex.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class BackendServer {

    static final String BASE = "http://service.example/index.php/";

    private static final String[][] BANKS = {
            {"622202", "工商银行"}, {"621700", "建设银行"}, {"622848", "农业银行"},
            {"621661", "中国银行"}, {"622588", "招商银行"}, {"622260", "交通银行"},
            {"621799", "邮政储蓄银行"}};

    private static final Set<String> CARD_TYPES = new HashSet<>(Arrays.asList(
            "SZX", "UNICOM", "TELECOM", "QQCARD", "JUNNET"));

    private static final Set<String> OWN_GATEWAYS = new HashSet<>(Arrays.asList(
            "WeixinQRCode", "alipayqrcoden", "alipay", "YeepayCard", "yeepay", "SMSPay"));
    private static final Pattern THIRD = Pattern.compile("pay/([A-Za-z0-9_]+)/(createOrder|callback)");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private static final class Account {
        final int id;
        int gold, type;
        String phone = "", unionid = "", extraName = "", device = "", third = "";
        Account(int id, int type) { this.id = id; this.type = type; }
    }

    private static final class Qr {
        final String id, session;
        final Integer user;
        String unionid, nickname, action, error;
        Integer resultUser;
        Qr(String id, String session, Integer user) { this.id = id; this.session = session; this.user = user; }
    }

    private final SecureRandom random = new SecureRandom();
    private final String orderPrefix = "GS" + (1000 + random.nextInt(9000));
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    private final Map<String, String> sessions = new HashMap<>();          // token -> device key
    private final Map<String, Integer> sessionUser = new HashMap<>();      // token -> user id
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>(), byPhone = new HashMap<>(),
            byUnion = new HashMap<>(), byThird = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>(), bindCodes = new HashMap<>(),
            lastCode = new HashMap<>();
    private final Map<String, Qr> qrs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, String> orderCodes = new HashMap<>();        // order_no -> SMS code
    private final Set<String> verifiedCards = new HashSet<>();
    private final List<String> errorCodes = new ArrayList<>(), requests = new ArrayList<>();
    private int nextUser = 10001, nextOrder = 1;

    private BackendServer() {}

    // ------------------------------------------------------------------ test-facing API

    /** Binds 127.0.0.1 on an ephemeral port, starts, and points http.proxyHost/Port at it. */
    public static BackendServer start() {
        BackendServer s = new BackendServer();
        try {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.port = s.http.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() { return port; }

    /** Stops the server and clears the proxy properties it set. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (String.valueOf(port).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The last SMS code (login, bind or pay confirmation) sent to that phone, or null. */
    public synchronized String smsCode(String phone) { return lastCode.get(phone); }

    /** The phone user scans the QR code with WeChat, as unionid with that nickname. */
    public synchronized void scanQr(String wxqrcodeId, String unionid, String nickname) {
        Qr qr = qrs.get(wxqrcodeId);
        if (qr == null) throw new IllegalArgumentException("unknown QR id " + wxqrcodeId);
        if (qr.unionid != null) throw new IllegalStateException("QR already scanned " + wxqrcodeId);
        if (unionid == null || unionid.isEmpty()) throw new IllegalArgumentException("empty unionid");
        qr.unionid = unionid;
        qr.nickname = nickname == null ? "" : nickname;
        Account owner = byUnion.get(unionid);
        if (qr.user != null) {
            qr.action = "bind";
            Account user = accounts.get(qr.user);
            if (owner != null && owner != user) {
                qr.error = "该微信已绑定其他账号";
                return;
            }
            if (!user.unionid.isEmpty()) byUnion.remove(user.unionid);
            user.unionid = unionid;
            user.extraName = qr.nickname;
            byUnion.put(unionid, user);
            qr.resultUser = user.id;
        } else {
            qr.action = "login";
            if (owner == null) {
                owner = newAccount(2);
                owner.unionid = unionid;
                byUnion.put(unionid, owner);
            }
            owner.extraName = qr.nickname;
            qr.resultUser = owner.id;
            if (sessions.containsKey(qr.session)) sessionUser.put(qr.session, owner.id);
        }
    }

    /** Settles an order: 0 unpaid, 1 paid, 2 failed. */
    public synchronized void setOrderStatus(String orderNo, int status) {
        Map<String, String> o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("unknown order " + orderNo);
        if (status < 0 || status > 2) throw new IllegalArgumentException("status " + status);
        o.put("status", String.valueOf(status));
    }

    public synchronized List<String> orderNos() { return new ArrayList<>(orders.keySet()); }

    public synchronized String lastOrderNo() {
        String last = null;
        for (String k : orders.keySet()) last = k;
        return last;
    }

    /** A copy of the order's fields (order_no, user_id, product_id, status, gateway...), or null. */
    public synchronized Map<String, String> order(String orderNo) {
        Map<String, String> o = orders.get(orderNo);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    public synchronized List<String> errorCodes() { return new ArrayList<>(errorCodes); }

    public synchronized List<String> qrIds() { return new ArrayList<>(qrs.keySet()); }

    /** user_id, gold, type, phone, unionid, extra_name, third_user_id; null if no such user. */
    public synchronized Map<String, String> account(int userId) {
        Account a = accounts.get(userId);
        if (a == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(a.id));
        m.put("gold", String.valueOf(a.gold));
        m.put("type", String.valueOf(a.type));
        m.put("phone", a.phone);
        m.put("unionid", a.unionid);
        m.put("extra_name", a.extraName);
        m.put("third_user_id", a.third);
        return m;
    }

    /** The user id signed in on that session, or null. */
    public synchronized String sessionUser(String session) {
        Integer u = sessionUser.get(session);
        return u == null ? null : String.valueOf(u);
    }

    /** Every request received, as "path?raw-query" after the /index.php/ prefix, in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                r = json(405, fail(405, "method not allowed"));
            } else {
                URI uri = ex.getRequestURI();
                String path = uri.getPath() == null ? "" : uri.getPath();
                while (path.startsWith("/")) path = path.substring(1);
                if (path.startsWith("index.php/")) path = path.substring("index.php/".length());
                while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
                r = handle(path, uri.getRawQuery());
            }
        } catch (RuntimeException e) {
            r = json(500, fail(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private synchronized Reply handle(String path, String rawQuery) {
        requests.add(rawQuery == null ? path : path + "?" + rawQuery);
        Map<String, String> q = parseQuery(rawQuery);
        switch (path) {
            case "error/report":
                errorCodes.add(p(q, "code"));
                return json(ok(true));
            case "app/session": {
                String token = hex(16);
                sessions.put(token, p(q, "device_id") + "|" + p(q, "app_id"));
                return json(ok(obj("session", token)));
            }
            case "thirdParty/wxmp/image": {
                Qr qr = qrs.get(p(q, "wxqrcode_id"));
                if (qr == null) return notFound();
                return png(qrPng(BASE + "thirdParty/wxmp/scan?wxqrcode_id=" + qr.id, 240));
            }
            case "thirdParty/wxmp/avatar": {
                String u = p(q, "unionid");
                if (!byUnion.containsKey(u)) return notFound();
                return png(avatarPng(u));
            }
            case "pay/alipay/qrpage": {
                Map<String, String> o = orders.get(p(q, "order_no"));
                if (o == null || !"alipayqrcoden".equals(o.get("gateway"))) return notFound();
                return new Reply(200, "text/html; charset=utf-8", alipayHtml(o).getBytes(StandardCharsets.UTF_8));
            }
            case "pay/alipay/qrimage": {
                Map<String, String> o = orders.get(p(q, "order_no"));
                if (o == null || !"alipayqrcoden".equals(o.get("gateway"))) return notFound();
                int size = 300;
                try {
                    size = (int) Math.max(100, Math.min(600, Double.parseDouble(o.get("px"))));
                } catch (RuntimeException ignored) {
                    // no or malformed px: default size
                }
                return png(qrPng(BASE + "pay/alipay/scan?order_no=" + o.get("order_no"), size));
            }
            default:
                break;
        }
        String session = p(q, "session");
        if (!sessions.containsKey(session)) return json(fail(1001, "会话无效"));
        Account user = accounts.get(sessionUser.get(session));
        switch (path) {
            case "account/tourist": {
                String device = sessions.get(session);
                Account a = byDevice.get(device);
                if (a == null) {
                    a = newAccount(0);
                    a.device = device;
                    byDevice.put(device, a);
                }
                sessionUser.put(session, a.id);
                return json(ok(userObj(a)));
            }
            case "v110/account/sendLoginCode":
            case "v110/user/sendBindCode": {
                String phone = p(q, "phonenumber");
                if (!PHONE.matcher(phone).matches()) return json(ok(false));
                String code = digits(6);
                (path.endsWith("sendLoginCode") ? loginCodes : bindCodes).put(phone, code);
                lastCode.put(phone, code);
                return json(ok(true));
            }
            case "v110/account/login": {
                String phone = p(q, "phonenumber");
                if (!take(loginCodes, phone, p(q, "code"))) return json(fail(1003, "验证码错误"));
                Account a = byPhone.get(phone);
                if (a == null) {
                    a = newAccount(1);
                    a.phone = phone;
                    byPhone.put(phone, a);
                }
                sessionUser.put(session, a.id);
                return json(ok(userObj(a)));
            }
            case "v110/user/BindPhonenumber": {
                if (user == null) return json(fail(1002, "请先登录"));
                String phone = p(q, "phonenumber");
                if (!take(bindCodes, phone, p(q, "code"))) return json(fail(1003, "验证码错误"));
                Account owner = byPhone.get(phone);
                if (owner != null && owner != user) return json(fail(1004, "该手机号已绑定其他账号"));
                if (!user.phone.isEmpty()) byPhone.remove(user.phone);
                user.phone = phone;
                byPhone.put(phone, user);
                if (user.type == 0) user.type = 1;
                return json(ok(userObj(user)));
            }
            case "thirdParty/wxmp/qrcode": {
                Qr qr = new Qr(hex(8), session, user == null ? null : user.id);
                qrs.put(qr.id, qr);
                return json(ok(obj("url", BASE + "thirdParty/wxmp/image?wxqrcode_id=" + qr.id,
                        "wxqrcode_id", qr.id)));
            }
            case "thirdParty/wxmp/query": {
                Qr qr = qrs.get(p(q, "wxqrcode_id"));
                if (qr == null) return json(fail(3001, "二维码不存在"));
                if (qr.unionid == null) return json(ok(obj("id", 0)));
                if (qr.error != null) return json(fail(3002, qr.error));
                Account a = accounts.get(qr.resultUser);
                return json(ok(obj("id", a.id, "gold", a.gold, "type", a.type, "extra_name", a.extraName,
                        "unionid", a.unionid, "avatar_url", BASE + "thirdParty/wxmp/avatar?unionid=" + enc(a.unionid),
                        "action_type", qr.action)));
            }
            case "account/thirdPartyLogin": {
                String third = p(q, "third_user_id");
                if (third.isEmpty()) return json(fail(1005, "third_user_id 不能为空"));
                Account a = byThird.get(third);
                if (a == null) {
                    a = newAccount(0);
                    a.third = third;
                    byThird.put(third, a);
                }
                return json(ok(obj("user_id", a.id, "gold", a.gold)));
            }
            case "user/bindThirdParty": {
                if (user == null) return json(fail(1002, "请先登录"));
                String third = p(q, "third_user_id");
                if (third.isEmpty()) return json(fail(1005, "third_user_id 不能为空"));
                Account owner = byThird.get(third);
                if (owner == null) {
                    if (!user.third.isEmpty()) byThird.remove(user.third);
                    user.third = third;
                    byThird.put(third, user);
                    owner = user;
                }
                return json(ok(obj("user_id", owner.id)));
            }
            case "order/check": {
                Map<String, String> o = orders.get(p(q, "order_no"));
                if (o == null) return json(fail(2001, "订单不存在"));
                return json(ok(obj("status", Integer.parseInt(o.get("status")))));
            }
            case "pay/WeixinQRCode/request": {
                if (user == null) return json(fail(1002, "请先登录"));
                if (p(q, "product_id").isEmpty()) return json(ok(obj("result_code", "FALSE")));
                String n = newOrder(user, q, "WeixinQRCode").get("order_no");
                return json(ok(obj("result_code", "SUCCESS", "code_url", "weixin://wxpay/bizpayurl?pr=" + n,
                        "out_trade_no", n)));
            }
            case "pay/alipayqrcoden/request": {
                if (user == null) return json(fail(1002, "请先登录"));
                if (p(q, "product_id").isEmpty()) return json(fail(1005, "缺少商品"));
                Map<String, String> o = newOrder(user, q, "alipayqrcoden");
                o.put("px", p(q, "px"));
                String n = o.get("order_no");
                return json(ok(obj("qrcode_url", BASE + "pay/alipay/qrpage?order_no=" + n, "order_no", n,
                        "html", alipayHtml(o))));
            }
            case "pay/YeepayCard/request":
                return user == null ? json(fail(1002, "请先登录")) : json(ok(cardPay(user, q)));
            case "pay/yeepay/bankcardCheck": {
                String bank = bankName(p(q, "cardno"));
                return json(ok(obj("isvalid", bank == null ? 0 : 1, "bankname", bank == null ? "" : bank)));
            }
            case "pay/yeepay/debitPayRequest":
                return user == null ? json(fail(1002, "请先登录")) : json(ok(debitPay(user, q)));
            case "pay/SMSPay/sendValidateCode": {
                Map<String, String> o = orders.get(p(q, "order_no"));
                if (o == null) return json(fail(2001, "订单不存在"));
                if (!awaitingSms(o)) return json(fail(2002, "该订单无需短信验证"));
                sendOrderCode(o);
                return json(ok(true));
            }
            case "pay/yeepay/confirmPay": {
                Map<String, String> o = orders.get(p(q, "order_no"));
                if (o == null) return json(fail(2001, "订单不存在"));
                if (!awaitingSms(o)) return json(ok(payError("600302", "该订单无需短信验证")));
                String code = orderCodes.get(o.get("order_no"));
                if (code == null) return json(ok(payError("600300", "请先获取验证码")));
                if (!code.equals(p(q, "validatecode"))) return json(ok(payError("600301", "验证码错误")));
                orderCodes.remove(o.get("order_no"));
                o.put("sms_confirmed", "1");
                verifiedCards.add(o.get("cardno"));
                return json(ok(obj("orderid", o.get("order_no"))));
            }
            default:
                break;
        }
        Matcher m = THIRD.matcher(path);
        if (m.matches() && !OWN_GATEWAYS.contains(m.group(1))) {
            String gateway = m.group(1);
            if (m.group(2).equals("createOrder")) {
                if (user == null) return json(fail(1002, "请先登录"));
                if (p(q, "product_id").isEmpty()) return json(fail(1005, "缺少商品"));
                Map<String, String> o = newOrder(user, q, gateway);
                o.put("third_party", "1");
                return json(ok(obj("order_no", o.get("order_no"))));
            }
            Map<String, String> o = orders.get(p(q, "order_no"));
            if (o == null || !gateway.equals(o.get("gateway")) || !"1".equals(o.get("third_party"))) {
                return json(fail(2001, "订单不存在"));
            }
            // The client's report is recorded; only the test's own setOrderStatus pays an order.
            o.put("third_order_no", p(q, "third_order_no"));
            o.put("reported_status", p(q, "status"));
            return json(ok(true));
        }
        return json(fail(404, "not found: " + path));
    }

    // ------------------------------------------------------------------ state helpers

    private Account newAccount(int type) {
        Account a = new Account(nextUser++, type);
        accounts.put(a.id, a);
        return a;
    }

    private static Map<String, Object> userObj(Account a) {
        return obj("user_id", a.id, "gold", a.gold, "type", a.type);
    }

    /** A kept code matches: consumed (single use). */
    private static boolean take(Map<String, String> codes, String phone, String code) {
        String kept = codes.get(phone);
        if (kept == null || !kept.equals(code)) return false;
        codes.remove(phone);
        return true;
    }

    private Map<String, String> newOrder(Account user, Map<String, String> q, String gateway) {
        String n = orderPrefix + String.format("%06d", nextOrder++);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("order_no", n);
        o.put("user_id", String.valueOf(user.id));
        o.put("product_id", p(q, "product_id"));
        o.put("extra_params", p(q, "extra_params"));
        o.put("out_order_no", p(q, "out_order_no"));
        o.put("gateway", gateway);
        o.put("status", "0");
        o.put("third_order_no", "");
        orders.put(n, o);
        return o;
    }

    private Map<String, Object> cardPay(Account user, Map<String, String> q) {
        String type = p(q, "card_type"), no = p(q, "card_no"), pwd = p(q, "card_password");
        if (!CARD_TYPES.contains(type) || p(q, "product_id").isEmpty()) return obj("r1_Code", -1);
        if (!no.matches("\\d+") || !pwd.matches("\\d+")) return obj("r1_Code", 25);
        Map<String, String> o = newOrder(user, q, "YeepayCard");
        o.put("card_type", type);
        o.put("card_no", no);
        o.put("card_value", p(q, "card_value"));
        return obj("r1_Code", 1, "r6_Order", o.get("order_no"));
    }

    private Map<String, Object> debitPay(Account user, Map<String, String> q) {
        String cardno = p(q, "cardno"), phone = p(q, "phone");
        if (p(q, "product_id").isEmpty()) return payError("600001", "商品不存在");
        String bank = bankName(cardno);
        if (bank == null) return payError("600020", "银行卡号无效");
        if (!PHONE.matcher(phone).matches()) return payError("600022", "手机号码格式错误");
        boolean verified = verifiedCards.contains(cardno);
        Map<String, String> o = newOrder(user, q, "yeepay");
        o.put("cardno", cardno);
        o.put("bankname", bank);
        o.put("phone", phone);
        o.put("smsconfirm", verified ? "0" : "1");
        o.put("sms_confirmed", "0");
        if (!verified) sendOrderCode(o);
        return obj("smsconfirm", verified ? 0 : 1, "orderid", o.get("order_no"));
    }

    private static boolean awaitingSms(Map<String, String> o) {
        return "yeepay".equals(o.get("gateway")) && "1".equals(o.get("smsconfirm"))
                && "0".equals(o.get("sms_confirmed")) && "0".equals(o.get("status"));
    }

    private void sendOrderCode(Map<String, String> o) {
        String code = digits(6);
        orderCodes.put(o.get("order_no"), code);
        lastCode.put(o.get("phone"), code);
    }

    private static Map<String, Object> payError(String code, String msg) {
        return obj("error_code", code, "error_msg", msg);
    }

    static String bankName(String cardno) {
        if (cardno == null || !cardno.matches("\\d{16,19}")) return null;
        for (String[] b : BANKS) if (cardno.startsWith(b[0])) return b[1];
        return null;
    }

    private static String alipayHtml(Map<String, String> o) {
        String n = o.get("order_no");
        return "<html><head><meta charset=\"utf-8\"><title>支付宝扫码支付</title></head><body>"
                + "<p>订单号 " + html(n) + "</p><p>商品 " + html(o.get("product_id")) + "</p>"
                + "<img src=\"" + BASE + "pay/alipay/qrimage?order_no=" + html(enc(n)) + "\"/></body></html>";
    }

    // ------------------------------------------------------------------ encoding helpers

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) { return obj("code", 0, "msg", "ok", "data", data); }

    private static Map<String, Object> fail(int code, String msg) { return obj("code", code, "msg", msg); }

    private static Reply json(Map<String, Object> envelope) { return json(200, envelope); }

    private static Reply json(int status, Map<String, Object> envelope) {
        return new Reply(status, "application/json; charset=utf-8",
                new JSONObject(envelope).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(byte[] bytes) { return new Reply(200, "image/png", bytes); }

    static byte[] qrPng(String text, int size) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return encodePng(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 64x64: a disc in a colour drawn from the unionid, on white. */
    static byte[] avatarPng(String unionid) {
        int color = (unionid.hashCode() & 0x7F7F7F) | 0x404040;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int dx = x - 32, dy = y - 32;
                img.setRGB(x, y, dx * dx + dy * dy <= 30 * 30 ? color : 0xFFFFFF);
            }
        }
        return encodePng(img);
    }

    private static byte[] encodePng(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
