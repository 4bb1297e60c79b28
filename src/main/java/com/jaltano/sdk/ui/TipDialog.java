package com.jaltano.sdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

/**
 * Shows a short text message in a small dialog pinned near the top of the screen, which the user
 * can dismiss by touching outside it. The text is kept in a field and copied into the layout's
 * text view when init() runs. initDialog() sizes and positions the window, and onViewCreated()
 * sets its animation.
 */
public final class TipDialog extends BaseDialogFragment {
    private String message;
    private TextView messageView;

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentTips);
    }

    @Override
    protected void init() {
        super.init();

        messageView = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvYh));
        // The message is read only here, so setMessage must run before the view is built for the
        // text to appear.
        messageView.setText(this.message);
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private static TipDialog create() {
        Bundle bundle = new Bundle();
        TipDialog fragment = new TipDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // With top gravity, y is an offset in pixels down from the top edge, here 45.
        params.y = 45;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), BnR.Anim.tipsDialogAnim));
    }
}
