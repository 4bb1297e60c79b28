/*
 * Collects role details from a caller's map, joins them with the current login user id, access
 * token and app id, and passes them to BnFmdsz.ulRole, whose return value becomes the data field
 * of a signed POST to the role-upload endpoint. One eagerly created instance is shared through
 * getInstance. Both request outcomes are only logged, and nothing is returned to the caller.
 */
package com.jaltano.bn.envelope;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.SdkManager;

import java.util.HashMap;

public final class EnvelopeManager extends BaseSignModel {
    private static EnvelopeManager instance = new EnvelopeManager();
    private String lastRoleInfo = null;

    public static EnvelopeManager getInstance() {
        return instance;
    }

    /**
     * Folds both null and zero-length input to "", so the three login and SDK values handed to
     * ulRole are not null.
     */
    private static String nonNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Returns "" when the key is absent or maps to null; any other value goes through
     * String.valueOf, so an Integer 5 becomes "5".
     */
    private static String getMapString(HashMap<String, Object> map, String str) {
        if (!map.containsKey(str)) return "";
        Object obj = map.get(str);
        if (obj != null) return String.valueOf(obj);
        return "";
    }

    public final void uploadRoleInfo(Context context, HashMap<String, Object> map) {
        BnLog.d("EnvelopeManager", "uploadRoleInfo start");
        // Any Throwable while reading login or SDK data, building the payload or starting the
        // request is logged by BnLog.catchLog and not rethrown.
        try {
            String _paramrl = "";
            String _paramsid = "";
            String _paramservertime = "";
            String _paramrctime = "";
            if (map != null) {
                _paramrl = getMapString(map, "rl");
                _paramsid = getMapString(map, "sid");
                _paramservertime = getMapString(map, "server_time");
                _paramrctime = getMapString(map, "rctime");
            }
            // Fields join in fixed order rl, sid, server_time, rctime; for example rl "A" and sid
            // "3" with the others absent give "A,3,,", and a null map gives ",,,".
            String _tempdata = _paramrl + "," + _paramsid + "," + _paramservertime + "," + _paramrctime;
            String _username = nonNull(LoginSDK.getInstance().getLoginData().user_id);
            String _token = nonNull(BnSdkData.getInstance().getLoginVerifiData().accessToken);
            String _appId = nonNull(SdkManager.getInstance().getSdkInfo().appId);
            BnFmdsz infoHelper = new BnFmdsz();
            String _data = infoHelper.ulRole(context, _tempdata, _username, _token, _appId);

            HashMap<String, Object> mapParam = new HashMap<>();
            mapParam.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
            mapParam.put("data", _data);
            mapParam.put("os", DeviceInfoManager.getInstance().getOS());
            mapParam.put("game_version", SdkManager.getInstance().getGameVersion());
            mapParam.put("sdk_version", "3.3.1.1");
            // getSign runs only after the other five entries are in the map, so whatever it reads
            // covers them; the sign entry itself is added afterwards.
            mapParam.put("sign", getSign(mapParam));

            // The two counts line up by index with the two endpoint constants in typeArray.
            int[] requestTime = new int[]{2, 2};
            String[] typeArray = new String[]{BnConstant.UPLOAD_ROLE_INFO, BnConstant.UPLOAD_ROLE_INFO2};
            BnHttpHelper httpHelper = new BnHttpHelper.Builder().setRequestTime(requestTime, typeArray).setTime(15L).build();
            httpHelper.doPost(BnConstant.UPLOAD_ROLE_INFO, mapParam, new HttpCallBack<Object>(){
                @Override
                public void onSuccess(Object o, int ret, String msg) {
                    BnLog.d("EnvelopeManager", "uploadRoleInfo Success, ret : " + ret);
                }

                @Override
                public void onError(Object o, int retcode, String msg) {
                    // Keeps the base HttpCallBack error handling before logging the failure.
                    super.onError(o, retcode, msg);
                    BnLog.d("EnvelopeManager", "uploadRoleInfo Fail");
                }
            });
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }
}
