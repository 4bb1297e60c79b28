/*
 * Configures a Tencent X5 web view as it is built: each constructor stores the context and runs
 * initSetting, which turns on JavaScript, storage and autoplay, tags the user agent, and attaches
 * a shared JavaInterface plus this view's own page and chrome clients. setPageLoader hands one
 * loader to both clients.
 */
package com.jaltano.h5sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;

import com.jaltano.h5sdk.cache.CacheWebViewBaseClient;
import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;

public class WebViewBase extends MyWebView {
	private WebSettings settings;
	private Context context;
	/**
	 * Static, so every instance exposes the same bridge object to pages under the name "android".
	 */
	private static JavaInterface javaInterface = new JavaInterface();
	private WebViewBaseChromeClient webViewBaseChromeClient = new WebViewBaseChromeClient();
	private CacheWebViewBaseClient webViewBaseClient = new CacheWebViewBaseClient();
	public static String ua;

	public WebViewBase(Context context) {
		super(context);
		this.context = context;
		initSetting();
	}

	public WebViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSetting();
	}

	public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initSetting();
	}

	public static JavaInterface getJavaInterface() {
		return javaInterface;
	}
	
	public void setPageLoader(H5IPageLoader pageLoader) {
		webViewBaseClient.setPageLoader(pageLoader);
		webViewBaseChromeClient.setPageLoader(pageLoader);
	}
	
	@SuppressLint("NewApi")
	private void initSetting() {
		settings = getSettings();
		settings.setJavaScriptEnabled(true); // 启用 javascript
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);

		// The unmodified user agent goes into the static ua before the suffix is added, and each
		// new instance overwrites it.
		ua = settings.getUserAgentString();
		// For example, a default agent "X" becomes "X YJS_H5_Android RH_RESP_ALL".
		String userAgent = ua + " YJS_H5_Android RH_RESP_ALL";
		settings.setUserAgentString(userAgent);
		
		//设置cookie
		CookieManager.getInstance().setAcceptCookie(true);
		
		this.addJavascriptInterface(javaInterface, "android");
		this.setWebViewClient(webViewBaseClient);
		this.setWebChromeClient(webViewBaseChromeClient);
		// Remote debugging needs API level 19 or higher, and is enabled only when the app's
		// debuggable flag bit is set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
	        	setWebContentsDebuggingEnabled(true);
	        }
	    }
		
	}
}
