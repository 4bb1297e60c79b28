/*
 * Full-screen launch screen that shows the app's launcher icon centred on white for two seconds,
 * then finishes with a fixed result code. Its layout is built in code, so it needs no layout
 * resource. The back key is swallowed, so only the timer closes it.
 */
package com.jaltano.h5sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 闪屏，结束时以 1234 返回 GameWebViewActivity
 */
public class SplashScreenActivity extends Activity {

    private static final int RESULT_SPLASH = 1234;
    /**
     * Delay in milliseconds, passed to postDelayed.
     */
    private static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        ImageView icon = new ImageView(this);
        // The app's own launcher icon resource id, so no extra SDK drawable is needed.
        icon.setImageResource(getApplicationInfo().icon);
        layout.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSplash();
            }
        }, SPLASH_TIME);
    }

    @Override
    public void onBackPressed() {
        // 闪屏期间不响应返回键
    }

    private void finishSplash() {
        // The delayed Runnable is never cancelled. If the activity is already finishing when it
        // fires, this check avoids a second setResult and finish.
        if (isFinishing()) {
            return;
        }
        // setResult has to come before finish() for the caller's onActivityResult to receive the
        // code.
        setResult(RESULT_SPLASH);
        finish();
    }
}
