/*
 * Runs an in-app screen where a logged-in user changes their password. init reads the cached login
 * record, shows the account name and fills in the three password fields and their clear icons,
 * then wires the submit button to attemptChangePassword. That method checks the input locally and,
 * only if every check passes, calls UserInfoModel.replacePassword behind a loading dialog. On
 * success the returned record is saved to the local user store and the host is told through
 * fragmentIntent. The hasOldPassword flag is shared between init and submit: it decides whether
 * the old password comes from the cached record or from what the user typed.
 */
package com.jaltano.bn.bnfloat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

public final class ChangePasswordFragment extends BaseFragment {
    /**
     * Host callback set through setFragmentIntent; when it is null a successful change still saves
     * and toasts but reports nothing back.
     */
    FragmentIntent fragmentIntent;

    EditText newPasswordInput;
    EditText oldPasswordInput;
    EditText confirmPasswordInput;
    private TextView usernameText;
    ImageView clearNewIcon;
    ImageView clearOldIcon;
    ImageView clearConfirmIcon;
    private Button submitButton;
    SqlDataEntity loginData;
    /**
     * Set to true in init when the cached login record already holds a password;
     * attemptChangePassword then uses that stored value in place of the old-password field's text.
     */
    boolean hasOldPassword = false;

    /**
     * Attaches an empty argument Bundle, so the fragment takes no parameters and reads everything
     * from LoginSDK in init.
     */
    public static ChangePasswordFragment newInstance() {
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The layout id is looked up at runtime through UIManager from a BnR name rather than a
     * compiled R constant.
     */
    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentFloatForget);
    }

    /**
     * Reads the login record once, and that copy is used for all later checks and for the request.
     * Every view is then looked up through UIManager ids, so a layout missing any of these ids
     * fails here on first use.
     */
    @Override
    protected void init() {
        super.init();
        loginData = LoginSDK.getInstance().getLoginData();
        usernameText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvUsername));
        oldPasswordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPassword));
        newPasswordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtNewPassword));
        confirmPasswordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtSuerPassword));

        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnSure));
        clearOldIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPwClear));
        clearNewIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivNpwClear));
        clearConfirmIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivUpwClear));

        // username
        if (loginData == null || TextUtils.isEmpty(loginData.username)) {
            // 获取用户信息失败
            BnBugCrashUtils.uploadEvent("个人中心-个人中心修改密码获取用户名失败", "个人中心原生修改密码页面，获取用户名失败，无法正常显示提示用户当前的用户名");
            // With no username the account line turns red and shows an error; the submit button's
            // clickable state is set before its listener is attached below.
            submitButton.setClickable(false);
            usernameText.setText("获取用户信息失败，请退出重新登录");
            if (getActivity() != null && getActivity().getResources() != null) {
                usernameText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.Color2.hintRed)));
            }
        } else {
            submitButton.setClickable(true);
            usernameText.setText("您的游戏账号：" + loginData.username);
            if (getActivity() != null && getActivity().getResources() != null) {
                usernameText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.Color2.black)));
            }
        }

        // password
        if (loginData != null && !TextUtils.isEmpty(loginData.password)) {
            oldPasswordInput.setFocusable(false);
            oldPasswordInput.setText("****** (旧密码)");
            hasOldPassword = true;
        } else {
            oldPasswordInput.setFocusable(true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
            }
        });
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field
                // does not shift width as text comes and goes.
                if (!TextUtils.isEmpty(oldPasswordInput.getText().toString())) {
                    clearOldIcon.setVisibility(View.VISIBLE);
                } else {
                    clearOldIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearOldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordInput.setText("");
            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
                    clearNewIcon.setVisibility(View.VISIBLE);
                } else {
                    clearNewIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearNewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordInput.setText("");
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                    clearConfirmIcon.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearConfirmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.setText("");
            }
        });
    }

    /**
     * Repeats init's view lookup and its username and old-password branches on the current
     * loginData, without attaching any listeners.
     */
    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        usernameText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvUsername));
        oldPasswordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPassword));
        newPasswordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtNewPassword));
        confirmPasswordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtSuerPassword));

        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnSure));
        clearOldIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPwClear));
        clearNewIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivNpwClear));
        clearConfirmIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivUpwClear));

        // username
        if (loginData == null || TextUtils.isEmpty(loginData.username)) {
            // 获取用户信息失败
            BnBugCrashUtils.uploadEvent("个人中心-个人中心修改密码获取用户名失败", "个人中心原生修改密码页面，获取用户名失败，无法正常显示提示用户当前的用户名");
            submitButton.setClickable(false);
            usernameText.setText("获取用户信息失败，请退出重新登录");
            if (getActivity() != null && getActivity().getResources() != null) {
                usernameText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.Color2.hintRed)));
            }
        } else {
            submitButton.setClickable(true);
            usernameText.setText("您的游戏账号：" + loginData.username);
            if (getActivity() != null && getActivity().getResources() != null) {
                usernameText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.Color2.black)));
            }
        }

        // password
        if (loginData != null && !TextUtils.isEmpty(loginData.password)) {
            oldPasswordInput.setFocusable(false);
            oldPasswordInput.setText(loginData.password + " (旧密码)");
            hasOldPassword = true;
        } else {
            oldPasswordInput.setFocusable(true);
        }
    }

    /**
     * Attaches the same submit handler, watchers and clear-icon handlers as init. Each call adds
     * another TextWatcher to every field instead of replacing the ones already there.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
            }
        });
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(oldPasswordInput.getText().toString())) {
                    clearOldIcon.setVisibility(View.VISIBLE);
                } else {
                    clearOldIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearOldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordInput.setText("");
            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
                    clearNewIcon.setVisibility(View.VISIBLE);
                } else {
                    clearNewIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearNewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordInput.setText("");
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                    clearConfirmIcon.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearConfirmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.setText("");
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns, so the user
     * sees one problem at a time. All values are trimmed first, so a confirm entry of "abc_123 "
     * matches a new entry of "abc_123". The keyboard is hidden before any toast appears.
     */
    private void attemptChangePassword() {
        // 密码格式校验
        hideKeyboard();

        if (TextUtils.isEmpty(oldPasswordInput.getText().toString().trim())) {
            ToastUtils.show("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(newPasswordInput.getText().toString().trim())) {
            ToastUtils.show(("请输入新密码"));
            return;
        }
        if (TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())) {
            ToastUtils.show(("请确认密码"));
            return;
        }

        // The format rule belongs to StringUtils.isRealPassword; the toast text states the 6 to 14
        // character limit that users are told.
        if (!StringUtils.isRealPassword(newPasswordInput.getText().toString().trim())) {
            ToastUtils.show(("密码只能为6-14位数字、英文和下划线"));
            return;
        }
        // The confirm check runs only after the format check, so a short new password gets the
        // format toast even if the two entries differ.
        if (!confirmPasswordInput.getText().toString().trim().equals(newPasswordInput.getText().toString().trim())) {
            ToastUtils.show(("两次密码不相同，请重新输入"));
            return;
        }

        // 新密码不与旧密码相同
        if (!hasOldPassword) {
            if (oldPasswordInput.getText().toString().trim().equals(newPasswordInput.getText().toString().trim())) {
                ToastUtils.show("新密码与旧密码不能相同");
                return;
            }
        } else {
            // 用sql里的数据
            if (loginData.password.equals(newPasswordInput.getText().toString().trim())) {
                ToastUtils.show("新密码与旧密码不能相同");
                return;
            }
        }

        // The dialog is tied to the SDK's loginContext rather than this fragment's activity. It is
        // dismissed inside the callback, so any result path closes it.
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在修改密码");
        UserInfoModel infoModel = new UserInfoModel();
        // Sends the same old value that the comparison above used: the stored password when one
        // exists, otherwise the trimmed field text.
        String oldPassword = hasOldPassword ? loginData.password : oldPasswordInput.getText().toString().trim();
        infoModel.replacePassword(loginData, oldPassword, newPasswordInput.getText().toString().trim(), new UserInfoModel.ReplacePwCallBack() {
            @Override
            public void finish(SqlDataEntity data, int resCode, String msg) {
                BnLog.d("FloatForgetFragment", "change password result: " + resCode + "   " + msg);
                BnLoadingDialog.getInstance().dismiss();
                // Only resCode 1 counts as success. Any other code shows the server message
                // through showMix and leaves the local store and host untouched.
                if (resCode == 1) {
                    // Updates the local user row if one exists for the returned username,
                    // otherwise inserts it, so exactly one row per username is kept either way.
                    if (UserInfoService.isHaveUser(data.username)) {
                        UserInfoService.updateFromUsername(data);
                    } else {
                        UserInfoService.insertAll(data);
                    }
                    ToastUtils.show("修改密码成功");
                    if (fragmentIntent != null) {
                        // Reports code 1 with no data to the host; the caller decides what to do
                        // next.
                        fragmentIntent.onBackResult(1, null);
                    }
                } else {
                    ToastUtils.showMix("修改密码失败", msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, while the view references are still held, so the three
        // window tokens can still be read.
        hideKeyboard();
    }

    /**
     * Any failure is caught and logged, for example getActivity() returning null once the fragment
     * is detached or a view not yet bound. That way a destroy or submit never crashes on keyboard
     * handling.
     */
    void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. A token is
            // passed for each field so the call does not depend on which one has focus.
            imm.hideSoftInputFromWindow(oldPasswordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return;
    }

    /**
     * Should be called by the host before a change can finish; the reference is read only inside
     * the success callback.
     */
    public void setFragmentIntent(FragmentIntent fragmentIntent) {
        this.fragmentIntent = fragmentIntent;
    }

}
