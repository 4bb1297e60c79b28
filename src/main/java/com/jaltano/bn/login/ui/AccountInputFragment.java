/*
 * Shared credential form for both login and register, chosen by the tag argument. The tag sets the
 * button label and is passed back with the trimmed username and password when the button is
 * pressed. Clear icons follow whether each field has text and empty the field when tapped. The
 * controller is consulted only in init, for a username prefill. The listener is read at click
 * time, so without one the button only hides the keyboard.
 */
package com.jaltano.bn.login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.BnUsernameLogin;
import com.jaltano.sdk.utils.UIManager;

/**
 * 账号密码输入页，"login"为登录，"register"为注册，确定后交给BnUsernameLogin处理
 */
public final class AccountInputFragment extends BaseFragment {
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView clearUsernameIcon;
    private ImageView clearPasswordIcon;
    private Button sureButton;

    private BnUsernameLogin listener;
    private LoginControlle controller;
    /**
     * Read from the arguments in init; any value other than register, including null, labels the
     * button as login.
     */
    private String tag;

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentUsernameChild);
    }

    @Override
    protected final void init() {
        super.init();
        // getArguments() must not be null here, or init throws; a missing tag key gives null,
        // which means a login label and no prefill.
        tag = getArguments().getString("tag");
        usernameInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtUsername));
        passwordInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPassword));
        clearUsernameIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivUnClear));
        clearPasswordIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPwClear));
        sureButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLogin));

        sureButton.setText("register".equals(tag) ? "注册" : "登录");
        // 从账号列表登录失败进入时，带上该账号
        if ("login".equals(tag) && controller != null && "user_login".equals(controller.getOldTag())
                && controller.getUserSqlEntity() != null && !TextUtils.isEmpty(controller.getUserSqlEntity().username)) {
            usernameInput.setText(controller.getUserSqlEntity().username);
        }
        // Listeners are bound after the prefill, so the setText above does not reach the watchers,
        // and the username clear icon keeps the visibility set by the layout until the next edit.
        bindListeners();
    }

    private void bindListeners() {
        usernameInput.addTextChangedListener(new ClearIconWatcher(usernameInput, clearUsernameIcon));
        passwordInput.addTextChangedListener(new ClearIconWatcher(passwordInput, clearPasswordIcon));
        clearUsernameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                usernameInput.setText("");
            }
        });
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                passwordInput.setText("");
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                hideKeyboard();
                if (listener != null) {
                    // Both values are trimmed, so whitespace-only input reaches the listener as an
                    // empty string; no validation happens in this class.
                    listener.sure(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), tag);
                }
            }
        });
    }

    private void hideKeyboard() {
        // Any failure here, such as getActivity() returning null after the fragment is detached,
        // is logged, and the click still goes on to the listener.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Receives sure(username, password, tag) on every press of the button.
     */
    public final void setListener(BnUsernameLogin listener) {
        this.listener = listener;
    }

    /**
     * Read only in init, so it must be set before init runs for the account-list prefill to
     * happen.
     */
    public final void setController(LoginControlle controller) {
        this.controller = controller;
    }
}
