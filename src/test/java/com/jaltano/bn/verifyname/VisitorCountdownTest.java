package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.ui.GameProtocolDialog;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/** A visitor's prompt, the countdown of unverified play with its reminder and expiry, and verifying at expiry. */
@RunWith(RobolectricTestRunner.class)
public class VisitorCountdownTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private Activity activity;
    private final int[] code = {-1};
    private final JSONObject[] msg = {null};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        STAND_IN.realName.verifyV3.put("is_visitor", "1");
        STAND_IN.realName.verifyV3.put("is_adult", "1");
        STAND_IN.realName.verifyV3.put("not_verify_limit_witch", "1");
        STAND_IN.realName.verifyV3.put("visitor_tip_cnt", "1");
        STAND_IN.realName.verifyV3.put("not_verify_limit_hour", "0.25");
        STAND_IN.realName.verifyV3.put("not_verify_tip_min", "1");
    }

    @Test
    public void visitorPlaysUnverifiedUntilTheLimitThenVerifies() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        waitFor(() -> hintText().contains("充值功能和15分钟游戏时长限制"));
        assertEquals("立即认证", hintButton().getText().toString());
        leftButton().performClick();

        shadowOf(Looper.getMainLooper()).idleFor(14, TimeUnit.MINUTES);
        waitFor(() -> hintText().contains("不能超过15分钟。您今天的游戏时间已累计14分钟"));
        leftButton().performClick();
        assertFalse(RealNameManager.getInstance().isVerified());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        waitFor(() -> hintText().contains("不能超过15分钟。您今天的游戏时间已超时"));
        assertEquals("退出游戏", leftButton().getText().toString());
        hintButton().performClick();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        assertEquals("退出游戏", ((Button) view(BnR.id.action_button)).getText().toString());
        ((EditText) view(BnR.id.real_name_input)).setText("赵六");
        ((EditText) view(BnR.id.id_number_input)).setText("110101199501011234");
        view(BnR.id.submit_button).performClick();
        waitFor(() -> verifyDialog() == null);
        assertTrue(RealNameManager.getInstance().isVerified());
        assertEquals(0, RealNameManager.getInstance().countdownState);
        assertEquals(1, STAND_IN.requests("/account/bindReal").size());
    }

    private static Button leftButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.findViewById(UIManager.getID(dialog.getContext(), BnR.Id.btnLeft));
    }

    private static String hintText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? ""
                : ((TextView) dialog.findViewById(UIManager.getID(dialog.getContext(), BnR.Id.yhTvContent))).getText().toString();
    }

    private static Button hintButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.findViewById(UIManager.getID(dialog.getContext(), BnR.Id.btnRight));
    }

    private void login() throws Exception {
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
        BN_Platform.getInstance().onLoginRsp("{\"data\":{\"accessToken\":\"" + token + "\"}}", answer());
        waitFor(() -> code[0] == 7 && BnSdkData.getInstance().getAccountInfo() != null);
    }

    private ICallback answer() {
        code[0] = -1;
        return (c, m) -> {
            code[0] = c;
            msg[0] = m;
        };
    }

    private VerifyNameDialogFragment verifyDialog() {
        return (VerifyNameDialogFragment) activity.getFragmentManager().findFragmentByTag("verifi_name_dialog");
    }

    private View view(String id) {
        return verifyDialog().getDialog().findViewById(UIManager.getID(activity, id));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
