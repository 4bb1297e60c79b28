package com.jaltano.sdk.network;

/**
 * 服务器返回的公共结构 {"ret":..., "msg":..., "content":...}
 */
public class BaseResponse<T> {

    public String ret;
    public String msg;
    public T content;
}
