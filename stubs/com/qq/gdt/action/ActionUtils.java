// Stand-in for the Tencent GDT user-action SDK (not served by any registry): nothing is sent, actions are only logged.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    public static void onLogin(String loginType, boolean isSuccess) {
        Log.d(GDTAction.TAG, "onLogin " + loginType + " " + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        Log.d(GDTAction.TAG, "onCreateRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        Log.d(GDTAction.TAG, "onUpdateLevel " + level);
    }
}
