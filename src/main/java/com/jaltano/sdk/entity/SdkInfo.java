/*
 * Shared SDK settings: constants for the version string and the metadata key names, plus mutable
 * per-app fields that other code fills in. MainModel reads appId, xmlChannel and appType to build
 * requests, and BaseSignModel reads paySign when it signs them.
 */
package com.jaltano.sdk.entity;

public class SdkInfo {
    public static final String SDK_VERSION = "3.3.1.1";
    public static final int PERIOD_VERSION = 1;
    public static final int SENSOR = 4;
    public static final int LANDSCAPE = 6;
    public static final int PORTRAIT = 7;
    public static final String YH_VERSION = "YH_VERSION";
    public static final String XML_BN_APP_ID = "YH_APP_ID";
    public static final String XML_BN_SIGN_KEY = "YH_SIGN_KEY";
    public static final String XML_BN_CHANNEL = "JUNHAI Channel";
    public static final String XML_BN_GAME_ID = "YH_GAME_ID";
    public static final String XML_BN_CHANNEL_ID = "YH_CHANNEL_ID";
    public static final String XML_BN_BUGLY_ID = "YH_BUGLY_ID";
    public static final String BN_APP_TYPE = "BN_APP_TYPE";
    public static final String XML_BN_PAY_SIGN = "YH_PAY_SIGN";
    public static final String XML_BN_CHANGE_PAY_PAGE = "BN_CHANGE_PAY_PAGE";
    public static final String XML_BN_CANNCEL_AUTO_LOGIN = "BN_CANNCEL_AUTO_LOGIN";
    public static final String BN_SPECIAL_GAME_TYPE = "BN_SPECIAL_GAME_TYPE";
    public static final String XML_BN_ANDROID_X = "BN_ANDROID_X";
    public static final String XML_FX_PAY_SIGN = "BN_PAYSIGN";
    public static final String XML_FX_APP_ID = "BN_APPID";
    public static final String XML_FX_OPEN_TIMER = "BN_OPEN_TIMER";
    public static final String XML_IS_SHOW_FX_REAL_NAME = "IS_SHOW_FX_REAL_NAME";
    public static final String BN_NATIVE_BUY = "BN_NATIVE_BUY";
    /**
     * BaseSignModel.getSign appends this to every signed string, so while it is null the literal
     * text "null" is hashed instead.
     */
    public String paySign;
    /**
     * MainModel.init compares this with "H5" to pick the request timing, so any other value,
     * including this default, takes the plain path.
     */
    public String appType = "NATIVE";
    /**
     * Both flags start at -1 rather than Java's default 0, so an unassigned value differs from an
     * assigned 0 or 1.
     */
    public int isFx = -1;
    public int isChannelBn = -1;
    public String specialGameType = "0";
    public String appId;
    public String gameId;
    public String channelId;
    public String xmlChannel;
    public int orientation;
    public String advertisingId;
    public boolean isShowBnInfo = true;
}
