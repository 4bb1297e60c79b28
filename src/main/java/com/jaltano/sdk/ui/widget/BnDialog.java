package com.jaltano.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 弹窗基类使用的Dialog
 */
public class BnDialog extends Dialog {
    /** fragment 处于 onStart 与 onStop 之间时为 true */
    private boolean realy;

    public BnDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setRealy(boolean realy) {
        this.realy = realy;
    }

    /**
     * The back key and outside taps cancel the dialog only while its fragment is started.
     */
    @Override
    public void cancel() {
        // While realy is false, cancel() does nothing and no cancel listener fires. dismiss() is
        // not affected.
        if (realy) {
            super.cancel();
        }
    }
}
