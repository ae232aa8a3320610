// Stand-in for the SDK's user service and pay service, which can't be reached here: a plain
// in-memory server for tests and the example, not the real services.
// It answers on https (443) and http (80) at 127.0.0.1 for every host name that the SDK calls
// (see stubs/hosts), in the SDK's JSON shape:
// {"responseCode":1000,"data":...} or {"responseCode":1001,"errorCode":...,"errorMsg":...}.
// Calls of its own, under /standin/: placeOrder (the game server's part), setPaid (pay answers
// unpaid unless a test has set it for the next pay), lastCode (the last code that it issued).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** What the SDK signs and encrypts with (SdkConfig.DEFAULT_PASSWORD, SdkConfig.encodedSeed). */
    static final String SIGN_KEY = "YOUR_DEFAULT_PASSWORD";
    static final String DES_KEY = "OLzELOMEH+o=";
    static final String IMG_HOST = "https://testuser.user-center.example";

    static final SecureRandom random = new SecureRandom();

    static class User {
        final String memberId = UUID.randomUUID().toString();
        String passwordHash;
    }

    static class Order {
        Map<String, String> fields;
        String account;
        String tradePassword;
        String smsCode;
    }

    interface Handler {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** An answer with errorCode and errorMsg. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, String> pictureCodes = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Order> flows = new HashMap<>();
    boolean payAllowed = false;
    String lastCode = "";

    public static void main(String[] args) throws Exception {
        String keyStore = args[0];
        StandInServer server = new StandInServer();
        server.routes();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keyStore), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer s : new HttpServer[] { https, http }) {
            s.createContext("/", server::serve);
            s.start();
        }
        System.out.println("stand-in: listening on 127.0.0.1:443 and :80");
    }

    synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/api/v11/uc/verify/img")) {
                body = picture(pictureCodes.get(params.get("token")));
                type = "image/png";
            } else if (path.equals("/standin/lastCode")) {
                body = lastCode.getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            } else {
                Handler handler = routes.get(path);
                if (handler == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                body = answer(handler, params).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = new byte[0];
        }
        System.out.println("stand-in: " + exchange.getRequestMethod() + " " + path);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(Handler handler, Map<String, String> params) throws Exception {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Object data = handler.handle(params);
            result.put("responseCode", 1000);
            result.put("data", data);
        } catch (Failure f) {
            result.put("responseCode", 1001);
            result.put("errorCode", f.code);
            result.put("errorMsg", f.getMessage());
        }
        return json(result);
    }

    void routes() {
        routes.put("/api/v11/uc/verify/getImgCode4Msg", p -> {
            String token = UUID.randomUUID().toString();
            pictureCodes.put(token, issue("picture code", 4));
            return IMG_HOST + "/api/v11/uc/verify/img?token=" + token;
        });
        routes.put("/api/v11/uc/verify/getMsgCode", p -> {
            String mobile = p.get("username");
            String codeType = p.get("codeType");
            if (!pictureCodes.containsValue(p.get("imageCode"))) {
                throw new Failure(1001, "图形验证码错误");
            }
            pictureCodes.values().remove(p.get("imageCode"));
            if ("2".equals(codeType) && users.containsKey(mobile)) {
                throw new Failure(1002, "该手机号已注册");
            }
            if ("20".equals(codeType) && !users.containsKey(mobile)) {
                throw new Failure(1003, "该手机号未注册");
            }
            String code = issue("SMS code for " + mobile, 6);
            smsCodes.put(mobile + ":" + codeType, code);
            return code;
        });
        routes.put("/api/v11/uc/regist/doRegistNew", p -> {
            String mobile = p.get("username");
            String password = p.get("password");
            String code = p.get("securityCode");
            checkSign(p.get("verifyCode"), md5(mobile + password + code + p.get("nameType") + "{" + SIGN_KEY + "}"));
            useSmsCode(mobile + ":2", code);
            if (users.containsKey(mobile)) {
                throw new Failure(1002, "该手机号已注册");
            }
            User user = new User();
            user.passwordHash = md5(des(password) + "{" + user.memberId + "}");
            users.put(mobile, user);
            return user.memberId;
        });
        routes.put("/api/v30/account4Client/checkMobileVerifyCode", p -> {
            String mobile = p.get("mobile");
            checkSign(p.get("sign"), md5(mobile + p.get("verifyCode") + SIGN_KEY));
            useSmsCode(mobile + ":20", p.get("verifyCode"));
            String token = UUID.randomUUID().toString();
            resetTokens.put(token, mobile);
            return token;
        });
        routes.put("/api/v11/uc/getUsername", p -> {
            checkSign(p.get("sign"), md5(p.get("account") + "{" + SIGN_KEY + "}"));
            return user(p.get("account")).memberId;
        });
        routes.put("/api/v30/account4Client/resetLoginPwd3v", p -> {
            String mobile = p.get("mobile");
            checkSign(p.get("sign"), md5(mobile + p.get("uuid") + p.get("password") + SIGN_KEY));
            if (!mobile.equals(resetTokens.remove(p.get("uuid")))) {
                throw new Failure(1006, "验证已失效，请重新获取验证码");
            }
            user(mobile).passwordHash = p.get("password");
            return "";
        });
        routes.put("/api/login", p -> {
            User user = users.get(p.get("username"));
            if (user == null || !md5(des(p.get("password")) + "{" + user.memberId + "}").equals(user.passwordHash)) {
                throw new Failure(1007, "账号或密码错误");
            }
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, p.get("username"));
            return sid;
        });
        routes.put("/standin/placeOrder", p -> {
            Order order = new Order();
            order.account = p.remove("account");
            order.tradePassword = p.remove("tradePassword");
            order.fields = p;
            orders.put(p.get("orderNo"), order);
            return p.get("orderNo");
        });
        routes.put("/standin/setPaid", p -> {
            payAllowed = "1".equals(p.get("paid"));
            return "";
        });
        routes.put("/order/query", p -> {
            Order order = orders.get(p.get("orderNo"));
            if (order == null || !order.account.equals(sessions.get(p.get("authToken")))) {
                throw new Failure(90404, "订单不存在");
            }
            String flowId = UUID.randomUUID().toString().replace("-", "");
            order.fields.put("sdkflowId", flowId);
            order.fields.put("transDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            flows.put(flowId, order);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order", pick(order, "orderNo", "payCode"));
            data.put("prop", pick(order, "propName", "propPrice", "qbAmount", "useBqFlag", "bqAmount", "msgFlag",
                    "sdkflowId", "transDate"));
            return data;
        });
        routes.put("/pay/sendSms", p -> {
            Order order = flow(p);
            order.smsCode = issue("pay SMS code for " + order.account, 6);
            return "";
        });
        routes.put("/pay/doPay", p -> {
            Order order = flow(p);
            if ("1".equals(order.fields.get("msgFlag"))
                    && (order.smsCode == null || !order.smsCode.equals(p.get("msgCode")))) {
                throw new Failure(90014, "短信验证码错误");
            }
            if (!des(p.get("transPassWord")).equals(order.tradePassword)) {
                throw new Failure(91042, "交易密码错误");
            }
            if (!payAllowed) {
                throw new Failure(90001, "支付未完成");
            }
            payAllowed = false;
            flows.remove(p.get("sdkflowId"));
            return order.fields.get("payCode");
        });
    }

    String issue(String what, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        lastCode = code.toString();
        System.out.println("stand-in: " + what + ": " + lastCode);
        return lastCode;
    }

    void useSmsCode(String key, String code) throws Failure {
        if (code == null || !code.equals(smsCodes.get(key))) {
            throw new Failure(1005, "短信验证码错误");
        }
        smsCodes.remove(key);
    }

    User user(String mobile) throws Failure {
        User user = users.get(mobile);
        if (user == null) {
            throw new Failure(1003, "该手机号未注册");
        }
        return user;
    }

    Order flow(Map<String, String> p) throws Failure {
        Order order = flows.get(p.get("sdkflowId"));
        if (order == null || !order.account.equals(sessions.get(p.get("authToken")))
                || !order.fields.get("transDate").equals(p.get("transDate"))) {
            throw new Failure(90024, "交易不存在或已失效");
        }
        return order;
    }

    static Map<String, Object> pick(Order order, String... keys) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, order.fields.get(key));
        }
        return result;
    }

    static void checkSign(String sign, String expected) throws Failure {
        if (!expected.equals(sign)) {
            throw new Failure(1004, "签名错误");
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The plain text of the SDK's DES hex (DES/ECB/PKCS5Padding, first 8 key bytes). */
    static String des(String hex) throws Exception {
        if (hex == null) {
            throw new Failure(1004, "密码格式错误");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        try {
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure(1004, "密码格式错误");
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** The digits of the code as seven-segment figures, dark on light. */
    static byte[] picture(String code) throws IOException {
        if (code == null) {
            code = "";
        }
        // Segments a to g, each as x, y, width, height on a 20 x 36 cell.
        int[][] segments = { { 3, 0, 14, 3 }, { 17, 3, 3, 14 }, { 17, 19, 3, 14 }, { 3, 33, 14, 3 },
                { 0, 19, 3, 14 }, { 0, 3, 3, 14 }, { 3, 16, 14, 3 } };
        String[] digits = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
        BufferedImage image = new BufferedImage(100, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF8F9FB));
        g.fillRect(0, 0, 100, 44);
        g.setColor(new Color(0x35353F));
        for (int i = 0; i < code.length(); i++) {
            for (char s : digits[code.charAt(i) - '0'].toCharArray()) {
                int[] r = segments[s - 'a'];
                g.fillRect(6 + i * 24 + r[0], 4 + r[1], r[2], r[3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
