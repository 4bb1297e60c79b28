/*
 * Chrome client that forwards page load progress to an injected page loader and writes page
 * console messages to the SDK log.
 */
package com.jaltano.h5sdk.webview;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class WebViewBaseChromeClient extends WebChromeClient {

	private H5IPageLoader pageLoader;
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// setPageLoader must be called before any page loads, because pageLoader is used here
		// without a null check.
		pageLoader.onProgressChanged(newProgress);
	}

	public void setPageLoader(H5IPageLoader pageLoader) {
		this.pageLoader = pageLoader;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		//log内容 打印console.log
		H5Common.showLog("[GameLog] " + consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
		// Returning true marks the console message as handled by this client.
		return true;
	}
}
