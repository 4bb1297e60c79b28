/*
 * Tracks per-user daily play time, daily counters and curfew windows, and builds a floating panel
 * that shows a service list with a close button. Daily figures live in a DailyPlayRecord that is
 * read as JSON from a per-user file, updated, and written back. The file sits in either a
 * verify-name store or a child-play store, so the two sets of figures never mix. A record whose
 * year, month and day is not today is replaced by a fresh zeroed one, which is how the counts roll
 * over each day. When the manifest value BN_OPEN_TIMER is "true", server time from
 * OnlineTimeManager is used for dates and clock checks, with local time as the fallback.
 */
package com.jaltano.bn.bnfloat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.bn.bnfloat.TimerFloatManager;
import com.jaltano.bn.bnfloat.adapter.ServiceListAdapter;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.verifyname.CurfewCallback;
import com.jaltano.bn.verifyname.IndexRange;
import com.jaltano.bn.verifyname.OnlineTimeManager;
import com.jaltano.bn.verifyname.PlayLimitCallback;
import com.jaltano.bn.verifyname.PlayTimeCallback;
import com.jaltano.bn.verifyname.VerifyInfo;
import com.jaltano.bn.verifyname.VerifyLevelEvent;
import com.jaltano.bn.verifyname.VerifyNameConfig;
import com.jaltano.bn.verifyname.entity.DailyPlayRecord;
import com.jaltano.bn.verifyname.entitydata.OnlineTimeEntity;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;
import com.jaltano.sdk.utils.UIManager;

import java.util.Calendar;
import java.util.List;

public class FloatCusserDefaultLayout {

    /**
     * Callback for the close button, which is the only view action this layout forwards.
     */
    public interface OnActionListener {
        void close();
    }

    /**
     * Used both to inflate the layout and to resolve resource ids through UIManager.
     */
    private Context context;

    /**
     * Replaced by reloadView, so a reference taken from getRootView earlier can go stale.
     */
    private View rootView;

    /**
     * Target of bindServiceList; it belongs to whichever rootView was inflated last.
     */
    private ListView listView;

    /**
     * Read at click time rather than captured, so setActionListener may be called before or after
     * the view is shown.
     */
    OnActionListener actionListener;

    /**
     * Inflates the panel, finds the list, and wires the close image to forward clicks to
     * actionListener.
     */
    public FloatCusserDefaultLayout(Context _context) {
        this.context = _context;
        // The null parent means the view is returned unattached; the caller must add it to a
        // window or container itself.
        rootView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.floatCusser), null);
        listView = (ListView) rootView.findViewById(UIManager.getID(context, BnR.Id.rvContent));
        ImageView ivClose = (ImageView) rootView.findViewById(UIManager.getID(context, BnR.Id.ivClose));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set is silently ignored.
                if (actionListener != null)
                    actionListener.close();
            }
        });
    }

    /**
     * 重新加载布局
     */
    private void reloadView() {
        // Builds a completely new view tree with the same wiring as the constructor; the caller
        // must fetch getRootView again and rebind the list.
        rootView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.floatCusser), null);
        listView = (ListView) rootView.findViewById(UIManager.getID(context, BnR.Id.rvContent));
        ImageView ivClose = (ImageView) rootView.findViewById(UIManager.getID(context, BnR.Id.ivClose));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.close();
            }
        });
    }


    /**
     * 服务列表绑定
     */
    public final void bindServiceList() {
        // Without account info nothing is bound, and the list keeps its previous adapter or none.
        if (BnSdkData.getInstance().getAccountInfo() == null) {
            return;
        }
        // The adapter is handed the ListView as well as the account's service_info data.
        ServiceListAdapter adapter = new ServiceListAdapter(context, BnSdkData.getInstance().getAccountInfo().service_info, listView);
        listView.setAdapter(adapter);
    }

    /**
     * 获取根视图
     *
     * @return 根视图
     */
    public final View getRootView() {
        // Returns the tree from the constructor or from the latest reloadView call.
        return rootView;
    }


    /**
     * 设置点击事件监听
     */
    public final void setActionListener(OnActionListener _actionListener) {
        // Passing null turns the close button into a no-op.
        this.actionListener = _actionListener;
    }

    /**
     * The view fields stay null with this constructor, so only the static helpers are usable
     * through such an instance.
     */
    public FloatCusserDefaultLayout(){

    }


    /**
     * 按类型累加当日计数，返回累加前的值
     */
    public static int takeDailyCounter(int types) {
        // Returns the count before incrementing for types 0, 1 and 2, which use type0Count,
        // type1Count and type2Count respectively. On a new day it returns 0 and stores 1. Any other type value still saves
        // the record, reset to a fresh one if the date is not today.
        int userCount = 0;
        String dailyPlayRecordStr = "";
        dailyPlayRecordStr = readVerifyNameData();
        // The default record, dated today and zeroed, is kept when nothing is stored or when
        // parsing throws, so a corrupt file restarts all counts.
        DailyPlayRecord dailyPlayRecord = createDefaultRecord();
        if (!TextUtils.isEmpty(dailyPlayRecordStr)) {
            try {
                dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        // If Gson yields null, nothing is saved and 0 is returned.
        if (dailyPlayRecord != null) {
            if (TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                // For example, with a stored record for today where type1Count is 4, a call with
                // types 1 returns 4 and saves 5.
                if (types == 0) {
                    userCount = dailyPlayRecord.type0Count;
                    dailyPlayRecord.type0Count++;

                } else if (types == 1) {
                    userCount = dailyPlayRecord.type1Count;
                    dailyPlayRecord.type1Count++;
                } else if (types == 2) {
                    userCount = dailyPlayRecord.type2Count;
                    dailyPlayRecord.type2Count++;
                }
            } else {
                // The previous day's counts are dropped, and this call counts as the first of the
                // new day.
                dailyPlayRecord = createDefaultRecord();
                if (types == 0) {
                    dailyPlayRecord.type0Count = 1;

                } else if (types == 1) {
                    dailyPlayRecord.type1Count = 1;
                } else if (types == 2) {
                    dailyPlayRecord.type2Count = 1;
                }
            }
            // The record is written back even when the type matched no counter, which also saves a
            // fresh date after a rollover.
            saveVerifyNameData(dailyPlayRecord);
        }
        return userCount;
    }


    /**
     * 累加哄孩数据的当日计数，返回累加前的值
     */
    public static int takeDailyCount() {
        // Same flow as takeDailyCounter, but it always uses type2Count and the child-play store.
        // For example, a stored count of 3 for today returns 3 and saves 4, while a stale date
        // returns 0 and saves 1.
        int userCount = 0;
        String dailyPlayRecordStr = "";
        dailyPlayRecordStr = readChildPlayData();
        DailyPlayRecord dailyPlayRecord = createDefaultRecord();
        if (!TextUtils.isEmpty(dailyPlayRecordStr)) {
            try {
                dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        // A null parse result skips the save and returns 0.
        if (dailyPlayRecord != null) {
            if (TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                userCount = dailyPlayRecord.type2Count;
                dailyPlayRecord.type2Count++;
            } else {
                dailyPlayRecord = createDefaultRecord();
                dailyPlayRecord.type2Count = 1;
            }
            saveChildPlayData(dailyPlayRecord);
        }
        return userCount;
    }


    /**
     * Adds one to onlineMinutes on each call and shows the total as hours and minutes. It then
     * reports the limit, or a reminder, to playLimitCallback. This read and save use the
     * verify-name store.
     */
    public static void accumulateOnlineTime(int delay, VerifyLevelEvent verifyInfo, PlayLimitCallback playLimitCallback) {
        String dailyPlayRecordStr = "";
        dailyPlayRecordStr = readVerifyNameData();
        // As in the counters, an empty, missing or unparseable record falls back to a zeroed
        // record for today.
        DailyPlayRecord dailyPlayRecord = createDefaultRecord();
        if (!TextUtils.isEmpty(dailyPlayRecordStr)) {
            try {
                dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        if (dailyPlayRecord != null) {
            // The reset comes before the increment, so the first call of a new day leaves
            // onlineMinutes at 1.
            if (!TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                dailyPlayRecord = createDefaultRecord();
            }
            dailyPlayRecord.onlineMinutes++;
            // The timer panel is shown with the login context before its text is set.
            TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
            String txt = "累计在线时长：\n";
            // For example, 135 minutes is shown as 2 hours and 15 minutes.
            txt += dailyPlayRecord.onlineMinutes / 60 + "小时" + dailyPlayRecord.onlineMinutes % 60 + "分";
            TimerFloatManager.getInstance().setContent(txt);
            // With a null verifyInfo, the minute is still counted, shown and saved, but no
            // callback runs.
            if (verifyInfo != null) {
                boolean isTimeLimitReached = false;
                // The limit is getLimitHours()*60 and is compared with onlineMinutes. Once it is reached,
                // reminders are skipped for this call.
                if (dailyPlayRecord.onlineMinutes >= verifyInfo.getLimitHours() * 60) {
                    isTimeLimitReached = true;
                    playLimitCallback.onLimitReached();
                }

                if (!isTimeLimitReached) {
                    // Every entry is checked, so the same remind value listed twice fires
                    // onLimitRemind twice.
                    for (int i = 0; i < verifyInfo.getRemindMinutes().size(); i++) {
                        // A reminder needs an exact match. With a limit of 1.5 hours (90) and a
                        // remind value of 15, it fires only when onlineMinutes equals 75.
                        if (dailyPlayRecord.onlineMinutes == ((double) verifyInfo.getLimitHours() * 60 - (Integer) verifyInfo.getRemindMinutes().get(i))) {
                            playLimitCallback.onLimitRemind(dailyPlayRecord.onlineMinutes);
                        }
                    }

                }
            }

            // The save comes after the callbacks, so a callback that reads the store sees the
            // previous minute count.
            saveVerifyNameData(dailyPlayRecord);
        }
    }

    /**
     * Calls exactly one of onInCurfew, onCurfewRemind or onOutOfCurfew on each run. Times are
     * compared as minutes since midnight, using server or local time.
     */
    public static void checkCurfewTime(List<String> curfewTime, List<Integer> preTimes, CurfewCallback checkCurfewTimeCallback) {
        IndexRange timeRange = parseCurfewRange(curfewTime);
        // An invalid or missing range reports out of curfew, and no reminder is checked.
        if(timeRange != null && timeRange.start != -1 && timeRange.end != -1){
            //获取当前时间
            int currHour = -1;
            int currMinute = -1;
            // The server clock is consulted only when the manifest flag is exactly "true".
            if("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))){//打开服务器做时间校验
                OnlineTimeEntity sTimeEntity = OnlineTimeManager.getInstance().getOnlineTimeEntity();
                // The server time counts as present only when its date string is non-empty.
                if(!TextUtils.isEmpty(sTimeEntity.date)) {//拿到了服务器时间，用服务器时间做比较
                    BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew time use server time");
                    currHour = sTimeEntity.getsTime().getHour();
                    currMinute = sTimeEntity.getsTime().getMinute();
                }else{//没拿到服务器时间，用本地时间
                    BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew server time is null use local time");
                }
            }
            // Local time fills in whenever the server time was not enabled or not present.
            if(currHour == -1 && currMinute == -1){
                try {
                    long nowTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nowTime);
                    currHour = calendar.get(Calendar.HOUR_OF_DAY);
                    currMinute = calendar.get(Calendar.MINUTE);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }

            if(currHour != -1 && currMinute != -1){
                //将当前时间转换成一分钟粒度的值
                boolean curfewTimeInterval = timeRange.end < timeRange.start;
                if(curfewTimeInterval){
                    if( (currHour * 60 + currMinute) >= timeRange.start
                            || (currHour * 60 + currMinute) <= timeRange.end){
                        checkCurfewTimeCallback.onInCurfew();
                        return;
                    }
                }else{
                    // A same-day window is inclusive at both ends. For example, 12:00 to 14:00
                    // covers minute values 720 through 840.
                    if( (currHour * 60 + currMinute) >= timeRange.start
                            && (currHour * 60 + currMinute) <= timeRange.end){
                        checkCurfewTimeCallback.onInCurfew();
                        return;
                    }
                }

                // Reminders are checked only outside curfew and need an exact minute. A 10-minute
                // pre-time with a 22:00 start fires only at 21:50 (1310).
                for(int j=0; j<preTimes.size(); j++){
                    if((currHour * 60 + currMinute) == (timeRange.start - preTimes.get(j).intValue())){
                        checkCurfewTimeCallback.onCurfewRemind();
                        return;
                    }
                }
                // Reached when the time is outside the window and matches no reminder.
                checkCurfewTimeCallback.onOutOfCurfew();
            }else{
                checkCurfewTimeCallback.onOutOfCurfew();
            }
        }else{
            checkCurfewTimeCallback.onOutOfCurfew();
        }
    }


    /**
     * This is the child-play variant. It checks the stored date
     * first: if year/month/day is not today, it starts a new record with onlineMinutes = 1 and skips the limit check
     * for this call.
     */
    public static void trackPlayTime(int delay, VerifyInfo verifyInfo, PlayTimeCallback playLimitCallback) {
        // Uses the child-play store and reports through PlayTimeCallback, passing the limit in
        // hours.
        String dailyPlayRecordStr = "";
        dailyPlayRecordStr = readChildPlayData();
        DailyPlayRecord dailyPlayRecord = createDefaultRecord();
        if (!TextUtils.isEmpty(dailyPlayRecordStr)) {
            try {
                dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        // A null verifyInfo makes the whole call do nothing: no display, no save.
        if (dailyPlayRecord != null && verifyInfo != null) {
            boolean needReport = false;
            if(TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)){
                // With the server timer on, minutes are not added here, so onlineMinutes keeps
                // whatever value was stored.
                if(!"true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {//服务器时间打开时不在本地累计时长
                    dailyPlayRecord.onlineMinutes += 1;
                }
                double timeLimit = verifyInfo.getLimitHours();

                // Compared as a double. For example, a limit of 1.5 hours gives 90.0, so 90 or
                // more minutes reports the limit.
                if (dailyPlayRecord.onlineMinutes >= (timeLimit * 60)) {
                    playLimitCallback.onLimitReached(timeLimit);
                    needReport = true;
                }
            }else{
                // A new day writes 1 minute directly and leaves needReport false, so reminders are
                // still checked below.
                dailyPlayRecord = createDefaultRecord();
                dailyPlayRecord.onlineMinutes = 1;
            }
            TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
            String txt = "累计在线时长：\n";
            txt += dailyPlayRecord.onlineMinutes / 60 + "小时" + dailyPlayRecord.onlineMinutes % 60 + "分";
            TimerFloatManager.getInstance().setContent(txt);

            // On a new day the reminder can fire at minute 1. For example, a 1-hour limit with a
            // remind value of 59 gives 60 - 59 = 1.
            if (!needReport) {
                double timeLimit = verifyInfo.getLimitHours();
                List<Integer> preTimes = verifyInfo.getRemindMinutes();
                for(int j=0; j<preTimes.size(); j++){
                    // Exact equality of the int minutes with the double difference, so the
                    // reminder fires for only one minute per list entry.
                    if(dailyPlayRecord.onlineMinutes == (timeLimit * 60 - preTimes.get(j))){
                        playLimitCallback.onLimitRemind(timeLimit, dailyPlayRecord.onlineMinutes);
                    }
                }
            }
            // Saved after the display and the callbacks, including on the new-day path.
            saveChildPlayData(dailyPlayRecord);
        }
    }

    /**
     * Returns true only when a record dated today has onlineMinutes >= limit hours * 60. Any read or parse
     * error returns false.
     */
    private static boolean isTimeLimitReached(VerifyNameConfig verifyInfo) {
        boolean isTimeLimitReached = false;
        try {
            String dailyPlayRecordStr = readVerifyNameData();
            if (!TextUtils.isEmpty(dailyPlayRecordStr) && verifyInfo != null) {
                DailyPlayRecord dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
                if (dailyPlayRecord != null && TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                    if (dailyPlayRecord.onlineMinutes >= (verifyInfo.getLimitHours() * 60)) {
                        isTimeLimitReached = true;
                    }
                }
            }

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return isTimeLimitReached;
    }

    /**
     * Minutes played today from the verify-name store, or 0 when no record exists for today or
     * reading fails.
     */
    public static int getTodayPlayTime() {
        int playTime = 0;
        try {
            String dailyPlayRecordStr = readVerifyNameData();
            if (!TextUtils.isEmpty(dailyPlayRecordStr)) {
                DailyPlayRecord dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
                if (dailyPlayRecord != null && TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                    playTime = dailyPlayRecord.onlineMinutes;
                }
            }

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return playTime;
    }

    /**
     * Turns a two-item list of "HH:mm" strings into start and end minutes since midnight. It
     * returns null for anything it cannot use.
     */
    private static IndexRange parseCurfewRange(List<String> curfewTime){
        if(curfewTime == null){
            return null;
        }
        try {
            //解析出宵禁时间段数组
            //curfewTime格式为： [“18:12”,"06:12"]
            //解析出2个时间字符串
            if(curfewTime.size() != 2 || TextUtils.isEmpty(curfewTime.get(0))
                    || TextUtils.isEmpty(curfewTime.get(1)) || curfewTime.get(0).equals(curfewTime.get(1))){
                // Rejected when the list does not have exactly two entries, when an entry is
                // empty, or when both entries are identical, which would give no usable window.
                return null;
            }
            //分别解析出2个时间点的hour和分钟
            String[] start = curfewTime.get(0).split(":");
            String[] end = curfewTime.get(1).split(":");
            int startH = -1;
            int startM = -1;
            int endH = -1;
            int endM = -1;
            // Each side must split into exactly an hour part and a minute part.
            if(start == null || start.length != 2 || end == null || end.length != 2){
                return null;
            }
            try {
                // Hour 24 is read as 0, so "24:30" becomes minute 30.
                if("24".equals(start[0])){
                    start[0] = "00";
                }
                if("24".equals(end[0])){
                    end[0] = "00";
                }
                // A number that fails to parse leaves its -1 in place, and that is caught by the
                // check below.
                startH = Integer.parseInt(start[0]);
                startM = Integer.parseInt(start[1]);
                endH = Integer.parseInt(end[0]);
                endM = Integer.parseInt(end[1]);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }

            // Any part that is still -1 means parsing failed, so no range is returned.
            if(startH == -1 || startM == -1 || endH == -1 || endM == -1){
                return null;
            }
            // For example, "18:12" and "06:12" give start 1092 and end 372, which is a window that
            // wraps past midnight.
            IndexRange timeRange = new IndexRange();
            //将时间段时间转换成一分钟粒度
            timeRange.start = startH*60 + startM;
            timeRange.end = endH*60 + endM;
            return timeRange;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return null;
    }

    /**
     * Uses the same window and clock rules as checkCurfewTime, with no reminders. It returns true
     * only when the current minute lies in the window.
     */
    public static boolean isInCurfewTime(List<String> curfewTime) {
        IndexRange timeRange = parseCurfewRange(curfewTime);
        if(timeRange != null){
            // A wrapping window is tested with OR and a same-day window with AND, as in
            // checkCurfewTime.
            boolean curfewTimeInterval = timeRange.end < timeRange.start;
            //获取当前时间
            int currHour = -1;
            int currMinute = -1;
            if("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))){//打开服务器做时间校验
                OnlineTimeEntity sTimeEntity = OnlineTimeManager.getInstance().getOnlineTimeEntity();
                if(!TextUtils.isEmpty(sTimeEntity.date)) {//拿到了服务器时间，用服务器时间做比较
                    BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew time use server time");
                    currHour = sTimeEntity.getsTime().getHour();
                    currMinute = sTimeEntity.getsTime().getMinute();
                }else{//没拿到服务器时间，用本地时间
                    BnLog.d("BnRnCacheTimeHelper", "BN_OPEN_TIMER = true, curfew server time is null use local time");
                }
            }
            if(currHour == -1 && currMinute == -1){
                try {
                    long nowTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nowTime);
                    currHour = calendar.get(Calendar.HOUR_OF_DAY);
                    currMinute = calendar.get(Calendar.MINUTE);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
            if(currHour != -1 && currMinute != -1){
                if(curfewTimeInterval){
                    if( (currHour * 60 + currMinute) >= timeRange.start
                            || (currHour * 60 + currMinute) <= timeRange.end){
                        return true;
                    }
                }else{
                    if( (currHour * 60 + currMinute) >= timeRange.start
                            && (currHour * 60 + currMinute) <= timeRange.end){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Child-play counterpart of isTimeLimitReached. Any exception while reading or parsing is
     * caught and yields false.
     */
    private static boolean isChildPlayLimitReached(VerifyInfo verifyInfo) {
        boolean isTimeLimitReached = false;
        try {
            String dailyPlayRecordStr = readChildPlayData();
            if (!TextUtils.isEmpty(dailyPlayRecordStr) && verifyInfo != null) {
                DailyPlayRecord dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
                if (TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                    if (dailyPlayRecord.onlineMinutes >= (verifyInfo.getLimitHours() * 60)) {
                        isTimeLimitReached = true;
                    }
                }
            }

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return isTimeLimitReached;
    }

    /**
     * Minutes played today from the child-play store. Any exception while reading or parsing is
     * caught and yields 0.
     */
    public static int getTodayChildPlayTime() {
        int playTime = 0;
        try {
            String dailyPlayRecordStr = readChildPlayData();
            if (!TextUtils.isEmpty(dailyPlayRecordStr)) {
                DailyPlayRecord dailyPlayRecord = new Gson().fromJson(dailyPlayRecordStr, DailyPlayRecord.class);
                if (TimeUtil.isToday(dailyPlayRecord.year, dailyPlayRecord.month, dailyPlayRecord.day)) {
                    playTime = dailyPlayRecord.onlineMinutes;

                }
            }

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return playTime;
    }


    /**
     * 读取实名制数据
     */
    private static String readVerifyNameData() {
        // Returns the stored JSON for the logged-in user, or an empty string when there is no user
        // or the read throws.
        String dailyPlayRecordStr = "";
        try {
            // The directory is scoped by app id and the file name is the user id, so each app and
            // user has a separate record.
            String cacheDir = BnFileUtils.getSDCardPath("jaltano") + "/sdk/verifyname/v3/" + SdkManager.getInstance().getSdkInfo().appId;
            String userId = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                userId = LoginSDK.getInstance().getLoginData().user_id;
            }
            // Without a logged-in user there is no file to read, and callers then treat the record
            // as new.
            if (TextUtils.isEmpty(userId)) {
                return dailyPlayRecordStr;
            }
            dailyPlayRecordStr = BnFileUtils.getJsonFormFile(cacheDir, userId);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return dailyPlayRecordStr;
    }

    /**
     * 读取哄孩数据
     */
    public static String readChildPlayData() {
        // Same lookup as readVerifyNameData, but under the child-play directory.
        String dailyPlayRecordStr = "";
        try {
            String cacheDir = BnFileUtils.getSDCardPath("jaltano") + "/sdk/childplay/v3/" + SdkManager.getInstance().getSdkInfo().appId;
            String userId = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                userId = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (TextUtils.isEmpty(userId)) {
                return dailyPlayRecordStr;
            }
            dailyPlayRecordStr = BnFileUtils.getJsonFormFile(cacheDir, userId);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return dailyPlayRecordStr;
    }

    /**
     * 保存实名制数据
     */
    private static void saveVerifyNameData(DailyPlayRecord dailyPlayRecord) {
        // Writes to the same per-app, per-user path that readVerifyNameData reads. It does nothing
        // when no user is logged in.
        try {
            String cacheDirVerify = BnFileUtils.getSDCardPath("jaltano") + "/sdk/verifyname/v3/" + SdkManager.getInstance().getSdkInfo().appId;
            String userId = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                userId = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            // serializeNulls keeps null fields in the JSON instead of leaving them out.
            String info = new GsonBuilder().serializeNulls().create().toJson(dailyPlayRecord);
            if (TextUtils.isEmpty(info)) {
                return;
            }
            BnFileUtils.saveJsonToFile(cacheDirVerify, userId, info);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 保存哄孩数据
     */
    public static void saveChildPlayData(DailyPlayRecord dailyPlayRecord) {
        // Child-play counterpart of saveVerifyNameData, writing to the path that readChildPlayData
        // reads.
        try {
            String cacheDirVerify = BnFileUtils.getSDCardPath("jaltano") + "/sdk/childplay/v3/" + SdkManager.getInstance().getSdkInfo().appId;
            String userId = null;
            if (LoginSDK.getInstance().getLoginData() != null) {
                userId = LoginSDK.getInstance().getLoginData().user_id;
            }
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            String info = new GsonBuilder().serializeNulls().create().toJson(dailyPlayRecord);
            if (TextUtils.isEmpty(info)) {
                return;
            }
            BnFileUtils.saveJsonToFile(cacheDirVerify, userId, info);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 创建默认实体
     */
    public static DailyPlayRecord createDefaultRecord() {
        // Builds a zeroed record stamped with today's date. year, month and day get the year,
        // the month (1-based) and the day.
        Calendar calendar = null;
        calendar = Calendar.getInstance();
        DailyPlayRecord dailyPlayRecord = new DailyPlayRecord();
        dailyPlayRecord.type0Count = 0;
        dailyPlayRecord.type1Count = 0;
        dailyPlayRecord.type2Count = 0;
        dailyPlayRecord.onlineMinutes = 0;
        //首先选择服务器时间
        if("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))){//打开服务器做时间校验
            // The server date is used only when the flag is "true" and all three parts are
            // positive.
            dailyPlayRecord.year = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getYear();
            dailyPlayRecord.month = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getMonth();
            dailyPlayRecord.day = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getDay();
            // Any non-positive part falls through, and the local Calendar date overwrites all
            // three fields.
            if(dailyPlayRecord.year > 0 && dailyPlayRecord.month > 0 && dailyPlayRecord.day > 0) {
                return dailyPlayRecord;
            }
        }
        if (calendar != null) {
            dailyPlayRecord.year = calendar.get(Calendar.YEAR);
            dailyPlayRecord.month = calendar.get(Calendar.MONTH);
            //由于Calendar.MONTH取值在0-11之间故此需要加1
            dailyPlayRecord.month += 1;
            dailyPlayRecord.day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        return dailyPlayRecord;
    }
}
