package com.jaltano.bn.login.controlle;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;

import prj.iyinghun.platform.sdk.advert.AdvertSDK;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

final class LoginControlle$9 implements LoginModel.LoginCallBack {
    private SqlDataEntity sqlEntity;
    private LoginControlle controller;
    
    LoginControlle$9(final LoginControlle controller, final SqlDataEntity sqlEntity) {
        this.controller = controller;
        this.sqlEntity = sqlEntity;
    }
    
    @Override
    public final void finish(final SqlDataEntity fastSqlEntity, final int lazyFastCode, final String lazyFastMessage) {
        BnLoadingDialog.getInstance().dismiss();
        if (lazyFastCode == 1) {
            if (!StringUtils.isEmpty(this.sqlEntity.username) && this.sqlEntity.username.equals(fastSqlEntity.username)) {
                if (!StringUtils.isEmpty(fastSqlEntity.username)) {
                    UserInfoService.insertAll(fastSqlEntity);
                }
                this.controller.fastSqlEntity = fastSqlEntity;
                BnLog.d("Memory-LoginData", "fastSqlEntity: " + this.controller.fastSqlEntity.getJson());
                this.controller.lazyFastCode = lazyFastCode;
                this.controller.lazyFastMessage = lazyFastMessage;
                LoginControlle.access$28600(this.controller, this.sqlEntity.username);
                this.controller.showFragment(null, "register_finish", 0);
                try {
                    if (SdkManager.getInstance().isChannelBn()
                            && ChannelManager.getInstance().isGdtSdk(BnSdkStateManager.getInstance().initContext)
                            && ChannelManager.getInstance().getOldChannelID().equals("17")) {
                        final AdvertEntity advertEntity = new AdvertEntity();
                        advertEntity.register.isRepeat = true;
                        advertEntity.register.isSuccess = true;
                        advertEntity.register.type = "fastReg";
                        AdvertSDK.getInstance().signUp(advertEntity);
                        BnLog.d("AdvertEntity", "GdtLogSDK Bn SignUp Start , Type : FastReg");
                    }
                }
                catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }
            else {
                BnLog.d("LoginControlle", "two username from fast is not equals");
                ToastUtils.showMix("登录失败", "获取账号失败，请稍后重试");
            }
        }
        else if (lazyFastCode == 2) {
            this.controller.showErrorDialogFragment(lazyFastMessage, null);
        }
        else {
            BnLog.d("LoginControlle", "fast login fail form fastRegisterLogin:" + lazyFastMessage);
            ToastUtils.showMix("登录失败", lazyFastMessage);
        }
    }
}
