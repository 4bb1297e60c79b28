/*
 * Exposes the crash library's IBnCrashLibStatus operations through one shared instance and
 * forwards every call unchanged to the CrashCatchingSDK singleton. Each method catches any
 * Throwable, prints its stack trace and returns normally, so a failure inside the SDK never
 * reaches the caller. Only init and the string-based upload overload also write a debug log line.
 */
package com.jaltano.nativecrashcatching;

import android.content.Context;

import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.IBnCrashLibStatus;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.manager.CrashCatchingSDK;
import com.jaltano.nativecrashcatching.utils.LogUtil;

public class BnCrashLib implements IBnCrashLibStatus {
    private static final String TAG="[BnCrashLib]:";

    /**
     * Created eagerly when the class loads; the field is public and getInstance returns it, so
     * both routes reach the same object.
     */
    public static final BnCrashLib instance = new BnCrashLib();

    public static BnCrashLib getInstance(){
        return instance;
    }

    @Override
    public void init(Context context, CrashInitData crashInitData, CCallback cCallback){
         try {
            CrashCatchingSDK.getInstance().init(context,crashInitData,cCallback);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG+"init fail");
        }
    }

    @Override
    public void doErrUploadEvent(String log, String log_path, String level, String error_msg, String age, CCallback cCallback){
         try {
            CrashCatchingSDK.getInstance().doErrUploadEvent(log,log_path,level,error_msg,age,cCallback);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG+"getErrUploadUrl fail");
        }
    }

    @Override
    public void doErrUploadEvent(Context context, CrashInitData crashInitData, boolean isbg, CCallback cCallback){
          // Unlike the string-based overload, a failure here is only printed, with no debug log
          // line.
          try {
            CrashCatchingSDK.getInstance().doErrUploadEvent(context,crashInitData,isbg,cCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doErrStackUpload(String trace, CCallback cCallback){
        try {
            CrashCatchingSDK.getInstance().doErrStackUpload(trace,cCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
