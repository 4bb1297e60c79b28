/*
 * Shows a dialog with three tabs (service agreement, privacy protection and child privacy) whose
 * bodies are read from text files in the app's assets. The tab listeners in this package set
 * selectedTab and call refreshContent, which takes the title from the tab's label and fills the
 * body, reading each file once and caching it in a field. The root panel is sized to 90% of the
 * screen width and 80% of its height when the views are bound and again on each configuration
 * change.
 */
package com.jaltano.bn.login.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.UIManager;

/**
 * 用户协议 隐私 儿童 弹窗
 */
public final class LoginAgreementDialog extends BaseDialogFragment {
    /**
     * 服务协议
     */
    private static final int SERVICE = 0;
    /**
     * 隐私保护
     */
    private static final int HIDE = 1;
    /**
     * 儿童隐私
     */
    private static final int CHILD = 2;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private TextView serviceTab;
    private TextView hideTab;
    private TextView childTab;

    private TextView contentText;
    private TextView titleText;
    private ImageView closeButton;
    /**
     * Cached asset text for each tab; null until that tab is first shown, and read again whenever
     * the stored value is empty.
     */
    private String serviceText;
    private String hideText;
    private String childText;
    /**
     * Package-private so the tab listeners can set it; it must hold SERVICE, HIDE or CHILD, or
     * refreshContent changes neither title nor body. Starting at SERVICE makes the dialog open on
     * the service agreement.
     */
    int selectedTab = 0;

    public static LoginAgreementDialog newInstance() {
        LoginAgreementDialog loginAgreementDialog = new LoginAgreementDialog();
        Bundle bundle = new Bundle();
        loginAgreementDialog.setArguments(bundle);
        return loginAgreementDialog;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentAgreement);
    }

    @Override
    protected final void init() {
        super.init();
        initViews();
    }

    private void initViews() {
        rootLayout = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlContent));
        scrollView = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.svContent));
        serviceTab = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvService));
        hideTab = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvHide));
        childTab = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvChild));
        contentText = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.yhTvContent));
        titleText = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvYhTitle));
        closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        serviceTab.setOnClickListener(new ServiceTabListener(this));
        hideTab.setOnClickListener(new HideTabListener(this));
        childTab.setOnClickListener(new ChildTabListener(this));
        //计算弹窗宽高
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Example: a 1080 x 1920 display gives a 972 x 1536 panel; the int casts truncate, so any
        // fractional pixels are dropped.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (widthPixels * 0.9), (int) (height * 0.8));
        rootLayout.setLayoutParams(params);
        // Runs after the tab views are bound because refreshContent reads the tab labels and the
        // scroll view; with selectedTab at 0 it shows the service agreement.
        this.refreshContent();
        closeButton.setOnClickListener(new CloseListener(this));
    }

    /**
     * 根据选项修改内容
     */
    final void refreshContent() {
        // Returns the scroll view to the top so a newly chosen tab's text starts at its first
        // line.
        scrollView.scrollTo(0, 0);
        scrollView.smoothScrollTo(0, 0);
        /// 0服务协议 1隐私保护 2 儿童隐私
        if (this.selectedTab == SERVICE) {
            // The title copies the tab's visible label, so changing that label in the layout also
            // changes the title.
            titleText.setText(serviceTab.getText().toString().trim());
            // The asset is read only the first time this tab is shown; later switches back reuse
            // the cached string.
            if (TextUtils.isEmpty(serviceText)) {
                serviceText = SdkManager.getInstance().readAssetsTxt(LoginSDK.getInstance().getContext(), "bnsdk/config/bn_service.txt");
            }
            contentText.setText(serviceText);
        } else if (selectedTab == HIDE) {
            titleText.setText(hideTab.getText().toString().trim());
            if (TextUtils.isEmpty(hideText)) {
                hideText = SdkManager.getInstance().readAssetsTxt(LoginSDK.getInstance().getContext(), "bnsdk/config/bn_hide.txt");
            }
            contentText.setText(hideText);
        } else if (selectedTab == CHILD) {
            titleText.setText(childTab.getText().toString().trim());
            if (TextUtils.isEmpty(childText)) {
                childText = SdkManager.getInstance().readAssetsTxt(LoginSDK.getInstance().getContext(), "bnsdk/config/bn_child.txt");
            }
            contentText.setText(childText);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the panel size from the current display metrics, so after a rotation to 1920
        // x 1080 the panel becomes 1728 x 864.
        super.onConfigurationChanged(newConfig);
        //计算弹窗宽高
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (widthPixels * 0.9), (int) (height * 0.8));
        rootLayout.setLayoutParams(params);
    }
}
