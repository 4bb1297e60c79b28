/*
 * Shows a dialog that places a BindPhoneFragment in its yhFlContent container and titles itself
 * for unbinding when the stored account already has a phone number, or for binding otherwise. The
 * close icon calls the listener's close() and the child's back() calls finish(), and each then
 * closes the dialog. This lets the listener tell a user cancel apart from completion. The listener
 * may be null, and events are then handled by closing alone.
 */
package com.jaltano.bn.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.ui.BaseDialogFragment;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.ui.OnBindingPhoneDismissListener;
import com.jaltano.sdk.utils.UIManager;

/**
 * 绑定手机
 */
public final class BindPhoneDialog extends BaseDialogFragment {

	/**
	 * This field is package-private and may stay null. Every use below checks for null first.
	 */
	OnBindingPhoneDismissListener dismissListener;
	private ImageView closeButton;
	private TextView titleView;

	/**
	 * The fragment is given an empty Bundle, so nothing is passed to it through arguments.
	 */
	public static BindPhoneDialog newInstance() {
		Bundle args = new Bundle();
		BindPhoneDialog fragment = new BindPhoneDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected final int getLayoutId() {
		// The layout id is looked up at runtime by UIManager from the dialogFragmentVerifiname
		// resource key.
		return UIManager.getLayout(getActivity(),BnR.Layout.dialogFragmentVerifiname);
	}

	@Override
	protected final void init() {
		super.init();

		closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (dismissListener != null) {
					dismissListener.close();
				}
				onClose();
			}
		});

		titleView = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvYhTitle));
		// A null account info or an empty tel_num gives "绑定手机". A non-empty tel_num gives "解绑手机".
		if((BnSdkData.getInstance().getAccountInfo() != null) && !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num)) {
			titleView.setText("解绑手机");
		} else {
			titleView.setText("绑定手机");
		}
		BindPhoneFragment fragment = BindPhoneFragment.newInstance();
		fragment.setFragmentIntent(new FragmentIntent() {
			@Override
			public void showFragment(String fragment) {
				// 绑定手机界面不涉及跳转
			}

			@Override
			public void back() {
				// Back from the child counts as completion, so finish() is called here instead of
				// close().
				if (dismissListener != null) {
					dismissListener.finish();
				}
				onClose();
			}

			@Override
			public void onBackResult(int requestCode, Bundle bundle) {

			}
		});
		// The child is placed under the tag "binding_phone_dialog" and added to the child back
		// stack. commit() schedules the transaction instead of running it immediately.
		getChildFragmentManager().beginTransaction().replace(UIManager.getID(getActivity(), BnR.Id.yhFlContent), fragment, "binding_phone_dialog").addToBackStack(null).commit();
	}

	@TargetApi(17)
	private void setupViews() {
		closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (dismissListener != null) {
					dismissListener.close();
				}
				onClose();
			}
		});

		titleView = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvYhTitle));
		if((BnSdkData.getInstance().getAccountInfo() != null) && !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num)) {
			titleView.setText("解绑手机");
		} else {
			titleView.setText("绑定手机");
		}
		BindPhoneFragment fragment = BindPhoneFragment.newInstance();
		fragment.setFragmentIntent(new FragmentIntent() {
			@Override
			public void showFragment(String fragment) {
				// 绑定手机界面不涉及跳转
			}

			@Override
			public void back() {
				if (dismissListener != null) {
					dismissListener.finish();
				}
				onClose();
			}

			@Override
			public void onBackResult(int requestCode, Bundle bundle) {

			}
		});
		getChildFragmentManager().beginTransaction().replace(UIManager.getID(getActivity(), BnR.Id.yhFlContent), fragment, "binding_phone_dialog").addToBackStack(null).commit();
	}

	/**
	 * Set this before the dialog is shown so that close and back events reach the listener.
	 */
	public final void setDismissListener(OnBindingPhoneDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Only delegates to the base class. No listener callback is made on dismiss.
		super.onDismiss(dialog);
	}
}
