/*
 * Fetches red-dot data with a signed POST. requestRedDot takes role fields from the stored
 * user-info map, adds app, user, channel, version and device values along with the caller's maxId,
 * signs the map with the inherited getSign, and posts it to RED_DOT_URL. Success and error
 * responses both reach the single RedDotCallback as a code plus the parsed RedDotInfo.
 */
package com.jaltano.bn.bnfloat;

import com.jaltano.bn.bnfloat.entity.RedDotInfo;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.HashMap;

/*
    获取小红点数据
 */
public final class RedDotRequest extends BaseSignModel{
    public interface RedDotCallback{
        void onResult(int code, RedDotInfo info);
    }

    /**
     * 请求小红点数据
     * @param maxId 当前最大消息 id
     * @param callback 后台接口回调结果
     */
    public final void requestRedDot(long maxId, final RedDotCallback callback) {
        // Empty defaults mean the role keys are always sent, even when the user-info map is
        // missing or reading it throws.
        String roleId = "";
        String roleLevel = "";
        String vipLevel = "";
        try {
            HashMap<String, Object> userInfoMap = BnSdkData.getInstance().getUserInfo();
            if (null != userInfoMap) {
                roleId = HashUtils.getMapString(userInfoMap, "rid");
                roleLevel = HashUtils.getMapString(userInfoMap, "rl");
                vipLevel = HashUtils.getMapString(userInfoMap, "vl");
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("user_id", BnSdkData.getInstance().getChannelLoginEntity().getUid());
        params.put("role_id", roleId);
        params.put("role_level", roleLevel);
        params.put("vip_level", vipLevel);
        // The caller's current highest message id goes out as max_id with each request.
        params.put("max_id", maxId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("sdk_version", "3.3.1.1");
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("from_h5", 0);

        //对请求参数签名
        String sign = getSign(params);
        params.put("sign", sign);

        // 创建请求对象
        BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
        // 异步请求的回调接口
        httpHelper.doPost(BnConstant.RED_DOT_URL, params, new HttpCallBack<RedDotInfo>() {
            // Captures the caller's callback; when it is null, responses are still received but
            // not passed on.
            private RedDotCallback notifyResult = callback;
            /**
             * 解析返回结果
             * @param data      返回数据
             * @param errorCode 返回码
             * @param msg       错误提示
             */
            @Override
            public void onSuccess(RedDotInfo data, int errorCode, String msg) {
                notifyResult(data, errorCode, msg);
            }

            @Override
            public void onError(RedDotInfo model, int errorCode, String msg) {
                notifyError(model, errorCode, msg);
            }

            // 访问结束的回调
            private void notifyResult(RedDotInfo data, int code, String result) {
                if (null != notifyResult) {
                    notifyResult.onResult(code, data);
                }
            }

            private void notifyError(RedDotInfo data, int code, String msg) {
                // The error path lets the base HttpCallBack handle the error first, then calls the
                // same onResult as success, so the caller tells the two apart by the code.
                super.onError(data, code, msg);
                if (null != notifyResult) {
                    notifyResult.onResult(code, data);
                }
            }
        });
    }
}
