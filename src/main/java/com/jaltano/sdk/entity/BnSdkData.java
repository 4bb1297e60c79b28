/*
 * Process-wide holder of SDK state: init response, account info, login verification data, a
 * per-user map, channel login data and a few flags. A single instance is created eagerly and
 * reached through getInstance or the public field. init() resets all of this state for a fresh
 * start. loginOut() clears only the per-user part and keeps the init data, exit picture path and
 * upload flag.
 */
package com.jaltano.sdk.entity;

import com.jaltano.sdk.statistics.BnLog;

import java.util.HashMap;

/**
 * init初始化的数据
 *
 */
public class BnSdkData {
    /**
     * Created during class initialization, so the constructor's log line runs once, before first
     * use.
     */
    public static final BnSdkData bnSdkData = new BnSdkData();
    /**
     * isDebug and gameVersion are public and are reset by neither init() nor loginOut().
     */
    public boolean isDebug;
    public String gameVersion;

    private InitEntity initEntity;
    private LoginVerificationEntity loginVerificationEntity;
    private String exitGamePicPath;
    private boolean uploadStartResult;

    /**
     * Only this field is volatile and accessed through a synchronized setter and getter; the other
     * fields have neither.
     */
    private volatile AccountInfoEntity accountInfoEntity;

    private HashMap<String, Object> userInfo;
    // 渠道登录信息
    private ChannelLoginEntity channelLoginEntity;


    public void setChannelLoginEntity(ChannelLoginEntity channelLoginEntity) {
        this.channelLoginEntity = channelLoginEntity;
    }

    private BnSdkData() {
        BnLog.d("BnSdkData", "new BnSdkData form single");
    }

    public static BnSdkData getInstance() {
        return bnSdkData;
    }

    public void setInitData(InitEntity initEntity) {
        this.initEntity = initEntity;
    }

    public synchronized void setAccountInfo(AccountInfoEntity accountInfoEntity) {
        this.accountInfoEntity = accountInfoEntity;
    }

    public void setExitGamePicPath(String exitGamePicPath) {
        this.exitGamePicPath = exitGamePicPath;
    }


    public void setUserInfo(HashMap<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public void setLoginVerifiData(LoginVerificationEntity loginVerificationEntity) {
        this.loginVerificationEntity = loginVerificationEntity;
    }

    public void setUploadStartResult(boolean uploadStartResult) {
        this.uploadStartResult = uploadStartResult;
    }

    public InitEntity getInitData() {
        return initEntity;
    }

    public synchronized AccountInfoEntity getAccountInfo() {
        return accountInfoEntity;
    }

    public String getExitGamePicPath() {
        return exitGamePicPath;
    }

    /**
     * Never returns null: a missing map is replaced with an empty one, and the live map is
     * returned, so changes made by callers persist.
     */
    public HashMap<String, Object> getUserInfo() {
        if (userInfo == null) {
            userInfo = new HashMap<>();
        }
        return userInfo;
    }

    public LoginVerificationEntity getLoginVerifiData() {
        return loginVerificationEntity;
    }

    public boolean getUploadStartResult() {
        return uploadStartResult;
    }
    // 渠道登录信息
    public ChannelLoginEntity getChannelLoginEntity() {
        return channelLoginEntity;
    }

    /**
     * Returns an empty string rather than null until init data has been set.
     */
    public String getGameUrl() {
        if (initEntity != null) {
            return initEntity.game_url;
        }
        return "";
    }


    public void init() {
        BnLog.d("BnSdkData", "init data form sdk init");
        initEntity = null;
        accountInfoEntity = null;
        exitGamePicPath = null;
        userInfo = new HashMap<>();
        loginVerificationEntity = null;
        uploadStartResult = false;
        // Replaced with a new empty object rather than null, so getChannelLoginEntity returns
        // non-null after init() or loginOut(), though it returns null before either has run.
        channelLoginEntity = new ChannelLoginEntity();
    }

    public void loginOut() {
        BnLog.d("BnSdkData", "clear data form sdk loginout");
        accountInfoEntity = null;
        loginVerificationEntity = null;
        channelLoginEntity = new ChannelLoginEntity();
        userInfo = new HashMap<>();
    }
}
