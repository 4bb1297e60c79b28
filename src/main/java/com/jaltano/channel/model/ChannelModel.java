/*
 * Uploads game, app, user and channel ids with a device-info JSON string in one signed POST. The
 * result is passed to an UploadInfoCallBack. Success delivers the parsed entity. Errors deliver
 * null with the code and message.
 */
package com.jaltano.channel.model;

import android.os.Build;

import com.jaltano.channel.entity.ChannelUploadInfoEntity;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.HashMap;

/**
 * 渠道逻辑处理
 *
 */
public class ChannelModel extends BaseSignModel {

	/**
	 * Called once per request; entity is null on the error path, while code and msg are passed on
	 * both paths.
	 */
	public interface UploadInfoCallBack {
		void finish(ChannelUploadInfoEntity entity, int code, String msg);
	}

	public void uploadInfo(final UploadInfoCallBack callback) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("game_id", SdkManager.getInstance().getSdkInfo().gameId);
		paramsMap.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
		paramsMap.put("user_id", BnSdkData.getInstance().getChannelLoginEntity().getUid());
		paramsMap.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
		paramsMap.put("info", getDeviceInfo());
		// The sign is added last, after all the fields it is computed from are in the map.
		paramsMap.put("sign", getSign(paramsMap));

		// A null callback is allowed; both response paths check it before calling finish.
		new BnHttpHelper.Builder().setRequestTime(3, true).build().doPost(BnConstant.UPLOAD_INFO_URL, paramsMap, new HttpCallBack<ChannelUploadInfoEntity>() {

			/**
			 * 请求成功回调
			 *
			 * @param data   HttpCallBack指定的类 返回的数据
			 * @param code   返回码
			 * @param msg    返回信息
			 */
			@Override
			public void onSuccess(ChannelUploadInfoEntity data, int code, String msg) {
				if (callback != null) {
					callback.finish(data, code, msg);
				}
			}

			/**
			 * 请求失败回调
			 *
			 * @param data   HttpCallBack指定的类 返回的数据
			 * @param code   返回码
			 * @param msg    返回信息
			 */
			@Override
			public void onError(ChannelUploadInfoEntity data, int code, String msg) {
				// The base error handling runs before the caller is notified.
				super.onError(data, code, msg);
				if (callback != null) {
					callback.finish(null, code, msg);
				}
			}
		});
	}

	/**
	 * Collects device fields into a flat map and serializes it with JsonUtils. The result travels
	 * as one string value under info, not as separate parameters. os and sdkv are fixed values.
	 */
	public String getDeviceInfo() {
		HashMap<String, Object> info = new HashMap<>();
		info.put("dn", DeviceInfoManager.getInstance().getDeviceName());
		info.put("osv", Build.VERSION.RELEASE);
		info.put("sdkv", "3.3.1.1");
		info.put("imei", DeviceInfoManager.getInstance().getIMEI());
		info.put("ad_id", SdkManager.getInstance().getSdkInfo().advertisingId);
		info.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
		info.put("os", 1);
		info.put("did", DeviceInfoManager.getInstance().getDeviceUUID());
		return JsonUtils.map2JsonString(info);
	}
}
