/*
 * Decides whether a payment may go ahead and reports through PayVerifyCallback with code 1 and a
 * success text, or code 2 and a reason. For type 3, checkPayment needs account info. When the user
 * is not yet verified, it opens the real-name flow and continues only if the listener reports
 * level 1. queryVerifyInfo then sends params to UserInfoModel.verifyNameLimit and maps the
 * returned code to success, a blocking dialog or failure. setCallback must come before
 * checkPayment, because results are dropped while the callback is null.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.model.UserInfoModel;
import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.bn.verifyname.entity.VerifyResult;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.ui.OnVerifynameDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ToastUtils;

import java.util.HashMap;

public final class PayVerifyManager {
	private Context context;

	private HashMap<String, String> params;

	private PayVerifyCallback callback;

	public PayVerifyManager(Context context, HashMap<String, String> params) {
		this.context = context;
		this.params = params;
	}

	/**
	 * Type 3 is recharge, as the check in queryVerifyInfo notes; any other type skips the account
	 * and verification checks.
	 */
	public final void checkPayment(final int type) {
		if (type == 3) {
			if (BnSdkData.getInstance().getAccountInfo() == null) {
				this.notifyFailure("支付认证异常，请稍后重试");
				return;
			}
			if (!RealNameManager.getInstance().isVerified()) {
				VerifyNameConfig config = new VerifyNameConfig();                  //定义一个认证的配置类
				config.setListener(new LevelSelectListener() {
					@Override
					public void onResult(int level) {
						if (level == 1) {
							queryVerifyInfo(type);
						} else {
							notifyFailure("支付失败");
						}
					}
				});
				RealNameManager.getInstance().showRnFromPay(context, config);  //显示实名认证
				// Returning here means the limit query runs only from the listener, after
				// verification.
				return;
			}
		}
		this.queryVerifyInfo(type);
	}

	private void queryVerifyInfo(final int type) {
		UserInfoModel userInfoModel = new UserInfoModel();
		userInfoModel.verifyNameLimit(this.params, new UserInfoModel.VerifiNameLimitCallBack() {
			@Override
			public void finish(int code, final String message, VerifyResult data) {
				if (type == 3) {                      //判断如果是充值
					if (code == 1) {
						notifySuccess();                                      //成功
					} else if (code == 2) {
						// Code 2 shows the server message in a dialog on payContext. Only the
						// right button closes it and reports failure with that message; the left
						// one does nothing.
						final BnHintDialog dialog = new BnHintDialog(BnSdkStateManager.getInstance().payContext);
						dialog.setData(message, "暂不充值");
						dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
							@Override
							public void clickLeft() {

							}

							@Override
							public void clickRight() {
								dialog.dissmiss();
								notifyFailure("充值失败，" + message);
							}
						});
						dialog.show();
					} else {
						notifyFailure("充值失败，" + message);
					}
					return;
				}
				// For other types verifyNameSwitch is null here, so code 1 with data ends in
				// handleResult(0, null), which reports success; any other outcome fails.
				if (code == 1 && data != null) {
					String verifyNameSwitch = null;
					if ("1".equals(verifyNameSwitch)) { //开关打开
						VerifyNameDialogFragment verifyDialog = VerifyNameDialogFragment.newInstance();
						if (!verifyDialog.isAdded()) {
							verifyDialog.setCloseFlag(1);
							String hint = null;
							if ((TextUtils.isEmpty(hint))) {
								hint = "根据国家相关法规，网游用户必须先进行实名认证后，方可进行游戏充值以及安全登录游戏，请使用有效身份证件进行实名认证。";
							}
							String btnHint = "暂不实名";
							if ("1".endsWith(verifyNameSwitch)) {
								btnHint = "暂不充值";
							}
							verifyDialog.storeMessage(hint);
							verifyDialog.setTitle(btnHint);
							verifyDialog.setDismissListener(new OnVerifynameDismissListener() {
								@Override
								public void dismiss(int exit) {
									handleResult(exit, null);
								}
							});
							verifyDialog.show(((Activity) BnSdkStateManager.getInstance().loginContext).getFragmentManager(), "verifi_name_dialog");
						}
					} else {
						String tip = null;
						if (!TextUtils.isEmpty(tip)) {
							ToastUtils.show(tip);
						}
						handleResult(0, null);
					}
				} else {
					notifyFailure("支付失败");
				}
			}
		});
	}

	/**
	 * Only a switch value of "1" makes flag matter: flag 1 stops the verify timer and succeeds,
	 * and any other flag fails. Other switch values succeed at once.
	 */
	private void handleResult(int flag, String verifyNameSwitch) {
		if ("1".equals(verifyNameSwitch)) { //开关打开
			if (flag != 1) {
				this.notifyFailure("支付失败");
				return;
			}
			VerifyNameManagerAdapter.getInstance().stopVerifyTime();
		}
		this.notifySuccess();
	}

	/**
	 * With no callback set, the result is silently dropped.
	 */
	final void notifySuccess() {
		if (callback != null) {
			callback.onResult(1, "验证成功");
		}
	}

	private void notifyFailure(String hint) {
		if (callback != null) {
			callback.onResult(2, hint);
		}
	}

	public void setCallback(PayVerifyCallback callback) {
		this.callback = callback;
	}


	public interface PayVerifyCallback {
		void onResult(int code, String message);
	}
}
