/*
 * Final page of quick registration. init reads the controller's quick-register entry and shows its
 * username and password. The enter button passes result 1 with no message to the controller. The
 * page identifies itself to the login container as register_finish and never intercepts keys.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.UIManager;

/**
 * 快速注册完成界面：展示生成的账号密码，进入游戏
 */
public final class RegisterFinishFragment extends BaseFragment implements BnLoginBaseFragment {
    private TextView accountText;
    private TextView passwordText;
    private Button enterButton;
    /**
     * Must be set before init, which calls getFastSqlEntity on it without a null check.
     */
    LoginControlle controller;

    public static RegisterFinishFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFinishFragment fragment = new RegisterFinishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentRegisterFinish);
    }

    @Override
    protected final void init() {
        super.init();
        accountText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvUsername));
        // The password is shown in the view with the edtPassword id, cast to a TextView.
        passwordText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtPassword));
        enterButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLogin));

        SqlDataEntity entity = controller.getFastSqlEntity();
        // With a null entry both views keep their layout text, and the enter button is still wired
        // below.
        if (entity != null) {
            accountText.setText(entity.username);
            passwordText.setText(entity.password);
        }
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passes 1 and a null message to the controller's fastEnterResult.
                controller.fastEnterResult(1, null);
            }
        });
    }

    public final void setController(LoginControlle controller) {
        this.controller = controller;
    }

    @Override
    public final String getFragmentTag() {
        return "register_finish";
    }

    @Override
    public final boolean getInterceptKey(int keyCode, KeyEvent event) {
        // Returning false leaves every key press, including back, to the container.
        return false;
    }

    @Override
    public final Fragment getMyFragment() {
        return this;
    }
}
