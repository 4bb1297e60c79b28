/*
 * Common surface of the OAID SDK wrappers: init reports through the callback, and the getters then
 * return the IDs it obtained.
 */
package com.jaltano.sdk.utils.oaid;

import android.content.Context;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 移动安全联盟（MSA）OAID SDK各版本的统一接口
 */
public interface MiitApi {

    /**
     * 初始化，结果通过callback返回：0成功，其他失败
     */
    void init(Context context, ICallback callback);

    String getOaid();

    String getVaid();

    String getAaid();
}
