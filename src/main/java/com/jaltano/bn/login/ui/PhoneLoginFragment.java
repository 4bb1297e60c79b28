/*
 * Phone-number login page: the user types a number and the Next button sends it to the controller.
 * The other views go back to main_login, close the flow, start a fast login or open
 * username_login. onCreate prepares the controller's phone entity; init finds the views, may
 * prefill the number from the user entity and attaches the listeners. Each listener is a separate
 * class that holds this fragment and reads the package-visible fields at event time, so the
 * controller must be set before the page is created.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 手机号界面
 */
public final class PhoneLoginFragment extends BaseFragment implements BnLoginBaseFragment {

    private ImageView backIcon, closeIcon;
    /**
     * Package-visible so PhoneSubmitClickListener can read and trim the typed number.
     */
    EditText phoneInput;
    private Button submitButton;
    private RelativeLayout fastLoginLayout, usernameLoginLayout;
    ImageView clearPhoneIcon;
    /**
     * Shared controller, set by LoginDialogFragment right after newInstance. The back, close,
     * fast, username and submit listeners check it for null and show a retry toast instead of
     * acting.
     */
    LoginControlle loginController;

    /**
     * 创建手机号界面实例
     */
    public static PhoneLoginFragment newInstance() {
        // An empty Bundle; the page takes all its state from the controller.
        Bundle args = new Bundle();
        PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
        phoneLoginFragment.setArguments(args);
        return phoneLoginFragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentPhoneLogin);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is set before LoginDialogFragment commits this page, so this normally
        // runs; without a controller the phone entity is not prepared.
        if (loginController != null){
            loginController.initPhoneSqlEntity();
        }
    }




    @Override
    protected final void init() {
        super.init();
        backIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        closeIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        phoneInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPhone));
        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnNext));
        fastLoginLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlFast));
        usernameLoginLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlUser));
        clearPhoneIcon = (ImageView)mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClear));
        // The number is prefilled only when the controller's old tag is user_login and its user
        // entity holds a non-empty phone. LoginDialogFragment stores the top page's tag as the old
        // tag on each back press.
        if (loginController != null && "user_login"
                .equals(loginController.getOldTag()) && loginController.getUserSqlEntity() != null && !TextUtils.isEmpty(loginController.getUserSqlEntity().phone)) {
            phoneInput.setText(loginController.getUserSqlEntity().phone);
        }
        bindClickListeners();
    }

    private void refreshViews(){
        backIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivBack));
        closeIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        phoneInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPhone));
        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnNext));
        fastLoginLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlFast));
        usernameLoginLayout = (RelativeLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rlUser));
        clearPhoneIcon = (ImageView)mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClear));
        if (loginController != null && "user_login"
                .equals(loginController.getOldTag()) && loginController.getUserSqlEntity() != null&& !TextUtils.isEmpty(loginController.getUserSqlEntity().phone)) {
            phoneInput.setText(loginController.getUserSqlEntity().phone);
        }
    }

    private void bindClickListeners() {
        // All seven handlers are separate objects given this fragment, so they see the field
        // values at event time rather than at binding.
        submitButton.setOnClickListener(new PhoneSubmitClickListener(this));
        backIcon.setOnClickListener(new PhoneBackClickListener(this));
        closeIcon.setOnClickListener(new PhoneCloseClickListener(this));
        fastLoginLayout.setOnClickListener(new PhoneFastLoginClickListener(this));
        usernameLoginLayout.setOnClickListener(new PhoneUsernameLoginClickListener(this));
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        clearPhoneIcon.setOnClickListener(new ClearPhoneClickListener(this));
    }

    private void submitPhone() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }

        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            ToastUtils.show("请输入正确的手机号码");
        } else {
            if (loginController != null) {
                loginController.enterSendMessage(phoneInput.getText().toString().trim());
            }else {
                ToastUtils.show("系统操作失败，请退出后重试");
            }

        }
    }

    private void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    public final void setLoginController(LoginControlle loginController) {
        this.loginController = loginController;
    }

    @Override
    public final String getFragmentTag() {
        // LoginDialogFragment matches this tag to replace this page with user_login when it was
        // the only page on the stack.
        return "phone_login";
    }

    @Override
    public final boolean getInterceptKey(int keyCode, KeyEvent keyEvent) {
        // Never consumes keys, which leaves back to the dialog.
        return false;
    }

    @Override
    public final Fragment getMyFragment() {
        // The dialog commits this object as the child fragment.
        return this;
    }
}
