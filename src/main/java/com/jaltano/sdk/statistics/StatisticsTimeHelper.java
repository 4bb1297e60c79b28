/*
 * Measures online time between a start call and an end call for one uid and uploads it as a DUR
 * event with device, app, role and server details. startTime stamps the clock; endTime takes the
 * difference, uploads it when positive and disarms the clock. For a non-empty uid, the payload is
 * saved under STATISTICS_TIME before sending and cleared on a 200 reply, so retry can resend the
 * last unconfirmed one.
 */
package com.jaltano.sdk.statistics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.model.NewStatisticsModel;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  @Name StatisticsTimeHelper
 *  <p>功能描述 : 上报时长统计辅助类</p>
 */
public class StatisticsTimeHelper {
    private String uid;
    private long startTime;        //开始时间
    /**
     * Length of the last measured span: end minus start, in TimeUtil.unixTime units.
     */
    private int stageTime;         // 阶段时长
    private long lifeid;

    public StatisticsTimeHelper(long lifeid) {
        this.lifeid = lifeid;
    }

    /**
     * 开始计时
     */
    public void startTime(String uid) {
        this.uid = uid;
        startTime = TimeUtil.unixTime();
    }

    /**
     * 结束计时，上报阶段时长
     */
    public void endTime(String uid) {
        // startTime is -1 after a previous end, or 0 before any start, and either value skips the
        // upload, so repeated end calls report only once.
        if (startTime > 0) {
            long endTime = TimeUtil.unixTime();
            try {
                // Only the uid that started the span can end it. Example: a start at 1000 and an
                // end at 1090 report 90. A null uid throws, the catch logs it, and finally still
                // disarms the clock.
                if (uid.equals(this.uid)) {
                    stageTime = (int) (endTime - startTime);
                    if (stageTime > 0) {
                        upload(stageTime);
                    }
                }
            } catch (Throwable e) {
                BnLog.catchLog("StatisticsTimeHelper", "upload time error", e);
            } finally {
                startTime = -1;
            }
        }
    }

    //按标记开始计时(0)或结束计时并上报(1)
    public void uploadTime(int flag, String uid) {
        if (flag == 0) {
            startTime(uid);
        } else if (flag == 1) {
            endTime(uid);
            // Restarts the clock at once with an empty uid, so only a later end call that passes
            // "" can close this span.
            startTime("");
        }
    }

    /**
     * 统计
     */
    public void upload(int time) {
        NewStatisticsModel newStatisticsModel = new NewStatisticsModel();
        HashMap<String, Object> map = new HashMap<>();
        JSONObject dataObject = new JSONObject(BnSdkData.getInstance().getUserInfo());
        map.put("event", "DUR");
        map.put("os", DeviceInfoManager.getInstance().getOS());
        map.put("appid", SdkManager.getInstance().getSdkInfo().appId);
        map.put("device_info", NewStatisticsModel.buildCommonInfo().toString());
        map.put("uid", uid);
        map.put("lifeid", lifeid);
        map.put("dur", time);
        map.put("role_id", dataObject.optString("rid"));
        map.put("server_id", dataObject.optString("sid"));
        map.put("st", TimeUtil.unixTime());

        boolean isUidEmpty = StringUtils.isEmpty(uid);
        // A single key holds the payload, so each save overwrites any earlier unsent one.
        if(!isUidEmpty)
            SharePreUtils.putString("STATISTICS_TIME", new GsonBuilder().serializeNulls().create().toJson(map));

        newStatisticsModel.uploadDuration(map, new NewStatisticsModel.TimeCallBack() {
            @Override
            public void finish(int code, HashMap<String, Object> data) {
                // On failure the saved payload stays in place for retry.
                if (code == 200 && !isUidEmpty) {
                    SharePreUtils.putString("STATISTICS_TIME", "");
                    BnLog.d("StatisticsTimeHelper", "upload Online time length success");
                }else {
                    BnLog.d("StatisticsTimeHelper", "upload Online time length fail");
                }
            }
        });
    }

    public void retry(){
        try{
            String data = SharePreUtils.getString("STATISTICS_TIME");
            if(!StringUtils.isEmpty(data)){
                Gson gson = new Gson();
                // Rebuilds the map from the JSON that upload saved; the key is deleted only after
                // a 200 reply, so a failed retry can be repeated.
                HashMap<String,Object> map = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {}.getType());
                NewStatisticsModel newStatisticsModel = new NewStatisticsModel();
                newStatisticsModel.uploadDuration(map, new NewStatisticsModel.TimeCallBack() {
                    @Override
                    public void finish(int code, HashMap<String, Object> data) {
                        if (code == 200) {
                            BnLog.d("StatisticsTimeHelper", "retry upload Online time length success");
                            SharePreUtils.deleteKey("STATISTICS_TIME");
                        }else {
                            BnLog.d("StatisticsTimeHelper", "retry upload Online time length fail");
                        }
                    }
                });
            }
        }catch (Throwable e){
            BnLog.catchLog("StatisticsTimeHelper", "retry upload Online time length error", e);
        }
    }
}
