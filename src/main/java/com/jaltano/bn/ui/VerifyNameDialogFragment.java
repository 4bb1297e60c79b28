/*
 * Shows a dialog for real-name verification that hosts a VerifyNameFragment in mode 1, passing the
 * stored title as its button text and the stored message as its tip text. The dialog is the
 * child's ResultListener and FragmentIntent, so a success result, a cancel or a back request from
 * the child closes it. The last result code is remembered and handed to the dismiss listener in
 * onDismiss. setCancelableByBack decides whether the back key is swallowed.
 */
package com.jaltano.bn.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.ui.OnVerifynameDismissListener;
import com.jaltano.sdk.utils.UIManager;

public final class VerifyNameDialogFragment extends BaseDialogFragment implements ResultListener,FragmentIntent {
    private String title;
    private CharSequence message;
    private TextView titleView;
    private VerifyNameFragment verifyFragment;
    private OnVerifynameDismissListener dismissListener;
    /**
     * Starts at 0 and is set to 0 on cancel, 1 on result 1 and 2 on result 2; this is the value
     * given to dismissListener.
     */
    private int resultCode = 0;
    private ImageView closeButton;
	/**
	 * When false, the key listener in initDialog consumes back-key presses.
	 */
	private boolean cancelable = true;
	private int closeFlag = 0;
    public static VerifyNameDialogFragment newInstance() {
        Bundle b = new Bundle();
        VerifyNameDialogFragment f = new VerifyNameDialogFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.DIALOGFRAGMENT_VERIFINAME);
    }

    @Override
    protected void init() {
        super.init();
        closeButton = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.ivClose));
	    closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
	    titleView = (TextView)contentView.findViewById(UIManager.getID(getActivity(), BnR.id.tvYhTitle));
	    titleView.setText("实名认证");
		// The close icon is wired to onClose but hidden, so closing depends on the child's
		// callbacks or the back key.
		closeButton.setVisibility(View.GONE);
        verifyFragment = VerifyNameFragment.newInstance();
        verifyFragment.setBackIntent(this);
        verifyFragment.setResultListener(this);
        verifyFragment.setMode(1);
        verifyFragment.setButtonText(title);
        verifyFragment.setTipTextOnly(message);
        // The child is placed into the content container and added to the back stack.
        getChildFragmentManager().beginTransaction().replace(
                UIManager.getID(getActivity(), BnR.id.yhFlContent),
                verifyFragment, "verifi_name_dialog").addToBackStack(null).commit();
    }
 	@Override
    protected void initDialog() {
        super.initDialog();
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // The back key is consumed while the dialog must not be cancelled
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Only ACTION_DOWN is checked; the matching ACTION_UP falls through to
                        // return false.
                        return !cancelable;
                    }
                    return false;
                }
            });
    }
	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	 private void setupViews() {
        closeButton = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.ivClose));
	    closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
	    titleView = (TextView)contentView.findViewById(UIManager.getID(getActivity(), BnR.id.tvYhTitle));
	    titleView.setText("实名认证");
		closeButton.setVisibility(View.GONE);
        verifyFragment = VerifyNameFragment.newInstance();
        verifyFragment.setBackIntent(this);
        verifyFragment.setResultListener(this);
        verifyFragment.setMode(1);
        verifyFragment.setButtonText(title);
        verifyFragment.setTipTextOnly(message);
        getChildFragmentManager().beginTransaction().replace(
                UIManager.getID(getActivity(), BnR.id.yhFlContent),
                verifyFragment, "verifi_name_dialog").addToBackStack(null).commit();
    }

    @Override
    public void onResult(int result) {
        if (result == 1) {
            resultCode = 1;
            onClose();
        } else if (result == 2) {
            resultCode = 2;
        }
    }

    @Override
    public void onCancelled() {
        resultCode = 0;
        onClose();
    }

    @Override
    public void back() {
        onClose();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.dismiss(resultCode);
        }
    }

    @Override
    public void showFragment(String tag) {
    
    }

    @Override
    public void onBackResult(int code, Bundle data) {
        
    }

    public void setDismissListener(OnVerifynameDismissListener listener) {
        this.dismissListener = listener;
    }

	public void setCloseFlag(int flag) {
		closeFlag = 1;
	}

	public void setTitle(String title) {
		this.title = title;
    }
	/**
	 * Unlike setTitle, this also pushes the text to the child if it already exists.
	 */
	public void updateTitle(String title) {
		this.title = title;
        if(verifyFragment!=null)
		verifyFragment.setButtonTextAndApply(this.title);
    }
	public void setMessage(CharSequence message) {
		this.message = message;
        if(verifyFragment!=null)
            verifyFragment.setTipText(message);
	}
	/**
	 * Only stores the text; it reaches the child the next time init runs.
	 */
	public void storeMessage(CharSequence message) {
		this.message = message;
	}
	
	
	public void setCancelableByBack(boolean cancelable) {
		this.cancelable = cancelable;
		
	}

}
