/*
 * Starts a payment. pay() refuses to start while another payment is open, then stores the caller's
 * order map and listener. initData builds the request parameter map from the order fields plus
 * login, SDK and device data. initView then opens a native or a web dialog, chosen by a manifest
 * flag. Each dialog's result goes to the stored listener and releases the buy state. getOrders and
 * getPayParams return null until the first pay call, and each pay call replaces both.
 */
package com.jaltano.sdk.bnpay;

import android.app.Activity;
import android.os.Build;

import com.jaltano.sdk.bnpay.model.BuyModel;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BnPaySDK {
    /**
     * Eagerly created single instance, so the order, parameter map and listener fields are shared
     * by every payment.
     */
    private static final BnPaySDK bnPaySDK = new BnPaySDK();

    /**
     * Raw order map from the last pay call, read by initData through the keys amount, server_id,
     * cp_order_id, product_name, product_id, rate, role_id, role_name and notify_url.
     */
    private HashMap<String, String> orders;
    /**
     * Typed with Object values because exist_ali holds whatever checkAliInstalled returns and yh
     * holds the Integer 1, while the other entries are strings.
     */
    private HashMap<String, Object> hashMap;

    public interface OnPayResultListener{
        void finish(int result, String resultMsg);
    }
    private OnPayResultListener onPayResultListener;

    // 私有构造函数，防止其他类通过 new 关键字创建实例
    private BnPaySDK() { }

    public static BnPaySDK getInstance() {
        return bnPaySDK;
    }

    public HashMap<String, String> getOrders() {
        return orders;
    }

    public HashMap<String, Object> getPayParams() {
        return hashMap;
    }

    /**
     * Only one payment may run at a time. Buy state 1 means a payment dialog is open and is reset
     * to 0 only from the dialog result callbacks below. The listener is stored after the check,
     * so the open dialog keeps reporting to the caller whose payment it shows.
     */
    public void pay(HashMap<String, String> orders, OnPayResultListener listener) {
        if(BnSdkStateManager.getInstance().getBuyState() == 1) {
            ToastUtils.show("正在支付中，请勿重复操作");
            return;
        } else {
            BnSdkStateManager.getInstance().setBuyState(1);
        }
        this.onPayResultListener = listener;

        // Must be stored before initData runs, because initData builds its JSONObject from this
        // field.
        this.orders = orders;

        initData();
    }

    private void initData() {
        hashMap = new HashMap<>();
        // With no channel login entity the access_token key is left out entirely rather than
        // stored as null.
        if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
            hashMap.put("access_token", BnSdkData.getInstance().getChannelLoginEntity().token);
        }
        // Reading through JSONObject.optString gives "" for an absent key, so an order without
        // "rate" yields exchange_rate = "".
        JSONObject jsonObject = new JSONObject(orders);
        // Order keys are renamed to request keys here, e.g. amount becomes total_fee and
        // cp_order_id becomes cp_trade_no.
        hashMap.put("total_fee", jsonObject.optString("amount"));
        hashMap.put("server_id", jsonObject.optString("server_id"));
        hashMap.put("cp_trade_no", jsonObject.optString("cp_order_id"));
        hashMap.put("product", jsonObject.optString("product_name"));
        hashMap.put("product_id", jsonObject.optString("product_id"));
        hashMap.put("exchange_rate",jsonObject.optString("rate") );
        hashMap.put("app_role_id", jsonObject.optString("role_id"));
        hashMap.put("app_role_name", jsonObject.optString("role_name"));
        hashMap.put("notify_url", jsonObject.optString("notify_url"));
        hashMap.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        hashMap.put("channel", SdkManager.getInstance().getJHChannelGdt());
        hashMap.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        hashMap.put("imei", DeviceInfoManager.getInstance().getIMEI());
        hashMap.put("os", DeviceInfoManager.getInstance().getOS());
        hashMap.put("os_version", Build.VERSION.RELEASE);
        hashMap.put("sdk_version", "3.3.1.1");
        hashMap.put("game_version", SdkManager.getInstance().getGameVersion());
        hashMap.put("device_name", DeviceInfoManager.getInstance().getDeviceName());
        hashMap.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        hashMap.put("oaid", BnMiitHelper.getInstance().getOaid());
        // payContext is also cast to Activity in initView, so it has to hold an Activity before
        // pay is called.
        hashMap.put("exist_ali", BuyModel.checkAliInstalled(BnSdkStateManager.getInstance().payContext));
        hashMap.put("yh", 1);

        // The dialog opens only after the parameter map is complete.
        initView();
    }

    private void initView() {
        // Stays false when the meta-data is absent, is not "true" (case-insensitive), or reading
        // it throws, so the web page is the default.
        boolean changePayPage= false;
        try {
            changePayPage = Boolean.parseBoolean(ManifestUtils.get("BN_CHANGE_PAY_PAGE"));
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        //change true if use newPayPage
        if (changePayPage) {
            //native page
            BnPayNativeDialogFragment dialog = BnPayNativeDialogFragment.newInstance();
            // The listener is notified first and the buy state is cleared afterwards, so a new pay
            // call is only accepted once the result has been delivered.
            dialog.setOnPayDialogResult((result, resultMsg) -> {
                onPayResultListener.finish(result, resultMsg);
                BnSdkStateManager.getInstance().setBuyState(0);
            });
            dialog.show(((Activity) BnSdkStateManager.getInstance().payContext).getFragmentManager(), "pay_dialog");
        } else {
            //web page
            BnPayDialogFragment dialog = BnPayDialogFragment.newInstance();
            // When the fragment reports itself as added, no dialog is shown and only a pay event
            // is uploaded.
            if (!dialog.isAdded()) {
                dialog.setOnPayDialogResult((result, resultMsg) -> {
                    onPayResultListener.finish(result, resultMsg);
                    BnSdkStateManager.getInstance().setBuyState(0);
                });
                dialog.show(((Activity) BnSdkStateManager.getInstance().payContext).getFragmentManager(), "pay_dialog");
            } else {
                BnBugCrashUtils.uploadPayEvent("支付-打开支付页面失败", "判断到dialog的isAdded方法为true");
            }
        }
    }

}
