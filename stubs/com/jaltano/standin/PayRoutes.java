// Part of the platform stand-in (see PlatformStandIn): the order, cashier and update-download endpoints.
package com.jaltano.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayRoutes {
    /** The app's pay key (YH_PAY_SIGN in the manifest), shared with the platform. */
    static final String PAY_SIGN = "standin-pay-sign";
    /** The code that lets an app pay through the platform instead of its channel. */
    static final String PLATFORM_PAY = "qaz01a";

    public static class Order {
        public final String orderSn;
        public final Map<String, String> params;
        public volatile boolean paid;

        Order(String orderSn, Map<String, String> params) {
            this.orderSn = orderSn;
            this.params = params;
        }
    }

    /** Orders issued by /api/request, by order number; all unpaid until markPaid. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Apps (app_id) whose pay switch answers platform pay; others pay through their channel. */
    public final java.util.Set<String> platformPayApps = ConcurrentHashMap.newKeySet();
    /** The largest amount (in fen) one order may have; above it /api/request refuses with ret 2. */
    public volatile long maxAmount = 100000;
    /** The update package (update.link) and the exit-ad picture (exit_ad.img). */
    public final String apkUrl;
    public final String exitPictureUrl;
    public final byte[] apk;
    public final byte[] exitPicture;

    private final PlatformStandIn standIn;
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    PayRoutes(PlatformStandIn standIn) {
        this.standIn = standIn;
        apkUrl = standIn.url() + "/download/game-update.apk";
        exitPictureUrl = standIn.url() + "/download/exit-ad.png";
        apk = new byte[(int) (2.5 * 1024 * 1024)];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + (i >> 10));
        }
        exitPicture = picture();
        standIn.route("/index/web", this::cashier);
        standIn.route("/api/request", this::request);
        standIn.route("/api/backState", this::backState);
        standIn.route("/index/web/state", this::pageState);
        standIn.route("/api/ysdksw", this::paySwitch);
        standIn.route("/download/game-update.apk", request -> ranged(request, apk, "application/vnd.android.package-archive"));
        standIn.route("/download/exit-ad.png", request -> new PlatformStandIn.Reply(200, "image/png", exitPicture));
    }

    /** For tests only: the platform is told that the order was paid. */
    public void markPaid(String orderSn) {
        orders.get(orderSn).paid = true;
    }

    /** The newest order issued, or null. */
    public Order lastOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            if (last == null || number(order) > number(last)) {
                last = order;
            }
        }
        return last;
    }

    private static int number(Order order) {
        return Integer.parseInt(order.orderSn.substring(order.orderSn.lastIndexOf('_') + 1));
    }

    private Object cashier(PlatformStandIn.Request request) {
        if (request.param("app_id").isEmpty() || request.param("user_id").isEmpty()) {
            return new PlatformStandIn.Reply(400, "text/plain; charset=utf-8", "缺少参数".getBytes(StandardCharsets.UTF_8));
        }
        String page = CASHIER_PAGE.replace("{product}", escape(request.param("product_name")))
                .replace("{fee}", escape(request.param("total_fee")))
                .replace("{user}", escape(request.param("user_name")));
        return new PlatformStandIn.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Object request(PlatformStandIn.Request request) throws Exception {
        if (!signed(request)) {
            return PlatformStandIn.fail("0", "签名错误");
        }
        if (request.param("app_id").isEmpty() || request.param("cp_trade_no").isEmpty()) {
            return PlatformStandIn.fail("0", "订单参数缺失");
        }
        long fee;
        try {
            fee = Long.parseLong(request.param("total_fee"));
        } catch (NumberFormatException e) {
            return PlatformStandIn.fail("0", "订单金额错误");
        }
        if (fee <= 0) {
            return PlatformStandIn.fail("0", "订单金额错误");
        }
        if (fee > maxAmount) {
            return PlatformStandIn.fail("2", "<p>单笔充值金额超出限制</p>");
        }
        String orderSn = "SN" + request.param("app_id") + "_" + nextOrder.getAndIncrement();
        orders.put(orderSn, new Order(orderSn, new LinkedHashMap<>(request.params)));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("order_sn", orderSn);
        content.put("jh_order_sn", orderSn);
        content.put("notify_url", request.param("notify_url"));
        content.put("jh_notify_url", standIn.url() + "/api/notify");
        content.put("exchange_rate", request.param("exchange_rate"));
        content.put("sign", md5(orderSn + fee + PAY_SIGN));
        String payInfo = "order_sn=" + orderSn + "&total_fee=" + fee + "&subject=" + request.param("product");
        if ("10".equals(request.param("pay_type"))) {
            content.put("url", "f23ed13e://alipay/" + URLEncoder.encode(payInfo, "UTF-8"));
        } else if ("20".equals(request.param("pay_type"))) {
            content.put("url", "weixin://wap/pay?" + URLEncoder.encode(payInfo, "UTF-8"));
        }
        return PlatformStandIn.ok(content);
    }

    private Object backState(PlatformStandIn.Request request) throws Exception {
        if (!signed(request)) {
            return PlatformStandIn.fail("0", "签名错误");
        }
        Order order = orders.get(request.param("order_sn"));
        if (order == null) {
            return PlatformStandIn.fail("0", "订单不存在");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("order_sn", order.orderSn);
        content.put("status", order.paid ? 1 : 0);
        return PlatformStandIn.ok(content);
    }

    /** The cashier page's own look-up of its order (no app sign; the page holds no pay key). */
    private Object pageState(PlatformStandIn.Request request) {
        Order order = orders.get(request.param("order_sn"));
        if (order == null) {
            return PlatformStandIn.fail("0", "订单不存在");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("status", order.paid ? 1 : 0);
        return PlatformStandIn.ok(content);
    }

    private Object paySwitch(PlatformStandIn.Request request) throws Exception {
        if (!signed(request)) {
            return PlatformStandIn.fail("0", "签名错误");
        }
        String c1 = platformPayApps.contains(request.param("app_id")) ? PLATFORM_PAY : "0";
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("c1", c1);
        content.put("sign", md5(request.param("time") + request.param("app_id") + "c1=" + c1
                + request.param("user_id") + request.param("user_name") + PAY_SIGN));
        return PlatformStandIn.ok(content);
    }

    /** The app's sign: md5 of the params (but sign) as key=value in key order, then the pay key. */
    private static boolean signed(PlatformStandIn.Request request) throws Exception {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(request.params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                data.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5(data + PAY_SIGN).equals(request.param("sign"));
    }

    /** Serves a file from the start the Range header asks for (bytes=N-), so a download can resume. */
    private static PlatformStandIn.Reply ranged(PlatformStandIn.Request request, byte[] file, String type) {
        String range = request.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new PlatformStandIn.Reply(200, type, file);
        }
        int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (start >= file.length) {
            return new PlatformStandIn.Reply(416, type, new byte[0]);
        }
        return new PlatformStandIn.Reply(206, type, Arrays.copyOfRange(file, start, file.length));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] picture() {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2A03D));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The web cashier. It asks the SDK for the signed order through the "android" bridge (SendCpData.jsCall), places
     * it with /api/request, then hands the pay link to the SDK (f23ed13e://alipay/…, weixin://…), tells it the order
     * number (f23ed13e://order_info/…), polls its order's state and closes with f23ed13e://pclose/1 once paid;
     * f23ed13e://pclose cancels.
     */
    static final String CASHIER_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>收银台</title></head>\n"
            + "<body><h2>{product}</h2><p>金额：{fee} 分</p><p>账号：{user}</p>\n"
            + "<button onclick=\"pay('10')\">支付宝支付</button>\n"
            + "<button onclick=\"pay('20')\">微信支付</button>\n"
            + "<button onclick=\"location.href='f23ed13e://pclose'\">取消</button>\n"
            + "<p id=\"state\"></p>\n"
            + "<script>\n"
            + "var sn = '';\n"
            + "function show(t){document.getElementById('state').innerText=t;}\n"
            + "function pay(type){ android.jsCall(JSON.stringify({action:'cpinfo',callbackName:'onOrder',payType:type,showNav:'0'})); }\n"
            + "function post(path, data, done){ var x=new XMLHttpRequest(); x.open('POST', path);\n"
            + "  x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');\n"
            + "  x.onload=function(){ done(JSON.parse(x.responseText)); };\n"
            + "  var body=[]; for (var k in data) { body.push(encodeURIComponent(k)+'='+encodeURIComponent(data[k]===null?'null':data[k])); }\n"
            + "  x.send(body.join('&')); }\n"
            + "function onOrder(order){ post('/api/request', order, function(r){\n"
            + "  if (r.ret !== '1') { show(r.msg); return; }\n"
            + "  sn = r.content.order_sn; location.href='f23ed13e://order_info/'+sn;\n"
            + "  setTimeout(function(){ location.href=r.content.url; setTimeout(poll, 2000); }, 100); }); }\n"
            + "function poll(){ post('/index/web/state', {order_sn: sn}, function(r){\n"
            + "  if (r.ret === '1' && r.content.status == 1) { location.href='f23ed13e://pclose/1'; } else { setTimeout(poll, 2000); } }); }\n"
            + "</script></body></html>\n";
}
