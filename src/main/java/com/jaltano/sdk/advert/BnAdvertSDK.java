package com.jaltano.sdk.advert;

import android.app.Activity;
import android.content.Context;

import com.jaltano.sdk.advert.entity.AdvertEntity;

import java.util.HashMap;

/**
 * Event hooks for advertising SDKs. AdvertSDK implements them and forwards each one to the loaded
 * channel implementation.
 */
public interface BnAdvertSDK {
	
	/**
	 * 启动初始化
	 * @param context
	 */
	void create(Context context);
	
	/**
	 * 初始化
	 * @param mActivity
	 */
	void init(Context mActivity);
	
	/**
	 * 开始游戏
	 * @param context
	 */
	void startGame(Context context);
	
	/**
	 * 设置Uid
	 */
	void setUid(AdvertEntity entity);
	
	/**
	 * 登录开始
	 */
	void loginStart(Activity mActivity);
	
	/**
	 * 登陆结束
	 * @param mActivity
	 */
	void loginFinish(Activity mActivity, int loginType);
	
	/**
	 * 注册回调
	 * @param entity
	 */
	void signUp(AdvertEntity entity);
	
	/**
	 * 登出
	 */
	void logout();
	
	/**
	 * 支付开始回调
	 * @param mActivity
	 */
	void buyStart(Activity mActivity);
	
	/**
	 * 支付回调
	 * @param entity
	 */
	void buy(AdvertEntity entity);
	
	/**
	 * 支付结束回调
	 * @param mActivity
	 */
	void buyFinish(Activity mActivity);
	
	/**
	 * 关闭游戏
	 * @param mActivity
	 */
	void exitGame(Activity mActivity);
	
	/**
	 * 打开退出插屏显示
	 * @param mActivity
	 */
	void openExitView(Activity mActivity, int orientation);
	
	/**
	 * 游戏回到大厅
	 * @param mActivity
	 */
	void enterHome(Activity mActivity);
	
	/**
	 * 创建角色回调
	 * @param params
	 */
	void createRole(HashMap<String, Object> params);
	
	/**
	 * 角色升级回调
	 * @param params
	 */
	void updateRole(HashMap<String, Object> params);
	
	/**
	 * 生命周期 onCreate
	 * @param mActivity
	 */
	void onCreate(Activity mActivity);
	
	/**
	 * 生命周期 onStart
	 * @param mActivity
	 */
	void onStart(Activity mActivity);
	
	/**
	 * 生命周期 onResume
	 * @param mActivity
	 */
	void onResume(Activity mActivity);
	
	/**
	 * 生命周期 onPause
	 * @param mActivity
	 */
	void onPause(Activity mActivity);
	
	/**
	 * 生命周期 onStop
	 * @param mActivity
	 */
	void onStop(Activity mActivity);
	
	/**
	 * 生命周期 onDestroy
	 * @param mActivity
	 */
	void onDestroy(Activity mActivity);
	
	/**
	 * 生命周期 onRequestPermissionsResult
	 * @param requestCode
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
