/*
 * Builds and sends the account requests for login, registration, quick account generation, SMS
 * sending and password reset. Each public entry point puts only its type-specific fields into a
 * map. Login and registration variants then go through a shared private helper that adds device
 * and app fields. Every map is signed with getSign and posted asynchronously through BnHttpHelper,
 * and results come back through the nested callback interfaces. Most callbacks report 1 for
 * success, and sendMessage forwards the server code instead. The SqlDataEntity passed in is filled
 * from the response and handed back, and successful logins and registrations record a result type
 * in BnSdkStateManager.
 */
package com.jaltano.bn.login.model;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.bn.login.entity.RegisterLoginEntity;
import com.jaltano.bn.login.entity.ReplacePwEntity;
import com.jaltano.bn.login.entity.UsernameEntity;
import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.StatisticsSDK;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.RC4;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class LoginModel extends BaseSignModel {


    /**
     * 登录和注册登录的回调
     */
    public interface LoginCallBack {

        /**
         * Receives the filled SqlDataEntity with code 1 on success, or null with the failure code
         * and message.
         */
        void finish(SqlDataEntity sqlEntity, int code, String message);

    }


    public interface UserPassCallBack {

        /**
         * Gets the generated account with code 1, or null with the failure code.
         */
        void finish(UsernameEntity usernameEntity, int code, String msg);

    }

    public interface SendMessageCallBack {

        /**
         * Called with the server's code on both success and failure, so callers must check code
         * themselves.
         */
        void finish(int code, String message);

    }

    public interface ReplacePwCallBack {

        /**
         * Unlike LoginCallBack, failure still passes back the same SqlDataEntity rather than null.
         */
        void finish(SqlDataEntity sqlDataEntity, int code, String message);

    }

    /**
     * 用户登录
     *
     * @param callBack 回调
     */
    public void loginFromUser(SqlDataEntity sqlEntity, LoginCallBack callBack) {


        // Sends the already-hashed md5password, not the plain password, and reuses the same entity
        // as the result object.
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_type", 1);//1：用户登录；2：Token登录
        params.put("user_name", sqlEntity.username);
        params.put("password", sqlEntity.md5password);

        login(params, sqlEntity, callBack);
    }

    /**
     * Token登录
     */
    public void loginFromToken(SqlDataEntity sqlEntity, LoginCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // Token login sends only the saved access token, with no username or password.
        params.put("login_type", 2);
        params.put("access_token", sqlEntity.token);

        login(params, sqlEntity, callBack);
    }

    /**
     * 手机登录
     */
    public void loginFromPhone(SqlDataEntity sqlEntity, String code, LoginCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The SMS code is passed as a separate argument and is not read from the entity.
        params.put("login_type", 3);
        params.put("tel_num", sqlEntity.phone);
        params.put("smscode", code);

        login(params, sqlEntity, callBack);
    }

    /**
     * 渠道登录
     */
    public void loginFromChannel(int channelID, String channelUID, String channelSid, LoginCallBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The channel ID itself is sent as login_type, so it shares one field with the 1 to 3 used
        // by the other login methods.
        params.put("login_type", channelID);
        // Channel 9 sends the sid under ysdk_token and no user ID, and every other channel sends
        // both userId and channel_sid.
        if (channelID == 9) {
            params.put("ysdk_token", channelSid);
        } else {
            params.put("userId", channelUID);
            params.put("channel_sid", channelSid);
        }
        // A fresh entity is passed because there is no local account yet. The true flag makes the
        // response handler also decrypt the password and copy openid.
        login(params, new SqlDataEntity(), true, callback);
    }

    /**
     * Non-channel logins go through here, which turns on the savelogin reset on failure and sets
     * login result type 0 on success.
     */
    private void login(HashMap<String, Object> params, SqlDataEntity sqlEntity, LoginCallBack callBack) {
        login(params, sqlEntity, false, callBack);
    }

    /**
     * 登录
     */
    private void login(HashMap<String, Object> params, SqlDataEntity sqlEntity, final boolean isChannelLogin, LoginCallBack callBack) {

        String url = BnConstant.LOGIN_URL;


        // Common device and app fields are added after the caller's type-specific fields, so a key
        // written by both keeps the value set here.
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("imei", DeviceInfoManager.getInstance().getIMEI());
        params.put("time", TimeUtil.unixTimeString());
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("oaid", BnMiitHelper.getInstance().getOaid());
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("sdk_version", "3.3.1.1");
        params.put("device_name", DeviceInfoManager.getInstance().getDeviceName());
        params.put("ad_id", SdkManager.getInstance().getSdkInfo().advertisingId);
        params.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        // The signature covers every field put so far, so a field must be added before this call
        // to be signed. The sign field itself is added afterwards and is not part of its own
        // input.
        String sign = getSign(params);


        params.put("sign", sign);

        // Both login URL constants are handed to the builder. The call is asynchronous, so login
        // returns before any callback runs.
        new BnHttpHelper.Builder().setRequestTime(new int[]{1, 1}, new String[]{BnConstant.LOGIN_URL, BnConstant.LOGIN_URL2}) .setTime(20).build().doPost(url, params, new HttpCallBack<RegisterLoginEntity>() {
            @Override
            public void onSuccess(RegisterLoginEntity entity, int code, String message) {
                if (entity != null) {

                    // All three of authorize_code, user_name and user_id must be non-empty. A
                    // partial response is treated as a failure rather than half-filling the
                    // entity.
                    if (!StringUtils.isEmpty(entity.authorize_code) && !StringUtils.isEmpty(entity.user_name) && !StringUtils.isEmpty(entity.user_id)) {


                        // user_id arrives as Base64-encoded RC4 ciphertext and is decrypted with
                        // the SDK's paySign as key before being stored.
                        byte[] userID = Base64.decode(entity.user_id, Base64.DEFAULT);
                        String user_id = RC4.decry_RC4(userID, SdkManager.getInstance().getSdkInfo().paySign);


                        // The caller's entity is modified in place, so the object passed in is the
                        // same one delivered to finish.
                        sqlEntity.user_id = user_id;
                        sqlEntity.username = entity.user_name;
                        sqlEntity.authorize_code = entity.authorize_code;


                        //渠道登录时解密并记录密码和openid
                        if (isChannelLogin) {

                            // Only channel logins read password, and it is decrypted the same way
                            // as user_id.
                            byte[] passwordByte = Base64.decode(entity.password, Base64.DEFAULT);
                            String password = RC4.decry_RC4(passwordByte, SdkManager.getInstance().getSdkInfo().paySign);
                            sqlEntity.password = password;
                            sqlEntity.openid = entity.openid;
                        } else {
                            // Result type 0 marks a plain login. registerLogin sets 1, and channel
                            // logins leave the value untouched.
                            BnSdkStateManager.getInstance().setLoginResultType(0);
                        }
                        callBack.finish(sqlEntity, 1, message);

                    } else {
                        // Routes through this handler's own onError, so an incomplete response
                        // takes the same path as a network error: savelogin reset, then a null
                        // callback.
                        onError(null, -1, "获取登录信息失败");
                    }
                } else {
                    onError(null, -1, "获取登录信息失败");
                }
            }

            @Override
            public void onError(RegisterLoginEntity entity, int code, String message) {
                super.onError(entity, code, message);
                // Channel logins leave the savelogin flag as it is.
                if (!isChannelLogin) {
                    //登录失败之后取消自动登录
                    SharePreUtils.putBoolean("savelogin", false);
                }
                // The base onError runs first, then the caller gets null with the code and
                // message.
                callBack.finish(null, code, message);
            }
        });


    }


    /**
     * 获取账号密码
     *
     * @param callback
     */
    public void getUserAndPass(final UserPassCallBack callback) {


        // Asks the server to generate a new username and password, with no input from the caller.
        String url = BnConstant.QUICKREG_URL;

        HashMap<String, Object> params = new HashMap<>();

        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("imei", DeviceInfoManager.getInstance().getIMEI());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("sdk_version", "3.3.1.1");
        params.put("device_name", DeviceInfoManager.getInstance().getDeviceName());
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("time", TimeUtil.unixTimeString());
        params.put("oaid", BnMiitHelper.getInstance().getOaid());
        String sign = getSign(params);
        params.put("sign", sign);


        // Passes 10 to setTime, where login and registration pass 20.
        new BnHttpHelper.Builder().setRequestTime(new int[]{1, 1}, new String[]{BnConstant.QUICKREG_URL, BnConstant.QUICKREG_URL2}) .setTime(10).build().doPost(url, params, new HttpCallBack<UsernameEntity>() {
            @Override
            public void onSuccess(UsernameEntity usernameEntity, int code, String message) {
                // Both username and password must be non-empty, otherwise the failure path reports
                // -1.
                if (usernameEntity != null && !TextUtils.isEmpty(usernameEntity.username) && !TextUtils.isEmpty(usernameEntity.password)) {
                    callback.finish(usernameEntity, 1, message);
                } else {
                    onError(null, -1, "生成账号信息失败");
                }

            }

            @Override
            public void onError(UsernameEntity usernameEntity, int code, String message) {
                super.onError(usernameEntity, code, message);
                // On any failure the callback receives a null entity.
                callback.finish(null, code, message);
            }
        });


    }

    /**
     * 试玩登录
     *
     * @param sqlEntity
     * @param callBack
     */

    public void registerLoginFromVisitor(SqlDataEntity sqlEntity, LoginCallBack callBack) {


        HashMap<String, Object> params = new HashMap<>();
        // Visitor registration sends the same fields as username registration and differs only in
        // reg_type.
        params.put("reg_type", "6");
        params.put("user_name", sqlEntity.username);
        params.put("password", sqlEntity.md5password);

        registerLogin(params, sqlEntity, callBack);

    }


    /**
     * 用户名注册登录
     *
     * @param sqlEntity
     * @param callBack
     */
    public void registerLoginFromUser(SqlDataEntity sqlEntity, LoginCallBack callBack) {


        HashMap<String, Object> params = new HashMap<>();
        params.put("reg_type", "1");
        params.put("user_name", sqlEntity.username);
        params.put("password", sqlEntity.md5password);


        registerLogin(params, sqlEntity, callBack);

    }


    /**
     * 手机号码登录
     */
    public void registerLoginFromPhone(SqlDataEntity sqlEntity, String code, LoginCallBack callBack) {


        HashMap<String, Object> params = new HashMap<>();
        // reg_type is stored as a String, and the response handler relies on that when comparing
        // with "2". An Integer here would never match.
        params.put("reg_type", "2");
        params.put("tel_num", sqlEntity.phone);
        params.put("smscode", code);
        registerLogin(params, sqlEntity, callBack);
    }


    /**
     * 注册并登录
     *
     * @param params
     * @param sqlEntity
     */
    private void registerLogin(HashMap<String, Object> params, SqlDataEntity sqlEntity, LoginCallBack callBack) {

        String url = BnConstant.USERKREG_URL;
        // Captured so the anonymous callback can call the private registerAdvertResult on this
        // model.
        final LoginModel self = this;


        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("imei", DeviceInfoManager.getInstance().getIMEI());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("sdk_version", "3.3.1.1");
        params.put("device_name", DeviceInfoManager.getInstance().getDeviceName());
        params.put("time", TimeUtil.unixTimeString());
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        // Unlike login, this request carries no game_version.
        params.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        params.put("ad_id", SdkManager.getInstance().getSdkInfo().advertisingId);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("oaid", BnMiitHelper.getInstance().getOaid());
        String sign = getSign(params);


        params.put("sign", sign);

        new BnHttpHelper.Builder().setRequestTime(new int[]{1, 1}, new String[]{BnConstant.USERKREG_URL, BnConstant.USERKREG_URL2}) .setTime(20).build().doPost(url, params, new HttpCallBack<RegisterLoginEntity>() {
            @Override
            public void onSuccess(RegisterLoginEntity entity, int code, String message) {

                if (entity != null) {

                    if (!StringUtils.isEmpty(entity.authorize_code) && !StringUtils.isEmpty(entity.user_name) && !StringUtils.isEmpty(entity.user_id)) {


                        // Entry-game statistics are uploaded here only while uploadStartResult is
                        // still false.
                        if (!BnSdkStateManager.getInstance().uploadStartResult) {
                            StatisticsSDK.getInstance().uploadEntryGame();
                        }


                        //按注册类型上报广告注册结果
                        String adResult = "2".equals(params.get("reg_type")) ? "mobile" : "normal";
                        // Phone registration reports "mobile", and both username and visitor
                        // registration report "normal". The same choice is repeated on failure.
                        self.registerAdvertResult(adResult, true);

                        sqlEntity.username = entity.user_name;
                        sqlEntity.authorize_code = entity.authorize_code;


                        // Uses the same Base64 and RC4 decryption with paySign as login.
                        byte[] userID = Base64.decode(entity.user_id, Base64.DEFAULT);
                        String user_id = RC4.decry_RC4(userID, SdkManager.getInstance().getSdkInfo().paySign);

                        sqlEntity.user_id = user_id;


                        //判断是否为手机号码登录
                        if ("2".equals(params.get("reg_type"))) {
                            // Only phone registration takes the password from the response, stored
                            // as returned without decryption. It then derives md5password as
                            // md5(password + md5(password)).
                            sqlEntity.password = entity.password;
                            sqlEntity.md5password = HashUtils.md5(sqlEntity.password + HashUtils.md5(sqlEntity.password));
                        }

                        // Result type 1 marks a registration, whereas login sets 0.
                        BnSdkStateManager.getInstance().setLoginResultType(1);


                        callBack.finish(sqlEntity, 1, message);
                    } else {
                        onError(null, -1, "获取登录信息失败");
                    }
                } else {
                    onError(null, -1, "获取登录信息失败");
                }

            }

            @Override
            public void onError(RegisterLoginEntity entity, int code, String message) {
                super.onError(entity, code, message);
                // Failure is reported to the ad SDK with the same type chosen from reg_type and
                // isSuccess false, before the caller gets null.
                String adResult = "2".equals(params.get("reg_type")) ? "mobile" : "normal";
                self.registerAdvertResult(adResult, false);
                callBack.finish(null, code, message);
            }
        });
    }


    /**
     * 上报广告注册结果
     */
    private void registerAdvertResult(String type, boolean isSuccess) {
        AdvertEntity advertEntity = new AdvertEntity();
        AdvertEntity.Register register = new AdvertEntity.Register();
        register.type = type;
        register.isSuccess = isSuccess;
        // isRepeat is set to true for every report, success or failure.
        register.isRepeat = true;
        advertEntity.register = register;
        // The event reaches the ad SDK through signUp, and this method returns nothing to the
        // registration flow.
        AdvertSDK.getInstance().signUp(advertEntity);
    }


    /**
     * 发短信
     */
    public void sendMessage(String phone_num, String type_num, final SendMessageCallBack callBack) {


        String url = BnConstant.SEND_MESSAGE_URL;


        // Only the phone, type and app fields are signed here, and no device fields are sent.
        HashMap<String, Object> params = new HashMap<>();

        params.put("tel_num", phone_num);
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("time", TimeUtil.unixTimeString());
        // type_num is passed through unchanged, and its values come from the caller.
        params.put("type", type_num);
        String sign = getSign(params);
        params.put("sign", sign);

        new BnHttpHelper.Builder().build().doPost(url, params, new HttpCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> list, int code, String message) {
                // The list body is ignored and the server code goes straight to the caller, so a
                // success response does not imply code 1.
                callBack.finish(code, message);

            }


            @Override
            public void onError(List<String> strings, int code, String message) {
                super.onError(strings, code, message);
                callBack.finish(code, message);
            }
        });

    }


    /**
     * Resets the password for sqlEntity.phone using the SMS code, sending the already-hashed
     * md5password, and returns the account name the server reports.
     */
    public void replacePassword(final SqlDataEntity sqlEntity, String msgCode, final ReplacePwCallBack callBack) {


        String url = BnConstant.REPLACE_PASSWORD_URL;


        HashMap<String, Object> params = new HashMap<>();

        params.put("tel_num", sqlEntity.phone);
        params.put("code", msgCode);
        params.put("password", sqlEntity.md5password);
        params.put("time", TimeUtil.unixTimeString());
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("os", DeviceInfoManager.getInstance().getOS());
        String sign = getSign(params);
        params.put("sign", sign);




        new BnHttpHelper.Builder().build().doPost(url, params, new HttpCallBack<ReplacePwEntity>() {
            @Override
            public void onSuccess(ReplacePwEntity entity, int code, String message) {

                // Only user_name is required, and it overwrites the entity's username before the
                // entity is returned.
                if (entity != null && entity.user_name != null) {

                    sqlEntity.username = entity.user_name;

                    callBack.finish(sqlEntity, 1, message);
                } else {
                    // The entity, possibly non-null, is passed to onError, which does not forward
                    // it to the caller.
                    onError(entity, -1, "获取账号失败");
                }
            }

            @Override
            public void onError(ReplacePwEntity entity, int code, String message) {
                super.onError(entity, code, message);
                // Failure returns the original entity instead of null, so callers must test code,
                // not null, to detect failure.
                callBack.finish(sqlEntity, code, message);
            }
        });
    }

}
