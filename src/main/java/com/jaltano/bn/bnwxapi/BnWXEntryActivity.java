/*
 * Handles WeChat SDK callbacks for a host Activity, which getInstance stores in a static field and
 * which the later calls act on. onCreate checks WxLoginModel's login flag. When it is set,
 * onCreate creates the IWXAPI and hands it the host's intent with this object as handler;
 * otherwise a YSDK call only logs, and any other call finishes the host and opens
 * WXminiResultActivity. onResp passes an auth code to WxLoginModel.loginCallBack and closes the
 * host.
 */
package com.jaltano.bn.bnwxapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jaltano.bn.login.model.WxLoginModel;
import com.jaltano.sdk.wxapi.WXminiResultActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BnWXEntryActivity implements IWXAPIEventHandler {

    private static String TAG = "[BnWXEntryActivity]";

    /**
     * Each getInstance call replaces this, so the callbacks act on the Activity passed last.
     */
    private static Activity mActivity;
    /**
     * Set only on the login path of onCreate; while it is null, onNewIntent just stores the
     * intent.
     */
    private IWXAPI api;

    public static final BnWXEntryActivity instance = new BnWXEntryActivity();

    public static BnWXEntryActivity getInstance(Activity activity) {
        mActivity = activity;
        return instance;
    }

    public void onCreate(boolean isYsdk) {
        Log.d(TAG, "WXEntryActivity onCreate");
        try {
            boolean isLogin = WxLoginModel.getInstance().isLogin();
            if (isLogin) {
                Log.d(TAG, "WXEntryActivity onCreate, is login");
                api = WXAPIFactory.createWXAPI(mActivity, WxLoginModel.getInstance().getAppID(), true);
                Intent intent = mActivity.getIntent();
                api.handleIntent(intent, this);
            } else if (isYsdk) {
                Log.d(TAG, "YSDK Buy WXEntryActivity onCreate");
            } else {
                Log.d(TAG, "WXEntryActivity onCreate, is wx mini");
                //如果不是登录，走的是wx mini的模块，调用startActivity
                mActivity.finish();
                Intent intent = new Intent(mActivity, WXminiResultActivity.class);
                mActivity.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onNewIntent(Intent intent) {
        mActivity.setIntent(intent);
        if (null != api) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // result maps the error code to a value from 1 to 5 and is only written to the log.
        int result;
        int type = baseResp.getType();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 1;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 2;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = 3;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = 4;
                break;
            default:
                result = 5;
                break;
        }
        Log.d(TAG, "result : " + result + " , type : " + type);
        // Type 1 is handled as an auth response, hence the cast to SendAuth.Resp.
        if (baseResp.getType() == 1) {
            SendAuth.Resp response = (SendAuth.Resp) baseResp;
            // Stays empty unless errCode is ERR_OK, so loginCallBack gets "" for denial, cancel
            // and any other error; only denial and cancel show a toast.
            String code = "";//返回码
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(mActivity, "拒绝授权", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(mActivity, "取消授权", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    code = response.code;
                    break;
            }
            //登录回调
            WxLoginModel.getInstance().loginCallBack(code);
        }
        // Runs for every response, auth or not, so the host always closes here.
        mActivity.finish();
    }
}
