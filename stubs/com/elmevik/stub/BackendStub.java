// Stand-in for the app's backend (the host in IotContext, which can't be had here). It serves the
// endpoints of com.elmevik.iot.api (UserApi, ProductApi, DeviceApi, OtaApi) on 127.0.0.1 from memory:
// users, tokens, SMS codes (printed to the log as "[sms] <phone> code NNNN"), push client ids (logged as
// "[push] <phone> client <id>"), social bindings, spaces
// with their rooms, devices and sub-devices. The catalogue (categories, guides, products), the rooms a
// new space gets and the OTA versions come from <backend.data>/catalogue.json, the OTA packages and
// pictures from <backend.data>/files/. Answers are the app's RO: code 0 success, 1 failure; a missing
// or unknown access token gets HTTP 401. A social login code stands for the third-party account.
// Device side: a device set up over AP posts {token, productId, deviceUuid} to the url of its AP
// token; a gateway reports a sub-device it found at device/v1/device/network/report while discovery runs.
package com.elmevik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendStub implements HttpHandler {
    private static final int SUCCESS = 0, FAILURE = 1;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println("[backend] serving http://127.0.0.1:" + port + "/");
    }

    /** Starts a stand-in with empty memory on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new BackendStub("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        server.start();
        return server.getAddress().getPort();
    }

    static class Failure extends RuntimeException {
        final int status, code;

        Failure(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        Failure(String msg) {
            this(200, FAILURE, msg);
        }
    }

    static class User {
        String userId, phone, password, pushClientId;
        int os;
    }

    static class Room {
        long roomId, spaceId;
        String roomName;
        int sortOrder, deviceSize;
        boolean unassignedRoomStatus;
    }

    static class Device {
        String deviceId, deviceUuid, parentDeviceId = "", deviceName, deviceType, productId, productName,
                pictureUrl, state = "online";
        long spaceId;
        long roomId;
        transient String owner;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final File data = new File(System.getProperty("backend.data", "stubs/data"));
    private final String base;
    private final JsonObject catalogue;
    private final Map<String, User> users = new HashMap<>(); // by phone
    private final Map<String, User> sessions = new HashMap<>(); // access token -> user
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> access token
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    private final Map<String, User> socials = new HashMap<>(); // "type@code" -> user
    private final Map<Long, List<Room>> spaces = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Device> found = new LinkedHashMap<>(); // reported sub-devices not yet confirmed
    private final Map<String, Long> discoveries = new HashMap<>(); // gateway id -> end of its discovery
    private final Map<String, String[]> apTokens = new HashMap<>(); // token -> {user id, space id, device id}
    private long nextId = 1000;

    BackendStub(String base) throws IOException {
        this.base = base;
        catalogue = JsonParser.parseString(Files.readString(new File(data, "catalogue.json").toPath())).getAsJsonObject();
    }

    /** Requests run one at a time on the server's thread, so the memory needs no locks. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject ro = new JsonObject();
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            ro.addProperty("code", SUCCESS);
            ro.addProperty("msg", "SUCCESS");
            ro.add("data", gson.toJsonTree(route(ex, ex.getRequestMethod() + " " + path, query(ex), body)));
        } catch (Failure f) {
            status = f.status;
            ro.addProperty("code", f.code);
            ro.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            ro.addProperty("code", FAILURE);
            ro.addProperty("msg", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(ro).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex, String call, Map<String, String> q, JsonObject body) throws IOException {
        if (call.startsWith("GET app/mobile/") && !call.startsWith("GET app/mobile/check/")) {
            return sendSmsCode(call.substring("GET app/mobile/".length()), q.get("type"));
        }
        if (call.startsWith("GET device/v1/category/guide/network/")) {
            user(ex);
            String[] parts = call.substring("GET device/v1/category/guide/network/".length()).split("/");
            return guide(parts[0], parts.length > 1 ? parts[1] : "wireless");
        }
        switch (call) {
            // users and tokens
            case "GET app/mobile/check/mobile/and/code":
                checkCode(q.get("mobile"), q.get("code"), false);
                return q.get("code"); // the checked code, which the password reset sends back
            case "POST auth/token/phone/sms-code": {
                String phone = str(body, "phone");
                checkCode(phone, str(body, "code"), true);
                return token(users.computeIfAbsent(phone, this::newUser));
            }
            case "POST auth/token/phone/password": {
                User user = users.get(str(body, "phone"));
                if (user == null || user.password == null || !user.password.equals(str(body, "password"))) {
                    throw new Failure("手机号或密码错误");
                }
                return token(user);
            }
            case "POST auth/token/generate/app-social-token": {
                User user = socials.get(q.get("appidCode"));
                if (user == null) throw new Failure("该账号未绑定手机号");
                return token(user);
            }
            case "POST auth/oauth2/token": {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Basic ") || !"refresh_token".equals(q.get("grant_type"))
                        || !refreshTokens.containsKey(q.get("refresh_token"))) {
                    throw new Failure(401, 401, "refresh token无效");
                }
                return token(sessions.remove(refreshTokens.remove(q.get("refresh_token"))));
            }
            case "GET app/appuser/info": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("appUser", userInfo(user(ex)));
                info.put("permissions", List.of());
                info.put("roles", List.of());
                return info;
            }
            case "POST app/appuser/register/by/password": {
                String phone = str(body, "phone");
                if (users.containsKey(phone)) throw new Failure("该手机号已注册");
                checkCode(phone, str(body, "code"), true);
                users.put(phone, newUser(phone));
                return null;
            }
            case "POST app/appuser/register/by/password/set/password": {
                User user = users.get(str(body, "phone"));
                if (user == null || user.password != null) throw new Failure("请先注册或使用找回密码");
                user.password = str(body, "password");
                return null;
            }
            case "POST app/appuser/new/forget/password": {
                User user = users.get(str(body, "phone"));
                if (user == null) throw new Failure("该手机号未注册");
                checkCode(user.phone, str(body, "code"), true);
                user.password = str(body, "password");
                return null;
            }
            case "POST app/app/user/push/saveOrUpdate": {
                User user = user(ex);
                user.pushClientId = str(body, "geTuiClientId");
                user.os = body.has("operatingSystem") ? body.get("operatingSystem").getAsInt() : 0;
                System.out.println("[push] " + user.phone + " client " + user.pushClientId);
                return null;
            }
            case "POST app/social/bind": {
                User user = user(ex);
                String key = q.get("loginType") + "@" + q.get("code");
                User bound = socials.putIfAbsent(key, user);
                if (bound != null && bound != user) throw new Failure("该第三方账号已绑定其他手机号");
                return null;
            }
            // catalogue
            case "GET device/v1/device/categories": {
                user(ex);
                JsonObject list = new JsonObject();
                list.add("categories", catalogue.get("categories"));
                return list;
            }
            case "GET device/v1/app/product/info":
                user(ex);
                return product(q.get("productId"));
            case "GET device/v1/app/product/guide/network":
                user(ex);
                return guide(str(product(q.get("productId")), "categoryCode"), q.getOrDefault("type", "wireless"));
            // devices, rooms and sub-devices
            case "POST device/v1/device/list": {
                User user = user(ex);
                List<Device> mine = new ArrayList<>();
                devices.values().stream().filter(d -> d.owner.equals(user.userId)).forEach(mine::add);
                long current = body.has("current") ? body.get("current").getAsLong() : 1;
                long size = body.has("size") ? body.get("size").getAsLong() : 10;
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("current", current);
                page.put("pages", (mine.size() + size - 1) / size);
                page.put("size", size);
                page.put("total", mine.size());
                page.put("records", mine.subList((int) Math.min(mine.size(), (current - 1) * size),
                        (int) Math.min(mine.size(), current * size)));
                return page;
            }
            case "DELETE device/v1/unbind-all": {
                user(ex);
                Device device = device(q.get("deviceId"));
                devices.values().removeIf(d -> d == device || d.parentDeviceId.equals(device.deviceId));
                found.values().removeIf(d -> d.parentDeviceId.equals(device.deviceId));
                return null;
            }
            case "POST device/v1/gateway/register": {
                User user = user(ex);
                String uuid = str(body, "deviceUuid");
                if (devices.values().stream().anyMatch(d -> uuid.equals(d.deviceUuid))) throw new Failure(200, 10001, "设备已被绑定");
                Device device = newDevice(user.userId, str(body, "productId"), uuid, spaceId(str(body, "spaceId")));
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("deviceId", device.deviceId);
                vo.put("mqttUrl", System.getProperty("mqtt.url", "tcp://127.0.0.1:1883"));
                vo.put("userName", device.deviceId);
                vo.put("password", UUID.randomUUID().toString());
                vo.put("deviceName", device.deviceName);
                return vo;
            }
            case "POST device/v1/update-device-uuid-null": {
                user(ex);
                String id = str(body, "deviceId"), uuid = str(body, "deviceUuid");
                Device device = devices.values().stream()
                        .filter(d -> d.deviceId.equals(id) || (id.isEmpty() && uuid.equals(d.deviceUuid)))
                        .findFirst().orElseThrow(() -> new Failure("设备不存在"));
                device.deviceUuid = null;
                return null;
            }
            case "PUT device/v1/device-name": {
                user(ex);
                String name = str(body, "deviceName");
                if (name == null || name.isEmpty()) throw new Failure("设备名称不能为空");
                device(str(body, "deviceId")).deviceName = name;
                return null;
            }
            case "GET space/v1/space/device/list":
            case "GET space/v1/space/gateway/list": {
                user(ex);
                long spaceId = spaceId(q.get("spaceId"));
                boolean gateways = call.endsWith("gateway/list");
                return devices.values().stream()
                        .filter(d -> d.spaceId == spaceId && (!gateways || "gateway".equals(d.deviceType))).toList();
            }
            case "GET space/v1/room/list": {
                user(ex);
                List<Room> rooms = rooms(spaceId(q.get("spaceId")));
                rooms.forEach(r -> r.deviceSize = (int) devices.values().stream().filter(d -> d.roomId == r.roomId).count());
                return rooms;
            }
            case "PUT space/v1/room/device": {
                user(ex);
                Device device = device(str(body, "deviceId"));
                device.roomId = room(device.spaceId, body.get("roomId").getAsLong()).roomId;
                return null;
            }
            case "POST device/v1/device/network": {
                user(ex);
                Device gateway = device(str(body, "deviceId"));
                if (!"gateway".equals(gateway.deviceType)) throw new Failure("该设备不是网关");
                if (body.has("enable") && !body.get("enable").getAsBoolean()) {
                    discoveries.remove(gateway.deviceId);
                } else {
                    int seconds = body.has("timeoutDuration") ? body.get("timeoutDuration").getAsInt() : 90;
                    discoveries.put(gateway.deviceId, System.currentTimeMillis() + seconds * 1000L);
                }
                return null;
            }
            case "POST device/v1/device/network/report": {
                Device gateway = device(str(body, "deviceId"));
                if (discoveries.getOrDefault(gateway.deviceId, 0L) < System.currentTimeMillis()) {
                    throw new Failure("网关未开启子设备发现");
                }
                String uuid = str(body, "deviceUuid");
                for (Device d : found.values()) if (uuid.equals(d.deviceUuid)) return d.deviceId;
                if (devices.values().stream().anyMatch(d -> uuid.equals(d.deviceUuid))) throw new Failure("设备已被绑定");
                Device sub = describe(new Device(), str(body, "productId"));
                sub.deviceUuid = uuid;
                sub.parentDeviceId = gateway.deviceId;
                sub.owner = gateway.owner;
                sub.spaceId = gateway.spaceId;
                found.put(sub.deviceId, sub);
                return sub.deviceId;
            }
            case "POST device/v1/device/network/result/new": {
                user(ex);
                String gatewayId = str(body, "deviceId"), productId = str(body, "productId");
                return found.values().stream().filter(d -> d.parentDeviceId.equals(gatewayId)
                        && (productId == null || productId.equals(d.productId))).toList();
            }
            case "POST device/v1/device/confirm/list/new": {
                user(ex);
                String gatewayId = str(body, "gatewayId");
                for (JsonElement e : body.getAsJsonArray("subDeviceList")) {
                    JsonObject ao = e.getAsJsonObject();
                    Device sub = found.get(str(ao, "deviceId"));
                    if (sub == null || !sub.parentDeviceId.equals(gatewayId)) throw new Failure("子设备不存在");
                    sub.spaceId = spaceId(str(ao, "spaceId"));
                    sub.roomId = ao.has("roomId") ? room(sub.spaceId, ao.get("roomId").getAsLong()).roomId
                            : rooms(sub.spaceId).get(0).roomId;
                    if (str(ao, "deviceName") != null) sub.deviceName = str(ao, "deviceName");
                    devices.put(sub.deviceId, found.remove(sub.deviceId));
                }
                return null;
            }
            // EZ cameras and AP devices
            case "POST device/ipc/accessToken": {
                user(ex);
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("accessToken", "ez." + UUID.randomUUID());
                vo.put("expireTime", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
                return vo;
            }
            case "POST device/ipc/add": {
                User user = user(ex);
                String serial = str(body, "deviceUuid");
                if (serial == null || serial.isEmpty() || str(body, "validateCode") == null) throw new Failure("序列号或验证码为空");
                if (devices.values().stream().anyMatch(d -> serial.equals(d.deviceUuid))) throw new Failure("设备已被添加");
                String productId = catalogueProducts().stream()
                        .filter(p -> "ipc".equals(str(p, "deviceType"))).findFirst().map(p -> str(p, "productId")).orElseThrow();
                Device camera = newDevice(user.userId, productId, serial, body.get("spaceId").getAsLong());
                if (str(body, "deviceName") != null) camera.deviceName = str(body, "deviceName");
                if (body.has("roomId")) camera.roomId = room(camera.spaceId, body.get("roomId").getAsLong()).roomId;
                return Map.of("deviceId", camera.deviceId, "deviceUuid", serial, "productId", productId);
            }
            case "GET device/v1/get/ap/token": {
                User user = user(ex);
                String token = UUID.randomUUID().toString().replace("-", "");
                apTokens.put(token, new String[] {user.userId, String.valueOf(spaceId(q.get("spaceId"))), ""});
                return Map.of("token", token, "url", base + "device/v1/ap/register");
            }
            case "POST device/v1/ap/register": {
                String[] ap = apTokens.get(str(body, "token"));
                if (ap == null) throw new Failure(401, 401, "AP token无效");
                if (ap[2].isEmpty()) {
                    ap[2] = newDevice(ap[0], str(body, "productId"), str(body, "deviceUuid"), Long.parseLong(ap[1])).deviceId;
                }
                return Map.of("deviceId", ap[2], "mqttUrl", System.getProperty("mqtt.url", "tcp://127.0.0.1:1883"));
            }
            case "POST device/v1/ap/register/result": {
                user(ex);
                String token = str(body, "token").replaceFirst("^Bearer ", "");
                String[] ap = apTokens.get(token);
                if (ap == null) throw new Failure("AP token无效");
                return Map.of("token", token, "result", ap[2].isEmpty() ? 0 : 1, "deviceId", ap[2]);
            }
            // OTA
            case "POST ota/v1/app/version/info/get-app-latest-version":
                return latestVersion(body.has("type") ? body.get("type").getAsInt() : 1);
            default:
                throw new Failure(404, 404, "no such endpoint: " + call);
        }
    }

    private boolean sendSmsCode(String phone, String type) {
        if ("password".equals(type) && users.containsKey(phone)) throw new Failure("该手机号已注册，请直接登录");
        // No text message is sent here: the zero-padded four-digit code (0000 to 9999) is only
        // printed to standard output.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
        return true;
    }

    private void checkCode(String phone, String code, boolean use) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Failure("验证码错误");
        if (use) smsCodes.remove(phone);
    }

    private User newUser(String phone) {
        User user = new User();
        user.userId = String.valueOf(nextId++);
        user.phone = phone;
        return user;
    }

    private Map<String, Object> token(User user) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        sessions.put(access, user);
        refreshTokens.put(refresh, access);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", access);
        token.put("refresh_token", refresh);
        token.put("token_type", "bearer");
        token.put("user_id", user.userId);
        token.put("username", user.phone);
        token.put("user_info", userInfo(user));
        return token;
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("username", user.phone);
        info.put("phone", user.phone);
        info.put("nickname", user.phone);
        return info;
    }

    private User user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User user = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
        if (user == null) throw new Failure(401, 401, "未登录或token已失效");
        return user;
    }

    private List<JsonObject> catalogueProducts() {
        List<JsonObject> list = new ArrayList<>();
        catalogue.getAsJsonArray("products").forEach(p -> list.add(p.getAsJsonObject()));
        return list;
    }

    private JsonObject product(String productId) {
        return catalogueProducts().stream().filter(p -> str(p, "productId").equals(productId))
                .findFirst().orElseThrow(() -> new Failure("产品不存在"));
    }

    private JsonElement guide(String categoryCode, String type) {
        JsonObject guides = catalogue.getAsJsonObject("guides").getAsJsonObject(categoryCode);
        if (guides == null || !guides.has(type)) throw new Failure("暂无配网指南");
        return guides.get(type);
    }

    private long spaceId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new Failure("空间不存在");
        }
    }

    /** A space gets the catalogue's rooms the first time it is named; the first is the unassigned room. */
    private List<Room> rooms(long spaceId) {
        return spaces.computeIfAbsent(spaceId, id -> {
            List<Room> rooms = new ArrayList<>();
            for (JsonElement name : catalogue.getAsJsonArray("rooms")) {
                Room room = new Room();
                room.roomId = nextId++;
                room.spaceId = id;
                room.roomName = name.getAsString();
                room.sortOrder = rooms.size();
                room.unassignedRoomStatus = rooms.isEmpty();
                rooms.add(room);
            }
            return rooms;
        });
    }

    private Room room(long spaceId, long roomId) {
        return rooms(spaceId).stream().filter(r -> r.roomId == roomId).findFirst()
                .orElseThrow(() -> new Failure("房间不存在"));
    }

    private Device device(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) throw new Failure("设备不存在");
        return device;
    }

    private Device describe(Device device, String productId) {
        JsonObject product = product(productId);
        device.deviceId = String.valueOf(nextId++);
        device.productId = productId;
        device.productName = str(product, "name");
        device.deviceName = device.productName;
        device.deviceType = str(product, "deviceType");
        device.pictureUrl = product.has("pictureUrl") ? str(product, "pictureUrl") : "";
        return device;
    }

    private Device newDevice(String owner, String productId, String uuid, long spaceId) {
        Device device = describe(new Device(), productId);
        device.owner = owner;
        device.deviceUuid = uuid;
        device.spaceId = spaceId;
        device.roomId = rooms(spaceId).get(0).roomId;
        devices.put(device.deviceId, device);
        return device;
    }

    private Map<String, Object> latestVersion(int type) throws IOException {
        // setting backend.ota=false: no version published (the tests of other screens run without the offer)
        if (!Boolean.parseBoolean(System.getProperty("backend.ota", "true"))) return null;
        JsonObject latest = null;
        for (JsonElement e : catalogue.getAsJsonArray("ota")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) latest = e.getAsJsonObject();
        }
        if (latest == null) return null;
        byte[] bytes = Files.readAllBytes(new File(data, "files/" + str(latest, "fileName")).toPath());
        Map<String, Object> vo = gson.fromJson(latest, Map.class);
        vo.put("type", type);
        vo.put("frequency", latest.get("frequency").getAsInt());
        vo.put("packageSize", bytes.length);
        try {
            vo.put("md5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        vo.put("url", base + "files/" + str(latest, "fileName"));
        return vo;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(data, "files/" + name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
