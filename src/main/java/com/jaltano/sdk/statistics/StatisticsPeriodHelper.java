/*
 * Counts play time for the logged-in uid in one-second ticks on the main looper and reports it to
 * the server. It resumes from the minutes saved on external storage for each app id and uid. Below
 * two hours it reports at each full minute, from two to six hours every thirty minutes, and past
 * six hours it closes. The minute count is saved locally each minute so that a later start
 * continues from it.
 */
package com.jaltano.sdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.model.NewStatisticsModel;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  @Name StatisticsPeriodHelper
 *  <p>功能描述 : 游戏时长周期上报辅助类</p>
 */
public class StatisticsPeriodHelper {
    private String lockUid;
    private long lifeid;
    /**
     * Tick period in milliseconds; totalTime grows by one per tick, so it counts seconds.
     */
    private int timeSpace = 1000;
    private int totalTime = 0;
    private Handler handler;
    private PeriodListener onPeriodListener;
    private int[] uploadPoints = new int[]{3,5, 15, 30, 45, 60, 75, 90, 105, 120};
    private boolean underway;
    /**
     * 0 before start, 1 running after start, 2 paused by stop, 3 running after reStart, 4 ended by
     * close or over.
     */
    private int state = 0;

    public StatisticsPeriodHelper(long lifeid) {
        this.lifeid = lifeid;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Makes a tick that was already queued when stop, close or over cleared underway
                // do nothing.
                if (!underway) {
                    return;
                }
                totalTime++;

                // Worked cases: 7200 s (120 min) fails the first test and uploads in the
                // per-minute branch. 9000 s is in the middle band and 9000 % 1800 == 0, so it
                // uploads. 21601 s falls to the second branch and closes without re-posting.
                if (totalTime > 60 * 120 && totalTime <= 6 * 60 * 60) {
                    if (totalTime % (60 * 30) == 0) {
                        upload();
                    }
                } else if (totalTime > 60 * 120) {
                    close();
                    return;
                } else {
                    if (totalTime % 60 == 0) {
                        upload();
                    }
                }

                // The saved count is whole minutes, for example 660 s saves 11.
                if (totalTime % 60 == 0) {
                    saveTimeToNative(totalTime / 60);
                }

                handler.postDelayed(this, timeSpace);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    /**
     * 开始计时
     */
    public void start(PeriodListener onPeriodListener) {
        this.onPeriodListener = onPeriodListener;
        if (onPeriodListener != null) {
            // onStart fires before the duplicate check, so a repeated start shows the listener
            // onStart and then onEnd from close.
            onPeriodListener.onStart();
        }
        if (underway) {
            BnLog.d("StatisticsPeriodHelper", "重复 start");
            close();
        }
        lockUid = null;
        // getNativeTime also sets lockUid, the uid under which minutes are saved later.
        int nativeTime = getNativeTime();
        // 360 saved minutes is the six-hour cap that the tick loop also enforces, so no timer is
        // started.
        if (nativeTime >= 360) {
            BnLog.d("StatisticsPeriodHelper", "native time exceed 360min");
            over();
            return;
        }
        // Converts minutes to seconds: 10 saved minutes start the count at 600, so the next upload
        // comes at 660.
        totalTime = nativeTime * 60;
        underway = true;
        handler = new Handler(Looper.getMainLooper());
        state = 1;
        handler.postDelayed(runnable, timeSpace);
    }

    //获取本地文件时间
    private int getNativeTime() {
        String periodPath = BnFileUtils.getSDCardPath("jaltano");
        lockUid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        // Reads the file under period/<appId>/ first, and falls back to <appId>/ directly under
        // the storage path when that is empty.
        String valueJson = BnFileUtils.getJsonFormFile(periodPath + "/period/" + SdkManager.getInstance().getSdkInfo().appId + "/", lockUid);
        if (TextUtils.isEmpty(valueJson)) {
            valueJson = BnFileUtils.getJsonFormFile(periodPath + "/" + SdkManager.getInstance().getSdkInfo().appId + "/", lockUid);
        }
        BnLog.d("StatisticsPeriodHelper", "get native data:" + valueJson);
        if (!StringUtils.isEmpty(valueJson)) {
            try {
                JSONObject dataObject = new JSONObject(valueJson);
                // The file maps the uid to a string that holds another JSON object with totalTime,
                // so it is parsed twice; a missing key or a parse error gives 0.
                String userObject = dataObject.optString(lockUid);
                BnLog.d("StatisticsPeriodHelper", "get native data content:" + userObject);
                if (!StringUtils.isEmpty(userObject)) {
                    int usetime = new JSONObject(userObject).optInt("totalTime");
                    BnLog.d("StatisticsPeriodHelper", "get native data content time:" + usetime);
                    return usetime;
                }
            } catch (Throwable e) {
                BnLog.catchLog("StatisticsPeriodHelper", "get native time error", e);
            }
        }
        return 0;
    }

    //存本地
    private void saveTimeToNative(int time) {
        try {
            String periodPath = BnFileUtils.getSDCardPath("jaltano");
            BnLog.d("StatisticsPeriodHelper", "save information, appid:" + SdkManager.getInstance().getSdkInfo().appId + "  uid:" + lockUid);
            JSONObject provinceObject = new JSONObject();
            provinceObject.put("totalTime", time);
            JSONObject allObject = new JSONObject();
            // The inner object is stored as a string, matching the double parse in getNativeTime.
            allObject.put(lockUid, provinceObject.toString());
            BnLog.d("StatisticsPeriodHelper", "will save data:" + allObject.toString());
            BnFileUtils.saveJsonToFile(periodPath + "/period" + "/" + SdkManager.getInstance().getSdkInfo().appId, lockUid, allObject.toString());
        } catch (Throwable e) {
            BnLog.catchLog("StatisticsPeriodHelper", "save native time error", e);
        }
    }

    //上传服务器
    private void upload() {
        long time = TimeUtil.unixTime();
        BnLog.d("StatisticsPeriodHelper", "upload period time is: " + time + "   period is:" + totalTime);
        NewStatisticsModel newStatisticsModel = new NewStatisticsModel();
        HashMap<String, Object> periodMap = new HashMap<>();
        JSONObject dataObject = new JSONObject(BnSdkData.getInstance().getUserInfo());
        // The uid is read fresh from the login entity rather than lockUid; period is sent in whole
        // minutes and lifeid as a string.
        periodMap.put("uid", BnSdkData.getInstance().getChannelLoginEntity().getUid());
        periodMap.put("role_id", dataObject.optString("rid"));
        periodMap.put("server_id", dataObject.optString("sid"));
        periodMap.put("lifeid", String.valueOf(lifeid));
        periodMap.put("period", totalTime / 60);
        newStatisticsModel.uploadPeriod(periodMap, new NewStatisticsModel.PeriodCallBack() {
            @Override
            public void finish(int code) {
                if (code == 200) {
                    BnLog.d("StatisticsPeriodHelper", "upload period success, the total time is: " + totalTime);
                } else {
                    BnLog.d("StatisticsPeriodHelper", "upload period fail, the total time is: " + totalTime + ", code is: " + code);
                }

                //已达到6小时，关闭
                if (totalTime >= 60 * 360) {
                    close();
                }
            }
        });
    }

    /**
     * 重新开始计时
     */
    public void reStart() {
        if (state == 2) {
            state = 3;
            underway = true;
            // Reuses the handler that start created, and state 2 is reached only through stop
            // after start.
            handler.postDelayed(runnable, timeSpace);
            if (onPeriodListener != null) {
                onPeriodListener.onRestart();
            }
        }
    }

    /**
     * 停止计时
     */
    public void stop() {
        if (state == 1 || state == 3) {
            state = 2;
            underway = false;
            if (null != handler && null != runnable) {
                handler.removeCallbacks(runnable);
            }
            if (onPeriodListener != null) {
                onPeriodListener.onStop();
            }
        }
    }

    /**
     * 关闭计时
     */
    public void close() {
        // Unlike stop, close acts from any state and calls onEnd even when nothing is running.
        state = 4;
        underway = false;
        lockUid = null;
        try {
            if (null != handler && null != runnable) {
                handler.removeCallbacks(runnable);
            }
            if (onPeriodListener != null) {
                onPeriodListener.onEnd();
            }
        } catch (Throwable e) {
            BnLog.catchLog("StatisticsPeriodHelper", "close period error", e);
        }
    }

    /**
     * 本地累计时长过长，直接结束
     */
    public void over() {
        // Same end state as close but removes no queued tick; such a tick returns early because
        // underway is false.
        state = 4;
        underway = false;
        lockUid = null;
        if (onPeriodListener != null) {
            onPeriodListener.onEnd();
        }
    }

    public interface PeriodListener {
        void onStart();

        void onRestart();

        void onStop();

        void onEnd();

        void onTick();
    }
}
