/*
 * Shows an error message, given as HTML through setData(), in a BnWebView inside a dialog that
 * closes only through its sure button or the page. setData() must be called before the view is
 * built, because init() loads data once; with no data the web view stays empty and a debug line is
 * logged. Back key presses are consumed, HTTP results from the page open a full-screen web dialog,
 * and a close request from the page simply closes. On dismissal the web view is destroyed before
 * the listener from setDismissListener() runs.
 */
package com.jaltano.sdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.webview.BnFullscreenWebDialog;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.UIManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 错误信息弹窗
 *
 */
public final class ErrorDialogFragment extends BaseDialogFragment
        implements BnWebView.OnBnInterceptListener, BnWebView.OnHttpInterceptListener {

    private FrameLayout webContainer;
    private Button closeButton;
    private BnWebView webView;
    /**
     * HTML for the web view, read once in init().
     */
    private String data;
    private InitDismissListener dismissListener;

    /**
     * 构建对象
     *
     * @return 对象
     */
    public static ErrorDialogFragment newInstance() {
        // The data is not stored in the argument bundle, so it is lost on recreation;
        // BaseDialogFragment closes the dialog in that case.
        Bundle args = new Bundle();
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 返回布局id
     * @return 布局id
     */
    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentLoginerror);
    }

    /**
     * 通过init接口返回的数据进行弹窗的展示
     *
     * @param data 数据
     */
    public final void setData(String data) {
        this.data = data;
    }

    /**
     * 初始化控件
     */
    @Override
    protected final void init() {
        super.init();
        closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnSure));
        webContainer = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.flWeb));
        // Built in code with the tag "login_error" and added to flWeb. This fragment receives its
        // page and HTTP callbacks.
        webView = new BnWebView(getActivity(), "login_error");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setOnHttpInterceptListener(this);
        webContainer.addView(webView.getWebView());
        if (!StringUtils.isEmpty(data)) {
            webView.loadData(data);
        } else {
            BnLog.d("BnErrorDialogFragment", "is not data, can not show webview content");
        }
        // The sure button only closes; the dismiss listener is the one signal the caller gets.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key-down keeps the dialog's own back handling from closing
                // it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //屏蔽设备的返回键
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnSure));
        webContainer = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.flWeb));
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {
        webView = new BnWebView(getActivity(), "login_error");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setOnHttpInterceptListener(this);
        webContainer.addView(webView.getWebView());
        if (!StringUtils.isEmpty(data)) {
            webView.loadData(data);
        } else {
            BnLog.d("BnErrorDialogFragment", "is not data, can not show webview content");
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //屏蔽设备的返回键
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // 销毁webview并通知监听器
        if (null != webView && null != webView.getWebView()) {
            // The null checks cover a dismissal before init() created the web view.
            webView.getWebView().destroy();
        }
        // The listener runs after the manager pop in super and after the web view is destroyed.
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    /**
     * 设置dialog消失时的回调
     *
     * @param dismissListener dialog消失时的回调
     */
    public final void setDismissListener(InitDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public final void interceptBindTel(int index, String tel) {

    }

    @Override
    public final void interceptChgpwd(String data) {

    }

    @Override
    public final void interceptLogout() {

    }

    @Override
    public final void interceptRealName() {

    }

    @Override
    public final void interceptFromWxMini(String[] gamedata) {

    }

    @Override
    public final void interceptOpenView(String type, String url, String msg) {

    }

    /**
     * cgi http数据返回
     *
     * @param data 数据
     */
    @Override
    public final void interceptHttp(String data) {
        // The new dialog is built outside the try, so only the show call is guarded. A null
        // activity there is caught and logged, and this dialog stays open.
        BnFullscreenWebDialog cs = BnFullscreenWebDialog.newInstance();
        cs.setData(data);
        try {
            cs.show(getActivity().getFragmentManager(), "fullscreen_web_dialog");
        } catch (Throwable e) {
            BnLog.catchLog("BnErrorDialogFragment", "show fullscreen webview error", e);
        }
    }

    /**
     * 关闭按钮
     * @param clozPage 预留
     * */
    @Override
    public final void interceptClos(int clozPage) {
        // clozPage is not read; every close request from the page just calls onClose().
        onClose();
    }

    /**
     * 跳转到第三方页面，内嵌webview 打开（不强制横竖屏）
     *
     * @param url    第三方地址
     * @param header header地址
     */
    @Override
    public final void interceptGo(String url, String header) {
        // A local BnWebView tagged "hide" loads the link. It is separate from the webView field
        // destroyed in onDismiss().
        BnWebView  webView = new BnWebView(getActivity(), "hide");
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        // With a header, it is UTF-8 URL-decoded and sent as Referer alongside the decoded url. An
        // empty url loads nothing, and errors are logged.
        if (!StringUtils.isEmpty(header)) { // 带header地址要用此方法
            if (!StringUtils.isEmpty(url)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<>();
                    //将url的编码集转换为utf-8
                    extraHeaders.put("Referer", URLDecoder.decode(header,"UTF-8"));
                    webView.getWebView().loadUrl(URLDecoder.decode(url,"UTF-8"), extraHeaders);

                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
            }
        } else { // 不带header地址用这个方法
            if (!StringUtils.isEmpty(url)) {
                try {
                    webView.getWebView().loadUrl(URLDecoder.decode(url,"UTF-8"));

                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
            }
        }
    }

}
