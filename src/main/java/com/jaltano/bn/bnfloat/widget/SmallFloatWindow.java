/*
 * A draggable text badge, 120 by 48 dp, floating over an Activity in its own window. The base
 * constructor calls createView, which builds a LinearLayout with one TextView, installs this as
 * its touch listener and finds the Activity content view. It then calls createLayoutParams, which
 * uses the size stored by createView. onTouch converts raw screen coordinates into ones relative
 * to the content view and moves the window through updateViewLayout. The context must be an
 * Activity, because createView casts it.
 */
package com.jaltano.bn.bnfloat.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 可拖动的悬浮文本窗口
 */
@SuppressLint("ClickableViewAccessibility")
public final class SmallFloatWindow extends BaseFloatWindow implements View.OnTouchListener {

    /**
     * 拖动状态
     */
    private int touchState = 0; //0未拖动，1 准备拖动 2已拖动

    /**
     * Finger position relative to the content view, updated on down and while dragging.
     */
    private float posX;
    private float posY;
    /**
     * Kept between down and move so the view stays at the same spot under the finger instead of
     * jumping its corner to it.
     */
    private float touchOffsetX;// 触摸点在悬浮view上的坐标和悬浮view左上角位置的偏移
    private float touchOffsetY;
    private LinearLayout layout;
    private TextView textView;
    /**
     * Set in createView and read by createLayoutParams. They have no initializers, so the values
     * survive the base constructor.
     */
    private int width;
    private int height;

    private View contentView;

    public SmallFloatWindow(Context context) {
        super(context);
    }

    @Override
    protected final View createView() {
        layout = new LinearLayout(context);
        width = DisplayUtils.dp2px(context, 120);
        height = DisplayUtils.dp2px(context, 48);
        layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        textView = new TextView(context);
        // -1 is MATCH_PARENT on both axes, so the text fills the badge.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        textView.setTextSize(16f);
        textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
        textView.setBackgroundResource(UIManager.getDrawable(context, BnR.Drawable.timerFloatChestnut));
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        layout.setOnTouchListener(this);
        // Origin for all drag coordinates.
        contentView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

        return layout;
    }

    @Override
    protected final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置悬浮视图
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE      // 不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL    // 事件穿过
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;// 接收窗口外的触摸事件
        params.format = PixelFormat.RGBA_8888;
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.START;
        // Starting offset in pixels from the top-left corner set by gravity.
        params.x = 12;
        params.y = 90;

        return params;
    }

    public final void setText(String msg) {
        if (textView != null) {
            textView.setText(msg);
        }
    }

    private float getRelativeX(MotionEvent event) {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int x = location[0];

        return event.getRawX() - x;
    }

    /**
     * Adds the action-bar height when there is one. Example: raw y 500, content top 150, action
     * bar 100 gives 450.
     */
    private float getRelativeY(MotionEvent event) {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int y = location[1];

        int ah = 0;
        try {
            if (context != null && ((Activity) context).getActionBar() != null) {
                ah += ((Activity) context).getActionBar().getHeight();
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }

        return event.getRawY() - y + ah;
    }

    /**
     * The new top-left corner is the finger position minus the grab offset. Example: posX 300,
     * touchOffsetX 40 gives x 260.
     */
    private void updatePosition() {
        try {
            layoutParams.x = (int) (posX - touchOffsetX);
            layoutParams.y = (int) (posY - touchOffsetY);
            windowManager.updateViewLayout(layout, layoutParams);
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                posX = getRelativeX(event);
                posY = getRelativeY(event);
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    // Only the first move after down is checked against the 20-pixel threshold on
                    // either axis, and the badge moves only if it is exceeded. Either way the
                    // state then becomes 2, so later moves follow the finger without a threshold.
                    if (touchState == 1) {
                        if (Math.abs(getRelativeX(event) - posX) > 20 || Math.abs(getRelativeY(event) - posY) > 20) {
                            posX = getRelativeX(event);
                            posY = getRelativeY(event);
                            updatePosition();
                        }
                    } else {
                        // Moves without a preceding down (state 0) are ignored.
                        if (touchState != 2) {
                            break;
                        }

                        posX = getRelativeX(event);
                        posY = getRelativeY(event);
                        updatePosition();
                    }
                    touchState = 2;
                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState != 0) {
                    touchState = 0;
                }
                break;
            default:
                break;
        }

        // Consuming every event makes this view receive the whole gesture.
        return true;
    }

    private void reattachForXiaomi() {
        try {
            // Only on devices whose manufacturer equals "xiaomi", ignoring case, the badge is
            // removed and added again with the current layout params.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                BnLog.d("FloatWindowSmallView", "update float view, the phone type is xiaomi");
                windowManager.removeView(layout);
                windowManager.addView(layout, layoutParams);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }

    }
}
