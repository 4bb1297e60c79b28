package com.jaltano.sdk.platform;

/**
 * Results from the adapter are JSON strings; for init, login, login verification, logout and pay
 * they hold "code" plus platform fields or "code" and "msg" on failure.
 */
public interface BnOlEngineCallBack {
    /**
     * 初始化回调接口
     * @param initResult 初始化回调结果
     */
    void sdkInitCallBack(String initResult);
    /**
     * 登录回调接口
     * @param loginResult 登录回调结果
     */
    void sdkLoginCallBack(String loginResult);
    /**
     * 二次登录回调接口
     * @param loginRspResult 二次登录回调结果
     */
    void sdkLoginRspCallBack(String loginRspResult);
    /**
     * 注销回调接口
     * @param logoutResult 注销回调结果
     */
    void sdkLogoutCallBack(String logoutResult);
    /**
     * 支付回调接口
     * @param payResult 支付回调结果
     */
    void sdkPayCallBack(String payResult);


    /**
     * 游戏id
     * @param yns_game_id 游戏id
     */
    void sdkGetGameIdCallBack(String yns_game_id);
    /**
     * 渠道id
     * @param channel_id 渠道id
     */
    void sdkGetChannelIDCallBack(String channel_id);
    /**
     * appid
     * @param appId appid
     */
    void sdkGetAppIdCallBack(String appId);

    /**
     * Receives the platform info as a flat JSON object string; it is not called when no activity
     * was set.
     */
    void sdkGetAppInfo(String info);
}
