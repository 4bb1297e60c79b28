/*
 * Counts a user's daily play time in 5-minute steps on the main thread and saves it per uid in
 * shared preferences as a JSON DailyPlayRecord under "save_VerName_native" plus the uid. startTime
 * posts the runnable every interval, and each tick runs endRime. endRime adds 5 minutes for today
 * or restarts the count on a new day, notifies the listener and saves. Reaching hour*60 minutes
 * fires onTimeExceeded and stops the timer. isExceedTime checks the same stored record without
 * needing a running timer.
 */
package com.jaltano.bn.verifyname;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.bn.verifyname.entity.DailyPlayRecord;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.Calendar;

//防沉迷-计时器
public class VerifyNameManager {

    public static VerifyNameManager verifyNameManager;

    private TimeListener onTimeListener;

    public final static int INTERVAL_TIME_MIN = 5;
    /**
     * This is INTERVAL_TIME_MIN in milliseconds: 5 * 60 * 1000 = 300000. The two must be changed
     * together.
     */
    public final static int INTERVAL_TIME = 300000;

    //超时的小时数
    private double hour;

    private Handler handler;

    private String uid;

    /**
     * run checks this flag before reposting, and endRime checks it before calling onTimeUpdate.
     */
    private boolean stop = false;

    private VerifyNameManager() {
    }

    public static VerifyNameManager getInstance() {
        if (verifyNameManager == null) {
            synchronized (VerifyNameManager.class) {
                if (verifyNameManager == null) {
                    verifyNameManager = new VerifyNameManager();
                }
            }
        }
        return verifyNameManager;
    }

    /**
     * The first tick comes one full interval after the start, not immediately.
     */
    public void startTime(String uid, double hourTime) {
        this.hour = hourTime;
        this.uid = uid;
        stop = false;

        // Using the main looper means the runnable and the listener callbacks run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, INTERVAL_TIME);

        if (onTimeListener != null) {
            onTimeListener.onTimeStart();
        }
    }

    /**
     * When endRime calls this during a tick, removeCallbacks finds nothing pending. The flag is
     * then what stops run from reposting.
     */
    public void stopTime() {
        stop = true;
        if (handler != null && runnable != null) {
            try {
                handler.removeCallbacks(runnable);
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
        }
    }

    /**
     * 判断是否超时
     */
    public static boolean isExceedTime(String uid, double hourTime) {
        // Returns false when there is no record or the JSON cannot be read. A record from another
        // day also gives false, however many minutes it holds.
        String str = SharePreUtils.getString("save_VerName_native" + uid);
        Gson gson = new Gson();
        DailyPlayRecord record;
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            try {
                record = gson.fromJson(str, DailyPlayRecord.class);
            } catch (Throwable t) {
                BnLog.catchLog(t);
                return false;
            }
        }
        boolean isToday = TimeUtil.isToday(record.year, record.month, record.day);
        // The limit is in hours and minutes are compared: 1.5 hours gives 90, and 90 or more
        // counts as exceeded.
        boolean isExceed = record.onlineMinutes >= (hourTime * 60);

        return isToday && isExceed;
    }

    //定时累计游戏时长
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The count is updated first, so a stop triggered inside endRime is seen by the
                // check below.
                endRime();
                //再次发送消息，循环执行
                if (!stop) {
                    handler.postDelayed(this, VerifyNameManager.INTERVAL_TIME);
                }
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
        }
    };

    /**
     * 存储 分钟数
     */
    private void endRime() {
        String str = SharePreUtils.getString("save_VerName_native" + uid);

        Calendar calendar = Calendar.getInstance();

        DailyPlayRecord model;
        // Both an empty value and unreadable JSON start a fresh record for today with 0 minutes.
        if (TextUtils.isEmpty(str)) {
            model = new DailyPlayRecord();
            model.year = calendar.get(Calendar.YEAR);
            //因为Calendar里的月是从0开始的
            model.month = calendar.get(Calendar.MONTH) + 1;
            model.day = calendar.get(Calendar.DATE);
            model.onlineMinutes = 0;
        } else {
            try {
                Gson gson = new Gson();
                model = gson.fromJson(str, DailyPlayRecord.class);
            } catch (Throwable t) {
                model = new DailyPlayRecord();
                model.year = calendar.get(Calendar.YEAR);
                //因为Calendar里的月是从0开始的
                model.month = calendar.get(Calendar.MONTH) + 1;
                model.day = calendar.get(Calendar.DATE);
                model.onlineMinutes = 0;
            }
        }

        // Same day: with a 1.5-hour limit, 85 stored minutes plus 5 gives 90, which reaches 90 and
        // fires onTimeExceeded.
        if (model.year == (calendar.get(Calendar.YEAR))
                && model.month == (calendar.get(Calendar.MONTH) + 1)
                && model.day == calendar.get(Calendar.DATE)) {
            model.onlineMinutes += INTERVAL_TIME_MIN;
            // Reaching the limit exactly triggers this path, as it does in isExceedTime.
            if (model.onlineMinutes >= (hour * 60)) {
                if (onTimeListener != null) {
                    onTimeListener.onTimeExceeded(model.onlineMinutes);
                }
                stopTime();
            }
        } else {
            // A new day restarts at 5 minutes rather than 0, counting the interval that just
            // passed.
            model.year = calendar.get(Calendar.YEAR);
            //因为Calendar里的月是从0开始的
            model.month = calendar.get(Calendar.MONTH) + 1;
            model.day = calendar.get(Calendar.DATE);
            model.onlineMinutes = INTERVAL_TIME_MIN;
        }
        // After the limit is exceeded, stop is already true, so onTimeUpdate is skipped. The final
        // minutes are still saved below.
        if (onTimeListener != null && !stop) {
            onTimeListener.onTimeUpdate(model.onlineMinutes);
        }
        saveTimeToNative("save_VerName_native" + uid, model);
    }

    /**
     * The uid parameter is used as the whole preference key; endRime passes it with the prefix
     * already added. If serialization fails, null is stored under that key.
     */
    public static void saveTimeToNative(String uid, DailyPlayRecord model) {
        try {
            Gson gsonBuild = new GsonBuilder().serializeNulls().create();
            String mJsonInfo = gsonBuild.toJson(model);
            SharePreUtils.putString(uid, mJsonInfo);
        } catch (Throwable t) {
            SharePreUtils.putString(uid, null);
            BnLog.catchLog(t);
        }
    }

    public void setOnTimeListener(TimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    /**
     * Started through startTime, these callbacks run on the main thread.
     */
    public interface TimeListener {
        void onTimeStart();

        void onTimeUpdate(int min);
        //超时了
        void onTimeExceeded(int min);
    }
}
