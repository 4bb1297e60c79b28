/*
 * Holds the play-time limit and reminder settings for players without real-name verification, read
 * from an AccountInfoEntity.VerifyV3, plus two listener references kept for callers.
 * applyVerifyConfig turns the string fields into numbers and parses a comma-separated minute list.
 * A value of -1 stands for a field that was empty or failed to parse. The getters hand these
 * values out unchanged.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.List;

public class VerifyNameConfig {
    /**
     * 非实名玩家游戏时长限制
     *
     * @see com.jaltano.sdk.entity.AccountInfoEntity.VerifyV3#not_verify_limit_hour
     */
    private double notVerifyLimitHours;

    /**
     * 弹窗提醒次数
     *
     * @see com.jaltano.sdk.entity.AccountInfoEntity.VerifyV3#tip_count
     */
    private int tipCount;

    /**
     * 游客弹窗提醒次数
     *
     * @see com.jaltano.sdk.entity.AccountInfoEntity.VerifyV3#visitor_tip_cnt
     */
    private int visitorTipCount;

    /**
     * 非实名玩家游戏时长提醒
     *
     * @see com.jaltano.sdk.entity.AccountInfoEntity.VerifyV3#not_verify_tip_min
     */
    private List<Integer> notVerifyTipMinutes;

    public String limitType;

    /**
     * Both listeners are only stored and returned here; nothing in this class invokes them.
     */
    private VerifyEventListener statusListener;
    private LevelSelectListener listener;

    /**
     * The -1 defaults mark the limit and counts as not configured until applyVerifyConfig parses
     * real values.
     */
    public VerifyNameConfig() {
        notVerifyLimitHours = -1;
        tipCount = -1;
        visitorTipCount = -1;
        notVerifyTipMinutes = new ArrayList<>();
        limitType = "0";
    }

    public final void applyVerifyConfig(AccountInfoEntity.VerifyV3 verify) {
        // A null config keeps every previous value, while a non-null one resets each numeric field
        // before parsing it.
        if (null == verify) {
            return;
        }
        // Resetting first means a missing or malformed value gives -1 rather than the old setting,
        // e.g. "1.5" gives 1.5 and "abc" is logged and stays -1.
        this.notVerifyLimitHours = -1;
        if (!TextUtils.isEmpty(verify.not_verify_limit_hour)) {
            try {
                this.notVerifyLimitHours = Double.parseDouble(verify.not_verify_limit_hour);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        this.tipCount = -1;
        if (!TextUtils.isEmpty(verify.tip_count)) {
            try {
                this.tipCount = Integer.parseInt(verify.tip_count);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        this.visitorTipCount = -1;
        if (!TextUtils.isEmpty(verify.visitor_tip_cnt)) {
            try {
                this.visitorTipCount = Integer.parseInt(verify.visitor_tip_cnt);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        this.notVerifyTipMinutes = parseIntList(verify.not_verify_tip_min);
        // Copied as is, so a null field in the entity replaces the "0" default with null.
        this.limitType = verify.not_verify_limit_witch;
    }

    /**
     * Keeps every comma-separated element that parses as an int and logs and skips the rest, so
     * "10,x,30" gives [10, 30], " 10" is dropped because of its space, and empty or null input
     * gives an empty list.
     */
    private static List<Integer> parseIntList(String content) {
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            try {
                String[] elements = content.split(",");
                for (int i = 0; i < elements.length; i++) {
                    try {
                        list.add(Integer.parseInt(elements[i]));
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        return list;
    }

    public void setListener(LevelSelectListener listener) {
        this.listener = listener;
    }

    public LevelSelectListener getListener() {
        return listener;
    }

    public void setStatusListener(VerifyEventListener listener) {
        this.statusListener = listener;
    }

    public VerifyEventListener getStatusListener() {
        return statusListener;
    }

    public double getLimitHours() {
        return notVerifyLimitHours;
    }

    public int getTipCount() {
        return tipCount;
    }

    public int getVisitorTipCount() {
        return visitorTipCount;
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in this config.
     */
    public List<Integer> getRemindMinutes() {
        return notVerifyTipMinutes;
    }

    public String getLimitType() {
        return limitType;
    }
}
