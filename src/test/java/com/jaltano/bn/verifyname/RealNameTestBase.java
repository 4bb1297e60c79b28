/*
 * Gives the real-name tests one login path through the game-facing calls: init, then login, then
 * onLoginRsp with a token that PlatformStandIn issues for the returned sid. Each call takes a
 * fresh callback from answer(), which writes into the shared code and msg arrays. Each step polls
 * with waitFor until the expected code arrives before making the next call. The remaining helpers
 * find the verify form's views and the latest alert's text and buttons.
 */
package com.jaltano.bn.verifyname;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.ui.GameProtocolDialog;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.HostLoop;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/** The shared setup of the real-name tests: the SDK pointed at the stand-in, init and login by the game's own calls. */
abstract class RealNameTestBase {
    static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    Activity activity;
    /**
     * These hold the latest callback's code and message; -1 means no answer has arrived since the
     * last answer() call.
     */
    final int[] code = {-1};
    final JSONObject[] msg = {null};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
    }

    void login() throws Exception {
        // Set before init, so the SDK finds mounted, writable external storage from its first
        // call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        BN_Platform.getInstance().init(activity, BN_Platform.LANDSCAPE, true, "1.0", answer());
        waitFor(() -> code[0] == 64);
        // The player accepted the agreement on an earlier run.
        SharePreUtils.putBoolean(GameProtocolDialog.showProtocolKey, true);
        BN_Platform.getInstance().login(activity, answer());
        waitFor(() -> code[0] == 0);
        // The game server's part: it trades the authorize code for the account's token.
        String token = STAND_IN.account.tokenFor(msg[0].getString("sid"));
        // The wait needs both code 7 and stored account info, so each test starts with a logged-in
        // account.
        BN_Platform.getInstance().onLoginRsp("{\"data\":{\"accessToken\":\"" + token + "\"}}", answer());
        waitFor(() -> code[0] == 7 && BnSdkData.getInstance().getAccountInfo() != null);
    }

    ICallback answer() {
        // Reset before the call is made, so a waitFor on a code cannot match the previous call's
        // answer; msg keeps its old value until the new answer arrives.
        code[0] = -1;
        return (c, m) -> {
            code[0] = c;
            msg[0] = m;
        };
    }

    /**
     * Returns null while the form is not showing, which is why callers check it before calling
     * view(), as view() dereferences it.
     */
    VerifyNameDialogFragment verifyDialog() {
        return (VerifyNameDialogFragment) activity.getFragmentManager().findFragmentByTag("verifi_name_dialog");
    }

    View view(String id) {
        return verifyDialog().getDialog().findViewById(UIManager.getID(activity, id));
    }

    static String hintText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string rather than null when no alert is showing, so equality and
        // contains checks work before the hint appears.
        return dialog == null || !dialog.isShowing() ? ""
                : ((TextView) dialog.findViewById(UIManager.getID(dialog.getContext(), BnR.Id.yhTvContent))).getText().toString();
    }

    static Button hintButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This has no null check, so call it only once an alert has shown.
        return dialog.findViewById(UIManager.getID(dialog.getContext(), BnR.Id.btnRight));
    }

    static Button leftButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.findViewById(UIManager.getID(dialog.getContext(), BnR.Id.btnLeft));
    }

    static void idle() throws InterruptedException {
        // Runs five rounds of 50 ms main-looper time, each followed by a 25 ms real sleep, for 250
        // ms of looper time in all.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 25);
    }
}
