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
import com.jaltano.standin.PlatformStandIn;

import java.util.ArrayList;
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

import prj.iyinghun.platform.sdk.iapi.ICallback;

/** The game's real-name calls: show the screen, read the state, listen for the result. */
@RunWith(RobolectricTestRunner.class)
public class GameRealNameCallsTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private Activity activity;
    private final int[] code = {-1};
    private final JSONObject[] msg = {null};

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
        // Version 3 with the optional gate, which the account info gives no showings of.
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "2"));
        STAND_IN.realName.verifyV3.put("is_adult", "1");
    }

    @Test
    public void gameShowsTheScreenReadsTheStateAndHearsTheResult() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BN_Platform.getInstance().showRealName(activity, answer());
        assertEquals(0, code[0]);
        login();
        assertEquals(null, verifyDialog());
        BN_Platform.getInstance().getUserInfo(activity, answer());
        waitFor(() -> code[0] == 1);
        assertEquals("0", msg[0].getString("is_real_name"));
        List<Object[]> heard = new ArrayList<>();
        BN_Platform.getInstance().setOnRnListener(activity, (c, m) -> heard.add(new Object[]{c, m}));

        BN_Platform.getInstance().showRealName(activity, answer());
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.action_button) != null);
        assertEquals("下次再说", ((Button) view(BnR.id.action_button)).getText().toString());
        view(BnR.id.action_button).performClick();
        waitFor(() -> code[0] == 0);
        assertEquals("实名认证取消", msg[0].getString("msg"));
        assertTrue(heard.isEmpty());

        BN_Platform.getInstance().showRealName(activity, answer());
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        ((EditText) view(BnR.id.real_name_input)).setText("李四");
        ((EditText) view(BnR.id.id_number_input)).setText("110101200501011234");
        view(BnR.id.submit_button).performClick();
        waitFor(() -> code[0] == 1);
        assertEquals("完成实名认证", msg[0].getString("msg"));
        assertEquals(1, heard.size());
        assertEquals(1, heard.get(0)[0]);
        assertEquals("李四", ((JSONObject) heard.get(0)[1]).getString("real_name"));
        assertEquals("110101200501011234", ((JSONObject) heard.get(0)[1]).getString("real_id"));

        BN_Platform.getInstance().showRealName(activity, answer());
        assertEquals(2, code[0]);
        BN_Platform.getInstance().getUserInfo(activity, answer());
        assertEquals("1", msg[0].getString("is_real_name"));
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
