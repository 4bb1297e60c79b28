/*
 * Tests an init answer that carries both an update entry and a board entry. The shell shows the
 * update dialog first and the board dialog after the update dialog closes. The game view stays
 * detached until both are gone, and then the page loads from PlatformStandIn's /game/index.html.
 */
package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.widget.Button;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An init answer that asks for an optional update and a notice: both show before the page loads. */
@RunWith(RobolectricTestRunner.class)
public class InitDialogsTest {

    /**
     * Adds both entries to the init answer before any activity starts; LinkedHashMap keeps their
     * keys in insertion order.
     */
    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn standIn = PlatformStandIn.get().pointSdkAt();
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("status", "1");
        update.put("link", standIn.url() + "/update/game.apk");
        update.put("msg", "<p>新版本 1.6.9</p>");
        update.put("update_type", "0");
        Map<String, Object> board = new LinkedHashMap<>();
        board.put("status", "1");
        board.put("msg", "<p>今晚 22:00 停服维护</p>");
        board.put("board_type", "0");
        standIn.init.content.put("update", update);
        standIn.init.content.put("board", board);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    @Test
    public void optionalUpdateThenNoticeAreShownAndClosedBeforeTheGameLoads() throws Exception {
        GameWebViewActivity game = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());

        waitFor(() -> game.getFragmentManager().findFragmentByTag("updata_dialog") != null);
        DialogFragment update = (DialogFragment) game.getFragmentManager().findFragmentByTag("updata_dialog");
        Button later = update.getDialog().findViewById(UIManager.getID(game, BnR.Id.btnClose));
        assertEquals("下次再说", later.getText().toString());
        // While the update dialog shows, the game view is not attached.
        assertNull(game.gameView.getParent());
        // Closing with "下次再说" lets the shell go on to the board.
        later.performClick();

        waitFor(() -> game.getFragmentManager().findFragmentByTag("board_dialog") != null);
        DialogFragment board = (DialogFragment) game.getFragmentManager().findFragmentByTag("board_dialog");
        // The board also holds back the page.
        assertNull(game.gameView.getParent());
        board.getDialog().findViewById(UIManager.getID(game, BnR.Id.ivClose)).performClick();

        // Closing the board with its close icon is the last step before the view is attached and
        // the page loaded.
        waitFor(() -> game.gameView.getParent() != null);
        assertEquals(PlatformStandIn.get().url() + "/game/index.html",
                shadowOf((android.webkit.WebView) game.gameView.getView()).getLastLoadedUrl());
    }
}
