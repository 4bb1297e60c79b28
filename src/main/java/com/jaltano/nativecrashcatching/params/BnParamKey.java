/*
 * Groups constants: the SDK version string, the success and fail result codes, and the crash-type
 * labels that ProtobufUtils uses as map keys and report cls values.
 */
package com.jaltano.nativecrashcatching.params;

public class BnParamKey {

    public static class SDKInfo {
        public final static String SDK_VERSION = "1.1.2.0";
    }

    public static class ResultCode {
        public final static int SUCCESS = 1;
        public final static int FAIL = 0;
    }

    /**
     * 上传错误日志标志
     */
    public static class CrashType {
        public static final String JAVA_CRASH = "JAVA_CRASH";
        public static final String NATIVE_CRASH="NATIVE_CRASH";
    }
}
