/*
 * Receives the fetched account info and stores it even when it is null, and updates the saved
 * phone number when it is present. It then queues name verification and the bind-phone prompt and
 * starts the first of them.
 */
package com.jaltano.bn.user;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;

final class UserInfoCallback implements MainModel.UserInfoCallBack {

    final UserInfoManager manager;

    UserInfoCallback(UserInfoManager manager) {
        this.manager = manager;
    }

    @Override
    public final void finish(AccountInfoEntity entity) {
        BnSdkData.getInstance().setAccountInfo(entity);

        if (null != entity) {
            //更新手机号
            LoginSDK.getInstance().updatePhone(entity.tel_num);
        }

        // add pushes to the front and each run pulls from the back, so VerifyNameStep runs before
        // BindingPhoneStep.
        UserInfoManager.CallbackQueue.getInstance().
                add(new VerifyNameStep(this, entity)).
                add(new BindingPhoneStep(this)).
                runNextLast();
    }
}
