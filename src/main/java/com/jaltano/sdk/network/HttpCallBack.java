/*
 * Parses the response body with Gson as a BaseResponse envelope and branches on its ret field.
 * When ret matches getSuccessCode() ("1" by default), the body is parsed again with BaseResponse
 * parameterised by the subclass's type argument T, and its content goes to onSuccess. Any other
 * ret goes to onError as an integer. Empty bodies and JSON syntax errors also end in onError.
 */
package com.jaltano.sdk.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaltano.sdk.statistics.BnLog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class HttpCallBack<T> {

    public abstract void onSuccess(T content, int retCode, String msg);

    public void onError(T content, int retCode, String msg){}

    public void onResponse(String response) throws IOException {

        if (!TextUtils.isEmpty(response)) {
            try {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);

                if (baseResponse == null) {//返回空
                    onError(null, 200, "数据为空");
                }else if (baseResponse.ret.equals(getSuccessCode())) {
                    if(baseResponse.content instanceof ArrayList){
                        // T is read from the direct superclass's generic type. A subclass that
                        // does not fix T there, such as a raw one, fails this cast.
                        Type[] type = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments();
                        ParameterizedTypeImpl parameterizedType = new ParameterizedTypeImpl(BaseResponse.class,new Type[]{type[0]});
                        BaseResponse result = gson.fromJson(response, parameterizedType);
                        onSuccess((T) result.content, Integer.parseInt(getSuccessCode()), result.msg);
                    }else {
                        Type[] type = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments();
                        ParameterizedTypeImpl parameterizedType = new ParameterizedTypeImpl(BaseResponse.class, new Type[]{type[0]});
                        BaseResponse result = gson.fromJson(response, parameterizedType);
                        onSuccess((T) result.content, Integer.parseInt(getSuccessCode()), result.msg);
                    }

                }else{
                    try{
                        // A non-numeric ret cannot be parsed, so it is reported as -1 instead.
                        onError(null, Integer.parseInt(baseResponse.ret), baseResponse.msg);
                    }catch (Throwable e){
                        BnLog.catchLog(e);
                        onError(null, -1, "返回码有误");
                    }
                }
            } catch (JsonSyntaxException e) {
                BnLog.catchLog(e);
                onError(null, -1, "获取解析错误");
            }
        } else {
            // An empty body reports code 200, the same as a null envelope.
            onError(null, 200, "数据为空");
        }
    }

    protected String getSuccessCode(){
        return "1";
    }

}
