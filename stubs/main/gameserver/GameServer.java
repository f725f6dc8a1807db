/*
 * Stand-in for the game's own servers (config, language files, device fingerprint, telemetry and
 * the others the app calls), which are not rebuilt: a plain HTTP server on the
 * loopback port that env 0 names in src/main/assets/server_env_config.json. It answers each
 * endpoint the app calls with an answer computed from the request, and records (and prints) every
 * request it received. Endpoints are matched on the end of the path, so the domains of every env
 * (other path prefixes on the same port) reach it.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class GameServer {
    private static final String ASSETS = "src/main/assets/";

    /** One request as the server received it; header names are lower case. */
    public static class Received {
        public final String method, path, body;
        public final Map<String, String> query = new HashMap<>(), headers = new HashMap<>();

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    public static final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** The client config ("vals") the config server hands out, by setting name: HTTPDNS on, its answers kept 120 s. */
    public static final Map<String, Object> clientConfig = new ConcurrentHashMap<>(Map.of("httpdns_enable", "true", "httpdns_cache_expire_time", "120"));
    /** The alias of each push device token, as the alias server keeps it. */
    public static final Map<String, String> aliases = new ConcurrentHashMap<>();
    /** The picture notices the notice server has (id to the message a tap sends the game), and the ids each player (region/uid) has been shown. */
    public static final Map<Integer, String> alertPics = new ConcurrentHashMap<>(Map.of(1, "uniwebview://notice_pic?id=1"));
    public static final Map<String, Set<Integer>> consumedPics = new ConcurrentHashMap<>();
    /** The QR login codes scanned, by ticket. */
    public static final Map<String, QrTicket> qrTickets = new ConcurrentHashMap<>();
    private static int qrCodes;
    /** The vendor passport's accounts (name to password), and the channel token it issued to each uid. */
    public static final Map<String, String> passport = new ConcurrentHashMap<>(Map.of("player@example.test", "p4ssword"));
    public static final Map<String, String> channelTokens = new ConcurrentHashMap<>();
    /** The published user agreement version (major, minimum). */
    public static final long[] agreementVersion = {1, 0};
    /** The current marketing agreement version, and the version each player (uid) last answered. */
    public static String marketingVersion = "1";
    public static final Map<String, String> marketingAnswered = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** One QR login code: scanned by one device, then confirmed with the payload the device sent. */
    public static class QrTicket {
        public String scannedBy;
        public JsonObject confirmedPayload;
    }

    /**
     * Stands in for the other device asking for a login code: the text its QR code shows. The
     * ticket is the code's number and the server's mark of it for that app.
     */
    public static synchronized String qrCode(int appId, String appName) throws Exception {
        String ticket = ++qrCodes + "." + hmac("qr-login", appId + "." + qrCodes).substring(0, 8);
        return "https://127.0.0.1/qrcode/login?app_id=" + appId + "&app_name=" + java.net.URLEncoder.encode(appName, "UTF-8") + "&ticket=" + ticket;
    }

    /** Starts the server on env 0's port, once; returns the port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            String envConfig = new String(Files.readAllBytes(new File(ASSETS + "server_env_config.json").toPath()), StandardCharsets.UTF_8);
            String domain = JsonParser.parseString(envConfig).getAsJsonArray().get(0).getAsJsonObject().get("apiSDKDomain").getAsString();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(domain).getPort()), 0);
            server.createContext("/", GameServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        received.add(request);
        System.out.println("server received: " + request.method + " " + exchange.getRequestURI() + " " + request.body);
        String answer;
        try {
            answer = answer(request);
        } catch (Exception e) {
            answer = reply(-1, "bad request: " + e, null);
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        if (request.path.endsWith("/notice/api/alertPic.png")) bytes = picture(Integer.parseInt(request.query.get("id")));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, null for an unknown endpoint (404). */
    private static String answer(Received request) throws Exception {
        String path = request.path;
        if (path.endsWith("/combo/box/api/config/sdk/combo")) {
            String biz = request.query.get("biz_key");
            if (biz == null || biz.isEmpty() || "null".equals(biz)) return reply(-1, "biz_key is required", null);
            JsonObject vals = new Gson().toJsonTree(clientConfig).getAsJsonObject();
            vals.addProperty("biz_key", biz);
            vals.addProperty("client_type", request.query.get("client_type"));
            JsonObject data = new JsonObject();
            data.add("vals", vals);
            return reply(0, "OK", data);
        }
        if (path.contains("/admin/mi18n/")) {
            // m202003049-version.json: the version of the language files; m202003049-<lang>.json:
            // the strings the app ships for that language.
            String name = path.substring(path.lastIndexOf('/') + 1);
            File strings = new File(ASSETS + "sdk/s/" + name.substring(name.indexOf('-') + 1));
            if (name.endsWith("-version.json")) {
                File[] files = new File(ASSETS + "sdk/s").listFiles();
                long version = 0;
                for (File f : files == null ? new File[0] : files) version += Arrays.hashCode(Files.readAllBytes(f.toPath())) & 0xffff;
                return "{\"version\":" + version + "}";
            }
            return strings.exists() ? new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8) : null;
        }
        if (path.endsWith("/device-fp/api/getFp")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            String deviceId = body.has("device_id") ? body.get("device_id").getAsString() : "";
            String seedId = body.has("seed_id") ? body.get("seed_id").getAsString() : "";
            if (deviceId.isEmpty() || seedId.isEmpty()) return reply(-1, "device_id and seed_id are required", null);
            // The same device (id, seed, app) always gets the same fingerprint.
            String fp = digest("SHA-256", deviceId + "|" + seedId + "|" + body.get("app_name").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("device_fp", fp.substring(0, 13));
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/log/api/upload")) {
            JsonArray events = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("events");
            JsonObject data = new JsonObject();
            data.addProperty("received", events.size());
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/postman/device/setAlias") || path.endsWith("/combo/postman/device/delAlias")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            for (String field : new String[]{"device_token", "alias", "region", "sign"}) {
                if (!body.has(field) || body.get(field).getAsString().isEmpty()) return reply(-1, field + " is required", null);
            }
            String token = body.get("device_token").getAsString(), alias = body.get("alias").getAsString();
            if (path.endsWith("setAlias")) aliases.put(token, alias);
            else if (!aliases.remove(token, alias)) return reply(-1, "the device has no alias " + alias, null);
            JsonObject data = new JsonObject();
            data.addProperty("alias", alias);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/account/login")) {
            // The vendor passport: a known account with its password gets a uid and a new token.
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            String name = body.get("account").getAsString();
            if (!body.get("password").getAsString().equals(passport.get(name))) return reply(-101, "account or password incorrect", null);
            String uid = String.valueOf(Math.abs(name.hashCode()) % 100000000), token = java.util.UUID.randomUUID().toString();
            channelTokens.put(uid, token);
            JsonObject data = new JsonObject();
            data.addProperty("uid", uid);
            data.addProperty("token", token);
            data.addProperty("type", 1);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/granter/login/v2/login")) {
            // The combo account: a channel uid with the token the passport issued to it.
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            JsonObject channel = JsonParser.parseString(body.get("data").getAsString()).getAsJsonObject();
            String uid = channel.get("uid").getAsString();
            if (!channel.get("token").getAsString().equals(channelTokens.get(uid))) return reply(-210, "token invalid, please log in again", null);
            JsonObject data = new JsonObject();
            data.addProperty("combo_id", Long.parseLong(uid) + 1000000000L);
            data.addProperty("open_id", uid);
            data.addProperty("combo_token", java.util.UUID.randomUUID().toString());
            data.addProperty("data", "{\"guest\":" + channel.get("guest").getAsBoolean() + "}");
            // The mainland app (4) plays under the anti-addiction rules: heartbeats and play-time
            // reminders, the first after 3 minutes of play (0.1 h) so that a player sees one.
            data.addProperty("heartbeat", body.get("app_id").getAsInt() == 4);
            data.addProperty("account_type", 1);
            if (body.get("app_id").getAsInt() == 4) {
                JsonObject fatigue = new JsonObject();
                String nickname = uid;
                for (String name : passport.keySet()) if (String.valueOf(Math.abs(name.hashCode()) % 100000000).equals(uid)) nickname = name.split("@")[0];
                fatigue.addProperty("nickname", nickname);
                fatigue.add("durations", new Gson().toJsonTree(new long[]{3, 60, 120}));
                fatigue.addProperty("reset_point", 4 * 3600);
                data.add("fatigue_remind", fatigue);
            }
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/granter/api/getConfig")) {
            JsonObject data = new JsonObject();
            data.addProperty("app_id", request.query.get("app_id"));
            data.addProperty("qr_enabled", true);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/red_dot/list")) {
            // One red dot for each ten levels of the role.
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            JsonArray infos = new JsonArray();
            for (int i = 10; i <= body.get("player_level").getAsInt(); i += 10) {
                JsonObject dot = new JsonObject();
                dot.addProperty("key", "level_" + i);
                dot.addProperty("uid", body.get("uid").getAsString());
                infos.add(dot);
            }
            JsonObject data = new JsonObject();
            data.add("infos", infos);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/mdk/shopwindow/shopwindow/listPriceTier")) {
            // Three price tiers in the currency asked for.
            String currency = JsonParser.parseString(request.body).getAsJsonObject().get("currency").getAsString();
            String[] prices = "CNY".equals(currency) ? new String[]{"6.00", "30.00", "68.00"} : "USD".equals(currency) ? new String[]{"0.99", "4.99", "9.99"} : null;
            if (prices == null) return reply(-1, "unsupported currency " + currency, null);
            JsonArray tiers = new JsonArray();
            for (int i = 0; i < prices.length; i++) {
                JsonObject tier = new JsonObject();
                tier.addProperty("tier_id", "Tier_" + (i + 1));
                tier.addProperty("currency", currency);
                tier.addProperty("price", prices[i]);
                tiers.add(tier);
            }
            JsonObject data = new JsonObject();
            data.add("tiers", tiers);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/sign_d")) {
            // HTTPDNS: the IPv4 addresses of the host asked for, as this machine resolves it.
            String host = request.query.get("host");
            if (host == null || host.isEmpty()) return null;
            JsonArray ips = new JsonArray();
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) if (address instanceof Inet4Address) ips.add(address.getHostAddress());
            } catch (UnknownHostException e) {
                // an unknown host has no addresses
            }
            JsonObject dns = new JsonObject();
            dns.addProperty("host", host);
            dns.add("ips", ips);
            dns.addProperty("ttl", 60);
            return dns.toString();
        }
        if (path.endsWith("/game/report/api/upload")) {
            // The game events: the body's MD5 and the HMAC-SHA1 signature over the signed headers
            // (with the key ReportWorker signs with) must match what was sent.
            Map<String, String> h = request.headers;
            String md5 = digest("MD5", request.body);
            String sign = hmac("HmacSHA1", "YOUR_REPORT_SECRET_KEY", String.join("\n", "POST", h.get("content-md5"), h.get("content-type"), h.get("date"), h.get("cms-signature")));
            JsonObject answer = new JsonObject();
            boolean signed = md5.equals(h.get("content-md5")) && sign.equals(h.get("authorization"));
            answer.addProperty("code", signed ? 0 : -1);
            answer.addProperty("message", signed ? "OK" : "bad signature");
            answer.addProperty("received", JsonParser.parseString(request.body).getAsJsonArray().size());
            return answer.toString();
        }
        if (path.endsWith("/combo/granter/login/genAuthKey")) {
            // The auth key of a notice page: granted to a logged-in player (open id, token, server)
            // for one auth app, the same for the same request.
            for (String field : new String[]{"app_id", "open_id", "combo_token", "auth_appid", "region", "sign"}) {
                String value = request.query.getOrDefault(field, "");
                if (value.isEmpty() || "null".equals(value)) return reply(-1, field + " is required", null);
            }
            String key = digest("SHA-256", String.join("|", request.query.get("open_id"), request.query.get("auth_appid"), request.query.get("region"), request.query.get("ext")));
            JsonObject data = new JsonObject();
            data.addProperty("authkey", key.substring(0, 32));
            data.addProperty("authkey_ver", Integer.parseInt(request.query.getOrDefault("authkey_ver", "1")));
            data.addProperty("sign_type", Integer.parseInt(request.query.getOrDefault("sign_type", "2")));
            return reply(0, "OK", data);
        }
        if (path.endsWith("/notice/api/getAlertPic") || path.endsWith("/notice/api/consumeAlertPic")) {
            for (String field : new String[]{"game_biz", "uid", "region"}) {
                if (request.query.getOrDefault(field, "").isEmpty()) return reply(-1, field + " is required", null);
            }
            Set<Integer> consumed = consumedPics.computeIfAbsent(request.query.get("region") + "/" + request.query.get("uid"), k -> ConcurrentHashMap.newKeySet());
            JsonObject data = new JsonObject();
            if (path.endsWith("consumeAlertPic")) {
                int id = Integer.parseInt(request.query.get("id"));
                if (!alertPics.containsKey(id)) return reply(-1, "no picture " + id, null);
                consumed.add(id);
                data.addProperty("id", id);
                return reply(0, "OK", data);
            }
            // The pictures this player has not been shown yet, each image on this server.
            String images = "http://" + request.headers.get("host") + path.substring(0, path.length() - "getAlertPic".length()) + "alertPic.png?id=";
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, String> pic : alertPics.entrySet()) {
                if (consumed.contains(pic.getKey())) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", pic.getKey());
                item.addProperty("image", images + pic.getKey());
                item.addProperty("uniwebview", pic.getValue());
                list.add(item);
            }
            data.add("list", list);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/notice/api/alertPic.png")) return alertPics.containsKey(Integer.parseInt(request.query.get("id"))) ? "" : null;
        if (path.endsWith("/combo/guard/api/ping")) {
            // The anti-addiction heartbeat of a player in the game: the next one in five minutes.
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            for (String field : new String[]{"combo_token", "open_id", "role"}) {
                if (!body.has(field) || body.get(field).isJsonNull()) return reply(-1, field + " is required", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("stop", false);
            data.addProperty("interval", 300);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/panda/qrcode/scan") || path.endsWith("/combo/panda/qrcode/confirm")) {
            // A code is scanned once, by one device, while it is good; that device then confirms it.
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            if (!signed(body)) return reply(-1, "bad signature", null);
            String[] number = body.get("ticket").getAsString().split("\\.");
            boolean issued = number.length == 2 && number[1].equals(hmac("qr-login", body.get("app_id").getAsInt() + "." + number[0]).substring(0, 8));
            QrTicket ticket = issued ? qrTickets.computeIfAbsent(body.get("ticket").getAsString(), t -> new QrTicket()) : null;
            String device = body.get("device").getAsString();
            boolean scan = path.endsWith("scan");
            if (ticket == null || ticket.confirmedPayload != null || (scan ? ticket.scannedBy != null : !device.equals(ticket.scannedBy))) {
                return reply(-106, "the code has expired", null);
            }
            if (scan) ticket.scannedBy = device;
            else ticket.confirmedPayload = body.getAsJsonObject("payload");
            return reply(0, "OK", new JsonObject());
        }
        if (path.endsWith("/combo/agreement/compareVersion")) {
            // Modified when the published version is newer than the one the client holds.
            long major = Long.parseLong(request.query.get("major")), minimum = Long.parseLong(request.query.get("minimum"));
            JsonObject version = new JsonObject();
            version.addProperty("major", agreementVersion[0]);
            version.addProperty("minimum", agreementVersion[1]);
            JsonObject data = new JsonObject();
            data.addProperty("modified", agreementVersion[0] > major || agreementVersion[0] == major && agreementVersion[1] > minimum);
            data.add("user_agreement", version);
            return reply(0, "OK", data);
        }
        if (path.endsWith("/combo/agreement/marketingInfo") || path.endsWith("/combo/agreement/operateAgreement")) {
            JsonObject fields = request.body.isEmpty() ? new Gson().toJsonTree(request.query).getAsJsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
            for (String field : new String[]{"uid", "token"}) {
                if (!fields.has(field) || fields.get(field).getAsString().isEmpty()) return reply(-1, field + " is required", null);
            }
            String uid = fields.get("uid").getAsString();
            if (path.endsWith("operateAgreement")) {
                marketingAnswered.put(uid, fields.get("agreement_version").getAsString());
                return reply(0, "OK", null);
            }
            // A player is asked about a marketing agreement never answered, or about a newer one.
            String answered = marketingAnswered.get(uid);
            JsonObject agreement = new JsonObject();
            agreement.addProperty("agreement_id", "marketing-" + fields.get("country_code").getAsString());
            agreement.addProperty("agreement_version", marketingVersion);
            agreement.addProperty("reason", answered == null ? "NEW_AGREEMENT" : answered.equals(marketingVersion) ? "NO_CHANGE" : "AGREEMENT_UPDATE");
            JsonArray agreements = new JsonArray();
            agreements.add(agreement);
            JsonObject data = new JsonObject();
            data.add("agreements", agreements);
            return reply(0, "OK", data);
        }
        return null;
    }

    /** A small picture of one colour, which the id picks. */
    private static byte[] picture(int id) throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, Color.HSBtoRGB(id * 0.17f, 0.6f, 0.9f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Whether the request's sign is Tools.signNew's over its other fields (payload's flattened) with its app's key. */
    private static boolean signed(JsonObject body) throws Exception {
        java.util.TreeMap<String, String> fields = new java.util.TreeMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonObject()) {
                for (Map.Entry<String, com.google.gson.JsonElement> p : e.getValue().getAsJsonObject().entrySet()) fields.put(e.getKey() + "." + p.getKey(), p.getValue().getAsString());
            } else if (!e.getKey().equals("sign")) fields.put(e.getKey(), e.getValue().getAsString());
        }
        String appKey = null;
        String envConfig = new String(Files.readAllBytes(new File(ASSETS + "server_env_config.json").toPath()), StandardCharsets.UTF_8);
        for (com.google.gson.JsonElement env : JsonParser.parseString(envConfig).getAsJsonArray()) {
            if (env.getAsJsonObject().get("appId").getAsString().equals(fields.get("app_id"))) appKey = env.getAsJsonObject().get("appKey").getAsString();
        }
        if (appKey == null || !body.has("sign")) return false;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) text.append(text.length() > 0 ? "&" : "").append(f.getKey()).append('=').append(f.getValue());
        return hmac(appKey, text.toString()).equals(body.get("sign").getAsString());
    }

    private static String hmac(String key, String text) throws Exception {
        return hmac("HmacSHA256", key, text);
    }

    private static String hmac(String algorithm, String key, String text) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text's digest under the algorithm, as lower-case hex. */
    private static String digest(String algorithm, String text) throws Exception {
        return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String reply(int retcode, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retcode", retcode);
        reply.addProperty("message", message);
        reply.add("data", data == null ? new JsonObject() : data);
        return reply.toString();
    }

    /** The requests received on paths ending with suffix. */
    public static List<Received> receivedOn(String suffix) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) if (r.path.endsWith(suffix)) list.add(r);
        }
        return list;
    }
}
