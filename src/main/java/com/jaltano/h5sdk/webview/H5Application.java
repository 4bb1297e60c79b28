/*
 * Starts X5 web core initialization from two places when the process starts. The first is
 * QbSdk.preInit on the application object, skipped when the TBS core already reports itself
 * initialized. The second is QbSdk.initX5Environment inside a started Service. Both callbacks only
 * log, so nothing here waits for either result.
 */
package com.jaltano.h5sdk.webview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.sdk.platform.BN_Application;
import com.tencent.smtt.sdk.QbSdk;

public class H5Application extends BN_Application {

	@Override
	public void onCreate() {
		super.onCreate();
		preinitX5WebCore();
		// The service is started, not bound, so returning null from onBind is enough; it runs
		// initX5 once, from its own onCreate.
		startService(new Intent(this, AdvanceLoadX5Service.class));
	}

	public static class AdvanceLoadX5Service extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			initX5();
		}

		private void initX5() {
			QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
				@Override
				public void onCoreInitFinished() {
					H5Common.showLog("初始化状态1 : onCoreInitFinished");
				}

				@Override
				public void onViewInitFinished(boolean b) {
					H5Common.showLog("初始化状态1 : " + b);
				}
			});
		}
	}

	private void preinitX5WebCore() {
		// preInit runs only while the core is not yet initialized.
		if (!QbSdk.isTbsCoreInited()) {
			// 设置X5初始化完成的回调接口
			QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
				@Override
				public void onCoreInitFinished() {
					Log.e("BINGNIAO", "11初始化状态 : onCoreInitFinished");
				}

				@Override
				public void onViewInitFinished(boolean b) {
					Log.e("BINGNIAO", "11初始化状态 : " + b);
				}
			});
		}
	}
}
