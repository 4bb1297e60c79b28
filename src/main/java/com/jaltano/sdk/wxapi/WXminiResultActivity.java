package com.jaltano.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jaltano.sdk.statistics.BnLog;

/**
 * Opened by the WeChat entry activity when WeChat returns from the pay mini program; it closes at
 * once so the game, with the pay dialog, is shown again.
 */
public class WXminiResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish in onCreate means no layout is ever shown; the activity below comes back to the
        // front.
        super.onCreate(savedInstanceState);
        BnLog.d("WXminiResultActivity", "back from wx mini");
        finish();
    }
}
