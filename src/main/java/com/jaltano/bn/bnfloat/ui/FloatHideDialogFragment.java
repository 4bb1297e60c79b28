/*
 * A two-button dialog that reports the user's choice through FloatHideResult when it is dismissed.
 * Each button sets confirmed and then dismisses, and onDismiss passes confirmed to the listener.
 * Any other dismissal, such as the back key, reports the default false. The header image is chosen
 * by isShowBnInfo and started as a frame animation.
 */
package com.jaltano.bn.bnfloat.ui;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.utils.BnFloatIconUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.UIManager;

public final class FloatHideDialogFragment extends BaseDialogFragment {

    public static FloatHideDialogFragment newInstance() {
        Bundle args = new Bundle();

        FloatHideDialogFragment fragment = new FloatHideDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The default is false, so only the deVisitor button can make the result true.
     */
    private boolean confirmed = false;
    private FloatHideResult resultListener;

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.e.e);
    }

    @Override
    protected final void init() {
        super.init();

        final ImageView headerView = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.d.o));
        Button visitorView = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.d.p));
        Button deVisitorView = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.d.q));

        deVisitorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only path that reports true to the listener.
                confirmed = true;
                dismiss();
            }
        });

        visitorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = false;
                dismiss();
            }
        });
        // Both branches must supply AnimationDrawable resources, because the cast below throws
        // ClassCastException for any other drawable type.
        if(SdkManager.getInstance().getSdkInfo().isShowBnInfo) {
            headerView.setImageResource(UIManager.getDrawable(getActivity(), BnR.c.f));
        } else {
            headerView.setImageResource(UIManager.getDrawable(getActivity(), BnFloatIconUtils.getUnIdenHideName()));
        }

        ((AnimationDrawable) headerView.getDrawable()).start();

    }

    @Override
    protected final int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.f.c);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is read at dismissal time, so setResultListener may be called at any point
        // before the dialog closes. Without a listener, the choice is dropped.
        if(resultListener != null) {
            resultListener.result(confirmed);
        }
    }

    public final void setResultListener(FloatHideResult listener) {
        this.resultListener = listener;
    }

    /**
     * exit is true only when the deVisitor button closed the dialog.
     */
    public interface FloatHideResult {
        void result(boolean exit);
    }
}
