/*
 * Wraps an Android WebView: it configures the settings and installs a BnWebViewClient and a
 * BnWebChromeClient, and both report back to this object through the interfaces it implements. The
 * intercepted actions (custom action arrays, http, external, tel, file and other links) go to the
 * listener fields that the host sets through the setters. If no listener is set, some actions are
 * handled here by starting intents from the fragment when one is set, or from the context
 * otherwise. Page progress moves from onPageStarted through a timeout timer to onPageRealFinish or
 * onPageError, and these share loadState and isTimeOut before reporting to OnProgressListener. The
 * constructor builds and configures the view at once, so getWebView and the setters can be used as
 * soon as it returns.
 */
package com.jaltano.sdk.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltano.bn.utils.PluginManager;
import com.jaltano.sdk.bnpay.NativeBuyModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.webview.BnOnProgressListener;
import com.jaltano.sdk.ui.webview.BnWebChromeClient;
import com.jaltano.sdk.ui.webview.ExternalInterceptListener;
import com.jaltano.sdk.ui.webview.FileChooseListener;
import com.jaltano.sdk.ui.webview.HttpInterceptCallback;
import com.jaltano.sdk.ui.webview.InterceptResultListener;
import com.jaltano.sdk.ui.webview.FileChoseCallback;
import com.jaltano.sdk.ui.webview.BnWebViewClient;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnPackgeManager;
import com.jaltano.sdk.utils.BnWebUtils;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.ToastUtils;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * 封装的webview
 */
public class BnWebView implements BnOnProgressListener, ExternalInterceptListener,
        FileChooseListener, HttpInterceptCallback, InterceptResultListener, FileChoseCallback {

    /**
     * Created in initView on the application context, not the passed context, and configured once
     * in initSetting.
     */
    private WebView mWebView;
    private WebSettings mWebSettings;

    /**
     * The passed context, used to start intents, reach the clipboard and start plugins; the alipay
     * path does nothing unless it is an Activity.
     */
    Context context;

    /**
     * Kept in a field so that cancelAllListener can later clear the listener slots that
     * initSetting filled with this object.
     */
    private BnWebViewClient bnWebViewClient;


    /**
     * Page tags compared against the tag field; the code here checks only PAY, UPDATA, BOARD and
     * LOGIN_ERROR.
     */
    public static final String HIDE = "hide";

    public static final String FULL_SCREEN = "full_screen";

    public static final String PAY_DETAILS = "pay_details";

    public static final String LOGIN_ERROR = "login_error";

    public static final String UPDATA = "update";

    public static final String EXERCOSE = "exercise";

    public static final String TEL_SERVICE = "tel_service";

    public static final String PAY = "pay";

    public static final String BOARD = "board";

    public static final String PERSONAL_CENTER = "personal_center";

    public static final String FORUM = "forum";

    public static final String GIFT = "gift";

    public static final String PROTOCOL = "protocol";

    private String tag;

    private Fragment fragment;

    /**
     * Milliseconds, passed straight to postDelayed, so 15000 is 15 seconds; zero or a negative
     * value means onPageStarted posts no timer.
     */
    private int timeOut = 15000;

    /**
     * Set by loadTimeOut, read and cleared by onPageRealFinish, and also cleared by onPageError.
     */
    private boolean isTimeOut;

    /**
     * A new main-looper Handler is made at each onPageStarted, and only the latest one is kept for
     * removeCallbacks.
     */
    private Handler timeHandler;

    // 0: 空闲/已结束, 1: 加载中, 2: 加载出错
    private int loadState = 0;


    final void showLog(String msg) {
        BnLog.d("BnWebView", msg);
    }

    public BnWebView(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        // tag must be assigned before init, because initSetting reads it to choose the pay layout.
        init();
    }


    /**
     * Once set, intents start from this fragment instead of the context, and the weixin path uses
     * startActivityForResult.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void init() {
        initView();
        initSetting();
    }


    private void initView() {
        mWebView = new WebView(context.getApplicationContext());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initSetting() {
        mWebSettings = mWebView.getSettings();
        //启用javascript
        mWebSettings.setJavaScriptEnabled(true);
        //开启DOM存储模式
        mWebSettings.setDomStorageEnabled(true);
        //开启Application Cache功能
        mWebSettings.setAppCacheEnabled(true);
        // Appends a fixed token after a space to the default user agent, so the default string is
        // kept rather than replaced.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " f23ed13e");


        // Lets page media start playing without a user tap.
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        // Only pay pages get the narrow-column layout and the wide viewport; every other tag keeps
        // the defaults.
        if(PAY.equals(tag)){
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebSettings.setUseWideViewPort(true);
        }

        mWebSettings.setAllowFileAccess(true);

        bnWebViewClient = new BnWebViewClient(context);

        // This one object fills all five listener slots of the client, and cancelAllListener
        // clears the same five.
        bnWebViewClient.setCustomInterceptListener(this);  //设置bn拦截监听
        bnWebViewClient.setExternalInterceptListener(this);  //设置外部拦截
        bnWebViewClient.setHttpInterceptListener(this); //设置http拦截
        bnWebViewClient.setProgressListener(this);
        bnWebViewClient.setTelInterceptListener(this);

        // Not kept in a field, so cancelAllListener leaves this client's listeners in place.
        BnWebChromeClient bnWebChromeClient = new BnWebChromeClient();
        bnWebChromeClient.setBnWebFileChoseListener(this);
        bnWebChromeClient.setBnOnProgressListener(this);


        // The debugging switch needs KitKat, hence the version check; remote debugging is enabled
        // only when the app's manifest flags it debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            boolean debuggable = appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }

        // The clients are attached only after their listeners are set.
        mWebView.setWebViewClient(bnWebViewClient);
        mWebView.setWebChromeClient(bnWebChromeClient);
    }



    /**
     * Only turns the scroll bars off; passing true leaves them however they already were.
     */
    public void setScrollShow(boolean isShow) {
        if (!isShow) {
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
        }
    }


    public void loadData(String html){
        if(null != mWebView){
            // With a null base URL, relative links inside html have nothing to resolve against.
            mWebView.loadDataWithBaseURL(null, html, "text/html",  "UTF-8", null);
        }
    }


    /*******************************************外部拦截调用********************************/
    @Override
    public void externalInterceptResult(String type, String str) {
        // Only the weixin type is acted on; any other type is logged and dropped.
        showLog("intercept external: " + type + "   " + str);
        switch (type) {
            case "weixin":
                interceptFromWx(str);
                break;
            default:
                break;
        }
    }
    /*******************************************外部拦截调用结束********************************/


    /*******************************************http拦截调用********************************/
    @Override
    public boolean httpInterceptResult(String url) {
        // Handles the url by tag. For update, board and login_error the http listener gets the url
        // and true is returned; for pay the listener is notified but false is returned; any other
        // tag returns false with no notification.
        showLog("intercept http: " + url + "   tag: " + tag);
        switch (tag) {
            case UPDATA:
            case BOARD:
            case LOGIN_ERROR:
                interceptFromHttp(url);
                return true;
            default:
                break;
        }
        // 支付页面通知回调, 但不拦截
        if (PAY.equals(tag)) {
            interceptFromHttp(url);
        }
        // 不拦截
        return false;
    }
    /*******************************************拦截调用结束********************************/



    /*******************************************file拦截调用********************************/
    @Override
    public void httpFileEndResult(String url) {
        // Opens the url with ACTION_VIEW; a failure such as no app handling the url is only
        // logged, with no toast and no upload.
        showLog("intercept file: " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            showLog("intercept file and into app error: " + e.getMessage());
        }
    }
    /*******************************************file拦截调用结束********************************/



    /*******************************************bn拦截调用********************************/
    @Override
    public void interceptResult(String[] act) {
        // act[1] names the action and act[2] onward hold its arguments; act[0] is not read. An
        // unknown action falls through the switch and is ignored. fly and outweb share one
        // handler, and bindtel and unbindtel map to types 0 and 1.
        showLog("intercept bn: " + act[1]);
        switch (act[1]) {
            case "pclose":
                //关闭页面
                interceptFromClose(act);
                break;
            case "go":
                interceptFromGo(act);
                break;
            case "fly":
                //跳转外部应用
                interceptFromFly(act);
                break;
            case "chgpwd":
                //修改密码
                interceptFromChgpwd(act);
                break;
            case "copy":
                //复制到剪切板
                interceptFromCopy(act);
                break;
            case "wftmini":
                //跳转微信小程序
                interceptFromWxMini(act);
                break;
            case "bindtel":
                //绑定手机
                interceptBindTel(0, act);
                break;
            case "unbindtel":
                //解绑手机
                interceptBindTel(1, act);
                break;
            case "bindreal":
                //绑定实名
                interceptRealName();
                break;
            case "outweb":
                //跳转外部应用(跳转到浏览器)
                interceptFromFly(act);
                break;
            case "openview":
                //打开全屏webview
                interceptOpenView(act);
                break;
            case "logout":
                //注销
                interceptLogout();
                break;
            case "order_info":
                //冰鸟订单
                interceptOrderInfo(act);
                break;
            case "wxlogin":
                //微信登陆
                interceptWxLogin(act);
                break;
            case "pluginwxlogin":
                //微信登陆
                interceptSdkWxLogin(act);
                break;
            case "alipay":
                //支付宝跳转
                interceptAlipay(act);
                break;
            case "pjump":
                //跳转插件
                interceptMiniPay(act);
                break;
        }
    }


    protected void interceptFromWxMini(String[] act){
        if(onBnInterceptListener != null){
            onBnInterceptListener.interceptFromWxMini(act);
        }
    }

    /**
     * Type 0 needs a non-empty act[2]: for example ["x","bindtel","abc"] gives
     * interceptBindTel(0,"abc"), while an empty act[2] is dropped silently. Type 1 always passes
     * an empty string.
     */
    protected void interceptBindTel(int type, String[] act){
        if(onBnInterceptListener == null){
            return;
        }
        if(type == 0){
            if(act.length <= 2){
                showLog("bind tel error, the intercept size < 3");
                return;
            }

            if(!TextUtils.isEmpty(act[2])){
                onBnInterceptListener.interceptBindTel(type, act[2]);
            }

        }else if(type == 1){
            onBnInterceptListener.interceptBindTel(type, "");
        }
    }

    protected void interceptRealName(){
        if(onBnInterceptListener != null){
            onBnInterceptListener.interceptRealName();
        }
    }

    protected void interceptLogout(){
        if(onBnInterceptListener != null){
            onBnInterceptListener.interceptLogout();
        }
    }

    /**
     * With no life listener nothing happens, not even a log; with one, fewer than three entries
     * are logged and uploaded as an event.
     */
    protected void interceptOrderInfo(String[] act){
       if(onInterceptLifeListener != null){
           if(act.length >= 3){
               onInterceptLifeListener.callBackOrderInfo(act[2]);
           }else{
               showLog("interceptOrderInfo fail, length < 3");
               BnBugCrashUtils.uploadEvent("webvoew-拦截冰鸟订单失败", "拦截url拆分后参数不完整");
           }
       }
    }

    /**
     * Passes the state in act[2] to the account listener; a shorter array is logged and uploaded
     * instead.
     */
    protected void interceptWxLogin(String[] act){
        if(onAccountInterceptListener != null){
            if(act.length >= 3){
                onAccountInterceptListener.interceptWxLogin(act[2]);
            }else{
                showLog("interceptWxLogin fail, length < 3");
                BnBugCrashUtils.uploadEvent("webvoew-拦截微信登录失败", "拦截url拆分后参数不完整");
            }
        }
    }

    /**
     * Same check as interceptWxLogin, but routes to the plugin login callback.
     */
    protected void interceptSdkWxLogin(String[] act){
        if(onAccountInterceptListener != null){
            if(act.length >= 3){
                onAccountInterceptListener.interceptPluginWxLogin(act[2]);
            }else{
                showLog("interceptSdkWxLogin fail, length < 3");
                BnBugCrashUtils.uploadEvent("webvoew-拦截微信登录失败", "拦截url拆分后参数不完整");
            }
        }
    }



    /**
     * Maps arguments to a close type: with two or fewer entries the type is 0; act[2] "1" gives 1
     * and "2" gives 2; any other value calls nothing.
     */
    protected void interceptFromClose(String[] act) {
        if(onBnInterceptListener == null){
            return;
        }
        if(act.length <= 2){
            onBnInterceptListener.interceptClos(0);
            return;
        }

        if(act[2].equals("1")){
            onBnInterceptListener.interceptClos(1);
        }else if(act[2].equals("2")){
            onBnInterceptListener.interceptClos(2);
        }

    }

    /**
     * Needs exactly three or four entries: ["x","go","u"] gives interceptGo("u", null) and
     * ["x","go","u","c"] passes "c" as the cache id; five or more entries are reported as a
     * failure like too few.
     */
    protected void interceptFromGo(String[] act) {
        if(onBnInterceptListener == null){
            return;
        }
        if(act.length == 3){
            onBnInterceptListener.interceptGo(act[2], null);

        }else if(act.length == 4){
            onBnInterceptListener.interceptGo(act[2], act[3]);
        }else{
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开隐藏webview失败", "拦截url拆分后参数不完整");
        }
    }


    /**
     * Needs at least four entries: act[2] is the flag, act[3] a URL-encoded url, and an optional
     * non-empty act[4] a URL-encoded title. If decoding throws on a bad percent escape, the
     * listener is not called and the stack trace is uploaded.
     */
    protected void interceptOpenView(String[] act) {
        if(onBnInterceptListener == null){
            return;
        }
        if(act.length <= 3){
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开全屏webview失败", "拦截url拆分后参数不完整");
            return;
        }

        try {
            String title = null;
            if(act.length > 4 && !TextUtils.isEmpty(act[4])){
                title = URLDecoder.decode(act[4], "utf-8");
            }
            String url = URLDecoder.decode(act[3], "utf-8");

            onBnInterceptListener.interceptOpenView(act[2],url,title);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开全屏webview失败", BnBugCrashUtils.getErrorStack(e));
        }
    }


    /**
     * Decodes act[2] and views it; no installed handler or a decode error is caught and uploaded,
     * so the page keeps running.
     */
    protected void interceptFromFly(String[] act) {
        if(act.length > 2){
            try {
                String url = URLDecoder.decode(act[2], "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
            }catch (Throwable e){
                BnLog.catchLog(e);
                BnBugCrashUtils.uploadEvent("webvoew-拦截打开外部应用失败", BnBugCrashUtils.getErrorStack(e));
            }
        }else{
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开外部应用失败", "拦截url拆分后参数不完整");
        }
    }


    /**
     * Without an http listener the url is dropped; httpInterceptResult's return value does not
     * depend on this.
     */
    protected void interceptFromHttp(String url) {
        if(onHttpInterceptListener != null){
            onHttpInterceptListener.interceptHttp(url);
        }
    }


    /**
     * Passes act[2] undecoded, unlike the copy and fly paths.
     */
    protected void interceptFromChgpwd(String[] act){
        if(onBnInterceptListener == null){
            return;
        }
        if(act.length > 2){
            onBnInterceptListener.interceptChgpwd(act[2]);
        }else{
            BnBugCrashUtils.uploadEvent("webvoew-拦截修改密码失败", "拦截url拆分后参数不完整");
        }
    }


    /**
     * URLDecoder turns "a%20b" and "a+b" both into "a b" before the text is copied.
     */
    protected void interceptFromCopy(String[] act) {
        if(act.length > 2){
            try {
                String text = URLDecoder.decode(act[2], "utf-8");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", text);
                if (clip != null && clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                ToastUtils.show("复制成功");
            }catch (Throwable e){
                BnLog.catchLog(e);
                BnBugCrashUtils.uploadEvent("webvoew-拦截复制文字到剪切板失败", BnBugCrashUtils.getErrorStack(e));
            }
        }else{
            BnBugCrashUtils.uploadEvent("webvoew-拦截复制文字到剪切板失败", "拦截url拆分后参数不完整");
        }
    }



    /**
     * Needs at least six entries, with act[2] as the subtype. For minijump, act[3] to act[5] are
     * the id, path and release flag, and act[6] is the pay type: "2" gives 2, while a missing or
     * non-numeric value gives 0. For wxminip the whole array goes to the plugin listener; other
     * subtypes are ignored.
     */
    private void interceptMiniPay(String[] act){
        try {
            if(act.length >= 6){
                String type = act[2];
                showLog("interceptMini type : " + type);
                if("minijump".equals(type)){
                    int payType;
                    try{
                        if(act.length >= 7){
                            payType = Integer.parseInt(act[6]);
                        }else{
                            payType = 0;
                        }
                    }catch (Throwable e){
                        payType = 0;
                        showLog("interceptMini type int fail");
                    }
                    startMiniJump(act[3], act[4], act[5], payType);
                }else if("wxminip".equals(type)){
                    if(onInterceptPlugin != null){
                        onInterceptPlugin.interceptPlugin(act);
                    }
                }

            }else{
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转插件失败", "拦截url拆分后参数不完整");
            }
        }catch (Throwable e){
            BnLog.catchLog(e);
            BnBugCrashUtils.uploadEvent("webvoew-拦截跳转插件失败", BnBugCrashUtils.getErrorStack(e));
        }
    }

    /**
     * A life listener, when set, takes the alipay action instead of the local startAliPay path.
     */
    private void interceptAlipay(String[] act){
        try {
            if(act.length < 3){
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转支付宝失败", "拦截url拆分后参数不完整");
                return;
            }

            if(onInterceptLifeListener != null){
                onInterceptLifeListener.interceptActivon("alipay", act[2]);
                return;
            }

            startAliPay(act[2]);
        }catch (Throwable e){
            BnLog.catchLog(e);
            BnBugCrashUtils.uploadEvent("webvoew-拦截跳转支付宝失败", BnBugCrashUtils.getErrorStack(e));
        }
    }


    /**
     * Runs only when the manifest value is exactly "true"; the url is decoded and the purchase
     * started on a new thread, and only when context is an Activity.
     */
    private void startAliPay(final String url) throws Throwable{
        String data = ManifestUtils.get("BN_NATIVE_BUY");

        if(!data.equals("true")){
            showLog("BN_NATIVE_BUY = false, no ap_buy");
            ToastUtils.show("当前支付类型不支持, 请稍候重试");
            return;
        }

        Runnable buyRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    String result = URLDecoder.decode(url, "UTF-8");
                    if (context instanceof Activity) {
                        NativeBuyModel.getInstance().apBuy((Activity)context, result);
                        return;
                    }
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }

            }
        };
        new Thread(buyRunnable).start();
    }


    //通过插件跳转小程序
    private void startMiniJump(final String wxId, final String path, final String isRelease, final int payType){
        // Starts the mini_jump plugin; once it is created, onCreate looks up a static
        // five-argument startMiniJump by reflection and invokes it with a null receiver, so
        // payType is boxed and unboxed to match Integer.TYPE.
        PluginManager.getInstance().startPlugin(context, "mini_jump", 3L, new PluginManager.PluginLoadListener() {
            @Override
            public void onCreate() {
                try {
                    Class cls = Class.forName(Constant.PLUGIN_MINI_CLASS);
                    Method method = cls.getMethod("startMiniJump", new Class[]{Context.class, String.class, String.class, String.class, Integer.TYPE});
                    method.invoke(null, new Object[]{context, wxId, path, isRelease, payType});
                } catch (Throwable e) {
                    // Any reflection failure, such as a missing class or method, only logs.
                    showLog("interceptMini plugin no set");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Plugin load failures are uploaded and nothing is shown to the user.
                BnBugCrashUtils.uploadPlugin(throwable, "miniJump");
            }
        });
    }


    /**
     * A life listener, when set, takes the url. Otherwise the url is viewed: with a fragment only
     * if it is added, using request code 51, and without one through the context. A failure shows
     * a toast and is uploaded.
     */
    protected void interceptFromWx(String url) {
        if(onInterceptLifeListener != null){
            onInterceptLifeListener.interceptActivon("weixin", url);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (fragment != null) {
                if (fragment.isAdded()) {
                    fragment.startActivityForResult(intent, 51);
                }
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            ToastUtils.show("打开微信App失败");
            BnBugCrashUtils.uploadEvent("webvoew-拦截跳转微信失败", BnBugCrashUtils.getErrorStack(e));

        }
    }

    /**
     * 判断是否安装微信
     *
     * @param context .
     * @return 是否安装微信
     */
    private boolean isWxClientAvailable(Context context) {
        // Any result other than the not_installed sentinel counts as installed; the package name
        // is fixed.
        String packageStr = BnPackgeManager.isInstalledApp(context, "com.tencent.mm");
        return !packageStr.equals("not_installed");
    }


    /***************************回调设置*******************************/

    private OnBnInterceptListener onBnInterceptListener;
    /**
     * All listener fields start null, and each handler checks its own one, so an unset listener
     * means the action is dropped or falls back to local intent handling.
     */
    private OnAccountInterceptListener onAccountInterceptListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnInterceptLifeListener onInterceptLifeListener;

    private OnFileChoseListener onFileChoseListener;
    private OnInterceptPlugin onInterceptPlugin;

    /**
     * Declared for hosts; getFile below goes through BnWebUtils instead of this listener.
     */
    public interface OnFileChoseListener{
        void getFile(ValueCallback valueCallback);
    }


    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener){
        this.onBnInterceptListener = onBnInterceptListener;
    }

    /**
     * interceptClos receives 0, 1 or 2 from interceptFromClose, and interceptOpenView receives
     * already-decoded url and title.
     */
    public interface OnBnInterceptListener{
        void interceptGo(String url, String cacheId);
        void interceptClos(int type);
        void interceptFromWxMini(String[] ext);
        void interceptBindTel(final int type, final String url);  //type 0: 绑定 / 1: 解绑
        void interceptRealName();
        void interceptChgpwd(String url);
        void interceptLogout();
        void interceptOpenView(String flag, String url,String title);


    }
    /************************回调设置结束*******************************/

    public void setOnAccountInterceptListener(OnAccountInterceptListener onAccountInterceptListener) {
        this.onAccountInterceptListener = onAccountInterceptListener;
    }

    /**
     * Both methods receive the undecoded act[2] as the state.
     */
    public interface OnAccountInterceptListener{
        void interceptWxLogin(String state);

        void interceptPluginWxLogin(String state);
    }


    /**
     * Declares no methods; its setter only stores the value.
     */
    public interface OnExternalInterceptListener{

    }


    public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener){
        this.onExternalInterceptListener = onExternalInterceptListener;
    }


    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener){
        this.onHttpInterceptListener = onHttpInterceptListener;
    }

    /**
     * Gets urls from httpInterceptResult for the update, board, login_error and pay tags.
     */
    public interface OnHttpInterceptListener{
        void interceptHttp(String url);
    }

    public void setOnInterceptLifeListener(OnInterceptLifeListener onInterceptLifeListener){
        this.onInterceptLifeListener = onInterceptLifeListener;
    }

    /**
     * interceptActivon receives the type "weixin", "alipay" or "other" and replaces local intent
     * handling for those three types.
     */
    public interface OnInterceptLifeListener{
        void interceptActivon(String type, String value);
        void callBackOrderInfo(String order);
    }

    /**
     * Receives the whole action array for the wxminip subtype, so indices match interceptMiniPay's
     * layout.
     */
    public interface OnInterceptPlugin {
        void interceptPlugin(String[] act);
    }

    public void setOnFileChoseListener(OnFileChoseListener onFileChoseListener){
        this.onFileChoseListener = onFileChoseListener;
    }

    public void setOnInterceptPlugin(OnInterceptPlugin onInterceptPlugin) {
        this.onInterceptPlugin = onInterceptPlugin;
    }

    /***************************进度监听设置*******************************/
    private OnProgressListener onProgressListener;


    public void setOnProgressListener(OnProgressListener onProgressListener){
        this.onProgressListener = onProgressListener;
    }

    /**
     * When the timer fired, onPageTimeOut is called in place of onPageRealFinish.
     */
    public interface OnProgressListener{
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
        void onPageError(WebView view);
        void onPageRealFinish(WebView view);
        void onPageTimeOut();
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Marks the load in progress, so a later timer firing can tell that the page has not
        // finished.
        loadState = 1;
        if (timeOut > 0) {
            timeHandler = new Handler(Looper.getMainLooper());
            timeHandler.postDelayed(timeRunnable, timeOut);
        }

        if(onProgressListener != null){
            onProgressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(onProgressListener != null){
            onProgressListener.onPageFinished(view, url);
        }
    }


    /**
     * Fires timeOut ms after a start and acts only while loadState is still 1; after a finish (0)
     * or an error (2) it does nothing.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (loadState == 1) {
                    loadTimeOut();
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };


    private void loadTimeOut() {
        // The flag is set before stopping so that the next onPageRealFinish reports onPageTimeOut
        // instead of a success.
        isTimeOut = true;
        // Posted to the view's own queue so stopLoading runs on the view's thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
            }
        });
    }


    @Override
    public void onPageRealFinish(WebView view) {
        // A finish is ignored while loadState is 0, so repeat finish calls report only once. For
        // example, start (1), then the timer fires and sets isTimeOut, then a finish sets state 0,
        // calls onPageTimeOut and clears the flag. The timer is removed only on the success path
        // with a listener set.
        if (loadState != 0) {
            //设置为成功或失败
            loadState = 0;
            if (onProgressListener != null) {
                if (!isTimeOut) {
                    onProgressListener.onPageRealFinish(view);
                    if (timeHandler != null && timeRunnable != null) {
                        //移除超时监听
                        timeHandler.removeCallbacks(timeRunnable);
                    }
                } else {
                    onProgressListener.onPageTimeOut();
                }
            }
            isTimeOut = false;
        }
    }

    @Override
    public void onPageError(WebView view) {
        // State 2 makes a pending timer do nothing, yet a later finish still reports, because the
        // state is not 0; clearing isTimeOut means that finish reports as a real finish.
        loadState = 2;
        if(onProgressListener != null){
            onProgressListener.onPageError(view);
        }

        isTimeOut = false;
    }

    /***************************进度监听设置结束*******************************/

    /**************** 电话拦截 *************/

    @Override
    public void telInterceptResult(String str){
        showLog("intercept tel: " + str);
        // ACTION_DIAL opens the dialer with the uri filled in and places no call; str is parsed as
        // given.
        Intent intent_phone = new Intent(Intent.ACTION_DIAL, Uri.parse(str));
        if (fragment == null) {
            context.startActivity(intent_phone);
        } else {
            fragment.startActivity(intent_phone);
        }
    }


    /**************** 其他 *************/
    @Override
    public void otherInterceptResult(String s) {
        // A life listener, when set, takes the value as type other. Otherwise it is viewed as a
        // url, and a failure is uploaded with a toast.
        showLog("intercept other: " + s);
        if(onInterceptLifeListener != null){
            onInterceptLifeListener.interceptActivon("other", s);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            showLog("intercept other and into app error: " + e.getMessage());
            BnBugCrashUtils.uploadEvent("webvoew-拦截跳转其它应用失败", BnBugCrashUtils.getErrorStack(e));
            ToastUtils.show("打开应用失败, 请检查是否已安装应用");
        }
    }


    @Override
    public void getFile(String type, ValueCallback valueCallback) {
        // Delegates to BnWebUtils.fragmentToFile; when there is no fragment and context is not an
        // Activity, the callback is not passed on.
        if(fragment != null){
            BnWebUtils.getInstance().fragmentToFile(fragment, type, valueCallback);
        }else{
            if(context instanceof Activity){
                BnWebUtils.getInstance().fragmentToFile(fragment, type, valueCallback);
            }
        }
    }



    /**
     * Clears only the five client slots set in initSetting; the chrome client and this object's
     * listener fields are left as they are.
     */
    public void cancelAllListener(){
        bnWebViewClient.setCustomInterceptListener(null);
        bnWebViewClient.setExternalInterceptListener(null);
        bnWebViewClient.setHttpInterceptListener(null);
        bnWebViewClient.setProgressListener(null);
        bnWebViewClient.setTelInterceptListener(null);
    }


    public WebView getWebView(){
        return mWebView;
    }

    /**
     * Read at the next onPageStarted, so set it before loading; zero or less disables the timer.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
