/*
 * Lets the user bind a phone number to the logged-in account, or unbind it when the account
 * already has one, by requesting an SMS code and then submitting the phone and code. init loads
 * the login credentials and account info, then finds the views, fills them and attaches listeners,
 * in that order. bindMode is chosen once in refreshViews and then drives the labels, the SMS
 * request, the numeric mode sent on submit and how local data is updated on success. The send-code
 * countdown runs on a main-looper Handler and shares the countdown and destroyed fields.
 */
package com.jaltano.bn.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.model.UserInfoModel;
import com.jaltano.bn.utils.BindingPhoneHintHelper;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

public final class BindPhoneFragment extends BaseFragment  {
    /**
     * Sends the SMS-code and bind/unbind requests; results come back through callbacks.
     */
    UserInfoModel userModel;
    /**
     * Credentials from LoginSDK; submitBinding does nothing while this is null, and its phone and
     * type fields are rewritten after a successful request.
     */
    SqlDataEntity loginData;
    private TextView tipView;
    EditText phoneInput;
    EditText codeInput;
    Button sendCodeButton;
    private Button bindButton;
    private TextView accountText;
    private int retryCount;
    /**
     * A non-empty tel_num here switches the screen into unbind mode.
     */
    private AccountInfoEntity accountInfo;
    /**
     * Holds "bind" or "unbind"; submitBinding rejects any other value.
     */
    String bindMode = "bind";
  //绑定||解绑
    private boolean destroyed = false;
    /**
     * Seconds left on the send-code button; put back to 60 when a countdown ends.
     */
    private int countdown = 60;
    Handler handler;
    /**
     * Optional; only set through setFragmentIntent, and used to navigate back after a successful
     * request.
     */
    FragmentIntent fragmentIntent;
    ImageView closeIcon;
    public static BindPhoneFragment newInstance() {
        Bundle b = new Bundle();
        BindPhoneFragment f = new BindPhoneFragment();
        f.setArguments(b);
        return f;
    }
    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.FLOAT_BINDING);
    }
    @Override
    protected void init() {
        super.init();
        // Cleared here so a countdown started after this init keeps ticking.
        destroyed = false;
        userModel = new UserInfoModel();
        loginData = LoginSDK.getInstance().getLoginData(); //获取手机登录凭证和用户名密码
        accountInfo = BnSdkData.getInstance().getAccountInfo();

        // Views must be looked up first because refreshViews and bindListeners dereference them.
        initViews();
        refreshViews();
        bindListeners();

    }
    private void initViews() {
        tipView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.tvHintYh));
        phoneInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.edtPhone));
        codeInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.edtCode));
        sendCodeButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.btnCode));
        bindButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.btnSure));
        accountText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.tvUsername));
        closeIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.ivClear));
    }
    private void refreshViews() {
        if (loginData != null && !TextUtils.isEmpty(loginData.username)) {
            bindButton.setClickable(true);
            if(getActivity() != null && getActivity().getResources() != null) {
                accountText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.color.black)));
            }
            accountText.setText("您的游戏账号："+loginData.username);
        } else {
            bindButton.setClickable(false);
            if(getActivity() != null && getActivity().getResources() != null) {
                accountText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.color.hintRed)));
            }
            accountText.setText("获取用户信息失败，请重新退出登录");
        }

        tipView.setText("为了您的账号安全，请绑定手机号码");
        bindButton.setText("绑定");
        // In unbind mode the phone field is filled with the bound number and made unfocusable, so
        // the code request and unbind act on that number; this setText runs before the TextWatcher
        // is attached, so it does not touch the button state.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.tel_num)) { //已绑定手机
            tipView.setText("请牢记您的账号，解绑手机后不能再使用手机号登录");
            bindButton.setText("解绑");
            bindMode = "unbind";
            phoneInput.setText(accountInfo.tel_num);
            phoneInput.setFocusable(false);
            phoneInput.setFocusableInTouchMode(false);
        }
    }
    private void bindListeners() {
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsCode();
            }

        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBinding();
            }
        });
        // Once the phone text changes, this overrides the clickable state set in refreshViews: the
        // button is enabled for any non-empty text, even if loading the username failed.
        phoneInput.addTextChangedListener(new TextWatcher() { //输入手机号,登录按钮变亮
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    bindButton.setClickable(true);
                } else {
                    bindButton.setClickable(false);
                }

            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

    }

    /**
     * Rejects an empty trimmed phone, then disables the button and shows "60 s" before the request
     * goes out; the callback starts the countdown one second later whatever result it receives.
     */
    private void requestSmsCode() {
        hideKeyboard();
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }
        sendCodeButton.setClickable(false); //发送验证码按钮变灰
        sendCodeButton.setText("60 s");
        // A main-looper handler makes countdownTask update the button on the UI thread even if the
        // callback arrives on another thread.
        handler=new Handler(Looper.getMainLooper());
        userModel.sendMessage(phoneInput.getText().toString().trim(), bindMode, new UserInfoModel.SendMessageCallBack() {
            @Override
            public void finish(int result, String info) {
                handler.postDelayed(countdownTask, 1000L);
            }
        });

    }

    /**
     * Any failure, such as the fragment no longer having an activity, is logged instead of being
     * thrown.
     */
    void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Checks run in order: phone, code, mode, loginData; only after all pass is the loading dialog
     * shown, and it is dismissed first thing in the callback.
     */
    private void submitBinding() {
        hideKeyboard();
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            ToastUtils.show("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            ToastUtils.show("请输入验证码");
            return;
        }

        int mode;
        if ("bind".equals(bindMode)) {
            // The request takes a number: bind maps to 1 and unbind maps to 2.
            mode = 1;
        } else if ("unbind".equals(bindMode)) {
            mode = 2;
        } else {
            ToastUtils.show("获取手机信息错误，请重新登录");
            return;
        }

        if(loginData == null){
            return;
        }

        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext,
                "正在处理请求");
        userModel.bindPhone(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(),
                loginData, mode, new UserInfoModel.BindPhoneCallBack() {
                    @Override
                    public void finish(int result, String info, String phoneNumber) {
                    	BnLog.d("BindingPhoneFragment","binding phone resuly: " +result+ "    " +info + "   " + phoneNumber);
                        BnLoadingDialog.getInstance().dismiss();
                        // Result 1 means success; the local credentials, the stored user record
                        // and the shared account info are all updated so that later screens see
                        // the new phone state.
                        if (result == 1) {

                            if ("bind".equals(bindMode)) {
                                loginData.phone = phoneNumber;
                                UserInfoService.updataPhone(loginData.username, loginData.phone);
                                if(BnSdkData.getInstance().getAccountInfo()!=null) BnSdkData.getInstance().getAccountInfo().tel_num = phoneNumber;
                                ToastUtils.show("绑定成功");
                                // After a bind, the binding reminder stored for this username is
                                // cleared.
                                BindingPhoneHintHelper.clear(LoginSDK.getInstance().getLoginData().username);
                            } else if ("unbind".equals(bindMode)) {
                                loginData.phone = null;
                                // Unbinding also resets the login type to "0" along with clearing
                                // the phone.
                                loginData.type = "0";
                                UserInfoService.updataPhone(loginData.username, loginData.phone);
                                if(BnSdkData.getInstance().getAccountInfo()!=null) BnSdkData.getInstance().getAccountInfo().tel_num = null;
                                ToastUtils.show("解绑成功");
                            }
                            if(fragmentIntent != null){//如果不带这个意图页面,如果要用的话,需要通过setFragmentIntent()传入
                                fragmentIntent.back();
                            }

                        }else {
                            // The failure toast pairs a bind or unbind label with the info text
                            // returned by the request.
                            ToastUtils.showMix(bindMode.equals("bind")?"绑定失败":"解绑失败", info);
                        }

                    }
                });

    }

    public void onStatusChanged(int status) {
     }

    public void setFragmentIntent(FragmentIntent fragmentIntent) {
        this.fragmentIntent = fragmentIntent;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        destroyed = true;
    }

    /**
     * Each run lowers countdown and shows it. Starting from 60, the first run (one second after
     * the callback) shows "59 s"; when countdown reaches 0, "0 s" is replaced at once by the
     * send-code label, countdown goes back to 60 and the button is clickable again.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                countdown--;
                sendCodeButton.setText(countdown + " s");

                // Stops at zero, or early once the fragment is destroyed, and in both cases the
                // button is restored instead of being rescheduled.
                if (countdown > 0 && !destroyed) {
                    handler.postDelayed(this, 1000L);
                } else {
                    countdown = 60;
                    sendCodeButton.setClickable(true);
                    sendCodeButton.setText("发送验证码");
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };
}
