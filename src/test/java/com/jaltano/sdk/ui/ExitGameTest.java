/*
 * Checks the exit flow when an exit ad is configured. After launch the SDK downloads the exit
 * picture, and BN_Platform.exit shows a dialog, under the user_agreement_dialog tag, with that
 * picture in place of the hint text. Clicking the picture opens the landing URL without ending the
 * exit, and the left button reports code 27 through the exit callback. launch and waitFor are
 * imported from UpdateDownloadTest.
 */
package com.jaltano.sdk.ui;

import static com.jaltano.sdk.ui.UpdateDownloadTest.launch;
import static com.jaltano.sdk.ui.UpdateDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExitGameTest.ShadowFileImageDecoder.class)
public class ExitGameTest {
    /**
     * Robolectric's legacy ImageDecoder shadow lacks the file-descriptor form SDK 35 uses for ImageView.setImageURI;
     * this one reads the file as a stream, which that shadow decodes.
     */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
                throws IOException {
            // Wraps the descriptor in a FileInputStream and hands it to the stream form of
            // nCreate, with a 16 KiB (16 × 1024 bytes) buffer.
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
        }
    }

    private static final String LANDING = "http://ad.example/landing";

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn standIn = PlatformStandIn.get().pointSdkAt();
        // The exit_ad entry holds status "1", the picture URL served by PlatformStandIn, and the
        // landing URL that the picture opens.
        Map<String, Object> exitAd = new HashMap<>();
        exitAd.put("status", "1");
        exitAd.put("img", standIn.pay.exitPictureUrl);
        exitAd.put("url", LANDING);
        standIn.init.content.put("exit_ad", exitAd);
    }

    @Test
    public void exitShowsTheExitPictureAndLeavingReports27() throws Exception {
        GameWebViewActivity activity = launch();
        waitFor(() -> activity.gameView.getParent() != null);
        // The picture path is set once the download is saved, and its file must not be empty.
        waitFor(() -> BnSdkData.getInstance().getExitGamePicPath() != null);
        assertTrue(new File(BnSdkData.getInstance().getExitGamePicPath()).length() > 0);

        List<Integer> codes = new ArrayList<>();
        List<JSONObject> data = new ArrayList<>();
        BN_Platform.getInstance().exit(activity, (code, info) -> {
            codes.add(code);
            data.add(info);
        });
        // The exit dialog is found by the user_agreement_dialog tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null);
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog")).getView();
        ImageView picture = dialog.findViewById(UIManager.getID(activity, BnR.Id.ivAdvertisement));
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The drawable is present only if ShadowFileImageDecoder can decode the downloaded file.
        assertNotNull(picture.getDrawable());
        assertEquals(View.GONE, dialog.findViewById(UIManager.getID(activity, BnR.Id.tvHintYh)).getVisibility());

        picture.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started earlier, so intents without ACTION_VIEW are
        // skipped until the browser one is found.
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LANDING, browser.getDataString());
        // The ad click leaves the exit callback uncalled.
        assertTrue(codes.isEmpty());

        dialog.findViewById(UIManager.getID(activity, BnR.Id.btnLeft)).performClick();
        // Idles so that the callback posted by the left button has run before the codes are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(27), codes);
        assertEquals("退出游戏", data.get(0).getString("msg"));
    }
}
