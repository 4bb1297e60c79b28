/*
 * Sends the account requests for real-name verification, the verification-limit lookup, phone
 * binding or unbinding, SMS codes and password changes. Each method fills a HashMap from its
 * arguments and from the SdkManager, DeviceInfoManager and TimeUtil singletons (app id, channel,
 * OS, Unix time string). It then adds a "sign" entry built by the inherited getSign over the
 * entries already present. Finally it posts the map through a new BnHttpHelper and maps the
 * HttpCallBack outcome onto the caller's callback interface. Most success paths report code 1, and
 * error paths pass on the server's resultCode and message.
 */
package com.jaltano.bn.model;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.verifyname.entity.VerifyResult;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class UserInfoModel extends BaseSignModel {

    //用户认证回调
    public interface VerifiNameCallBack {
        /**
         * On success code is 1, and username and id echo the values given to verifyName. On error
         * they are null and code is the server's resultCode.
         */
        void finish(int code, String msg, String username, String id);
    }

    //发送验证短信回调
    public interface SendMessageCallBack {
        void finish(int code, String msg);
    }

    //绑定手机回调
    public interface BindPhoneCallBack {
        /**
         * The phone argument always echoes the number given to bindPhone, on success and on error
         * alike.
         */
        void finish(int code, String msg,String phone);
    }

    //重置密码回调
    public interface ReplacePwCallBack {
        /**
         * The entity is the same object given to replacePassword. On success its password fields
         * have already been updated before this call.
         */
        void finish(SqlDataEntity entity, int code, String msg);
    }

    public interface VerifiNameLimitCallBack {
        /**
         * The result is the parsed VerifyResult on success. It is null on error and on the early
         * -1 return when no login data exists.
         */
        void finish(int  code, String msg, VerifyResult result);
    }
    /**
     * 实名认证
     *
     * @param name     真实用户名
     * @param id       用户身份证id
     * @param callBack 回调函数
     */
    public final void verifyName(final String name, final String id, final VerifiNameCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The token is only sent when a channel login entity exists. Otherwise the request has no
        // access_token key at all, and the sign is computed without it.
        if(BnSdkData.getInstance().getChannelLoginEntity() != null) {
            params.put("access_token", BnSdkData.getInstance().getChannelLoginEntity().token);
        }
        params.put("name", name);
        params.put("id", id);
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("time", TimeUtil.unixTimeString());
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("sdk_version", "3.3.1.1");
        // getSign receives the map before "sign" itself is added, so this put must follow every
        // other field. A field put after this line would be sent without having been passed to
        // getSign.
        params.put("sign", getSign(params));

        new BnHttpHelper.Builder().build().doPost(BnConstant.VERIFINAME_URL, params,
                new HttpCallBack<List<String>>() {
                    @Override
                    public void onSuccess(List<String> stringResult, int resultCode, String resultMessage) {
                        if (callBack != null) {
                            // Success ignores resultCode and always reports 1, returning the
                            // submitted name and id so the caller can store them.
                            callBack.finish(1, resultMessage, name, id);
                        }
                    }

                    @Override
                    public void onError(List<String> stringResult, int resultCode, String resultMessage) {
                        super.onError(stringResult, resultCode, resultMessage);
                        if (callBack != null) {
                            callBack.finish(resultCode, resultMessage, null, null);
                        }
                    }
                });
    }

    public final void verifyNameLimit(final HashMap<String, String> customParams, final VerifiNameLimitCallBack callBack)
    {
        // With no login data no request is made. The callback is answered at once with -1.
        if(LoginSDK.getInstance().getLoginData() == null)
        {
            callBack.finish(-1, "获取用户信息失败", null);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, String> usefulParams;
        // A null customParams is replaced by an empty map. Every optString below then yields an
        // empty string, so those fields are still sent, only empty.
        if(null == customParams)
        {
            usefulParams = new HashMap<>();
        }
        else
        {
            usefulParams = customParams;
        }

        // Wrapping the map in a JSONObject lets optString return "" instead of null for absent
        // keys. For example, {"amount":"6"} gives total_fee "6" and server_id "".
        JSONObject jsonObject = new JSONObject(usefulParams);
        params.put("user_id", LoginSDK.getInstance().getLoginData().user_id);
        // The caller supplies this under the key "amount", but it is sent as "total_fee".
        params.put("total_fee", jsonObject.optString("amount"));
        params.put("server_id", jsonObject.optString("server_id"));
        params.put("role_id", jsonObject.optString("role_id"));
        params.put("role_level", jsonObject.optString("role_level"));
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("sdk_version", "3.3.1.1");
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("vip_level", jsonObject.optString("vip_level"));

        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("time", TimeUtil.unixTimeString());
        // Only this request also carries the Android ID.
        params.put("and_id", DeviceInfoManager.getInstance().getAndroidID());

        params.put("sign", getSign(params));

        new BnHttpHelper.Builder().build().doPost(BnConstant.VERIFINAMELIMIT_URL, params,
                new HttpCallBack<VerifyResult>() {
                    @Override
                    public void onSuccess(VerifyResult result, int resultCode, String resultMessage) {
                        if (callBack != null) {
                            callBack.finish(1, resultMessage, result);
                        }
                    }

                    @Override
                    public void onError(VerifyResult result, int resultCode, String resultMessage) {
                        super.onError(result, resultCode, resultMessage);
                        if (callBack != null) {
                            callBack.finish(resultCode, resultMessage, null);
                        }
                    }
                });
    }

    /**
     * 绑定手机
     *
     * @param phone    手机号码
     * @param code     验证码
     * @param callBack 回调页面
     */
    public final void bindPhone(final String phone, final String code, final SqlDataEntity entity, final int type, final BindPhoneCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The same type value also chooses the response handler below, so the server's reply shape
        // must match it.
        params.put("op_type", type);
        params.put("tel_num", phone);
        params.put("user_name", entity.username);
        params.put("code", code);
        params.put("access_token", entity.token);
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("time", TimeUtil.unixTimeString());
        params.put("sign", getSign(params));

        BnHttpHelper helper = new BnHttpHelper.Builder().build();
        HttpCallBack httpCallBack;
        // Type 1 expects a String payload and passes that payload, not resultMessage, as the
        // callback message. Other types expect a List<String> payload and pass resultMessage. For
        // example, a type 1 success calls finish(1, stringResult, phone).
        if(type == 1) {
            httpCallBack = new HttpCallBack<String>() {
                @Override
                public void onSuccess(String stringResult, int resultCode, String resultMessage) {
                    if (callBack != null) {
                        callBack.finish(1, stringResult,phone);
                    }
                }

                @Override
                public void onError(String stringResult, int resultCode, String resultMessage) {
                    super.onError(stringResult, resultCode, resultMessage);
                    callBack.finish(resultCode, resultMessage,phone);
                }
            };
        } else {
            httpCallBack = new HttpCallBack<List<String>>() {
                @Override
                public void onSuccess(List<String> stringResult, int resultCode, String resultMessage) {
                    if (callBack != null) {
                        callBack.finish(1, resultMessage,phone);
                    }
                }

                @Override
                public void onError(List<String> stringResult, int resultCode, String resultMessage) {
                    super.onError(stringResult, resultCode, resultMessage);
                    callBack.finish(resultCode, resultMessage,phone);
                }
            };
        }
        if(helper != null) {
            helper.doPost(BnConstant.BINDPHONE_URL, params, httpCallBack);
        }
    }

    /**
     * 发送验证短信
     *
     * @param tel_num  手机号码
     * @param type     验证类型
     * @param callBack 回调页面
     */
    public final void sendMessage(final String tel_num, final String type, final SendMessageCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tel_num", tel_num);
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("time", TimeUtil.unixTimeString());
        // The verification type is sent exactly as the caller's string.
        params.put("type", type);
        params.put("sign", getSign(params));

        new BnHttpHelper.Builder().build().doPost(BnConstant.SEND_MESSAGE_URL, params,
                new HttpCallBack<List<String>>() {
                    @Override
                    public void onSuccess(List<String> stringResult, int resultCode, String resultMessage) {
                        // Unlike the other methods, success passes the server's resultCode instead
                        // of 1, so callers must judge success from the code themselves.
                        callBack.finish(resultCode, resultMessage);
                    }

                    @Override
                    public void onError(List<String> stringResult, int resultCode, String resultMessage) {
                        super.onError(stringResult, resultCode, resultMessage);
                        callBack.finish(resultCode, resultMessage);
                    }
                });
    }


    public final void replacePassword(final SqlDataEntity entity, final String oldPw, final String newPW, final ReplacePwCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", entity.username);
        // Neither password is sent as typed. Each becomes md5(password + md5(password)).
        params.put("cur_password", HashUtils.md5(oldPw + HashUtils.md5(oldPw)));
        params.put("new_password", HashUtils.md5(newPW + HashUtils.md5(newPW)));
        params.put("access_token", entity.token);
        params.put("time", TimeUtil.unixTimeString());
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("sign", getSign(params));

        new BnHttpHelper.Builder().build().doPost(BnConstant.FORGET_PASSWORD_URL, params,
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String stringResult, int resultCode, String resultMessage) {
                        // The entity is updated in place only on success. md5password uses the
                        // same formula as new_password in the request, so the stored hash matches
                        // what the server received. On error the entity is left unchanged.
                        entity.password = newPW;
                        entity.md5password = HashUtils.md5(newPW + HashUtils.md5(newPW));
                        callBack.finish(entity, 1, resultMessage);
                    }

                    @Override
                    public void onError(String stringResult, int resultCode, String resultMessage) {
                        super.onError(stringResult, resultCode, resultMessage);
                        callBack.finish(entity, resultCode, resultMessage);
                    }
                });
    }
}
