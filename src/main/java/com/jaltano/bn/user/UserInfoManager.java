/*
 * Starts the post-login user info fetch and hosts the shared task queue that chains the steps run
 * after it. fetchUserInfo passes the channel login entity and any real-name data to MainModel with
 * a UserInfoCallback, and that callback queues the steps. Each step, or the dialog or verification
 * listener it hands off to, calls runLast when done so the next step runs. The queue list is
 * static, so all callers share one process-wide list.
 */
package com.jaltano.bn.user;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.ui.BindPhoneDialog;
import com.jaltano.bn.utils.BindingPhoneHintHelper;
import com.jaltano.bn.verifyname.VerifyNameNewHelper;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class UserInfoManager {

    private static UserInfoManager instance;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    private static void log(String message) {
        BnLog.d("UserInfoManager", message);
    }

    /**
     * 登录后拉取用户信息，完成后依次进行实名认证和绑定手机提示
     */
    public final void fetchUserInfo(final HashMap<String, Object> initData2) {
        MainModel model = new MainModel();
        // Without a channel login entity nothing is fetched and no post-login steps are queued.
        if (BnSdkData.getInstance().getChannelLoginEntity() == null) {
            return;
        }
        // 获取用户名
        String username = BnSdkData.getInstance().getChannelLoginEntity().username;
        // 获取token
        String token = BnSdkData.getInstance().getChannelLoginEntity().token;
        // 获取真实姓名
        String realName = null;
        // 获取身份证号码
        String realId = null;
        // Values are cast to String, and a non-String value throws and is logged. For example, a
        // String real_name with a numeric real_id keeps realName and leaves realId null.
        try {
            if (initData2 != null) {
                if (initData2.containsKey("real_name")) {
                    realName = (String) initData2.get("real_name");
                }
                if (initData2.containsKey("real_id")) {
                    realId = (String) initData2.get("real_id");
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        log("start get user info after loginRsp");

        model.getUserInfo(username, token, realName, realId, new UserInfoCallback(this));
    }

    /**
     * Same logic as VerifyNameStep, bound to this manager: without init data it moves straight to
     * the next queued task.
     */
    private void verifyName(AccountInfoEntity entity) {
        if (BnSdkData.getInstance().getInitData() != null) {
            log("will verifyName after loginRsp");

            VerifyNameNewHelper.getInstance().initVersion(BnSdkData.getInstance().getInitData());
            VerifyNameNewHelper.getInstance().setAccountInfo(entity);
            VerifyNameNewHelper.getInstance().setCallback(new VerifyNameListener(this));
            VerifyNameNewHelper.getInstance().startVerify();
        } else {
            CallbackQueue.runLast();
        }
    }

    /**
     * Runs the same checks as BindingPhoneStep; when the account already has a phone number, this
     * version only clears the hint record for the username.
     */
    private void handleBindingPhone() {
        log("will bindingPhone after loginRsp");

        if (isTimerEnabled()) {
            CallbackQueue.runLast();
            return;
        }
        if (LoginSDK.getInstance().getLoginData() == null || TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username)) {
            BnLog.w("BnPlatformSdk", "the username is null");
            CallbackQueue.runLast();
            return;
        }

        if (BnSdkData.getInstance().getAccountInfo() == null || TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num)) {

            BnLog.d("BnPlatformSdk", "binding phone will show");

            boolean hintAgain = BindingPhoneHintHelper.isBindingPhone(LoginSDK.getInstance().getLoginData().username);
            if (BnSdkStateManager.getInstance().getLoginHttpResultType() == 1 || !hintAgain) {
                CallbackQueue.runLast();
                return;
            }
            final BnHintDialog hintDialog = new BnHintDialog(BnSdkStateManager.getInstance().loginContext);
            hintDialog.setData("当前账号未绑定手机，为了您的账号安全，请及时进行绑定。", "下次再说", "立即绑定");

            hintDialog.setOnClickListener(new BindingPhoneDialogListener(this, hintDialog));
            hintDialog.show();
        } else {
            if (LoginSDK.getInstance().getLoginData() != null && !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username)) {
                BindingPhoneHintHelper.clear(LoginSDK.getInstance().getLoginData().username);
            }
        }


    }

    /**
     * 登录后的任务队列，按加入的先后顺序取出最早加入的任务执行
     */
    final static class CallbackQueue {

        public interface Task {
            void run();
        }

        /**
         * The list is static and shared by every CallbackQueue object.
         */
        private static LinkedList<Task> callbacks;
        private static CallbackQueue instance;

        static {
            callbacks = new LinkedList<Task>();
        }

        private CallbackQueue() {
        }

        /**
         * Each call makes a new object and stores it so that add can return it for chaining.
         * Because add returns this stored object, getInstance must run before any chaining off
         * add, otherwise add returns null.
         */
        public static CallbackQueue getInstance() {
            instance = new CallbackQueue();
            return instance;
        }

        /**
         * Takes the oldest task because add pushes to the front. After add(A).add(B) the list is
         * [B, A], so this call runs A and the next one runs B. An empty queue does nothing.
         */
        public static void runLast() {
            if (!callbacks.isEmpty()) {
                Task last = callbacks.pollLast();
                if (last != null) {
                    last.run();
                }
            }
        }

        public static CallbackQueue add(Task runnable) {
            callbacks.push(runnable);
            return instance;
        }

        /**
         * Behaves exactly like runLast.
         */
        public static void runNextLast() {
            if (!callbacks.isEmpty()) {
                Task last = callbacks.pollLast();
                if (last != null) {
                    last.run();
                }
            }
        }
    }

    /**
     * Only a BN_OPEN_TIMER value of "true", in any letter case, enables the timer. A null value,
     * any other text or a read failure gives false.
     */
    static boolean isTimerEnabled() {
        try {
            return Boolean.parseBoolean(ManifestUtils.get("BN_OPEN_TIMER"));
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return false;
    }

    /**
     * Opens the bind-phone dialog on the login Activity with a dismiss listener that resumes the
     * queue.
     */
    private void showBindingPhoneDialog() {
        log("show binding phone dialog");

        BindPhoneDialog dialog = BindPhoneDialog.newInstance();
        if (!dialog.isAdded()) {
            dialog.setDismissListener(new BindingPhoneDismissListener(this));
            dialog.show(((Activity) BnSdkStateManager.getInstance().loginContext).getFragmentManager(),
                    "bingding_phone_dialog");
        }
    }

}
