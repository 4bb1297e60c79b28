/*
 * Wraps one BnLoadingDialogFragment for the whole process as a lazily created singleton. showState
 * mirrors the fragment: the fragment sets it through onDialogShow after a successful show and
 * clears it from onDismiss. So show is ignored while a dialog is up, and dismiss acts only while
 * one is. The fragment's content starts hidden and is revealed 500 ms later only if the dialog is
 * still open, so short loads never flash on screen.
 */
package com.jaltano.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.statistics.BnLog;

public class BnLoadingDialog implements BnLoadingDialogFragment.OnDialogActionListener {

    private BnLoadingDialogFragment bnLoadingDialogFragment;
    //弹框显示状态
    private boolean showState = false;

    private BnLoadingDialog() {
        bnLoadingDialogFragment = BnLoadingDialogFragment.newInstance();
        bnLoadingDialogFragment.setOnDialogActionListener(this);
    }

    public static BnLoadingDialog bnLoadingDialog;

    /**
     * Creates the single instance on first call, holding the class lock so concurrent first
     * callers share one.
     */
    public static BnLoadingDialog getInstance() {
        if (bnLoadingDialog == null) {
            synchronized (BnLoadingDialog.class) {
                if (bnLoadingDialog == null) {
                    bnLoadingDialog = new BnLoadingDialog();
                }
            }
        }
        return bnLoadingDialog;
    }

    public void show(Context context, String content) {
        if (context == null) {
            return;
        }
        if(bnLoadingDialogFragment != null){
            if (!showState) {
                BnLog.d("BnLoadingDialog", "loading will show");
                bnLoadingDialogFragment.setText(content);
                // The context must be an Activity, because its fragment manager hosts the dialog.
                bnLoadingDialogFragment.show(((Activity) context).getFragmentManager(), "loading_dialog");

                final BnLoadingDialog bnLoadingDialog = this;
                // Posted to the main looper. If dismiss ran within the 500 ms, showState is false
                // and the content is never revealed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(bnLoadingDialog.showState){
                                BnLog.d("BnLoadingDialog", "show loading");
                                bnLoadingDialog.bnLoadingDialogFragment.lazyShowDialog();
                            }
                        }catch (Throwable e){
                            BnLog.catchLog(e);
                        }
                    }
                }, 500);
            }
        }
    }

    public void dismiss() {
        BnLog.d("BnLoadingDialog", "loading will close " + (bnLoadingDialogFragment != null) + "   shownow:" + showState);
        // Does nothing unless the fragment reported a successful show.
        if (bnLoadingDialogFragment != null && showState) {
            BnLog.d("BnLoadingDialog", "close loading");
            bnLoadingDialogFragment.dismissDialog();
        }
    }

    public void setText(String content) {
        if (bnLoadingDialogFragment != null) {
            bnLoadingDialogFragment.setText(content);
        }
    }

    @Override
    public void onDialogShow() {
        showState = true;
    }

    @Override
    public void onDialogDismiss() {
        showState = false;
    }
}
