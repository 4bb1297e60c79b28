/*
 * Holds the integer result codes passed to ChannelCallback.onFinished, plus string keys grouped
 * under Server and Buy. Code ranges overlap between groups: Constants.User 32 to 39 reuse the
 * numbers of Constants.Buy 32 to 39. A code is therefore read by which operation's callback
 * delivered it, as ChannelCallback's parameter note describes.
 */
package com.jaltano.channel.sdk;

public class Constants {
	public static final String TAG = "YINGHUN";

	public static final int REQ_RETRY = 225;
	/**
	 * INTERNAL_ERROR (240) and NET_WORK_REQUEST_FAIL (241) sit outside every nested group's range.
	 */
	public static final int INTERNAL_ERROR = 240; // 内部错误
	public static final int NET_WORK_REQUEST_FAIL = 241; // 网络请求错误

	//回调状态码
	public static final class Init {
		public static final int INIT_OK = 64; //初始化成功
		public static final int INIT_FAIL = 65; //初始化失败
		public static final int PERMISSION_SUCCESS = 66; // 权限开启成功
		public static final int PERMISSION_FAIL = 67; // 权限开启失败

	}
	
	public static final class User {
		public static final int LOGIN_SUCCESS = 0; // 用户登录成功
		public static final int LOGIN_FAIL = 1; 
		public static final int LOGIN_CANCEL = 2;
		public static final int LOGIN_INPROGRESS = 3; // 登录中
		
		public static final int NO_NETWORK = 4;
		
		public static final int SWITCH_ACCOUNT = 5;// 切换账号
		public static final int LOGOUT = 6; // 登出
		
		public static final int LOGIN_RSP_SUCCESS = 7;
		public static final int LOGIN_RSP_FAIL = 8;

		public static final int SIGN_UP_SUCCESS = 16;
		public static final int SIGN_UP_FAIL = 17;




		public static final int NO_QUIT_VIEW = 28; //无退出界面

		public static final String MSG = "msg";
		
		public static final int LOGOUT_SUCCESS = 21;
		public static final int LOGOUT_FAIL = 22;
		
		//绑定手机号回调码
		public static final int BIND_TEL_SUCCESS = 32; 
		public static final int BIND_TEL_FAIL = 33; 

		public static final int NO_BIND_TEL = 34; // 没有绑定手机
		public static final int BINDED_TEL = 35; //已经绑定了手机号
		
		//实名验证回调码
		public static final int REAL_NAME_SUCCESS = 36; // 已经实名验证
		public static final int REAL_NAME_FAIL = 37; //没有实名验证
		public static final int REAL_NAME = 38; //本地是否实名标识

		public static final int NO_REAL_NAME = 39; //本地是否实名标识

		/**
		 * Same name as the top-level NET_WORK_REQUEST_FAIL (241) but a different value, so the
		 * qualifying class decides which code is meant.
		 */
		public static final int NET_WORK_REQUEST_FAIL = 170;

	}
	
	/**
	 * A non-static inner class, but its fields are compile-time constants, so
	 * Constants.Server.RET_CODE and the rest are read without any instance.
	 */
	public class Server{
		public static final String YH_NOTIFY_URL = "notifyUrl"; // 游戏服务器回调地址
		
		public static final int CODE_OK = 0;
		public static final int CODE_FAIL = 1;
		public static final String RET_CODE = "ret";
		public static final String CONTENT = "content";
		
		public static final String Rate="exchangeRate";//汇率
		public static final String ORDER_ID = "orderId";
		public static final String SIGN = "sign";
		
		public static final String SWITCH = "switch";
		/**
		 * Server.CLOSE_BUY and OPEN_BUY (0 and 1) differ from Buy.CLOSE_BUY and OPEN_BUY (49 and
		 * 48); pick the group that matches where the value came from.
		 */
		public static final int CLOSE_BUY = 0; // 0--禁止支付;1--允许支付
		public static final int OPEN_BUY = 1;
		/**
		 * NO_OPEN_SERVICE shares 1 with OPEN_BUY and CODE_FAIL here, so these codes are told apart
		 * only by the field they were read from.
		 */
		public static final int NO_OPEN_SERVICE = 1;// 没有开通服务
		public static final int ENTER_GAME = 0; // 0--该用户可以进入游戏
		public static final int UPDATE_GAME = 2;
		public static final int SWITCH_CHANNELS = 3; // 切换渠道
		
		public static final String MSG = "msg";
	}
	
	public static final class Buy {

		public static final int BUY_SUCCESS = 32;
		public static final int BUY_FAIL = 33;
		public static final int BUY_CANCEL = 34;

		public static final int BUY_INPROGRESS = 35;
		
		public static final int BUY_NET_WORK_ERROR = 36; // 网络错误，请重试
		public static final int BUY_UNKNOWN = 37; // 支付未知
		
		public static final int GET_ORDER_SUCCESS = 38;// 获取订单成功
		public static final int GET_ORDER_FAIL = 39;// 订单失败
		
		
		public static final int CLOSE_BUY = 49; // 关闭支付
		public static final int OPEN_BUY = 48;
		
		public static final String PAY_TYPE = "type";
		public static final String ORDER = "order";
		public static final String MSG = "msg";
		
	}
	
}
