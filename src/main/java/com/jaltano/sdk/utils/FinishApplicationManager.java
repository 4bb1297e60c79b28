/*
 * Ends the app process on request. init must run first: it stores the application context that
 * killGame uses and the listener that over forwards exit codes to. killGame finishes the given
 * activity only when it is the sole activity in the top task. In every path it then schedules
 * killThread, which calls System.exit(0) on the main thread after 500 ms.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.statistics.BnLog;

import java.util.List;

public class FinishApplicationManager {
    private Context context;
    private OnFinishApplicationListener onFinishApplicationListener;

    public static FinishApplicationManager getInstance() {
        return finishApplicationManager;
    }

    /**
     * Created eagerly and returned by getInstance.
     */
    public static FinishApplicationManager finishApplicationManager = new FinishApplicationManager();

    public void init(Context context, OnFinishApplicationListener onFinishApplicationListener) {
        BnLog.d("init", "init finish manager");
        // Only the application context is kept, so no activity is held between calls.
        this.context = context.getApplicationContext();
        this.onFinishApplicationListener = onFinishApplicationListener;
    }

    //退出Application
    public void over(int i) {
        // Before init the listener is null and the call does nothing.
        if (onFinishApplicationListener != null)
            onFinishApplicationListener.onExitGame(i);
    }

    // 杀进程
    public void killGame(Activity act) {
        try {
            // If init hasn't run, context is null; the resulting exception lands in the catch,
            // which still schedules the exit.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> localList = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo localRunningTaskInfo = (ActivityManager.RunningTaskInfo) localList.get(0);
            // With more than one activity in the task, the activity is left unfinished and only
            // the delayed exit runs.
            if (localRunningTaskInfo.numActivities != 1) {
                killThread();
                return;
            }
            act.finish();
            killThread();
        } catch (Throwable e) {
            killThread();
        }
    }


    // 延时退出
    public void killThread() {
        // Posted to the main looper, so killThread can be called from any thread. The 500 ms delay
        // gives a preceding finish() time to run before the process exits.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.exit(0);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        }, 500);
    }

    public interface OnFinishApplicationListener {
        void onExitGame(int code);
    }
}
