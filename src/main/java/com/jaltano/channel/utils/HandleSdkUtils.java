/*
 * Holds one process-wide channel type, "fx" or "bn", and routes each call to the matching backend.
 * This covers channel data, user IDs, real-name state, order choice, init, login and logout.
 * setSdkType must run first; until then the type is "" and routed methods fall back to "", false,
 * the second order, or doing nothing. The nested classes only hold string constants for type names
 * and real-name field keys. State is written into the backends' own singletons, so it is shared
 * with everything else that uses them.
 */
package com.jaltano.channel.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.channel.entity.ChannelRealNameInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;

import java.lang.reflect.Method;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class HandleSdkUtils {

    /**
     * 渠道类型
     */
    public static class SdkType {

        /**
         * FX渠道
         */
        public static final String FX = "fx";
        /**
         * BN渠道
         */
        public static final String BN = "bn";
    }

    /**
     * 实名认证类型
     */
    public static class RealNameType {

        /**
         * 是否实名认证
         */
        public static final String IS_REAL_NAME = "is_real_name";

        /**
         * 是否成年
         */
        public static final String IS_ADULT = "is_adult";

        /**
         * 年龄
         */
        public static final String AGE = "age";

        /**
         * 姓名
         */
        public static final String NAME = "name";

        /**
         * 性别
         */
        public static final String SEX = "sex";

        /**
         * 身份证号
         */
        public static final String ID_CARD = "id_card";
    }

    /**
     * The helper classes read this static instance; the constructor is public, so any other
     * instance keeps its own separate type.
     */
    private static final HandleSdkUtils instance = new HandleSdkUtils();
    private String sdkType;

    public HandleSdkUtils() {
        sdkType = "";
    }

    public static HandleSdkUtils getInstance() {
        return instance;
    }

    /**
     * 设置渠道类型
     * @param type
     */
    public void setSdkType(String type) {
        // Null or empty input is ignored, so a set type can be replaced by another type but not
        // cleared.
        if (!TextUtils.isEmpty(type)) {
            sdkType = type;
        }
    }

    /**
     * 获取渠道类型
     * @return
     */
    public String getSdkType() {
        // Gives "" when no type has been set, never null.
        if (TextUtils.isEmpty(sdkType)) {
            sdkType = "";
        }
        return sdkType;
    }

    /**
     * 设置渠道数据
     * @param channel
     */
    public void setChannelData(String channel, int loginType, int buyType) {
        // FX takes only the channel, while loginType and buyType reach just the BN manager.
        switch (sdkType) {
            case SdkType.FX:
                ChannelManager.getInstance().setPlatform(channel);
                LogUtils.d("Platform setChannelData, channel: " + channel);
                break;
            case SdkType.BN:
                com.jaltano.channel.sdk.ChannelManager.getInstance().setChannel(channel);
                com.jaltano.channel.sdk.ChannelManager.getInstance().setChannelLoginType(loginType);
                com.jaltano.channel.sdk.ChannelManager.getInstance().setChannelBuyType(buyType);
                LogUtils.d("Platform setChannelData, channel: " + channel);
            default:
                break;
        }
    }

    /**
     * 设置渠道信息
     * @param data
     */
    public void setChannelInfo(final JSONObject data) {
        switch (sdkType) {
            case SdkType.FX:
                // FX keeps only vc_id, which optString gives as "" when absent, while BN receives
                // the whole object.
                ChannelManager.getInstance().setPlatformData(data.optString("vc_id"));
                break;
            case SdkType.BN:
                com.jaltano.channel.sdk.ChannelManager.getInstance().setChannelInfo(data);
                break;

            default:
                break;
        }
    }

    /**
     * 获取游戏用户id
     * @return
     */
    public String getcUid() {
        String cUid = "";
        // Both ID getters return "" for an unset type; FX values come from UserInfo and BN values
        // from the login entity in BnSdkData.
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            cUid = UserInfo.getInstance().getcUid();
        } else if (HandleSdkUtils.SdkType.BN.equals(sdkType)) {
            cUid = BnSdkData.getInstance().getChannelLoginEntity().getCUid();
        }
        return cUid;
    }

    /**
     * 获取渠道用户id
     * @return
     */
    public String getUid() {
        String uid = "";
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            uid = UserInfo.getInstance().getUid();
        } else if (HandleSdkUtils.SdkType.BN.equals(sdkType)) {
            uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        }
        return uid;
    }

    /**
     * 实名认证通知
     *
     */
    public void realNameSuccess(boolean isRealName) {
        // The shorter overloads pass "" for the missing values, which the full form treats as
        // leaving them unchanged.
        realNameSuccess(isRealName, "" ,"");
    }

    /**
     * 实名认证通知
     *
     * @param isAdult
     */
    public void realNameSuccess(boolean isRealName, String isAdult) {
        realNameSuccess(isRealName, isAdult, "");
    }

    /**
     * 实名认证回调结果
     *
     * @param isRealName
     * @param isAdult
     * @param age
     */
    public void realNameSuccess(boolean isRealName, String isAdult, String age) {
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            // isRealName is always written, while an empty isAdult or age keeps the stored value:
            // realNameSuccess(true, "", "18") updates the flag and age but not adult status.
            UserInfo.getInstance().getChannelRealNameInfo().setIsRealName(isRealName);
            if (!TextUtils.isEmpty(isAdult)) {
                UserInfo.getInstance().getChannelRealNameInfo().setIsAdult(isAdult);
            }
            if (!TextUtils.isEmpty(age)) {
                UserInfo.getInstance().getChannelRealNameInfo().setAge(age);
            }
        } else if (HandleSdkUtils.SdkType.BN.equals(sdkType)) {
            ChannelRealNameInfoEntity.getInstance().setIsRealName(isRealName);
            if (!TextUtils.isEmpty(isAdult)) {
                ChannelRealNameInfoEntity.getInstance().setIsAdult(isAdult);
            }
            if (!TextUtils.isEmpty(age)) {
                ChannelRealNameInfoEntity.getInstance().setAge(age);
            }
        }
    }

    /**
     * 获取渠道实名认证结果
     *
     * @return
     */
    public boolean isRealName() {
        // False unless the active backend reports the user as verified, and always false for an
        // unset type.
        boolean  result = false;
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            result = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        } else if (HandleSdkUtils.SdkType.BN.equals(sdkType)) {
            result = ChannelRealNameInfoEntity.getInstance().isRealName();
        }
        return result;
    }

    /**
     * BN和FX订单信息不一样，需要做区分
     *
     * @param order1 FX订单信息
     * @param order2 BN订单信息
     * @return
     */
    public String getOrderInfo(String order1, String order2) {
        // Any type other than FX, including an unset one, selects order2.
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            return order1;
        }
        return order2;
    }

    /**
     * 通过反射调用SdkManager.create初始化SDK
     *
     * @param application context
     */
    public void onCreate(Application application) {
        try {
            // Loading SdkManager by name and invoking its static create with a null target keeps
            // this class usable when SdkManager is absent; a missing class or an exception inside
            // create is swallowed.
            Class myTempClass = Class.forName("com.jaltano.sdk.utils.SdkManager");
            Method m = myTempClass.getMethod("create", Context.class);
            m.invoke(null, application);
        } catch (Throwable ignore) {
        }
    }

    /**
     * FX sdk初始化成功通知
     */
    public void initSuccess() {
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            // Only FX keeps an init flag here, so for BN this does nothing.
            YH_Common.getInstance().setInitStatus(true);
        }
    }

    /**
     * 渠道登录回调通知
     *
     * @param uid 作为session保存
     * @param sid 渠道用户session
     */
    public void loginSuccess(String uid, String sid) {
        loginSuccess(uid, sid, true);
    }

    /**
     * 渠道登录回调通知，仅FX生效
     *
     * @param uid          作为session保存
     * @param sid          渠道用户session
     * @param isUpdateREal 是否需要更新实名状态
     */
    public void loginSuccess(String uid, String sid, boolean isUpdateREal) {
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            // For FX, real-name info is cleared before the new session is stored, so an earlier
            // user's verification state does not carry into this login.
            UserInfo.getInstance().clearChannelRealNameInfo();
            UserInfo.getInstance().setSessionID(uid);
            UserInfo.getInstance().setUpdateRealName(isUpdateREal);
        }
    }

    /**
     * FX退出登录
     */
    public void logoutSuccess() {
        if (HandleSdkUtils.SdkType.FX.equals(sdkType)) {
            // Only FX is told about the logout; for BN nothing happens.
            UserInfo.getInstance().Logout();
        }
    }

}
