/*
 * Keeps process-wide channel settings in a lazily created singleton: the channel name, login and
 * buy type codes, and a channel-info JSON object, all open to get and set from anywhere. Static
 * helpers for percent-encoding, signing through BaseSignModel and reading a sandbox flag from an
 * asset file sit beside them. Instance helpers read manifest metadata and post toasts to the main
 * thread. Failures inside the helpers are logged with BnLog.catchLog, and helpers that return a
 * value fall back to a default.
 */
package com.jaltano.channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class ChannelManager {
	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ChannelManager channelManager;
	
	private int channelLoginType;
	private int channelBuyType;
	private JSONObject channelInfo;
	
	private String channel;
	
	private ChannelManager() {
		// -1 is the value both types hold until their setters run.
		channelLoginType  = -1;
		channelBuyType  = -1;
		channelInfo = new JSONObject();
		channel = "bn";
	}
	public static ChannelManager getInstance() {
		if(channelManager == null) {
			synchronized(ChannelManager.class) {
				if(channelManager == null) {
					channelManager = new ChannelManager();
				}
			}
		}

		return channelManager;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getChannelLoginType() {
		return channelLoginType;
	}

	public void setChannelLoginType(int channelLoginType) {
		this.channelLoginType = channelLoginType;
	}
	public int getChannelBuyType() {
		return channelBuyType;
	}

	public void setChannelBuyType(int channelBuyType) {
		this.channelBuyType = channelBuyType;
	}
	public JSONObject getChannelInfo() {
		// Rebuilt when setChannelInfo(null) left it empty, so callers never get null back.
		if(channelInfo == null){
			channelInfo = new JSONObject();
		}
		return channelInfo;
	}

	public void setChannelInfo(JSONObject channelInfo) {
		this.channelInfo = channelInfo;
	}

	public String getGameId() {
		return SdkManager.getInstance().getSdkInfo().gameId;
	}

	public String getAppId(){
		return SdkManager.getInstance().getSdkInfo().appId;
	}

	public String getManifestData(Context context, String key){
		String result = "";
		try {
			result = ManifestUtils.getApplicationInfo().metaData.get(key) == null ? ""
					: ""+ManifestUtils.getApplicationInfo().metaData.get(key);
			// Strips a leading "YH_" only when more follows it: "YH_abc" becomes "abc", while
			// exactly "YH_" is left as is.
			if(result.length()>3 && "YH_".equals(result.substring(0, 3))){
				result = result.substring(3, result.length());
			}
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}
		return result;
	}

	public void showToast(final String message){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try{ ToastUtils.show(message); }
				catch(Throwable t){ BnLog.catchLog(t); }
			}
		});
	}

	public static String percentEncode(String value) {
		if (TextUtils.isEmpty(value))
			return "";

		try {
			// URLEncoder does form encoding, and the replaces move it to RFC 3986 style: "a b*~"
			// encodes to "a+b*%7E" and ends as "a%20b%2A~".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}

		return "";
	}

	/**
	 * 计算参数签名
	 */
	public static String getSign(Map<String,Object> params) {
		return BaseSignModel.getSign(params);
	}

	// 1: ysdkconf.ini 中 YSDK_URL 含 test, 2: 其他情况
	public static int getYsdkSandBox(Activity activity){
		int sandbox = 2;
		InputStream is = null;
		try {
			is = activity.getAssets().open("ysdkconf.ini");
			BufferedReader reader = null;
			String line = "",ysdkUrl = "";
			InputStreamReader iSReader = new InputStreamReader(is, "UTF-8");
			reader = new BufferedReader(iSReader);
			// The last non-comment line mentioning YSDK_URL wins, and a line starting with ";" is
			// skipped. A missing asset lands in the catch, leaving sandbox at 2.
			while((line = reader.readLine())!=null){
				if(line.contains("YSDK_URL")){
					if(!line.startsWith(";")){
						ysdkUrl = line;
					}
				}
			}
			if(ysdkUrl.contains("test")){
				sandbox = 1;
			}else{
				sandbox = 2;
			}
		} catch (Throwable e) {
			BnLog.catchLog(e);
		}
		return sandbox;
	}
}
