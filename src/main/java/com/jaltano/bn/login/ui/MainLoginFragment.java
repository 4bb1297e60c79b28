/*
 * Start page listing the login choices: fast login, phone login and username login, plus a history
 * icon and an account icon. init finds the views, shows the history icon only when UserInfoService
 * counts at least one saved account, and attaches one listener object per view. Each listener
 * keeps a reference to this fragment and reads loginController at click time. LoginDialogFragment
 * therefore has to call setLoginController before a click, and it does so right after newInstance.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.UIManager;

/**
 * 主页面
 */
public final class MainLoginFragment extends BaseFragment implements BnLoginBaseFragment {

    private ImageView historyIcon,accountIcon;
    private LinearLayout fastLoginLayout, phoneLoginLayout, usernameLoginLayout;
    /**
     * Package-visible so the click listener classes can reach it; the hosting dialog and every
     * other page share the same controller.
     */
    LoginControlle loginController;

    /**
     * 创建登录初始页面实例
     */
    public static MainLoginFragment newInstance() {
        // The arguments are an empty Bundle; all state comes from setLoginController.
        Bundle args = new Bundle();
        MainLoginFragment mainLoginFragment = new MainLoginFragment();
        mainLoginFragment.setArguments(args);
        return mainLoginFragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentMainLogin);
    }

    @Override
    protected final void init() {
        super.init();
        // historyIcon is found by the ivBack id and accountIcon by the ivClose id.
        historyIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        accountIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        fastLoginLayout = (LinearLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llFast));
        phoneLoginLayout = (LinearLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llPhone));
        usernameLoginLayout = (LinearLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llUser));
        // A count of zero or less hides the history icon; in that same case the dialog's back
        // handling keeps this page on screen.
        if (UserInfoService.getCount() <= 0) {
            historyIcon.setVisibility(View.GONE);
        }else {
            historyIcon.setVisibility(View.VISIBLE);
        }
        bindClickListeners();
    }

    private void refreshViews(){
        historyIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        accountIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        fastLoginLayout = (LinearLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llFast));
        phoneLoginLayout = (LinearLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llPhone));
        usernameLoginLayout = (LinearLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llUser));
        if (UserInfoService.getCount() <= 0) {
            historyIcon.setVisibility(View.GONE);
        }else {
            historyIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        historyIcon.setOnClickListener(new HistoryClickListener(this));
        accountIcon.setOnClickListener(new AccountClickListener(this));
        phoneLoginLayout.setOnClickListener(new PhoneLoginClickListener(this));
        usernameLoginLayout.setOnClickListener(new UsernameLoginClickListener(this));
        fastLoginLayout.setOnClickListener(new FastLoginClickListener(this));
    }

    private void loginFromFast() {
        loginController.loginFromFast();
    }

    public final void setLoginController(LoginControlle loginController) {
        this.loginController = loginController;
    }

    @Override
    public final String getFragmentTag() {
        // Must match the "main_login" tag that LoginDialogFragment checks before popping this
        // page.
        return "main_login";
    }

    @Override
    public final boolean getInterceptKey(int keyCode, KeyEvent keyEvent) {
        // Never consumes keys, so back always goes to the dialog's stack logic.
        return false;
    }

    @Override
    public final Fragment getMyFragment() {
        return this;
    }
}
