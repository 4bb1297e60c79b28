/*
 * Feeds VerifyDialogQueue a minor's rules with a curfew and a daily limit, moving the server clock
 * between runs. Each start() resets result, loads the rules into a new VerifyInfo and queues it.
 * The listener copies the outcome into result, from a pass or from the hint dialog's button. Times
 * inside 22:00-08:00 block play with a hint whose button ends with 1, and so does a missing
 * child_limit_hour; 08:01 passes with 0.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.utils.ManifestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The play-time rules as the server sends them: a curfew that spans midnight, and a missing daily limit. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeRulesTest extends RealNameTestBase {
    /**
     * Holds the last listener result, with -1 meaning none yet; start() resets it before each run.
     */
    private final int[] result = {-1};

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

        // 23:30, midnight and 07:59 all fall inside a curfew that wraps past midnight, so each
        // must block play until the button is tapped.
        for (String blocked : new String[]{"2026-12-14 23:30:00", "2026-12-15 00:00:00", "2026-12-15 07:59:00"}) {
            start(minor, blocked);
            waitFor(() -> hintText().contains("22:00-08:00不能登陆游戏"));
            assertEquals("退出游戏", hintButton().getText().toString());
            assertEquals(-1, result[0]);
            hintButton().performClick();
            assertEquals(1, result[0]);
        }
        start(minor, "2026-12-15 08:01:00");
        // One minute past the curfew's end passes with 0. The timer is then stopped and the hint
        // button tapped before the next case.
        waitFor(() -> result[0] == 0);
        ChildProtectManager.getInstance().stopTimer();
        hintButton().performClick();

        // With no daily limit set, play at noon is still refused as over the allowed time.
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
}
