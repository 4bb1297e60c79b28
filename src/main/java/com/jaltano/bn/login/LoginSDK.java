/*
 * Singleton that runs the SDK login flow and holds the logged-in account in mSqlDataEntity. login
 * either shows the login dialog or tries a silent login that falls back to the dialog on failure,
 * and the outcome reaches the caller through LoginDismissCallBack. loginRsp then attaches the
 * token and loginOut clears it all. Each step records a numeric login state in BnSdkStateManager:
 * 1 on login start, 2 after a silent login succeeds, 3 and 4 around token handling, 5 then 0 on
 * logout.
 */
package com.jaltano.bn.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.entity.UsernameEntity;
import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.bn.login.ui.LoginDialogFragment;
import com.jaltano.bn.login.ui.LoginDismissListener;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.ToastUtils;

public class LoginSDK {


    public interface LoginDismissCallBack {
        void onDismiss(SqlDataEntity loginEntity, int result, String message);
    }

    public interface LoginStatusCallBack {
        void onStatus(int status, String message);
    }

    private static LoginSDK loginSDK = new LoginSDK();
    private Context context;
    /**
     * Set to null by login and loginOut, and replaced by the entity from registerLogin or from the
     * login dialog.
     */
    SqlDataEntity mSqlDataEntity;

    public SqlDataEntity getLoginData() {
        return mSqlDataEntity;
    }

    public static LoginSDK getInstance() {
        return loginSDK;
    }

    private LoginSDK() {

    }

    /**
     * Stores the context that showLoginDialog later needs to be an Activity, and resets the login
     * result type to -1.
     */
    public void init(Context context) {
        this.context = context;
        BnSdkStateManager.getInstance().setLoginResultType(-1);
    }

    public void login(String loginType, final LoginDismissCallBack callBack) {
        BnSdkStateManager.getInstance().setLoginState(1);
        // Clearing the entity first means getLoginData returns null until this attempt yields an
        // account.
        mSqlDataEntity = null;
        // Any cached account takes the dialog path, whatever loginType says; only with no cached
        // accounts does type "1" try a silent login.
        if (UserInfoService.getCount() > 0) {
            showLoginDialog(callBack);
        } else {
            if ("1".equals(loginType)) {
                silentLogin(callBack);
            } else {
                showLoginDialog(callBack);
            }
        }


    }

    /**
     * 静默登陆
     *
     * @param callBack 登陆状态回调
     */
    private void silentLogin(final LoginDismissCallBack callBack) {
        BnLog.d("LoginSDK", "silence login start");
        // The entity starts with type "0"; the loading dialog is shown on
        // BnSdkStateManager.loginContext rather than on the context from init.
        final SqlDataEntity loginData = new SqlDataEntity();
        loginData.type = "0";
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "\u6B63\u5728\u767B\u9646");
        final LoginModel model = new LoginModel();
        model.getUserAndPass(new LoginModel.UserPassCallBack() {
            @Override
            public void finish(UsernameEntity usernameEntity, int result, String message) {
                // Only result 1 counts as success: username and password are copied and
                // md5password becomes md5(password + md5(password)) before registration. Any other
                // result dismisses the loading dialog, shows the message and falls back to the
                // login dialog.
                if (result == 1) {
                    loginData.username = usernameEntity.username;
                    loginData.password = usernameEntity.password;
                    //算出md5
                    loginData.md5password = HashUtils.md5(loginData.password + HashUtils.md5(loginData.password));
                    //登录
                    registerLogin(model, loginData, callBack);
                } else {
                    BnLoadingDialog.getInstance().dismiss();
                    ToastUtils.showMix("登录失败", message);
                    showLoginDialog(callBack);
                }
            }
        });
    }

    /**
     * 处理登陆：有缓存账号时弹出登录框，否则按类型静默登陆或弹出登录框
     *
     * @param callBack 登陆状态回调
     */
    private void handleLogin(String loginType, final LoginDismissCallBack callBack) {
        // Makes the same choice as login with the silent branch written inline, but leaves the
        // login state and mSqlDataEntity unchanged.
        if (UserInfoService.getCount() > 0) {//有缓存，登录按钮弹窗
            showLoginDialog(callBack);
        } else {//无缓存
            if ("1".equals(loginType)) {//silent
                //尝试自动登陆，失败进行弹窗
                BnLog.d("LoginSDK", "silence login start");
                final SqlDataEntity loginData = new SqlDataEntity();
                loginData.type = "0";
                BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");
                final LoginModel model = new LoginModel();
                model.getUserAndPass(new LoginModel.UserPassCallBack() {
                    @Override
                    public void finish(UsernameEntity info, int status, String errorDesc) {
                        if (status == 1) {
                            loginData.username = info.username;
                            loginData.password = info.password;
                            //算出md5
                            loginData.md5password = HashUtils.md5(loginData.password + HashUtils.md5(loginData.password));
                            //登录
                            registerLogin(model, loginData, callBack);
                        } else {
                            BnLoadingDialog.getInstance().dismiss();
                            ToastUtils.showMix("登录失败", errorDesc);
                            showLoginDialog(callBack);
                        }
                    }
                });
            } else {
                showLoginDialog(callBack);
            }
        }
    }


    /**
     * The loading dialog is dismissed before either branch. On status 1 the returned entity is
     * saved to UserInfoService and held in memory, the state becomes 2 and the caller gets result
     * 0; otherwise the message is shown and the login dialog takes over, so the caller hears back
     * only through the dialog.
     */
    private void registerLogin(LoginModel model, final SqlDataEntity loginEntity, final LoginDismissCallBack callBack) {
        model.registerLoginFromUser(loginEntity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity loginEntity, int status, String errorDesc) {

                BnLoadingDialog.getInstance().dismiss();
                if (status == 1) {//登陆成功
                    //插入数据库
                    UserInfoService.insertAll(loginEntity);
                    //登陆数据设置
                    mSqlDataEntity = loginEntity;
                    BnSdkStateManager.getInstance().setLoginState(2);
                    callBack.onDismiss(mSqlDataEntity, 0, "登录成功");
                } else {
                    ToastUtils.showMix("登录失败", errorDesc);
                    showLoginDialog(callBack);
                }
            }
        });
    }

    final void showLoginDialog(final LoginDismissCallBack callBack) {
        // With a context that is not an Activity nothing is shown and the callback is not called.
        if (context instanceof Activity) {
            BnLog.d("LoginSDK", "will show login Dialog");
            FragmentManager fm = ((Activity) context).getFragmentManager();
            final LoginDialogFragment fragment = LoginDialogFragment.newInstance();
            fragment.setDismissListener(new LoginDismissListener() {
                @Override
                public void dismiss(SqlDataEntity loginEntity, int mResult, String mMsg) {
                    // The entity the dialog returns replaces the held one before the caller is
                    // told, so getLoginData matches the reported result.
                    mSqlDataEntity = loginEntity;
                    callBack.onDismiss(mSqlDataEntity, mResult, mMsg);
                }
            });
            if (!fragment.isAdded()) {
                fragment.show(fm, "login_dialog", new BaseDialogFragment.ShowErrorCallback() {
                    @Override
                    public void onError() {
                        // A failure to show reports result 1 with the currently held entity.
                        callBack.onDismiss(mSqlDataEntity, 1, "登录页面展示错误，请重试");
                    }
                });
            }
        }

    }

    public void setData() {

    }

    /**
     * Expects a login to have set mSqlDataEntity. An empty token reports status 8 and leaves the
     * state at 3; otherwise the token goes onto the entity, the stored token is updated only for a
     * cached username, savelogin is set true, the state becomes 4 and status 7 is reported.
     */
    public void loginRsp(String token, LoginStatusCallBack callBack) {
        BnLog.d("LoginSDK", "the token is: " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        BnSdkStateManager.getInstance().setLoginState(3);
        if (TextUtils.isEmpty(token)) {
            callBack.onStatus(8, "账号异常，请重新登录");
            return;
        }
        mSqlDataEntity.token = token;
        BnLog.d("LoginSDK", "now, Memory login data is: " + mSqlDataEntity.username);
        //修改缓存
        if (UserInfoService.isHaveUser(mSqlDataEntity.username)) {
            UserInfoService.updateToken(mSqlDataEntity.username, token);
        }
        SharePreUtils.putBoolean("savelogin", true);
        BnSdkStateManager.getInstance().setLoginState(4);
        callBack.onStatus(7, "账号验证成功");
    }

    /**
     * The state passes through 5 to 0; a failure writing savelogin is logged without stopping the
     * reset, and status 6 goes only to a non-null callback.
     */
    public void loginOut(LoginStatusCallBack lsCallBack) {
        BnSdkStateManager.getInstance().setLoginState(5);
        mSqlDataEntity = null;
        try {
            SharePreUtils.putBoolean("savelogin", false);
        } catch (Throwable e) {
            BnLog.catchLog("LoginSDK", "clear next to sav login error", e);
        }
        BnSdkStateManager.getInstance().setLoginState(0);
        //执行之后的回调
        if (lsCallBack != null) {
            lsCallBack.onStatus(6, "退出登录成功");
        }
    }

    /**
     * Does nothing without a held entity; otherwise the phone changes both in memory and in the
     * stored row keyed by username.
     */
    public void updatePhone(String mobile) {
        if (mSqlDataEntity != null) {
            mSqlDataEntity.phone = mobile;
            UserInfoService.updataPhone(mSqlDataEntity.username, mSqlDataEntity.phone);
        }
    }

    public Context getContext() {
        return context;
    }
}
