package com.jaltano.sdk.network;

/**
 * 下载进度监听
 */
public interface DownloadListener {

    /**
     * @param totalSize 文件总大小（字节）
     */
    void start(long totalSize);

    /**
     * @param progress 已下载大小（MB）
     */
    void loading(int progress);

    /**
     * @param path 下载完成的文件路径
     */
    void complete(String path);

    void fail(int errorCode, String errorMsg);

    void loadfail(String errorMsg);
}
