/*
 * The dialog fragment behind BnLoadingDialog: a frameless dialog with one line of text. Its
 * content view is inflated hidden, so the dialog is open but shows nothing until lazyShowDialog
 * makes it visible. It swallows back-key presses and outside touches, so only dismissDialog or
 * dismiss close it. Show and dismiss are reported to one OnDialogActionListener that keeps the
 * owner's state in step.
 */
package com.jaltano.sdk.ui.widget;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.UIManager;

public class BnLoadingDialogFragment extends DialogFragment {

    protected View contentView;
    private TextView tvContent;
    private String hintContent;
    private OnDialogActionListener onDialogActionListener;

    public static BnLoadingDialogFragment newInstance() {
        Bundle args = new Bundle();

        BnLoadingDialogFragment fragment = new BnLoadingDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, UIManager.getStyle(getActivity(), BnR.Anim.baseDialog));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(UIManager.getLayout(getActivity(), BnR.Layout.dialogLoading), container, false);
        // Kept hidden on purpose; BnLoadingDialog reveals it after a delay via lazyShowDialog.
        contentView.setVisibility(View.GONE);

        initView();

        initDialog();

        return contentView;
    }

    public void lazyShowDialog() {
        // Before onCreateView runs there is no view, and the call does nothing.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        tvContent = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.yhTvContent));
        // Applies text stored by setText before the view existed.
        tvContent.setText(hintContent);
    }

    private void initDialog() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            private BnLoadingDialogFragment fragment;
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back-key presses (ACTION_DOWN) so the user cannot close the loading
                // dialog; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setText(String text) {
        // Stored so that text set before the view exists is applied in initView.
        hintContent = text;
        if (tvContent != null) {
            tvContent.setText(hintContent);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If super.show throws, the error is logged and onDialogShow is skipped, so the owner
            // still treats the dialog as closed.
            super.show(manager, tag);
            onDialogActionListener.onDialogShow();
        }catch (Throwable e){
            BnLog.catchLog(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void dismissDialog() {

        // With a live Activity, dismissAllowingStateLoss avoids a failure when the state is
        // already saved; otherwise a plain dismiss is tried and any error is only logged.
        if (getActivity() != null && !getActivity().isFinishing()) {
            BnLog.d("BnLoadingDialog", "dismiss loading");
            super.dismissAllowingStateLoss();
        } else {
            try {
                dismiss();
            } catch (Throwable e) {
                BnLog.catchLog("BnLoadingDialog", "can not normal close", e);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal route, so the owner's showState is reset however the dialog
        // closed.
        if (onDialogActionListener != null) {
            onDialogActionListener.onDialogDismiss();
        }
    }

    public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
        this.onDialogActionListener = onDialogActionListener;
    }

    public interface OnDialogActionListener {
        void onDialogShow();
        void onDialogDismiss();
    }
}
