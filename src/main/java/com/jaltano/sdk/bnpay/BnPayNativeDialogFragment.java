/*
 * Shows a native checkout dialog with the product name and price from the pay params and a choice
 * of Alipay or WeChat. Confirm sets payState to 1, shows a loading dialog and requests an order.
 * GetOrderCallback then stores the order id and calls payFromType, which sends the returned URL to
 * a web pay dialog, the WeChat app, another app or a worker-thread Alipay call. Most outcomes end
 * in finishPay or callBackError, which set payState to 2, pass a code to the listener (32 success,
 * 33 failure, 34 cancel), dismiss the loading dialog and close. After a jump to an external app,
 * onResume queries the order result.
 */
package com.jaltano.sdk.bnpay;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.bnpay.model.BuyModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.HashMap;

/**
 * 原生支付页面
 */
public class BnPayNativeDialogFragment extends BaseDialogFragment {
    private Button bnBtnOk;
    private TextView tvName, tvAmount, tvAliTxt, tvWxTxt;
    //支付方式1=支付宝，2=微信支付
    private int payType = 2;
    private OnPayDialogResult onPayDialogResult;
    private ImageView ivAli, ivWx, ivClose;
    //支付的状态
    private int payState, intentWxState = 0, intentOutState = 0;

    private RelativeLayout rlAlipay, rlWx;

    /**
     * Package-private so GetOrderCallback can set it from order_sn. queryPayResult and
     * saveOrderToMedia read it.
     */
    String orderId;

    /**
     * Results from callBackError, finishPay and onDismiss reach the caller only if a listener was
     * given through setOnPayDialogResult.
     */
    public static BnPayNativeDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnPayNativeDialogFragment fragment = new BnPayNativeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Package-private so the helper runnables and callbacks can log under this class's simple
     * name.
     */
    final void showLog(String msg) {
        BnLog.d(BnPayNativeDialogFragment.class.getSimpleName(), msg);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.nativeBuyDialog);
    }

    @Override
    protected void init() {
        super.init();
        initView();
    }

    /**
     * 获取view
     */
    private void initView() {
        bnBtnOk = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnOk));
        tvName = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvProductName));
        tvAmount = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvProductAmount));
        tvAliTxt = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvAliText));
        tvWxTxt = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvWxText));
        ivAli = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivAliSelect));
        ivWx = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivWxSelect));
        ivClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        rlAlipay = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlAlipay));
        rlWx = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlWx));

        tvAliTxt.setText("支付宝");
        tvWxTxt.setText("微信");

        bnBtnOk.setText("确认");
        // The default payType of 2 draws WeChat as selected. setDataToView may call callBackError
        // and close the dialog during init if the pay params lack a product or fee.
        updatePayView();
        setDataToView();
        bnBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click pay");
                pay();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click cancel pay");
                cancelPay();
            }
        });

        rlAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLog("select alipay");
                select(1);
            }
        });

        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLog("select wxpay");
                select(2);
            }
        });



    }

    /**
     * 回调错误
     *
     * @param msg
     */
    final void callBackError(String msg) {
        // Setting state 2 first means a later onDismiss skips its cancel report, so the listener
        // gets only code 33.
        payState = 2;
        if (onPayDialogResult != null) {
            onPayDialogResult.onResult(33, "支付失败，" + msg);
        }
        BnLoadingDialog.getInstance().dismiss();
        onClose();
    }

    /**
     * 设置数据到view上
     */
    public void setDataToView() {
        String product = "";
        try {
            // If the value is null, toString throws. The catch then leaves product empty, and the
            // check below fails the payment.
            product = BnPaySDK.getInstance().getPayParams().get("product").toString();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        if (TextUtils.isEmpty(product)) {
            callBackError("获取商品名称失败");
            return;
        }
        // -1 marks a missing, empty or unparsable fee, so a fee that really is "-1" is also
        // treated as a failure.
        int totalFee = -1;
        try {
            String fee = BnPaySDK.getInstance().getPayParams().get("total_fee").toString();
            if (!TextUtils.isEmpty(fee)) {
                totalFee = Integer.parseInt(fee);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        if (totalFee == -1) {
            callBackError("获取商品金额失败");
            return;
        }

        tvName.setText(product);
        // The fee is divided by 100 for display: "1990" shows as 19.9, and "100" shows as 1.0.
        tvAmount.setText(String.valueOf(totalFee / 100d));
    }

    /**
     * 支付
     */
    private synchronized void pay() {
        // Maps the selection to the order type sent to the server: payType 1 gives "10" and
        // payType 2 gives "20".
        String type = "";
        if (payType == 1) {
            type = "10";
        } else if (payType == 2) {
            type = "20";
        } else {
            ToastUtils.show("请选着支付类型");
            return;
        }
        //判断是否已经点击了支付
        if (payState == 0) {
            showLog("will start request order");
            startPay();
        } else {
            ToastUtils.show("当前正在支付，请勿重复支付");
            return;
        }
        BuyModel model = new BuyModel();
        // The result of the order request arrives in GetOrderCallback.finish.
        model.getBnOrder(type, BnPaySDK.getInstance().getOrders(), new GetOrderCallback(this));
    }

    final void saveOrderToMedia() {
        HashMap<String, String> orders = BnPaySDK.getInstance().getOrders();
        // Called by GetOrderCallback right after it sets orderId, so the id saved is the one from
        // the new order.
        MediaOrderInfoModel.getInstance().saveOrderInfo(orderId, orders);
    }

    /**
     * 支付宝调用
     *
     * @param aliUrl
     */
    private void startAliPay(String aliUrl) {
        // The native Alipay path runs only when the manifest value BN_NATIVE_BUY is exactly
        // "true"; otherwise the payment fails.
        if (!ManifestUtils.get("BN_NATIVE_BUY")
                .equals("true")) {
            showLog("BN_NATIVE_BUY = false, no ap_buy");
            ToastUtils.show("当前支付类型不支持, 请稍候重试");
            callBackError("当前支付类型不支持, 请稍候重试");
            return;
        }
        AliPayRunnable runnable = new AliPayRunnable(this, aliUrl);
        // A separate thread runs AliPayRunnable, which posts its result back to the main looper.
        new Thread(runnable).start();
    }

    /**
     * 根据类型跳转
     *
     * @param url
     */
    final void payFromType(String url) {
        showLog("switch channel to pay");
        // switchPay sorts the URL and calls exactly one of these callbacks: web page, WeChat,
        // other app, channel values or error.
        BnPayHelper.switchPay(url, new BnPayHelper.OnSwitchPayCallBack() {
            @Override
            public void onHttpCallBack(String url) {
                try {
                    if (TextUtils.isEmpty(url)) {
                        callBackError("打开支付页面错误，请稍后重试");
                        return;
                    }
                    openWebView(url);
                } catch (Throwable e) {
                    showLog("switch http error " + e.getMessage());
                    BnBugCrashUtils.uploadPayEvent(
                            "支付-原生支付页面支付打开另一个webview错误",
                            BnBugCrashUtils.getErrorStack(e));
                    BnLog.catchLog(e);
                    callBackError("打开支付页面错误，请稍后重试");
                }
            }

            @Override
            public void onWxCallBack(String url) {
                intentToWx(url);
            }

            @Override
            public void onOtherCallBack(String url) {
                try {
                    // The flag is set before startActivity so that onResume, on return, queries
                    // the order. If the launch throws, the payment fails instead.
                    intentOutState = 1;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri otherUri = Uri.parse(url);
                    intent.setData(otherUri);
                    startActivity(intent);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                    BnBugCrashUtils.uploadPayEvent(
                            "支付-原生支付页面支付跳转其它应用错误",
                            BnBugCrashUtils.getErrorStack(e));
                    ToastUtils.show("打开应用失败。");
                    callBackError("打开支付页面错误，请稍后重试");
                }
            }

            @Override
            public void onBnCallBack(String[] values) {
                // values[1] names the channel and values[2] holds its URL, so at least three
                // entries are needed; for example {x, "alipay", url} starts Alipay.
                if (values != null
                        && values.length >= 3) {
                    if ("alipay".equals(values[1])) {
                        String aliUrl = values[2];
                        if (!TextUtils.isEmpty(aliUrl)) {
                            startAliPay(aliUrl);
                            return;
                        }
                    } else if ("pjump".equals(values[1])) {
                    }
                }
                // Any case not handled above, including an empty Alipay URL, ends here as a
                // failure.
                callBackError("跳转支付渠道失败");
            }

            @Override
            public void error(String msg) {
                showLog("switch channel error");
                ToastUtils.show("跳转支付渠道失败。");
                callBackError("跳转支付渠道失败");
                BnBugCrashUtils.uploadPayEvent(
                        "支付-原生支付页面获取拦截链接错误",
                        "拦截到错误的url");
            }
        });
    }

    /**
     * 跳转到微信支付
     */
    protected void intentToWx(String link) {
        try {
            // The flag is set before launching, so the resume after returning from WeChat triggers
            // queryPayResult. A launch that throws fails the payment instead.
            intentWxState = 1;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri wxUri = Uri.parse(link);
            intent.setData(wxUri);
            getActivity().startActivity(intent);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            callBackError("请检查是否已安装微信APP");
            ToastUtils.show("打开微信App失败");
            BnBugCrashUtils.uploadPayEvent(
                    "支付-原生支付页面支付跳转微信错误",
                    BnBugCrashUtils.getErrorStack(e));
        }
    }

    /**
     * 打开支付页面
     *
     * @param url
     */
    @TargetApi(17)
    private void openWebView(String url) {
        showLog("will open webview");
        BnWebPayDialogFragment dialog = BnWebPayDialogFragment.newInstance();
        if (!dialog.isAdded()) {
            dialog.setData(url);
            // Maps the web dialog's result: 0 gives cancel (34), 1 gives success (32), 2 gives
            // failure (33), and 3 defers to a server query of the order.
            dialog.setOnPayDialogResult(new BnWebPayDialogFragment.OnPayDialogResult() {
                @Override
                public void onResult(int result) {
                    showLog("the pay from webview result is " + result);
                    if (result == 0) {
                        finishPay(34, "取消支付");
                        ToastUtils.show("取消支付");
                    } else if (result == 1) {
                        finishPay(32, "支付成功");
                        ToastUtils.show("支付成功");
                    } else if (result == 2) {
                        finishPay(33, "支付失败");
                        ToastUtils.show("支付失败");
                    } else if (result == 3) {
                        queryPayResult();
                    } else {
                        onPayDialogResult.onResult(34, "");
                    }
                }
            });
            dialog.show(getChildFragmentManager(), "payweb");
            // The loading dialog is dismissed here because the web pay dialog now holds the
            // screen.
            BnLoadingDialog.getInstance().dismiss();
        } else {
            callBackError("打开支付页面失败，请重试");
        }
    }

    /**
     * 查询支付结果
     */
    final void queryPayResult() {
        // Uses the stored orderId. It ignores code and msg: paystate 1 gives success (32) and any
        // other value gives failure (33). Callers are onResume, web result 3 and
        // QueryResultRunnable.
        BuyModel model = new BuyModel();
        model.queryOrder(orderId, new BuyModel.QueryOrderResult() {
            @Override
            public void finish(int code, String msg, int paystate) {
                if (paystate == 1) {
                    finishPay(32, "支付成功");
                } else {
                    finishPay(33, "支付失败");
                }
            }
        });
    }

    /**
     * 选择支付方式
     * @param select
     */
    private void select(int select) {
        // The icons are redrawn only when the selection actually changes.
        if (select != payType) {
            payType = select;
            updatePayView();
        }
    }

    /**
     * 更新支付方式的view
     */
    private void updatePayView() {
        // Any payType other than 1 or 2 draws both icons as unselected.
        if (payType == 1) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.buySelect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.buyUnselect));
        } else if (payType == 2) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.buyUnselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.buySelect));
        } else {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.buyUnselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.buyUnselect));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //是否跳转到微信支付
        if (intentWxState == 1) {
            intentWxState = 0;
            showLog("wx pay finish");
            queryPayResult();
        } else if (intentOutState == 1) {
            intentOutState = 0;
            showLog("out back finish");
            queryPayResult();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports a cancel only if payment never started. Once payState is 1 or 2, dismissal sends
        // no result here.
        if (payState == 0) {
            payState = 2;
            if (onPayDialogResult != null) {
                onPayDialogResult.onResult(34, "支付取消");
            }
        }
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        finishPay(34, "取消支付");
    }

    /**
     * 支付完成
     * @param state
     * @param msg
     */
    private void finishPay(int state, String msg) {
        payState = 2;
        if (onPayDialogResult != null) {
            onPayDialogResult.onResult(state, msg);
        }
        BnLoadingDialog.getInstance().dismiss();
        onClose();
    }

    /**
     * 正在支付
     */
    private void startPay() {
        // Reached only from pay while payState is 0.
        BnLoadingDialog.getInstance().show(getActivity(), "正在支付");
        payState = 1;
    }



    /**
     * 支付的回调
     * @param onPayDialogResult
     */
    public void setOnPayDialogResult(OnPayDialogResult onPayDialogResult) {
        this.onPayDialogResult = onPayDialogResult;
    }
}
