package com.jaltano.nativecrashcatching.capi;

import android.content.Context;

import com.jaltano.nativecrashcatching.entity.CrashInitData;

/**
 * Entry points of the crash SDK; init must succeed before the event and stack upload methods will
 * report anything.
 */
public interface IBnCrashLibStatus {

    //初始化
    void init(Context activity, CrashInitData initData, CCallback mCallback);

    /**
     * @param event          事件类型String
     * @param msg            错误信息String
     * @param uid            用户idString
     * @param cls            错误分类String
     * @param ch             渠道String
     * @param uploadCallback 结果
     */

    //异常事件上报
    void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback uploadCallback);

    /**
     * 自定义
     */
    void doErrUploadEvent(Context context, CrashInitData event, boolean isUseInit, CCallback uploadCallback);

    //程序的下次启动时调用此方法
    void doErrStackUpload(String appId, CCallback uploadCallback);

}
