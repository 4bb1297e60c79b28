package com.jaltano.sdk.ui;

/**
 *
 * 下载结果
 *
 */
public interface DownloadResult {
    /**
     * 下载成功
     *
     * @param path 文件路径
     */
    void dlSuccess(String path);

    /**
     * 下载失败
     */
    void dlFail(String msg);
}
