/*
 * Adapts the platform's own account, payment and float-window services to the ChannelSdk calls the
 * game makes. init must run first: it reads manifest flags, points the user database at the
 * application context, migrates old channel data, and ties dialog show and dismiss events to
 * hiding and restoring the float view. login passes the init data's auto_reg flag to LoginSDK and
 * stores the returned account in BnSdkData, and loginRsp then checks the stored access token.
 * Payment, logout and exit all read state shared through the BnSdkData, BnSdkStateManager and
 * FloatWindowManager singletons.
 */
package com.jaltano.bn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.bnfloat.envelope.EnvelopeModel;
import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.ui.BindPhoneDialog;
import com.jaltano.bn.ui.widget.BnLoginSuccessTipsToast;
import com.jaltano.bn.user.UserInfoManager;
import com.jaltano.bn.utils.ChannelDataMoveUtils;
import com.jaltano.bn.verifyname.RealNameManager;
import com.jaltano.bn.verifyname.VerifyNameManagerAdapter;
import com.jaltano.bn.verifyname.VerifyNameNewHelper;
import com.jaltano.channel.ChannelSdk;
import com.jaltano.channel.sdk.ChannelCallback;
import com.jaltano.sdk.IBnSdk;
import com.jaltano.sdk.bnpay.BnPaySDK;
import com.jaltano.sdk.callback.ExitGameCallBack;
import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.LoginRspCallback;
import com.jaltano.sdk.callback.PayCallBack;
import com.jaltano.sdk.callback.VerifyNameCallBack;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.ChannelLoginEntity;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.ExitGameDialogFragment;
import com.jaltano.sdk.ui.OnBindingPhoneDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnDialogFragmentManager;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BnPlatformSdk extends ChannelSdk {

	@Override
	public void init(final Context context, int app_id, InitCallBack iniCallBack) {

		//初始化参数
		BnPlatformSdkManager.initData();

		//设置 Context
		UserInfoService.setContext(context.getApplicationContext());

		//迁移原有的渠道数据
		if(!ChannelDataMoveUtils.isMove()) {
			// Guarded by isMove(), so the migration is skipped once that check reports it done.
			ChannelDataMoveUtils.moveCDataToNative();
		}

		//更新DB数据
		UserInfoService.updateDBdata();

		// Keeps the float view from covering SDK dialogs: showing any dialog except the one tagged
		// hint_dialog hides a visible, attached float view, and dismissing such a dialog shows the
		// view again if it is hidden.
		BnDialogFragmentManager.getInstance().setOnDialogActionListener(new BnDialogFragmentManager.OnDialogActionListener(){

			@Override
			public void onDialogShow(String tag) {
				BnLog.d("UnionSDK-DialogManager", "dialogFragment show ,the tag is:"+tag);
				// The null and getIsAdd() checks come first, so a dialog opened before the float
				// window exists changes nothing.
				if(FloatWindowManager.getInstance().getFloatView() != null &&
						FloatWindowManager.getInstance().getIsAdd() && !FloatWindowManager.getInstance().getFloatView().isHidden() &&
						!"hint_dialog".equals(tag)){
					FloatWindowManager.getInstance().getFloatView().hide();
				}
			}

			@Override
			public void onDialogDismiss(String tag) {
				BnLog.d("UnionSDK-DialogManager", "dialogFragment dissmiss ,the tag is:"+tag);
				if(FloatWindowManager.getInstance().getFloatView() != null &&
						FloatWindowManager.getInstance().getIsAdd()){
					BnLog.d("UnionSDK-DialogManager", "测试:"+FloatWindowManager.getInstance().getFloatView().isHidden());
					if(FloatWindowManager.getInstance().getFloatView().isHidden() &&
							!"hint_dialog".equals(tag)){
						FloatWindowManager.getInstance().getFloatView().show();
					}
				}
			}
		});

		loadExitGamePic(context);

		// Success is reported without waiting for the exit picture; its path is stored only when
		// the download callback fires.
		iniCallBack.result(64, "初始化成功");
	}

	/**
	 * Checks the listing of the exit directory in order, deleting each file whose name differs
	 * from the MD5 of exit_ad.img. On the first match it stores that file's path and returns,
	 * which leaves any later files in place. A new download starts only when no file matches.
	 */
	private void loadExitGamePic(Context context) {
		//只有初始化成功了,才有这个功能
		BnLog.d("BnPlatformSdk", "will load exitgame pic");
		InitEntity initData = BnSdkData.getInstance().getInitData();
		// Runs only when the init data has an exit ad whose status is "1" and whose img is not
		// empty; otherwise no picture path is set.
		if(initData != null && initData.exit_ad != null
				&& "1".equals(initData.exit_ad.status) && !TextUtils.isEmpty(initData.exit_ad.img)){
			File nativeFile = new File(BnFileUtils.getOutsideFilePath(context, "exit"));
			File[] files = nativeFile.listFiles();
			for(int i=0;i<files.length;i++){
				if(files[i].getName().equals(HashUtils.md5(initData.exit_ad.img))){
					//本地已有该图片,直接使用
					BnLog.d("BnPlatformSdk", "loadExitGamePic native has pic");
					BnSdkData.getInstance().setExitGamePicPath(files[i].getAbsolutePath());
					return;
				}else{
					//删除原有图片
					boolean delete = files[i].delete();
					BnLog.d("BnPlatformSdk", "loadExitGamePic remove old pic:" + files[i] + "    the result is: " + delete);
				}
			}

			BnLog.d("BnPlatformSdk", "loadExitGamePic start download pic");
			//下载图片
			MainModel mainModel = new MainModel();
			mainModel.downloadExitPic(context, initData.exit_ad.img, new MainModel.ExitGamePicCallBack() {
				@Override
				public void finish(String string) {
					//保存下载后的图片路径
					BnLog.d("BnPlatformSdk", "loadExitGamePic finsh download pic and pic-path is:" + string);
					BnSdkData.getInstance().setExitGamePicPath(string);
				}
			});
		}
	}

	@Override
	public void login(final Context context, final LoginCallBack callBack) {

		// Login needs the init data for its auto_reg flag, so without it the callback gets code 1
		// and empty authorize-code and channel strings.
		if(BnSdkData.getInstance().getInitData() == null) {
			callBack.finish("", "", 1, " 获取初始化数据失败");
			return;
		}

		LoginSDK.getInstance().init(context);
		// Captured so the anonymous callback can reach this instance's private helpers.
		final BnPlatformSdk sdk = this;
		LoginSDK.getInstance().login(BnSdkData.getInstance().getInitData().auto_reg,
				new LoginSDK.LoginDismissCallBack() {

					@Override
					public void onDismiss(SqlDataEntity entity, final int code, String msg) {
						BnLog.d("BnPlatformSdk", "login finish, the result is:" + code + "   " + msg);
						// Stays null when LoginSDK returns no entity, but the game still receives
						// the result code and message.
						String authorize_code = null;
						if(entity != null){
							authorize_code = entity.authorize_code;
						}

						//设置渠道参数,供用户使用
						sdk.setChannelLoginData(entity);
						// Must follow setChannelLoginData, because the toast reads the username
						// from the ChannelLoginEntity just stored in BnSdkData.
						sdk.showLoginSuccessTips(context, code);  //登录成功toast
						callBack.finish(authorize_code, "bn", code, msg);
					}
				}
		);
    }

	/**
	 * A null entity leaves any earlier ChannelLoginEntity in BnSdkData unchanged.
	 */
	private void setChannelLoginData(SqlDataEntity sqlDataEntity) {
		if(sqlDataEntity != null) {
			ChannelLoginEntity entity = new ChannelLoginEntity();
			entity.username = sqlDataEntity.username;
			entity.sid = sqlDataEntity.authorize_code;
			entity.setUid(sqlDataEntity.user_id);
			BnSdkData.getInstance().setChannelLoginEntity(entity);
		}
	}

	private void showLoginSuccessTips(Context context, int loginResult) {
		// The welcome toast shows for 1500 ms, and only for result code 0 with a stored, non-empty
		// username.
		if(loginResult == 0
				&& BnSdkData.getInstance().getChannelLoginEntity() != null
				&& !TextUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().username)) {
			BnLoginSuccessTipsToast toast = new BnLoginSuccessTipsToast();
			toast.show(context, "登录成功，" + BnSdkData.getInstance().getChannelLoginEntity().username + " 欢迎回来", 1500L);
		}
	}

	@Override
	public void loginRsp(String sid, HashMap<String, Object> hashMap,final LoginRspCallback callback) {
		try{
			//校验登录
			String accessToken = BnSdkData.getInstance().getLoginVerifiData().accessToken;
			// The check uses the access token saved in BnSdkData, not the sid argument.
			LoginSDK.getInstance().loginRsp(accessToken, new LoginSDK.LoginStatusCallBack() {
				@Override
				public void onStatus(int i, String s) {
					BnLog.d("BnPlatformSdk", "loginRsp result:" + i + "     " + s);
					callback.finish(i, s);
					// On status 7, the float window is shown here only when red packets are off;
					// when they are on, initRoleInfo shows it instead. The user-info fetch with
					// the caller's map also starts on this status.
					if(i == 7){
						if(!EnvelopeModel.getInstance().isRedpackEnabled()){
							FloatWindowManager.getInstance().showFromLogin();
						}
						UserInfoManager.getInstance().fetchUserInfo(hashMap);
					}
				}
			});
		}catch (Throwable t){
			//校验出错时注销登录
			BnLog.catchLog("BnPlatformSdk", "loginRsp error", t);
			// Any throwable while reading the token or starting the check logs the user out
			// through IBnSdk, using the login callback held in BnSdkStateManager.
			IBnSdk.getInstance().logout(BnSdkStateManager.getInstance().loginCallBack);
		}
	}

	@Override
	public void logout(final LoginCallBack callBack) {
		BnLog.d("BnPlatformSdk", "logout, the lifeCycle is: " + BnSdkStateManager.getInstance().lifeCycle);
		// The float window, the verification timer and, for verify version 3, the real-name state
		// are torn down only when lifeCycle is 3. LoginSDK logout runs in every case.
		if(BnSdkStateManager.getInstance().lifeCycle == 3){
			closeFloat();
			VerifyNameManagerAdapter.getInstance().stopVerifyTime();
			if(VerifyNameNewHelper.getInstance().getVersion() == 3){
				RealNameManager.getInstance().clearAll();
			}
		}

		LoginSDK.getInstance().loginOut(new LoginSDK.LoginStatusCallBack(){
			@Override
			public void onStatus(int i, String s) {
				//这里暂时忽略掉注销的成功与失败
				if(null!=callBack){
					// The callback always gets code 6 whatever status LoginSDK reports; only the
					// message is passed through.
					callBack.finish("", "",  6, s);
				}
			}
		});
	}

	@Override
	public void onPay(Context context, HashMap<String, String> hashMap, PayCallBack payCallBack) {
		//如果开启了绑定手机 、 查询设置绑定手机返回值 、没有绑定手机。
		if(BnSdkData.getInstance().getInitData() != null
				&& "1".equals(BnSdkData.getInstance().getInitData().open_pay_bp)
				&& "1".equals(SdkManager.getInstance().getSdkInfo().specialGameType) && (BnSdkData.getInstance().getAccountInfo() == null
				|| TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num))) {
			limitToPayFromBindPhone(context, hashMap, payCallBack);
		} else {
			buyFromBn(hashMap, payCallBack);
		}
	}

	private void buyFromBn(final HashMap<String, String> hashMap, final PayCallBack payCallBack) {
		BnPaySDK.getInstance().pay(hashMap,new BnPaySDK.OnPayResultListener() {
			@Override
			public void finish(int i, String s) {
				BnLog.d("BnPlatformSdk", "payResult:" + i + "    " + s);
				payCallBack.finish(i, s);
			}
		});
	}

	/**
	 * The left button cancels with code 33. The right button opens the bind-phone dialog, which on
	 * success resumes the same payment with the original map and callback.
	 */
	private void limitToPayFromBindPhone(final Context context, final HashMap<String, String> map, final PayCallBack back) {
		final BnHintDialog dialog = new BnHintDialog(context);
		dialog.setData("当前账号未绑定手机，无法支付，请及时进行绑定。", "取消", "立即绑定");
		dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
			@Override
			public void clickLeft() {
				dialog.dissmiss();
				if(back != null) {
					back.finish(33, "未绑定手机无法支付");
				}
			}

			@Override
			public void clickRight() {
				dialog.dissmiss();
				showBpDialog(context, map, back);
			}
		});
		dialog.show();
	}

	private void showBpDialog(final Context context, final HashMap<String, String> map, final PayCallBack callBack) {
		BindPhoneDialog dialog = BindPhoneDialog.newInstance();
		if (!dialog.isAdded()) {
			final BnPlatformSdk sdk = this;
			dialog.setDismissListener(new OnBindingPhoneDismissListener() {
				@Override
				public void finish() {
					sdk.buyFromBn(map, callBack);
				}

				@Override
				public void close() {
					if (callBack != null) {
						callBack.finish(33, "未绑定手机无法支付");
					}
				}
			});
			// Uses the payContext stored in BnSdkStateManager, not a passed context, and casts it
			// to Activity, so that value must be an Activity by the time this runs.
			dialog.show(((Activity) BnSdkStateManager.getInstance().payContext).getFragmentManager(), "bingding_phone_dialog");
		}
	}

	@Override
	public void initRoleInfo(HashMap<String, Object> hashMap) {
		//红包
		if(EnvelopeModel.getInstance().isRedpackEnabled()){
			FloatWindowManager.getInstance().showFromLogin();
		}

		//进入游戏后，恢复浮窗
		FloatWindowManager.getInstance().enterGame();
	}

	@Override
	public void createRoleInfo(HashMap<String, Object> hashMap) {
	}

	@Override
	public void uploadRoleInfo(HashMap<String, Object> hashMap) {
	}

	@Override
	public void closeFloat() {
		BnLog.d("BnPlatformSdk", "float will close");
		FloatWindowManager.getInstance().remove();
	}

	@Override
	public void showFloat() {
	}

	@Override
	public void exitGame(Context context, final ExitGameCallBack callback) {

		ExitGameDialogFragment fragment = ExitGameDialogFragment.newInstance();
		if (!fragment.isAdded()) {
			// The exit ad loads only when init data exists. callback.finish runs only when the
			// fragment reports its exitGame action.
			if(BnSdkData.getInstance().getInitData() != null) {
				fragment.loadExitAd();
			}
			fragment.setActionListener(new ExitGameDialogFragment.onActionListener(){
				@Override
				public void exitGame(){
					callback.finish();
				}
			});
			// context is cast to Activity to reach its fragment manager.
			fragment.show(((Activity) context).getFragmentManager(), "user_agreement_dialog");
		}
	}

	@Override
	public void onActivityResult(Activity activity, int i, int i1, Intent intent) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
		// Refreshes the float view on every resume.
		FloatWindowManager.getInstance().updateFloatView();
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean b) {
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int i, String[] strings, int[] ints) {
	}

	@Override
	public void onRequestRunPermission(Activity activity, List<String> list, ChannelCallback channelCallback) {
	}

	@Override
	public void verifyName(Activity activity, final VerifyNameCallBack callback) {
		//未登录完成时不能进行实名认证
		if(BnSdkStateManager.getInstance().getLoginState() != 4){
			callback.result(0, "请在登录完成之后再进行实名认证");
		}
	}

}
