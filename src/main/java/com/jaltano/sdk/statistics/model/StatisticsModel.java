/*
 * Sends a kick-offline notice for one user as a GET to BnConstant.KICE_URL. The app id, uid and
 * notice type go as request parameters, plus the role and server IDs when user info is available.
 * The outcome is then reported through KickCallBack.
 */
package com.jaltano.sdk.statistics.model;

import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.utils.SdkManager;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public final class StatisticsModel extends BaseSignModel {

    /**
     * Receives HTTP_OK on success; otherwise it receives the code passed to onError.
     */
    public interface KickCallBack {
        void finish(int responseCode);
    }

    /**
     * 踢下线定时接口
     */
    public final void uploadKickNotice(String cuid, final int noticeType, final KickCallBack callBack) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        data.put("uid", cuid);
        data.put("type", noticeType);
        // Role and server IDs are read from user info with optString, so missing keys send empty
        // strings; without user info both parameters are left out.
        if (BnSdkData.getInstance() != null && BnSdkData.getInstance().getUserInfo() != null) {
            JSONObject json = new JSONObject(BnSdkData.getInstance().getUserInfo());
            data.put("role_id", json.optString("rid"));
            data.put("server", json.optString("sid"));
        }

        BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
        httpHelper.doGet(BnConstant.KICE_URL, data,
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String url, int responseCode,
                                          String responseBody) {
                        if (callBack != null) {
                            // Success always reports HTTP_OK rather than the received code.
                            callBack.finish(HttpURLConnection.HTTP_OK);
                        }
                    }

                    @Override
                    public void onError(String url, int responseCode,
                                        String responseBody) {
                        super.onError(url, responseCode, responseBody);
                        if (callBack != null) {
                            callBack.finish(responseCode);
                        }
                    }
                });
    }

}
