/*
 * Decides per user whether to show a phone-binding prompt, using a small JSON record kept in
 * shared preferences under "save_phone_native" plus the user name. setIsHintAgain reads that
 * record, stamps the current time, increments the prompt count and writes it back through
 * saveBingdingPhoneHint. isBindingPhone reads the same record and compares the count and elapsed
 * days. clear deletes the record, so the next check returns true.
 */
package com.jaltano.bn.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.bn.entity.BindingPhoneSaveEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.TimeUtil;

public class BindingPhoneHintHelper {

    public static boolean isBindingPhone(String userName){
        String nativeBindingHint = SharePreUtils.getString("save_phone_native" +userName);
        return isShowBinding(nativeBindingHint, userName);
    }

    /**
     * A missing, unparsable or null record returns true. A count of 0 or less shows the prompt at
     * once, a count of 1 waits 7 days, and any higher count waits 2 days.
     */
    private static boolean isShowBinding(String nativeBindingHint,String userName){

        BnLog.d("BindingPhoneHintHelper","binding phone condition:(native save data)" + nativeBindingHint);
        Gson gson = new Gson();
        if(TextUtils.isEmpty(nativeBindingHint)){
            return true;
        }

        BindingPhoneSaveEntity bindingPhoneSaveEntity;
        try{
            bindingPhoneSaveEntity = gson.fromJson(nativeBindingHint, BindingPhoneSaveEntity.class);
        }catch (Throwable throwable){
            BnLog.catchLog(throwable);
            return true;
        }
        if(bindingPhoneSaveEntity == null){
            return true;
        }
        // Integer division truncates to whole units of 24*60*60, so a difference of 200000 gives
        // 200000/24/60/60 = 2.
        int de = (int)((TimeUtil.unixTime() - bindingPhoneSaveEntity.time) / 24 / 60 / 60);
        BnLog.d("UnionSDK","binding phone condition:(interval time)" + de);
        if(bindingPhoneSaveEntity.saveTimes <= 0){
            return true;
        }
        if(bindingPhoneSaveEntity.saveTimes == 1){
            return de >= 7;
        }
        return de >= 2;
    }

    /**
     * Nulls are serialized so every field appears in the stored JSON. Any failure is logged and
     * reported rather than thrown, so the previous stored value stays in place.
     */
    public static void saveBingdingPhoneHint(BindingPhoneSaveEntity entity,String userName){
        Gson gson = null;
        try {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            String json = gson.toJson(entity);
            BnLog.d("UnionSDK","save binding hint to native data: " + json);
            SharePreUtils.putString("save_phone_native" +userName,json);
        }catch (Throwable t){
            BnBugCrashUtils.uploadEvent("绑定手机-保存是否已经提示过绑定手机的状态失败",BnBugCrashUtils.getErrorStack(t));
            BnLog.catchLog("UnionSDK","save binding phone error",t);
        }

    }

    public static void setIsHintAgain(String userName){
        BnLog.d("UnionSDK","binding phone, save binding data to native start");
        String nativeBindingHint = SharePreUtils.getString("save_phone_native" + userName);
        Gson gson = new Gson();
        // The first record starts at count 1, so the next check in isShowBinding waits 7 days.
        if(TextUtils.isEmpty(nativeBindingHint)){     //没有使用绑定手机

            BnLog.d("UnionSDK","binding phone, save binding data to native , the first to save");
            BindingPhoneSaveEntity saveEntity = new BindingPhoneSaveEntity();
            saveEntity.time = TimeUtil.unixTime();
            saveEntity.saveTimes = 1;
            saveBingdingPhoneHint(saveEntity,userName);
        }else{
            // If the stored JSON cannot be parsed or yields null, the resulting exception lands in
            // the catch and nothing is written.
            try {
                BindingPhoneSaveEntity bindingPhoneSaveEntity = gson.fromJson(nativeBindingHint, BindingPhoneSaveEntity.class);
                bindingPhoneSaveEntity.time = TimeUtil.unixTime();
                bindingPhoneSaveEntity.saveTimes = bindingPhoneSaveEntity.saveTimes + 1;
                saveBingdingPhoneHint(bindingPhoneSaveEntity,userName);
            }catch (Throwable t){
                BnLog.catchLog("UnionSDK","binding phone, save binding data to native , save error",t);
            }
        }
    }

    /**
     * A failure to remove the record is only logged.
     */
    public static void clear(String userName){
        try {
            SharePreUtils.remove("save_phone_native" +userName);
        }catch (Throwable throwable){
            BnLog.catchLog(throwable);
        }
    }
}
