/*
 * Singleton that fans game and lifecycle events out to the enabled ad-attribution trackers and to
 * an optional channel tracker. create reads the manifest switches for the GDT, UC, KS and BD
 * trackers, caches them in fields and in BnSdkStateManager, and initialises GDT, UC and BD. init
 * then initialises KS, sends UC its launch event and, for one channel name, loads another
 * BnAdvertSDK by reflection. Apart from startGame, later event methods only test the cached
 * switches, so create must run first or those trackers stay off; channelAdvert gets events only
 * after init has loaded it.
 */
package com.jaltano.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.channel.ChannelSdkManager;
import com.jaltano.sdk.advert.baidu.BaiduLogSDK;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.advert.gdt.GdtLogSDK;
import com.jaltano.sdk.advert.ks.KsLogSDK;
import com.jaltano.sdk.advert.uc.UcLogSDK;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;

import java.util.HashMap;

public class AdvertSDK implements BnAdvertSDK {

	/**
	 * Built eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static final AdvertSDK advertSDK = new AdvertSDK();

	/**
	 * Default false; each switch getter below overwrites its flag only when the manifest value is
	 * non-empty, so a missing key keeps the previous value.
	 */
	private boolean IS_GDT_SDK = false;
	private boolean IS_UC_SDK = false;
	private boolean IS_KS_SDK = false;
	private boolean IS_BD_SDK = false;

	/**
	 * Null unless init loaded the reflected class; every method that forwards to it checks for
	 * null first.
	 */
	private BnAdvertSDK channelAdvert;

	public BnAdvertSDK getChannelAdvert() {
		return channelAdvert;
	}

	private AdvertSDK() {

	}

	public static AdvertSDK getInstance() {
		return advertSDK;
	}

	private void showLog(String msg) {
		BnLog.d("AdvertSDK", msg);
	}

	@Override
	public void create(Context context) {
		showLog("create");
		if (getIsGdtSdk(context)) {
			GdtLogSDK.getInstance().init(context);
		}
		if (getIsUcSdk(context)) {
			UcLogSDK.getInstance().init(context);
		}
		// 快手只读取配置，初始化在init中进行
		getIsKsSdk(context);
		if (getIsBdSdk(context)) {
			BaiduLogSDK.getInstance().init(context);
		}
	}

	@Override
	public void init(Context activity) {
		showLog("advert init");
		// Initialised before any tracker check, whatever trackers are enabled.
		MediaOrderInfoModel.getInstance().init(activity);
		if (getIsKsSdk(activity)) {
			KsLogSDK.getInstance().init(activity);
		}
		if (getIsUcSdk(activity)) {
			UcLogSDK.getInstance().onLaunchApp();
		}
		try {
			// A failure to find or build the class, or an exception from its init, is logged and
			// swallowed; if init throws, channelAdvert still holds the new instance.
			if ("bingniao".equals(ChannelSdkManager.channelName)) {// 仅该渠道通过反射加载渠道推广SDK
				// The class needs a public no-argument constructor and must implement BnAdvertSDK,
				// otherwise the lookup or cast falls into the catch.
				channelAdvert = (BnAdvertSDK)Class.forName("com.jaltano.bn.advert.AdvertSDK").getConstructor().newInstance();
				channelAdvert.init(activity);
			}
		} catch (Throwable e) {
			showLog("reflex get channel advertSdk error: " + e.toString());
			BnLog.catchLog(e);
		}
	}

	@Override
	public void startGame(Context context) {
		showLog("advert startGame");
		// Reads the KS switch from the manifest again instead of trusting the cached field.
		if (getIsKsSdk(context)) {
			KsLogSDK.getInstance().startGame(context);
		}
		if (channelAdvert != null) {
			channelAdvert.startGame(context);
		}
	}

	@Override
	public void setUid(AdvertEntity entity) {
		showLog("advert setUid");
		if (IS_GDT_SDK) {
			GdtLogSDK.getInstance().setUid(entity);
		}
		if (channelAdvert != null) {
			channelAdvert.setUid(entity);
		}
	}

	@Override
	public void loginStart(Activity mActivity) {
		showLog("advert loginStart");
		if (channelAdvert != null) {
			channelAdvert.loginStart(mActivity);
		}
	}

	@Override
	public void loginFinish(Activity mActivity, int loginType) {
		showLog("advert loginFinish");
		// Only loginType 0 reaches GDT and BD; every type is still forwarded to the channel
		// tracker.
		if (loginType == 0) {
			if (IS_GDT_SDK) {
				GdtLogSDK.getInstance().login();
			}
			if (IS_BD_SDK) {
				BaiduLogSDK.getInstance().login();
			}
		}
		if (channelAdvert != null) {
			channelAdvert.loginFinish(mActivity, loginType);
		}
	}

	@Override
	public void signUp(AdvertEntity entity) {
		showLog("advert signUp");
		if (IS_GDT_SDK) {
			// A null entity is reported to GDT as a successful, non-repeat sign-up (false, true),
			// while UC, KS and BD skip the event when entity is null.
			if (entity == null) {
				GdtLogSDK.getInstance().signUp(false, true);
			} else {
				GdtLogSDK.getInstance().signUp(entity.register.isRepeat, entity.register.isSuccess);
			}
		}
		if (IS_UC_SDK) {
			if (entity != null) {
				UcLogSDK.getInstance().signUp(entity.register.isSuccess);
			}
		}
		if (IS_KS_SDK) {
			if (entity != null) {
				KsLogSDK.getInstance().onRegister(entity.register.isSuccess);
			}
		}
		if (IS_BD_SDK) {
			if (entity != null) {
				BaiduLogSDK.getInstance().signUp(entity.register.isSuccess);
			}
		}
		if (channelAdvert != null) {
			channelAdvert.signUp(entity);
		}
	}

	@Override
	public void logout() {
		showLog("advert logout");
		if (channelAdvert != null) {
			channelAdvert.logout();
		}
	}

	@Override
	public void buyStart(Activity mActivity) {
		showLog("advert buyStart");
		if (channelAdvert != null) {
			channelAdvert.buyStart(mActivity);
		}
	}

	@Override
	public void buy(AdvertEntity entity) {
		showLog("advert buy");
		if (IS_GDT_SDK) {
			// Each tracker reports the purchase itself when the init data marks that media's
			// report flag as "1" or the entity asks for SDK reporting; otherwise only a log line
			// is written. For example gdt_report "0" with isSdkReport false skips GdtLogSDK.buy.
			// entity and entity.buy must be non-null whenever any tracker is enabled.
			if("1".equals(BnSdkData.getInstance().getInitData().gdt_report) || entity.buy.isSdkReport) {
				GdtLogSDK.getInstance().buy(entity.buy.isSuccess, entity.buy.amount, entity.buy.bn_order_id);
			}else{
				showLog("GdtLogSDK buy , Api Report");
			}
		}
		if (IS_UC_SDK) {
			if("1".equals(BnSdkData.getInstance().getInitData().uc_report) || entity.buy.isSdkReport) {
				UcLogSDK.getInstance().buy(entity.buy.isSuccess, entity.buy.amount, entity.buy.productName, entity.buy.productID, entity.buy.bn_order_id);
			}else{
				showLog("UcSDK buy , Api Report");
			}
		}
		if (IS_KS_SDK) {
			if("1".equals(BnSdkData.getInstance().getInitData().ks_report) || entity.buy.isSdkReport) {
				KsLogSDK.getInstance().onPay(entity.buy.isSuccess, entity.buy.amount, entity.buy.bn_order_id);
			}else{
				showLog("KsSDK buy , Api Report");
			}
		}
		if (IS_BD_SDK) {
			if("1".equals(BnSdkData.getInstance().getInitData().bd_report) || entity.buy.isSdkReport) {
				BaiduLogSDK.getInstance().buy(entity.buy.isSuccess, entity.buy.amount, entity.buy.bn_order_id);
			}else{
				showLog("BaiduSDK buy , Api Report");
			}
		}
		if (channelAdvert != null) {
			channelAdvert.buy(entity);
		}
	}

	@Override
	public void buyFinish(Activity mActivity) {
		showLog("advert buyFinish");
		if (channelAdvert != null) {
			channelAdvert.buyFinish(mActivity);
		}
	}

	@Override
	public void exitGame(Activity mActivity) {
		showLog("advert exitgame");
		if (IS_UC_SDK) {
			UcLogSDK.getInstance().exitGame(mActivity);
		}
		if (channelAdvert != null) {
			channelAdvert.exitGame(mActivity);
		}
	}

	@Override
	public void openExitView(Activity mActivity, int orientation) {
		showLog("advert openExitView " + orientation);
		if (channelAdvert != null) {
			channelAdvert.openExitView(mActivity, orientation);
		}
	}

	@Override
	public void enterHome(Activity mActivity) {
		showLog("advert enterHome");
		if (channelAdvert != null) {
			channelAdvert.enterHome(mActivity);
		}
	}

	@Override
	public void createRole(HashMap<String, Object> params) {
		showLog("advert createRole");
		if (IS_GDT_SDK) {
			GdtLogSDK.getInstance().createRole(params);
		}
		if (IS_UC_SDK) {
			UcLogSDK.getInstance().createRole();
		}
		if (IS_KS_SDK) {
			KsLogSDK.getInstance().onGameCreateRole(params);
		}
		if (IS_BD_SDK) {
			BaiduLogSDK.getInstance().createRole();
		}
		if (channelAdvert != null) {
			channelAdvert.createRole(params);
		}
	}

	@Override
	public void updateRole(HashMap<String, Object> params) {
		showLog("advert updateRole");
		if (IS_GDT_SDK) {
			GdtLogSDK.getInstance().updateRole(params);
		}
		if (IS_UC_SDK) {
			UcLogSDK.getInstance().updateRole(params);
		}
		if (IS_KS_SDK) {
			KsLogSDK.getInstance().onGameUpgradeRole(params);
		}
		if (IS_BD_SDK) {
			BaiduLogSDK.getInstance().updateRole();
		}
		if (channelAdvert != null) {
			channelAdvert.updateRole(params);
		}
	}

	@Override
	public void onCreate(Activity mActivity) {
		showLog("advert onCreate");
		if (channelAdvert != null) {
			channelAdvert.onCreate(mActivity);
		}
	}

	@Override
	public void onStart(Activity mActivity) {
		showLog("advert onStart");
		if (channelAdvert != null) {
			channelAdvert.onStart(mActivity);
		}
	}

	@Override
	public void onResume(Activity mActivity) {
		showLog("advert onResume");
		if (IS_GDT_SDK) {
			GdtLogSDK.getInstance().onResume(mActivity);
		}
		if (IS_KS_SDK) {
			KsLogSDK.getInstance().onResume(mActivity);
		}
		if (channelAdvert != null) {
			channelAdvert.onResume(mActivity);
		}
	}

	@Override
	public void onPause(Activity mActivity) {
		showLog("advert onPause");
		if (IS_KS_SDK) {
			KsLogSDK.getInstance().onPause(mActivity);
		}
		if (channelAdvert != null) {
			channelAdvert.onPause(mActivity);
		}
	}

	@Override
	public void onStop(Activity mActivity) {
		showLog("advert onStop");
		if (channelAdvert != null) {
			channelAdvert.onStop(mActivity);
		}
	}

	@Override
	public void onDestroy(Activity mActivity) {
		showLog("advert onDestroy");
		if (channelAdvert != null) {
			channelAdvert.onDestroy(mActivity);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		showLog("advert onRequestPermissionsResult");
		// Only BD receives permission results; this call is not forwarded to the channel tracker.
		if (IS_BD_SDK) {
			BaiduLogSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 获取是否显示广点通SDK
	 */
	private boolean getIsGdtSdk(Context activity) {
		// An exception while reading the manifest is logged and the current flag value kept; the
		// result is then copied into BnSdkStateManager, which getMediaType reads.
		try {
			String gdtSdk = ManifestUtils.get(activity, "IS_GDT_SDK");
			if (!TextUtils.isEmpty(gdtSdk)) {
				IS_GDT_SDK = Boolean.parseBoolean(gdtSdk);
			}
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}
		showLog("bn_advert get show gdt result:" + IS_GDT_SDK);
		BnSdkStateManager.getInstance().setGdt(IS_GDT_SDK);
		return IS_GDT_SDK;
	}

	/**
	 * 获取是否显示UC SDK
	 */
	private boolean getIsUcSdk(Context activity) {
		try {
			String ucSdk = ManifestUtils.get(activity, "IS_UC_SDK");
			if (!TextUtils.isEmpty(ucSdk)) {
				IS_UC_SDK = Boolean.parseBoolean(ucSdk);
			}
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}
		showLog("bn_advert get show UC result:" + IS_UC_SDK);
		BnSdkStateManager.getInstance().setUc(IS_UC_SDK);
		return IS_UC_SDK;
	}

	/**
	 * 获取是否显示快手SDK
	 */
	private boolean getIsKsSdk(Context activity) {
		try {
			String ucSdk = ManifestUtils.get(activity, "IS_KS_SDK");
			if (!TextUtils.isEmpty(ucSdk)) {
				IS_KS_SDK = Boolean.parseBoolean(ucSdk);
			}
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}
		showLog("bn_advert get show kS result:" + IS_KS_SDK);
		BnSdkStateManager.getInstance().setKs(IS_KS_SDK);
		return IS_KS_SDK;
	}

	/**
	 * 获取是否显示百度SDK
	 */
	private boolean getIsBdSdk(Context activity) {
		try {
			String ucSdk = ManifestUtils.get(activity, "IS_BD_SDK");
			if (!TextUtils.isEmpty(ucSdk)) {
				IS_BD_SDK = Boolean.parseBoolean(ucSdk);
			}
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}
		showLog("bn_advert get show BaiDu result:" + IS_BD_SDK);
		BnSdkStateManager.getInstance().setBd(IS_BD_SDK);
		return IS_BD_SDK;
	}

    /**
     * 获取当前启用的媒体类型
     */
    public String getMediaType(){
        // Returns the first enabled media in the fixed order gdt, tt, ks, bd, uc, or an empty
        // string when none is set; with GDT and KS both enabled it returns "gdt". The tt switch
        // comes only from BnSdkStateManager, since this class never sets it.
        String mediaType = "";
        if(BnSdkStateManager.getInstance().getGdt()) {
            mediaType = "gdt";
        }else if(BnSdkStateManager.getInstance().getTouTiao()) {
            mediaType = "tt";
        }else if(BnSdkStateManager.getInstance().getKs()) {
            mediaType = "ks";
        }else if(BnSdkStateManager.getInstance().getBd()) {
            mediaType = "bd";
        }else if(BnSdkStateManager.getInstance().getUc()) {
            mediaType = "uc";
        }
        return mediaType;
    }
	/**
	 * 判断是否后台上报
	 * @param mediaType
	 * @return
	 */
	public boolean isBuyApi(String mediaType){
		// True means the server reports the purchase; it becomes false only when the matching init
		// report flag is "1". Unknown types, including the empty string from getMediaType, keep
		// true.
		boolean isApiReport = true;
		switch (mediaType){
			case "gdt":
				if("1".equals(BnSdkData.getInstance().getInitData().gdt_report)) {
					isApiReport = false;
				}
				break;
			case "tt":
				if("1".equals(BnSdkData.getInstance().getInitData().tt_report)) {
					isApiReport = false;
				}
				break;
			case "ks":
				if("1".equals(BnSdkData.getInstance().getInitData().ks_report)) {
					isApiReport = false;
				}
				break;
			case "bd":
				if("1".equals(BnSdkData.getInstance().getInitData().bd_report)) {
					isApiReport = false;
				}
				break;
			case "uc":
				if("1".equals(BnSdkData.getInstance().getInitData().uc_report)) {
					isApiReport = false;
				}
				break;
		}
		return isApiReport;
	}
}
