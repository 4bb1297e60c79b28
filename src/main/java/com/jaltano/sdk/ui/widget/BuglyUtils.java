/*
 * Sets up crash reporting through the Bugly CrashReport library and passes it login and
 * caught-exception data. init builds a user strategy and installs a crash callback that attaches
 * the current user info. It then starts reporting with an id read from the manifest; login,
 * queryId and crash are meant to follow it. Every public method catches Throwable and only logs
 * it, so a reporting failure never reaches the caller.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bugly工具类
 */
public class BuglyUtils
{
    public static void init(final Context context)
    {
        BnLog.d("BuglyUtils", "init bugly");
        try
        {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(SdkManager.getInstance().getSdkInfo().appId);
            strategy.setAppChannel(SdkManager.getInstance().getSdkInfo().xmlChannel);
            strategy.setAppVersion("3.3.1.1");
            strategy.setAppPackageName(context.getPackageName());
            strategy.setEnableUserInfo(true);
            // 崩溃时附带上报用户信息
            CrashReport.CrashHandleCallback callback = new CrashReport.CrashHandleCallback()
            {
                // Synchronized, so crashes from several threads build their maps one at a time.
                // Each value is turned into a string by concatenation, so a null value becomes the
                // text "null". With no user info, the library's default result is used.
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack)
                {
                    if (null != BnSdkData.getInstance().getUserInfo())
                    {
                        Map userInfo = BnSdkData.getInstance().getUserInfo();
                        Map map = new HashMap();
                        Iterator iterator = userInfo.entrySet().iterator();

                        while (iterator.hasNext())
                        {
                            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                            map.put(entry.getKey(), "" + entry.getValue());
                        }

                        return map;
                    }
                    else
                    {
                        return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                    }
                }
            };
            strategy.setCrashHandleCallback(callback);
            // The third argument turns on the library's debug mode.
            CrashReport.initCrashReport(context, getBuglyId(), true, strategy);
        }
        catch (Throwable e)
        {
            BnLog.catchLog("BuglyUtils", "init bugly error", e);
        }
    }

    /**
     * Reads YH_BUGLY_ID from the manifest. An empty value, or an exception from the lookup, leaves
     * the fixed default id as the result.
     */
    private static String getBuglyId()
    {
        String buglyId = "YOUR_BUGLY_APP_ID";

        try
        {
            buglyId = ManifestUtils.get("YH_BUGLY_ID");
            if (TextUtils.isEmpty(buglyId))
            {
                buglyId = "YOUR_BUGLY_APP_ID";
            }
        }
        catch (Throwable e)
        {
            BnLog.catchLog(e);
        }

        return buglyId;
    }

    /**
     * Tags later reports with the channel login uid. An empty uid only logs and returns, leaving
     * any earlier user id in place.
     */
    public static void login()
    {
        BnLog.d("BuglyUtils", "login bugly");

        try
        {
            if (TextUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid()))
            {
                BnLog.d("BuglyUtils", "login bugly, uid is null");
                return;
            }

            if (null != BnSdkData.getInstance().getChannelLoginEntity())
            {
                CrashReport.setUserId(BnSdkData.getInstance().getChannelLoginEntity().getUid());
            }
        }
        catch (Throwable e)
        {
            BnLog.catchLog("BuglyUtils", "login bugly error", e);
        }
    }

    /**
     * Logs the app id the library reports; if the call fails, the logged id is empty.
     */
    public static void queryId()
    {
        String appId = "";
        try
        {
            appId = CrashReport.getAppID();
        }
        catch (Throwable e)
        {
            BnLog.catchLog(e);
        }
        BnLog.d("BuglyUtils", "the bugly id is:" + appId);
    }

    /**
     * Sends an exception the caller already caught, so it appears in reports without crashing the
     * app.
     */
    public static void crash(Throwable e)
    {
        try
        {
            CrashReport.postCatchedException(e);
        }
        catch (Throwable e1)
        {
            BnLog.catchLog(e1);
        }
    }
}
