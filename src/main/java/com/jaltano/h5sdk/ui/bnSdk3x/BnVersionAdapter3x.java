/*
 * Supplies the H5 game URL, orientation, device IDs and URL replacement rules for the 3.x SDK
 * line. init decides from the YH SDK config whether BN data is used and records that in isBn and
 * the shared BnVersionAdapter flag. getH5Url and getOrientation consult BnH5Adapter only when isBn
 * is set, so init must run first or they go straight to ChannelManager. getIMEI, getAndroidID and
 * getUrlArray do not check isBn. Each getter catches its own exceptions and returns an empty value
 * instead of failing.
 */
package com.jaltano.h5sdk.ui.bnSdk3x;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.jaltano.channel.BnH5Adapter;
import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.IVersionAdapter;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.DeviceInfoManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class BnVersionAdapter3x implements IVersionAdapter {

    /**
     * Set only by init; stays false when the config marks an FX game.
     */
    private boolean isBn = false;
    @Override
    public void init(Activity activity) {
        String yhSDKConfig = H5Common.getYhSDKConfig(activity);
        // Only a non-empty config whose IS_FX_GAME value is exactly "true" selects the FX path; an
        // empty config means BN.
        if(!TextUtils.isEmpty(yhSDKConfig) && H5Common.getJsonDataValue(yhSDKConfig, "IS_FX_GAME").equals("true")){

        }else {//非FX版本，使用BN数据
            // The shared flag is only ever set to true here and is never cleared.
            BnVersionAdapter.getInstance().setIsSDKManager(true);
            isBn = true;
        }
        BnLog.d("BnVersionAdapter3x", "isBn : " + isBn);
    }

    @Override
    public String getH5Url() {
        String h5Url = "";

        if(isBn){
            try {
                InitEntity initEntity = BnH5Adapter.getInstance().getInitData();
                // Any exception while reading init data leaves h5Url empty, so the ChannelManager
                // fallback below takes over.
                h5Url = initEntity.game_url;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Loading the class by name checks that ChannelManager exists; catching Throwable also
            // covers linkage errors, and then an empty URL is returned.
            Class.forName("prj.iyinghun.platform.sdk.manager.ChannelManager");
            if (TextUtils.isEmpty(h5Url)) {
                h5Url = ChannelManager.getInstance().getH5GameUrl();
                // The buy-activity mark is set only when ChannelManager supplied the URL.
                ChannelManager.getInstance().setBuyActivity(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return h5Url;
    }

    @Override
    public String getOrientation() {
        String curOrientation = "";

        if(isBn){
            try {
                int sdkOrientation = BnH5Adapter.getInstance().getOrientation();
                BnLog.d("BnVersionAdapter3x", "H5 Game sdkOrientation : " + sdkOrientation);
                // SCREEN_ORIENTATION_SENSOR_PORTRAIT maps to "0" and
                // SCREEN_ORIENTATION_SENSOR_LANDSCAPE to "1". Any other value, such as plain
                // SCREEN_ORIENTATION_PORTRAIT, leaves the string empty and triggers the fallback.
                if (sdkOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    curOrientation = "0";
                } else if (sdkOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    curOrientation = "1";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(curOrientation)){
            try {
                // Throwable is caught so a missing ChannelManager class yields an empty
                // orientation.
                curOrientation = ChannelManager.getInstance().getOrientation();
                BnLog.d("BnVersionAdapter3x", "H5 Yh Game sdkOrientation : " + curOrientation);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return curOrientation;
    }

    @Override
    public String getIMEI() {
        String IMEI = "";
        try {
            // Read from BnH5Adapter whatever isBn is; empty if the call throws.
            IMEI = BnH5Adapter.getInstance().getIMEI();
        }catch (Exception e){
            e.printStackTrace();
        }
        return IMEI;
    }

    @Override
    public String getAndroidID() {
        String androidID = "";
        try {
            androidID = DeviceInfoManager.getInstance().getAndroidID();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return androidID;
    }

    @Override
    public JSONArray getUrlArray() {

        // Starts as an empty array rather than null so the length test before the YH lookup can
        // run.
        JSONArray dataUrl = new JSONArray();

        //1.获取BN
        List<InitEntity.ReplaceLp> bean = null;
        try {
            // If init data cannot be read, bean stays null and the BN step is skipped.
            bean = BnH5Adapter.getInstance().getInitData().replace_lp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null) {
            try {
                if (bean.size() > 0) {

                    // Each ReplaceLp becomes {"intercept": ..., "replace": ...}; two entries give
                    // an array of two objects. If an exception hits midway, the entries already
                    // added remain, so the YH step is skipped.
                    for (int i=0; i<bean.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("intercept", bean.get(i).intercept);
                        object.put("replace", bean.get(i).replace);
                        dataUrl.put(object);
                    }

                    BnLog.d("BnVersionAdapter3x", "H5Game replace_lp Success"  + " , BN Data : " +dataUrl);
                }
            }catch (Exception e){
                e.printStackTrace();
                BnLog.d("BnVersionAdapter3x", "H5Game replace_lp Fail , BN Data parsing exception");
            }

        }

        //2.获取YH
        if(dataUrl.length() <= 0){
            try {
                // A missing ChannelManager class throws ClassNotFoundException, which is caught
                // below and leaves the empty array.
                Class<?> channelManagerClz = Class.forName("prj.iyinghun.platform.sdk.manager.ChannelManager");
                if (channelManagerClz != null) {
                    JSONObject jsJsonObject = ChannelManager.getInstance().getInitData();
                    // A missing "content" object throws inside the try, so the empty array is kept
                    // and the failure is logged.
                    if (jsJsonObject!=null && jsJsonObject.optJSONObject("content").has("replace_lp")) {
                        // Replaces the array wholesale; the result is null if "replace_lp" is not
                        // a JSON array.
                        dataUrl = jsJsonObject.optJSONObject("content").optJSONArray("replace_lp");
                        BnLog.d("BnVersionAdapter3x","H5Game replace_lp Success" + " , FX Data : " + dataUrl);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                BnLog.d("BnVersionAdapter3x", "H5Game replace_lp Fail , FX Data parsing exception");
            }
        }

        return dataUrl;
    }


}
