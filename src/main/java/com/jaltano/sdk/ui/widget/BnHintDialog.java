/*
 * Shows a modal message with one or two buttons, built once in the constructor from an inflated
 * layout inside a non-cancelable AlertDialog. setData fills the text and picks the one- or
 * two-button form, show opens the dialog and pushes it onto BnDialogFragmentManager's stack, and
 * dissmiss closes it and pops that stack. Button presses go only to the OnClickListener; the
 * dialog never closes itself on a click, so the listener must call dissmiss.
 */
package com.jaltano.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.BnDialogFragmentManager;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.UIManager;

public class BnHintDialog implements BnDialogFragmentManager.BnDialogFragment{

    private Context context;
    private AlertDialog alertDialog;
    private View contentView;
    private TextView tvConetnt;
    private Button btnLeft, btnRght;
    private OnClickListener onClickListener;

    public BnHintDialog(Context context) {
        this.context = context;

        init();
    }

    private void init() {
        initView();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
        builder.setView(contentView);
        alertDialog = builder.create();
        // Back key and outside touches cannot cancel it, so it closes only through dissmiss or the
        // manager.
        alertDialog.setCancelable(false);
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.dialogHint), null);
        tvConetnt = contentView.findViewById(UIManager.getID(context, BnR.Id.yhTvContent));
        btnLeft = contentView.findViewById(UIManager.getID(context, BnR.Id.btnLeft));
        btnRght = contentView.findViewById(UIManager.getID(context, BnR.Id.btnRight));

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.clickLeft();
                }
            }
        });
        btnRght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.clickRight();
                }
            }
        });
    }

    public void setData(CharSequence content, String leftText, String rightText) {
        tvConetnt.setText(content);
        btnLeft.setText(leftText);
        btnRght.setText(rightText);
        // The three-argument form restores the left button, so a reused dialog switches correctly
        // between the two forms.
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void setData(CharSequence content, String rightText) {
        tvConetnt.setText(content);
        btnRght.setText(rightText);
        // The one-button form hides the left button and leaves its old text in place.
        btnLeft.setVisibility(View.GONE);
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
            // Sizing is applied after show(): a fixed 360 dp width and content height; clearing
            // FLAG_ALT_FOCUSABLE_IM lets the window interact with the input method.
            alertDialog.getWindow().setLayout(DisplayUtils.dp2px(context, 360), WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // One push per show and one pop per dissmiss, so calls should stay paired to keep the
            // manager's stack in step.
            BnDialogFragmentManager.getInstance().push(this);
        }
    }

    public void dissmiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            BnDialogFragmentManager.getInstance().pop();
        }
    }

    public boolean isShow() {
        if (alertDialog == null) {
            return false;
        }
        return alertDialog.isShowing();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBnDialogDismiss() {
        // Lets the manager close this dialog, and that path also pops the stack.
        dissmiss();
    }

    @Override
    public String getBnDialogTag() {
        return "hint_dialog";
    }

    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }
}
