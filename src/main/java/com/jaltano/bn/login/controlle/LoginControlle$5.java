package com.jaltano.bn.login.controlle;

import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.InitDismissListener;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.ToastUtils;

final class LoginControlle$5 implements LoginModel.LoginCallBack {
    final LoginControlle controller;
    
    LoginControlle$5(final LoginControlle controller) {
        this.controller = controller;
    }
    
    @Override
    public final void finish(final SqlDataEntity entity, final int code, final String message) {
        BnLog.d("LoginControlle", "login form replace password request finish,the result is:" + code + "      " + message);
        BnLoadingDialog.getInstance().dismiss();
        if (code == 1) {
            BnLog.d("Memory-LoginData", "forgotSqlEntity: " + this.controller.forgotSqlEntity.getJson());
            this.controller.iView.fastEnterResult(entity, code, message);
        }
        else if (code == 2) {
            this.controller.showErrorDialogFragment(message, new InitDismissListener() {

                @Override
                public final void dismiss() {
                    LoginControlle$5.this.controller.showFragment("forgot_password", "username_login", 1);
                }

            });
        }
        else {
            this.controller.showFragment("forgot_password", "username_login", 1);
            ToastUtils.showMix("登录失败", message);
        }
    }

}
