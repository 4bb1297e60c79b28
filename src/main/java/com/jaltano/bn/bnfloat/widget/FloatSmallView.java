/*
 * Builds and drives a small draggable icon in its own window over an Activity, with a red-dot
 * image layered on top. Touch events move the window by rewriting layoutParams x and y. Releasing
 * the icon on screen starts a countdown that ticks once a second on a main-looper handler; at
 * zero, CountdownStarter snaps the view sideways and EdgeMoveListener docks it. Docking shrinks
 * the window to a third of its width at the screen side and swaps in a side-specific icon, and the
 * next touch restores full width. The moving flag, shared with EdgeMoveListener and the dock
 * animations, makes onTouch ignore input while an animation runs.
 */
package com.jaltano.bn.bnfloat.widget;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltano.bn.bnfloat.CountdownStarter;
import com.jaltano.bn.bnfloat.FloatAnimManager;
import com.jaltano.bn.bnfloat.FloatEventListener;
import com.jaltano.bn.bnfloat.envelope.EnvelopeModel;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnFloatIconUtils;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.UIManager;

/**
 * 小悬浮窗
 */
@SuppressLint("ClickableViewAccessibility")
public final class FloatSmallView extends BaseFloatWindow implements View.OnTouchListener {

    private static void logDebug(String str) {
        BnLog.d("FloatWindowSmallView", str);
    }

    private RelativeLayout rootLayout;
    private ImageView iconView;
    private ImageView redDotView;
    /**
     * Full width in pixels (48dp); docking shrinks the window to viewWidth / 3, and the on-screen
     * checks compare x against display width minus this value.
     */
    private int viewWidth;
    /**
     * 58dp if isRedpackEnabled when createView runs, otherwise 48dp; fixed after creation and also
     * used for the window height and the centre offsets.
     */
    private int viewHeight;

    /**
     * 0没在拖动  1当前尺寸处于拖动前尺寸  2当前尺寸在处于拖动后尺寸
     */
    private int touchState = 0;

    /**
     * 触屏x
     */
    private float touchStartX;

    /**
     * 触屏y
     */
    private float touchStartY;

    /**
     * 相对于内容区域x
     */
    private float rawX;

    /**
     * 相对于内容区域y
     */
    private float rawY;

    /**
     * 获取功能图标位置  返回结果是与屏幕左上角顶点的距离
     */
    private int[] location = new int[2];

    private FloatEventListener eventListener;

    /**
     * 是否处于贴边的隐藏
     */
    private boolean edgeHidden = false;

    /**
     * 0初始状态   1代表左贴边   2代表右贴边  3从贴边恢复
     */
    private int edgeSide = 0;

    /**
     * 是否显示红点
     */
    private boolean redDotShown = false;

    /**
     * The Activity's android.R.id.content view; getTouchX and getTouchY measure touch points from
     * its position on screen.
     */
    private View contentView;

    /**
     * Package-private so EdgeMoveListener can set it; true while a snap or dock animation runs,
     * and onTouch returns false during that time.
     */
    boolean moving = false;

    /**
     * True while the window is hidden or removed and false once it is shown, and isHidden returns
     * it; the show and hide methods test it so the countdown starts or stops only on a real change
     * of state.
     */
    private boolean visible = true;

    /**
     * 隐藏悬浮窗倒计时，单位为秒
     */
    private int countdownSeconds = 3;

    /**
     * 定时器是否正在运行
     */
    private boolean countdownRunning = false;

    /**
     * 定时隐藏悬浮窗要执行的任务
     */
    private Runnable autoHideTask = new Runnable() {
        // Each tick decrements countdownSeconds and reposts itself, and at zero it calls
        // moveToEdge instead. With the count at 3, the first tick after 1 s leaves 2, the second
        // leaves 1, and the third reaches 0, so the snap comes about 3 s after scheduling. If
        // countdownRunning was cleared, the tick does nothing and the chain stops.
        @Override
        public void run() {
            try {
                if (countdownRunning) {
                    // 计时器正在运行
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        //循环
                        handler.postDelayed(this, 1000);
                    } else {
                        //小悬浮窗移动到边缘
                        moveToEdge();
                    }
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    /**
     * Carries autoHideTask; created in the constructor and created again in scheduleAutoHide if it
     * is null.
     */
    private Handler handler;

    public FloatSmallView(Context context) {
        super(context);
        // Bound to the main looper, so the countdown ticks run on the UI thread whatever thread
        // schedules them.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Resets and stops the countdown before the snap, so no tick can fire during the animation.
     * The last rawX and the full width are passed to CountdownStarter, together with a new
     * EdgeMoveListener that handles the start and end callbacks.
     */
    private void moveToEdge() {
        logDebug("the float move to boundary use amin");
        cancelAutoHide();
        try {
            CountdownStarter.snapToEdge(this.rootLayout, windowManager, layoutParams, rawX, viewWidth, new EdgeMoveListener(FloatSmallView.this));
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    protected View createView() {
        this.rootLayout = new RelativeLayout(context);
        rootLayout.setClipChildren(false);
        viewWidth = DisplayUtils.dp2px(context, 48);
        if (EnvelopeModel.getInstance().isRedpackEnabled()) {//如果领红包功能开启
            viewHeight = DisplayUtils.dp2px(context, 58);
        } else {
            viewHeight = DisplayUtils.dp2px(context, 48);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        this.rootLayout.setLayoutParams(params);
        iconView = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconView.setLayoutParams(iconParams);
        // Icon choice: the envelope logo when isRedpackEnabled, otherwise the titled logo when
        // isShowBnInfo, else the name from BnFloatIconUtils. updateIcon repeats this choice when
        // the view returns from the edge (edgeSide 3).
        if (EnvelopeModel.getInstance().isRedpackEnabled()) {//如果领红包功能开启
            iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.envFloatLogo));
        } else {
            if (SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
                iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.titleBarLogo));
            } else {
                iconView.setImageResource(UIManager.getDrawable(context, BnFloatIconUtils.getUnIdenIconName()));
            }
        }
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rootLayout.addView(iconView);

        redDotView = new ImageView(context);
        // 32 by 32 raw pixels, not dp, so its size on screen varies with density; RelativeLayout
        // places it at the top-left corner by default.
        RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(32, 32);
        redDotView.setLayoutParams(redDotParams);
        redDotView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.reddot));
        redDotView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rootLayout.addView(redDotView);

        // edgeHidden is still false and edgeSide is 0 here, so updateIcon only hides the dot and
        // leaves the icon just set.
        hideRedDot();

        this.rootLayout.setOnTouchListener(this);
        // The cast requires an Activity context; getTouchY casts the same way.
        contentView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        return this.rootLayout;
    }

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        params.width = viewWidth;
        params.height = viewHeight;
        params.gravity = Gravity.START | Gravity.TOP; // 调整悬浮窗口至左上角
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // E.g. on a 1920-pixel-tall display the icon starts with its top at y 960.
        params.y = metric.heightPixels / 2;
        return params;
    }

    @Override
    public void addToWindow() {

        logDebug("float view add");
        // Starts the countdown only when coming from the hidden state (visible true), then marks
        // the view shown before BaseFloatWindow adds it.
        if (visible) {
            scheduleAutoHide();
        }
        visible = false;
        super.addToWindow();
    }

    @Override
    public void showView() {
        logDebug("float view show");
        // Same guard as addToWindow, so calling showView twice does not restart the countdown.
        if (visible) {
            scheduleAutoHide();
        }
        visible = false;
        super.showView();
    }

    @Override
    public void hideView() {
        logDebug("float view hide");
        // Cancels the countdown only if the view was shown, then marks it hidden.
        if (!visible) {
            cancelAutoHide();
        }
        visible = true;
        super.hideView();
    }

    @Override
    public void removeFromWindow() {
        logDebug("float view remove");
        // Same guard as hideView, so a pending tick cannot snap a removed window.
        if (!visible) {
            cancelAutoHide();
        }
        visible = true;
        super.removeFromWindow();
    }

    public void showRedDot() {
        logDebug("reddot show");
        redDotShown = true;
        // Passes the current edgeSide, so a docked view gets a side icon with the dot drawn in,
        // not the separate dot image.
        updateIcon(edgeSide);
    }

    public void hideRedDot() {
        logDebug("reddot hide");
        redDotShown = false;
        updateIcon(edgeSide);
    }

    /**
     * Runs under this object's monitor. When docked, the dot view is hidden and, for edgeSide 1 or
     * 2, the dot state goes into the side icon; for edgeSide 0 or 3 only the dot is hidden. When
     * not docked, the base icon is reset only for edgeSide 3, and the dot view follows
     * redDotShown.
     */
    private void updateIcon(int edgeSide) {
        synchronized (this) {
            if (edgeHidden) {
                redDotView.setVisibility(View.GONE);
                if (edgeSide == 1) {//左边
                    if (redDotShown) {
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoLeftDot));
                    } else {
                        if (SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
                            iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoLeft));
                        } else {
                            iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoBLeft));
                        }
                    }
                } else if (edgeSide == 2) {//右边
                    if (redDotShown) {
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoRightDot));
                    } else {
                        if (SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
                            iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoRight));
                        } else {
                            iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoBRight));
                        }
                    }
                }
            } else {
                if (edgeSide == 3) {
                    if (EnvelopeModel.getInstance().isRedpackEnabled()) {//是否开启领红包
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.envFloatLogo));
                    } else {
                        if (SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
                            iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.titleBarLogo));
                        } else {
                            iconView.setImageResource(UIManager.getDrawable(context, BnFloatIconUtils.getUnIdenIconName()));
                        }
                    }
                }

                if (redDotShown) {
                    redDotView.setVisibility(View.VISIBLE);
                } else {
                    redDotView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Screen X minus the content view's left edge; e.g. raw 500 with the content starting at 40
     * gives 460.
     */
    private float getTouchX(MotionEvent event) {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int left = location[0];
        return event.getRawX() - left;
    }

    /**
     * Screen Y minus the content view's top, plus the action bar height when there is one; e.g.
     * raw 800, content top 300 and action bar 150 give 650.
     */
    private float getTouchY(MotionEvent event) {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int top = location[1];
        //如果有actionBar
        int actionBarHeight = 0;
        if (((Activity) context).getActionBar() != null) {
            actionBarHeight = ((Activity) context).getActionBar().getHeight();
        }
        return event.getRawY() - top + actionBarHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (moving) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Arms the drag and stops the countdown, so the icon cannot snap while it is held.
                touchState = 1;
                cancelAutoHide();
                // The finger's offset inside the view; moveWindow subtracts it, so the same point
                // of the icon stays under the finger.
                touchStartX = event.getX();
                touchStartY = event.getY();
                rawX = getTouchX(event);
                rawY = getTouchY(event);

                try {
                    // A docked window is only a third as wide; it is widened back to viewWidth and
                    // x is clamped into 0 to displayWidth - viewWidth before dragging can start.
                    if (edgeHidden) {
                        //从贴边移动的位置
                        if (layoutParams.width < viewWidth) {
                            // E.g. display 1080 and viewWidth 144: a right-docked x of 1032 is
                            // pulled back to 936, while a left-docked x of 0 stays.
                            layoutParams.width = viewWidth;
                            //确保不超出屏幕
                            if (layoutParams.x < 0) {
                                layoutParams.x = 0;
                            } else {
                                if (layoutParams.x > (windowManager.getDefaultDisplay().getWidth() - viewWidth)) {
                                    layoutParams.x = windowManager.getDefaultDisplay().getWidth() - viewWidth;
                                }
                            }
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                        //需要重新处理touchStartX
                        if (layoutParams.x <= 0) {
                            // At the left edge the grip offset becomes rawX, so the first
                            // moveWindow puts x at 0 and the icon starts from the edge instead of
                            // jumping.
                            touchStartX = rawX;
                        } else if (layoutParams.x >= windowManager.getDefaultDisplay().getWidth() - viewWidth) {
                            // At the right edge the offset grows by viewWidth / 1.5 (96 for a 144
                            // px view) to account for the widened window.
                            touchStartX = (float) (touchStartX + viewWidth / 1.5);
                        }

                        // Leaving the docked state: edgeSide 3 makes updateIcon restore the full
                        // icon and show the dot again if redDotShown.
                        edgeHidden = false;
                        edgeSide = 3;
                        updateIcon(3);
                    }
                    if (eventListener != null) eventListener.floatDown(rawX, rawY);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
                break;
            case MotionEvent.ACTION_UP:
                // touchState is nonzero only if this gesture's DOWN was handled and no edge dock
                // already ended the drag, so endDrag runs once per gesture.
                if (touchState != 0) {
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    // State 1 ignores jitter: nothing moves until the finger travels more than 20
                    // px from the DOWN point on either axis; e.g. a 15 px wobble leaves the icon
                    // still and is later treated as a tap.
                    if (touchState == 1) {
                        //第一次移动
                        if (Math.abs(getTouchX(event) - rawX) > 20 || Math.abs(getTouchY(event) - rawY) > 20) {
                            rawX = getTouchX(event);
                            rawY = getTouchY(event);
                            moveWindow();
                        } else {
                            break;
                        }
                    } else if (touchState == 2) {
                        //再次拖动
                        rawX = getTouchX(event);
                        rawY = getTouchY(event);
                        moveWindow();
                    } else {
                        // touchState is 0 after a dock ended the drag mid-gesture, so the
                        // remaining MOVE events are ignored.
                        break;
                    }
                    // 红包功能未开启时，移出边界则贴边
                    if (!EnvelopeModel.getInstance().isRedpackEnabled()) {
                        // x below 0 docks left at once and ends the drag; x beyond displayWidth -
                        // viewWidth docks right. When isRedpackEnabled, neither check runs and x
                        // is not limited.
                        if (layoutParams.x < 0) {
                            edgeHidden = true;
                            dockLeft();
                            endDrag();
                            break;
                        }
                        if (layoutParams.x > windowManager.getDefaultDisplay().getWidth() - viewWidth) {
                            dockRight();
                            edgeHidden = true;
                            endDrag();
                            break;
                        }
                    }
                    // Reached only when the icon stayed within the screen; later MOVE events then
                    // follow the finger with no threshold.
                    touchState = 2;
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Restarts the countdown only if the icon ended undocked and fully on screen; e.g. with
     * display 1080 and viewWidth 144, x 500 schedules it and x 1000 does not. It then reports
     * floatUp with the last position, if a listener is set.
     */
    private void endDrag() {
        touchState = 0;
        if (!edgeHidden && layoutParams.x >= 0 && layoutParams.x <= windowManager.getDefaultDisplay().getWidth() - viewWidth) {
            scheduleAutoHide();
        }
        if (eventListener != null) eventListener.floatUp(rawX, rawY);
    }

    /**
     * Reports floatMove first, then puts the window's top-left at the content-relative touch minus
     * the grip offset; e.g. rawX 300 and touchStartX 24 give x 276.
     */
    private void moveWindow() {
        try {
            if (eventListener != null) eventListener.floatMove(rawX, rawY);
            layoutParams.x = (int) (rawX - touchStartX);
            layoutParams.y = (int) (rawY - touchStartY);
            windowManager.updateViewLayout(rootLayout, layoutParams);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 停靠左边
     */
    final void dockLeft() {
        // Animates the root along X from 0 to -viewWidth. The middle callback shrinks the window
        // to a third of its width at x 0, sets edgeSide 1 and refreshes the icon, returning false
        // if the layout update throws. The error callback applies the same shrink with a plain
        // left icon and does not change edgeSide.
        CountdownStarter.animateTranslationX(rootLayout, 0, -viewWidth, 0, 0, 400, 200, new FloatAnimManager.OnFloatAnimListener() {
            @Override
            public void start(Animator animator) {
                moving = true;
            }

            @Override
            public boolean middle(Animator animator) {
                try {
                    layoutParams.x = 0;
                    // E.g. a 144 px view leaves a 48 px wide window.
                    layoutParams.width = viewWidth / 3;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    edgeHidden = true;
                    edgeSide = 1;
                    updateIcon(1);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                    return false;
                }
                return true;
            }

            @Override
            public void cancel(Animator animator) {
                moving = false;
            }

            @Override
            public void end(Animator animator) {
                moving = false;
            }

            @Override
            public void error(String msg) {
                moving = false;
                try {
                    layoutParams.x = 0;
                    //宽度减小，做成露出效果
                    layoutParams.width = viewWidth / 3;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    //左边
                    if (SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoLeft));
                    } else {
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoBLeft));
                    }
                    edgeHidden = true;
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    /**
     * 停靠右边
     */
    final void dockRight() {
        // Mirror of dockLeft: x becomes displayWidth - viewWidth / 3, so on a 1080 px display a
        // 144 px view leaves a 48 px window at x 1032, flush with the right edge.
        CountdownStarter.animateTranslationX(rootLayout, 0, viewWidth, 0, 0, 400, 200, new FloatAnimManager.OnFloatAnimListener() {
            @Override
            public void start(Animator animator) {
                moving = true;
            }

            @Override
            public boolean middle(Animator animator) {
                try {
                    layoutParams.x = windowManager.getDefaultDisplay().getWidth() - viewWidth / 3;
                    layoutParams.width = viewWidth / 3;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    edgeHidden = true;
                    edgeSide = 2;
                    updateIcon(2);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                    return false;
                }
                return true;
            }

            @Override
            public void cancel(Animator animator) {
                moving = false;
            }

            @Override
            public void end(Animator animator) {
                moving = false;
            }

            @Override
            public void error(String msg) {
                moving = false;
                try {
                    layoutParams.x = windowManager.getDefaultDisplay().getWidth() - viewWidth / 3;
                    //宽度减小，做成露出效果
                    layoutParams.width = viewWidth / 3;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    //右边
                    if (SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoRight));
                    } else {
                        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatLogoBRight));
                    }
                    edgeHidden = true;
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    /**
     * 获取功能图标中心点的位置  返回结果是与屏幕左上角顶点的距离
     */
    public int[] getCenterLocation() {
        // Fills and returns the shared location field, so every caller gets the same array and
        // each call overwrites it. The offsets use the full viewWidth and viewHeight even while
        // docked.
        iconView.getLocationOnScreen(location);
        location[0] = location[0] + viewWidth / 2;
        location[1] = location[1] + viewHeight / 2;
        return location;
    }

    public int getCenterX() {
        // Half the full width, measured from the view's own left edge, not the screen.
        return viewWidth / 2;
    }

    public int getCenterY() {
        return viewHeight / 2;
    }


    private void cancelAutoHide() {
        try {
            // Restores the full three seconds, so the next scheduleAutoHide counts from the start.
            countdownSeconds = 3;
            countdownRunning = false;
            if (handler != null && autoHideTask != null) {
                handler.removeCallbacks(autoHideTask);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    private void scheduleAutoHide() {
        // Does nothing while a countdown is running, so repeated calls never stack ticks; the
        // first tick comes after 1 s.
        if (!countdownRunning) {
            countdownRunning = true;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(autoHideTask, 1000);
        }
    }

    public boolean isHidden() {
        // Returns visible, which is true after hideView or removeFromWindow.
        return visible;
    }

    public void hide() {
        hideView();
    }

    public void show() {
        showView();
    }

    public void setEventListener(FloatEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void refreshWindow() {
        try {
            // Acts only when Build.MANUFACTURER matches this one vendor string, ignoring case: it
            // removes and re-adds the root with the current layoutParams. On other devices it does
            // nothing.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                logDebug("update float view, the phone type is xiaomi");
                if (windowManager != null) {
                    windowManager.removeView(rootLayout);
                    windowManager.addView(rootLayout, layoutParams);
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
