/*
 * Builds the float menu's account page. It shows the logged-in username, a header image chosen by
 * isShowBnInfo, and phone-binding and real-name status. Each status label uses colour BnR.b.a when
 * the condition holds and BnR.b.b when it does not. init builds the whole screen, setupViews and
 * bindClickListeners repeat its two halves separately, and refreshUi recomputes only the two
 * status labels from current account data. Row clicks go by name to the FragmentIntent navigator
 * and logout goes to OnActionListener; both are set through setters, and a click is ignored while
 * its target is null.
 */
package com.jaltano.bn.bnfloat.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.utils.BnFloatIconUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.UIManager;

public final class FloatMyzoneFragment extends BaseFragment {

    /**
     * Package-private, so other classes in this package can read or assign it without the setter.
     * The click handlers read it at click time.
     */
    FragmentIntent navigator;
    OnActionListener actionListener;
    /**
     * These views are kept as fields because bindClickListeners and refreshUi use them after
     * lookup. init or setupViews must assign them first, or those methods throw
     * NullPointerException.
     */
    private RelativeLayout resetPasswordLayout;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout verifyNameLayout;
    private TextView phoneStatusText;
    private TextView verifyStatusText;
    private TextView logoutView;

    public static FloatMyzoneFragment newInstance() {
        Bundle args = new Bundle();

        FloatMyzoneFragment fragment = new FloatMyzoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.e.f);
    }

    @Override
    protected final void init() {
        super.init();
        //用户名
        TextView contentView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.j));
        //重置密码
        resetPasswordLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.r));
        //绑定手机
        bindPhoneLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.s));
        //实名认证
        verifyNameLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.t));
        //绑定状态
        phoneStatusText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.u));
        //实名状态
        verifyStatusText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.v));
        TextView version = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.w));
        logoutView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.x));
        ImageView headerView = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.a));

        version.setText("版本：3.3.1.1");
        // Shows empty text when there is no login data or its username is empty, so setText never
        // gets a null username.
        contentView.setText(LoginSDK.getInstance().getLoginData() != null && !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username) ?
                LoginSDK.getInstance().getLoginData().username : "");
        // When isShowBnInfo is set, the packaged drawable BnR.c.a is used; otherwise
        // BnFloatIconUtils supplies the drawable name.
        if(SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
            headerView.setImageResource(UIManager.getDrawable(getActivity(), BnR.c.a));
        } else {
            headerView.setImageResource(UIManager.getDrawable(getActivity(), BnFloatIconUtils.getUnIdenIconName()));
        }


        // The status rendering is wrapped in a try block. A failure here, for example a null
        // getActivity() on a detached fragment, is logged, and the rest of init still binds the
        // click handlers.
        try {
            // The phone counts as bound only when account info exists and tel_num is non-empty.
            // With no account info, both labels show the unbound and unverified text.
            boolean bindPhone = BnSdkData.getInstance().getAccountInfo() != null &&
                    !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num);
            if (bindPhone) {
                phoneStatusText.setText("已绑定");
                phoneStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.a)));
            } else {
                phoneStatusText.setText("未绑定");
                phoneStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.b)));
            }

            // Verified needs both real_id and real_name to be non-empty; a real_id without a
            // real_name still shows unverified.
            boolean verified = BnSdkData.getInstance().getAccountInfo() != null &&
                    !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().real_id) &&
                    !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().real_name);
            if (verified) {
                verifyStatusText.setText("已验证");
                verifyStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.a)));
            } else {
                verifyStatusText.setText("未验证");
                verifyStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.b)));
            }
        } catch (Throwable tr) {
            BnLog.catchLog("FloatMyzoneFragment", "setting ui state error", tr);
        }

        //重置密码
        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.showFragment("forget_password");
                }
            }
        });
        //绑定手机
        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.showFragment("binding_phone");
                }
            }
        });
        //实名认证
        verifyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.showFragment("verifi_name");
                }
            }
        });
        //退出登录
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The fixed success message is passed as the listener's msg argument; this
                    // fragment does nothing else on logout.
                    actionListener.loginOut("退出登录成功");
                }
            }
        });
    }

    /**
     * Does the same view lookups and status rendering as the first half of init but binds no
     * clicks, so a change to either copy must be made in both. The lint suppression covers text
     * set directly from string literals.
     */
    @SuppressLint("SetTextI18n")
    private void setupViews() {
        //用户名
        TextView contentView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.j));
        //重置密码
        resetPasswordLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.r));
        //绑定手机
        bindPhoneLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.s));
        //实名认证
        verifyNameLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.t));
        //绑定状态
        phoneStatusText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.u));
        //实名状态
        verifyStatusText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.v));
        TextView version = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.w));
        logoutView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.x));
        ImageView headerView = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.a));
        version.setText("版本：3.3.1.1");
        contentView.setText(LoginSDK.getInstance().getLoginData() != null && !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username) ?
                LoginSDK.getInstance().getLoginData().username : "");
        if(SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
            headerView.setImageResource(UIManager.getDrawable(getActivity(), BnR.c.a));
        } else {
            headerView.setImageResource(UIManager.getDrawable(getActivity(), BnFloatIconUtils.getUnIdenIconName()));
        }


        // Failures are handled as in init: they are logged and not rethrown.
        try {
            boolean bindPhone = BnSdkData.getInstance().getAccountInfo() != null &&
                    !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num);
            if (bindPhone) {
                phoneStatusText.setText("已绑定");
                phoneStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.a)));
            } else {
                phoneStatusText.setText("未绑定");
                phoneStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.b)));
            }

            boolean verified = BnSdkData.getInstance().getAccountInfo() != null &&
                    !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().real_id) &&
                    !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().real_name);
            if (verified) {
                verifyStatusText.setText("已验证");
                verifyStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.a)));
            } else {
                verifyStatusText.setText("未验证");
                verifyStatusText.setTextColor(getActivity().getResources().getColor(
                        UIManager.getColor(getActivity(), BnR.b.b)));
            }
        } catch (Throwable tr) {
            BnLog.catchLog("FloatMyzoneFragment", "setting ui state error", tr);
        }

    }

    /**
     * Binds the same four handlers as the second half of init. It reads the layout fields, so init
     * or setupViews must have assigned them first.
     */
    private void bindClickListeners() {
        //重置密码
        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.showFragment("forget_password");
                }
            }
        });
        //绑定手机
        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.showFragment("binding_phone");
                }
            }
        });
        //实名认证
        verifyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.showFragment("verifi_name");
                }
            }
        });
        //退出登录
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.loginOut("退出登录成功");
                }
            }
        });

    }

    /**
     * Unlike init, this has no try/catch. Calling it before the status views are assigned, or
     * while getActivity() returns null, throws NullPointerException. Call it only on an attached
     * fragment after init.
     */
    public final void refreshUi() {
        BnLog.d("FloatMyzoneFragment", "update ui ");

        // BnSdkData is read again on each call, so the labels reflect account changes made after
        // the screen was built, such as a phone bound later.
        boolean bindPhone = BnSdkData.getInstance().getAccountInfo() != null &&
                !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num);
        if(bindPhone) {
            phoneStatusText.setText("已绑定");
            phoneStatusText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.b.a)));
        } else {
            phoneStatusText.setText("未绑定");
            phoneStatusText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.b.b)));
        }

        boolean verified = BnSdkData.getInstance().getAccountInfo() != null &&
                !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().real_id) &&
                !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().real_name);

        if(verified) {
            verifyStatusText.setText("已验证");
            verifyStatusText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.b.a)));
        } else {
            verifyStatusText.setText("未验证");
            verifyStatusText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.b.b)));
        }
    }

    /**
     * May be called before or after init, because the handlers read the field only when clicked.
     */
    public final void setNavigator(FragmentIntent navigator) {
        this.navigator = navigator;
    }

    public final void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The implementer receives loginOut with the fixed success message when the logout text is
     * tapped.
     */
    public interface OnActionListener {
        void loginOut(String msg);
        void close();
    }
}
