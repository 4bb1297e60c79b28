/*
 * Process-wide singleton that picks one IVersionAdapter on first use and forwards each data call
 * to it. The choice depends on whether com.jaltano.channel.BnH5Adapter can be loaded: if it can,
 * the 3.x adapter is used, otherwise the 2.x one. Once chosen, the adapter stays for the life of
 * the process. The isSDKManager flag is separate from the adapter and only stored here.
 */
package com.jaltano.h5sdk.ui;

import android.app.Activity;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.IVersionAdapter;
import com.jaltano.h5sdk.ui.bnSdk2x.BnVersionAdapter2x;
import com.jaltano.h5sdk.ui.bnSdk3x.BnVersionAdapter3x;

import org.json.JSONArray;

/**
 * 按SDK版本选择 3.x (BnH5Adapter) 或 2.x 的数据来源
 */
public class BnVersionAdapter {

    private static final BnVersionAdapter instance = new BnVersionAdapter();

    private IVersionAdapter versionAdapter;

    private boolean isSDKManager = false;

    public static BnVersionAdapter getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads arriving first at the same time still create one adapter. Later
     * calls return the cached one.
     */
    private synchronized IVersionAdapter getAdapter() {
        if (versionAdapter == null) {
            try {
                Class.forName("com.jaltano.channel.BnH5Adapter");
                versionAdapter = new BnVersionAdapter3x();
                H5Common.showLog("H5Game BnVersionAdapter 3x");
            } catch (Throwable e) {
                versionAdapter = new BnVersionAdapter2x();
                H5Common.showLog("H5Game BnVersionAdapter 2x");
            }
        }
        return versionAdapter;
    }

    public void init(Activity activity) {
        getAdapter().init(activity);
    }

    public String getH5Url() {
        return getAdapter().getH5Url();
    }

    public String getOrientation() {
        return getAdapter().getOrientation();
    }

    public String getIMEI() {
        return getAdapter().getIMEI();
    }

    public JSONArray getUrlArray() {
        return getAdapter().getUrlArray();
    }

    public boolean getIsSDKManager() {
        return isSDKManager;
    }

    public void setIsSDKManager(boolean isSDKManager) {
        this.isSDKManager = isSDKManager;
    }
}
