/*
 * Turns on BN_BN_OPEN_TIMER-free setup is not used here: the test sets BN_OPEN_TIMER in the
 * manifest meta-data and feeds PlatformStandIn a real-name answer for an unverified visitor. It
 * then checks the timer float: absent after the page login, shown at zero once the login check is
 * handed back, one minute higher per 60 s of looper time, and removed on logout with its text
 * frozen. timerView reads the float's view by reflection.
 */
package com.jaltano.bn.bnfloat;

import static com.jaltano.testing.GameShell.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bn.bnfloat.widget.BaseFloatWindow;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.standin.PlatformStandIn;
import com.jaltano.testing.GameShell;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The timer float of a game built with BN_OPEN_TIMER: an unverified visitor's play time, from the login check to logout. */
@RunWith(RobolectricTestRunner.class)
public class TimerFloatTest {
    /**
     * Shared by class setup and the test, so the setup answers are in place before the activity
     * starts.
     */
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
        activity = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());
        String sid = GameShell.pageLogin(activity, page).getString("sid");
        // The page login alone shows no timer. The float waits for the login check.
        assertNull(timerView());

        String token = STAND_IN.account.tokenFor(sid);
        GameShell.loginRsp(page, token);
        waitFor(() -> timerView() != null && timerView().getParent() != null);
        View timer = timerView();
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("累计在线时长：\n0小时0分", text(timer));

        // Each 60 s of looper time moves the shown minutes on by one.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> text(timer).equals("累计在线时长：\n0小时1分"));
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> text(timer).equals("累计在线时长：\n0小时2分"));

        // Logging out takes the float away and stops its count.
        page.sdkLogout();
        waitFor(() -> timer.getParent() == null && timerView() == null);
        // Two more minutes pass after logout, but the detached view keeps showing 2 minutes, so
        // its count has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        assertEquals("累计在线时长：\n0小时2分", text(timer));
        assertNull(timerView());
    }

    /** The timer float's window content, or null while there is none. */
    private static View timerView() {
        try {
            // Reads TimerFloatManager's private floatView, then BaseFloatWindow's field of the
            // same name inside it. A reflection failure becomes an AssertionError, so the test
            // fails instead of seeing null.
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
        // The timer's first child is the TextView that holds the play time.
        return ((TextView) ((ViewGroup) timer).getChildAt(0)).getText().toString();
    }
}
