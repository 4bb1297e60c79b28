// Part of the platform stand-in (see PlatformStandIn): the order, cashier and update-download endpoints.
package com.jaltano.standin;

import com.jaltano.sdk.utils.HashUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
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
        standIn.route("/index/web", request -> new PlatformStandIn.Reply(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><title>收银台</title>".getBytes(StandardCharsets.UTF_8)));
        standIn.route("/api/request", this::request);
        standIn.route("/api/backState", this::backState);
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

    private Object request(PlatformStandIn.Request request) throws Exception {
        if (!standIn.signed(request)) {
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
        content.put("sign", HashUtils.md5(orderSn + fee + PAY_SIGN));
        String payInfo = "order_sn=" + orderSn + "&total_fee=" + fee + "&subject=" + request.param("product");
        if ("10".equals(request.param("pay_type"))) {
            content.put("url", "f23ed13e://alipay/" + URLEncoder.encode(payInfo, "UTF-8"));
        } else if ("20".equals(request.param("pay_type"))) {
            content.put("url", "weixin://pay?" + URLEncoder.encode(payInfo, "UTF-8"));
        }
        return PlatformStandIn.ok(content);
    }

    private Object backState(PlatformStandIn.Request request) {
        if (!standIn.signed(request)) {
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

    private Object paySwitch(PlatformStandIn.Request request) {
        if (!standIn.signed(request)) {
            return PlatformStandIn.fail("0", "签名错误");
        }
        String c1 = platformPayApps.contains(request.param("app_id")) ? PLATFORM_PAY : "0";
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("c1", c1);
        content.put("sign", HashUtils.md5(request.param("time") + request.param("app_id") + "c1=" + c1
                + request.param("user_id") + request.param("user_name") + PAY_SIGN));
        return PlatformStandIn.ok(content);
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
}
