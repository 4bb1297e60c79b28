/*
 * Robolectric tests for the floating ball. A single GameWebViewActivity is started and logged in
 * once per class and kept in static fields, so each test inherits wherever the previous one left
 * the ball. Tests reach the ball through loggedInBall, usually via readyBall. They drive it with
 * MotionEvents given in screen coordinates and advance the main looper with idle or idleFor, so
 * delayed work such as tucking, sliding and server requests can run. Assertions read the ball's
 * WindowManager.LayoutParams, the popups and dialogs it opens, and the requests the server
 * recorded.
 */
package com.jaltano.bn.bnfloat;

import static com.jaltano.testing.GameShell.ballView;
import static com.jaltano.testing.GameShell.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;
import com.jaltano.testing.GameShell;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The floating ball after the login check, driven from the game page and by touches on the ball. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Static so it outlives each test instance; null means the class has not yet started and
     * logged in.
     */
    private static GameWebViewActivity activity;
    /**
     * Session id from the first page login, used in every test to fetch a fresh token for the
     * login check.
     */
    private static String sid;
    /** The ball's size: 48dp. */
    private static int FULL;
    /**
     * JUnit builds a new test instance per method, so each test gets its own JavaInterface.
     */
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        // Runs before any activity is built, so the init content with auto_reg and open_redot set
        // to "1" is in place when the SDK first starts.
        PlatformStandIn.get().pointSdkAt();
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        PlatformStandIn.get().init.content.put("open_redot", "1");
    }

    private static int id(String name) {
        return UIManager.getID(activity, name);
    }

    /**
     * The shell's start and a silent registration from the page (once), then the game server's login check, which
     * shows the ball. The phone has an accelerometer (Robolectric forgets it and its listeners after each test).
     */
    private View loggedInBall() throws Exception {
        // Only the first call starts the activity and logs in; later calls go straight to the
        // login check.
        if (activity == null) {
            activity = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());
            JSONObject login = GameShell.pageLogin(activity, page);
            assertEquals(0, login.getInt("code"));
            sid = login.getString("sid");
        }
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Added only when missing, so a second call within one test does not register a second
        // accelerometer.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        // The request count is taken before the check so the wait below can spot a new one; for
        // example, 3 recorded means waiting for a fourth.
        int checks = PlatformStandIn.get().requests("/account/info").size();
        String token = PlatformStandIn.get().account.tokenFor(sid);
        GameShell.loginRsp(page, token);
        waitFor(() -> PlatformStandIn.get().requests("/account/info").size() > checks);
        assertEquals(7, GameShell.pageResult(activity, "sdkLoginRspCallBack").getInt("code"));
        GameShell.seenCall = null;
        waitFor(() -> FloatWindowManager.getInstance().getFloatView() != null && ballView().getParent() != null
                && ballView().getVisibility() == View.VISIBLE);
        // Computed only after the ball shows, from the activity's own display metrics.
        FULL = Math.round(activity.getResources().getDisplayMetrics().density * 48);
        return ballView();
    }

    private static WindowManager.LayoutParams params(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private static int screenWidth() {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /** A finger at a screen point; the event's own coordinates are those inside the ball's window. */
    private static void touch(View ball, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // Shifts screen coordinates into the ball's window; with the window at (500, 150), a
        // finger at (524, 174) reaches the view as (24, 24).
        event.offsetLocation(-params(ball).x, -params(ball).y);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Grabs the ball at its centre and moves the finger to a point, a step at a time; true to lift it there. */
    private static void drag(View ball, float toX, float toY, boolean lift) {
        // FULL / 6 is the middle of a tucked ball's visible third, so the grab lands on the ball
        // whether it is whole or tucked; at FULL 144 that is 24 px in.
        float fromX = params(ball).x + FULL / 6f;
        float fromY = params(ball).y + FULL / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Five equal steps with an idle after each, so the ball handles every move before the
        // next; from x 24 to 324 the steps are 60 px.
        for (int i = 1; i <= 5; i++) {
            touch(ball, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (lift) {
            touch(ball, MotionEvent.ACTION_UP, toX, toY);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void flipPhone() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A z reading of -9.8 means face down and +9.8 face up; sending them half a second apart
        // makes the flip.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ball shown, whole and away from the edges, as each test starts. */
    private View readyBall() throws Exception {
        View ball = loggedInBall();
        // Two moves: a ball that an earlier test left at the spot would take a single move there for a tap.
        drag(ball, screenWidth() / 3f, 250, true);
        drag(ball, screenWidth() / 3f, 150, true);
        // After a lifted drag, the ball is back to full width.
        assertEquals(FULL, params(ball).width);
        return ball;
    }

    @Test
    public void ballShowsAfterLoginCheckAtLeftEdgeAndTucksIn() throws Exception {
        View ball = loggedInBall();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // The ball first appears halfway down the display, at the left edge.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight() / 2, params(ball).y);
        assertEquals(0, params(ball).x);

        // 3 s later it tucks into the edge it sits at: a third of it shows.
        waitFor(() -> params(ball).width == FULL / 3);
        // Tucking at the left edge shrinks only the width; x stays 0.
        assertEquals(0, params(ball).x);
    }

    @Test
    public void releasedBallSlidesToTheNearerEdgeAndDraggingPastAnEdgeTucksAtOnce() throws Exception {
        View ball = readyBall();
        drag(ball, screenWidth() * 0.7f, 150, true);
        int released = params(ball).x;
        // Just under 3 s after release, the ball has not moved yet.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertEquals(released, params(ball).x);
        waitFor(() -> params(ball).width == FULL / 3);
        // It ends tucked on the right edge, which is nearer to 0.7 of the width; for example 1080
        // - 48 = 1032.
        assertEquals(screenWidth() - FULL / 3, params(ball).x);

        drag(ball, screenWidth() / 3f, 150, true);
        assertEquals(FULL, params(ball).width);
        // No lift here: crossing the left edge is enough for the ball to tuck.
        drag(ball, -FULL, 150, false);
        waitFor(() -> params(ball).width == FULL / 3);
        assertEquals(0, params(ball).x);
    }

    @Test
    public void droppedOnTheBottomTargetTheBallHidesOnlyOnConfirmAndFlippingThePhoneBringsItBack() throws Exception {
        for (boolean confirm : new boolean[]{false, true}) {
            View ball = readyBall();
            // Holding the ball without lifting brings up the bottom target popup, showing its
            // first prompt image.
            drag(ball, 100, 300, false);
            PopupWindow target = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(target.isShowing());
            View zone = target.getContentView().findViewById(id(BnR.Id.rlContent));
            ImageView icon = target.getContentView().findViewById(id(BnR.Id.ivContent));
            assertEquals(UIManager.getDrawable(activity, BnR.Drawable.floatHidePromptOne), shadowOf(icon.getDrawable()).getCreatedFromResId());

            int[] at = new int[2];
            zone.getLocationOnScreen(at);
            drag(ball, at[0] + zone.getWidth() / 2f, at[1] + zone.getHeight() / 2f, false);
            // The finger moves on until the ball's centre is over the target's.
            int[] centre = FloatWindowManager.getInstance().getFloatView().getCenterLocation();
            // The finger moves on by the offset between the zone centre and the ball centre: with
            // the zone centre at 540 and the ball centre at 520, x = 540 + 20 = 560.
            float x = 2 * at[0] + zone.getWidth() - centre[0];
            float y = 2 * at[1] + zone.getHeight() - centre[1];
            // Two moves, 1 px apart in y, end at the computed point.
            for (int i = 0; i < 2; i++) {
                touch(ball, MotionEvent.ACTION_MOVE, x, y + i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(UIManager.getDrawable(activity, BnR.Drawable.floatHidePromptTwo), shadowOf(icon.getDrawable()).getCreatedFromResId());
            touch(ball, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(target.isShowing());
            DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("float_hide_dialog");
            assertNotNull(ask);
            // Which dialog button is clicked depends on confirm; only the confirm round hides the
            // ball.
            ask.getDialog().findViewById(id(confirm ? BnR.d.q : BnR.d.p)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(confirm ? View.GONE : View.VISIBLE, ball.getVisibility());
        }
        // The loop leaves the ball hidden, and flipping the phone shows it again.
        flipPhone();
        // ballView() is read again rather than reusing the loop's local view.
        assertEquals(View.VISIBLE, ballView().getVisibility());
    }

    @Test
    public void redDotShowsOnlyWhenTheServerHasANewerMessageAndATapClearsIt() throws Exception {
        int before = PlatformStandIn.get().requests("/account/reddot").size();
        View ball = readyBall();
        waitFor(() -> PlatformStandIn.get().requests("/account/reddot").size() > before);
        // The red dot is the ball's second child.
        View dot = ((ViewGroup) ball).getChildAt(1);
        List<PlatformStandIn.Request> asked = PlatformStandIn.get().requests("/account/reddot");
        assertFalse(asked.isEmpty());
        String userId = asked.get(asked.size() - 1).param("user_id");
        // The first red dot request carries max_id "0".
        assertEquals("0", asked.get(asked.size() - 1).param("max_id"));
        // Gives the red dot answer 200 ms to apply before checking that the dot stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, dot.getVisibility());

        // The server stores a newer message for this user and returns its id.
        long news = PlatformStandIn.get().floatMenu.post(userId);
        // Setting the role makes the SDK ask again, now sending the role level "12".
        page.sdkInitRole("{\"rid\":\"r1\",\"rl\":\"12\",\"sid\":\"s1\"}");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        asked = PlatformStandIn.get().requests("/account/reddot");
        assertEquals("12", asked.get(asked.size() - 1).param("role_level"));

        // A down and up at the same point, 10 px into the ball, count as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, params(ball).x + 10, params(ball).y + 10);
        touch(ball, MotionEvent.ACTION_UP, params(ball).x + 10, params(ball).y + 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        File cache = new File(Environment.getExternalStorageDirectory(), "jaltano/sdk/float/1001");
        String uid = LoginSDK.getInstance().getLoginData().user_id;
        // The cache file holds JSON keyed by user id, whose reddotId is now the new message id.
        assertEquals(news, new JSONObject(new String(Files.readAllBytes(cache.toPath()), "UTF-8")).getJSONObject(uid).getLong("reddotId"));
        assertEquals(news, FloatWindowManager.getInstance().getReddotMaxId());
        // The tap opens the menu once the account info is back; closed here, it can't open over the next test's ball.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("float_details_dialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("float_details_dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
