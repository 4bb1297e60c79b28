/*
 * Keeps per-user, per-day play counters and online minutes in two JSON files, one under verifyname
 * and one under childplay. It checks a daily time limit and a curfew window and reports the
 * outcome through callbacks. Every counting method reads the current user's record and replaces it
 * with a fresh default when TimeUtil.isToday rejects its stored date. It then changes the record
 * and writes it back, so each call is one read-modify-write. The clock used for dates and curfew
 * is server time when the manifest flag BN_OPEN_TIMER is "true" and the server entity has a date;
 * otherwise it is the device clock.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.bn.bnfloat.TimerFloatManager;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.verifyname.entity.DailyPlayRecord;
import com.jaltano.bn.verifyname.entitydata.OnlineTimeEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 游玩时长辅助模块
 */
public final class PlayTimeHelper {

    // ════════════════════════════════════════════════════
    //  第一部分：游玩次数管理
    // ════════════════════════════════════════════════════

    /**
     * 按类型取出并递增今日游玩次数
     *
     * @param verifyLevel 计数类型：0、1、2
     * @return 今日已游玩次数（递增前）
     */
    public static int takeNextDailyCountOfType(int verifyLevel) {
        // Returns the verify-name file contents for the logged-in user, or an empty string when
        // there is no user id or reading throws.
        String json = readVerifyNameData();
        // The default record carries today's date and zero counts. It is kept when the file is
        // empty or parsing throws. If Gson parses the text to null, nothing is counted or saved
        // and 0 is returned.
        DailyPlayRecord record = createDefaultRecord();
        if (!TextUtils.isEmpty(json)) {
            try {
                record = new Gson().fromJson(json, DailyPlayRecord.class);
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }
        int result = 0;
        if (record != null) {
            // Returns the count before incrementing it. For example, a stored count of 2 today
            // returns 2 and saves 3.
            if (TimeUtil.isToday(record.year, record.month, record.day)) {
                // A verifyLevel other than 0, 1 or 2 changes no counter, but the record is still
                // written back below.
                if (verifyLevel == 0) {
                    result = record.type0Count;
                    record.type0Count++;
                } else if (verifyLevel == 1) {
                    result = record.type1Count;
                    record.type1Count++;
                } else if (verifyLevel == 2) {
                    result = record.type2Count;
                    record.type2Count++;
                }
            } else {
                // On a new day all three counters restart from zero, and the requested one is
                // stored as 1 while 0 is returned. The first call of a day therefore returns 0,
                // just as a same-day count of 0 would.
                record = createDefaultRecord();
                if (verifyLevel == 0) {
                    record.type0Count = 1;
                } else if (verifyLevel == 1) {
                    record.type1Count = 1;
                } else if (verifyLevel == 2) {
                    record.type2Count = 1;
                }
            }
            saveVerifyNameData(record);
        }
        return result;
    }

    /** 读取并递增今日游玩次数 */
    public static int takeNextDailyCount() {
        // Uses the child-play file rather than the verify-name file. Only type2Count is counted
        // here.
        String json = readChildPlayData();
        DailyPlayRecord record = createDefaultRecord();
        if (!TextUtils.isEmpty(json)) {
            try {
                record = new Gson().fromJson(json, DailyPlayRecord.class);
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }
        int result = 0;
        if (record != null) {
            // Same rule as takeNextDailyCountOfType: a stored value of 4 today returns 4 and saves
            // 5, while a stale date returns 0 and saves 1.
            if (TimeUtil.isToday(record.year, record.month, record.day)) {
                result = record.type2Count;
                record.type2Count++;
            } else {
                record = createDefaultRecord();
                record.type2Count = 1;
            }
            saveChildPlayData(record);
        }
        return result;
    }

    // ════════════════════════════════════════════════════
    //  第二部分：累计在线时长
    // ════════════════════════════════════════════════════

    /** 累计在线时长，并按限制与提醒时间点触发回调 */
    public static void accumulateOnlineTime(
            int verifyLevel,
            VerifyLevelEvent verifyLevelEvent,
            PlayLimitCallback callback) {
        // Reads the verify-name file, the same record whose counters takeNextDailyCountOfType
        // updates.
        String json = readVerifyNameData();
        DailyPlayRecord record = createDefaultRecord();
        if (!TextUtils.isEmpty(json)) {
            try {
                record = new Gson().fromJson(json, DailyPlayRecord.class);
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }
        if (record != null) {
            // A stale date replaces the record, so minutes restart at 0 before this call adds its
            // one minute. Each call counts as exactly one minute.
            if (!TimeUtil.isToday(record.year, record.month, record.day)) {
                record = createDefaultRecord();
            }
            record.onlineMinutes = record.onlineMinutes + 1;
            // Shows the timer float on the login context and writes the total as hours and
            // minutes. For example, 125 minutes becomes 2 hours and 5 minutes.
            TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
            TimerFloatManager.getInstance().setContent(
                    "累计在线时长：\n"
                            + (record.onlineMinutes / 60) + "小时"
                            + (record.onlineMinutes % 60) + "分");

            boolean isLimit = false;
            if (verifyLevelEvent != null) {
                // With limitHours 1.5 the limit is 90 minutes, and onLimitReached fires on every
                // call from minute 90 onward. callback is dereferenced here, so it must be
                // non-null whenever verifyLevelEvent is.
                double playedMinutes = record.onlineMinutes;
                double totalTime = verifyLevelEvent.getLimitHours() * 60.0;
                if (playedMinutes >= totalTime) {
                    isLimit = true;
                    callback.onLimitReached();
                }
                if (!isLimit) {
                    // Each remind value r fires onLimitRemind only when the minutes equal
                    // limitHours*60 - r exactly. For example, a 1.5-hour limit with reminders [30,
                    // 10] fires at minutes 60 and 80. Because minutes rise by one per call, each
                    // reminder fires at most once a day.
                    List<Integer> timeArray = verifyLevelEvent.getRemindMinutes();
                    for (int i = 0; i < timeArray.size(); i++) {
                        double totalTimeLimit = verifyLevelEvent.getLimitHours() * 60.0 - timeArray.get(i);
                        if (record.onlineMinutes == totalTimeLimit) {
                            callback.onLimitRemind(record.onlineMinutes);
                        }
                    }
                }
            }
            // The record is saved even after the limit is reached, so the minutes keep growing on
            // later calls.
            saveVerifyNameData(record);
        }
    }

    // ════════════════════════════════════════════════════
    //  第三部分：宵禁检测
    // ════════════════════════════════════════════════════

    /** 检测宵禁并触发三态回调 */
    public static void checkCurfewWithReminders(
            List<String> timeList,
            List<Integer> timeArray,
            CurfewCallback callback) {

        // With no valid range, the method always reports out of curfew and ignores the reminders.
        IndexRange indexRange = parseCurfewRange(timeList);

        if (indexRange == null
                || indexRange.start == -1
                || indexRange.end == -1) {
            callback.onOutOfCurfew();
            return;
        }

        int nowH = -1;
        int nowM = -1;

        // Server time is used only when the manifest flag is exactly "true". The online time
        // entity must then be non-null.
        if ("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
            OnlineTimeEntity entity =
                    OnlineTimeManager.getInstance().getOnlineTimeEntity();

            if (!TextUtils.isEmpty(entity.date)) {
                BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew time use server time");
                nowH = entity.getsTime().getHour();
                nowM = entity.getsTime().getMinute();
            } else {
                BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew server time is null use local time");
            }
        }

        // Both values still being -1 means server time was unused or had no date, so the device
        // clock supplies hour and minute.
        if (nowH == -1 && nowM == -1) {
            try {
                long nowTime = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nowTime);
                nowH = calendar.get(Calendar.HOUR_OF_DAY);
                nowM = calendar.get(Calendar.MINUTE);
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }

        // Reached only if reading the device clock threw; the method then reports out of curfew.
        if (nowH == -1 || nowM == -1) {
            callback.onOutOfCurfew();
            return;
        }

        // An end earlier than start means the window wraps past midnight. For example, "22:00" to
        // "08:00" gives start 1320 and end 480, so 23:30 (1410) and 07:00 (420) are both inside.
        boolean spanDay = indexRange.end < indexRange.start;

        if (spanDay) {
            int startValue = indexRange.start;
            int endValue = indexRange.end;
            int betweenValue = nowH * 60 + nowM;

            if (betweenValue >= startValue || betweenValue <= endValue) {
                callback.onInCurfew();
                return;
            }
        } else {
            // A same-day window includes both ends. For example, 12:00 to 14:00 covers minutes 720
            // through 840.
            int startValue = indexRange.start;
            int endValue = indexRange.end;
            int betweenValue = nowH * 60 + nowM;

            if (betweenValue >= startValue && betweenValue <= endValue) {
                callback.onInCurfew();
                return;
            }
        }

        // Reminders are checked only when the current time is outside the window. A reminder fires
        // only on the exact minute start - r; for example, a start of 1320 with r = 15 fires at
        // 21:45 (1305). The first match returns, so onCurfewRemind fires at most once per call.
        for (int i = 0; i < timeArray.size(); i++) {
            if (nowH * 60 + nowM
                    == indexRange.start - timeArray.get(i)) {
                callback.onCurfewRemind();
                return;
            }
        }

        callback.onOutOfCurfew();
    }

    // ════════════════════════════════════════════════════
    //  第四部分：当日累计游玩时长
    // ════════════════════════════════════════════════════

    /** 累计当日游玩时长，并按提醒时间点触发回调 */
    public static void accumulateChildPlayTime(
            int verifyLevel,
            VerifyInfo info,
            PlayTimeCallback callback) {

        // Reads the child-play file, the same record takeNextDailyCount updates.
        String json = readChildPlayData();
        DailyPlayRecord dailyPlayRecord = createDefaultRecord();
        if (!TextUtils.isEmpty(json)) {
            try {
                dailyPlayRecord = new Gson().fromJson(json, DailyPlayRecord.class);
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }

        // A null info, or text that parses to null, makes the method do nothing, with no callbacks
        // and no save.
        if (dailyPlayRecord != null && info != null) {
            boolean isLimit = false;
            if (TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month,
                    dailyPlayRecord.day)) {
                // When the flag is "true", same-day minutes are not incremented here; the stored
                // value is only read, checked and resaved. The new-day branch below still starts
                // at 1 whatever the flag.
                if (!"true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
                    dailyPlayRecord.onlineMinutes = dailyPlayRecord.onlineMinutes + 1;
                }

                double time = info.getLimitHours();
                // The limit is compared after this call's increment. For example, limitHours 2
                // fires onLimitReached from minute 120 on, on every call.
                if (dailyPlayRecord.onlineMinutes >= time * 60) {
                    isLimit = true;
                    callback.onLimitReached(time);
                }
            } else {
                // On a new day minutes start at 1, and the limit is not checked on this call.
                dailyPlayRecord = createDefaultRecord();
                dailyPlayRecord.onlineMinutes = 1;
            }

            TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
            TimerFloatManager.getInstance().setContent(
                    "累计在线时长：\n"
                            + (dailyPlayRecord.onlineMinutes / 60) + "小时"
                            + (dailyPlayRecord.onlineMinutes % 60) + "分");

            // Reminders follow the same exact-minute rule as accumulateOnlineTime, and the limit
            // hours are passed along with the minutes.
            if (!isLimit) {
                double time = info.getLimitHours();
                List<Integer> timeArray = info.getRemindMinutes();
                for (int i = 0; i < timeArray.size(); i++) {
                    double totalTime = time * 60 - timeArray.get(i);
                    if (dailyPlayRecord.onlineMinutes == totalTime) {
                        callback.onLimitRemind(time, dailyPlayRecord.onlineMinutes);
                    }
                }
            }
            saveChildPlayData(dailyPlayRecord);
        }
    }

    /**
     * Returns true only when today's verify-name minutes are at least limitHours*60. A missing
     * config, an empty file, a stale date or any thrown error gives false. Nothing is written.
     */
    private static boolean isOnlineTimeExceeded(VerifyNameConfig verifyNameConfig) {
        try {
            String json = readVerifyNameData();
            if (!TextUtils.isEmpty(json) && verifyNameConfig != null) {
                DailyPlayRecord dailyPlayRecord = new Gson().fromJson(json,
                        DailyPlayRecord.class);
                if (dailyPlayRecord != null) {
                    boolean isDay = TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month,
                            dailyPlayRecord.day);
                    if (isDay) {
                        double value = dailyPlayRecord.onlineMinutes;
                        double time = verifyNameConfig.getLimitHours() * 60.0;
                        return value >= time;
                    }
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return false;
    }

    /**
     * Returns today's verify-name minutes, or 0 when there is no file, no user, a stale date or a
     * failure.
     */
    public static int getOnlineMinutes() {
        try {
            String json = readVerifyNameData();
            if (!TextUtils.isEmpty(json)) {
                DailyPlayRecord dailyPlayRecord = new Gson()
                        .fromJson(json, DailyPlayRecord.class);
                if (dailyPlayRecord != null) {
                    boolean isDay = TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month,
                            dailyPlayRecord.day);
                    if (isDay) {
                        return dailyPlayRecord.onlineMinutes;
                    }
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return 0;
    }

    /**
     * Applies the same window test as checkCurfewWithReminders without reminders or callbacks. An
     * invalid range or an unreadable clock returns false.
     */
    public static boolean isInCurfew(List<String> timeList) {
        IndexRange indexRange = parseCurfewRange(timeList);
        if (indexRange != null) {
            boolean spanDay = indexRange.end < indexRange.start;

            int nowH = -1;
            int nowM = -1;

            if ("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
                OnlineTimeEntity entity = OnlineTimeManager.getInstance().getOnlineTimeEntity();
                if (!TextUtils.isEmpty(entity.date)) {
                    BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew time use server time");
                    nowH = entity.getsTime().getHour();
                    nowM = entity.getsTime().getMinute();
                } else {
                    BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew server time is null use local time");
                }
            }

            if (nowH == -1 && nowM == -1) {
                try {
                    long nowTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nowTime);
                    nowH = calendar.get(Calendar.HOUR_OF_DAY);
                    nowM = calendar.get(Calendar.MINUTE);
                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
            }

            if (nowH != -1 && nowM != -1) {
                if (spanDay) {
                    int startValue = indexRange.start;
                    int endValue = indexRange.end;
                    int betweenValue = nowH * 60 + nowM;
                    return betweenValue >= startValue || betweenValue <= endValue;
                } else {
                    int startValue = indexRange.start;
                    int endValue = indexRange.end;
                    int betweenValue = nowH * 60 + nowM;
                    return betweenValue >= startValue && betweenValue <= endValue;
                }
            }
        }
        return false;
    }

    /**
     * The child-play counterpart of isOnlineTimeExceeded. Any failure, including text that parses
     * to null, is caught and gives false.
     */
    private static boolean isChildPlayTimeExceeded(VerifyInfo verifyInfo) {
        try {
            String json = readChildPlayData();
            if (!TextUtils.isEmpty(json) && verifyInfo != null) {
                DailyPlayRecord dailyPlayRecord = new Gson().fromJson(json,
                        DailyPlayRecord.class);
                boolean isDay = TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month,
                        dailyPlayRecord.day);
                if (isDay) {
                    double value = dailyPlayRecord.onlineMinutes;
                    double time = verifyInfo.getLimitHours() * 60;
                    return value >= time;
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return false;
    }

    /**
     * Returns today's child-play minutes, or 0 on a missing file, a stale date or any thrown
     * error.
     */
    public static int getChildPlayOnlineMinutes() {
        try {
            String json = readChildPlayData();
            if (!TextUtils.isEmpty(json)) {
                DailyPlayRecord dailyPlayRecord = new Gson()
                        .fromJson(json, DailyPlayRecord.class);
                boolean isDay = TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month,
                        dailyPlayRecord.day);
                if (isDay) {
                    return dailyPlayRecord.onlineMinutes;
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return 0;
    }

    // ════════════════════════════════════════════════════
    //  公共工具方法
    // ════════════════════════════════════════════════════

    /** 解析宵禁时间区间（以当日分钟数表示起止） */
    private static IndexRange parseCurfewRange(List<String> timeList) {
        // Needs exactly two non-empty, distinct "H:M" strings; anything else returns null. Equal
        // strings are rejected, so a range never starts and ends on the same minute.
        IndexRange indexRange = null;
        try {
            if (timeList != null
                    && timeList.size() == 2
                    && !TextUtils.isEmpty(timeList.get(0))
                    && !TextUtils.isEmpty(timeList.get(1))
                    && !timeList.get(0).equals(timeList.get(1))) {

                // The first string is the curfew start and the second its end.
                String[] offTimeStr = timeList.get(0).split(":");
                String[] onTimeStr = timeList.get(1).split(":");

                int offTimeH = -1;
                int offTimeM = -1;
                int onTimeH = -1;
                int onTimeM = -1;

                if (offTimeStr.length == 2 && onTimeStr.length == 2) {
                    try {
                        // An hour of "24" becomes "00", so "24:00" maps to minute 0.
                        if ("24".equals(offTimeStr[0])) {
                            offTimeStr[0] = "00";
                        }
                        if ("24".equals(onTimeStr[0])) {
                            onTimeStr[0] = "00";
                        }

                        // If any part fails to parse, the fields after it stay -1 and the check
                        // below returns null. Values are not range-checked.
                        offTimeH = Integer.parseInt(offTimeStr[0]);
                        offTimeM = Integer.parseInt(offTimeStr[1]);
                        onTimeH = Integer.parseInt(onTimeStr[0]);
                        onTimeM = Integer.parseInt(onTimeStr[1]);
                    } catch (Throwable throwable) {
                        BnLog.catchLog(throwable);
                    }
                }

                if (offTimeH == -1
                        || offTimeM == -1
                        || onTimeH == -1
                        || onTimeM == -1) {
                    return null;
                }

                indexRange = new IndexRange();
                // Converts each time to minutes since midnight. For example, "22:30" becomes 22*60
                // + 30 = 1350.
                indexRange.start = offTimeH * 60 + offTimeM;
                indexRange.end = onTimeH * 60 + onTimeM;
                return indexRange;
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return indexRange;
    }

    /**
     * The file lives under the SDK directory plus verifyname/v3/appId and is named by the
     * logged-in user id. Each user and app therefore gets its own record.
     */
    private static String readVerifyNameData() {
        String json = "";
        try {
            String path = BnFileUtils.getSDCardPath("jaltano") + "/sdk/verifyname/v3/"
                    + SdkManager.getInstance().getSdkInfo().appId;
            String fileName = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                fileName = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (!TextUtils.isEmpty(fileName)) {
                json = BnFileUtils.getJsonFormFile(path, fileName);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return json;
    }

    /**
     * Same lookup as readVerifyNameData but under childplay/v3, so the two daily records never
     * share a file.
     */
    public static String readChildPlayData() {
        String json = "";
        try {
            String path = BnFileUtils.getSDCardPath("jaltano") + "/sdk/childplay/v3/"
                    + SdkManager.getInstance().getSdkInfo().appId;
            String fileName = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                fileName = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (!TextUtils.isEmpty(fileName)) {
                json = BnFileUtils.getJsonFormFile(path, fileName);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return json;
    }

    /**
     * serializeNulls writes null fields explicitly. Nothing is written when no user is logged in,
     * because the file name would be empty.
     */
    private static void saveVerifyNameData(DailyPlayRecord dailyPlayRecord) {
        try {
            String path = BnFileUtils.getSDCardPath("jaltano") + "/sdk/verifyname/v3/"
                    + SdkManager.getInstance().getSdkInfo().appId;
            String fileName = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                fileName = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (!TextUtils.isEmpty(fileName)) {
                String gsonStr = new GsonBuilder().serializeNulls().create()
                        .toJson(dailyPlayRecord);
                if (!TextUtils.isEmpty(gsonStr)) {
                    BnFileUtils.saveJsonToFile(path, fileName, gsonStr);
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    /**
     * Writes to the same childplay path that readChildPlayData reads, keyed by app id and user id.
     */
    public static void saveChildPlayData(DailyPlayRecord dailyPlayRecord) {
        try {
            String path = BnFileUtils.getSDCardPath("jaltano") + "/sdk/childplay/v3/"
                    + SdkManager.getInstance().getSdkInfo().appId;
            String fileName = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                fileName = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (!TextUtils.isEmpty(fileName)) {
                String gsonStr = new GsonBuilder().serializeNulls().create()
                        .toJson(dailyPlayRecord);
                if (!TextUtils.isEmpty(gsonStr)) {
                    BnFileUtils.saveJsonToFile(path, fileName, gsonStr);
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    /**
     * Builds a zeroed record dated today. The server date is used when the flag is "true",
     * otherwise the device calendar.
     */
    public static DailyPlayRecord createDefaultRecord() {
        Calendar calendar = Calendar.getInstance();
        DailyPlayRecord entity = new DailyPlayRecord();

        entity.type0Count = 0;
        entity.type1Count = 0;
        entity.type2Count = 0;

        entity.onlineMinutes = 0;

        if ("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
            entity.year = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getYear();
            entity.month = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getMonth();
            entity.day = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getDay();

            // Any non-positive server date part falls back to the device calendar, so a record
            // never carries a zero date from an empty server entity.
            if (entity.year <= 0 || entity.month <= 0 || entity.day <= 0) {
                if (calendar != null) {
                    entity.year = calendar.get(Calendar.YEAR);
                    // One is added to Calendar.MONTH because it is zero-based, which gives 1 to 12
                    // as stored by the server branch.
                    entity.month = calendar.get(Calendar.MONTH) + 1;
                    entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                }
            }
        } else {
            if (calendar != null) {
                entity.year = calendar.get(Calendar.YEAR);
                entity.month = calendar.get(Calendar.MONTH) + 1;
                entity.day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        return entity;
    }
}
