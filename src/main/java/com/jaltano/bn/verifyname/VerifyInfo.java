/*
 * Holds the anti-addiction settings taken from an account response: the adult flag, a daily limit
 * in hours, comma-separated reminder minutes, rest periods and rest reminder minutes.
 * loadVerifyInfo turns the raw strings into lists and a double. The getters return those lists
 * themselves, so callers share them. The listener is only stored here for other code to fetch.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.List;

//实名认证数据
public final class VerifyInfo {
    private String isAdult;
    //默认-1
    private double childLimitHour = -1;
    private List<Integer> childTipMin = new ArrayList<>();
    private List<String> restTime = new ArrayList<>();
    private List<Integer> restTipMin = new ArrayList<>();

    private LevelChangeListener listener;

    /**
     * A null entity leaves every previous value in place; otherwise every field except the
     * listener is replaced.
     */
    public final void loadVerifyInfo(AccountInfoEntity.VerifyV3 entity){
        if(entity == null){
            return;
        }

        isAdult = entity.is_adult;
        childTipMin = parseIntList(entity.child_tip_min);
        restTipMin = parseIntList(entity.rest_tip_min);
        restTime = parseStringList(entity.rest_time);

        // Resetting to -1 first means a missing or unparsable limit does not keep an older limit.
        childLimitHour = -1;
        if (!TextUtils.isEmpty(entity.child_limit_hour)){
            try {
                childLimitHour = Double.parseDouble(entity.child_limit_hour);
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
        }
    }

    /**
     * Bad items are skipped one by one: "10,x,30" gives [10, 30]. Integer.parseInt does not trim,
     * so "10, 30" gives only [10].
     */
    private static List<Integer> parseIntList(String value){
        List<Integer> result = new ArrayList<>();
        if(!TextUtils.isEmpty(value)){
            try {
                String[] strList = value.split(",");
                for (int i = 0; i < strList.length; i++) {
                    try {
                        int intVal = Integer.parseInt(strList[i]);
                        result.add(intVal);
                    } catch (Throwable t) {
                        BnLog.catchLog(t);
                    }
                }
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
        }
        return result;
    }

    /**
     * Items are kept exactly as split, including empty ones between commas: "a,,b" gives [a, "",
     * b]. String.split drops trailing empty items.
     */
    private static List<String> parseStringList(String value){
        List<String> result = new ArrayList<>();
        if(!TextUtils.isEmpty(value)){
            try {
                String[] strList = value.split(",");
                for (int i = 0; i < strList.length; i++) {
                    result.add(strList[i]);
                }
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
        }
        return result;
    }

    public final void setListener(LevelChangeListener listener) {
        this.listener = listener;
    }
    public final LevelChangeListener getListener() {
        return listener;
    }

    public final String getIsAdult(){
        return isAdult;
    }

    /**
     * Returns -1 when no limit was given or it could not be parsed.
     */
    public final double getLimitHours(){
        return childLimitHour;
    }

    public final List<Integer> getRemindMinutes(){
        return childTipMin;
    }

    public final List<String> getRestTimeList(){
        return restTime;
    }

    public final List<Integer> getRestTipMinutes(){
        return restTipMin;
    }
}
