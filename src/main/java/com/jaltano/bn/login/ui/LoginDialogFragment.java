/*
 * Hosts the login screens in a dialog. init either logs in automatically from the last saved
 * account or shows the user_login page. After that, showFragment swaps child pages in one content
 * container. Each page is created from a string tag, given the shared LoginControlle, committed to
 * the child back stack and pushed on fragmentStack, so the two stacks move together; back presses
 * arriving through LoginDialogKeyListener pop both. Login results set the SDK login state to 2,
 * notify the dismiss listener with code 0 and close. A dismissal while the state is still 1 is
 * reported as a cancel with code 2.
 */
package com.jaltano.bn.login.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.Stack;

/**
 * 登录界面容器
 */

public final class LoginDialogFragment extends BaseDialogFragment implements ILoginView {

    private static final String TAG = "LoginDialogFragment";

    /**
     * Created in init and handed to every child page, so this view and all pages drive one
     * controller and share its state, such as the old tag.
     */
    private LoginControlle loginController;
    /**
     * Mirrors the child fragment back stack: a page is pushed only after its transaction commits,
     * and it is popped together with popBackStack, so the size checks below count the pages on
     * screen.
     */
    private Stack<BnLoginBaseFragment> fragmentStack;
    /**
     * 界面登录结果监听
     */
    private LoginDismissListener dismissListener;

    /**
     * Top page of fragmentStack, package-visible so LoginDialogKeyListener can offer it the back
     * key first; it is null until the first page commits.
     */
    BnLoginBaseFragment currentFragment;

    /**
     * 创建登录界面容器实例
     */
    public static LoginDialogFragment newInstance() {
        Bundle args = new Bundle();
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        loginDialogFragment.setArguments(args);
        return loginDialogFragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentLogini);
    }

    @Override
    protected final void init() {
        super.init();
        BnLog.d(TAG, "login dialog init");
        loginController = new LoginControlle(this);
        fragmentStack = new Stack<>();
        bindKeyListener();
        // Auto-login needs all three conditions: not disabled in the manifest, no old tag on the
        // controller, and the savelogin preference set. Otherwise the user_login page is requested
        // through the controller.
        if (!isCannelAutoLogin() && TextUtils.isEmpty(loginController.getOldTag())&& SharePreUtils.getBoolean("savelogin")){//保存过登陆就自动登陆
            autoLoginFromDb();
        }else {//没有保存过登陆就正常显示
            loginController.showFragment("", "user_login", 0);
        }
    }

    @TargetApi(17)
    @Override
    public final void showFragment(String loginPageTag, int buttonType) {
        //0：显示页面，1：返回上一页面
        if (buttonType == 0) {
            BnLog.d(TAG, "into login page:" + loginPageTag);
            // Maps the tag to a page number; an unknown tag leaves -1, no page is built, and the
            // method returns below without touching either stack.
            int mode = -1;
            // Switching on a null String throws NullPointerException, so a null tag may only be
            // passed with buttonType 1, as LoginDialogKeyListener does.
            switch (loginPageTag) {
                case "main_login":
                    mode = 1;
                    break;
                case "user_login":
                    mode = 0;
                    break;
                case "phone_login":
                    mode = 2;
                    break;
                case "phone_verify":
                    mode = 3;
                    break;
                case "username_login":
                    mode = 4;
                    break;
                case "register_finish": {
                    mode = 5;
                    break;
                }
                case "forgot_password": {
                    mode = 6;
                    break;
                }
            }
            BnLoginBaseFragment fragment = null;
            switch (mode) {
                case 0: {
                    UserLoginFragment userLoginFragment = UserLoginFragment.newInstance();
                    fragment = userLoginFragment;
                    userLoginFragment.setController(loginController);
                    break;
                }
                case 1: {
                    MainLoginFragment mainLoginFragment = MainLoginFragment.newInstance();
                    fragment = mainLoginFragment;
                    mainLoginFragment.setLoginController(loginController);
                    break;
                }
                case 2: {
                    PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance();
                    fragment = phoneLoginFragment;
                    phoneLoginFragment.setLoginController(loginController);
                    break;
                }
                case 3: {
                    PhoneVerifyFragment phoneVerifyFragment = PhoneVerifyFragment.newInstance();
                    fragment = phoneVerifyFragment;
                    phoneVerifyFragment.setController(loginController);
                    break;
                }
                case 4: {
                    UsernameLoginFragment usernameLoginFragment = UsernameLoginFragment.newInstance();
                    fragment = usernameLoginFragment;
                    usernameLoginFragment.setLoginController(loginController);
                    break;
                }
                case 5: {
                    RegisterFinishFragment registerFinishFragment = RegisterFinishFragment.newInstance();
                    fragment = registerFinishFragment;
                    registerFinishFragment.setController(loginController);
                    break;
                }

                case 6: {
                    ForgotPasswordFragment forgotPasswordFragment = ForgotPasswordFragment.newInstance();
                    fragment = forgotPasswordFragment;
                    forgotPasswordFragment.setController(loginController);
                    break;
                }
            }

            if (fragment == null){
                return;
            }
            // commit throws once the host state has been saved, so the same transaction is retried
            // with commitAllowingStateLoss. If that also fails, the page is not pushed, keeping
            // fragmentStack in step with the back stack.
            try {
                // The page tag doubles as the fragment tag, and addToBackStack(null) gives each
                // page its own entry for popBackStack to remove.
                getChildFragmentManager().beginTransaction().replace(UIManager.getID(getActivity(), BnR.Id.yhFlContent), fragment.getMyFragment(), loginPageTag).addToBackStack(null).commit();
            } catch (Throwable throwable) {
                try {
                    BnLog.catchLog(TAG, "commit fargment form LoginDialog error", throwable);
                    getChildFragmentManager().beginTransaction().replace(UIManager.getID(getActivity(), BnR.Id.yhFlContent), fragment.getMyFragment(), loginPageTag).addToBackStack(null).commitAllowingStateLoss();
                } catch (Throwable throwable1) {
                    BnLog.catchLog(TAG, "can not get FragmentTransaction", throwable1);
                    return;
                }
            }

            fragmentStack.push(fragment);
            currentFragment = fragment;
            return;
        } else if (buttonType == 1) {
            try {
                // Stack.peek throws EmptyStackException on an empty stack, which the catch below
                // turns into a toast and a close.
                BnLoginBaseFragment fragment = fragmentStack.peek();
                // The top page's tag is stored as the controller's old tag before any early
                // return, so it is set even when back does nothing.
                loginController.setOldTag(fragment.getFragmentTag());
                //只剩一个用户登录页面时不返回
                if (fragment.getFragmentTag().equals("user_login") && fragmentStack.size() <= 1){
                    return;
                }else if (fragment.getFragmentTag().equals("main_login") && UserInfoService.getCount() <= 0){
                    return;
                }
                // Both stacks are popped together. For example, with [user_login, phone_login],
                // back pops phone_login and user_login becomes current.
                fragment = fragmentStack.pop();
                getChildFragmentManager().popBackStack();
                // A phone_login or username_login page that was the only page is replaced by a
                // fresh user_login page instead of closing the dialog; for example, [phone_login]
                // becomes [user_login].
                if ((fragment.getFragmentTag().equals("phone_login") || fragment.getFragmentTag().equals("username_login")) && fragmentStack.size() <= 0){
                    loginController.showFragment("", "user_login", 0);
                    return;
                }

                // Any other page that leaves the stack empty, such as a lone main_login while
                // saved accounts exist, closes the dialog.
                if (fragmentStack.size() <= 0){
                    close();
                    return;
                }

                fragment = fragmentStack.peek();
                currentFragment = fragment;
                BnLog.d(TAG, "callback login page:" + fragment.getFragmentTag());
            } catch (Throwable throwable) {
                ToastUtils.show("系统错误，请重试");
                BnLog.catchLog(TAG, "callback login page error", throwable);
                close();
            }
        }

    }

    /**
     * 登录结果
     * @param sqlDataEntity 登录数据
     * @param status 登录状态，为1时保存登录数据
     * @param content 登录结果内容
     */
    @Override
    public final void LoginResult(SqlDataEntity sqlDataEntity, int status, String content) {
        BnLog.d(TAG, "Login result:" + status + "   " + content);
        // Only status 1 saves the entity through the controller; the listener call with code 0 and
        // the close happen for every status.
        if (status == 1){
            loginController.saveLoginDataToNative(sqlDataEntity, false);
        }
        // Setting state 2 before onClose means a later onDismiss, which reports a cancel only
        // while the state is 1, stays silent for this login.
        BnSdkStateManager.getInstance().setLoginState(2);
        if (dismissListener != null){
            dismissListener.dismiss(sqlDataEntity,  0, content);
        }
        onClose();
    }

    /**
     * 快速登录结果
     * @param sqlDataEntity 登录数据
     * @param status 登录状态
     * @param content 登录结果内容
     */
    @Override
    public final void fastEnterResult(SqlDataEntity sqlDataEntity, int status, String content) {
        BnLog.d(TAG, "fast login result:" + status + "   " + content);
        // Same steps as LoginResult, except nothing is saved, whatever the status.
        BnSdkStateManager.getInstance().setLoginState(2);
        if (dismissListener != null){
            dismissListener.dismiss(sqlDataEntity, 0, content);
        }
        onClose();
    }

    private void bindKeyListener() {
        // The key listener reads currentFragment and routes the back key into showFragment.
        getDialog().setOnKeyListener(new LoginDialogKeyListener(this));
    }

    /**
     * 是否在清单中关闭了自动登录
     */
    private boolean isCannelAutoLogin() {
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so a null or
            // any other value keeps auto-login on; a failing lookup also returns false.
            return Boolean.parseBoolean(ManifestUtils.get(getActivity(), "BN_CANNCEL_AUTO_LOGIN"));
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return false;
        }
    }

    private void checkAutoLogin(){
        if ( !isCannelAutoLogin() && TextUtils.isEmpty(loginController.getOldTag()) && SharePreUtils.getBoolean("savelogin")){
            loginController.initUserSqlEntity();
            SqlDataEntity sqlDataEntity = null;
            try {
                sqlDataEntity = UserInfoService.getLastData();
            } catch (Throwable e) {
                BnLog.catchLog(TAG, "get LoginEntity form database error", e);
            }

            if (sqlDataEntity == null){
                SharePreUtils.putBoolean("savelogin", false);
                showFragment("user_login", 0);
            }else {
                BnLog.d(TAG, "save login");
                loginController.saveLogin(sqlDataEntity);
            }
        }else {
            loginController.showFragment("", "user_login", 0);
        }
    }

    private void autoLoginFromDb() {
        // The controller's user entity is prepared before the last saved record is read.
        loginController.initUserSqlEntity();
        SqlDataEntity sqlDataEntity = null;
        try {
            sqlDataEntity = UserInfoService.getLastData();
        } catch (Throwable e) {
            BnLog.catchLog(TAG, "get LoginEntity form database error", e);
        }

        // With no record, the savelogin flag is cleared so the next init skips auto-login, and
        // user_login is shown directly; otherwise the controller logs in with the saved record.
        if (sqlDataEntity == null){
            SharePreUtils.putBoolean("savelogin", false);
            showFragment("user_login", 0);
        }else {
            BnLog.d(TAG, "save login");
            loginController.saveLogin(sqlDataEntity);
        }
    }

    /**
     * 设置界面登录监听
     */
    public final void setDismissListener(LoginDismissListener loginDismissListener) {
        this.dismissListener = loginDismissListener;
    }

    @Override
    public final void close() {
        onClose();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dismissal while the login state is still 1 counts as a cancel: the state is reset
        // to 0 and the listener gets a null entity with code 2. The result methods set state 2
        // first, so their logins are not reported again as a cancel.
        if (dismissListener != null && BnSdkStateManager.getInstance().getLoginState() == 1) {
            BnLog.d(TAG, "login cancel");
            BnSdkStateManager.getInstance().setLoginState(0);
            dismissListener.dismiss(null, 2, "登录取消");
        }
    }
}
