/*
 * WebView client that reports page finish and load errors to an injected page loader and decides
 * how each navigation is handled. URLs with two encoded scheme prefixes go to external apps;
 * everything else loads in the same view. When BnVersionAdapter enables it, a request can be
 * swapped for another resource. getImgUrl finds the replacement URL among intercept/replace pairs,
 * sendGetRequest fetches it, and the result is wrapped as a WebResourceResponse.
 */
package com.jaltano.h5sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewBaseClient extends WebViewClient {

	private H5IPageLoader pageLoader;
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) { 
		super.onPageStarted(view, url, favicon);
    }

	@Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // pageLoader must already be set through setPageLoader, since it is used without a null
        // check.
        pageLoader.onPageFinished(url);
    }

	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The cast requires every view using this client to be a MyWebView; any other view throws
        // ClassCastException here.
        pageLoader.onReceivedError((MyWebView)view, errorCode, description, failingUrl);
    }

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	public void setPageLoader(H5IPageLoader pageLoader) {
		this.pageLoader = pageLoader;
	}

	@Override
	public void onLoadResource(WebView webView, String s) {
		super.onLoadResource(webView, s);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// Both prefixes are decoded from Base64 on each call and compared as plain string
			// prefixes of url.
			String firstScheme = new String(Base64.decode("YWxpcGF5",Base64.DEFAULT));
			String secondScheme = new String(Base64.decode("d2VpeGluOi8vd2FwL3BheT8=",Base64.DEFAULT));
			// For the first prefix, an external ACTION_VIEW activity is started only when
			// checkAliPayInstalled is true. Otherwise the later else-if excludes this prefix, so
			// the method ends at the super call.
			if (url.startsWith(firstScheme)) {
				if(H5Common.checkAliPayInstalled(GameWebViewActivity.getActivity())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					GameWebViewActivity.getActivity().startActivity(intent);
					return true;
				}
			}
			// The second prefix is always consumed: it is either launched externally or, when
			// isWeixinAvilible is false, H5Common.showText shows a message.
			if(url.startsWith(secondScheme)) {
		        if(H5Common.isWeixinAvilible(GameWebViewActivity.getActivity())) {
		        	Intent intent = new Intent();
		        	intent.setAction(Intent.ACTION_VIEW);
		        	Uri content_url = Uri.parse(url);
		        	intent.setData(content_url);
		        	GameWebViewActivity.getActivity().startActivity(intent);
		        } else {
		            H5Common.showText(GameWebViewActivity.getActivity(), "请检查是否已安装 微信客户端APP");
		        }
		        return true;
		    } else if(!url.startsWith(firstScheme)) {
		        view.loadUrl(url);
		        return true;
		    }
		}catch (Exception e){}
		
		// Any exception, such as from a null url, is swallowed and default handling decides.
		return super.shouldOverrideUrlLoading(view, url);
	}


	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		String imgUrl = getImgUrl(url);
		// An empty result means no replacement applies; returning null lets the WebView fetch the
		// original resource.
		if(!TextUtils.isEmpty(imgUrl)){
			try {
				// If sendGetRequest returns null, the next call throws, the catch runs and null is
				// returned, so the original request proceeds.
				HttpResponse response = sendGetRequest(imgUrl);
				response.addHeader("Access-Control-Allow-Origin","*");
				HashMap<String,String> headersMap = getHeader(response.getAllHeaders());
				// The MIME type is read by the exact key Content-Type; a header named with other
				// letter case gives null.
				String ContentType = headersMap.get("Content-Type");
				InputStream inputStream = response.getEntity().getContent();
				WebResourceResponse resourceResponse = new WebResourceResponse(ContentType, "UTF-8", inputStream);
				return resourceResponse;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		String imgUrl = getImgUrl(request.getUrl().toString());
		if(!TextUtils.isEmpty(imgUrl)){
			try {
				HttpResponse response = sendGetRequest(imgUrl);
				HashMap<String,String> headersMap = getHeader(response.getAllHeaders());
				// The CORS header goes into the map handed to the WebView, so pages on any origin
				// can read the replaced resource.
				headersMap.put("Access-Control-Allow-Origin","*");
				InputStream inputStream = response.getEntity().getContent();
				String ContentType = headersMap.get("Content-Type");
				// Status 200 and the reason text are fixed, since sendGetRequest returns only
				// responses whose status was 200.
				WebResourceResponse resourceResponse =  new WebResourceResponse(ContentType, "UTF-8", 200, "Success", headersMap, inputStream);
				return resourceResponse;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String getImgUrl(String url) {
		String imgurl = "";
		try {
			boolean bool = BnVersionAdapter.getInstance().getIsSDKManager();
			// While the adapter flag is false, no URL is intercepted.
			if(!bool){
                return imgurl;
            }
			JSONArray jsonarray = BnVersionAdapter.getInstance().getUrlArray();
			if(jsonarray != null && jsonarray.length() > 0){
				// First match wins. With entries intercept a.png and then .png, the URL x/a.png
				// takes the first entry's replace. A missing intercept key gives an empty string,
				// which every URL contains. A null entry throws, and the lookup ends with an empty
				// result.
				for(int i = 0; i < jsonarray.length(); i++){
					JSONObject jsonobj = jsonarray.optJSONObject(i);
					String intercept = jsonobj.optString("intercept");
					String replace = jsonobj.optString("replace");
					if(url.contains(intercept)){
						imgurl = replace;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgurl;
	}

	private String getImgConfig(Context context, String url) {
		// A missing, unreadable or empty asset means no image.
		String jsonStr = getJson(context,"h5sdk/config/imgConfig.json");
		if(TextUtils.isEmpty(jsonStr)){
			return "";
		}
		if(TextUtils.isEmpty(url)){
			return "";
		}
		String imgurl = "";
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			JSONArray jsonarray = jsonobj.optJSONArray("image");
			if(jsonarray != null && jsonarray.length() > 0){
				for(int i = 0; i < jsonarray.length(); i++){
					JSONObject tempobj = jsonarray.getJSONObject(i);
					//判断url，返回对应的img路径
					String configUrl = tempobj.optString("url").replace("\\/","");
					if(!url.contains(configUrl)){
						continue;
					}
					imgurl = tempobj.optString("img");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgurl;
	}

	private String getJson(Context context,String path) {
		StringBuilder imgBuilder = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		try {
			// Lines are joined with no separator, then trimmed.
			BufferedReader read = new BufferedReader(new InputStreamReader(assetManager.open(path)));
			String tempString = null;
			while ((tempString = read.readLine()) != null) {
				imgBuilder.append(tempString);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure drops any partial content and returns empty, which getImgConfig
			// treats as no config.
			imgBuilder.delete(0, imgBuilder.length());
			return "";
		}
		return imgBuilder.toString().trim();
	}

	private HashMap<String,String> getHeader(Header[] headers) {
		HashMap<String, String> map = new HashMap<>();
		if (headers != null) {
			for (Header header : headers) {
				// For duplicate header names, put keeps only the last value.
				map.put(header.getName(), header.getValue());
			}
		}
		return map;
	}

	public HttpResponse sendGetRequest(String url) {
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		try {
			// execute blocks the calling thread until the response arrives, using a new client for
			// each call.
			httpResponse = httpClient.execute(request);
			// Only status 200 is returned; any other status or an exception gives null.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				return httpResponse;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}
}
