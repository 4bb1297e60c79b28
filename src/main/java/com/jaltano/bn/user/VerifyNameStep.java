/*
 * First queued post-login task. With init data present it sets up VerifyNameNewHelper with that
 * data, the fetched account info (which may be null) and a VerifyNameListener that advances the
 * queue, then starts verification. Without init data it runs the next task at once.
 */
package com.jaltano.bn.user;

import com.jaltano.bn.verifyname.VerifyNameNewHelper;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;

final class VerifyNameStep implements UserInfoManager.CallbackQueue.Task {

    private UserInfoCallback owner;

    private AccountInfoEntity entity;

    VerifyNameStep(UserInfoCallback owner, AccountInfoEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public void run() {
        UserInfoManager manager = owner.manager;

        if (BnSdkData.getInstance().getInitData() != null) {
            BnLog.d("UserInfoManager", "will verifyName after loginRsp");

            VerifyNameNewHelper.getInstance().initVersion(BnSdkData.getInstance().getInitData());
            VerifyNameNewHelper.getInstance().setAccountInfo(entity);
            VerifyNameNewHelper.getInstance().setCallback(new VerifyNameListener(manager));
            VerifyNameNewHelper.getInstance().startVerify();
        } else {
            UserInfoManager.CallbackQueue.runLast();
        }
    }
}
