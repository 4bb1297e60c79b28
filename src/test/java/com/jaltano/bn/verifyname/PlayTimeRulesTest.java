package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.ui.GameProtocolDialog;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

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

/** The play-time rules as the server sends them: a curfew that spans midnight, and a missing daily limit. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeRulesTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private Activity activity;
    private final int[] code = {-1};
    private final JSONObject[] msg = {null};
    private final int[] result = {-1};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
    }

    @Test
    public void curfewAcrossMidnightAndAMissingLimitBlockPlay() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app is built with the server timer on, so the rules read the platform's clock.
        ManifestUtils.getApplicationInfo().metaData.putString("BN_OPEN_TIMER", "true");
        login();
        AccountInfoEntity.VerifyV3 minor = new AccountInfoEntity.VerifyV3();
        minor.is_adult = "0";
        minor.child_limit_hour = "2";
        minor.rest_time = "22:00,08:00";

        for (String blocked : new String[]{"2026-12-14 23:30:00", "2026-12-15 00:00:00", "2026-12-15 07:59:00"}) {
            start(minor, blocked);
            waitFor(() -> hintText().contains("22:00-08:00不能登陆游戏"));
            assertEquals("退出游戏", hintButton().getText().toString());
            assertEquals(-1, result[0]);
            hintButton().performClick();
            assertEquals(1, result[0]);
        }
        start(minor, "2026-12-15 08:01:00");
        waitFor(() -> result[0] == 0);
        ChildProtectManager.getInstance().stopTimer();
        hintButton().performClick();

        minor.child_limit_hour = null;
        start(minor, "2026-12-15 12:00:00");
        waitFor(() -> hintText().contains("不能超过允许游玩的时间，您今天的时间已超时"));
        assertEquals(-1, result[0]);
        hintButton().performClick();
        assertEquals(1, result[0]);
    }

    private void start(AccountInfoEntity.VerifyV3 v3, String serverTime) {
        STAND_IN.realName.serverTime = serverTime;
        result[0] = -1;
        VerifyInfo info = new VerifyInfo();
        info.loadVerifyInfo(v3);
        info.setListener((VerifyResultListener) r -> result[0] = r);
        VerifyDialogQueue.getInstance().show(info);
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
