// Stand-in for the platform's HTTP API (a sign-in and billing service, which is not rebuilt): a small server on
// loopback that answers each endpoint the running jobs call, computed from what it was sent. The launchers and the
// tests start it and point BnBaseEntity's domains at it before BnConstant is first read.
package com.jaltano.standin;

import com.google.gson.Gson;
import com.jaltano.sdk.entity.BnBaseEntity;
import com.jaltano.sdk.utils.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformStandIn {

    /** Answers one endpoint; returns the body, or a Reply for another status or content type. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String method, String path, String query, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static PlatformStandIn instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final InitRoutes init;
    public final AccountRoutes account;
    public final RealNameRoutes realName;
    public final PayRoutes pay;
    public final FloatRoutes floatMenu;
    public final StatsRoutes stats;

    private PlatformStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        init = new InitRoutes(this);
        account = new AccountRoutes(this);
        realName = new RealNameRoutes(this);
        pay = new PayRoutes(this);
        floatMenu = new FloatRoutes(this);
        stats = new StatsRoutes(this);
    }

    /** The one stand-in of this process, started on first use. */
    public static synchronized PlatformStandIn get() {
        if (instance == null) {
            try {
                instance = new PlatformStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in could not start", e);
            }
        }
        return instance;
    }

    /** Points the SDK's domains at this server; call before BnConstant is first read. */
    public PlatformStandIn pointSdkAt() {
        BnBaseEntity.SDK_DOMAIN_NAME = url();
        BnBaseEntity.SDK_DOMAIN_NAME_SPARE = url();
        BnBaseEntity.SDK_KICK_DOMAIN_NAME = url();
        BnBaseEntity.SDK_TJ_DOMAIN_NAME = url();
        return this;
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received so far on a path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The platform's answer: {"ret":"1","msg":…,"content":…}. */
    public static String ok(Object content) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", "1");
        answer.put("msg", "success");
        answer.put("content", content);
        return new Gson().toJson(answer);
    }

    public static String fail(String ret, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("msg", msg);
        return new Gson().toJson(answer);
    }

    /** The platform's check of the app's sign: md5 of the params (but sign) as key=value in key order, then the app's key. */
    boolean signed(Request request) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(request.params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                data.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return HashUtils.md5(data + account.appKey).equals(request.param("sign"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new LinkedHashMap<>();
            parse(query, params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, params, headers);
            requests.add(request);
            Route route = routes.get(request.path);
            Object answer = route == null ? new Reply(404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8))
                    : route.answer(request);
            Reply reply = answer instanceof Reply ? (Reply) answer
                    : new Reply(200, "application/json; charset=utf-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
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
