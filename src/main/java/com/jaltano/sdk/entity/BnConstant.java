/*
 * Central table of string keys, tags, file paths, class names and integer codes shared across the
 * SDK. Every field is implicitly public static final. The literal ones are compile-time constants
 * that the compiler copies into calling classes, so changing a value means recompiling those
 * callers. The endpoint URLs near the end are the exception: they concatenate BnBaseEntity's
 * non-final statics, so they are computed once, when the interface initializes. Several names
 * share one value, so a comparison by value cannot tell those names apart.
 */
package com.jaltano.sdk.entity;

public interface BnConstant {
    /**
     * Dialog and page tags are matched by String equality, so the tag's value, not its constant
     * name, is what identifies the screen.
     */
    String PHONELOGIN = "phone_login";
    String BINDING_PHONE_DIALOG = "binding_phone_dialog";
    /**
     * BINDING_PHONE_DIALOG and BINGDING_PHONE_DIALOG hold different strings, so a lookup made with
     * one never matches a tag stored under the other.
     */
    String BINGDING_PHONE_DIALOG = "bingding_phone_dialog";
    String MAINLOGIN = "main_login";
    String USERNAMELOGIN = "username_login";
    String HINT_DIALOG = "hint_dialog";
    String BOARD_DIALOG = "board_dialog";


    String REGISTER = "register";
    /**
     * The value is upper case, unlike the lower-case tags around it; equality is case-sensitive,
     * so "game" would not match.
     */
    String GAME = "GAME";
    String PHONEVERIFY = "phone_verify";
    String LOGIN = "login";
    String FORGOTPASSWORD = "forgot_password";
    String USERLOGIN = "user_login";
    String REGISTERFINISH = "register_finish";
    String UPDATA_DIALOG = "updata_dialog";
    /**
     * Integer code alongside INTENT_WX (51) and INTENT_PHOTO (52); the three values must stay
     * distinct for a receiver to tell them apart.
     */
    int INSTALL_REQUEST = 50;
    String UPDATA_LOADING_DIALOG = "updata_loading_dialog";
    String EXIT = "exit";
    String FLOAT_DETAILS = "float_details";
    String FLOAT_HIDE_DIALOG = "float_hide_dialog";
    String LOADING_DIALOG = "loading_dialog";
    String LOGIN_ERROR_DIALOG = "login_error_dialog";
    String LOGIN_DIALOG = "login_dialog";
    String TIPS_DIALOG = "tips_dialog";
    String PAY_DIALOG = "pay_dialog";
    String EXIT_GAME_DIALOG = "exit_game_dialog";
    /**
     * VEROFI_NAME_DIALOG and VERIFI_NAME_DIALOG both hold "verifi_name_dialog", so either name
     * refers to the same tag and the two compare equal.
     */
    String VEROFI_NAME_DIALOG = "verifi_name_dialog";
    String USER_AGREEMENT_DIALOG = "user_agreement_dialog";
    String VERIFI_NAME_DIALOG = "verifi_name_dialog";

    /**
     * Every other int constant here is zero or above, so -1 collides with none of them.
     */
    int REQUEST_ERROR = -1;//异常错误码

    int TYPE_USER = 0;//用户名注册
    int TYPE_PHONE = 1;//手机号注册
    //	http请求参数的key
    String PHONE_BIND = "bind";
    String PHONE_UNBIND = "unbind";

    String INTERCEPT = "f23ed13e";
    /**
     * CP_FINISH/CP_EXIT (0/1) overlap the RN_ codes (0–4); for example 0 is both CP_FINISH and
     * RN_EXIT, so a receiver must know which family a code belongs to.
     */
    int CP_FINISH = 0;
    int CP_EXIT = 1;
    /**
     * The RN_ codes run from 0 to 4 without gaps, so a new code in this family needs 5 or above to
     * stay unique.
     */
    int RN_EXIT = 0;//退出
    int RN_SUCCESS = 1;//成功
    int RN_FINISH = 2;//稍后实名
    int RN_CANCEL = 3;//实名取消
    int RN_VF_SUCCESS = 4;//验证完成，可以关闭页面

    /**
     * Network type codes run from 0 to 5, with 0 meaning none; NETWORN_MOBILE (5) sits apart from
     * the generation-specific 2, 3 and 4.
     */
    int NETWORN_NONE = 0;
    int NETWORN_WIFI = 1;
    int NETWORN_2G = 2;
    int NETWORN_3G = 3;
    int NETWORN_4G = 4;
    int NETWORN_MOBILE = 5;

    String USER_ID = "user_id";
    String AND_ID = "and_id";
    String CP_NAME = "cp_name";
    String CP_IDCARD = "cp_idcard";
    String CP_TRADE_NO = "cp_trade_no";
    String DEVICEID = "deviceid";
    String IMEI = "imei";
    String IMSI = "imsi";
    /**
     * APPID, AppID and APP_ID are three distinct keys ("appid", "AppID", "app_id"); String
     * comparison is case-sensitive, so they never match each other.
     */
    String APPID = "appid";
    String AppID = "AppID";
    String ACCESS_TOKEN = "access_token";
    String YSDK_TOKEN = "ysdk_token";
    String STATISTICS_TIME = "STATISTICS_TIME";   //	打点流程统计流水纪录

    //统计数据
    String TIME = "time";
    /**
     * TIME and TYPE here have the same values as SQL_TIME and SQL_TYPE ("time", "type"), so
     * putting both into one map makes the later write replace the earlier.
     */
    String OP_TYPE = "op_type";
    String DUR = "dur";
    String CONTROLLE = "controlle";
    String TYPE = "type";
    String CODE = "code";
    String PACKAGE_NAME = "package_name";
    String LIFEID = "lifeid";
    String FST_START = "fst_start";


    String PERIOD = "period";
    String SCREEN_SIZE = "screen_size";
    String SIGN = "sign";

    /**
     * Lifecycle names are spelled exactly like the method names, camel case included, so they
     * match those names by equality.
     */
    String ONCREATE = "onCreate";
    String ONSTART = "onStart";
    String ONRESUME = "onResume";
    String ONPAUSE = "onPause";
    String ONSTOP = "onStop";
    String ONDESTROY = "onDestroy";

    String WEIXIN = "weixin";
    String ALIPAY = "alipay";


    /**
     * Storage keys that share values with keys elsewhere: SQL_PASSWORD and PASSWORD are both
     * "password", and SQL_NAME, NAME and C_NAME are all "name".
     */
    String SQL_USERNAME = "username";
    String SQL_PASSWORD = "password";
    String SQL_MD5PASSWORD = "md5password";
    String SQL_NAME = "name";
    String SQL_NORMAN_PASS = "normalPass";
    String SQL_PASS = "pass";
    String SQL_PHONE = "phone";
    String SQL_STATUS = "status";
    String SQL_TEL = "tel";
    String SQL_TIME = "time";
    String SQL_TOKEN = "token";
    String SQL_TYPE = "type";
    String SHAREPER_NAME = "bn_user";

    /**
     * Same value as P_TAG_WXLOGIN ("wxlogin"), so the two cannot be told apart when compared by
     * value.
     */
    String WX_LOGIN = "wxlogin";
    String PRODUCT_ID = "product_id";
    String PRODUCT = "product";
    /**
     * ROLEID/ROLE_ID and SERVERID/SERVER_ID are distinct pairs ("roleid" vs "role_id"); use the
     * spelling the receiving side reads, because the other one will not match.
     */
    String ROLEID = "roleid";
    String ROLE_ID = "role_id";
    String ROLE_LEVEL = "role_level";
    String APP_ROLE_ID = "app_role_id";
    String APP_ROLE_NAME = "app_role_name";
    String APP_ID = "app_id";
    String SERVERID = "serverid";
    String SERVER_ID = "server_id";
    String SERVER = "server";
    /**
     * Abbreviated keys that are different strings from longer keys here such as OS_VERSION
     * ("os_version") and SDK_VERSION ("sdk_version"), so the two forms never match.
     */
    String SIMPLE_OSV = "osv";
    String SIMPLE_DN = "dn";
    String SIMPLE_SDKV = "sdkv";

    String VIP_LEVEL = "vip_level";
    String ORDER_INFO = "order_info";
    String INFO = "info";
    String SMSCODE = "smscode";
    String TEL = "tel";
    String ID = "id";
    String UID = "uid";

    String REG_TYPE = "reg_type";


    String OS = "os";
    String NETWORK = "network";
    String SDK_VERSION = "sdk_version";
    String DEVICE_ID = "device_id";
    String DEVICE_NAME = "device_name";
    String GAME_VERSION = "game_version";

    String ConfigKey = "ConfigKey";

    String OPEN_VIEW = "openview";

    String AppName = "AppName";//打包名

    /**
     * Action names are matched by string value, and several differ from their constant names
     * (COLOSE_WEB is "pclose", FLY_WEB is "fly"), so look up the value, not the name.
     */
    String LOGOUT = "logout";
    String WFTMINI = "wftmini";
    String FLY_WEB = "fly";
    String GO_WEB = "go";
    String OUT_WEB = "outweb";
    String CHGPWD_WEB = "chgpwd";
    String PJUMP = "pjump";
    String PJUMP_V = "pjump_v";
    String COLOSE_WEB = "pclose";
    String COPY_WEB = "copy";
    String MINIJUMP = "minijump";
    String WXMINIP = "wxminip";
    String WXMINI_VERSION = "wxmini_version";
    String BIND_REAL = "bindreal";
    String BIND_TEL = "bindtel";
    String UNBIND_TEL = "unbindtel";
    String EXIST_ALI = "exist_ali";

    String HINT_PHONE_NATIVE = "save_phone_native";
    String HINT_VNAME_NATIVE = "save_VerName_native";
    String EXCHANGE_RATE = "exchange_rate";
    String NAME = "name";
    String OTHER = "other";
    String FULLSCREEN_WEB_DIALOG = "fullscreen_web_dialog";
    //安装插件弹窗相关
    String NOHINT_INSTALL_PLUGIN = "nohint_install_plugin";
    String USER_NAME = "user_name";
    String PASSWORD = "password";
    String CUR_PASSWORD = "cur_password";
    String NEW_PASSWORD = "new_password";
    String CHANNEL_SID = "channel_sid";
    String LOGIN_TYPE = "login_type";
    String HTTP_SEND_MSMREG = "smsreg";
    String HTTP_SEND_MSMLOGIN = "smslogin";
    /**
     * Same value as DATA ("data").
     */
    String HTTP_DATA = "data";
    /**
     * HTTP_YES, HTTP_STRONG and HTTP_PORTRAIT are all "1", and HTTP_LANDSCAPE is "0". These are
     * Strings, so compare them with equals rather than as numbers.
     */
    String HTTP_YES = "1";
    String HTTP_STRONG = "1";
    String HTTP_LANDSCAPE = "0";
    String HTTP_PORTRAIT = "1";
    String HTTP_CONTENT = "content";
    String TEL_NUM = "tel_num";
    String MINI_PROGRAM_TYPE = "miniprogramType";
    String MINI_ID = "mini_id";
    String MINI_URL = "mini_url";
    String MAX_ID = "max_id";
    String FROM_H5 = "from_h5";
    /**
     * Fully qualified class names held as plain strings; moving or renaming those classes leaves
     * these values unchanged, and the compiler does not check them.
     */
    String PLUGIN_WX = "com.jaltano.payplugin.WxActivity";
    String PLUGIN_WX_JUMP = "com.jaltano.mini.MiniJumpActivity";
    String PLUGIN_WX_LOGIN = "pluginwxlogin";
    String PLUGIN_WXLOGIN = "com.jaltano.wxlogin.WxLoginActivity";

    String PAY_TYPE = "pay_type";
    String TOATL_FEE = "total_fee";
    String NOTIFY_URL = "notify_url";
    String ORDER_SN = "order_sn";
    String ONLINE_TIME = "online_time";
    //Channel 常量

    String IS_BD_SDK = "IS_BD_SDK";//百度
    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";//头条
    String IS_TOU_TIAO_API = "BN_IS_TOU_TIAO_API";//头条
    String IS_GDT_SDK = "IS_GDT_SDK";//优量汇
    String IS_UC_SDK = "IS_UC_SDK";//UC
    String IS_XIAO_MI_SDK = "IS_XIAO_MI_SDK";//小米
    String IS_KS_SDK = "IS_KS_SDK";//快手
    /**
     * Camel-case "userId", unlike the snake-case keys elsewhere, so it does not match USER_ID
     * ("user_id").
     */
    String CHANNEL_UID = "userId";
    String CHANNEL_MOVE_ROLE = "CHANNEL_MOVE_ROLE";
    String TOUTIAO_PAY_TIMES = "toutiao_pay_times";
    String IS_MOVE_CHANNEL_DATA = "IS_MOVE_CHANNEL_DATA";

    String SdkPackName = "SdkPackName";

    String FILE_BN = "jaltano";
    String FILE_UPDATE = "update";

    String PLUGIN_TOPS_VERSION = "plugin_tops_version";
    /**
     * Config paths are relative, with no leading slash, and sit under bnsdk/config or, further
     * down, yhsdk/config.
     */
    String PATH_bn_protocol = "bnsdk/config/bn_protocol.txt";//bn_protocol.txt路径
    String PATH_bn_h5_protocol = "bnsdk/config/bn_h5_protocol.txt";//bn_h5_protocol.txt路径
    String HTTP = "http";
    String HTTPS = "https";


    /**
     * Customer-service type codes are the Strings "1", "2" and "3", not ints, so they must be
     * compared with equals.
     */
    String CUS_SERVICE_QQ = "1";//客服qq

    String CUS_SERVICE_TEL = "2";//客服电话

    String CUS_SERVICE_WX = "3";//客服微信


    String P_TAG_NOT_SUPPORT = "not_support";//不支持小程序

    String P_TAG_WXLOGIN = "wxlogin";//唤起小程序 普通登录

    String P_TAG_MINI_JUMP = "mini_jump";//唤起小程序 跳转

    String C_NAME = "name";

    String C_VALUE = "value";

    String C_ANDROID = "android";
    String C_OTHER = "other";
    
    String CHANNEL_BN = "bingniao";
    String YH = "yh";

    String CHANNEL = "channel";

    String OAID = "oaid";

    String SAVE_LOGIN = "savelogin";   //本地保存的账号数据使用

    String FLOAT_DETAILS_DIALOG = "float_details_dialog";

    //联运渠道名称获取的路径
    String PATH_plugin_info = "bnsdk/config/plugin_info.json";

    //bn_log_level, app_log_config, bd_sdk_config, ks_sdk_config, gdt_sdk_config, uc_sdk_config, xiao_mi_config
    String META_INF_PATH_bn_log_level = "bn_log_level.txt";
    /**
     * These are bare file names. All except bn_log_level.txt match the last segment of a config
     * path; for example, "app_log_config.json" ends PATH_app_log_config.
     */
    String META_INF_PATH_app_log_config = "app_log_config.json";
    String META_INF_PATH_bd_sdk_config = "bd_sdk_config.json";
    String META_INF_PATH_ks_sdk_config = "ks_sdk_config.json";
    String META_INF_PATH_gdt_sdk_config = "gdt_sdk_config.json";
    String META_INF_PATH_uc_sdk_config = "uc_sdk_config.json";
    String META_INF_PATH_xiao_mi_config = "xiao_mi_config.json";

    String PATH_bn_child = "bnsdk/config/bn_child.txt";
    String PATH_bn_hide = "bnsdk/config/bn_hide.txt";
    String PATH_bn_service = "bnsdk/config/bn_service.txt";
    String PATH_app_log_config = "bnsdk/config/app_log_config.json";
    String PATH_uc_sdk_config = "bnsdk/config/uc_sdk_config.json";
    String PATH_bd_sdk_config = "bnsdk/config/bd_sdk_config.json";
    String PATH_xiao_mi_config = "bnsdk/config/xiao_mi_config.json";
    String PATH_ks_sdk_config = "bnsdk/config/ks_sdk_config.json";

    //gvn_config, gdt_sdk_config, yh_sdk_config, yh_user_protocol, yh_hide_protocol
    String PATH_gvn_config = "yhsdk/config/gvn_config.json";
    /**
     * This is the only gdt config path, and it lives under yhsdk/config, not bnsdk/config.
     */
    String PATH_gdt_sdk_config = "yhsdk/config/gdt_sdk_config.json";
    String PATH_yh_sdk_config = "yhsdk/config/yh_sdk_config.json";
    String PATH_yh_user_protocol = "yhsdk/config/yh_user_protocol.txt";
    String PATH_yh_hide_protocol = "yhsdk/config/yh_hide_protocol.txt";

    //GamePlugin
    String PATH_game_plugin = "bnsdk/config/GamePlugin";

    //渠道包walle信息
    String WALLE_bn_channel = "bn_channel";
    /**
     * WALLE_ keys are short tags; WALLE_bn_log_level ("bn_log_level") is
     * META_INF_PATH_bn_log_level without its ".txt" suffix.
     */
    String WALLE_bn_log_level = "bn_log_level";
    String WALLE_bn_gdt_config = "bn_gdt";
    String WALLE_bn_baidu_config = "bn_bd";
    String WALLE_bn_toutiao_config = "bn_tt";
    String WALLE_bn_xiaomi_config = "bn_xm";
    String WALLE_bn_uc_config = "bn_uc";
    String WALLE_bn_kuaishou_config = "bn_ks";

    String SHOW_BN_INFO = "BN_SHOW_BN_INFO";

    String USER_INFO = "user_info";

    String AD_ID = "ad_id";
    String DEVICE_INFO = "device_info";
    String OS_VERSION = "os_version";
    String MONEY = "money";
    String GAME_ID = "game_id";

    int INTENT_WX = 51;
    int INTENT_PHOTO = 52;

    String EVENT = "event";
    String DATA = "data";
    String ST = "st";

    /**
     * BnBaseEntity's fields are not final, so this concatenation is not a compile-time constant.
     * It runs once, when BnConstant initializes (for example, SDK_DOMAIN_NAME plus "/api/init"),
     * and later changes to SDK_DOMAIN_NAME leave it as built.
     */
    String INIT_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/api/init";
    String USER_PROTOCOL_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/index/agreements";
    String USER_INFO_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/info";
    String RED_DOT_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/reddot";
    String UPLOAD_ROLE_INFO = BnBaseEntity.SDK_DOMAIN_NAME + "/cash/reportLevel";
    /**
     * Six endpoints have a spare-domain twin with the same path and a "2" suffix:
     * UPLOAD_ROLE_INFO, REQUEST_PAY, QUICKREG_URL, USERKREG_URL, LOGIN_URL and
     * VERIFINAMELIMIT_URL.
     */
    String UPLOAD_ROLE_INFO2 = BnBaseEntity.SDK_DOMAIN_NAME_SPARE + "/cash/reportLevel";
    String REQUEST_PAY = BnBaseEntity.SDK_DOMAIN_NAME + "/index/web";
    String REQUEST_PAY2 = BnBaseEntity.SDK_DOMAIN_NAME_SPARE + "/index/web";
    String SWITCH_PAY = BnBaseEntity.SDK_DOMAIN_NAME + "/api/ysdksw";
    String BUY_ORDER = BnBaseEntity.SDK_DOMAIN_NAME + "/api/request";
    String CHECK_ORDER = BnBaseEntity.SDK_DOMAIN_NAME + "/api/backState";
    String UPLOAD_INFO_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/ysdk/info";
    /**
     * Built on SDK_KICK_DOMAIN_NAME; it is the only URL here that uses neither the main nor the
     * spare domain.
     */
    String KICE_URL = BnBaseEntity.SDK_KICK_DOMAIN_NAME + "/kick";
    String QUICKREG_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/quickReg";
    String QUICKREG_URL2 = BnBaseEntity.SDK_DOMAIN_NAME_SPARE + "/account/quickReg";
    String USERKREG_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/userReg";
    String USERKREG_URL2 = BnBaseEntity.SDK_DOMAIN_NAME_SPARE + "/account/userReg";
    String LOGIN_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/authorize";
    String LOGIN_URL2 = BnBaseEntity.SDK_DOMAIN_NAME_SPARE + "/account/authorize";
    String SEND_MESSAGE_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/sendCode";
    String REPLACE_PASSWORD_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/telChgPwd";
    String FORGET_PASSWORD_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/userChgPwd";
    String BINDPHONE_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/opBind";
    String VERIFINAME_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/account/bindReal";
    String VERIFINAMELIMIT_URL = BnBaseEntity.SDK_DOMAIN_NAME + "/api/preRequest";
    String VERIFINAMELIMIT_URL2 = BnBaseEntity.SDK_DOMAIN_NAME_SPARE + "/api/preRequest";
    String REPORT_REAL_ONLINE_TIME = BnBaseEntity.SDK_DOMAIN_NAME + "/account/reportReal";

    /**
     * Nested interface, implicitly static, holding three distinct string states; UNKNOWN differs
     * from both INSTALLED and NOT_INSTALLED.
     */
    public interface InstallApp{
        String INSTALLED = "installed";
        String NOT_INSTALLED = "not_installed";
        String UNKNOWN = "unknown";
    }

    /**
     * These paths begin with "/", unlike the relative config-file paths above, so the two kinds
     * cannot be swapped.
     */
    String PATH_bn_childplay_v3 = "/sdk/childplay/v3";
    String PATH_bn_float = "/sdk/float";
    String PATH_bn_statistics = "/sdk/statistics";
    String PATH_bn_statistics_uc = "/sdk/statistics/uc";
    String PATH_bn_verifyname_v3 = "/sdk/verifyname/v3";
    String PATH_bn_visitorlimit_v3 = "/sdk/visitorlimit/v3";

    String BN_AdvertSDK_NAME = "com.jaltano.bn.advert.AdvertSDK";

    //sdk plugin
    String SDK_CHANNEL_CLASS_NAME = "prj.iyinghun.platform.sdk.manager.Instantializer";
    String SDK_CHANNEL_CREATE_METHOD= "instantialize";
    String SDK_BN_CHANNEL_NAME = "com.jaltano.channel.sdk.Instantializer";
    String SDK_BN_CLASS_NAME = "com.jaltano.bn.BnPlatformSdk";

}
