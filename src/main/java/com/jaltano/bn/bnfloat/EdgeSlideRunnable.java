/*
 * Slides a floating window to the left or right screen edge in 30 px steps, one step per run,
 * rescheduling itself on the given Handler every 10 ms. Each step changes the shared LayoutParams
 * in place and pushes it to the WindowManager, so the caller's params end at the edge. Once x sits
 * on the edge, the OnFloatMoveBorder listener is told which edge was reached.
 */
package com.jaltano.bn.bnfloat;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.sdk.statistics.BnLog;

/**  
 * 悬浮球往左右靠边滑动的动画
 */
final class EdgeSlideRunnable implements Runnable {
	/**
	 * Chosen once at construction; true slides toward x = 0, false toward the right limit.
	 */
	private boolean left;
	private WindowManager.LayoutParams params;
	private Handler handler;
	private WindowManager windowManager;
	private View view;
	private FloatAnimManager.OnFloatMoveBorder border;
	/**
	 * Sets the right limit as display width minus viewWidth. For example, width 1080 and viewWidth
	 * 144 give 936: x = 900 steps to 930, then 930 + 30 = 960 exceeds 936, so x snaps to 936.
	 */
	private int viewWidth;

	EdgeSlideRunnable(boolean left, WindowManager.LayoutParams params, Handler handler, WindowManager windowManager, View view, FloatAnimManager.OnFloatMoveBorder moveListener, int viewWidth) {
		this.left = left;
		this.params = params;
		this.handler = handler;
		this.windowManager = windowManager;
		this.view = view;
		this.border = moveListener;
		this.viewWidth = viewWidth;
	}

	/**
	 * Each run moves the window 30 px toward the chosen edge and reposts itself every 10 ms until
	 * the edge is reached. For example, x = 95 steps to 65, 35, 5, then snaps to 0.
	 */
	public final void run() {
		try {
			//是否往界面左边界移动
			if (left) {
				// Below 30 px, one more step would go negative, so x snaps to 0 and no further run
				// is posted.
				if (params.x < 30) {
					params.x = 0;
				} else {
					//通过坐标的视觉移动实现了动画效果，每次移动一段距离, 这里延时不宜太久，太久了会有卡顿感
					handler.postDelayed(this, 10);
					//每次移动30,从而算出下一步的位置
					params.x = params.x - 30;
				}
				//将最终的坐标设置给view
				windowManager.updateViewLayout(view, params);
				//不断让画面循环移动，当x坐标为0说明移动到边界了
				if (params.x == 0 && border != null) {
					// The move listener gets 0 for the left edge and 1 for the right edge.
					border.onMoveEnd(0);
				}
			} else {
				//移动在界面右边界
				if ((params.x + 30) > windowManager.getDefaultDisplay().getWidth() - viewWidth) {
					//说明已经执行到右边的边界了
					params.x = windowManager.getDefaultDisplay().getWidth() - viewWidth;
				} else {
					// The repost is queued before x changes; the next run reads the same params
					// object, so it sees this step's x.
					handler.postDelayed(this, 10);
					params.x = params.x + 30;
				}
				windowManager.updateViewLayout(view, params);
				// Equality only holds after the snap, so onMoveEnd fires once, on the final step.
				if (params.x == windowManager.getDefaultDisplay().getWidth() - viewWidth) {
					if (border != null) {
						border.onMoveEnd(1);
					}
				}
			}
		} catch (Throwable t) {
			 // Any throw is logged and not rethrown.
			 BnLog.catchLog(t);
		}
	}
}
