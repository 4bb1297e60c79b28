/*
 * Holds the crash-log upload base address and the request path for protobuf error reports.
 */
package com.jaltano.nativecrashcatching.network;

public class SDKUrlApi {

    /*
     * 崩溃日志上传域名
     */
    public final static String DOMAIN = "https://stats.example/";

    /**
     * 各类请求地址
     */
    public final static class URL {
        public static final String PROTOBUF_URL = "/bna1/err?";
    }

}
