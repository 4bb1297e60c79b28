/*
 * Single entry point that owns the kick, online-duration and play-period helpers and forwards
 * calls to them. It also sends one-off event uploads through NewStatisticsModel. init must run
 * first: until then the helper fields are null and the forwarding methods silently do nothing.
 * init stamps a lifeid from TimeUtil.unixTime and hands it to the duration and period helpers so
 * their reports share it.
 */
package com.jaltano.sdk.statistics;

import com.jaltano.sdk.statistics.model.NewStatisticsModel;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;

/**
 * SDK初始化加载类
 *
 * @Name StatisticsSDK
 * <p>功能描述 : SDK入口</p>
 */
public class StatisticsSDK {
    private static StatisticsSDK statisticsSDK = new StatisticsSDK();
    private StatisticsKicksHelper statisticsKicksHelper;
    private StatisticsTimeHelper statisticsTimeHelper;
    private StatisticsPeriodHelper statisticsPeriodHelper;
    /**
     * Calling init again replaces all three helpers and produces a new lifeid.
     */
    private long lifeid;

    public static StatisticsSDK getInstance() {
        return statisticsSDK;
    }

    private StatisticsSDK() {
    }

    /**
     * 分析初始化
     */
    public void init() {
        BnLog.d("init", "init statistics SDK");
        lifeid = TimeUtil.unixTime();
        statisticsKicksHelper = new StatisticsKicksHelper();
        statisticsTimeHelper = new StatisticsTimeHelper(lifeid);
        statisticsPeriodHelper = new StatisticsPeriodHelper(lifeid);
    }

    /**
     * 开始计时
     */
    public void startKick(String uid, StatisticsKicksHelper.KickListener onKickResult) {
        // Starts only from state 0, the state closeKick leaves, so a second start without a close
        // is ignored.
        if (null != statisticsKicksHelper && BnSdkStateManager.getInstance().kickState == 0) {
            statisticsKicksHelper.setOnKickResult(onKickResult);
            statisticsKicksHelper.startTime(uid);
        }
    }

    /**
     * 彻底关闭踢人接口
     */
    public void closeKick() {
        // Any non-zero kick state may be closed.
        if (null != statisticsKicksHelper && BnSdkStateManager.getInstance().kickState != 0) {
            statisticsKicksHelper.closeKick();
        }
    }

    /**
     * 停止计时
     */
    public void stopKick() {
        // Stops only a running timer: state 1 after start or state 3 after replaceKick.
        if (null != statisticsKicksHelper && (BnSdkStateManager.getInstance().kickState == 1
                || BnSdkStateManager.getInstance().kickState == 3)) {
            statisticsKicksHelper.stopTime();
        }
    }

    /**
     * 重新开始计时
     */
    public void replaceKick() {
        // Resumes only from state 2, the state stopTime leaves.
        if (null != statisticsKicksHelper && BnSdkStateManager.getInstance().kickState == 2) {
            statisticsKicksHelper.replaceKick();
        }
    }

    /**********************在线时长*****************************/
    public void startTime(String uid) {
        BnLog.d("StatisticsSDK", "startTime, the uid: " + uid);
        if (statisticsTimeHelper != null) {
            statisticsTimeHelper.startTime(uid);
        }
    }

    public void endTime(String uid) {
        BnLog.d("StatisticsSDK", "endTime, the uid: " + uid);
        if (statisticsTimeHelper != null) {
            statisticsTimeHelper.endTime(uid);
        }
    }

    public void uploadTime(int flag,String uid) {
        BnLog.d("StatisticsSDK", "uploadTime");
        if (statisticsTimeHelper != null) {
            statisticsTimeHelper.uploadTime(flag,uid);
        }
    }

    public void retryTime() {
        BnLog.d("StatisticsSDK", "retryTime");
        if (statisticsTimeHelper != null) {
            statisticsTimeHelper.retry();
        }
    }

    /**********时长周期*****************************/

    /**
     * 重新开始计时
     */
    public void reStartPeriod() {
        BnLog.d("StatisticsSDK", "reStartPeriod");
        if (null != statisticsPeriodHelper) {
            statisticsPeriodHelper.reStart();
        }
    }

    /**
     * 停止计时
     */
    public void stopPeriod() {
        BnLog.d("StatisticsSDK", "stopPeriod");
        if (null != statisticsPeriodHelper) {
            statisticsPeriodHelper.stop();
        }
    }

    /**
     * 彻底关闭时长周期统计
     */
    public void closePeriod() {
        BnLog.d("StatisticsSDK", "closePeriod");
        if (null != statisticsPeriodHelper) {
            statisticsPeriodHelper.close();
        }
    }

    public long getLifeid() {
        return lifeid;
    }

    /**
     * 数据埋点
     */
    public void openGame() {
        BnLog.d("StatisticsSDK", "openGame");
        uploadOpenGame();
    }

    public void entryGame() {
        BnLog.d("StatisticsSDK", "entryGame");
        // The start-game event goes out only while uploadStartResult is false.
        if (!BnSdkStateManager.getInstance().uploadStartResult) {
            uploadEntryGame();
        }
    }


    public void uploadOpenGame() {
        // Each event upload uses a new model instance, and nothing is kept between calls.
        NewStatisticsModel statisticsModel = new NewStatisticsModel();
        statisticsModel.uploadOpenGame();
    }

    public void uploadEntryGame() {
        NewStatisticsModel statisticsModel = new NewStatisticsModel();
        statisticsModel.uploadStartGame();
    }

    public void initRoleInfo(HashMap<String, Object> map, String h5Url) {
        NewStatisticsModel statisticsModel = new NewStatisticsModel();
        statisticsModel.uploadRoleInfo(map, h5Url);
    }

    public void uploadOrder(HashMap<String, String> map) {
        NewStatisticsModel statisticsModel = new NewStatisticsModel();
        statisticsModel.uploadOrder(map);
    }

    //时长周期
    public void startPeriod() {
        if (null != statisticsPeriodHelper) {
            // The listener only logs the period lifecycle.
            statisticsPeriodHelper.start(new StatisticsPeriodHelper.PeriodListener() {
                @Override
                public void onStart() {
                    BnLog.d("StatisticsSDK", "upload period start");
                }

                @Override
                public void onRestart() {
                    BnLog.d("StatisticsSDK", "upload period reStart");
                }

                @Override
                public void onStop() {
                    BnLog.d("StatisticsSDK", "upload period stop");
                }

                @Override
                public void onEnd() {
                    BnLog.d("StatisticsSDK", "upload period end");
                }

                @Override
                public void onTick() {

                }
            });
        }
    }
}
