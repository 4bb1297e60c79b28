/*
 * Tests the version-2 form that can be put off. Login shows it with a "下次再说" button. After the
 * player dismisses it, the main looper is advanced until the online-time hint appears, and the
 * hint's right button reopens the form without the put-off option. Binding there makes getUserInfo
 * report the name.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.platform.BN_Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The version-2 flow: the form that may be put off, the online timer of an unverified account, and its hint. */
@RunWith(RobolectricTestRunner.class)
public class RealNameV2Test extends RealNameTestBase {
    @BeforeClass
    public static void setRules() {
        Map<String, Object> v2 = new HashMap<>();
        v2.put("open", "1");
        // The value 0.25 is read as hours, which is 15 minutes, matching the "0.25小时" in the hint
        // text the test waits for.
        v2.put("enter", 0.25);
        STAND_IN.init.content.put("is_verify", v2);
    }

    @Test
    public void putOffFormThenTheTimerAsksAgainAfterTheHoursAllowed() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.action_button) != null);
        assertEquals("下次再说", ((Button) view(BnR.id.action_button)).getText().toString());
        view(BnR.id.action_button).performClick();
        waitFor(() -> verifyDialog() == null);

        // Ten minutes is under the 15 allowed, so no hint shows yet.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES);
        idle();
        assertEquals("", hintText());
        // Five more minutes makes 15, which reaches the limit.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        waitFor(() -> hintText().contains("您的在线时长已经超过0.25小时"));
        assertEquals("退出游戏", leftButton().getText().toString());
        hintButton().performClick();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        // Reopened from the hint, the form offers exit instead of putting it off.
        assertEquals("退出游戏", ((Button) view(BnR.id.action_button)).getText().toString());
        ((EditText) view(BnR.id.real_name_input)).setText("孙七");
        ((EditText) view(BnR.id.id_number_input)).setText("110101198001011234");
        view(BnR.id.submit_button).performClick();
        waitFor(() -> verifyDialog() == null);
        BN_Platform.getInstance().getUserInfo(activity, answer());
        waitFor(() -> code[0] == 1);
        assertEquals("孙七", msg[0].getString("real_name"));
    }
}
