/*
 * Gives every BnSDK and activity-lifecycle method an empty default body, so a concrete channel
 * subclass overrides only the calls its platform needs. A method left alone does nothing, and it
 * never invokes the callback it is given. getChannelSdk and getSdkLife both return this same
 * object. One instance therefore acts as both the SDK entry point and the lifecycle listener.
 */
package com.jaltano.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltano.channel.sdk.ChannelCallback;
import com.jaltano.sdk.BnSDK;
import com.jaltano.sdk.callback.ExitGameCallBack;
import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.LoginRspCallback;
import com.jaltano.sdk.callback.PayCallBack;
import com.jaltano.sdk.callback.ShowRealNameCallBack;
import com.jaltano.sdk.callback.VerifyNameCallBack;

import java.util.HashMap;
import java.util.List;

/**
 * 渠道sdk
 *
 */
public abstract class ChannelSdk implements BnSDK, BnSDK.ActivityLifecycleListener {

	public ChannelSdk() {

	}

	/**
	 * Returns this object typed as the SDK interface, so callers need no cast.
	 */
	public BnSDK getChannelSdk() {
		return this;
	}

	/**
	 * Returns the same instance seen through the lifecycle-listener interface, so SDK and
	 * lifecycle state live in one object.
	 */
	public BnSDK.ActivityLifecycleListener getSdkLife() {
		return this;
	}

	/**
	 * In this base class init, like every other SDK call below, returns without touching the
	 * callback, so a caller waiting on it hears nothing unless a subclass overrides the method.
	 */
	@Override
	public void init(Context context, int mode, InitCallBack callBack) {

	}

	@Override
	public void login(Context context, LoginCallBack callBack) {

	}

	@Override
	public void logout(LoginCallBack callBack) {

	}

	@Override
	public void exitGame(Context context, ExitGameCallBack callBack) {

	}

	@Override
	public void onPay(Context context, HashMap<String, String> payData, PayCallBack callBack) {

	}

	@Override
	public void createRoleInfo(HashMap<String, Object> roleData) {

	}

	@Override
	public void initRoleInfo(HashMap<String, Object> roleData) {

	}

	@Override
	public void uploadRoleInfo(HashMap<String, Object> roleData) {

	}

	@Override
	public void loginRsp(String data, HashMap<String, Object> params, LoginRspCallback loginRspCallback) {

	}

	@Override
	public void showRealName(Activity activity, ShowRealNameCallBack callBack) {

	}

	@Override
	public void verifyName(Activity activity, VerifyNameCallBack callBack) {

	}

	@Override
	public void closeFloat() {

	}

	@Override
	public void showFloat() {

	}

	/**
	 * Lifecycle hooks are no-ops by default; the host passes the Activity on each call, and
	 * nothing here stores it.
	 */
	@Override
	public void onStart(Activity activity) {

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
	public void onPause(Activity activity) {

	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	/**
	 * Request and result codes pass through untouched, so a subclass must match its own request
	 * codes.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	@Override
	public void onRequestRunPermission(Activity activity, List<String> permissions, ChannelCallback loginRspCallback) {

	}

}
