/*
 * Contract for one SDK generation's H5 game data. init takes the Activity, and the getters supply
 * the URL, orientation, device ids and a URL list.
 */
package com.jaltano.h5sdk.iapi;

import android.app.Activity;

import org.json.JSONArray;

/**
 * 不同版本SDK的H5游戏数据
 */
public interface IVersionAdapter {

    void init(Activity activity);

    String getH5Url();

    String getOrientation();

    String getIMEI();

    String getAndroidID();

    JSONArray getUrlArray();
}
