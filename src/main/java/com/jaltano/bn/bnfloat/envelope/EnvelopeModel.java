/*
 * A single shared instance reads a red-packet switch from the SDK init data and, when the switch
 * is on, stops the game on emulators. initRedpack must run before checkEmulator, because
 * checkEmulator does nothing and returns false while the flag is false. On an emulator,
 * checkEmulator shows a hint dialog whose right button finishes the activity and ends the process.
 */
package com.jaltano.bn.bnfloat.envelope;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.DeviceInfoManager;

public final class EnvelopeModel {
    /**
     * The instance is created eagerly, so getInstance never returns null and every caller shares
     * one flag.
     */
    private static EnvelopeModel instance = new EnvelopeModel();

    public static EnvelopeModel getInstance() {
        return instance;
    }

    private String redpackInfo;
    private boolean redpackEnabled = false;

    public final boolean isRedpackEnabled() {
        return redpackEnabled;
    }

    /**
     * 初始化redpack
     */
    public final void initRedpack() {
        try {
            // Only the value 1 turns the flag on. Any other value, or an exception while reading
            // the init data, leaves the flag unchanged, and nothing here resets it to false.
            int type = BnSdkData.getInstance().getInitData().is_open_redpack;
            if (type == 1) {
                redpackEnabled = true;
            }
        } catch (Throwable tr) {
            BnLog.catchLog(tr);;
        }
        BnLog.d("EnvelopeModel", "init start success, isEnevlope : " + redpackEnabled);
    }

    /**
     * 判断是否模拟器环境运行
     */
    public final boolean checkEmulator(Context context) {
        boolean result = false;
        try {
            if(redpackEnabled) {
                // The context is cast to Activity. A non-Activity context throws
                // ClassCastException, the outer catch logs it, and the method returns false.
                result = DeviceInfoManager.getInstance().isEmulator((Activity) context);
                if(result) {
                    BnLog.d("EnvelopeModel", "current is emulator");
                    final BnHintDialog dialog = new BnHintDialog(context);
                    dialog.setData("当前游戏不支持模拟器环境下运行，请在真实手机环境下进行游玩。", "退出游戏");
                    dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
                        @Override
                        public void clickLeft() {
                        }

                        @Override
                        public void clickRight() {
                            // The steps run in order: finish the activity, kill this process by
                            // its pid, then call System.exit(0) so the JVM also ends if execution
                            // continues past killProcess.
                            BnLog.d("DeviceInfoManager", "exit Success , kill process");
                            ((Activity) context).finish();
                            int id = Process.myPid();
                            if (id != 0) {
                                Process.killProcess(id);
                            }
                            System.exit(0);
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Throwable tr) {
            BnLog.catchLog(tr);;
        }
        return result;
    }
}
