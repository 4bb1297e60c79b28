package com.jaltano.channel.sdk;

import org.json.JSONObject;

/**
 * ChannelAPI 调用
 */
public interface ChannelCallback {
    /**
     *
     * @param resultCode  初始化回调，则为Constants.Init ;
     *                 登录并获取用户信息回调 则为: Constants.User;
     *                 注销账号回调, 则为Constants.User;
     *                 buy回调 则为 Constants.Buy;
     * @param msg 回调信息
     */
    public void onFinished(int resultCode, JSONObject msg);
}
