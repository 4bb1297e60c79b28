/*
 * Reports a player's accumulated online minutes to the server and reconciles the reply with the
 * locally stored daily play record. getOnlineTime builds a signed parameter map and posts it. On
 * success it stores the returned entity and parses its date with analyzeDate. Both outcomes then
 * run saveOnlineTimeData and call the callback with 1 for success or 0 for failure. The shared
 * onlineTimeEntity must be non-null before saveOnlineTimeData runs, because that method reads its
 * online_time directly.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.verifyname.entity.DailyPlayRecord;
import com.jaltano.bn.verifyname.entitydata.OnlineTimeEntity;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import prj.iyinghun.platform.sdk.iapi.ICallback;

//上报在线时长 获取今天累计在线时长
public class OnlineTimeManager extends BaseSignModel {
    private final String TAG = "OnlineTimeManager";

    private static OnlineTimeManager instance;
    /**
     * Holds the last server reply, or an empty entity created on demand; analyzeDate and
     * saveOnlineTimeData both read it.
     */
    private OnlineTimeEntity onlineTimeEntity;

    /**
     * These values are sent unchanged as the type field of getOnlineTime's request.
     */
    public static class Type{
        //未成年
        public static final int CHILD = 1;
        //游客
        public static final int VISITOR = 2;

    }

    /**
     * Callers get an empty entity instead of null before any successful report.
     */
    public OnlineTimeEntity getOnlineTimeEntity() {
        if(onlineTimeEntity == null) {
            onlineTimeEntity = new OnlineTimeEntity();
        }
        return onlineTimeEntity;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static OnlineTimeManager getInstance(){
        if(instance == null){
            synchronized (OnlineTimeManager.class){
                if (instance == null){
                    instance = new OnlineTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * onlineTime is written into the record's onlineMinutes when the report fails, so it counts
     * minutes.
     */
    public void getOnlineTime(final int onlineTime, int type, final ICallback callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", BnSdkData.getInstance().getChannelLoginEntity().username);
        params.put("access_token", BnSdkData.getInstance().getChannelLoginEntity().token);
        params.put("channel",SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("app_id",SdkManager.getInstance().getSdkInfo().appId);
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("sdk_version", "3.3.1.1");
        params.put("device_id",DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("imei",DeviceInfoManager.getInstance().getIMEI());
        params.put("time", TimeUtil.unixTimeString());
        params.put("os",DeviceInfoManager.getInstance().getOS());
        params.put("oaid", BnMiitHelper.getInstance().getOaid());
        params.put("online_time",onlineTime);
        params.put("type", type);
        // The signature is computed last, over every entry already in the map, so any parameter
        // added after this line is not covered by it.
        params.put("sign",getSign(params));

        BnHttpHelper helper = new BnHttpHelper.Builder()
                .setRequestTime(2,true)
                .setTime(10L)
                .build();

        helper.doPost(BnConstant.REPORT_REAL_ONLINE_TIME, params, new HttpCallBack<OnlineTimeEntity>() {
            @Override
            public void onSuccess(OnlineTimeEntity data, int code, String message) {
                BnLog.d(TAG,"getOnlineTime success");
                // The server entity replaces the shared one before analyzeDate reads its date
                // field.
                onlineTimeEntity = data;
                analyzeDate();
                //解析联网返回的在线时长
                saveOnlineTimeData(true,onlineTime);
                callback.onFinished(1,null);

            }

            @Override
            public void onError(OnlineTimeEntity data, int status, String mag) {
                super.onError(data, status, mag);
                BnLog.d(TAG,"getOnlineTime fail, code: "+status +", msg: "+mag);
                // Makes sure the entity exists, because saveOnlineTimeData reads online_time and a
                // failure before any success would otherwise leave it null.
                getOnlineTimeEntity();
                //上报在线时长失败 实时对在线时长进行本地存储
                saveOnlineTimeData(false,onlineTime);
                callback.onFinished(0, null);
            }
        });
    }

    //解析服务器返回的时间 date:yyyy-MM-dd HH:mm:ss
    public void analyzeDate(){
        // Any failure here, such as a null entity, a null or malformed date, or a null sTime, is
        // caught and logged, and sTime keeps its old values.
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(formatter.parse(onlineTimeEntity.date));

            int year = calendar.get(Calendar.YEAR);//获取年份
            int month = calendar.get(Calendar.MONTH) + 1;//获取月份  月份从0开始 （1月 是从0开始的）
            int day = calendar.get(Calendar.DAY_OF_MONTH);//获取日期
            int hour = calendar.get(Calendar.HOUR_OF_DAY);//获取小时
            int minute = calendar.get(Calendar.MINUTE);//获取分钟
            int second = calendar.get(Calendar.SECOND);//获取秒

            onlineTimeEntity.getsTime().setYear(year);
            onlineTimeEntity.getsTime().setMonth(month);
            onlineTimeEntity.getsTime().setDay(day);
            onlineTimeEntity.getsTime().setHour(hour);
            onlineTimeEntity.getsTime().setMinute(minute);
            onlineTimeEntity.getsTime().setSecond(second);
        }catch (Throwable t){
            BnLog.catchLog(TAG,"OnlineTime date analyze fail",t);
            t.printStackTrace();
        }
    }

    //保存在线时长到本地  如果返回来的在线时长大于本地在线时长，覆盖本地在线时长，
    // 如果上报在线时长失败，则保存当前的上报时长到本地
    public void saveOnlineTimeData(boolean isSuc,int onlineTime){
        // A zero local count is treated as having no record for today, so a default record is
        // built instead of reading the stored JSON.
        int localTime = FloatCusserDefaultLayout.getTodayChildPlayTime();

        DailyPlayRecord record = new DailyPlayRecord();

        BnLog.d(TAG, "onlineTime: "+onlineTimeEntity.online_time+", localTime: "+localTime);
        if(localTime == 0){
            record = FloatCusserDefaultLayout.createDefaultRecord();
        }else{
            // If the stored JSON is empty, record stays the blank DailyPlayRecord created above.
            String json = FloatCusserDefaultLayout.readChildPlayData();
            if(!TextUtils.isEmpty(json)){
                record = new Gson().fromJson(json,DailyPlayRecord.class);
            }
        }

        // The server value can only raise the count: server 40 with local 25 saves 40, while
        // server 20 with local 25 keeps the stored 25.
        if(onlineTimeEntity.online_time > localTime){
            BnLog.d(TAG, "onlineTime > localTime, cover data");
            record.onlineMinutes = onlineTimeEntity.online_time;
        }

        // On a failed report, a positive onlineTime overrides both the record and the entity, even
        // over a higher value set just above: entity 40 with onlineTime 30 saves 30.
        if(!isSuc){
            if(onlineTime > 0){
                record.onlineMinutes = onlineTime;
                onlineTimeEntity.online_time = onlineTime;
            }
        }

        // The record is persisted on both success and failure.
        FloatCusserDefaultLayout.saveChildPlayData(record);
    }
}
