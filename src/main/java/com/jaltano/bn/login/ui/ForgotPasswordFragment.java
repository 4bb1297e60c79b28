/*
 * A password-reset screen where the user enters a phone number, requests a verification code, then
 * submits phone, code and new password to LoginControlle. setController must be called before
 * onCreate, since onCreate uses the controller at once. requestVerifyCode disables the send button
 * and passes this fragment as the CountdownCallback. onCountdown(1) then starts a once-per-second
 * countdown on a main-thread Handler, and any other result re-enables the button. onDestroy sets
 * the destroyed flag and removes pending ticks so the countdown stops.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

public final class ForgotPasswordFragment extends BaseFragment implements BnLoginBaseFragment, ILoginView.CountdownCallback {
    private ImageView backToLoginButton;
    private ImageView closeButton;
    EditText phoneEdit;
    EditText verifyCodeEdit;
    Button sendCodeButton;
    EditText passwordEdit;
    private Button submitButton;
    ImageView clearPhoneButton;
    ImageView clearPasswordButton;
    LoginControlle controller;

    private Handler handler;
    /**
     * Reset to false in init and set in onDestroy; the countdown runnable checks it to stop
     * rescheduling itself.
     */
    private boolean destroyed = false;
    /**
     * Seconds left on the send button; put back to 60 whenever a countdown ends.
     */
    private int countdown = 60;
    // 验证码倒计时，每秒刷新一次按钮文字，结束后恢复按钮
    private Runnable countdownRunnable = new Runnable() {


        @Override
        public void run() {
            try {
                // The decrement comes before display, so onCountdown shows "60s" and the first
                // tick shows "59s". At countdown 1 the tick gives 0, briefly sets "0s", fails the
                // check, and at once restores 60, clickability and the send text.
                countdown--;
                sendCodeButton.setText(countdown + "s");
                if (countdown > 0 && !destroyed) {
                    handler.postDelayed(this, 1000);
                    return;
                }
                // Also reached early if the fragment was destroyed mid-countdown, so the counter
                // is always back to 60 when the loop ends.
                countdown = 60;
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("发送验证码");
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    public ForgotPasswordFragment() {
    }

    /**
     * The arguments Bundle is empty and no controller is attached here; the caller must still call
     * setController before the fragment is created.
     */
    public static ForgotPasswordFragment newInstance() {
        Bundle args = new Bundle();

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentForgotPassword);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if setController was not called first, because controller is still null.
        controller.initForgotSqlEntity();
    }

    @Override
    protected final void init() {
        super.init();
        destroyed = false;
        // Bound to the main looper so the countdown's button updates run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Views are bound first because every listener registered next dereferences these fields.
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        backToLoginButton = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        closeButton = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        phoneEdit = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPhone));
        verifyCodeEdit = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtVerify));
        sendCodeButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnVerify));
        passwordEdit = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPassword));
        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLogin));
        clearPhoneButton = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivUnClear));
        clearPasswordButton = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPwClear));
    }

    private void bindListeners() {
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                requestVerifyCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                submitResetPassword();
            }
        });
        backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Goes back from this screen's tag to the "username_login" screen using the
                // SHOW_BACK animation type.
                controller.showFragment("forgot_password", "username_login", ILoginView.SHOW_BACK);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                controller.close();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds at least one character, so
                // clearing the text hides it again.
                if(phoneEdit.getText().length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(passwordEdit.getText().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                passwordEdit.setText("");
            }
        });
    }

    /**
     * Only checks that the trimmed phone is non-empty. The button is made unclickable before the
     * request so repeated taps can't send again; onCountdown decides when it becomes clickable.
     */
    private void requestVerifyCode() {
        hideKeyboard();
        if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        sendCodeButton.setClickable(false);
        controller.getVerifyFromForgot(phoneEdit.getText().toString().trim(), this);
    }

    final void hideKeyboard() {
        try {
            // "input_method" is the INPUT_METHOD_SERVICE name, and flag 2 is HIDE_NOT_ALWAYS. The
            // window token of each of the three fields is tried, so the keyboard is hidden
            // whichever field has focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService("input_method");
            imm.hideSoftInputFromWindow(this.phoneEdit.getWindowToken(), 2);
            imm.hideSoftInputFromWindow(this.verifyCodeEdit.getWindowToken(), 2);
            imm.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 2);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    private void submitResetPassword() {
        hideKeyboard();
        // The checks run in order (phone, code, password presence, then password format), and the
        // first failure shows its toast and stops the submit.
        if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (StringUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        if (StringUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            ToastUtils.show("请输入密码");
            return;
        }
        if (!StringUtils.isRealPassword(passwordEdit.getText().toString().trim())) {
            ToastUtils.show("密码只能为6-14位数字、英文和下划线");
            return;
        }

        // All three values are sent trimmed, so leading or trailing spaces in the password are
        // dropped, matching what was validated.
        controller.replacePassword(phoneEdit.getText().toString().trim(), verifyCodeEdit.getText().toString().trim(),
                passwordEdit.getText().toString().trim());
    }

    public final void setController(LoginControlle controller) {
        this.controller = controller;
    }

    @Override
    public final void onCountdown(int result) {
        // 1 starts the countdown: the current value (60) is shown at once and the first tick runs
        // one second later. Any other result restores the send button straight away.
        if (result == 1) {
            sendCodeButton.setText(countdown + "s");
            handler.postDelayed(countdownRunnable, 1000);
            return;
        }
        sendCodeButton.setClickable(true);
        sendCodeButton.setText("发送验证码");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Removes a tick still waiting in the queue; the destroyed flag covers a tick that is
        // already running and would otherwise post again.
        if (handler != null && countdownRunnable != null) {
            try {
                handler.removeCallbacks(countdownRunnable);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    @Override
    public final String getFragmentTag() {
        // Same tag that this fragment passes as the current screen when navigating back.
        return "forgot_password";
    }

    @Override
    public final boolean getInterceptKey(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled by this screen.
        return false;
    }

    @Override
    public final Fragment getMyFragment() {
        return this;
    }
}
