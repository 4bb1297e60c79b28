package com.jaltano.bn.bnfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.bn.bnfloat.widget.BaseFloatWindow;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.HostLoop;
import java.lang.reflect.Field;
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

/** The timer float of a game built with BN_OPEN_TIMER: an unverified visitor's play time, from the login check to logout. */
@RunWith(RobolectricTestRunner.class)
public class TimerFloatTest {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    private GameWebViewActivity activity;
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        STAND_IN.init.content.put("auto_reg", "1");
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        // An unverified visitor with no prompts left: one hour of play, counted at once.
        STAND_IN.realName.verifyV3.put("is_visitor", "1");
        STAND_IN.realName.verifyV3.put("is_adult", "1");
        STAND_IN.realName.verifyV3.put("not_verify_limit_witch", "1");
        STAND_IN.realName.verifyV3.put("visitor_tip_cnt", "0");
        STAND_IN.realName.verifyV3.put("not_verify_limit_hour", "1");
    }

    @Test
    public void timerFloatShowsThePlayTimeAfterTheLoginCheckAdvancesEachMinuteAndGoesOnLogout() throws Exception {
        // The game is built with the timer on.
        ManifestUtils.getApplicationInfo().metaData.putString("BN_OPEN_TIMER", "true");
        activity = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 1234, null);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("permission") != null);
        DialogFragment tips = (DialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        ((Button) tips.getDialog().findViewById(UIManager.getID(activity, BnR.Id.osNextText))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(3809, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.gameView.getParent() != null);

        page.sdkLogin();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog")).dismiss();
        waitFor(() -> lastPageCall().startsWith("sdkLoginCallBack("));
        String sid = pageResult().getString("sid");
        assertNull(timerView());

        String token = STAND_IN.account.tokenFor(sid);
        page.sdkLoginRsp("{\"login_rsp\":\"{\\\"data\\\":{\\\"accessToken\\\":\\\"" + token + "\\\"}}\"}");
        waitFor(() -> timerView() != null && timerView().getParent() != null);
        View timer = timerView();
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("累计在线时长：\n0小时0分", text(timer));

        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> text(timer).equals("累计在线时长：\n0小时1分"));
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> text(timer).equals("累计在线时长：\n0小时2分"));

        // Logging out takes the float away and stops its count.
        page.sdkLogout();
        waitFor(() -> timer.getParent() == null && timerView() == null);
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        assertEquals("累计在线时长：\n0小时2分", text(timer));
        assertNull(timerView());
    }

    /** The timer float's window content, or null while there is none. */
    private static View timerView() {
        try {
            Field window = TimerFloatManager.class.getDeclaredField("floatView");
            window.setAccessible(true);
            Object floatWindow = window.get(TimerFloatManager.getInstance());
            if (floatWindow == null) {
                return null;
            }
            Field view = BaseFloatWindow.class.getDeclaredField("floatView");
            view.setAccessible(true);
            return (View) view.get(floatWindow);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View timer) {
        return ((TextView) ((ViewGroup) timer).getChildAt(0)).getText().toString();
    }

    private String lastPageCall() {
        String call = shadowOf((android.webkit.WebView) activity.gameView.getView()).getLastEvaluatedJavascript();
        return call == null ? "" : call;
    }

    private JSONObject pageResult() throws Exception {
        String call = lastPageCall();
        String quoted = call.substring(call.indexOf('(') + 1, call.length() - 1);
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }
}
