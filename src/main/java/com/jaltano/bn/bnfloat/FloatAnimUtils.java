/*
 * Static helpers that move a floating view horizontally. animateTranslationX animates a view's
 * translationX property. snapToEdge drives mParams.x toward the left edge (0) or the right edge
 * (display width minus view width) in fixed steps on the main Looper. It pushes each step through
 * WindowManager.updateViewLayout and calls onMoveStart before the move and onMoveEnd with 0 or 1
 * at the end.
 */
package com.jaltano.bn.bnfloat;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.sdk.statistics.BnLog;

public final class FloatAnimUtils {
    public static void animateTranslationX(final View v, float startX, final float stopX, final  float leftX,final int lastX, final int vWidth, final int vHeight, final FloatAnimManager.OnFloatAnimListener onFloatAnimListener) {
        try {
            // Runs from 0 to stopX over 400 ms, measured from the view's current layout position,
            // so startX does not set the start point.
            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(v, "translationX",0, stopX);
        //设置动画时间
            mAnimator.setDuration(400);
            mAnimator.addListener(new FloatAnimManager.OnFloatbackAnimationAdapter(onFloatAnimListener,v,"translationX",stopX,0,200));
        //开启动画
            mAnimator.start();
        } catch (Throwable e) {
            BnLog.catchLog(e);
            // On any throwable the listener gets the exception's string through error instead of
            // an animation.
            onFloatAnimListener.error(e.toString());
        }


    }

    public static void snapToEdge(final View view , final  WindowManager wm, final WindowManager.LayoutParams mParams, final float locationX ,final int viewWidth,final FloatAnimManager.OnFloatMoveBorder floatMoveBorder) {
        // 如果悬浮窗口x坐标读取小于屏幕宽度一半、则贴左边
        final boolean moveToLeft = wm.getDefaultDisplay().getWidth() / 2 > locationX ;
        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable moveTask = new Runnable() {
            @Override
            public void run()
            {
                // 2000 * 10 / 1000 is 20 pixels for each 10 ms tick.
                int mMoveStep = (int) (2000 * 10 / 1000);
                if (moveToLeft){
                    // 达到边界了
                    if (mParams.x <= 0)
                    {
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
                        // When updateViewLayout throws, the failure is only logged; x has already
                        // changed and the task is still re-posted below.
                        mParams.x -= mMoveStep;
                        wm.updateViewLayout(view, mParams);

                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }

                }else{
                    // 到边界了
                    if (mParams.x >= wm.getDefaultDisplay().getWidth() - viewWidth)
                    {
                        if (handler != null) {
                            handler.removeCallbacks(this);
                        }
                        try {
                            // Clamps to the right limit, for example 1080 − 100 = 980, because the
                            // last step can overshoot by up to 19 pixels.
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
                // Re-posting here keeps the loop running; removeCallbacks plus return in the edge
                // branches stops it.
                handler.postDelayed(this, 10);
            }
        };

        // 开始进行动画移动
        floatMoveBorder.onMoveStart();
        // These checks use the current x, not the chosen direction, so a view already at x <= 0
        // reports edge 0 even if locationX pointed right.
        if (mParams.x <= 0)
        {
            floatMoveBorder.onMoveEnd(0);
        }else if(mParams.x >= wm.getDefaultDisplay().getWidth() - viewWidth){
            floatMoveBorder.onMoveEnd(1);
        }else {
            handler.postDelayed(moveTask, 10);
        }
    }
}
