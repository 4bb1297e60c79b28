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
import android.widget.TextView;

import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.ui.GameProtocolDialog;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.standin.PlatformStandIn;

import java.util.HashMap;
import java.util.Map;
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

/** The check before a pay: real name first, then the platform's answer to /api/preRequest. */
@RunWith(RobolectricTestRunner.class)
public class PayCheckTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private Activity activity;
    private final int[] code = {-1};
    private final JSONObject[] msg = {null};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
        Map<String, Object> v3 = new HashMap<>();
        v3.put("open", "1");
        v3.put("fork_limit_pay", "1");
        STAND_IN.init.content.put("is_verify_v3", v3);
        // A visitor whose prompts for today are used up plays on unverified.
        STAND_IN.realName.verifyV3.put("is_visitor", "1");
        STAND_IN.realName.verifyV3.put("not_verify_limit_witch", "1");
        STAND_IN.realName.verifyV3.put("visitor_tip_cnt", "0");
        STAND_IN.realName.verifyV3.put("not_verify_limit_hour", "2");
        STAND_IN.realName.payLimit = 100;
    }

    @Test
    public void onlyAVerifiedPlayerThatThePlatformAllowsGoesOnToPay() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        BN_Platform.getInstance().buy(activity, order("6"), answer());
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.action_button) != null);
        assertEquals("暂不充值", ((Button) view(BnR.id.action_button)).getText().toString());
        view(BnR.id.action_button).performClick();
        waitFor(() -> code[0] == 33);
        assertEquals("支付失败", msg[0].getString("msg"));
        assertTrue(STAND_IN.requests("/api/preRequest").isEmpty());

        // The game pushes the real name it holds itself.
        HashMap<String, Object> user = new HashMap<>();
        user.put("real_name", "王五");
        user.put("real_id", "110101199001011234");
        BN_Platform.getInstance().updateUserInfo(activity, user);
        assertTrue(RealNameManager.getInstance().isVerified());

        BN_Platform.getInstance().buy(activity, order("648.5"), answer());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("单笔充值不能超过100元", ((TextView) refusal.findViewById(UIManager.getID(activity, BnR.Id.yhTvContent))).getText().toString());
        refusal.findViewById(UIManager.getID(activity, BnR.Id.btnRight)).performClick();
        waitFor(() -> code[0] == 33);
        assertEquals("充值失败，单笔充值不能超过100元", msg[0].getString("msg"));
        assertEquals("648", STAND_IN.requests("/api/preRequest").get(0).param("total_fee"));

        BN_Platform.getInstance().buy(activity, order("6"), answer());
        waitFor(() -> BnSdkStateManager.getInstance().getBuyState() == 1);
        assertEquals(2, STAND_IN.requests("/api/preRequest").size());
        assertEquals(-1, code[0]);
    }

    private static HashMap<String, Object> order(String amount) {
        HashMap<String, Object> order = new HashMap<>();
        for (String key : new String[]{"cp_order_id", "role_id", "role_name", "role_level", "vip_level", "server_id",
                "server_name", "product_count", "product_name", "product_type", "product_id", "desc", "rate", "notify_url"}) {
            order.put(key, key.equals("notify_url") ? "http://game.example/notify" : "1");
        }
        order.put("amount", amount);
        return order;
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
