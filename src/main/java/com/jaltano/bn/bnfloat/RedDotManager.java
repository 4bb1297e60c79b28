/*
 * Tracks the highest red-dot id seen for the logged-in user and saves it to a JSON file. The file
 * is named by appId, and its top-level keys are user ids, each mapping to an object with
 * "reddotId". The constructor loads maxId from that cache. requestRedDot sends maxId to the server
 * and raises it when a larger id returns. After entering the game, a CountdownStarter starts a
 * handler that repeats the request every five minutes until stop. clearRedDot writes maxId back to
 * the cache.
 */
package com.jaltano.bn.bnfloat;

import android.os.Handler;
import android.text.TextUtils;

import com.jaltano.bn.bnfloat.entity.RedDotInfo;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.SdkManager;

import org.json.JSONObject;

public final class RedDotManager {
	/**
	 * Five minutes, used both for the first delay and for every repeat.
	 */
	private static final int REMIND_INTERVAL_MS = 300000;

	public interface RedDotUpdateListener {
		void onRedDotUpdated();
	}
	public interface CountdownListener {
		void onCountdownRequest();
	}

	private RedDotUpdateListener listener;
	/**
	 * maxId is the newest id known in memory; cachedId is the last value loaded from or written to
	 * the cache, so saveCacheIfChanged can skip writes.
	 */
	private long maxId = 0;
	Runnable countDownRunnable;
	Handler handler;

	public final void setListener(RedDotUpdateListener listener) {
		this.listener = listener;
	}
	private long cachedId = 0;

	public RedDotManager() {
		loadCachedRedDot();
		// The task re-posts itself after each request, but only while stopped is false; once stop
		// is called, a run already in the queue does nothing and schedules nothing.
		countDownRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (!stopped) {
					    RedDotManager.this.requestRedDot(null);
						handler.postDelayed(this, REMIND_INTERVAL_MS);
					}
				} catch (Throwable t) {
					BnLog.catchLog(t);
				}
			}
		};

	}
	private void loadCachedRedDot() {
		String uid = LoginSDK.getInstance().getLoginData().user_id;
		if (TextUtils.isEmpty(uid)) {
			log("get reddot id from cache error, uid is null");
			return;
		}
		JSONObject cacheJsonObj = readCache();
		try {
			// A user with no entry keeps maxId at 0, so the first request asks from id 0.
			JSONObject userJsonObj = cacheJsonObj.optJSONObject(uid);
			if (userJsonObj != null) {
				maxId = userJsonObj.optLong("reddotId", 0);
				cachedId = maxId;
			}
			log("the cache reddot max is " + maxId);
		} catch (Throwable t) {
			BnBugCrashUtils.uploadEvent("红点-获取红点本地缓存失败", BnBugCrashUtils.getErrorStack(t));
			BnLog.catchLog(t);
		}
	}

	private void saveCacheIfChanged() {
		log("update native cache");
		if (cachedId == maxId) {
			return;
		}
		// cachedId moves before the uid and appId checks, so a write skipped there is not retried
		// for the same maxId.
		cachedId = maxId;
		String uid = LoginSDK.getInstance().getLoginData().user_id;
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		JSONObject cacheJsonObj = readCache();
		try {
			JSONObject userJsonObj = cacheJsonObj.optJSONObject(uid);
			if (userJsonObj == null) {
				userJsonObj = new JSONObject();
			}
			userJsonObj.put("reddotId", maxId);
			cacheJsonObj.put(uid, userJsonObj);
			String json = cacheJsonObj.toString();
			String appId = SdkManager.getInstance().getSdkInfo().appId;
			if (!TextUtils.isEmpty(appId)) {
				// The file is written only when appId is non-empty, the same condition readCache
				// uses to read it.
				BnFileUtils.saveJsonToFile(getCachePath(), appId, json);
			}
		} catch (Throwable t) {
			BnBugCrashUtils.uploadEvent("红点-保存红点到本地失败", BnBugCrashUtils.getErrorStack(t));
			BnLog.catchLog(t);
		}
	}

	/**
	 * Never returns null: a missing appId, empty content or bad JSON all give an empty object,
	 * which the callers extend or read from.
	 */
	private JSONObject readCache() {
		try {
			String appId = SdkManager.getInstance().getSdkInfo().appId;
			if (!TextUtils.isEmpty(appId)) {
				String json = BnFileUtils.getJsonFormFile(getCachePath(), appId);
				if (!TextUtils.isEmpty(json)) {
					return new JSONObject(json);
				}
			}
		} catch (Throwable t) {
			BnLog.catchLog(t);
		}
		return new JSONObject();

	}

	private static String getCachePath() {
		return BnFileUtils.getSDCardPath("jaltano") + "/sdk/float";
	}
	private static void log(String text) {
		BnLog.d("BnFloatMsgHelper", text);
	}


	/** 登录后调用接口获取红点信息 */
	public final void onCountdownRequest() {
		log("will request after login");
		stopped = false;
		// Resets stopped but passes no countdown listener, so this request starts no periodic
		// polling.
		requestRedDot((CountdownListener) null);
	}

	/** 进入游戏后，调用接口获取红点信息，并开始倒计时*/
	public final void requestAfterEnterGame() {
		stopped = false;
		log("will request after enterGame");
	    // The CountdownStarter calls startCountDown once the response arrives, whether it
	    // succeeded or not.
	    requestRedDot(new CountdownStarter(RedDotManager.this));
	}

    void startCountDown() {
		log("start count down");
		// A handler already present means polling is running, so repeated calls don't add a second
		// loop. new Handler() binds to the Looper of the thread that calls this.
		if (handler == null) {
			handler = new Handler();
			handler.postDelayed(countDownRunnable, REMIND_INTERVAL_MS);
		}
	}

	private void requestRedDot(final CountdownListener countdownListener) {
		final RedDotRequest request = new RedDotRequest();
		// Sends the id known at request time; the comparison below uses the live maxId, which
		// another response may have raised in between.
		final long currentMaxId = maxId;
		request.requestRedDot(currentMaxId, new RedDotRequest.RedDotCallback() {
			@Override
			public void onResult(int result, RedDotInfo m) {
				if (result == 1 && m != null) {
					try {
						long requestId = Long.parseLong(m.max_id);
						log("get request result is " + requestId);
						// Only a strictly larger id counts. For example, with maxId 12, a response
						// of "15" notifies the listener and then sets maxId to 15; "12" does
						// neither. The listener runs before the assignment, so getMaxId still
						// returns 12 inside it.
						if (requestId > maxId) {
							if (listener != null) {
								listener.onRedDotUpdated();
							}
							maxId = requestId;
						}
					} catch (Throwable t) {
						BnLog.catchLog(t);
					}
				}
				if (countdownListener != null) {
					countdownListener.onCountdownRequest();
				}
			}
		});
	}
	
	public final long getMaxId() {
		return maxId;
	}

	public final void clearRedDot() {
		log("remove reddot");
		saveCacheIfChanged();
	}

	private boolean stopped = false;
	private void pause() {
		stopped = true;
	}
	public final void stop() {
		stopped = true;
		try {
			if (handler != null && countDownRunnable != null) {
				handler.removeCallbacks(countDownRunnable);
				// Setting the handler to null lets a later startCountDown create a new one and
				// start polling again.
				handler = null;
			}
		} catch (Throwable t) {
			BnLog.catchLog(t);
		}
	}

}
