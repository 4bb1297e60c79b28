/*
 * Full-screen dialog that hosts a BnWebView showing the pay page and turns page-driven events into
 * one final pay result. init builds the views, registers this fragment as the web view's listener,
 * exposes SendCpData to page scripts under the name "android", then loads the pay page, retrying
 * once with a second action on error or timeout. The page asks for signed order params through
 * that interface, and uses the intercept methods to close the dialog, open external apps, start a
 * native buy on a worker thread or open a mini-program. Each outcome is stored in resultCode,
 * which onDismiss maps to a code and message for OnPayDialogResult. resultCode and intentWxState
 * are package-visible so the helper Runnables can read and change them.
 */
package com.jaltano.sdk.bnpay;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.bnpay.model.BuyModel;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.PayJsCallEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.TimeUtil;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 操作web类全放在这里
 *
 */
public class BnPayDialogFragment extends BaseDialogFragment implements
        BnWebView.OnBnInterceptListener,
        BnWebView.OnHttpInterceptListener,
        BnWebView.OnInterceptLifeListener,
        BnWebView.OnInterceptPlugin {

    /**
     * Title-bar controls and the content container are looked up from the inflated layout in
     * initView; the web view is added to flContent there.
     */
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivRefresh;
    private RelativeLayout rlTitle;
    private FrameLayout flContent;
    private BnWebView bnWebView;

    /**
     * Read only in onDismiss; if it was never set, only a generic error toast is shown and no
     * result is delivered.
     */
    private OnPayDialogResult onPayDialogResult;//支付回调
    /**
     * Address of the pay page currently being loaded; onPageError compares the failing page's
     * decoded URL against it to tell a main-page failure from a failure in a later page.
     */
    private String url;//支付地址

    /**
     * Stays -1 if nothing sets it before dismiss, which onDismiss reports as code 34 with an empty
     * message. It is written both on the main thread and on PayAppBuyTask's worker thread.
     */
    int resultCode = -1;// 0 取消支付  1 支付成功 2 支付失败

    /**
     * Object exposed to page scripts; its listener forwards each order request to setOrderToWeb.
     */
    private SendCpData sendCpData;
    /**
     * 1 while the loading dialog opened for the "weixin" jump may still be showing; closeWxLoading
     * resets it to 0. onResume, onActivityResult, onDismiss and WxLoadingCheckTask close the
     * loading dialog only while it is 1.
     */
    int intentWxState = 0;

    private void showLog(String log) {
        BnLog.d("BnPayDialogFragment", log);
    }

    /**
     * The arguments bundle is empty; the result callback has to be set afterwards through
     * setOnPayDialogResult.
     */
    public static BnPayDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnPayDialogFragment fragment = new BnPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * layout
     */
    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.barWebview);
    }

    /**
     * dialog style id
     */
    @Override
    protected int getStyleId() {
        return -1;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // A transparent window background leaves the web layout as the only visible
                // content.
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // A back-key press only records a cancel (0); returning false leaves the key to the
            // dialog's default handling.
            getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        resultCode = 0;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * init
     */
    @Override
    protected void init() {
        // The order matters: initView creates bnWebView, initWeb attaches the script interface to
        // it, and only then does initData start loading the page.
        super.init();
        initView();
        initWeb();
        initData();
    }

    /**
     * view初始化
     */
    private void initView() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Stretches the dialog window to full screen so the web view fills it.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rlTitle = (RelativeLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlTitle));
        flContent = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.yhFlContent));

        ivBack = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        ivClose = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        ivRefresh = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivUpdate));

        // Close and refresh buttons and the whole title bar start hidden; the title bar appears
        // only when the page sets showNav to "1".
        ivClose.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.GONE);

        rlTitle.setVisibility(View.GONE);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnWebView != null) {
                    //按返回键，不是支付成功和失败才算支付取消
                    resultCode = 0;
                    onClose();
                }
            }
        });

        // The "pay" tag and the four listener registrations route every intercepted page action
        // and lifecycle event to this fragment.
        bnWebView = new BnWebView(getActivity(), "pay");
        bnWebView.setFragment(this);
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setOnInterceptLifeListener(this);
        bnWebView.setOnHttpInterceptListener(this);
        bnWebView.setOnInterceptPlugin(this);
        // A 20000 ms load timeout drives onPageTimeOut; setOrderToWeb later switches it off with
        // -1 once the order has been handed over.
        bnWebView.setTimeOut(20000);
        bnWebView.getWebView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent.addView(bnWebView.getWebView());
    }


    /**
     * 初始化web配置
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWeb() {
        sendCpData = new SendCpData();
        sendCpData.setOnJsCallListener(new SendCpData.OnJsCallListener() {
            /**
             * 对接的H5支付页面中发起支付调用
             * @param jsCallData  web请求返回的数据，格式：{"action":"cpinfo","callbackName":"fun_name_js","result":"success","payType":"","payUrl":"http://www.baidu.com/wsdf"}
             *                    解析数据对象{@link PayJsCallEntity}
             */
            @Override
            public void jsCall(String jsCallData) {
                // Order requests that arrive after the dialog is gone or hidden are reported as a
                // pay event instead of being answered.
                if (getDialog() != null && getDialog().isShowing()) {
                    setOrderToWeb(jsCallData);
                } else {
                    BnBugCrashUtils.uploadPayEvent("支付-接收H5支付页面下单通知失败", "判断到dialog为空或者没在显示");
                }
            }
        });
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().addJavascriptInterface(sendCpData, "android");//使用addJavascriptInterface方式来调用支付
        }
    }


    /**
     * 请求支付页面地址
     */
    private void initData() {
        // Resetting the counter means the first failure falls back to REQUEST_PAY2 instead of
        // failing the payment.
        times = 0;
        loadUrl(BnConstant.REQUEST_PAY);
    }


    /**
     * 先加载REQUEST_PAY，失败，加载REQUEST_PAY2，第二次才算失败
     */
    private int times = 0;

    /**
     * Resolves the page URL for the given action, installs progress callbacks and loads the page.
     * The callbacks implement the fallback: a first main-page error or a first timeout calls
     * loadUrl(REQUEST_PAY2) and then raises times to 1, and the next one sets result 2 and closes.
     * The nested call only installs listeners and starts loading, so the increment that follows it
     * is in place before any new callback fires.
     */
    private void loadUrl(String action) {
        try {
            url = BuyModel.getPayPageUrl(action);
            showLog("loadurl start, the url is: " + url);
            bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    showLog("this progress is start " + times);
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    showLog("this progress is finish " + times);
                }

                @Override
                public void onPageRealFinish(WebView webView) {
                    showLog("this progress is realfinish " + times + "   " + webView.getUrl());
                    // Shows the title bar only once after the page asked for it, then resets the
                    // flag so later page finishes don't replay the animation.
                    if ("1".equals(showNav)) {
                        showTitleLayout();
                        showNav = "0";
                    }
                }

                @Override
                public void onPageError(WebView webView) {
                    // The raw URL is kept if decoding throws, so the comparison below still has a
                    // value.
                    String erroUrl = webView.getUrl();
                    try {
                        erroUrl = URLDecoder.decode(webView.getUrl(), "utf-8");
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                    showLog("this progress is error: " + times + "   the url is: " + erroUrl + " the base url is:" + url);
                    // Only a failure of the main pay URL counts toward the retry; for example,
                    // with times at 0 it loads REQUEST_PAY2, and with times at 1 it fails the
                    // payment.
                    if (url != null && url.equals(erroUrl)) {
                        if (times == 0) {
                            loadUrl(BnConstant.REQUEST_PAY2);
                            times++;
                        } else {
                            resultCode = 2;
                            ToastUtils.show("页面加载失败");
                            onClose();
                        }
                    } else {
                        //非主页跳转的error
                        ToastUtils.show("页面加载失败");
                    }
                }

                @Override
                public void onPageTimeOut() {
                    showLog("this progress is timeout " + times);
                    // Unlike errors, timeouts count toward the retry no matter which page was
                    // loading.
                    if (times == 0) {
                        loadUrl(BnConstant.REQUEST_PAY2);
                        times++;
                    } else {
                        resultCode = 2;
                        ToastUtils.show("页面加载超时");
                        onClose();
                    }
                }
            });
            bnWebView.getWebView().loadUrl(url);
        } catch (Throwable e) {
            showLog("loadUrl error: " + e.toString());
            BnBugCrashUtils.uploadPayEvent("支付-加载支付页面失败", BnBugCrashUtils.getErrorStack(e));
            BnLog.catchLog(e);
            // Closes without touching resultCode, so it is usually still -1 and onDismiss reports
            // code 34 with an empty message.
            onClose();
        }
    }


    /**
     * 发起支付跳转
     *
     * @param pay_url H5页面传回的json数据
     */
    private void setOrderToWeb(String pay_url) {
        // A null entity, as Gson returns for empty input, ends the request without any answer to
        // the page.
        showLog("the click pay result is: " + pay_url);
        final PayJsCallEntity entity = new Gson().fromJson(pay_url, PayJsCallEntity.class);
        if (entity == null) {
            return;
        }
        // Posting to the web view runs the reply on the UI thread, which evaluateJavascript and
        // loadUrl need, because script-interface calls arrive on a background thread.
        bnWebView.getWebView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String orderInfo = "";
                    // Only the "cpinfo" action is answered; any other action is silently ignored.
                    if ("cpinfo".equals(entity.action)) {
                        // A null payType is stored as an empty string, so the "pay_type" key is
                        // always present in the params.
                        if (entity.payType == null) {
                            BnPaySDK.getInstance().getPayParams().put("pay_type", "");
                        } else {
                            BnPaySDK.getInstance().getPayParams().put("pay_type", entity.payType);
                        }
                        if (!TextUtils.isEmpty(entity.showNav)) {
                            showNav = entity.showNav;
                        }
                        // The timestamp is added before getSign receives the map, and the
                        // resulting "sign" entry goes into the same map that is serialized.
                        BnPaySDK.getInstance().getPayParams().put("time", TimeUtil.unixTimeString());
                        HashMap<String, Object> orderMap = BnPaySDK.getInstance().getPayParams();
                        orderMap.put("sign", BuyModel.getSign(orderMap));
                        try {
                            // serializeNulls writes null-valued params as explicit JSON nulls; if
                            // serialization throws, orderInfo stays empty and an empty argument is
                            // passed to the page.
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            orderInfo = gson.toJson(orderMap);
                        } catch (Throwable e) {
                            showLog("get order hashmap to string error: " + e.getMessage());
                            BnLog.catchLog(e);
                        }
                        bnWebView.setTimeOut(-1);//至此不再响应超时动作
                        //callbackName  js回调支付函数名称
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // On KitKat and later, the JSON is passed as an object literal, as in
                            // cb({"sign":...}); the value returned by the script is ignored.
                            String url = "javascript:" + entity.callbackName + "(" + orderInfo + ")";
                            bnWebView.getWebView().evaluateJavascript(url, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            // Older releases go through loadUrl with the JSON wrapped in single
                            // quotes, so the page function gets a string there instead of an
                            // object.
                            String url = "javascript:" + entity.callbackName + "('" + orderInfo + "')";
                            bnWebView.getWebView().loadUrl(url);
                        }
                    }
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }


    /**
     * 支付结果回调
     */
    public void setOnPayDialogResult(OnPayDialogResult onPayDialogResult) {
        this.onPayDialogResult = onPayDialogResult;
    }

    /**
     * js调用关闭web页面接口，并且返回支付结果
     *
     * @param isPaySuccess 支付结果
     */
    @Override
    public void interceptClos(int isPaySuccess) {
        // The page's value is stored as-is; onDismiss only reports 0, 1, 2 or -1, so any other
        // value closes the dialog without a result callback.
        showLog("intercept the pay result is " + isPaySuccess);
        resultCode = isPaySuccess;
        onClose();
    }


    /**
     * js调用网页支付跳转链接
     *
     * @param src   链接地址
     * @param other 可能需要传入的Referer
     */
    @Override
    public void interceptGo(String src, String other) {
        // Loads the link in a separate hidden BnWebView that is never added to the layout. Only
        // the intercept listener is set on it, so its page can still reach these intercept
        // methods. When other is non-empty, its decoded value is sent as the Referer header.
        BnWebView bnWebView = new BnWebView(getActivity(), "hide");
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        if (!TextUtils.isEmpty(src)) {
            try {
                if (TextUtils.isEmpty(other)) {
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(src, "UTF-8"));
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("Referer", URLDecoder.decode(other, "UTF-8"));
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(src, "UTF-8"), map);
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    /**
     * 支付完成调用pc返回App的接口，<plugins></plugins>跟pc定的协议
     *
     * @param results H5页面result中plugins描述
     */
    @Override
    public void interceptFromWxMini(String[] results) {
        // Needs at least five fields: results[2] and results[3] become the first two query
        // arguments, and results[4] becomes the tokenid in the page path.
        if (results.length < 5) {
            showLog("get results size is have empty");
            return;
        }
        boolean hasWx = false;
        try {
            // The mini-program query is made only if the host app contains this WXEntryActivity
            // class; otherwise the payment is marked failed (2) and the dialog closes.
            String wxentryactivity = getActivity().getPackageName() + ".wxapi.WXEntryActivity";
            showLog("WXEntryActivity path: " + wxentryactivity);
            Class.forName(wxentryactivity);
            hasWx = true;
        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("can not find WXEntryActivity");
            hasWx = false;
        }
        if (hasWx) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            // The provider URI is decoded from Base64 just before it is parsed.
            String uriString = new String(android.util.Base64.decode("Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=".getBytes(), android.util.Base64.DEFAULT));
            Uri uri = Uri.parse(uriString);
            String url = "pages/payment/result?tokenid=" + results[4] + "&isBack=1";
            // 参数数组
            String[] args = new String[]{results[2], results[3], url, "0"};
            // 调用 ContentProvider 的方法
            Cursor cursor = contentResolver.query(uri, null, null, args, null);
            // Only the query call matters here; the returned cursor, if any, is closed at once.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            resultCode = 2;
            onClose();
        }
    }


    /**
     * 启动第三方支付
     *
     * @param type 第三方支付类型
     * @param data 第三方启动参数
     */
    @Override
    public void interceptActivon(String type, String data) {
        // Dispatches by type: "weixin" and "other" open data with an ACTION_VIEW intent, and
        // "alipay" runs PayAppBuyTask on a new thread when the BN_NATIVE_BUY manifest value is
        // "true". Any other type is ignored, and none of the intent branches sets resultCode.
        if ("weixin".equals(type)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data));
                startActivity(intent);
                // Marks the jump so that onResume, onActivityResult or the 2-second check can
                // close the loading dialog shown next.
                intentWxState = 1;
                BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在打开微信");
                lazyCloseWxLoading();
            } catch (Throwable throwable) {
                ToastUtils.show("打开微信App失败");
                intentWxState = 0;
                // On failure the flag and the loading dialog are cleared right away, so no later
                // check acts on them.
                BnLoadingDialog.getInstance().dismiss();
                BnBugCrashUtils.uploadPayEvent("支付-支付跳转微信错误", BnBugCrashUtils.getErrorStack(throwable));
            }
        } else if ("other".equals(type)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data));
                startActivity(intent);
            } catch (Throwable e) {
                ToastUtils.show("打开应用失败");
                showLog("intercept other and into app error: " + e.getMessage());
                BnBugCrashUtils.uploadPayEvent("支付-支付跳转其它应用错误", BnBugCrashUtils.getErrorStack(e));
            }
        } else if ("alipay".equals(type)) {
            if (ManifestUtils.get("BN_NATIVE_BUY").equals("true")) {
                // The task decodes data, runs the native buy off the main thread and posts its
                // success or fail task back to the main looper, and those tasks close this dialog.
                PayAppBuyTask payAppBuyTask = new PayAppBuyTask(BnPayDialogFragment.this, data);
                new Thread(payAppBuyTask).start();
            } else {
                showLog("BN_NATIVE_BUY = false, no ap_buy");
                ToastUtils.show("当前支付类型不支持, 请稍候重试");
            }
        }
    }


    /**
     * 网页请求接口plugins=http
     */
    @Override
    public void interceptHttp(String httpResult) {

    }


    /**
     * Stores the page's order result together with the current orders map from BnPaySDK.
     */
    @Override
    public void callBackOrderInfo(String result) {
        HashMap<String, String> hashMap = BnPaySDK.getInstance().getOrders();
        MediaOrderInfoModel.getInstance().saveOrderInfo(result, hashMap);
    }

    /**
     * Set from the page's "cpinfo" request; "1" makes the next real page finish slide in the title
     * bar once.
     */
    private String showNav = "0";

    /**
     * Slides the title bar up over 500 ms, from one bar height below its place to its final
     * position, and makes it visible at the same time.
     */
    private void showTitleLayout() {
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        rlTitle.startAnimation(mShowAction);
        rlTitle.setVisibility(View.VISIBLE);
    }


    @Override
    public void interceptPlugin(String[] data) {
    }

    /**
     * 资格认证  不需要
     */
    @Override
    public void interceptRealName() {

    }


    /**
     * 绑定手机
     *
     * @param resultState
     * @param intro
     */
    @Override
    public void interceptBindTel(int resultState, String intro) {

    }

    /**
     * 退出登录  不需要
     */
    @Override
    public void interceptLogout() {

    }

    /**
     * 修改密码  不需要
     */
    @Override
    public void interceptChgpwd(String couponNum) {
    }

    /**
     * 打开页面 不需要
     */
    @Override
    public void interceptOpenView(String mUrl, String mTitle, String mActionBar) {

    }

    /**
     * 当web页面销毁时，将支付结果回调
     *
     * @param dialog dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Maps resultCode to the callback: 0 gives 34 with a cancel message, 1 gives 32, 2 gives
        // 33, and -1 gives 34 with an empty message; any other value sends nothing. After that it
        // closes a pending loading dialog and cancels the web view's listeners.
        super.onDismiss(dialog);
        if (onPayDialogResult != null) {
            if (resultCode == 0) {
                onPayDialogResult.onResult(34, "取消支付");
                ToastUtils.show("取消支付");
            } else if (resultCode == 1) {
                onPayDialogResult.onResult(32, "支付成功");
                ToastUtils.show("支付成功");
            } else if (resultCode == 2) {
                onPayDialogResult.onResult(33, "支付失败");
                ToastUtils.show("支付失败");
            } else if (resultCode == -1) {
                //url加载错误时候
                onPayDialogResult.onResult(34, "");
            }
        } else {
            showLog("the onPayDialogResult is null");
            ToastUtils.show("支付异常");
        }

        if (intentWxState == 1) {
            closeWxLoading();
        }
        bnWebView.cancelAllListener();
    }


    /**
     * 打开微信后处理
     */
    @Override
    public void onResume() {
        // Coming back from the external app resumes this fragment, so the loading dialog is closed
        // here if the jump is still marked.
        super.onResume();
        if (intentWxState == 1) {
            closeWxLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 51 is handled the same way as a return to the fragment: the loading dialog
        // is closed if the jump is still marked.
        if (requestCode == 51) {
            if (intentWxState == 1) {
                closeWxLoading();
            }
        }
    }

    /**
     * After 2000 ms WxLoadingCheckTask closes the loading dialog, but only if intentWxState is
     * still 1, meaning nothing else has closed it earlier.
     */
    private void lazyCloseWxLoading() {
        //2s 后关闭
        new Handler(Looper.getMainLooper()).postDelayed(new WxLoadingCheckTask(this), 2000);
    }

    /**
     * Package-visible so WxLoadingCloseTask can call it; resetting intentWxState makes the later
     * checks skip the dismiss.
     */
    final void closeWxLoading() {
        BnLoadingDialog.getInstance().dismiss();
        intentWxState = 0;
    }
}
