/*
 * Holds the integer status codes and string keys that the SDK uses for results, server replies and
 * callbacks. They are grouped into nested classes by area: server responses, real-name checks,
 * payment, user account and initialization. Every member is a compile-time constant, so its value
 * is inlined wherever it is used, and changing a value means recompiling every caller. Numbers are
 * unique only within their own group: Buy and User both use 32 to 37, so a handler has to know
 * which group a code came from.
 */
package com.jaltano.sdk.platform;

/**
 * SDK常量
 */
public class BN_Constants {
    /**
     * 打印TAG
     */
    public static final String TAG = "BINGNIAO";

    /**
     * The outer success code is 1 and the error code is 0. Server.CODE_OK (0) and Server.CODE_FAIL
     * (1) run the other way, so a result must be tested against the constants of its own group.
     */
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR = 0;
    /**
     * 服务器要求重试
     */
    public static final int REQ_RETRY = 225;
    /**
     * The values 225, 240 and 241 lie outside every nested group's range. User keeps a separate
     * network-failure code of 170.
     */
    public static final int NET_WORK_REQUEST_FAIL = 241;
    public static final int INTERNAL_ERROR = 240;

    /**
     * This is a non-static inner class, but its fields are constant variables, so they are read as
     * BN_Constants.Server.X without any instance.
     */
    public class Server {
        /**
         * 服务器响应参数-错误码
         */
        public static final String RET_CODE = "ret";
        public static final String MSG = "msg";
        public static final String CONTENT = "content";
        public static final String ORDER_ID = "orderId";
        public static final String Rate = "exchangeRate";
        public static final String YH_NOTIFY_URL = "notifyUrl";
        public static final String SIGN = "sign";
        /**
         * OPEN_BUY and CLOSE_BUY here are 1 and 0, while Buy.OPEN_BUY and Buy.CLOSE_BUY are 48 and
         * 49, so the two pairs are not interchangeable.
         */
        public static final String SWITCH = "switch";
        public static final int OPEN_BUY = 1;
        public static final int CLOSE_BUY = 0;
        public static final int ENTER_GAME = 0;
        public static final int SWITCH_CHANNELS = 3;
        public static final int UPDATE_GAME = 2;
        /**
         * CODE_FAIL and NO_OPEN_SERVICE both equal 1, so a ret of 1 matches either name.
         * ENTER_GAME and CODE_OK also share 0.
         */
        public static final int CODE_OK = 0;
        public static final int NO_OPEN_SERVICE = 1;
        public static final int CODE_FAIL = 1;
    }
    /**
     * 实名回调
     */
    public static final class RealName{
        public static final int RN_SUCCESS = 1;
        public static final int RN_ERROR = 0;
        public static final int RN_ALREADY = 2;
    }
    /**
     * 支付状态回调
     */
    public static final class Buy {
        public static final String MSG = "msg";

        public static final String ORDER = "order";
        public static final String PAY_TYPE="type";

        /**
         * Payment results use 32 to 37 and order fetches use 38 to 39. The values 32 to 35 are
         * also User's bind-phone codes.
         */
        public static final int BUY_SUCCESS = 32;
        public static final int BUY_FAIL = 33;
        public static final int BUY_CANCEL = 34;
        public static final int BUY_INPROGRESS = 35;
        public static final int BUY_NET_WORK_ERROR = 36;
        public static final int BUY_UNKNOWN=37;

        public static final int GET_ORDER_SUCCESS = 38;
        public static final int GET_ORDER_FAIL = 39;

        /**
         * Hex 0x30 and 0x31 are 48 and 49, just above the order codes.
         */
        public static final int OPEN_BUY = 0x30;
        public static final int CLOSE_BUY = 0x31;
    }
    /**
     * 用户状态回调
     */
    public static final class User {
        public static final String MSG = "msg";

        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_FAIL = 1;
        public static final int LOGIN_CANCEL = 2;
        public static final int LOGIN_INPROGRESS = 3;
        public static final int NO_NETWORK = 4;
        public static final int SWITCH_ACCOUNT = 5;
        public static final int LOGOUT = 6;
        public static final int LOGIN_RSP_SUCCESS = 7;
        public static final int LOGIN_RSP_FAIL = 8;
        public static final int SIGN_UP_SUCCESS = 16;
        /**
         * 0x11 is 17, the value right after SIGN_UP_SUCCESS at 16.
         */
        public static final int SIGN_UP_FAIL = 0x11;

        public static final int LOGOUT_SUCCESS = 21;
        public static final int LOGOUT_FAIL = 22;
        /**
         * 0x1b and 0x1c are 27 and 28.
         */
        public static final int QUIT_GAME = 0x1b;
        public static final int NO_QUIT_VIEW = 0x1c;
        public static final int BIND_TEL_SUCCESS = 32;
        public static final int BIND_TEL_FAIL = 33;
        public static final int NO_BIND_TEL = 34;
        public static final int BINDED_TEL = 35;
        /**
         * 0x24 to 0x27 are 36 to 39, the same numbers as Buy's BUY_NET_WORK_ERROR through
         * GET_ORDER_FAIL.
         */
        public static final int REAL_NAME_SUCCESS = 0x24;
        public static final int REAL_NAME_FAIL = 0x25;
        public static final int REAL_NAME = 0x26;
        public static final int NO_REAL_NAME = 0x27;
        public static final int NET_WORK_REQUEST_FAIL = 170;

    }
    /**
     * 初始化相关回调
     */
    public static final class Init {
        public static final int INIT_OK = 64;
        public static final int INIT_FAIL = 65;
        public static final int PERMISSION_SUCCESS = 66;
        /**
         * 0x43 is 67, which continues the run from 64 to 66.
         */
        public static final int PERMISSION_FAIL = 0x43;
    }

}
