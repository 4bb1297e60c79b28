// Stand-in for a game's own server, which checks a channel login for the channel-SDK demo (POST /user/token): a small
// server on loopback. It checks the demo's signature (md5 of appId, channelId, extra, gameId, sid in that order and
// the shared key) and answers {"ret":0,"content":{"data":{gameId, channelId, appId, userId, accessToken}}}, with a
// game user id kept per channel account and a new access token each time; else ret 1 with the reason.
package com.jaltano.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServerStandIn {

    private static GameServerStandIn instance;

    private final HttpServer server;
    /** The key the game shares with its client for the login signature (the demo's "test"). */
    public volatile String signKey = "test";
    /** Game user ids issued, by "channelId:extra". */
    public final Map<String, String> userIds = new ConcurrentHashMap<>();
    /** The last access token issued, by game user id. */
    public final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** The form parameters of each /user/token request, oldest first. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GameServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/token", this::handle);
        server.start();
    }

    public static synchronized GameServerStandIn get() {
        if (instance == null) {
            try {
                instance = new GameServerStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("game server stand-in could not start", e);
            }
        }
        return instance;
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    Map<String, Object> answer(Map<String, String> params) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String name : new String[]{"gameId", "channelId", "appId", "extra", "sid", "sign"}) {
            if (value(params, name).isEmpty()) {
                answer.put("ret", 1);
                answer.put("msg", name + " is empty");
                return answer;
            }
        }
        String signed = "appId=" + value(params, "appId") + "channelId=" + value(params, "channelId")
                + "extra=" + value(params, "extra") + "gameId=" + value(params, "gameId")
                + "sid=" + value(params, "sid") + signKey;
        if (!md5(signed).equalsIgnoreCase(value(params, "sign"))) {
            answer.put("ret", 1);
            answer.put("msg", "sign error");
            return answer;
        }
        String account = value(params, "channelId") + ":" + value(params, "extra");
        String userId = userIds.computeIfAbsent(account, key -> String.valueOf(100000 + userIds.size()));
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(userId, accessToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gameId", value(params, "gameId"));
        data.put("channelId", value(params, "channelId"));
        data.put("appId", value(params, "appId"));
        data.put("userId", userId);
        data.put("accessToken", accessToken);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("data", data);
        answer.put("ret", 0);
        answer.put("msg", "success");
        answer.put("content", content);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            requests.add(params);
            byte[] reply = new Gson().toJson(answer(params)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
