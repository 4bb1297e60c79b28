/*
 * Adapts the IAppStatus game-platform interface onto the IBnSdk singleton through one eagerly
 * created instance. Most calls are forwarded to IBnSdk, and the result is wrapped as a JSON object
 * holding a "msg" key before it goes back through the caller's ICallback. Init may wait for a
 * runtime-permission round trip first. Login may wait for a protocol dialog to be accepted. A
 * successful login response shows a GameVnView window, and onLoginRoleInfo hides it again. Debug
 * and version settings are shared through BnSdkData, and the login Activity is read back from
 * BnSdkStateManager.
 */
package com.jaltano.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.bn.utils.PluginManager;
import com.jaltano.channel.sdk.ChannelCallback;
import com.jaltano.sdk.callback.ExitGameCallBack;
import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.LoginRspCallback;
import com.jaltano.sdk.callback.OnCpRealNameListener;
import com.jaltano.sdk.callback.PayCallBack;
import com.jaltano.sdk.callback.ShowRealNameCallBack;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.GameProtocolDialog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.channel.utils.SharePreUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.PermissionManager;
import prj.iyinghun.platform.sdk.ui.GameVnView;

@SuppressLint("InlinedApi")
public class BnChannelSDK implements IAppStatus, IAppStatus.Permission, IAppStatus.Update {
	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares this
	 * one adapter.
	 */
	private static final BnChannelSDK instance = new BnChannelSDK();
	public static BnChannelSDK getInstance() {
		return instance;
	}
	/**
	 * Logs under the "BnChannelSDK" tag, while most other methods log directly under
	 * "BN_Platform".
	 */
	private void showLog(String info) {
		BnLog.d("BnChannelSDK", info);
	}

	public static final int SENSOR = 4;
	public static final int LANDSCAPE = 6;//横向
	public static final int PORTRAIT = 7;//竖向


	/*
	 * 获取应用信息
	 */
	public HashMap<String, String> getAppInfos(Activity context) {
		// Pure delegation: the returned map comes straight from IBnSdk.
		return IBnSdk.getInstance().getAppInfos(context);
	}

	@Override
	public void init(Activity context, int style, boolean isDebug, String code_ver, ICallback callback) {
		showLog("Platform init start");
		BnSdkData.getInstance().isDebug = isDebug;
		BnSdkData.getInstance().gameVersion = code_ver;
		sdkInit(context, style, callback);
	}
	@Override
	public void init(final Activity context, InitConfig entity, final ICallback callback) {
		showLog("Platform init start");
		// A null callback aborts silently, because there is nowhere to report a result.
		if (null == callback) {
			showLog("init callback is null");
			return;
		}
		if (null == context) {
			// A null context is reported with code 65 and also uploaded as a crash-tracking event.
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("msg", "获取上下文对象失败");
			callback.onFinished(65, BN_SdkAdapter.jsonMsg(mapData));
			BnBugCrashUtils.uploadEvent("初始化-初始化失败", "获取上下文对象失败");
			return;
		}
		if (null == entity) {
			// A missing config falls back to InitConfig(0), whose debug, permission and
			// orientation values then drive the rest of this method.
			entity = new InitConfig(0);
		}
		BnSdkData.getInstance().isDebug = entity.isDebug();
		if (entity.isPermission()) {
			showLog("Platform permission start by init");
			// The final copy is needed because entity is reassigned above, so the anonymous
			// callback cannot capture it directly.
			final InitConfig initConfig = entity;
			onRequestRunPermission(context, initConfig.getPermissions(), new prj.iyinghun.platform.sdk.iapi.ICallback() {
				@Override
				public void onFinished(int status, JSONObject msgObj) {
					// 66: permission request finished
					if (66 == status) {
						showLog("Platform permission success by init");
						sdkInit(context, initConfig.getOrientation(), callback);
					}
				}
			});
		} else {
			sdkInit(context, entity.getOrientation(), callback);
		}
	}
	/**
	 * Shared by both init overloads: it passes the IBnSdk code through unchanged and wraps only
	 * the message, for example result(0, "ok") becomes onFinished(0, {"msg":"ok"}).
	 */
	private void sdkInit(Activity context, int orientation, final ICallback callback) {
		IBnSdk.getInstance().init(context, orientation, new InitCallBack() {
			private BnChannelSDK channelSdk;
			@Override
			public void result(int code, String msg) {
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("msg", msg);
				callback.onFinished(code, BN_SdkAdapter.jsonMsg(mapData));
			}
		});
	}
	@Override
	public void login(Activity context, final ICallback callback) {
		if (null == callback) {
			showLog("login callback is null");
			return;
		}
		if (null == context) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("msg", "获取上下文对象失败");
			callback.onFinished(1, BN_SdkAdapter.jsonMsg(mapData));
			return;
		}

		try {
			// A false stored flag means the protocol has not been accepted yet. In that case login
			// is deferred to the dialog's finish callback.
			boolean showProtocol = SharePreUtils.getBoolean(GameProtocolDialog.showProtocolKey);
			if (!showProtocol) {
				GameProtocolDialog dialog = GameProtocolDialog.create(context, new LoginCallBack() {
					@Override
					public void finish(String sid, String uin, int code, String msg) {
						startLogin(context, callback);
					}
				});
				// The early return stops a second startLogin while the dialog is showing. If the
				// dialog is null or already added, login proceeds immediately below.
				if (dialog != null && !dialog.isAdded()) {
					dialog.show(context.getFragmentManager(), "user_agreement_dialog");
					return;
				}

			}
		} catch (Throwable e) {
			// Any failure while reading the flag or building the dialog is logged, and control
			// falls through to a direct login.
			BnLog.catchLog(e);
		}

		startLogin(context, callback);

	}

	/**
	 * Public, so it can run after the protocol dialog without repeating the checks in login. On
	 * code 0, finish("123", "", 0, "ok") yields {"msg":"ok","sid":"123","uid":"bn","extra":"bn"},
	 * with "bn" filling uid and extra whenever session is empty. Non-zero codes carry only msg.
	 */
	public void startLogin(Activity context, ICallback callback) {
		BnLog.d("BN_Platform", "Platform login start");
		IBnSdk.getInstance().login(context, new LoginCallBack() {
			private BnChannelSDK channelSdk;
			@Override
			public void finish(String uin, String session, int code, String msg) {
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("msg", msg);
				if (code == 0) {
					mapData.put("sid", uin);
					if (TextUtils.isEmpty(session)) {
						//----- 没有session，保证服务器可以识别用户，默认session
						mapData.put("uid", "bn");
						mapData.put("extra", "bn");
					} else {
						mapData.put("uid", session);
						mapData.put("extra", session);
					}
				}
				callback.onFinished(code, BN_SdkAdapter.jsonMsg(mapData));
			}
		});
	}

	@Override
	public void onLoginRsp(String response, ICallback callback) {
		// Delegates with a null parameter map.
		onLoginRsp(response, null, callback);
	}

	@Override
	public void onLoginRsp(String response, HashMap<String, Object> parm, final ICallback callback) {
		if (null == callback) {
			showLog("jsonRsp callback is null");
			return;
		}
		BnLog.d("BN_Platform", "Platform onLoginRsp start");
		IBnSdk.getInstance().loginRsp(response, parm, new LoginRspCallback() {
			private BnChannelSDK channelSdk;
			@Override
			public void finish(int code, String msg) {
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("msg", msg);
				callback.onFinished(code, BN_SdkAdapter.jsonMsg(mapData));
				//----- 展示 GVN
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Uses the Activity recorded at login time from BnSdkStateManager, not any
						// context passed to this method.
						Activity activity = (Activity) BnSdkStateManager.getInstance().loginContext;
						GameVnView.showWindow(activity, AssetsUtils.getFile(activity, "yhsdk/config/gvn_config.json"));
					}
				});
			}
		});
	}

	@Override
	public void logout(Activity context, final ICallback callback) {
		if (null == callback) {
			showLog("logout callback is null");
			return;
		}
		if (null == context) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("msg", "获取上下文对象失败");
			// A null context reports code 22.
			callback.onFinished(22, BN_SdkAdapter.jsonMsg(mapData));
			return;
		}
		BnLog.d("BN_Platform", "Platform logout start");
		IBnSdk.getInstance().logout(new LoginCallBack() {
			private BnChannelSDK channelSdk;
			@Override
			public void finish(String uin, String session, int code, String msg) {
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("msg", msg);
				int responseCode = code;
				// Only code 6 is translated, to 21. For example, finish(.., .., 6, "done") reaches
				// the caller as 21, and every other code passes through unchanged.
				if (code == 6) responseCode = 21;

				callback.onFinished(responseCode, BN_SdkAdapter.jsonMsg(mapData));
			}
		});
	}

	@Override
	public void buy(Activity context, HashMap<String, Object> mapData, final ICallback callback) {
		if (null == callback) {
			showLog("buy callback is null");
			return;
		}
		if (null == context) {
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("msg", "获取上下文对象失败");
			// A null context reports code 33.
			callback.onFinished(33, BN_SdkAdapter.jsonMsg(map));
			return;
		}
		BnLog.d("BN_Platform", "Platform buy start");
		// The order map is flattened to a string with HashUtils.obj2str before IBnSdk.onPay
		// receives it.
		IBnSdk.getInstance().onPay(context, HashUtils.obj2str(mapData), new PayCallBack() {
			private BnChannelSDK channelSdk;
			@Override
			public void finish(int code, String msg) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", msg);
				callback.onFinished(code, BN_SdkAdapter.jsonMsg(map));
			}
		});
	}

	@Override
	public void exit(Activity context, final ICallback callback) {
		if (null == callback) {
			showLog("exit callback is null");
			return;
		}
		if (null == context) {
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("msg", "获取上下文对象失败");
			callback.onFinished(0, BN_SdkAdapter.jsonMsg(map));
			return;
		}
		BnLog.d("BN_Platform", "Platform exit start");
		IBnSdk.getInstance().exitGame(context, new ExitGameCallBack() {
			private BnChannelSDK channelSdk;
			@Override
			public void finish() {
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", "退出游戏");
				// The exit callback carries no status, so the caller always receives code 27 with
				// a fixed message. A null context reports 0 instead.
				callback.onFinished(27, BN_SdkAdapter.jsonMsg(map));
			}
		});
	}

	@Override
	public void getUserInfo(Activity context, final ICallback callback) {
		if (null == callback) {
			showLog("getUserInfo callback is null");
			return;
		}
		if (null == context) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("msg", "获取上下文对象失败");
			callback.onFinished(0, BN_SdkAdapter.jsonMsg(map));
			return;
		}
		BnLog.d("BN_Platform", "Platform execute getUserState");
		// The caller's ICallback is handed straight to IBnSdk, so the shape of the result here is
		// decided there rather than by jsonMsg.
		IBnSdk.getInstance().getUserState(context, callback);
	}

	@Override
	public void showRealName(Activity context, final ICallback callback) {
		if (null == callback) {
			showLog("showRealName callback is null");
			return;
		}
		if (null == context) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("msg", "获取上下文对象失败");
			callback.onFinished(0, BN_SdkAdapter.jsonMsg(map));
			return;
		}
		BnLog.d("BN_Platform", "Platform execute showVerifyName");
		IBnSdk.getInstance().showRealName(context, new ShowRealNameCallBack() {
			@Override
			public void result(int code, String msg) {
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("msg", msg);
				callback.onFinished(code, BN_SdkAdapter.jsonMsg(mapData));
			}
		});
	}

	@Override
	public void updateUserInfo(Activity context, HashMap<String, Object> parmData) {
		// With a null context this returns before forwarding, and there is no callback to report
		// to.
		if (null == context) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("msg", "获取上下文对象失败");
			return;
		}
		BnLog.d("BN_Platform", "Platform execute updateUserInfo");
		IBnSdk.getInstance().updateUserInfo(context, parmData);
	}

	@Override
	public void showGameSpirit(Activity context) {
	}

	@Override
	public void setOnRnListener(Activity context, final ICallback callback) {
		if (null == callback) {
			// The null-callback path reuses the showRealName log text.
			showLog("showRealName callback is null");
			return;
		}
		if (null == context) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("msg", "获取上下文对象失败");
			callback.onFinished(0, BN_SdkAdapter.jsonMsg(map));
			return;
		}
		BnLog.d("BN_Platform", "Platform execute setOnRnListener");
		IBnSdk.getInstance().setOnRnListener(context, new OnCpRealNameListener() {
			private BnChannelSDK channelSdk;
			@Override
			public void onResult(int code, String msg, String realName, String idNum) {
				// Builds its JSON directly, so the result carries real_name and real_id next to
				// msg. If a put fails, the callback still fires with whatever keys were added
				// before the exception.
				JSONObject data = new JSONObject();
				try {
					data.put("msg", msg);
					data.put("real_name", realName);
					data.put("real_id", idNum);
				} catch (JSONException e) {
					BnLog.catchLog(e);
				}
				callback.onFinished(code, data);
			}
		});
	}

	@Override
	public void onReportTaskEvent(Activity context, String event, HashMap<String, Object> mapData) {

	}

	public String getGameID() {
		BnLog.d("BN_Platform", "Platform execute getGameID");
		// Each of these getters logs and then returns the IBnSdk value unchanged.
		return IBnSdk.getInstance().getGameID();
	}

	public String getChannelID() {
		BnLog.d("BN_Platform", "Platform execute getChannelID");
		return IBnSdk.getInstance().getChannelID();
	}

	public String getAppID() {
		BnLog.d("BN_Platform", "Platform execute getAppID");
		return IBnSdk.getInstance().getAppID();
	}

	public int getOrientation() {
		BnLog.d("BN_Platform", "Platform execute getOrientation");
		return IBnSdk.getInstance().getOrientation();
	}

	@Override
	public void onCreate(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onCreate");
		IBnSdk.getInstance().onCreate(context);
	}

	@Override
	public void onStart(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onStart");
		IBnSdk.getInstance().onStart(context);
	}

	@Override
	public void onRestart(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onRestart");
		IBnSdk.getInstance().onRestart(context);
	}

	@Override
	public void onPause(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onPause");
		IBnSdk.getInstance().onPause(context);
	}

	@Override
	public void onResume(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onResume");
		try {
			// The permission and plugin managers are resumed first. Any throwable from them is
			// caught, so IBnSdk.onResume below still runs.
			PermissionManager.getInstance().onResume(context);
			PluginManager.getInstance().onResume(context);
		} catch (Throwable throwable) {
			BnLog.catchLog(throwable);
		}
		IBnSdk.getInstance().onResume(context);
	}

	@Override
	public void onStop(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onStop");
		IBnSdk.getInstance().onStop(context);
	}

	@Override
	public void onDestroy(Activity context) {
		BnLog.d("BN_Platform", "Platform execute onDestroy");
		IBnSdk.getInstance().onDestroy(context);
	}

	@Override
	public void onNewIntent(Activity context, Intent intent) {
		BnLog.d("BN_Platform", "Platform execute onNewIntent");
		IBnSdk.getInstance().onNewIntent(context, intent);
	}

	@Override
	public void onWindowFocusChanged(Activity context, boolean flag) {
		BnLog.d("BN_Platform", "Platform execute onWindowFocusChanged");
		IBnSdk.getInstance().onWindowFocusChanged(context, flag);
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		BnLog.d("BN_Platform", "Platform execute onActivityResult");
		IBnSdk.getInstance().onActivityResult(context, requestCode, resultCode, data);
	}


	@Override
	public void onUploadCreateRole(Activity context, HashMap<String, Object> mapData) {
		BnLog.d("BN_Platform", "Platform execute onUploadCreateRole");
		// Forwarded as createRoleInfo, while login and update go to initRoleInfo and
		// uploadRoleInfo respectively.
		IBnSdk.getInstance().createRoleInfo(mapData);
	}

	@Override
	public void onLoginRoleInfo(final Activity context, HashMap<String, Object> mapData) {
		BnLog.d("BN_Platform", "Platform execute onLoginRoleInfo");
		// Hides the window that onLoginRsp posted, before the role info is passed on.
		GameVnView.hideWindow();
		IBnSdk.getInstance().initRoleInfo(mapData);
	}

	@Override
	public void onUpdateRoleInfo(Activity context, HashMap<String, Object> mapData) {
		BnLog.d("BN_Platform", "Platform execute onUpdateRoleInfo");
		IBnSdk.getInstance().uploadRoleInfo(mapData);
	}

	@Override
	public void onBuyItem(Activity context, HashMap<String, Object> mdata, HashMap<String, Object> gdata) {
		BnLog.d("BN_Platform", "Platform execute onBuyItem");
	}

	@Override
	public void onRequestRunPermission(Activity context, List<String> requestPermission, final ICallback callback) {
		BnLog.d("BN_Platform", "Platform execute onRequestRunPermission");
		// Adapts ChannelCallback to ICallback, passing code and data through unchanged. This is
		// the path init relies on to receive status 66, and there is no null check on callback
		// here.
		IBnSdk.getInstance().onRequestRunPermission(context, requestPermission, new ChannelCallback() {
			private BnChannelSDK channelSdk;
			@Override
			public void onFinished(int code, JSONObject data) {
				callback.onFinished(code, data);
			}
		});
	}
	@Override
	public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
		BnLog.d("BN_Platform", "Platform execute onRequestPermissionsResult");
		// The host Activity must route its permission results here for them to reach IBnSdk.
		IBnSdk.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
	}

}
