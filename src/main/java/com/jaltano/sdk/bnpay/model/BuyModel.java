/*
 * Builds signed POST requests to the payment backend for a payment-switch check, order creation
 * and order status queries, and passes the results to small callback interfaces. Each request
 * method fills a HashMap with device, SDK and login values read from shared singletons. It then
 * adds a "sign" computed by the inherited getSign over that map and posts the map through a fresh
 * BnHttpHelper. Results arrive asynchronously in HttpCallBack's onSuccess or onError and are
 * handed on as a code and message, plus data. Two static helpers extend a pay page URL with user
 * and order query parameters and report whether any activity handles a fixed URI.
 */
package com.jaltano.sdk.bnpay.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.channel.sdk.ChannelManager;
import com.jaltano.sdk.bnpay.BnPaySDK;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.ChannelSwitchBuyEntity;
import com.jaltano.sdk.entity.OrderEntity;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Declares no fields of its own, so each request keeps its state only in the map and callback it
 * builds for that call.
 */
public class BuyModel extends BaseSignModel {

    /**
     * Asks the server whether to switch the payment path and trusts the answer only after a local
     * MD5 check. It reads amount, product_id and role_level from orders, and a missing key puts
     * null into the request map.
     */
    public void switchPay(HashMap<String, String> orders, SwitchPayResult callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_version", SdkManager.getInstance().getGameVersion());
        map.put("sdk_version", "3.3.1.1");
        map.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        map.put("imei", DeviceInfoManager.getInstance().getIMEI());
        map.put("os", DeviceInfoManager.getInstance().getOS());
        map.put("user_name", BnSdkData.getInstance().getChannelLoginEntity().username);
        map.put("user_id", BnSdkData.getInstance().getChannelLoginEntity().getUid());
        map.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        map.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        map.put("time", TimeUtil.unixTimeString());
        map.put("money", orders.get("amount"));
        map.put("product_id", orders.get("product_id"));
        map.put("osv", Build.VERSION.RELEASE);
        map.put("role_level", orders.get("role_level"));
        map.put("oaid", BnMiitHelper.getInstance().getOaid());
        // The sign is computed after every other field is in the map and before "sign" itself is
        // added, so a field put after this line would not be covered by the sign.
        String sign = getSign(map);
        map.put("sign", sign);

        // This alias lets the anonymous callback reach the private decryptSwPayResult through an
        // explicit reference.
        BuyModel buyModel = this;
        BnHttpHelper.Builder builder = new BnHttpHelper.Builder();
        builder.build().doPost(BnConstant.SWITCH_PAY, map, new HttpCallBack<ChannelSwitchBuyEntity>() {
            @Override
            public void onSuccess(ChannelSwitchBuyEntity channelSwitchBuyEntity, int code, String message) {
                // The expected sign is the MD5 of text rebuilt from this request's own values, the
                // response's ch_switch and the local paySign. A response therefore matches only if
                // it was signed over the same time, app_id, user and switch value.
                String s = buyModel.decryptSwPayResult(map, channelSwitchBuyEntity);
                String verifyString = HashUtils.md5(s);

                // With a null callback or an empty hash, nothing is reported at all. Success needs
                // both a matching sign and ch_switch equal to the literal "qaz01a". Any other
                // ch_switch, even with a valid sign, reports code 0 with paymentWay "0".
                if (callback != null && !StringUtils.isEmpty(verifyString)) {
                    if (verifyString.equals(channelSwitchBuyEntity.sign) && "qaz01a".equals(channelSwitchBuyEntity.ch_switch)) {
                        callback.finish(channelSwitchBuyEntity.ch_switch, 1, "请求切支付成功");
                    } else {
                        callback.finish("0", 0, "请求切支付校验失败，支付环境不安全");
                    }
                }
            }

            @Override
            public void onError(ChannelSwitchBuyEntity channelSwitchBuyEntity, int code, String message) {
                // The base handler runs first, then the caller gets a null paymentWay with the
                // server's code and message.
                super.onError(channelSwitchBuyEntity, code, message);
                if (callback != null) {
                    callback.finish(null, code, message);
                }
            }
        });
    }

    /**
     * Appends in a fixed order: time, app_id, "c1=" plus ch_switch, user_id, user_name, paySign.
     * For example, time "100", app_id "7", ch_switch "x", user_id "42", user_name "bob" and
     * paySign "k" give "1007c1=x42bobk". A null value is appended as the text "null".
     */
    private String decryptSwPayResult(HashMap<String, Object> map, ChannelSwitchBuyEntity payEntity) {
        StringBuffer sb = new StringBuffer();
        sb.append(map.get("time"));     //time
        sb.append(map.get("app_id"));   //app_id
        sb.append("c1=" + payEntity.ch_switch);           //c1
        sb.append(map.get("user_id"));         //uid
        sb.append(map.get("user_name"));    //nickname
        sb.append(SdkManager.getInstance().getSdkInfo().paySign);        //paykey

        return sb.toString();
    }

    /**
     * paymentWay is ch_switch on success, "0" when the check fails and null on a request error.
     * code is 1, 0 or the server's code.
     */
    public interface SwitchPayResult {
        void finish(String paymentWay, int code, String msg);
    }

    /**
     * Creates an order on the backend from the caller's order fields. On success it writes the
     * server's order number and notify URL back into the same orders map and returns that map.
     */
    public void getOrder(HashMap<String, String> orders, GetOrderResult callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Wrapping the map lets optString turn any absent key into an empty string, so every
        // listed field is sent even when the caller left it out.
        JSONObject data = new JSONObject(orders);
        map.put("access_token", BnSdkData.getInstance().getChannelLoginEntity().token);
        map.put("total_fee", data.optString("amount"));
        map.put("server_id", data.optString("server_id"));
        map.put("cp_trade_no", data.optString("cp_order_id"));
        map.put("product", data.optString("product_name"));
        map.put("product_id", data.optString("product_id"));
        map.put("exchange_rate", data.optString("rate"));
        map.put("app_role_id", data.optString("role_id"));
        map.put("app_role_name", data.optString("role_name"));
        map.put("notify_url", data.optString("notify_url"));
        map.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        map.put("imei", DeviceInfoManager.getInstance().getIMEI());
        map.put("os", DeviceInfoManager.getInstance().getOS());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("sdk_version", "3.3.1.1");
        map.put("game_version", SdkManager.getInstance().getGameVersion());
        map.put("device_name", DeviceInfoManager.getInstance().getDeviceName());
        map.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        map.put("channel", SdkManager.getInstance().getJHChannelGdt());
        map.put("time", TimeUtil.unixTimeString());
        map.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        // Here pay_type comes from the channel manager, whereas getBnOrder takes it as a
        // parameter.
        map.put("pay_type", ChannelManager.getInstance().getChannelBuyType());
        map.put("yh", 1);
        map.put("oaid", BnMiitHelper.getInstance().getOaid());

        JSONObject channelInfo = ChannelManager.getInstance().getChannelInfo();
        // Only a flag of "1" is sent, and only when the channel info has a non-empty vc_id; the
        // channel's own vc_id value is not sent.
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.optString("vc_id"))) {
            map.put("vc_id", "1");
        }
        String sign = getSign(map);
        map.put("sign", sign);

        new BnHttpHelper.Builder().build().doPost(BnConstant.BUY_ORDER, map, new HttpCallBack<OrderEntity>() {

            @Override
            public void onError(OrderEntity o, int code, String message) {
                super.onError(o, code, message);
                // This method calls callback without a null check, so callers must pass a non-null
                // callback.
                callback.finish(null, code, message);
            }

            @Override
            public void onSuccess(OrderEntity orderEntity, int code, String message) {
                // A null entity and a missing jh_order_sn or jh_notify_url give the same -1
                // failure, so the caller never receives a half-filled order.
                if (orderEntity == null) {
                    callback.finish(null, -1, "下单失败，获取订单数据失败");
                    return;
                }

                if (TextUtils.isEmpty(orderEntity.jh_order_sn) || TextUtils.isEmpty(orderEntity.jh_notify_url)) {
                    callback.finish(null, -1, "下单失败，获取订单数据失败");
                    return;
                }

                // The caller's map is changed in place. yh_order_id and yh_notify_url are always
                // added. rate, product_id and sign are overwritten only when the server sent
                // non-empty values, and the same map object is then passed to finish with code 1.
                orders.put("yh_order_id", orderEntity.jh_order_sn);
                orders.put("yh_notify_url", orderEntity.jh_notify_url);
                if (!TextUtils.isEmpty(orderEntity.exchange_rate)) {
                    orders.put("rate", orderEntity.exchange_rate);
                }
                if (!TextUtils.isEmpty(orderEntity.apple_product_id)) {
                    orders.put("product_id", orderEntity.apple_product_id);
                }
                if (!TextUtils.isEmpty(orderEntity.sign)) {
                    orders.put("sign", orderEntity.sign);
                }
                callback.finish(orders, 1, "下单成功");
            }

        });
    }

    public interface GetOrderResult {
        void finish(HashMap<String, String> data, int code, String msg);
    }

    /**
     * Sends the same order request as getOrder, but takes pay_type from the caller and adds an
     * exist_ali flag. The raw OrderEntity goes to the callback on both success and error, without
     * the field checks that getOrder makes.
     */
    public void getBnOrder(String payType, HashMap<String, String> orders, GetBnOrderResult callback) {
        HashMap<String, Object> map = new HashMap<>();
        JSONObject data = new JSONObject(orders);
        map.put("access_token", BnSdkData.getInstance().getChannelLoginEntity().token);
        map.put("total_fee", data.optString("amount"));
        map.put("server_id", data.optString("server_id"));
        map.put("cp_trade_no", data.optString("cp_order_id"));
        map.put("product", data.optString("product_name"));
        map.put("product_id", data.optString("product_id"));
        map.put("exchange_rate", data.optString("rate"));
        map.put("app_role_id", data.optString("role_id"));
        map.put("app_role_name", data.optString("role_name"));
        map.put("notify_url", data.optString("notify_url"));
        map.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        map.put("imei", DeviceInfoManager.getInstance().getIMEI());
        map.put("os", DeviceInfoManager.getInstance().getOS());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("sdk_version", "3.3.1.1");
        map.put("game_version", SdkManager.getInstance().getGameVersion());
        map.put("device_name", DeviceInfoManager.getInstance().getDeviceName());
        map.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        map.put("channel", SdkManager.getInstance().getJHChannelGdt());
        map.put("time", TimeUtil.unixTimeString());
        map.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        map.put("pay_type", payType);
        map.put("yh", 1);
        map.put("oaid", BnMiitHelper.getInstance().getOaid());
        // payContext must be set before this call, because checkAliInstalled asks it for the
        // package manager.
        Context context = BnSdkStateManager.getInstance().payContext;
        map.put("exist_ali", checkAliInstalled(context));
        String sign = getSign(map);
        map.put("sign", sign);

        new BnHttpHelper.Builder().build().doPost(BnConstant.BUY_ORDER, map, new HttpCallBack<OrderEntity>() {

            @Override
            public void onError(OrderEntity orderEntity, int code, String message) {
                super.onError(orderEntity, code, message);

                if (callback != null) {
                    // On error the entity may be whatever the HTTP layer produced, so receivers
                    // should rely on code and message.
                    callback.finish(code, message, orderEntity);
                }
            }

            @Override
            public void onSuccess(OrderEntity orderEntity, int code, String message) {
                if (callback != null) {
                    callback.finish(code, message, orderEntity);
                }
            }

        });
    }

    public interface GetBnOrderResult {
        void finish(int code, String msg, OrderEntity orderEntity);
    }

    /**
     * Signs only order_sn, app_id and channel, then reports the order's numeric status.
     */
    public void queryOrder(String brOrderSn, QueryOrderResult callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_sn", brOrderSn);
        map.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        map.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        String sign = getSign(map);
        map.put("sign", sign);

        new BnHttpHelper.Builder().build().doPost(BnConstant.CHECK_ORDER, map, new HttpCallBack<Object>() {

            @Override
            public void onSuccess(Object o, int code, String message) {
                if (callback == null) {
                    return;
                }

                try {
                    // The response object is turned back into text and parsed. A missing "status"
                    // yields 0 through optInt, while a parse failure is only logged and the
                    // callback is never called.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    final int status = jsonObject.optInt("status");
                    callback.finish(code, message, status);
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }

            @Override
            public void onError(Object o, int code, String message) {
                super.onError(o, code, message);
                if (callback != null) {
                    // Request errors report status 0, the same value as a reply without a status,
                    // so status 0 alone does not tell the two apart.
                    callback.finish(code, message, 0);
                }
            }
        });
    }

    public interface QueryOrderResult {
        void finish(int code, String message, int status);
    }

    /**
     * Adds query parameters to url, joining with "&" when it already has "?" and with "?"
     * otherwise. So "a/pay" becomes "a/pay?app_id=…" and "a/pay?x=1" becomes "a/pay?x=1&app_id=…".
     * Amount and product_name come from BnPaySDK's stored orders, and a missing key appends
     * "null".
     */
    public static String getPayPageUrl(String url) {
        String uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();

        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }
        url += "app_id=" + SdkManager.getInstance().getSdkInfo().appId;
        url += "&channel=" + SdkManager.getInstance().getSdkInfo().xmlChannel;
        url += "&total_fee=" + (String) BnPaySDK.getInstance().getOrders().get("amount");
        url += "&sdk_version=" + "3.3.1.1";
        url += "&os=" + DeviceInfoManager.getInstance().getOS();
        url += "&product_name=" + (String) BnPaySDK.getInstance().getOrders().get("product_name");
        url += "&user_name=" + BnSdkData.getInstance().getChannelLoginEntity().username;
        url += "&user_id=" + uid;
        url += "&time=" + TimeUtil.unixTimeString();
        return url;
    }

    /**
     * Decodes the Base64 constant into a URI, builds a VIEW intent for it and asks the package
     * manager whether any activity would handle it. Returns 1 if one resolves and 0 otherwise, and
     * the result is sent as exist_ali.
     */
    public static int checkAliInstalled(Context context) {
        String installed = "YWxpcGF5czovL3BsYXRmb3JtYXBpL3N0YXJ0QXBw";
        String authUrl = new String(Base64.decode(installed, Base64.DEFAULT));
        Uri alipayUrl = Uri.parse(authUrl);
        Intent intent = new Intent("android.intent.action.VIEW", alipayUrl);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null ? 1 : 0;
    }
}
