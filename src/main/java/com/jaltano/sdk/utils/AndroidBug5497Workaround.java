/*
 * Keeps the touched part of a WebView visible when the soft keyboard opens, by watching global
 * layout changes on the activity's content child and moving the WebView. A touch listener records
 * the raw Y of the last touch in yDownInScreen. Each layout pass compares the bottom of the
 * visible display frame with its previous value and, when it changes, decides from the hidden
 * height whether a keyboard is showing. webView, mActivity, yDownInScreen and isKeyBoard are
 * static, so every instance that assistActivity creates shares them.
 */
package com.jaltano.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * webview输入框被弹起键盘盖住问题的解决方案
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    public static View webView;
    public static Activity mActivity;
    public static float yDownInScreen;
    /**
     * Set when the mode 3 translation is applied and cleared 300 ms after the keyboard is seen
     * closed, so the translation happens once for each opening.
     */
    public static boolean isKeyBoard;
    /**
     * 1:弹起键盘时缩小内容高度并滚动Webview
     * 2:弹起键盘后将Webview按键盘高度平移
     * 3:弹起键盘只平移一次Webview
     */
    private int mode = 3;

    /**
     * @param activity 当前Activity
     * @param pWebView 需要设置屏幕平移的webview
     */
    public static void assistActivity(Activity activity, View pWebView) {
        webView = pWebView;
        mActivity = activity;
        new AndroidBug5497Workaround(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    private AndroidBug5497Workaround(Activity activity) {
        // getChildAt(0) returns null when the content FrameLayout has no child, and the listener
        // registration on the next line would then throw.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                yDownInScreen = event.getRawY();
                // Returning false lets the WebView still handle the touch normally.
                return false;
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Acts only when the visible bottom changed, so repeated layout passes with the same frame
        // do nothing.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when more than a quarter of the root height is hidden.
            // For example, root 2000 and visible bottom 1200 give a difference of 800, which is
            // above 500.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                if (mode == 1) {
                    // Mode 1 shrinks the content to the visible height and scrolls the WebView by
                    // the hidden amount, and mode 2 moves the WebView up by that whole amount.
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    webView.scrollTo(0, heightDifference);
                } else if (mode == 2) {
                    webView.setTranslationY(-heightDifference);
                } else if (mode == 3 && !isKeyBoard) {
                    isKeyBoard = true;
                    // With difference 800, WebView height 1800 and touch Y 1500, this gives 800 -
                    // 300 = 500, plus a margin of 100, so the view moves up 600. A touch at Y 900
                    // gives -100, which is clamped to 0, so the view does not move.
                    float yDeltaInWebView = heightDifference - (webView.getHeight() - yDownInScreen);
                    if (yDeltaInWebView <= 0) {
                        yDeltaInWebView = 0;
                    } else {
                        yDeltaInWebView = yDeltaInWebView + 100;
                    }
                    webView.setTranslationY(-yDeltaInWebView);
                }
            } else {
                if (mode == 1) {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                    webView.scrollTo(0, 0);
                } else {
                    webView.setTranslationY(0);
                    if (isKeyBoard) {
                        // The reset is posted with a delay on the main looper, so layout passes
                        // within those 300 ms still see isKeyBoard as true.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isKeyBoard = false;
                            }
                        }, 300);
                    }
                }
            }
            mChildOfContent.requestLayout();
            // Stored after the adjustment so the next pass compares against this frame.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Uses the bottom edge of the visible display frame rather than its height; an open
        // keyboard raises this edge.
        return (r.bottom);
    }
}
