package com.jaltano.bn.login.controlle;

import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.InitDismissListener;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.ToastUtils;

final class LoginControlle$6 implements LoginModel.LoginCallBack {
    private LoginControlle controller;
    
    LoginControlle$6(final LoginControlle loginControlle) {
        this.controller = loginControlle;
    }
    
    @Override
    public final void finish(final SqlDataEntity sqlDataEntity, final int tag, final String tip) {
        BnLoadingDialog.getInstance().dismiss();
        loginSuccess: {
            if (tag != 1) {
                break loginSuccess;
            }
            this.controller.userSqlEntity = sqlDataEntity;
            BnLog.d("Memory-LoginData", "userSqlEntity: " + this.controller.userSqlEntity.getJson());
            this.controller.iView.LoginResult(sqlDataEntity, tag, tip);
            return;
        }
        if (tag == 2) {
            this.controller.showErrorDialogFragment(tip, new InitDismissListener() {
                private LoginControlle$6 self;

                @Override
                public final void dismiss() {
                }
            });
            return;
        }
        BnLog.d("LoginControlle", "username login error : " + tip);
        ToastUtils.showMix("登录失败", tip);
        LoginControlle.access$23300(this.controller, this.controller.userSqlEntity);
    }
}
