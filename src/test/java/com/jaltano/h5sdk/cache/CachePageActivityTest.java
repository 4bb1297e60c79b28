/*
 * Checks the cache page activity against PlatformStandIn. With PAGE_URL pointed at its
 * /game/index.html, the activity must load that URL. Its view client's shouldInterceptRequest must
 * serve the page with the game.js script tag, giving the same body on a second request.
 */
package com.jaltano.h5sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jaltano.standin.PlatformStandIn;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CachePageActivityTest {

    @BeforeClass
    public static void pointAtStandIn() {
        // Set before any activity is built, because the test expects exactly this URL as the load.
        MainActivity.PAGE_URL = PlatformStandIn.get().pointSdkAt().url() + "/game/index.html";
    }

    private static String body(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getData().transferTo(out);
        // Reads the whole response stream as UTF-8, consuming it, so each call needs a fresh
        // response.
        return out.toString("UTF-8");
    }

    @Test
    public void pageIsLoadedAndServedThroughTheClientEachTime() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first content child is unwrapped with getView() to reach the android.webkit.WebView
        // whose shadow records the loads and clients.
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView view = (WebView) x5.getView();
        ShadowWebView engine = shadowOf(view);
        assertEquals(MainActivity.PAGE_URL, engine.getLastLoadedUrl());

        // the WebView engine's part: it asks the client for the page before fetching it itself
        String first = body(engine.getWebViewClient().shouldInterceptRequest(view, MainActivity.PAGE_URL));
        String second = body(engine.getWebViewClient().shouldInterceptRequest(view, MainActivity.PAGE_URL));
        assertTrue(first.contains("<script src=\"game.js\">"));
        assertEquals(first, second);
    }
}
