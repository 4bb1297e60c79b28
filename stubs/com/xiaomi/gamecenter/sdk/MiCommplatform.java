// Stand-in for the Xiaomi game-center SDK (not served by any registry): no Xiaomi service is reached. Login answers
// with an account built from the app info given at Init; real-name verification is never passed; pay answers
// "cancelled"; exit answers "exit". Only a test's own call changes the next answer: cancelNextLogin(),
// switchNextLogin() (another account logs in), passNextRealName(), succeedNextPay(), failNextPay().
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAIL = -102;
    private static final int LOGIN_CANCEL = -12;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_CANCEL = -18004;
    private static final int PAY_FAIL = -18003;
    private static final int EXIT = 10001;

    private static final MiCommplatform instance = new MiCommplatform();
    private static volatile boolean nextPaySucceeds = false;
    private static volatile boolean nextPayFails = false;
    private static volatile boolean nextLoginCancelled = false;
    private static volatile boolean nextLoginSwitched = false;
    private static volatile boolean nextRealNamePasses = false;

    private MiAppInfo appInfo;
    private MiAccountInfo account;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.d(TAG, "Init appId: " + appInfo.getAppId());
        instance.appInfo = appInfo;
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    /** For tests only: the next miUniPay answers success instead of cancel. */
    public static void succeedNextPay() {
        nextPaySucceeds = true;
    }

    /** For tests only: the next miUniPay answers failure instead of cancel. */
    public static void failNextPay() {
        nextPayFails = true;
    }

    /** For tests only: the next miLogin answers cancelled. */
    public static void cancelNextLogin() {
        nextLoginCancelled = true;
    }

    /** For tests only: the next miLogin answers success with another account, as after a switch of account. */
    public static void switchNextLogin() {
        nextLoginSwitched = true;
    }

    /** For tests only: the next realNameVerify of a logged-in account answers success. */
    public static void passNextRealName() {
        nextRealNamePasses = true;
    }

    public void onMainActivityCreate(Activity activity) {
        Log.d(TAG, "onMainActivityCreate " + activity);
    }

    public void onMainActivityDestory() {
        Log.d(TAG, "onMainActivityDestory");
    }

    /**
     * Answers before miLogin returns, while the real SDK answers only after its login screen
     * closes.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (appInfo == null) {
            Log.d(TAG, "miLogin fail, no Init");
            listener.finishLoginProcess(LOGIN_FAIL, null);
            return;
        }
        if (nextLoginCancelled) {
            nextLoginCancelled = false;
            Log.d(TAG, "miLogin cancelled");
            listener.finishLoginProcess(LOGIN_CANCEL, null);
            return;
        }
        String seed = appInfo.getAppId() + ":" + activity.getPackageName() + (nextLoginSwitched ? ":switched" : "");
        nextLoginSwitched = false;
        // The uid depends only on the app id, the package and a pending switch, so every login of
        // one app gives the same uid. The real SDK's uid is that of the Xiaomi account.
        long id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
        account = new MiAccountInfo(String.valueOf(id), UUID.randomUUID().toString());
        Log.d(TAG, "miLogin success, uid: " + account.getUid());
        listener.finishLoginProcess(LOGIN_SUCCESS, account);
    }

    public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener) {
        if (account == null) {
            Log.d(TAG, "realNameVerify fail, no login");
            listener.onFailure();
            return;
        }
        if (nextRealNamePasses) {
            nextRealNamePasses = false;
            Log.d(TAG, "realNameVerify success, uid: " + account.getUid());
            listener.onSuccess();
            return;
        }
        Log.d(TAG, "realNameVerify closed, no verification available");
        listener.closeProgress();
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        boolean paid = nextPaySucceeds;
        boolean failed = nextPayFails;
        nextPaySucceeds = false;
        nextPayFails = false;
        Log.d(TAG, "miUniPay order: " + buyInfo.getCpOrderId() + ", amount: " + buyInfo.getAmount() + ", paid: " + paid);
        listener.finishPayProcess(paid ? PAY_SUCCESS : failed ? PAY_FAIL : PAY_CANCEL);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        Log.d(TAG, "submitRoleData " + roleData);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.d(TAG, "miAppExit");
        listener.onExit(EXIT);
    }
}
