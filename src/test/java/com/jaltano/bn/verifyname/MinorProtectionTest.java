/*
 * Verifies a minor with the server timer on and steps the main looper's clock one minute at a
 * time. Each step checks the /account/reportReal request it sends and the hint that follows: first
 * the limit notice, then the reminder one minute before the limit, then the expiry. The class
 * seeds the rules on the STAND_IN platform once, before the test logs in.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Minor protection on the server timer: the online-time report, the one-minute tick, its reminder and the limit. */
@RunWith(RobolectricTestRunner.class)
public class MinorProtectionTest extends RealNameTestBase {
    @BeforeClass
    public static void setRules() {
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        STAND_IN.realName.verifyV3.put("is_adult", "0");
        // A two-hour limit is 120 minutes, and child_tip_min at 1 puts the reminder at 119, one
        // tick after the platform's 118.
        STAND_IN.realName.verifyV3.put("child_limit_hour", "2");
        STAND_IN.realName.verifyV3.put("child_tip_min", "1");
        // The server time set below, 15:00, falls outside the span from 22:00 to 08:00.
        STAND_IN.realName.verifyV3.put("rest_time", "22:00,08:00");
        // The platform's clock reads today, as the phone's does.
        STAND_IN.realName.serverTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 15:00:00";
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
        // The report sent on verifying carries 0, not the platform's 118. The 118 shows up only
        // after the first tick, as 119.
        assertEquals("0", reports.get(0).param("online_time"));
        assertEquals("1", reports.get(0).param("type"));
        hintButton().performClick();

        // Advances Robolectric's paused main looper by 60 seconds, so the one-minute tick runs
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> hintText().contains("您今天的时间已累计119分钟"));
        assertEquals("119", STAND_IN.requests("/account/reportReal").get(1).param("online_time"));
        assertEquals("关闭提醒", hintButton().getText().toString());
        hintButton().performClick();

        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        // The second tick reaches 120 minutes, the full 2.0 hours, and the hint button now offers
        // only exit.
        waitFor(() -> hintText().contains("每日游戏时间不能超过2.0小时，您今天的时间已超时"));
        assertEquals("退出游戏", hintButton().getText().toString());
        // The tick has stopped: no report follows the limit.
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        idle();
        // There are three reports: one on verifying, one at 119 and one at 120. The 120 seconds
        // idled after the limit added none.
        assertEquals(3, STAND_IN.requests("/account/reportReal").size());
    }
}
