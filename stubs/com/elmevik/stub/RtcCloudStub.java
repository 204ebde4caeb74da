package com.elmevik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the RTC SDK's cloud (IoT platform sign-in and the talkback API), which can't be had:
 * an HTTP server on 127.0.0.1 serving the endpoints the SDK calls from memory. It checks each
 * request's app signature, issues and checks AU and RTC tokens, queues the users' messages for
 * their long polls, and runs call sessions (monitor, accept, talk, hang up, unlock) from
 * AES-encrypted message envelopes. Devices are added and ring users through its methods.
 * The SDK finds it through the system property rtc.cloud.url; {@code main} starts it there.
 */
public class RtcCloudStub {
    private static final String CLIENT_AUTH = "Basic " + b64("openApp:openApp".getBytes(StandardCharsets.UTF_8));
    private static final byte[] AES_KEY = new byte[16];
    private static final byte[] AES_IV = new byte[16];
    private static final int SDK_APP_ID = 1400000000;
    private static RtcCloudStub shared;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> auTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, RtcUser> rtcUsers = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private volatile long rtcTokenTtl = 7200;
    private volatile int auTokenTtl = 7200;

    static class Account {
        String userName, password, appToken, isTrtc;
        int id;
    }

    static class RtcUser {
        String userId, token;
        long expireAt;
        final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();
    }

    static class Device {
        String sn, password;
        int unlocks;
        JsonObject lastAction;
    }

    static class Call {
        String callId, sn, userId, picture;
        int status; // 0 ended, 1 incoming, 2 talking, 3 monitoring
        int roomId;
    }

    public RtcCloudStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The stub at the port of rtc.cloud.url, started once per process. */
    public static synchronized RtcCloudStub shared() throws IOException {
        if (shared == null) {
            shared = new RtcCloudStub(URI.create(System.getProperty("rtc.cloud.url", "http://127.0.0.1:18733/")).getPort());
        }
        return shared;
    }

    /** Starts the stub at rtc.cloud.url with the app key/secret (default: the SDK's placeholders) and an account. */
    public static void main(String[] args) throws IOException {
        RtcCloudStub stub = shared();
        stub.addApp(System.getProperty("rtc.cloud.appKey", "YOUR_TX_APP_KEY"), System.getProperty("rtc.cloud.appSecret", "YOUR_TX_APP_SECRET"));
        String[] account = System.getProperty("rtc.cloud.account", "13800000000:YOUR_PASSWORD").split(":", 2);
        stub.addAccount(account[0], account[1], null, "1");
        System.out.println("RtcCloudStub on " + System.getProperty("rtc.cloud.url", "http://127.0.0.1:18733/"));
    }

    public void stop() {
        server.stop(0);
    }

    public void addApp(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
    }

    /** Adds an IoT account; appToken is the host app's access token that signs it in, isTrtc "1" when it has the intercom. */
    public int addAccount(String userName, String password, String appToken, String isTrtc) {
        Account account = new Account();
        account.userName = userName;
        account.password = password;
        account.appToken = appToken;
        account.isTrtc = isTrtc;
        account.id = ids.incrementAndGet();
        accounts.put(userName, account);
        return account.id;
    }

    public void addDevice(String sn, String lockPassword) {
        Device device = new Device();
        device.sn = sn;
        device.password = lockPassword;
        devices.put(sn, device);
    }

    /** Lifetime of the RTC user tokens issued from now on, in seconds. */
    public void setRtcTokenTtl(long seconds) {
        rtcTokenTtl = seconds;
    }

    /** Lifetime (expires_in) of the AU tokens issued from now on, in seconds. */
    public void setAuTokenTtl(int seconds) {
        auTokenTtl = seconds;
    }

    /** A device rings the user of registerId: the call is queued to the user as NotifyApplication. */
    public String deviceCall(String sn, String registerId, String picture) {
        RtcUser user = rtcUsers.get(registerId);
        Call call = new Call();
        call.callId = UUID.randomUUID().toString();
        call.sn = sn;
        call.userId = user.userId;
        call.picture = picture;
        call.status = 1;
        call.roomId = ids.incrementAndGet();
        calls.put(call.callId, call);
        deliver(registerId, "NotifyApplication", encrypt(callMessage(call).toString()));
        return call.callId;
    }

    /** Queues a message with the given envelope payload to the user of registerId. */
    public void deliver(String registerId, String action, String payload) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("msgId", UUID.randomUUID().toString());
        envelope.addProperty("msgType", action);
        envelope.addProperty("ts", System.currentTimeMillis());
        envelope.addProperty("payload", payload);
        JsonObject msg = new JsonObject();
        msg.addProperty("action", action);
        msg.add("data", envelope);
        rtcUsers.get(registerId).messages.add(msg);
    }

    public int callStatus(String callId) {
        return calls.get(callId).status;
    }

    public int unlocks(String sn) {
        return devices.get(sn).unlocks;
    }

    /** How many signed requests reached a path, e.g. "/v1/api/user". */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!signed(exchange, query)) {
                reply(exchange, 401, fail(401, "签名错误"));
                return;
            }
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            switch (path) {
                case "/oauth/token":
                    token(exchange, parse(body));
                    return;
                case "/v1/api/user/center":
                case "/v1/api/user/auth":
                    Account account = auTokens.get(bearer(exchange));
                    if (account == null) {
                        reply(exchange, 401, fail(401, "未登录"));
                    } else {
                        JsonObject info = new JsonObject();
                        info.addProperty("id", account.id);
                        info.addProperty("isTrtc", account.isTrtc);
                        reply(exchange, 200, ok(path.endsWith("auth") ? gson.toJsonTree(Boolean.parseBoolean(parse(body).get("authentication"))) : info));
                    }
                    return;
                case "/v1/api/user":
                    reply(exchange, 200, "TRTC".equals(query.get("rtcType")) ? ok(user(query.get("registerId"), false)) : fail(1, "不支持的 rtcType"));
                    return;
                case "/v1/api/user/token":
                    reply(exchange, 200, rtcUsers.containsKey(query.get("registerId")) ? ok(user(query.get("registerId"), true)) : fail(1, "用户不存在"));
                    return;
                default:
            }
            RtcUser user = rtcUser(exchange.getRequestHeaders().getFirst("X-Rtc-Token"));
            if (user == null) {
                reply(exchange, 401, fail(401, "token 无效"));
            } else if (path.equals("/v1/api/message")) {
                List<JsonObject> messages = new ArrayList<>();
                JsonObject first = user.messages.poll(5, TimeUnit.SECONDS);
                if (first != null) messages.add(first);
                user.messages.drainTo(messages);
                reply(exchange, 200, ok(gson.toJsonTree(messages)));
            } else if (path.equals("/v1/api/call")) {
                reply(exchange, 200, ok(call(user, gson.fromJson(body, JsonObject.class))));
            } else if (path.equals("/v1/api/user/callRegain")) {
                String sn = gson.fromJson(body, JsonObject.class).get("sn").getAsString();
                Call last = calls.values().stream().filter(c -> c.sn.equals(sn) && c.userId.equals(user.userId)).reduce((a, b) -> b).orElse(null);
                reply(exchange, 200, last == null ? fail(1, "没有呼叫") : ok(callMessage(last)));
            } else if (path.equals("/v1/api/device/manage/action")) {
                JsonObject action = gson.fromJson(body, JsonObject.class);
                Device device = devices.get(action.get("sn").getAsString());
                if (device != null) device.lastAction = action;
                reply(exchange, 200, device == null ? fail(1, "设备不存在") : ok(action));
            } else {
                reply(exchange, 404, fail(404, "not found: " + path));
            }
        } catch (Exception e) {
            reply(exchange, 500, fail(500, String.valueOf(e)));
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!CLIENT_AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("invalid_client"));
            return;
        }
        Account account = null;
        String grant = String.valueOf(form.get("grant_type"));
        if (grant.equals("password")) {
            Account candidate = accounts.get(String.valueOf(form.get("username")));
            if (candidate != null && candidate.password.equals(form.get("password"))) account = candidate;
        } else if (grant.equals("refresh_token")) {
            account = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
        } else if (grant.equals("app_token")) {
            account = accounts.values().stream().filter(a -> a.appToken != null && a.appToken.equals(form.get("access_token"))).findFirst().orElse(null);
        }
        if (account == null) {
            reply(exchange, 400, error("invalid_grant"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        auTokens.put(accessToken, account);
        refreshTokens.put(refreshToken, account);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("id", account.id);
        userInfo.addProperty("name", account.userName);
        userInfo.addProperty("isTrtc", account.isTrtc);
        JsonObject info = new JsonObject();
        info.addProperty("access_token", accessToken);
        info.addProperty("token_type", "Bearer");
        info.addProperty("refresh_token", refreshToken);
        info.addProperty("expires_in", auTokenTtl);
        info.add("user_info", userInfo);
        reply(exchange, 200, info);
    }

    /** The RTC user of a registerId, made on first sight; a new token when renew or the old one expired. */
    private JsonObject user(String registerId, boolean renew) {
        RtcUser user = rtcUsers.computeIfAbsent(registerId, id -> {
            RtcUser created = new RtcUser();
            created.userId = "tx_" + id;
            return created;
        });
        long now = System.currentTimeMillis() / 1000;
        if (renew || user.token == null || user.expireAt <= now) {
            user.token = UUID.randomUUID().toString();
            user.expireAt = now + rtcTokenTtl;
        }
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        json.addProperty("token", user.token);
        json.addProperty("expireAt", user.expireAt);
        return json;
    }

    private RtcUser rtcUser(String token) {
        long now = System.currentTimeMillis() / 1000;
        return rtcUsers.values().stream().filter(u -> u.token != null && u.token.equals(token) && u.expireAt > now).findFirst().orElse(null);
    }

    /** Runs one signalling envelope and answers with an encrypted ResponseData envelope. */
    private JsonObject call(RtcUser user, JsonObject envelope) {
        String plain = decrypt(envelope.get("payload").getAsString());
        JsonObject response = new JsonObject();
        if (plain == null || plain.getBytes(StandardCharsets.UTF_8).length != envelope.get("payloadLen").getAsInt()) {
            return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "信封无法解析"));
        }
        JsonObject rpc = gson.fromJson(plain, JsonObject.class);
        String method = rpc.get("method").getAsString();
        JsonObject params = rpc.getAsJsonObject("params");
        Device device = params == null || !params.has("callTarget") ? null : devices.get(params.get("callTarget").getAsString());
        Call call = rpc.has("clientToken") ? calls.get(rpc.get("clientToken").getAsString()) : null;
        if (call != null && !call.userId.equals(user.userId)) call = null;
        switch (method) {
            case "monitor":
                if (device == null) return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "设备不存在"));
                call = new Call();
                call.callId = UUID.randomUUID().toString();
                call.sn = device.sn;
                call.userId = user.userId;
                call.status = 3;
                call.roomId = ids.incrementAndGet();
                calls.put(call.callId, call);
                response.add("TRTCParams", trtcParams(user, call));
                break;
            case "accept":
                if (call == null || call.status != 1) return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "呼叫不存在或已结束"));
                call.status = 2;
                response.add("TRTCParams", trtcParams(user, call));
                break;
            case "monitorToTalk":
                if (call == null || call.status != 3) return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "没有监视会话"));
                call.status = 2;
                response.add("Data", callMessage(call));
                break;
            case "hangup":
                if (call == null) return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "呼叫不存在"));
                call.status = 0;
                response.add("Data", callMessage(call));
                break;
            case "unlock":
                String pwd = params.has("password") ? params.get("password").getAsString() : null;
                if (device == null) return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "设备不存在"));
                if (device.password != null && !device.password.equals(pwd)) return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "开锁密码错误"));
                device.unlocks++;
                response.addProperty("Data", device.unlocks);
                break;
            default:
                return replyEnvelope(envelope, errorData(response, "InvalidParameterValue", "未知方法 " + method));
        }
        response.addProperty("RequestId", call != null ? call.callId : UUID.randomUUID().toString());
        return replyEnvelope(envelope, response);
    }

    private static JsonObject errorData(JsonObject response, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        response.add("Error", error);
        return response;
    }

    private JsonObject replyEnvelope(JsonObject request, JsonObject response) {
        String plain = response.toString();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("msgId", UUID.randomUUID().toString());
        envelope.add("msgType", request.get("msgType"));
        envelope.addProperty("ts", System.currentTimeMillis());
        envelope.add("deviceName", request.get("deviceName"));
        envelope.addProperty("payload", encrypt(plain));
        envelope.addProperty("payloadLen", plain.getBytes(StandardCharsets.UTF_8).length);
        return envelope;
    }

    private JsonObject trtcParams(RtcUser user, Call call) {
        JsonObject params = new JsonObject();
        params.addProperty("sdkAppId", SDK_APP_ID);
        params.addProperty("userId", user.userId);
        params.addProperty("userSig", b64(hmac(user.userId + ":" + call.roomId, user.token)));
        params.addProperty("roomId", call.roomId);
        return params;
    }

    private static JsonObject callMessage(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("callTarget", call.sn);
        data.addProperty("callPicture", call.picture);
        JsonObject message = new JsonObject();
        message.addProperty("callId", call.callId);
        message.addProperty("callStatus", call.status);
        message.addProperty("deviceAlias", call.sn);
        message.add("data", data);
        return message;
    }

    /** The SDK's signature: HMAC-SHA1 over the sorted query, appKey, productId and timestamp. */
    private boolean signed(HttpExchange exchange, Map<String, String> query) {
        String appKey = exchange.getRequestHeaders().getFirst("X-App-Key");
        String secret = appKey == null ? null : apps.get(appKey);
        String sign = exchange.getRequestHeaders().getFirst("X-Sign");
        if (secret == null || sign == null) return false;
        Map<String, String> params = new TreeMap<>(query);
        params.put("appKey", appKey);
        params.put("productId", exchange.getRequestHeaders().getFirst("X-Product-Id"));
        params.put("timestamp", exchange.getRequestHeaders().getFirst("X-Timestamp"));
        StringBuilder raw = new StringBuilder();
        params.forEach((k, v) -> raw.append('&').append(k).append('=').append(v));
        return sign.equals(b64(hmac(raw.substring(1), secret)));
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    private static byte[] hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String plain) {
        try {
            byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return b64(cipher.doFinal(Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String payload) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(payload));
            int size = plain.length;
            while (size > 0 && plain[size - 1] == 0) size--;
            return new String(plain, 0, size, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new TreeMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private JsonObject ok(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("msg", "ok");
        json.add("data", data);
        return json;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    private static JsonObject error(String error) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        return json;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
