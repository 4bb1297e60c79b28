/*
 * Shows a real-name verification form with name and ID number inputs, submits them, and on success
 * reloads the account info before reporting the result. init caches the account info, fills the
 * views and wires the listeners, so mode, tip text and button text must be set before the view is
 * built if they are to shape the initial layout. Submitting validates the trimmed inputs, shows a
 * loading dialog and calls verifyName with a VerifyResultCallback. A success status leads to
 * refreshAccountInfo, whose AccountRefreshCallback ends in onVerifySuccess. Mode 0 closes through
 * the back intent, and any other mode reports codes to the result listener.
 */
package com.jaltano.bn.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.model.UserInfoModel;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

public final class VerifyNameFragment extends BaseFragment {
    ImageView closeIcon;
    /**
     * Used on success only when mode is 0; if it is null, success just shows the toast and stays
     * on this screen.
     */
    FragmentIntent backIntent;
    /**
     * 0 shows the account name, hides the action button and goes back on success; any other value
     * shows the action button and reports to resultListener instead. It is read once in bindViews,
     * so setMode must run before init.
     */
    int mode = 0;
    private Button submitButton;
    private Button actionButton;
    private TextView accountNameText;
    EditText realNameInput;
    EditText idNumberInput;
    ImageView helpIcon;
    /**
     * Receives 1 after a successful verification in non-zero mode, and 2 after any failed
     * verification whatever the mode.
     */
    ResultListener resultListener;
    TextView warningText;
    TextView hintText;
    private TextView noticeText;
    /**
     * When non-empty at bind time, it replaces the generated legal notice.
     */
    private CharSequence tipText;
    /**
     * Label for the action button, applied only when non-empty.
     */
    private String buttonText;
    private int pendingState;
    /**
     * Snapshot taken in init; VerifyResultCallback writes the verified name and ID into it before
     * the refresh.
     */
    AccountInfoEntity accountInfo;

    public static VerifyNameFragment newInstance() {
        // The argument bundle stays empty; the fragment is configured through the setters instead.
        Bundle args = new Bundle();
        VerifyNameFragment fragment = new VerifyNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.verify_name);
    }

    @Override
    protected final void init() {
        super.init();
        // Must be set before bindViews, which prefills the inputs from it.
        accountInfo = BnSdkData.getInstance().getAccountInfo();
        bindViews();
        bindListeners();
    }

    /**
     * 查找控件并显示初始内容
     */
    private void bindViews() {
        accountNameText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.account_name_text));
        realNameInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.real_name_input));
        idNumberInput = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.id_number_input));
        submitButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.submit_button));
        actionButton = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.action_button));
        helpIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.help_icon));
        closeIcon = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.close_icon));
        warningText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.warning_text));
        hintText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.hint_text));
        noticeText = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.notice_text));

        submitButton.setText("实名认证");
        warningText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);

        // 调整模式
        if (mode == 0) {
            actionButton.setVisibility(View.GONE);
            accountNameText.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            accountNameText.setVisibility(View.GONE);
        }

        // 设置提示语
        if (!TextUtils.isEmpty(tipText)) {
            noticeText.setText(tipText);
        } else {
            String limitHourWithTips = "";
            // Re-reads the cached info rather than using the field, and shadows the field inside
            // this branch.
            AccountInfoEntity accountInfo = BnSdkData.getInstance().getAccountInfo();
            // 未认证时长：大于 1 小时按小时显示，否则按分钟显示
            if (accountInfo != null && accountInfo.verify_v3 != null && !TextUtils.isEmpty(accountInfo.verify_v3
                    .not_verify_limit_hour)) {
                // Example: 2.5 gives "2.5小时"; 0.5 gives 0.5*60 = 30, so "30分钟"; exactly 1 falls to
                // the minute branch as "60分钟"; 0 or less leaves the text empty.
                double limitHourShowTips = Double.parseDouble(accountInfo.verify_v3.not_verify_limit_hour);
                if (limitHourShowTips > 1) {
                    limitHourWithTips = limitHourShowTips + "小时";
                } else if (limitHourShowTips <= 1 && limitHourShowTips > 0) {
                    limitHourWithTips = Double.valueOf(limitHourShowTips * 60).intValue() + "分钟";
                }
            }
            // 根据 BN_OPEN_TIMER 配置显示不同的提示语
            if (ManifestUtils.get(getActivity(), "BN_OPEN_TIMER").equals("true")) {
                noticeText.setText("根据国家相关法规，网游用户需要使用有效身份证件进行实名认证。");
            } else {
                noticeText.setText("根据国家相关法规，网游用户需要使用有效身份证件进行实名认证，未实名验证的用户会受到充值功能和" +
                        limitHourWithTips + "游戏时长限制。");
            }
            // Only the generated notice is recoloured; a custom tipText keeps the layout's own
            // colour.
            noticeText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR.color.text_warning)));
        }

        // 设置按钮文字
        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }

        // Submit is made clickable only when the channel login supplied a non-empty username;
        // otherwise the user is asked to log out and log in again.
        if (BnSdkData.getInstance().getChannelLoginEntity() != null && !TextUtils.isEmpty(BnSdkData.getInstance()
                .getChannelLoginEntity().username)) {
            submitButton.setClickable(true);

            if (getActivity() != null && getActivity().getResources() != null) {
                accountNameText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), 
                        BnR.color.text_normal)));
            }

            accountNameText.setText("您的游戏账号：" + BnSdkData.getInstance().getChannelLoginEntity().username);
        } else {
            // 如果获取用户名失败，让用户重新登录
            submitButton.setClickable(false);
            accountNameText.setText("获取用户信息失败，请重新退出登录");

            if (getActivity() != null && getActivity().getResources() != null) {
                accountNameText.setTextColor(getActivity().getResources().getColor(UIManager.getColor(getActivity(), BnR
                        .color.text_warning)));
            }
        }

        // Prefills data from an earlier verification; the ID is filled only when a name is present
        // too.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.real_name)) {
            realNameInput.setText(accountInfo.real_name);
            if (!TextUtils.isEmpty(accountInfo.real_id)) {
                idNumberInput.setText(accountInfo.real_id);
            }
        }
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        // Each listener keeps this fragment and calls back into its package-private members.
        submitButton.setOnClickListener(new SubmitClickListener(this));

        actionButton.setOnClickListener(new ActionClickListener(this));

        realNameInput.addTextChangedListener(new RealNameWatcher(this));

        helpIcon.setOnClickListener(new HelpClickListener(this));

        idNumberInput.addTextChangedListener(new IdNumberWatcher(this));

        closeIcon.setOnClickListener(new CloseClickListener(this));
    }


    final void submit() {
        hideKeyboard();

        // Both fields are checked after trimming, so whitespace-only input counts as empty and no
        // request is sent.
        if (TextUtils.isEmpty(realNameInput.getText().toString().trim())) {
            ToastUtils.show("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(idNumberInput.getText().toString().trim())) {
            ToastUtils.show("请输入身份证号码");
            return;
        }

        // VerifyResultCallback dismisses this dialog whatever the status.
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在认证");
        new UserInfoModel().verifyName(realNameInput.getText().toString().trim(), idNumberInput.getText().toString().trim(),
                new VerifyResultCallback(this));
    }


    /**
     * Runs only after a successful verification, reloading the account with the current login's
     * username and token; AccountRefreshCallback then calls onVerifySuccess.
     */
    final void refreshAccountInfo() {
        // 更新用户信息
        MainModel mainModel = new MainModel();
        String userName = LoginSDK.getInstance().getLoginData().username;
        String token = LoginSDK.getInstance().getLoginData().token;
        BnLog.d("VerifiNameFragment", "update user info after verify name");
        mainModel.getUserInfo(userName, token, new AccountRefreshCallback(this));
    }


    final void onVerifySuccess() {
        // The toast shows in both modes; only the follow-up depends on mode.
        ToastUtils.show("实名认证成功");
        if (mode == 0) {
            if (backIntent != null) {
                backIntent.back();
            }
        } else {
            if (resultListener != null) {
                resultListener.onResult(1);
            }
        }
    }


    final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService
                    (Context
                    .INPUT_METHOD_SERVICE);
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; both inputs are covered because either
            // one may hold focus.
            imm.hideSoftInputFromWindow(realNameInput.getWindowToken(), 2);
            imm.hideSoftInputFromWindow(idNumberInput.getWindowToken(), 2);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Keeps the soft keyboard from staying open after the form is gone.
        hideKeyboard();
    }


    public final void setButtonText(String text) {
        // Only stores the text; it takes effect the next time bindViews runs.
        this.buttonText = text;
    }


    /**
     * Needs the views to be bound already, since actionButton is used directly; an empty value is
     * stored but leaves the current label in place.
     */
    public final void setButtonTextAndApply(String text) {
        this.buttonText = text;
        if (!TextUtils.isEmpty(this.buttonText)) {
            actionButton.setText(this.buttonText);
        }
    }


    /**
     * Needs bound views as well; an empty value is stored but does not clear the notice already
     * shown.
     */
    public final void setTipText(CharSequence tipText) {
        this.tipText = tipText;
        if (!TextUtils.isEmpty(this.tipText)) {
            noticeText.setText(this.tipText);
        }
    }


    public final void setTipTextOnly(CharSequence tipText) {
        // Only stores the text, so it applies when bindViews next runs.
        this.tipText = tipText;
    }


    public final void setBackIntent(FragmentIntent intent) {
        this.backIntent = intent;
    }


    public final void setDefaultMode(int mode) {

    }


    public final void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }


    public final void setMode(int mode) {
        this.mode = mode;
    }
}
