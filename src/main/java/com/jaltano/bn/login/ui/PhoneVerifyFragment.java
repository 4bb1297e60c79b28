/*
 * Handles the verification-code step after a phone number has been chosen. init shows the phone
 * number the controller holds and requests a code at once, and the send button can request
 * another. The controller reports each send outcome through onResult, which stores the code type
 * the server used. On success it starts a once-per-second countdown on the main thread that keeps
 * the send button blocked until the count reaches zero. Submitting passes the stored type and the
 * trimmed code to the controller, and onDestroy stops the countdown.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 手机验证码界面：进入时发送验证码，输入验证码后登录（未注册的手机号注册并登录）
 */
public final class PhoneVerifyFragment extends BaseFragment implements BnLoginBaseFragment, ILoginView.ResultCallback {
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView phoneText;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button submitButton;
    /**
     * Must be set before init, which dereferences it without a null check.
     */
    LoginControlle controller;

    // 验证码类型，发送后为服务器实际使用的类型（smslogin或smsreg）
    private String verifyType = "smslogin";
    /**
     * Created on the main looper in init, so countdown ticks update views on the UI thread.
     */
    private Handler handler;
    /**
     * Set in onDestroy so that a tick which is already running does not schedule another.
     */
    private boolean destroyed = false;
    /**
     * Seconds remaining; reset to 60 when a countdown ends, so the next successful send starts
     * from the full count again.
     */
    private int countdown = 60;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: the first tick shows 59s. The tick that reaches 0 briefly sets 0s, then
                // falls through to restore the label and re-enable the button.
                countdown--;
                sendCodeButton.setText(countdown + "s");
                if (countdown > 0 && !destroyed) {
                    handler.postDelayed(this, 1000);
                    return;
                }
                countdown = 60;
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("发送验证码");
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    public static PhoneVerifyFragment newInstance() {
        Bundle args = new Bundle();
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentPhoneVerify);
    }

    @Override
    protected final void init() {
        super.init();
        destroyed = false;
        handler = new Handler(Looper.getMainLooper());
        backIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        closeIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        phoneText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPhone));
        codeInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtVerify));
        sendCodeButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnVerify));
        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLogin));

        if (controller.getPhoneSqlEntity() != null) {
            phoneText.setText(controller.getPhoneSqlEntity().phone);
        }
        bindListeners();
        // A code is requested as soon as the page opens, so the send button starts out unclickable
        // until onResult answers.
        sendCode();
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Back returns to phone_login using the SHOW_BACK mode from ILoginView.
                controller.showFragment("phone_verify", "phone_login", ILoginView.SHOW_BACK);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                controller.close();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                sendCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                submitCode();
            }
        });
    }

    private void sendCode() {
        // Blocks repeat taps until onResult either starts the countdown or re-enables the button.
        sendCodeButton.setClickable(false);
        // Always requests smslogin; the type the server actually used comes back as the action
        // argument of onResult.
        controller.sendMessage("smslogin", this);
    }

    private void submitCode() {
        hideKeyboard();
        // Empty or whitespace-only input stops here with a toast, and nothing is sent.
        if (StringUtils.isEmpty(codeInput.getText().toString().trim())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        // verifyType stays smslogin until a send result arrives, and after that it holds whatever
        // action the latest result carried.
        controller.verifyFromPhone(verifyType, codeInput.getText().toString().trim());
    }

    /**
     * 发送验证码的结果，成功时开始60秒倒计时
     */
    @Override
    public final void onResult(String action, int result, String msg) {
        // The type is stored even on failure, so a later submit uses the last reported type.
        verifyType = action;
        // Only result 1 counts as success; any other value re-enables sending at once.
        if (result == 1) {
            // The full count is shown immediately, and the first tick one second later shows 59s.
            sendCodeButton.setText(countdown + "s");
            handler.postDelayed(countdownRunnable, 1000);
            return;
        }
        sendCodeButton.setClickable(true);
        sendCodeButton.setText("发送验证码");
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    public final void setController(LoginControlle controller) {
        this.controller = controller;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (handler != null) {
            // Removing the callbacks drops any queued tick; the destroyed flag covers a tick that
            // is already executing.
            handler.removeCallbacks(countdownRunnable);
        }
    }

    @Override
    public final String getFragmentTag() {
        return "phone_verify";
    }

    @Override
    public final boolean getInterceptKey(int keyCode, KeyEvent event) {
        // Never consumes keys, so the container handles every key press, including back, itself.
        return false;
    }

    @Override
    public final Fragment getMyFragment() {
        return this;
    }
}
