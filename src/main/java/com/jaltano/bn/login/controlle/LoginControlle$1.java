package com.jaltano.bn.login.controlle;

import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.InitDismissListener;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;

final class LoginControlle$1 implements LoginModel.LoginCallBack {
    final LoginControlle controller;
    
    LoginControlle$1(final LoginControlle controller) {
        this.controller = controller;
    }
    
    @Override
    public final void finish(final SqlDataEntity entity, final int code, final String message) {
        BnLoadingDialog.getInstance().dismiss();
        if (code == 1) {
            this.controller.userSqlEntity = entity;
            BnLog.d("Memory-LoginData", "userSqlEntity: " + this.controller.userSqlEntity.getJson());
            this.controller.iView.LoginResult(entity, code, message);
        }
        else if (code == 2) {
            this.controller.showErrorDialogFragment(message, new InitDismissListener() {

                @Override
                public final void dismiss() {
                    LoginControlle$1.this.controller.secondLoginFromSave(message);
                }

            });
        }
        else {
            BnLog.d("LoginControlle", "token login error : " + message);
            this.controller.secondLoginFromSave(message);
        }
    }

}
