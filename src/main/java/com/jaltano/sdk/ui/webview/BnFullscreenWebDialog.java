/*
 * Shows a web page in a full-screen dialog. initView stretches the window, puts a BnBarWebView
 * into the yhFlContent container and loads url in a BnWebView that it sets as the bar's adapter.
 * Actions intercepted from the web view arrive through the OnBnInterceptListener methods, of which
 * only interceptGo and interceptClos act here. setData and setExtraAttr must be called before
 * init, because initView reads url and extra at that moment.
 */
package com.jaltano.sdk.ui.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.widget.BnBarWebView;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.AndroidBug5497Workaround;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.UIManager;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 页面全屏展示
 *
 */
public class BnFullscreenWebDialog extends BaseDialogFragment implements BnWebView.OnBnInterceptListener {

    private FrameLayout flContent;
    private BnWebView bnWebView;
    private BnBarWebView bnBarWebView;
    private OnCloseListener onCloseListener;

    public static BnFullscreenWebDialog newInstance() {
        Bundle args = new Bundle();
        BnFullscreenWebDialog fragment = new BnFullscreenWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentWebfullscreen);
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.Anim.fullscreenDialog);
    }

    @Override
    protected void init() {
        super.init();
        initView();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Makes the window background transparent, so only the content views and the bgcolor
            // from extra paint the screen.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void initView() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Stretches the dialog window to the full screen in both directions.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        flContent = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.yhFlContent));

        bnBarWebView = new BnBarWebView(getActivity());
        bnBarWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent.addView(bnBarWebView.getContentView());

        bnBarWebView.setOnAcitonListener(new BnBarWebView.OnAcitonListener() {
            @Override
            public void close() {
                onClose();
            }

            @Override
            public void reload() {
                // Reloads the URL stored in the field at the time of the tap, not a page the view
                // has navigated to since.
                if (url != null) {
                    bnWebView.getWebView().loadUrl(url);
                }
            }
        });

        bnWebView = new BnWebView(getActivity(), "full_screen");
        bnWebView.setFragment(this);
        bnWebView.setOnBnInterceptListener(this);
        if (url != null) {
            bnWebView.getWebView().loadUrl(url);
        }
        bnBarWebView.setAdapter(bnWebView);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                // A missing hideBar yields false, so the bar stays visible unless the JSON sets
                // it.
                boolean hideBar = jsonObject.optBoolean("hideBar");
                if (hideBar) {
                    bnBarWebView.setBarState(false);
                }

                // optInt yields 0 when bgcolor is missing, and 0 as an ARGB colour is fully
                // transparent; {"bgcolor":-16777216} would instead give opaque black to both
                // views.
                int bgcolor = jsonObject.optInt("bgcolor");
                bnWebView.getWebView().setBackgroundColor(bgcolor);
                flContent.setBackgroundColor(bgcolor);
            } catch (Throwable e) {
                // Invalid JSON throws from the constructor, so neither the bar setting nor the
                // colour is applied.
                BnLog.catchLog(e);
            }
        }
    }

    private String url;
    private String extra;

    public void setData(String url) {
        this.url = url;
    }

    public void setExtraAttr(String extraAttr) {
        this.extra = extraAttr;
    }

    @Override
    public void interceptGo(String url, String referer) {
        // Each call builds a new hidden BnWebView with this dialog as its intercept listener; it
        // is not added to flContent in this method.
        BnWebView bnWebViewItem = new BnWebView(getActivity(), "hide");
        bnWebViewItem.setOnBnInterceptListener(this);
        bnWebViewItem.setScrollShow(false);
        if (!StringUtils.isEmpty(referer)) {
            if (!StringUtils.isEmpty(url)) {
                try {
                    HashMap<String, String> headers = new HashMap<>();
                    String referer2 = URLDecoder.decode(referer, "UTF-8");
                    headers.put("Referer", referer2);
                    String url2 = URLDecoder.decode(url, "UTF-8");
                    bnWebViewItem.getWebView().loadUrl(url2, headers);
                } catch (Throwable e) {
                }
            }
        } else {
            // Without a referer the URL is still decoded but loaded with no extra headers; an
            // empty URL loads nothing in either branch.
            if (!StringUtils.isEmpty(url)) {
                try {
                    String newUrl = URLDecoder.decode(url, "UTF-8");
                    bnWebViewItem.getWebView().loadUrl(newUrl);
                } catch (Throwable e) {
                }
            }
        }
    }

    @Override
    public void interceptOpenView(String url, String feature, String fullscreen) {

    }

    @Override
    public void interceptBindTel(int type, String url) {

    }

    @Override
    public void interceptChgpwd(String url) {

    }

    @Override
    public void interceptLogout() {

    }

    @Override
    public void interceptRealName() {

    }

    /**
     * Closes on any value of times; the count is not read.
     */
    @Override
    public void interceptClos(int times) {
        onClose();
    }

    @Override
    public void interceptFromWxMini(String[] elementData) {

    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The WebView is destroyed before the listener runs, so onClosed must not use it.
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }
        if (onCloseListener != null) {
            onCloseListener.onClosed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and relies on initView having already created bnBarWebView.
        AndroidBug5497Workaround.assistActivity(getActivity(), bnBarWebView.getWebView());
    }

    public interface OnCloseListener {
        void onClosed();
    }
}
