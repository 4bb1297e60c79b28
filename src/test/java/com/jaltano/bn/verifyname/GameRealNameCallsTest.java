/*
 * Runs the game-facing real-name calls of BN_Platform on a plain Activity, in a fixed order. It
 * calls showRealName before login and getUserInfo before verification, then showRealName twice:
 * once cancelled and once submitted. Both calls are repeated once the player is verified. Each
 * call reports through an answer() callback, whose code and msg the test reads. setOnRnListener
 * hears only the successful submission.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.platform.BN_Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's real-name calls: show the screen, read the state, listen for the result. */
@RunWith(RobolectricTestRunner.class)
public class GameRealNameCallsTest extends RealNameTestBase {
    @BeforeClass
    public static void setRules() {
        // Version 3 with the optional gate, which the account info gives no showings of.
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "2"));
        STAND_IN.realName.verifyV3.put("is_adult", "1");
    }

    @Test
    public void gameShowsTheScreenReadsTheStateAndHearsTheResult() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before login, showRealName answers at once with code 0 and shows no dialog.
        BN_Platform.getInstance().showRealName(activity, answer());
        assertEquals(0, code[0]);
        login();
        // Under the optional gate, login itself shows no verification dialog.
        assertEquals(null, verifyDialog());
        BN_Platform.getInstance().getUserInfo(activity, answer());
        // getUserInfo answers asynchronously with code 1 and is_real_name "0" while unverified.
        waitFor(() -> code[0] == 1);
        assertEquals("0", msg[0].getString("is_real_name"));
        List<Object[]> heard = new ArrayList<>();
        BN_Platform.getInstance().setOnRnListener(activity, (c, m) -> heard.add(new Object[]{c, m}));

        BN_Platform.getInstance().showRealName(activity, answer());
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.action_button) != null);
        // In optional mode the action button reads 下次再说. Tapping it cancels with code 0 and does
        // not call the listener.
        assertEquals("下次再说", ((Button) view(BnR.id.action_button)).getText().toString());
        view(BnR.id.action_button).performClick();
        waitFor(() -> code[0] == 0);
        assertEquals("实名认证取消", msg[0].getString("msg"));
        assertTrue(heard.isEmpty());

        BN_Platform.getInstance().showRealName(activity, answer());
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        ((EditText) view(BnR.id.real_name_input)).setText("李四");
        ((EditText) view(BnR.id.id_number_input)).setText("110101200501011234");
        // Submitting a name and an ID number succeeds with code 1. The listener gets code 1 with
        // the entered values as real_name and real_id.
        view(BnR.id.submit_button).performClick();
        waitFor(() -> code[0] == 1);
        assertEquals("完成实名认证", msg[0].getString("msg"));
        assertEquals(1, heard.size());
        assertEquals(1, heard.get(0)[0]);
        assertEquals("李四", ((JSONObject) heard.get(0)[1]).getString("real_name"));
        assertEquals("110101200501011234", ((JSONObject) heard.get(0)[1]).getString("real_id"));

        BN_Platform.getInstance().showRealName(activity, answer());
        // Once verified, showRealName answers 2 at once, and getUserInfo reports is_real_name "1"
        // without waiting.
        assertEquals(2, code[0]);
        BN_Platform.getInstance().getUserInfo(activity, answer());
        assertEquals("1", msg[0].getString("is_real_name"));
    }
}
