/*
 * Works out the H5 game URL, screen orientation, device IDs and URL replacement rules for the 2.x
 * SDK line. It prefers SDKManager data when that class can be loaded and otherwise falls back to
 * ChannelManager. getH5Url stores whether SDKManager exists on the shared BnVersionAdapter
 * singleton, and getOrientation and getUrlArray read that flag back. getH5Url should therefore run
 * before those two, or they see whatever flag was set earlier. init does nothing here.
 */
package com.jaltano.h5sdk.ui.bnSdk2x;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.IVersionAdapter;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.sdk.union.SDKManager;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class BnVersionAdapter2x implements IVersionAdapter {

    @Override
    public void init(Activity activity) {

    }

    @Override
    public String getH5Url() {
        String h5Url = "";
        boolean isSDKManager = false;
        String channelH5Url = "";
        try {
            // Looking the class up by name tests whether SDKManager is on the classpath; when it
            // is missing, the exception is printed and the flag stays false.
            Class.forName("com.jaltano.sdk.union.SDKManager");
            isSDKManager = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        BnVersionAdapter.getInstance().setIsSDKManager(isSDKManager);

        if(isSDKManager){
            // This list is only logged here; getUrlArray fetches it again when it builds the
            // result.
            JSONArray h5UrlList = SDKManager.getInstance().getReplaceH5Url();
            if(h5UrlList != null){
                H5Common.showLog("H5Game ReplaceH5Url : " + h5UrlList.toString());
            }

        }

        // When isRequestYh is true, the URL comes from SDKManager only if it is present, and
        // ChannelManager is marked as the buy activity. Otherwise SDKManager is marked as the pay
        // activity and supplies the URL.
        if (ChannelManager.getInstance().isRequestYh()) {
            if(isSDKManager){
                channelH5Url = SDKManager.getInstance().getH5Url();
            }

            ChannelManager.getInstance().setBuyActivity(true);
        } else {
            SDKManager.setIsPayActivity(true);
            channelH5Url = SDKManager.getInstance().getH5Url();
        }

        // A null or empty channel URL falls back to ChannelManager's game URL.
        if (TextUtils.isEmpty(channelH5Url)) {
            h5Url = ChannelManager.getInstance().getH5GameUrl();
        } else {
            h5Url = channelH5Url;
        }

        return h5Url;
    }

    @Override
    public String getOrientation() {
        String curOrientation = "";

        curOrientation = ChannelManager.getInstance().getOrientation();

        // ChannelManager's orientation wins; SDKManager is asked only when that value is empty and
        // the flag says SDKManager exists.
        if(TextUtils.isEmpty(curOrientation) && BnVersionAdapter.getInstance().getIsSDKManager()){
            curOrientation = SDKManager.getInstance().getOrientation();
        }

        return curOrientation;
    }

    @Override
    public String getIMEI() {
        return ChannelManager.getInstance().getIMEI();
    }

    @Override
    public String getAndroidID() {
        return ChannelManager.getInstance().getAndroidID();
    }

    @Override
    public JSONArray getUrlArray() {

        JSONArray dataUrl = null;

        if(BnVersionAdapter.getInstance().getIsSDKManager()){
            //兼容BN运行商
            H5Common.showLog("H5Game replace_lp Success"  + " , BN Data");

            dataUrl = SDKManager.getInstance().getReplaceH5Url();
        }

        // Distributor data is used when the BN list is null or has no entries.
        if (dataUrl == null || dataUrl.length() <= 0) {
            //兼容分销商
            JSONObject jsJsonObject ;
            try {
                jsJsonObject = ChannelManager.getInstance().getInitData();
                // If "content" is absent, optJSONObject returns null and has() throws, which the
                // catch logs as a parse failure with dataUrl unchanged.
                if(jsJsonObject != null && jsJsonObject.optJSONObject("content").has("replace_lp")){
                    dataUrl = jsJsonObject.optJSONObject("content").optJSONArray("replace_lp");
                    H5Common.showLog("H5Game replace_lp Success" + " , FX Data : " + dataUrl);
                }
            }catch (Exception e){
                e.printStackTrace();
                H5Common.showLog("H5Game replace_lp Fail , FX Data parsing exception");
            }
        }

        // Can be null when neither source supplies a list.
        return dataUrl;
    }


}
