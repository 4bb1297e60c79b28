/*
 * Shows the floating window's detail panel as a dialog: either one configured web page, or a tab
 * bar built from the init data's float settings, where each tab shows a web page, a built-in user
 * panel or a built-in service panel. init reads the orientation and init data, creates the bar web
 * view inside a frame container, picks custom-page or tab mode, and layoutViews then arranges the
 * tab bar and container for the current orientation; onConfigurationChanged resizes the window and
 * repeats that layout. Web pages load a URL from buildUrl, which appends login, device, role and
 * server parameters. As the web view's intercept listener, the fragment handles requests from the
 * page (close, hidden navigation, password change, phone binding, real-name check, logout,
 * full-screen pages, WeChat login) and sends plugin login results back to the page as JavaScript.
 */
package com.jaltano.bn.bnfloat.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaltano.bn.BnPlatformSdkManager;
import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.bnfloat.FullscreenWebManager;
import com.jaltano.bn.bnfloat.envelope.EnvelopeModel;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.bnfloat.widget.FloatUserDefaultLayout;
import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.model.WxLoginModel;
import com.jaltano.bn.utils.BindingPhoneHintHelper;
import com.jaltano.bn.utils.PluginManager;
import com.jaltano.bn.utils.PluginSubject;
import com.jaltano.bn.verifyname.RealNameManager;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.IBnSdk;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.widget.BnBarWebView;
import com.jaltano.sdk.ui.widget.BnTabLayout;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.AndroidBug5497Workaround;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.RC4;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own tab listener, web intercept listener and WeChat plugin result receiver, so all
 * page and tab events end up in this one object.
 */
public final class FloatDetailsDialogFragment extends BaseDialogFragment implements PluginSubject.OnWxLoginResult, BnTabLayout.OnSeleteListener, BnWebView.OnAccountInterceptListener, BnWebView.OnBnInterceptListener {
    /**
     * Created the first time showCustomPage runs and reused after that, so each later post queues
     * the same DelayedReloadTask instance.
     */
    private Runnable pageLoadTask;
    private int pendingMode;
    /**
     * Index into floatSettings of the tab being shown; buildUrl reads the URL at this index, and
     * the back-key handler checks it against 0.
     */
    private int selectedTab = 0;
    /**
     * 1 in landscape and 0 in portrait; it goes into the URL as dir and decides whether the custom
     * page shows the bottom bar. It keeps its last value when the configuration reports neither
     * orientation.
     */
    private int orientation;
    boolean loaded;
    /**
     * Receives onLogout after the page reports a password change; it may be null, in which case
     * nothing is notified.
     */
    FloatWindowManager.ActionListener listener;
    /**
     * Filtered in place by showTabs, so indexes passed to selete and stored in selectedTab refer
     * to the filtered list.
     */
    private List<InitEntity.FloatSetting> floatSettings;
    private String floatPageUrl;
    private String extraUrl;
    private LinearLayout rootLayout;
    private BnTabLayout tabLayout;
    private FrameLayout webContainer;
    private BnWebView webView;
    private BnBarWebView barWebView;
    private FloatUserDefaultLayout userDefaultLayout;
    private FloatCusserDefaultLayout cusserDefaultLayout;
    /**
     * True when init data has a non-empty float_page; it selects the URL source in buildUrl, the
     * layout branch in layoutViews and the keyboard workaround in onResume.
     */
    private boolean hasCustomPage;

    /**
     * Arguments are set to an empty Bundle; all content comes from BnSdkData when init runs.
     */
    public static FloatDetailsDialogFragment newInstance() {
        Bundle args = new Bundle();
        FloatDetailsDialogFragment fragment = new FloatDetailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static void log(String message) {
        BnLog.d("FloatDetailsDialogFragment", message);
    }

    private void startWxLogin(String appId) {
        WxLoginModel.getInstance().init(getActivity(), appId);
        WxLoginModel.getInstance().loginFromWx(new WechatLoginCallback(this));
    }

    @Override
    protected final int getStyleId() {
        // Style and layout ids are looked up at runtime through UIManager rather than taken from a
        // generated R class.
        return UIManager.getStyle(getActivity(), BnR.f.e);
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.e.c);
    }

    /**
     * The steps must run in this order: the container and bar web view must exist before
     * showCustomPage or showTabs sets their state, and layoutViews comes last because it attaches
     * the tab bar and container to rootLayout.
     */
    @Override
    protected final void init() {
        super.init();
        try {
            setDialogSize();
            rootLayout = (LinearLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.d.k));
            tabLayout = new BnTabLayout(getActivity());
            webContainer = new FrameLayout(getActivity());
        } catch (Throwable e) {
            BnLog.d("FloatDetailsDialogFragment", "setting view error:" + e.getMessage());
            BnLog.catchLog(e);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        }
        if (BnSdkData.getInstance().getInitData() != null) {
            floatPageUrl = BnSdkData.getInstance().getInitData().float_page;
            floatSettings = BnSdkData.getInstance().getInitData().float_setting;
        }
        // The bar web view is added to webContainer before any built-in panel, so panels created
        // later in selete stack above it in the same frame.
        barWebView = new BnBarWebView(getActivity());
        barWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webContainer.addView(barWebView.getContentView());
        barWebView.setOnAcitonListener(new WebBarListener(this));
        // A non-empty float_page takes priority over the tab settings; tabs are used only when no
        // single page is configured.
        if (!TextUtils.isEmpty(floatPageUrl)) {
            showCustomPage();
        } else {
            showTabs();
        }
        layoutViews();
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), BnR.f.a));
            } else {
                getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), BnR.f.b));
            }
        }
    }

    @Override
    protected final void initDialog() {
        super.initDialog();
        try {
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(true);
                if (getDialog().getWindow() != null) {
                    getDialog().getWindow().setGravity(Gravity.START | Gravity.BOTTOM);
                }
                final FloatDetailsDialogFragment fragment = this;
                getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                        // The dialog's key events are intercepted only on ACTION_DOWN of Back,
                        // with tab 0 selected and the user panel visible; the panel's
                        // handleBackPressed result decides whether the press is consumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && userDefaultLayout != null && fragment.selectedTab == 0 &&  userDefaultLayout.getView().getVisibility() == View.VISIBLE) {
                            return userDefaultLayout.handleBackPressed();
                        }
                        // Returning false leaves Back to the dialog's default handling, which
                        // closes it.
                        return false;
                    }
                });
            }
        } catch (Throwable e) {
            BnLog.d("FloatDetailsDialogFragment", "setting dialog error:" + e.getMessage());
            BnLog.catchLog(e);
        }
    }

    /**
     * In landscape the window is half the screen width plus 49 dp and full height; for example, a
     * 2400 px wide screen at density 3 gives 1200 + 147 = 1347 px. 960 px stands in for the half
     * width when no WindowManager is available. In portrait the window fills the screen.
     */
    private void setDialogSize() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = 960;
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels / 2;
                int height = dm.heightPixels;
            }
            // 49 dp equals the 48 dp tab column plus the 1 dp split line that layoutViews places
            // beside the container in landscape.
            getDialog().getWindow().setLayout(width + DisplayUtils.dp2px(getActivity(), 49), FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            getDialog().getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void initViews() {
        try {
            setDialogSize();
            rootLayout = (LinearLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.d.k));
            tabLayout = new BnTabLayout(getActivity());
            webContainer = new FrameLayout(getActivity());
        } catch (Throwable e) {
            BnLog.d("FloatDetailsDialogFragment", "setting view error:" + e.getMessage());
            BnLog.catchLog(e);
        }
    }

    private void setupViews() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        }
        if (BnSdkData.getInstance().getInitData() != null) {
            floatPageUrl = BnSdkData.getInstance().getInitData().float_page;
            floatSettings = BnSdkData.getInstance().getInitData().float_setting;
        }
        barWebView = new BnBarWebView(getActivity());
        barWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webContainer.addView(barWebView.getContentView());
        barWebView.setOnAcitonListener(new WebBarListener(this));
        if (!TextUtils.isEmpty(floatPageUrl)) {
            hasCustomPage = true;
            barWebView.setBarState(false);
            if (orientation == 0) {
                barWebView.setBottomBarState(true);
            }
            rebuildWebView();
            try {
                if (pageLoadTask == null) {
                    pageLoadTask = new DelayedReloadTask(this);
                }
                barWebView.getWebView().post(pageLoadTask);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        } else {
            showTabs();
        }
        layoutViews();
    }

    /**
     * Custom-page mode: the top bar is hidden, and the bottom bar is turned on only in portrait.
     */
    private void showCustomPage() {
        hasCustomPage = true;
        barWebView.setBarState(false);
        if (orientation == 0) {
            barWebView.setBottomBarState(true);
        }
        rebuildWebView();
        try {
            if (pageLoadTask == null) {
                pageLoadTask = new DelayedReloadTask(this);
            }
            // Posting queues the task on the web view's message queue, so it runs after init has
            // returned and layoutViews has attached the container, not during init.
            barWebView.getWebView().post(pageLoadTask);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Closes the dialog when there are no settings at all; otherwise it filters the list, feeds it
     * to the tab bar and opens the first remaining tab.
     */
    private void showTabs() {
        hasCustomPage = false;
        if (floatSettings == null || floatSettings.isEmpty()) {
            onClose();
            return;
        }
        // Tabs without a url are dropped, except the built-in pages "1" and "5"
        for (int i = 0; i < floatSettings.size(); i++) {
            // Null entries are kept here, because the null check comes first.
            if (floatSettings.get(i) != null && TextUtils.isEmpty(floatSettings.get(i).url) && !"1".equals(floatSettings.get(i).id) && !"5".equals(floatSettings.get(i).id)) {
                floatSettings.remove(i);
                // Stepping i back re-checks the slot that the removal shifted down; for ids [1, 2
                // without url, 3], index 1 is removed and the next pass checks 3, which is now at
                // index 1.
                i--;
            }
        }
        tabLayout.setOnSeleteListener(this);
        tabLayout.setDat(floatSettings);
        tabLayout.show();
        selete(0);
    }

    private void updateOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        }
    }

    /**
     * Expects rootLayout to be empty, since a view that already has a parent cannot be added
     * again; onConfigurationChanged clears it first. Landscape puts a 48 dp tab column, a 1 dp
     * line and then the container side by side. Portrait stacks the container, the line and a 48
     * dp tab bar at the bottom. If the orientation is neither, nothing is added.
     */
    private void layoutViews() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (hasCustomPage) {
                // In custom-page mode there is no tab bar, so only the container is added and it
                // fills the dialog.
                rootLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                tabLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        DisplayUtils.dp2px(getActivity(), 48), FrameLayout.LayoutParams.MATCH_PARENT));
                tabLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.addView(tabLayout);
                View splitLine = new View(getActivity());
                splitLine.setLayoutParams(new LinearLayout.LayoutParams(
                        DisplayUtils.dp2px(getActivity(), 1), FrameLayout.LayoutParams.MATCH_PARENT));
                splitLine.setBackgroundColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.b.c)));
                rootLayout.addView(splitLine);
            }
            webContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            rootLayout.addView(webContainer);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            if (hasCustomPage) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                webContainer.setLayoutParams(lp);
                rootLayout.addView(webContainer);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                webContainer.setLayoutParams(lp);
                rootLayout.addView(webContainer);
                View splitLine = new View(getActivity());
                splitLine.setLayoutParams(new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getActivity(), 1)));
                splitLine.setBackgroundColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.b.c)));
                rootLayout.addView(splitLine);
                tabLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getActivity(), 48)));
                tabLayout.setOrientation(LinearLayout.HORIZONTAL);
                rootLayout.addView(tabLayout);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
        // Removing all children detaches the tab bar and container from rootLayout, so layoutViews
        // can add them again in the new arrangement without an IllegalStateException.
        rootLayout.removeAllViews();
        layoutViews();
    }

    /**
     * Each call makes a new BnWebView and sets it as the bar's adapter, so webView always points
     * to the most recent one; evaluateJs, loadCurrentUrl and onDismiss act only on that one.
     */
    private void rebuildWebView() {
        BnLog.d("FloatDetailsDialogFragment", "rebuildWebview");
        webView = new BnWebView(getActivity(), "float_details");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setOnAccountInterceptListener(this);
        barWebView.setAdapter(webView);
    }

    /**
     * Hides both built-in panels and the bar, and always rebuilds the web view. A tab with no URL
     * and id 1 or 5 shows its panel, created on first use and kept in the container afterwards so
     * its state survives tab switches. Any other tab with no URL shows the bar but loads nothing.
     * Id 4 closes the dialog and opens the full-screen page, and every other id loads the tab's
     * URL into the bar.
     */
    @Override
    public final void selete(int index) {
        BnLog.d("FloatDetailsDialogFragment", "selete tab: " + index);
        selectedTab = index;
        if (userDefaultLayout != null) {
            userDefaultLayout.getView().setVisibility(View.GONE);
        }
        if (cusserDefaultLayout != null) {
            cusserDefaultLayout.getRootView().setVisibility(View.GONE);
        }
        rebuildWebView();
        barWebView.getContentView().setVisibility(View.GONE);
        if (floatSettings.get(index) != null && TextUtils.isEmpty(floatSettings.get(index).url)) {
            if ("1".equals(floatSettings.get(index).id)) {
                if (userDefaultLayout == null) {
                    userDefaultLayout = new FloatUserDefaultLayout(getActivity(), this);
                    userDefaultLayout.setOnActionListener(new DefaultLayoutListener(this));
                    userDefaultLayout.getView().setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    if (webContainer != null) {
                        webContainer.addView(userDefaultLayout.getView());
                    }
                }
                userDefaultLayout.getView().setVisibility(View.VISIBLE);
            } else if ("5".equals(floatSettings.get(index).id)) {
                if (cusserDefaultLayout == null) {
                    cusserDefaultLayout = new FloatCusserDefaultLayout(getActivity());
                    cusserDefaultLayout.bindServiceList();
                    cusserDefaultLayout.setActionListener(new CusserLayoutListener(this));
                    cusserDefaultLayout.getRootView().setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    if (webContainer != null) {
                        webContainer.addView(cusserDefaultLayout.getRootView());
                    }
                }
                cusserDefaultLayout.getRootView().setVisibility(View.VISIBLE);
            } else {
                barWebView.getContentView().setVisibility(View.VISIBLE);
            }
            return;
        }
        if ("4".equals(floatSettings.get(index).id)) {
            onClose();
            // buildUrl still works after onClose, because selectedTab was already set above; the
            // full-screen page is opened with type 1.
            FullscreenWebManager.getInstance().open(getActivity(), "1", buildUrl(), null);
        } else {
            barWebView.getContentView().setVisibility(View.VISIBLE);
            loadCurrentUrl();
        }
    }

    final void loadCurrentUrl() {
        // The URL is rebuilt on every load, so it picks up the current login, role and orientation
        // data.
        webView.getWebView().loadUrl(buildUrl());
    }

    /**
     * Only the latest web view is affected; true passes 20000 to setTimeOut and false passes -1,
     * and does nothing if no web view has been built yet.
     */
    final void setTimeoutIfNoResponse(boolean timeout) {
        if (webView != null) {
            webView.setTimeOut(timeout ? 20000 : -1);
        }
    }

    /**
     * The base is float_page in custom-page mode, otherwise the selected tab's URL. Without login
     * data the base is returned unchanged, which may be null. Otherwise a query string beginning
     * with '?' is appended right after it.
     */
    private String buildUrl() {
        SqlDataEntity data = LoginSDK.getInstance().getLoginData();
        String url = null;
        if (hasCustomPage) {
            url = floatPageUrl;
        } else {
            url = floatSettings.get(selectedTab).url;
        }
        if (data != null) {
            String enc_pwd = null;
            if (!TextUtils.isEmpty(data.password)) {
                // The stored password is RC4-encoded with the SDK's paySign as key before being
                // percent-encoded for the query.
                enc_pwd = RC4.encode_RC4(data.password, SdkManager.getInstance().getSdkInfo().paySign);
                try {
                    // The replacements change URLEncoder's form encoding into percent encoding;
                    // for example "a b*~" becomes "a+b*%7E", which is then turned into
                    // "a%20b%2A~". If encoding throws, enc_pwd keeps the RC4 output unencoded.
                    enc_pwd = URLEncoder.encode(enc_pwd, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
                } catch (UnsupportedEncodingException e) {
                    BnLog.catchLog(e);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
            int showBnInfo = BnPlatformSdkManager.getShowBnInfo() ? 1 : 0;
            String roleName = "";
            String roleLevel = "";
            String roleId = "";
            String vipLevel = "";
            String serverName = "";
            String serverId = "";
            String serverTime = "";
            String rcTime = "";
            try {
                HashMap<String, Object> accountMap = BnSdkData.getInstance().getUserInfo();
                if (accountMap == null) {
                    // A missing user-info map becomes an empty one, so every optString below
                    // returns "" and the role fields are sent empty.
                    accountMap = new HashMap();
                }
                JSONObject object = new JSONObject(accountMap);
                // Only the role name and server name are URL-encoded; the other role and server
                // fields, and token and user name, are appended as they are.
                roleName = URLEncoder.encode(object.optString("rn"), "UTF-8");
                roleLevel = object.optString("rl");
                serverName = URLEncoder.encode(object.optString("sn"), "UTF-8");
                roleId = object.optString("rid");
                vipLevel = object.optString("vl");
                serverId = object.optString("sid");
                serverTime = object.optString("server_time");
                rcTime = object.optString("rctime");
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
            int env = EnvelopeModel.getInstance().isRedpackEnabled() ? 1 : 0;
            String open_redot = "0";
            if (BnSdkData.getInstance().getInitData() != null) {
                open_redot = BnSdkData.getInstance().getInitData().open_redot;
            }
            // dir carries orientation as 0 or 1, and sbn and is_env carry their flags as 1 or 0.
            url = url + "?token=" + data.token
                    + "&user_id=" + data.user_id
                    + "&user_name=" + data.username
                    + "&app_id=" + SdkManager.getInstance().getSdkInfo().appId
                    + "&channel=" + SdkManager.getInstance().getSdkInfo().xmlChannel
                    + "&gv=" + SdkManager.getInstance().getGameVersion()
                    + "&sdkv=3.3.1.1"
                    + "&os=" + DeviceInfoManager.getInstance().getOS()
                    + "&dir=" + orientation + "&imei="
                    + DeviceInfoManager.getInstance().getIMEI() + "&oaid="
                    + BnMiitHelper.getInstance().getOaid() + "&sbn="
                    + showBnInfo + "&device_id="
                    + DeviceInfoManager.getInstance().getDeviceUUID() + "&role_id="
                    + roleId + "&vip_level="
                    + vipLevel + "&server="
                    + serverId + "&role_name="
                    + roleName + "&role_level="
                    + roleLevel + "&server_name="
                    + serverName + "&max_id="
                    + FloatWindowManager.getInstance().getReddotMaxId()
                    + "&open_redot=" + open_redot
                    + "&server_time=" + serverTime
                    + "&rctime=" + rcTime
                    + "&is_env=" + env;
            // p is added only when a non-empty password produced an encoded value.
            if (!TextUtils.isEmpty(enc_pwd)) {
                url = url + "&p=" + enc_pwd;
            }
        }
        return url;
    }

    private void ensureUserLayout() {
        if (userDefaultLayout == null) {
            userDefaultLayout = new FloatUserDefaultLayout(getActivity(), this);
            userDefaultLayout.setOnActionListener(new DefaultLayoutListener(this));
            userDefaultLayout.getView().setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (webContainer != null) {
                webContainer.addView(userDefaultLayout.getView());
            }
        }
    }

    private void ensureCusserLayout() {
        if (cusserDefaultLayout == null) {
            cusserDefaultLayout = new FloatCusserDefaultLayout(getActivity());
            cusserDefaultLayout.bindServiceList();
            cusserDefaultLayout.setActionListener(new CusserLayoutListener(this));
            cusserDefaultLayout.getRootView().setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (webContainer != null) {
                webContainer.addView(cusserDefaultLayout.getRootView());
            }
        }
    }

    public final void setListener(FloatWindowManager.ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void interceptClos(int closeType) {
        // Every close type from the page closes the dialog in the same way.
        onClose();
    }

    /**
     * Loads the given URL in a new web view that this method never adds to any layout, so the
     * request runs without anything being shown. Both the URL and the referrer arrive URL-encoded
     * and are decoded first. A Referer header is sent only when referUrl is non-empty, and an
     * empty URL loads nothing.
     */
    @Override
    public final void interceptGo(String url, String referUrl) {
        BnWebView interWeb = new BnWebView(getActivity(), "hide");
        interWeb.setOnBnInterceptListener(this);
        interWeb.setScrollShow(false);
        if (!TextUtils.isEmpty(referUrl)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Map<String, String> map = new HashMap();
                    map.put("Referer", URLDecoder.decode(referUrl, "UTF-8"));

                    interWeb.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), map);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            try {
                interWeb.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    @Override
    public final void interceptChgpwd(String password) {
        BnLog.d("FloatDetailsDialogFragment", "forgetpassword finish form H5 ");
        // If decoding fails, the raw value from the page is stored as the password.
        String pwd = password;
        try {
            pwd = URLDecoder.decode(password, "UTF-8");
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        SqlDataEntity data = LoginSDK.getInstance().getLoginData();
        data.password = pwd;
        // The stored hash is md5 of the password followed by the password's own md5.
        data.md5password = HashUtils.md5(pwd + HashUtils.md5(pwd));
        // Inserts or updates the local user row by user name, so the saved account matches the new
        // password.
        if (UserInfoService.isHaveUser(data.username)) {
            UserInfoService.updateFromUsername(data);
        } else {
            UserInfoService.insertAll(data);
        }
        if (listener != null) {
            // Handing the success message to onLogout makes the listener treat the password change
            // as a logout.
            listener.onLogout("修改密码成功");
        }
    }

    @Override
    public final void interceptBindTel(int mode, String phone) {
        SqlDataEntity data = LoginSDK.getInstance().getLoginData();
        if (mode == 0) {
            data.phone = phone;
            UserInfoService.updataPhone(data.username, phone);
            if (BnSdkData.getInstance().getAccountInfo() != null) {
                BnSdkData.getInstance().getAccountInfo().tel_num = phone;
            }
            ToastUtils.show("绑定成功");
            BindingPhoneHintHelper.clear(data.username);
        } else if (mode == 1) {
            data.phone = null;
            data.type = "0";
            UserInfoService.updataPhone(data.username, null);
            if (BnSdkData.getInstance().getAccountInfo() != null) {
                BnSdkData.getInstance().getAccountInfo().tel_num = null;
            }
            ToastUtils.show("解绑成功");
        }
    }

    @Override
    public final void interceptRealName() {
        RealNameManager.getInstance().submitVerify();
    }

    @Override
    public final void interceptLogout() {
        BnLog.d("FloatDetailsDialogFragment", "logout from floatDetails");
        final FloatDetailsDialogFragment fragment = this;
        // Only state 6 counts as a successful logout here and closes the dialog; any other state
        // shows the returned message. In every case the result is also forwarded to the SDK-wide
        // login callback.
        IBnSdk.getInstance().logout(new LoginCallBack() {
            @Override
            public final void finish(String username, String sign, int state, String msg) {
                if (state == 6) {
                    ToastUtils.show("账号注销成功");
                    fragment.onClose();
                } else {
                    ToastUtils.show(msg);
                }
                BnSdkStateManager.getInstance().loginCallBack.finish(username, sign, state, msg);
            }
        });
    }

    @Override
    public final void interceptOpenView(String jumpType, String url, String appId) {
        // The dialog closes before the full-screen page opens; jumpType, url and appId are passed
        // through unchanged.
        onClose();
        FullscreenWebManager.getInstance().open(getActivity(), jumpType, url, appId);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Destroys the WebView of the current BnWebView when the dialog closes, if there is one.
        super.onDismiss(dialog);
        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().destroy();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only custom-page mode applies AndroidBug5497Workaround to the bar's WebView; tab mode
        // skips it.
        if (hasCustomPage) {
            AndroidBug5497Workaround.assistActivity(getActivity(), barWebView.getWebView());
        }
    }

    @Override
    public final void interceptPluginWxLogin(final String appid) {
        final FloatDetailsDialogFragment fragment = this;
        PluginManager.getInstance().startPlugin(getActivity(), "wxlogin", 2L,
                new PluginManager.OnPluginInitCallBack() {
                    @Override
                    public final void onFinish() {
                        try {
                            BnLog.d("FloatDetailsDialogFragment", "will into plugin from floatdetails");
                            if (!TextUtils.isEmpty(appid)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("app_id", appid);
                                bundle.putString("package_name", fragment.getActivity().getPackageName());
                                ComponentName cn = new ComponentName(PluginManager.getInstance().getPluginPN(), "com.jaltano.wxlogin.WxLoginActivity");
                                Intent intent = new Intent();
                                intent.setComponent(cn);
                                intent.putExtras(bundle);
                                BnLog.d("FloatDetailsDialogFragment", "start into plugin from floatdetails");
                                // The fragment registers as the result receiver before the
                                // activity starts, so onWxLoginResult can get the plugin's reply.
                                PluginSubject.getInstance().setOnWxLoginResult(fragment);
                                fragment.startActivity(intent);
                            }
                        } catch (Throwable throwable) {
                            log("into plugin error from floatdetails" + throwable.getMessage());
                            BnLog.catchLog(throwable);
                        }
                    }

                    @Override
                    public final void onClose() {
                        BnLog.d("FloatDetailsDialogFragment", "into plugin close from floatdetails");
                    }

                    @Override
                    public final void selectResult(boolean mark, boolean canUse) {
                    }
                });
    }

    @Override
    public final void onWxLoginResult(String result) {
        BnLog.d("FloatDetailsDialogFragment", "receive plugin wxlogin result");
        // Escape the result so it stays inside the quoted JavaScript string
        String safeResult = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        String js = "javascript:window.getWechatInfo('" + safeResult + "');";
        evaluateJs(js);
    }

    /**
     * Posting runs the script on the UI thread. At run time it reads the webView field again, so
     * if a tab switch has rebuilt the web view in between, the script goes to the new one.
     */
    final void evaluateJs(final String js) {
        final FloatDetailsDialogFragment dialogFragment = this;
        webView.getWebView().post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // evaluateJavascript exists only from API 19, so older devices run the
                    // javascript: URL through loadUrl instead.
                    if (Build.VERSION.SDK_INT < 19) {
                        dialogFragment.webView.getWebView().loadUrl(js);
                        BnLog.d("FloatDetailsDialogFragment", "load login js success");
                    } else {
                        dialogFragment.webView.getWebView().evaluateJavascript(js, new ValueCallback() {
                            @Override
                            public final void onReceiveValue(Object value) {
                                BnLog.d("FloatDetailsDialogFragment", "load login js success");
                            }
                        });
                    }
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    @Override
    public final void interceptWxLogin(String js) {
        WxLoginModel.getInstance().init(getActivity(), js);
        WxLoginModel.getInstance().loginFromWx(new WechatLoginCallback(this));
    }

    @Override
    public final void interceptFromWxMini(String[] param) {
    }
}
