/*
 * Installed as the process-wide default uncaught-exception handler, it logs the crash and writes
 * the exception text to a timestamped file in the app's external files directory. It then finishes
 * activities through FinishApplicationManager, waits half a second and exits the process. A single
 * instance is created eagerly, and init must set context before a crash reaches uncaughtException.
 */
package com.jaltano.sdk.statistics;

import android.content.Context;

import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.FinishApplicationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕获一切可能出现的异常
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    //UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误日志.
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** 保证此类只被new一次 */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     * */
    private static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context context
     */
    private void init(Context context) {
        BnLog.d("init", "init crash manager");
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        //获取Context，方便内部使用
        this.context = context.getApplicationContext();
    }

    /**
     * uncaughtException 回调函数
     *
     * @param t Thread
     * @param e Throwable
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //打印ERROR
        BnLog.catchLog(e);
        // A failure while writing, finishing or sleeping is only logged, and the process still
        // exits with status 0 afterward.
        try {
            //SDCard/Android/data/PACKAGE_NAME/files/
            File cw = context.getExternalFilesDir(null);
            // Creates the directory on first use so the write below has a parent.
            if (!cw.exists()) {
                cw.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
            Date date = new Date(System.currentTimeMillis());
            // Only e.toString() is stored, which is the class and message without the stack trace;
            // the file name carries the crash time to the second.
            BnFileUtils.writerFile(new File(cw, "错误日志" + format.format(date)), e.toString());
            //结束Activity
            FinishApplicationManager.getInstance().over(2);
            //0.5秒后结束整个进程
            Thread.sleep(500);
        } catch (Throwable e1) {
            //打印ERROR
            BnLog.catchLog(e1);
        }

        //退出程序
        System.exit(0);
    }

}
