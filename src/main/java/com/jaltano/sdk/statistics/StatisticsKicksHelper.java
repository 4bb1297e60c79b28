/*
 * Periodically reports the current uid to the kick service and, on a 403 reply, stops and notifies
 * the KickListener. The feature is on only when a kick domain is configured; otherwise no handler
 * or model is created and every public method does nothing. A self-rescheduling runnable on the
 * main looper fires while isStop is false and uid is set. Each transition writes a code from 0 to
 * 3 to BnSdkStateManager.kickState, and StatisticsSDK uses that code to gate its calls.
 */
package com.jaltano.sdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.entity.BnBaseEntity;
import com.jaltano.sdk.statistics.model.StatisticsModel;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.StringUtils;

/**
 *  @Name StatisticsKicksHelper
 *  <p>功能描述 : 踢人检测辅助类</p>
 */
public class StatisticsKicksHelper {
    /**
     * Interval between reports in milliseconds: 1000 × 60 × 5 = 300000, which is five minutes.
     */
    private int time = 1000 * 60 * 5;
    private boolean isStop = false;
    private Handler handler;
    private StatisticsModel statisticsModel;
    private String uid;
    private KickListener onKickResult;
    private boolean isOpen = true;

    public StatisticsKicksHelper() {
        init();
    }

    private void init(){
        isOpen = !TextUtils.isEmpty(BnBaseEntity.SDK_KICK_DOMAIN_NAME);
        BnLog.d("StatisticsKicksHelper", "switch kick function " + isOpen);
        if (isOpen) {
            handler = new Handler(Looper.getMainLooper());
            statisticsModel = new StatisticsModel();
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isOpen) {
                    // A stop or a cleared uid ends the loop here, because the runnable re-posts
                    // itself only after a report.
                    if (!isStop && !StringUtils.isEmpty(uid)) {
                        uploadKickData();
                        handler.postDelayed(this, time);
                    }
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    /**
     * 开始计时
     */
    public void startTime(String uid) {
        if (isOpen) {
            // 1: 已开始
            BnSdkStateManager.getInstance().kickState = 1;
            this.uid = uid;
            isStop = false;
            // The first report comes one full interval after the start, not immediately.
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * 停止计时
     */
    public void stopTime() {
        if (isOpen) {
            // 2: 已停止
            BnSdkStateManager.getInstance().kickState = 2;
            isStop = true;
            if (null != handler && null != runnable)
                handler.removeCallbacks(runnable);
        }
    }

    /**
     * 重新开始计时
     */
    public void replaceKick() {
        if (isOpen) {
            // 3: 重新开始
            BnSdkStateManager.getInstance().kickState = 3;
            isStop = false;
            if (!StringUtils.isEmpty(uid)) {
                // Unlike startTime, a resume reports at once and then waits a full interval before
                // the next report.
                uploadKickData();
            }
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * 关闭踢人接口
     */
    public void closeKick(){
        if (isOpen) {
            stopTime();
            // Clearing uid keeps a tick that is already queued from reporting again.
            uid = null;
            // 0: 已关闭
            BnSdkStateManager.getInstance().kickState = 0;
        }
    }

    private void uploadKickData() {
        if (isOpen) {
            statisticsModel.uploadKickNotice(uid, 1, new StatisticsModel.KickCallBack() {
                @Override
                public void finish(int code) {
                    // A 403 reply stops reporting and tells the listener, if one is set.
                    if (code == 403) {
                        stopTime();
                        if (null != onKickResult)
                            onKickResult.onKicked();
                    }
                }
            });
        }
    }

    public void setOnKickResult(KickListener onKickResult) {
        this.onKickResult = onKickResult;
    }

    public interface KickListener {

        void onKicked();
    }
}
