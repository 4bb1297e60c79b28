/*
 * Logs in a visitor and follows the countdown of unverified play: the opening prompt, a reminder
 * one minute before the 15-minute limit, the expiry, and then verifying from the expiry hint.
 * Before play starts, the test writes a record dated yesterday to the per-app, per-user local
 * file, to show that only today's minutes count. It ends by checking that verifying cleared the
 * countdown and sent a single bind request.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.verifyname.entity.DailyPlayRecord;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A visitor's prompt, the countdown of unverified play with its reminder and expiry, and verifying at expiry. */
@RunWith(RobolectricTestRunner.class)
public class VisitorCountdownTest extends RealNameTestBase {
    @BeforeClass
    public static void setRules() {
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        STAND_IN.realName.verifyV3.put("is_visitor", "1");
        STAND_IN.realName.verifyV3.put("is_adult", "1");
        STAND_IN.realName.verifyV3.put("not_verify_limit_witch", "1");
        STAND_IN.realName.verifyV3.put("visitor_tip_cnt", "1");
        // 0.25 hours is 15 minutes, the limit named in the first hint. With not_verify_tip_min at
        // 1, the reminder is due at 14.
        STAND_IN.realName.verifyV3.put("not_verify_limit_hour", "0.25");
        STAND_IN.realName.verifyV3.put("not_verify_tip_min", "1");
    }

    @Test
    public void visitorPlaysUnverifiedUntilTheLimitThenVerifies() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        waitFor(() -> hintText().contains("充值功能和15分钟游戏时长限制"));
        assertEquals("立即认证", hintButton().getText().toString());
        // Yesterday's 14 minutes are not counted toward today's limit.
        DailyPlayRecord yesterday = FloatCusserDefaultLayout.createDefaultRecord();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.year = day.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to store a month that starts at 1.
        yesterday.month = day.get(Calendar.MONTH) + 1;
        yesterday.day = day.get(Calendar.DAY_OF_MONTH);
        yesterday.onlineMinutes = 14;
        // Written after login, because the folder uses the app id and the file name uses the
        // logged-in user_id.
        BnFileUtils.saveJsonToFile(BnFileUtils.getSDCardPath("jaltano") + "/sdk/verifyname/v3/" + SdkManager.getInstance().getSdkInfo().appId,
                LoginSDK.getInstance().getLoginData().user_id, new Gson().toJson(yesterday));
        leftButton().performClick();

        // Fourteen virtual minutes bring today's count to 14. Adding yesterday's 14 would make 28,
        // past the limit, so a hint that reads 14 shows the old record was left out.
        shadowOf(Looper.getMainLooper()).idleFor(14, TimeUnit.MINUTES);
        waitFor(() -> hintText().contains("不能超过15分钟。您今天的游戏时间已累计14分钟"));
        leftButton().performClick();
        assertFalse(RealNameManager.getInstance().isVerified());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        waitFor(() -> hintText().contains("不能超过15分钟。您今天的游戏时间已超时"));
        // At expiry the left button offers exit, and the hint button leads to the verification
        // form.
        assertEquals("退出游戏", leftButton().getText().toString());
        hintButton().performClick();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        assertEquals("退出游戏", ((Button) view(BnR.id.action_button)).getText().toString());
        ((EditText) view(BnR.id.real_name_input)).setText("赵六");
        ((EditText) view(BnR.id.id_number_input)).setText("110101199501011234");
        view(BnR.id.submit_button).performClick();
        waitFor(() -> verifyDialog() == null);
        assertTrue(RealNameManager.getInstance().isVerified());
        // countdownState back at 0 shows that verifying ended the countdown.
        assertEquals(0, RealNameManager.getInstance().countdownState);
        assertEquals(1, STAND_IN.requests("/account/bindReal").size());
    }
}
