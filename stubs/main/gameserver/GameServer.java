/*
 * Stand-in for the game's own servers (config, language files, device fingerprint, telemetry and,
 * as later issues add them, the others), which are not rebuilt: a plain HTTP server on the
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
    /** The client config ("vals") the config server hands out, by setting name. */
    public static final Map<String, Object> clientConfig = new ConcurrentHashMap<>();
    /** The alias of each push device token, as the alias server keeps it. */
    public static final Map<String, String> aliases = new ConcurrentHashMap<>();
    /** The published user agreement version (major, minimum). */
    public static final long[] agreementVersion = {1, 0};
    /** The current marketing agreement version, and the version each player (uid) last answered. */
    public static String marketingVersion = "1";
    public static final Map<String, String> marketingAnswered = new ConcurrentHashMap<>();
    private static HttpServer server;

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
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((deviceId + "|" + seedId + "|" + body.get("app_name").getAsString()).getBytes(StandardCharsets.UTF_8));
            StringBuilder fp = new StringBuilder();
            for (int i = 0; i < 7; i++) fp.append(String.format("%02x", hash[i]));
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
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(request.body.getBytes(StandardCharsets.UTF_8))) md5.append(String.format("%02x", b));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("YOUR_REPORT_SECRET_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(String.join("\n", "POST", h.get("content-md5"), h.get("content-type"), h.get("date"), h.get("cms-signature")).getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02x", b));
            JsonObject answer = new JsonObject();
            boolean signed = md5.toString().equals(h.get("content-md5")) && sign.toString().equals(h.get("authorization"));
            answer.addProperty("code", signed ? 0 : -1);
            answer.addProperty("message", signed ? "OK" : "bad signature");
            answer.addProperty("received", JsonParser.parseString(request.body).getAsJsonArray().size());
            return answer.toString();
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
