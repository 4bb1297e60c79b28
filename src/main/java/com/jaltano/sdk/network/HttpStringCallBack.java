/*
 * Applies the same envelope checks as HttpCallBack. On success it passes the whole raw response
 * string to onSuccess rather than a typed content field, so no second parse or type-argument
 * lookup is needed.
 */
package com.jaltano.sdk.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.StringUtils;

import java.io.IOException;

public abstract class HttpStringCallBack extends HttpCallBack<String>{

    @Override
    public void onResponse(String response) throws IOException {

        if (!StringUtils.isEmpty(response)) {
            try {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);

                if (baseResponse == null) {//返回空
                    onError(null, 200, "数据为空");
                }else if (baseResponse.ret.equals(getSuccessCode())) {
                    // The full JSON text is handed on, not baseResponse.content, so the subclass
                    // does its own parsing.
                    onSuccess(response, Integer.parseInt(getSuccessCode()), baseResponse.msg);
                }else{
                    try{
                        onError(null, Integer.parseInt(baseResponse.ret), baseResponse.msg);
                    }catch (Throwable e){
                        BnLog.catchLog(e);
                        onError(null, -1, "返回码有误");
                    }
                }
            } catch (JsonSyntaxException e) {
                onError(null, -1, "获取解析错误");
            }
        } else {
            onError(null, 200, "数据为空");
        }
    }
}
