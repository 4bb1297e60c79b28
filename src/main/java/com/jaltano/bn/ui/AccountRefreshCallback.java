/*
 * Receives refreshed account info after verification, caches it only when it carries verify_v3
 * data, and then reports success to the fragment even when the info was null or incomplete.
 */
package com.jaltano.bn.ui;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;

final class AccountRefreshCallback implements MainModel.UserInfoCallBack {
    private VerifyNameFragment fragment;

    AccountRefreshCallback(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void finish(AccountInfoEntity info) {
        if (info != null && info.verify_v3 != null) {
            BnSdkData.getInstance().setAccountInfo(info);
        }
        fragment.onVerifySuccess();
    }
}
