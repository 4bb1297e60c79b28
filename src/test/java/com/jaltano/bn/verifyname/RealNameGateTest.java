package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.ui.GameProtocolDialog;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/** The version-3 real-name gate after the login check, for an account that is not a visitor. */
@RunWith(RobolectricTestRunner.class)
public class RealNameGateTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private Activity activity;
    private final int[] code = {-1};
    private final JSONObject[] msg = {null};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        STAND_IN.realName.verifyV3.put("is_adult", "1");
    }

    @Test
    public void gateShowsVerifyFormThatChecksItsFieldsThenBindsAndLetsLoginGoOn() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        assertEquals("退出游戏", ((Button) view(BnR.id.action_button)).getText().toString());

        view(BnR.id.submit_button).performClick();
        idle();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) view(BnR.id.real_name_input)).setText("张三");
        ((EditText) view(BnR.id.id_number_input)).setText("   ");
        view(BnR.id.submit_button).performClick();
        idle();
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(STAND_IN.requests("/account/bindReal").isEmpty());

        ((EditText) view(BnR.id.id_number_input)).setText("110101200001011234");
        view(BnR.id.submit_button).performClick();
        waitFor(() -> verifyDialog() == null);
        List<PlatformStandIn.Request> binds = STAND_IN.requests("/account/bindReal");
        assertEquals(1, binds.size());
        assertEquals("张三", binds.get(0).param("name"));
        AccountRoutes.Account account = STAND_IN.account.accounts.values().iterator().next();
        assertEquals("110101200001011234", account.realId);
        assertTrue(RealNameManager.getInstance().isVerified());
        // The adult passes the minor check; the player stays logged in and the game reads the state.
        BN_Platform.getInstance().getUserInfo(activity, answer());
        waitFor(() -> code[0] == 1);
        assertEquals("1", msg[0].getString("is_real_name"));
        assertEquals("张三", msg[0].getString("real_name"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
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
