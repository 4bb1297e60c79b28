package com.jaltano.nativecrashcatching.capi;

/**
 * Result sink for init and upload calls; status is 1 on success and 0 on any failure, with msg
 * describing the outcome.
 */
public interface CCallback {
    /**
     * @param status 状态值(1=成功,0=失败)
     * @param msg    状态描述
     */
    void onFinished(int status, String msg);
}
