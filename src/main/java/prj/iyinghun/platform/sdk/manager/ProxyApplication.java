/*
 * Runs at process start: it stores itself in a static field, tries to install multidex through
 * reflection, passes the context to HandleSdkUtils, and then starts the Xiaomi game SDK. The SDK's
 * app ID and key come from manifest metadata. The order in onCreate matters, because
 * ImplMiApplication reads the static context field.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.channel.utils.HandleSdkUtils;
import com.jaltano.channel.utils.LogUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

/** 小米 代理Application */
public class ProxyApplication extends Application {

	public static ProxyApplication context = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before anything else, because onInitSDK reads this field and would get null
		// otherwise.
		context = this;
		/** 多包初始化 */
		try {
			// Reflection is used here, so if the class is missing an exception is thrown. It is
			// caught and logged, and startup goes on.
			Class.forName("android.support.multidex.MultiDex").getMethod("install", Context.class).invoke(null, context);
		} catch (Throwable e) {
			LogUtils.d("Multidex 初始化失败 , " + e.getMessage());
			e.printStackTrace();
		}
		/** 初始化 */
		HandleSdkUtils.getInstance().onCreate(context);

		/** 初始化SDK */
		new ImplMiApplication().onInitSDK();

	}

	public static class ImplMiApplication {

		public ImplMiApplication() {

		}

		/**
		 * If either manifest value is null or empty, the method returns without calling Init. Any
		 * Throwable from Init is logged and swallowed, so the app keeps running without the SDK.
		 */
		public void onInitSDK() {

			LogUtils.i("MI SDK Application Start");

			String appID = ChannelUtils.getManifestData(context, "YHC_APP_ID");
			String appKey = ChannelUtils.getManifestData(context, "YHC_APP_KEY");

			// A present key is shown only as ***. An empty or null key is printed as it is.
			LogUtils.d("appID : " + appID + " , appKey : " + (TextUtils.isEmpty(appKey) ? appKey : "***"));

			if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey)) {
				LogUtils.d("Platform Init Fail, appID or appKey is null");
				return;
			}

			try {

				MiAppInfo appInfo = new MiAppInfo();
				appInfo.setAppId(appID);
				appInfo.setAppKey(appKey);

				MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {

					@Override
					public void finishInitProcess(List<String> arg0, int arg1) {
						LogUtils.d("Platform Init Success");
					}

					@Override
					public void onMiSplashEnd() {
						LogUtils.d("Platform Init onMiSplashEnd");
					}

				});

			} catch (Throwable e) {
				LogUtils.d("Platform Init Fail , " + e.getMessage());
				e.printStackTrace();
			}

		}

	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
