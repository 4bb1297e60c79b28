/*
 * Intercepts navigation and resource loading for an X5 WebView, serving resources through the
 * cache library's shared interceptor. For URLs that match the static intercept/replace list, it
 * fetches a substitute URL over HTTP instead. The static gameUrlArray must be filled by init()
 * before requests arrive; while it is null no URL is replaced. Page-finished and error events go
 * to the H5IPageLoader given to setPageLoader. URLs starting with either decoded prefix are handed
 * to another app by intent, and every other navigation is loaded in the same WebView.
 */
package com.jaltano.h5sdk.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.webview.MyWebView;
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
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * WebView 基类， 接入文件缓存；
 */
public class CacheWebViewBaseClient extends WebViewClient {

    /**
     * Receiver of page-finished and error callbacks; it stays null until setPageLoader is called,
     * and both callbacks use it without a null check, so it must be set before the first page
     * loads.
     */
    private H5IPageLoader pageLoader;

    /**
     * Each entry holds "intercept" and "replace" strings read by getImgUrl; being static, it is
     * shared by every client instance.
     */
    public static JSONArray gameUrlArray;

    /**
     * 提取替换地址 及拦截地址
     * */
    public static void init() {
        H5Common.showLog("H5Game replace_lp Start");
        // Replaces the whole array, so calling init again picks up whatever list the adapter
        // returns at that moment.
        gameUrlArray = BnVersionAdapter.getInstance().getUrlArray();
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        pageLoader.onPageFinished(s);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        // The cast assumes the client is attached to a MyWebView; on a plain WebView it throws
        // ClassCastException.
        pageLoader.onReceivedError((MyWebView) webView, i, s, s1);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load on every SSL error, so no certificate problem is ever
        // accepted.
        handler.cancel();
    }

    public void setPageLoader(H5IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        super.onLoadResource(webView, s);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    try{
        // Both prefixes are decoded on every call and compared with startsWith against the raw
        // URL.
        String alipayStr = new String(Base64.decode("YWxpcGF5", android.util.Base64.DEFAULT));
        String weChatStr = new String(Base64.decode("d2VpeGluOi8vd2FwL3BheT8=", android.util.Base64.DEFAULT));
        // The first prefix launches an ACTION_VIEW intent only when the install check passes;
        // otherwise the URL falls through to the third branch.
        if (url.startsWith(alipayStr) && H5Common.checkAliPayInstalled(GameWebViewActivity.getActivity())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            GameWebViewActivity.getActivity().startActivity(intent);
            return true;
        } else if (url.startsWith(weChatStr)) {
            if (H5Common.isWeixinAvilible(GameWebViewActivity.getActivity())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                GameWebViewActivity.getActivity().startActivity(intent);
            }else{
                H5Common.showText(GameWebViewActivity.getActivity(),"请检查是否已安装 微信客户端APP");
            }
            return true;
        } else if (url.startsWith(alipayStr)) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        // Any other URL is loaded into this same WebView and true is returned, so navigation never
        // leaves it.
        webView.loadUrl(url);
    }catch(Exception e){
        return super.shouldOverrideUrlLoading(webView, url);
    }
        return true;
    }

    /**
     * 拦截静态资源
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // The cache lookup runs first, and its result is returned unchanged unless a replacement
        // fetch succeeds.
        WebResourceResponse response = WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
        // An empty string means no configured intercept fragment occurs in this URL.
        String replaceUrl = getImgUrl(url);
        if(!TextUtils.isEmpty(replaceUrl)){
            try{
                // sendGetRequest returns null on a non-200 status or a network failure, so the
                // next call throws and the catch falls back to the cached response.
                HttpResponse httpResponse = sendGetRequest(replaceUrl);
                // The header is added to the HttpResponse before the headers are copied, so it
                // ends up in the map.
                httpResponse.addHeader("Access-Control-Allow-Origin","*");
                HashMap<String, String> headers = getHeader(httpResponse.getAllHeaders());
                String type = headers.get("Content-Type");
                InputStream stream = httpResponse.getEntity().getContent();
                // A second interceptor call supplies a response object whose type, encoding and
                // body are overwritten with the fetched ones; when it returns null, a new 200
                // response is built from the fetched data.
                android.webkit.WebResourceResponse resourceResponse = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
                if (resourceResponse != null) {
                    //因为需要区分文件类型
                    resourceResponse.setMimeType(type);
                    resourceResponse.setEncoding("UTF-8");
                    resourceResponse.setData(stream);
                    return WebResourceResponseAdapter.adapter(resourceResponse);
                } else {
                    return new WebResourceResponse(type, "UTF-8", HttpURLConnection.HTTP_OK, "Success", headers, stream);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 拦截静态资源
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Same flow as the URL overload but for the request-object callback; here the reused
        // response also gets the copied headers and a status set.
        WebResourceResponse response = WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(webResourceRequest)));
        String url = webResourceRequest.getUrl().toString();
        String replaceUrl = getImgUrl(url);
        if(!TextUtils.isEmpty(replaceUrl)){
            try{
                HttpResponse httpResponse = sendGetRequest(replaceUrl);
                HashMap<String, String> headers = getHeader(httpResponse.getAllHeaders());
                InputStream in = httpResponse.getEntity().getContent();
                // The header is put into the map after copying, so it is sent with whichever
                // response is built below.
                headers.put("Access-Control-Allow-Origin","*");
                String type = headers.get("Content-Type");
                android.webkit.WebResourceResponse android5 = WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(webResourceRequest));
                if (android5 != null) {
                    //因为需要区分文件类型
                    android5.setMimeType(type);
                    android5.setEncoding("UTF-8");
                    android5.setResponseHeaders(headers);
                    android5.setData(in);
                    // The status is forced to 200 "Success", which matches the only status
                    // sendGetRequest lets through.
                    android5.setStatusCodeAndReasonPhrase(HttpURLConnection.HTTP_OK, "Success");
                    return WebResourceResponseAdapter.adapter(android5);
                } else {
                    return new WebResourceResponse(type, "UTF-8", HttpURLConnection.HTTP_OK, "Success", headers, in);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Reads an asset text file line by line and joins the lines with no separator between them;
     * any IOException yields "".
     */
    private String getJson(Context context,String fileName){
        StringBuilder stringBuilder = new StringBuilder();
        //得到资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try{
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while((line = bf.readLine())!= null){
                stringBuilder.append(line);
            }
        } catch(IOException e) {
            e.printStackTrace();
            stringBuilder.delete(0,stringBuilder.length());
            return "";
        }
        return stringBuilder.toString().trim();
    }

    /**
     * A linear scan that returns the replace value of the first entry whose intercept string is a
     * substring of src. For example, intercept "img/a.png" matches src "x/img/a.png?v=1". It
     * returns "" when the list is null or empty or nothing matches.
     */
    private String getImgUrl(String src){
        try{
            if(gameUrlArray!=null){
                if(gameUrlArray.length()>0){
                    for(int i = 0;i<gameUrlArray.length();i++){
                        // optJSONObject gives null for an entry that is not an object; the next
                        // line then throws, and the catch ends the scan with "".
                        JSONObject object = gameUrlArray.optJSONObject(i);
                        String interceptUrl = object.optString("intercept");
                        String replaceUrl = object.optString("replace");
                        if (src.contains(interceptUrl)) {
                            H5Common.showLog("H5game replace_lp Success , Url : " + src +"\nreplace : "+replaceUrl);
                            return replaceUrl;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the "img" of the first entry in the asset file's "image" array whose "url", with
     * every backslash-slash pair removed, is contained in src. It returns "" if the file or src is
     * empty or nothing matches.
     */
    private String getImgConfig(Context context,String src){
        String json = getJson(context,"h5sdk/config/imgConfig.json");
        if(TextUtils.isEmpty(json)||TextUtils.isEmpty(src))return "";
        try{
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("image");
            if(array!=null){
                if(array.length()>0){
                    for(int i = 0;i<array.length();i++){
                        JSONObject object1 = array.getJSONObject(i);
                        if(src.contains(object1.optString("url").replace("\\/",""))){
                            return object1.optString("img");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    //将响应头转为Map
    private HashMap<String, String> getHeader(Header[] headers) {
        HashMap<String, String> header = new HashMap<>();
        if (headers != null) {
            for (Header h : headers) {
                // Duplicate header names keep only the last value, since put overwrites.
                header.put(h.getName(), h.getValue());
            }
        }
        return header;
    }

    /**
     * Blocking GET with a new client on each call; it returns the response only for status 200,
     * and null for any other status or any exception.
     */
    public HttpResponse sendGetRequest(String url) {
        HttpResponse httpResponse = null;
        HttpGet httpGet = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        try {
            httpResponse = client.execute(httpGet);
            // 如果请求码 为200
            if (httpResponse != null && (httpResponse.getStatusLine().getStatusCode() == 200)) {
                return httpResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
