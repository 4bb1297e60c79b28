/*
 * Shows a full-screen dialog that loads a payment URL in a BnWebView and turns web events into one
 * int resultCode. That code reaches the registered callback only from onDismiss. Every path that
 * ends the payment sets resultCode and then calls onClose: back presses, close requests from the
 * page, failed loads, app launches and returns. A dismissal nobody marked reports -1. loadUrl
 * reads the url field, and init calls loadUrl, so setData has to be called before init runs.
 */
package com.jaltano.sdk.bnpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BnWebPayDialogFragment extends BaseDialogFragment implements BnWebView.OnBnInterceptListener,
        BnWebView.OnFileChoseListener, BnWebView.OnHttpInterceptListener,
        BnWebView.OnInterceptLifeListener {

    //resultCode 0:user cancel the pay, 2:page load failed or weixin can not open, 3:returned from the opened app
    public static final int PAY_CANCEL = 1;
    /**
     * PAY_SUCCESS is the result sent when interceptFromWxMini cannot load the WXEntryActivity
     * class.
     */
    public static final int PAY_SUCCESS = 2;
    public static final int PAY_ERROR = 4;
    /**
     * Inside this class the name resolves to this nested one-argument interface, not the
     * package-level one, so callers of setOnPayDialogResult here get only the result code.
     */
    public interface OnPayDialogResult {
        void onResult(int result);
    }

    private BnWebView bnWebView;
    private FrameLayout flContent;

    private RelativeLayout rlTitle;
    private ImageView ivClose, ivRefresh, ivBack;
    private TextView tvTitle;

    private OnPayDialogResult onPayDialogResult;
    private String url;
    /**
     * Set to 1 by interceptActivon after it launches another app. onResume uses it to recognise
     * the return and finish the payment.
     */
    private int intentState = 0;

    /**
     * Retry counter for the base URL: 0 allows one reload after an error or timeout, 1 makes the
     * next failure close the dialog.
     */
    private int times;
    /**
     * Stays -1 if the dialog is dismissed without any handler assigning a code, and onDismiss
     * reports whatever value is here.
     */
    private int resultCode = -1;

    public static BnWebPayDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnWebPayDialogFragment fragment = new BnWebPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String msg) {
        BnLog.d("BnWebPayDialogFragment", msg);
    }

    @Override
    protected int getStyleId() {
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.barWebview);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // getDialog can return null when the fragment is not shown as a dialog, hence the guards
        // before touching the window and key listener.
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Records the cancel code 0 on key down only. Returning false leaves the dialog's
                // normal back handling in place, and onDismiss reports the 0.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    resultCode = 0;
                }
                return false;
            });
        }
    }

    @Override
    protected void init() {
        super.init();
        // Order matters: initView creates bnWebView, which loadUrl uses, and initData resets times
        // before the first load.
        initView();
        initData();
        loadUrl();
    }

    private void initView() {
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rlTitle = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlTitle));
        flContent = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.yhFlContent));

        ivBack = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        ivClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        ivRefresh = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivUpdate));
        tvTitle = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvYhTitle));

        ivClose.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);

        // Marks the payment as cancelled (0) before closing, and does nothing until the web view
        // has been created.
        ivBack.setOnClickListener(v -> {
            if (bnWebView != null) {
                resultCode = 0;
                onClose();
            }
        });

        // The fragment registers itself for all four listener types, so page events arrive at the
        // intercept methods below.
        bnWebView = new BnWebView(getActivity(), "pay_details");
        bnWebView.setFragment(this);
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setOnInterceptLifeListener(this);
        bnWebView.setOnHttpInterceptListener(this);
        bnWebView.setOnFileChoseListener(this);
        bnWebView.setTimeOut(20000);
        bnWebView.getWebView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent.addView(bnWebView.getWebView());
    }

    private void initData() {
        times = 0;
    }

    public void setData(String url) {
        this.url = url;
    }

    public void loadUrl() {
        try {
            // The progress listener is registered again on every call, including the single retry
            // issued from onPageError or onPageTimeOut.
            bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLog("this progress is start " + times);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    showLog("this progress is finish " + times);
                }

                @Override
                public void onPageRealFinish(WebView view) {
                    showLog("this progress is realfinish " + times + "   " + view.getUrl());
                }

                @Override
                public void onPageError(WebView view) {
                    // The decoded URL is compared with the url field. If decoding throws, the raw
                    // URL from the view is compared instead.
                    String errUrl = view.getUrl();
                    try {
                        errUrl = URLDecoder.decode(view.getUrl(), "utf-8");
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                    showLog("this progress is error: " + times + "   the url is: " + errUrl + " the base url is:" + url);
                    // An error on any URL other than the base url only shows a toast, with no
                    // retry and no close.
                    if (url == null || !url.equals(errUrl)) {
                        ToastUtils.show("页面加载失败");
                        return;
                    }
                    // Trace: first error with times 0 reloads and sets times to 1. A second error
                    // sets resultCode 2 and closes.
                    if (times == 0) {
                        loadUrl();
                        times++;
                    } else {
                        resultCode = 2;
                        ToastUtils.show("页面加载失败");
                        onClose();
                    }
                }

                @Override
                public void onPageTimeOut() {
                    showLog("this progress is timeout " + times);
                    // Shares times with onPageError, so one error followed by one timeout also
                    // closes with code 2.
                    if (times == 0) {
                        loadUrl();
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
            BnLog.catchLog(e);
            // Any exception while registering or loading closes the dialog with whatever
            // resultCode currently holds.
            onClose();
        }
    }

    public void setOnPayDialogResult(OnPayDialogResult onPayDialogResult) {
        this.onPayDialogResult = onPayDialogResult;
    }

    @Override
    public void interceptOpenView(String openType, String view, String title) {

    }

    @Override
    public void interceptClos(int code) {
        showLog("intercept the pay result is " + code);
        resultCode = code;
        onClose();
    }

    @Override
    public void interceptLogout() {

    }

    @Override
    public void interceptBindTel(int state, String content) {

    }

    @Override
    public void interceptChgpwd(String pwd) {

    }

    @Override
    public void interceptRealName() {

    }

    @Override
    public void interceptGo(String url, String referer) {
        // Loads the URL in a separate BnWebView that is never added to a layout. The local
        // variable shadows the field. The URL and the optional Referer header are URL-decoded
        // first, and an empty URL loads nothing.
        BnWebView bnWebView = new BnWebView(getActivity(), "hide");
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        if (!TextUtils.isEmpty(url)) {
            try {
                if (TextUtils.isEmpty(referer)) {
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), map);
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    @Override
    public void interceptHttp(String url) {

    }

    @Override
    public void interceptFromWxMini(String gameType[]) {
        // At least five entries are required because indexes 2, 3 and 4 are read below.
        if(gameType.length < 5) {
            showLog("get results size is have empty");
            return;
        }
        boolean hasFind;
        try {
            // Looks up the host app's WXEntryActivity class by name via reflection. Whether it
            // exists decides between launching through the provider and closing with PAY_SUCCESS.
            String path = getActivity().getPackageName() + ".wxapi.WXEntryActivity";
            showLog("WXEntryActivity path: " + path);
            Class.forName(path);
            hasFind = true;
        } catch (Throwable e) {
            BnLog.catchLog(e);
            hasFind = false;
            showLog("can not find WXEntryActivity");
        }
        if(hasFind) {
            // The content URI is kept Base64-encoded and decoded at runtime. The query's cursor is
            // closed without being read.
            String encodedUri = "Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=";
            byte[] decoded = Base64.decode(encodedUri.getBytes(), Base64.DEFAULT);
            String uriString = new String(decoded);
            Uri uri = Uri.parse(uriString);
            // The selection arguments are gameType[2], gameType[3], a result-page path carrying
            // gameType[4] as tokenid, and "0". resultCode is not set here, so the dialog stays
            // open.
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, new String[]{gameType[2], gameType[3], "pages/payment/result?tokenid=" + gameType[4] + "&isBack=1", "0"}, null);
            if (cursor != null) {
                cursor.close();
            }
        } else {
            resultCode = PAY_SUCCESS;
            onClose();
        }
    }

    @Override
    public void interceptActivon(String appName, String url) {
        try {
            // After a successful launch, intentState 1 and a loading dialog wait for onResume. On
            // failure only appName "weixin" closes the dialog (code 2), and any other app leaves
            // it open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            intentState = 1;
            BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在打开应用");
        } catch (Throwable e) {
            ToastUtils.show("打开应用失败");
            intentState = 0;
            BnLoadingDialog.getInstance().dismiss();
            if ("weixin".equals(appName)) {
                resultCode = 2;
                onClose();
            }
        }
    }

    @Override
    public void getFile(ValueCallback valueCallback) {

    }

    @Override
    public void callBackOrderInfo(String params) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also fires on the first show, but intentState is 0 then. Only a return after
        // interceptActivon closes the dialog with code 3.
        if (intentState == 1) {
            BnLoadingDialog.getInstance().dismiss();
            intentState = 0;
            resultCode = 3;
            onClose();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a registered callback the result is not delivered and only a toast is shown.
        if (onPayDialogResult != null) {
            onPayDialogResult.onResult(resultCode);
        } else {
            showLog("the onPayDialogResult is null");
            ToastUtils.show("支付异常");
        }
        // The web view's listeners are cancelled after the result has been reported.
        bnWebView.cancelAllListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
