/*
 * Manages the one small floating timer window. Whether it is enabled comes once from the
 * BN_OPEN_TIMER manifest value, and every public method returns at once when it is off. show
 * creates and adds the window on first use and only re-shows it after that; remove detaches it so
 * the next show builds a new one; setContent updates its text.
 */
package com.jaltano.bn.bnfloat;

import android.content.Context;

import com.jaltano.bn.bnfloat.widget.SmallFloatWindow;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;

public class TimerFloatManager {

	private static TimerFloatManager instance;

	private SmallFloatWindow floatView;
	private boolean shown = false;
	private boolean timerEnabled = false;

	private TimerFloatManager() {
		try {
			String isOpenTimer = ManifestUtils.get("BN_OPEN_TIMER");
			// parseBoolean gives true only for "true" in any letter case; a missing value gives
			// false.
			timerEnabled = Boolean.parseBoolean(isOpenTimer);
		} catch (Throwable t) {
			BnLog.catchLog(t);
		}
	}

	public static TimerFloatManager getInstance() {
		if (instance == null) {
			synchronized (TimerFloatManager.class) {
				if (instance == null) {
					instance = new TimerFloatManager();
				}
			}
		}
		return instance;
	}



	/**
	 * 显示悬浮图标
	 */
	public final void show(Context context) {
		if (!timerEnabled) {
			return;
		}
		log("will show timer floatview");
		// A window is created only once per show/remove cycle; later calls reuse it.
		if (floatView == null) {
			floatView = new SmallFloatWindow(context);
			floatView.addToWindow();
		} else {
			floatView.showView();
		}
		shown = true;
	}
	private void hide() {
		if (!timerEnabled) {
			return;
		}
		log("hide timer floatview");
		if (floatView != null) {
			floatView.hideView();
		}
	}

	/**
	 * 移除悬浮图标
	 */
	public final void remove() {
		if (!timerEnabled) {
			return;
		}
		log("remove timer floatview");
		if (floatView != null) {
			floatView.removeFromWindow();
		}
		// Clearing the reference makes setContent a no-op until show runs again.
		floatView = null;
		shown = false;
	}
	private boolean isShowing() {
		return shown;
	}

	private static void log(String content) {
		BnLog.d("BnTimerFloatManager", content);
	}

	public final void setContent(String logText) {
		if (!timerEnabled) {
			return;
		}
		if (floatView != null) {
			floatView.setText(logText);
		}
	}
}
