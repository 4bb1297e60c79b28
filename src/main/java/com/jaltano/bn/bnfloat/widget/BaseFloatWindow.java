/*
 * Base class for a floating view placed in an Activity's own window through that Activity's
 * WindowManager. The constructor works only when the context is an Activity: it takes that
 * Activity's window manager, then calls the subclass hooks createView and then createLayoutParams.
 * addToWindow and removeFromWindow attach and detach the view under a lock on the instance.
 * showView and hideView post visibility changes to the main thread. Every public method catches
 * any Throwable and logs it, so failures never reach the caller, and windowState records the last
 * requested state.
 */
package com.jaltano.bn.bnfloat.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 悬浮窗的基类
 */
public abstract class BaseFloatWindow {

    protected Context context;
    protected View floatView;
    /**
     * Stays null when the context is not an Activity, and then addToWindow and removeFromWindow do
     * nothing.
     */
    protected volatile WindowManager windowManager;
    protected volatile WindowManager.LayoutParams layoutParams;
    // 0 已移除，1 已添加，2 显示，3 隐藏
    private volatile int windowState = 0;

    /**
     * createView runs before createLayoutParams, so the params hook can read fields the view hook
     * set. Subclass fields filled by these hooks must have no field initializers, because those
     * run after this constructor returns and would overwrite them.
     */
    public BaseFloatWindow(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
            floatView = createView();
            layoutParams = createLayoutParams();
        }
    }

    protected abstract View createView();

    protected abstract WindowManager.LayoutParams createLayoutParams();

    private static void logDebug(String msg) {
        BnLog.d("BnBaseFloatWindow", msg);
    }

    /**
     * 添加到窗体
     */
    public void addToWindow() {
        BnLog.d("BnBaseFloatWindow", "base float view add");
        try {
            // Locking on the instance keeps an add and a remove from running at the same time.
            synchronized (BaseFloatWindow.this) {
                if (windowManager != null) {
                    windowManager.addView(floatView, layoutParams);
                    // The state becomes 1 only if addView returned without throwing.
                    windowState = 1;
                }
            }
        } catch (Throwable throwable) {
            BnLog.d("BnBaseFloatWindow", "base float view add error " + throwable.getMessage());
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 从窗体移除
     */
    public void removeFromWindow() {
        BnLog.d("BnBaseFloatWindow", "base float view remove");
        try {
            synchronized (BaseFloatWindow.this) {
                if (windowManager != null) {
                    windowManager.removeView(floatView);
                    windowState = 0;
                }
            }
        } catch (Throwable throwable) {
            BnLog.d("BnBaseFloatWindow", "base float view remove error " + throwable.getMessage());
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 展示悬浮view
     */
    public void showView() {
        BnLog.d("BnBaseFloatWindow", "base float view show");
        try {
            if (floatView != null) {
                // Posting to the main looper lets callers use this from any thread. The view
                // changes later, while windowState is set at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            floatView.setVisibility(View.VISIBLE);
                        } catch (Throwable throwable) {
                            BnLog.catchLog(throwable);
                        }
                    }
                });
                // Set right after posting, before the runnable has run.
                windowState = 2;
            }
        } catch (Throwable throwable) {
            BnLog.d("BnBaseFloatWindow", "base float view show error " + throwable.getMessage());
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 隐藏悬浮view
     */
    public void hideView() {
        BnLog.d("BnBaseFloatWindow", "base float view hide");
        try {
            if (floatView != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            floatView.setVisibility(View.GONE);
                        } catch (Throwable throwable) {
                            BnLog.catchLog(throwable);
                        }
                    }
                });
                windowState = 3;
            }
        } catch (Throwable throwable) {
            BnLog.d("BnBaseFloatWindow", "base float view hide error " + throwable.getMessage());
            BnLog.catchLog(throwable);
        }
    }
}
