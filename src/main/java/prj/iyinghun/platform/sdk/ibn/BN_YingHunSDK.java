/*
 * Adapts the shared ChannelAPI contract to the BnChannelSDK channel library. Every override calls
 * the superclass first and then forwards to the BnChannelSDK singleton. Where the channel replies
 * asynchronously, its result codes are translated into the codes and JSON messages the game's
 * callbacks expect. Callbacks, the login activity and the current order id are kept in fields so
 * those later replies can reach them. login must run before onLoginRsp, because onLoginRsp posts
 * work to the stored loginActivity and reports rejection through loginCallback.
 */
package prj.iyinghun.platform.sdk.ibn;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.channel.utils.LogUtils;
import com.jaltano.sdk.BnChannelSDK;
import com.jaltano.sdk.entity.BnSdkData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class BN_YingHunSDK extends ChannelAPI {
	private ICallback initCallback;
	/**
	 * Stored by login and used by onLoginRsp to run the verification on its UI thread, so login
	 * must have been called on this instance first.
	 */
	private Activity loginActivity;
	/**
	 * Shared by login, onLoginSuccess and onLoginRsp, so a later verification failure reaches the
	 * same game callback that received the login result.
	 */
	ICallback loginCallback;
	private ICallback exitCallback;
	private ICallback payCallback;
	/**
	 * Holds the order id of the latest buy call and is read when the channel's payment reply
	 * arrives; the reply handler resets it to an empty string.
	 */
	private String orderID;
	private String notifyUrl;
	/**
	 * Simple class name, used to tag cancel and failure payloads as "<className>,buy()".
	 */
	private String className = getClass().getSimpleName();

	// <editor-fold desc="init">
	@Override
	public void init(Activity activity, int platformCode, boolean isDebug, String gameVersion, ICallback callBack) {
		// The superclass is given the arguments before the channel SDK starts, as every override
		// in this class does.
		super.init(activity, platformCode, isDebug, gameVersion, callBack);
		initCallback = callBack;
		LogUtils.d("Platform init ,  gameVersion : " + gameVersion);
		// Registers this channel's platform name with the shared ChannelManager before the channel
		// SDK is started.
		ChannelManager.getInstance().setPlatform("bingniao");

		// the channel SDK only accepts 6 or 7 here
		int billingChannel = 7;
		if (6 == platformCode) {
			billingChannel = 6;
		}
		BnChannelSDK.getInstance().init(activity, billingChannel, isDebug, gameVersion, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				// 64 is the channel's init success code and is passed to the game unchanged. The
				// init status is set before the game callback runs, so the game sees the SDK as
				// initialized inside that callback.
				if (64 == resultCode) {
					LogUtils.d("Platform Init Success");
					YH_Common.getInstance().setInitStatus(true);
					// When the channel's init data carries a non-empty game_url, that URL is sent
					// as the message in place of the fixed success text.
					if (!TextUtils.isEmpty(BnSdkData.getInstance().getInitData().game_url)) {
						initCallback.onFinished(64, ChannelUtils.jsonMsg(BnSdkData.getInstance().getInitData().game_url));
					} else {
						initCallback.onFinished(64, ChannelUtils.jsonMsg("初始化成功"));
					}
				} else {
					// The channel's failure detail is only logged; the game always receives code
					// 65 with a fixed failure message.
					String msg = "";
					if (data != null) {
						msg = data.optString("msg");
					}
					LogUtils.d("Platform Init Fail, msg : " + msg);
					initCallback.onFinished(65, ChannelUtils.jsonMsg("初始化失败"));
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="login">
	@Override
	public void login(Activity activity, ICallback callBack) {
		super.login(activity, callBack);
		loginCallback = callBack;
		loginActivity = activity;
		BnChannelSDK.getInstance().login(activity, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				// Codes 0 and 5 both pass through onLoginSuccess and keep their own code. 2
				// (cancel) and 6 (logout) are forwarded as they are. 1, -1 and any unknown code
				// are all reported to the game as 1.
				switch (resultCode) {
					case 0: {
						onLoginSuccess(0, data);
						break;
					}
					case 5: {
						LogUtils.d("Platform Switch Account");
						onLoginSuccess(5, data);
						break;
					}
					case 2: {
						LogUtils.d("Platform Login Cancel");
						loginCallback.onFinished(2, ChannelUtils.jsonMsg("登录取消"));
						break;
					}
					case 1: {
						LogUtils.d("Platform Login Fail");
						loginCallback.onFinished(1, ChannelUtils.jsonMsg("登录失败"));
						break;
					}
					case 6: {
						LogUtils.d("Platform Logout SUCCESS");
						loginCallback.onFinished(6, ChannelUtils.jsonMsg("注销成功"));
						break;
					}
					case -1: {
						LogUtils.d("Platform Login Fail");
						loginCallback.onFinished(1, ChannelUtils.jsonMsg("登录失败"));
						break;
					}
					default: {
						LogUtils.d("Platform Login Fail");
						loginCallback.onFinished(1, ChannelUtils.jsonMsg("登录失败"));
						break;
					}
				}
			}
		});
	}

	/**
	 * Builds the login payload {"sid", "uid", "msg"} from the channel's "sid", with "uid" left
	 * empty. The sid is stored as the session ID before the game callback runs. The data argument
	 * must be non-null, since optString is called on it directly.
	 */
	private void onLoginSuccess(int code, JSONObject data) {
		JSONObject json = new JSONObject();
		String userID = data.optString("sid");
		String extra = data.optString("extra");
		LogUtils.i("Platform Login , extra : " + extra);
		try {
			json.put("sid", userID);
			json.put("uid", "");
			json.put("msg", "登录成功");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		LogUtils.d("Platform Login Success");
		UserInfo.getInstance().setSessionID(userID);
		loginCallback.onFinished(code, json);
	}
	/**
	 * Extra login-response parameters for the channel; starts as an empty map and is replaced by
	 * onLoginRsp.
	 */
	HashMap<String, Object> extra = new HashMap<>();

	@Override
	public void onLoginRsp(final String s, ICallback callback) {
		super.onLoginRsp(s, callback);
		try {
			// If reading the extras throws, the error is swallowed and the previous map, initially
			// empty, is sent instead.
			extra = ChannelManager.getInstance().getLoginRspExtra();
		} catch (Throwable e) {

		}
		// The channel call is posted to the UI thread of the activity passed to login, not to the
		// caller's thread.
		loginActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					BnChannelSDK.getInstance().onLoginRsp(s, extra,
							new ICallback() {
								@Override
								public void onFinished(int i, JSONObject jsonObject) {
									// 7 means the channel accepted the login response. Any other
									// code clears the local user and reports code 6 through
									// loginCallback, so the game treats the rejection as a logout.
									if (i == 7) {
										LogUtils.d("Platform onLoginRsp Success");
									} else {
										LogUtils.d("Platform onLoginRsp Fail");
										UserInfo.getInstance().Logout();
										loginCallback.onFinished(6, ChannelUtils.jsonMsg("渠道回传账号验证参数有误~"));
									}
								}
							});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="show realName">
	@Override
	public void showRealName(Activity activity, final ICallback callback) {
		super.showRealName(activity, callback);
		BnChannelSDK.getInstance().showRealName(activity, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data1) {
				// Codes 1, 2 and 0 are forwarded with the channel's own data; any other code
				// produces no callback to the game.
				if (1 == resultCode) {
					LogUtils.d("Platform showRealName , realName Success");
					callback.onFinished(1, data1);
				} else if (2 == resultCode) {
					LogUtils.d("Platform showRealName , realName Already");
					callback.onFinished(2, data1);
				} else if (0 == resultCode) {
					LogUtils.d("Platform showRealName , realName Fail , data : " + data1);
					callback.onFinished(0, data1);
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="setOnRnListener">
	@Override
	public void setOnRnListener(Activity activity, ICallback callback) {
		super.setOnRnListener(activity, callback);
		// The game's callback is handed straight to the channel, so its codes reach the game
		// untranslated.
		BnChannelSDK.getInstance().setOnRnListener(activity, callback);
	}
	// </editor-fold>

	// <editor-fold desc="getUserInfo">
	@Override
	public void getUserInfo(Activity activity, final ICallback callback) {
		super.getUserInfo(activity, callback);
		BnChannelSDK.getInstance().getUserInfo(activity, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				// Only 1 and 0 are forwarded. Any other code leaves the game callback uncalled,
				// and the success branch reads is_real_name from data for the log line.
				if (1 == resultCode) {
					LogUtils.d("Platform getUserInfo Success , isRealName : " + data.optInt("is_real_name"));
					callback.onFinished(1, data);
				} else if (0 == resultCode) {
					LogUtils.d("Platform getUserInfo Fail , data : " + data);
					callback.onFinished(0, data);
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="logout">
	@Override
	public void logout(Activity activity, final ICallback callback) {
		super.logout(activity, callback);
		BnChannelSDK.getInstance().logout(activity, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				// Only code 21 clears UserInfo. Any other result is reported as 22 and leaves the
				// local user as it is.
				if (resultCode == 21) {
					LogUtils.d("Platform Logout Success");
					UserInfo.getInstance().Logout();
					callback.onFinished(21, ChannelUtils.jsonMsg("注销成功"));
				} else {
					LogUtils.d("Platform Logout Fail");
					callback.onFinished(22, ChannelUtils.jsonMsg("注销成功"));
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="updateUserInfo">
	@Override
	public void updateUserInfo(Activity activity, HashMap<String, Object> extra) {
		super.updateUserInfo(activity, extra);
		// Plain pass-through; the extra map goes to the channel as given.
		BnChannelSDK.getInstance().updateUserInfo(activity, extra);
	}
	// </editor-fold>

	// <editor-fold desc="onUploadCreateRole">
	@Override
	public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
		// The role-report methods below follow the same pattern: they log the map and forward it
		// with no callback, so the map must be non-null for the toString log call.
		super.onUploadCreateRole(activity, roleInfo);
		LogUtils.d("Platform onUploadCreateRole : " + roleInfo.toString());
		BnChannelSDK.getInstance().onUploadCreateRole(activity, roleInfo);
	}
	// </editor-fold>

	// <editor-fold desc="onBuyItem">
	@Override
	public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
		super.onBuyItem(activity, userInfo, orderInfo);
		LogUtils.d("Platform onBuyItem , userInfo : " + userInfo.toString());
		LogUtils.d("Platform onBuyItem , orderInfo : " + orderInfo.toString());
		BnChannelSDK.getInstance().onBuyItem(activity, userInfo, orderInfo);
	}
	// </editor-fold>

	// <editor-fold desc="onLoginRoleInfo">
	@Override
	public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
		super.onLoginRoleInfo(activity, roleInfo);
		LogUtils.d("Platform onLoginRoleInfo : " + roleInfo.toString());
		BnChannelSDK.getInstance().onLoginRoleInfo(activity, roleInfo);
	}
	// </editor-fold>

	// <editor-fold desc="onUpdateRoleInfo">
	@Override
	public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
		super.onUpdateRoleInfo(activity, roleInfo);
		LogUtils.d("Platform onUpdateRoleInfo : " + roleInfo.toString());
		BnChannelSDK.getInstance().onUpdateRoleInfo(activity, roleInfo);
	}
	// </editor-fold>

	// <editor-fold desc="buy">
	@Override
	public void buy(Activity activity, HashMap<String, Object> extra, ICallback callBack) {
		super.buy(activity, extra, callBack);
		payCallback = callBack;
		LogUtils.d("Platform buy : " + extra.toString());
		// extra must hold non-null "cp_order_id" and "notify_url" values, because toString is
		// called on them directly.
		orderID = extra.get("cp_order_id").toString();
		notifyUrl = extra.get("notify_url").toString();

		// Platform values take precedence over the game's own. For example, cp_order_id "A1" with
		// yh_order_id "Y9" sends "Y9" as cp_order_id and reports "Y9" in cancel and failure
		// payloads.
		if (extra.containsKey("yh_order_id")) {
			orderID = extra.get("yh_order_id").toString();
		}
		if (extra.containsKey("yh_notify_url")) {
			notifyUrl = extra.get("yh_notify_url").toString();
		}

		// A fresh map carries only the listed keys to the channel; a key absent from extra is put
		// with a null value.
		HashMap<String, Object> data = new HashMap<>();
		data.put("cp_order_id", orderID);
		data.put("role_id", extra.get("role_id"));
		data.put("role_name", extra.get("role_name"));
		data.put("role_level", extra.get("role_level"));
		data.put("vip_level", extra.get("vip_level"));
		data.put("server_id", extra.get("server_id"));
		data.put("server_name", extra.get("server_name"));
		data.put("amount", extra.get("amount"));
		data.put("product_count", extra.get("product_count")); // 产品数量
		data.put("product_name", extra.get("product_name")); // 产品名称
		data.put("product_type", extra.get("product_type")); // 产品类型
		data.put("product_id", extra.get("product_id")); // 产品id
		data.put("desc", extra.get("desc")); // 产品描述
		data.put("rate", extra.get("rate"));
		data.put("notify_url", notifyUrl); // 服务器通知地址
		BnChannelSDK.getInstance().buy(activity, data, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				String msg = "";
				// The channel's message is kept only when the reply has a "msg" field, and it is
				// passed back only in cancel and failure payloads.
				if (null != data && data.has("msg")) {
					msg = data.optString("msg", "");
				}
				// 32 is success and 34 is cancel; every other code is reported as failure 33 with
				// the order id attached.
				if (resultCode == 32) {
					LogUtils.d("Platform Buy Success");
					payCallback.onFinished(32, ChannelUtils.jsonMsg("支付成功"));
				} else if (resultCode == 34) {
					LogUtils.d("Platform Buy Cancel");
					payCallback.onFinished(34, jsonData(msg, orderID, 34, className + ",buy()"));
				} else {
					LogUtils.d("Platform Buy Fail");
					payCallback.onFinished(33, jsonData(msg, orderID, 33, className + ",buy()"));
				}
				// Cleared after every reply, whatever the result.
				orderID = "";
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="exit">
	@Override
	public void exit(Activity activity, ICallback callBack) {
		super.exit(activity, callBack);
		exitCallback = callBack;
		BnChannelSDK.getInstance().exit(activity, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				// Only code 27 reaches the game; any other exit result produces no callback.
				if (resultCode == 27) {
					LogUtils.d("Platform Exit Game");
					exitCallback.onFinished(27, ChannelUtils.jsonMsg("退出游戏"));
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="life cycle">
	@Override
	public void onCreate(Activity activity) {
		// Each lifecycle hook calls the superclass, logs, then forwards the same arguments to the
		// channel SDK.
		super.onCreate(activity);
		LogUtils.d("Platform onCreate Start");
		BnChannelSDK.getInstance().onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		LogUtils.d("Platform onStart Start");
		BnChannelSDK.getInstance().onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		LogUtils.d("Platform onRestart Start");
		BnChannelSDK.getInstance().onRestart(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		LogUtils.d("Platform onPause Start");
		BnChannelSDK.getInstance().onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		LogUtils.d("Platform onResume Start");
		BnChannelSDK.getInstance().onResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		LogUtils.d("Platform onStop Start");
		BnChannelSDK.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		LogUtils.d("Platform onDestroy Start");
		BnChannelSDK.getInstance().onDestroy(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		super.onNewIntent(activity, intent);
		LogUtils.d("Platform onNewIntent Start");
		BnChannelSDK.getInstance().onNewIntent(activity, intent);
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		super.onWindowFocusChanged(activity, hasFocus);
		LogUtils.d("Platform onWindowFocusChanged Start");
		BnChannelSDK.getInstance().onWindowFocusChanged(activity, hasFocus);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		LogUtils.d("Platform onActivityResult Start");
		BnChannelSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
		super.onRequestRunPermission(activity, permissions, callback);
		LogUtils.d("Platform onRequestRunPermission Start");
		// The permission result is only logged here; the game's callback is passed to the
		// superclass alone.
		BnChannelSDK.getInstance().onRequestRunPermission(activity, permissions, new ICallback() {
			@Override
			public void onFinished(int i, JSONObject jsonObject) {
				if (66 == i) {
					LogUtils.d("Platform onRequestRunPermission Success");
				} else {
					LogUtils.d("Platform onRequestRunPermission Fail");
				}
			}
		});
	}
	// </editor-fold>

	/**
	 * Builds the payment result payload: {"msg", "yh_order_id", "code", "class"}.
	 */
	private JSONObject jsonData(String msg, String orderID, int code, String className) {
		// A put failure is printed and the partly filled object is still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("msg", msg);
			json.put("yh_order_id", orderID);
			json.put("code", code);
			json.put("class", className);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return json;
	}
}
