/*
 * Connects a finished red-dot request to RedDotManager's repeating countdown, and also holds two
 * static helpers for a floating view. onCountdownRequest forwards to the owning manager's
 * startCountDown. animateTranslationX runs a 400 ms ObjectAnimator on a view's translationX.
 * snapToEdge slides a WindowManager view sideways to the nearer screen edge by re-posting a
 * main-thread Runnable every 10 ms, and reports start and end through OnFloatMoveBorder.
 */
package com.jaltano.bn.bnfloat;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.sdk.statistics.BnLog;

public class CountdownStarter implements RedDotManager.CountdownListener {
    private RedDotManager owner;

    CountdownStarter(RedDotManager owner) {
        super();
        this.owner = owner;
    }

    /**
     * Leaves owner unset; only the package constructor links a manager for onCountdownRequest to
     * call.
     */
    public CountdownStarter() {
    }

    @Override
    public final void onCountdownRequest() {
        // Creates the manager's handler and schedules the first periodic red-dot poll;
        // RedDotManager passes this object when it requests after entering the game.
        owner.startCountDown();
    }

    /**
     * 在横向上移动
     * @param v 要移动的view
     * @param stopX 移动的目标坐标X
     * @param onFloatAnimListener 监听移动的动画接口
     */
    public static void animateTranslationX(final View v, final float startX, final float stopX, final float leftX, final int lastX, final int vWidth, final int vHeight, final FloatAnimManager.OnFloatAnimListener onFloatAnimListener) {
        try {
            // The animation starts at 0 rather than startX, so the view begins at its laid-out
            // position and ends stopX pixels away after 400 ms.
            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(v, "translationX", 0, stopX);
            mAnimator.setDuration(400);
            mAnimator.addListener(new FloatAnimManager.OnFloatbackAnimationAdapter(onFloatAnimListener, v, "translationX", stopX, 0, 200));
            mAnimator.start();
        } catch (Throwable e) {
            BnLog.catchLog(e);
            // A failure while building or starting the animator is logged, and its exception text
            // goes to the listener's error callback.
            onFloatAnimListener.error(e.toString());
        }


    }



    public static void snapToEdge(final View view, final WindowManager wm, final WindowManager.LayoutParams mParams, final float locationX, final int viewWidth, final FloatAnimManager.OnFloatMoveBorder floatMoveBorder) {
        // 如果悬浮窗口x坐标读取小于屏幕宽度一半、则贴左边
        final boolean moveToLeft = wm.getDefaultDisplay().getWidth() / 2 > locationX;
        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable moveTask = new Runnable() {
            @Override
            public void run() {
                // Moves 20 pixels per tick (2000 px/s over 10 ms). Moving left from x = 55 gives
                // 35, 15 and -5; the next tick sees x <= 0, sets x to 0 and reports edge 0.
                int mMoveStep = (int) (2000 * 10 / 1000);
                if (moveToLeft) {
                    // 达到边界了
                    if (mParams.x <= 0) {
                        if (handler != null) {
                            handler.removeCallbacks(this);
                        }
                        try {
                            mParams.x = 0;
                            wm.updateViewLayout(view, mParams);
                            floatMoveBorder.onMoveEnd(0);
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }
                        return;
                    }

                    // 还在移动中
                    try {
                        mParams.x -= mMoveStep;
                        wm.updateViewLayout(view, mParams);

                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }

                } else {
                    // 到边界了
                    if (mParams.x >= wm.getDefaultDisplay().getWidth() - viewWidth) {
                        if (handler != null) {
                            handler.removeCallbacks(this);
                        }
                        try {
                            mParams.x = wm.getDefaultDisplay().getWidth() - viewWidth;
                            wm.updateViewLayout(view, mParams);
                            floatMoveBorder.onMoveEnd(1);
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }
                        return;
                    }


                    // 还在移动中
                    try {
                        mParams.x += mMoveStep;
                        wm.updateViewLayout(view, mParams);
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
                // Reached only while the view is still moving; both edge branches return first,
                // which ends the loop.
                handler.postDelayed(this, 10);
            }
        };

        // 开始进行动画移动
        floatMoveBorder.onMoveStart();
        // A view already at or past an edge finishes at once, by position, without posting the
        // task: x <= 0 reports 0, and x >= display width − viewWidth reports 1.
        if (mParams.x <= 0) {
            floatMoveBorder.onMoveEnd(0);
        } else if (mParams.x >= wm.getDefaultDisplay().getWidth() - viewWidth) {
            floatMoveBorder.onMoveEnd(1);
        } else {
            handler.postDelayed(moveTask, 10);
        }
    }
}
