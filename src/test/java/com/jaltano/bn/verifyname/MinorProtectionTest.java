package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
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
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.util.Collections;
import java.util.List;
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

/** Minor protection on the server timer: the online-time report, the one-minute tick, its reminder and the limit. */
@RunWith(RobolectricTestRunner.class)
public class MinorProtectionTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private Activity activity;
    private final int[] code = {-1};
    private final JSONObject[] msg = {null};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        STAND_IN.realName.verifyV3.put("is_adult", "0");
        STAND_IN.realName.verifyV3.put("child_limit_hour", "2");
        STAND_IN.realName.verifyV3.put("child_tip_min", "1");
        STAND_IN.realName.verifyV3.put("rest_time", "22:00,08:00");
        STAND_IN.realName.serverTime = "2026-12-14 15:00:00";
    }

    @Test
    public void verifiedMinorPlaysUntilTheDailyLimitThatTheServerCounts() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app is built with the server timer on.
        ManifestUtils.getApplicationInfo().metaData.putString("BN_OPEN_TIMER", "true");
        login();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        // The platform has counted 118 minutes of play today.
        AccountRoutes.Account account = STAND_IN.account.accounts.values().iterator().next();
        STAND_IN.realName.onlineMinutes.put(account.userName + ":1", 118);
        ((EditText) view(BnR.id.real_name_input)).setText("小明");
        ((EditText) view(BnR.id.id_number_input)).setText("110101201001011234");
        view(BnR.id.submit_button).performClick();

        waitFor(() -> hintText().contains("每日游戏不能超过2.0小时"));
        assertEquals("关闭提示", hintButton().getText().toString());
        List<PlatformStandIn.Request> reports = STAND_IN.requests("/account/reportReal");
        assertEquals("0", reports.get(0).param("online_time"));
        assertEquals("1", reports.get(0).param("type"));
        hintButton().performClick();

        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> hintText().contains("您今天的时间已累计119分钟"));
        assertEquals("119", STAND_IN.requests("/account/reportReal").get(1).param("online_time"));
        assertEquals("关闭提醒", hintButton().getText().toString());
        hintButton().performClick();

        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> hintText().contains("每日游戏时间不能超过2.0小时，您今天的时间已超时"));
        assertEquals("退出游戏", hintButton().getText().toString());
        // The tick has stopped: no report follows the limit.
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        idle();
        assertEquals(3, STAND_IN.requests("/account/reportReal").size());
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

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
