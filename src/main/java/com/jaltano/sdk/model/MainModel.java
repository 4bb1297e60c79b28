/*
 * Sends the SDK's init and user-info requests and downloads the exit-game image. init and
 * getUserInfo each build a HashMap of app, device and time fields, sign it with the inherited
 * getSign, and post it through a BnHttpHelper. Both the success and the error callbacks end in the
 * caller's finish method. getUserInfo also passes the returned real-name fields to RealNameManager
 * before replying. downloadExitPic uses a raw OkHttp call instead and saves the image as a JPEG
 * under the app's external files directory.
 */
package com.jaltano.sdk.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaltano.bn.verifyname.RealNameManager;
import com.jaltano.channel.ChannelSdkManager;
import com.jaltano.channel.sdk.ChannelManager;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.entity.SdkInfo;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnDefaultDataUtils;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class MainModel extends BaseSignModel {

    public final void init(final InitCallBack callback){
        final HashMap<String,Object> params = new HashMap<>();
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("sdk_version", SdkInfo.SDK_VERSION);
        params.put("device_id",DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("imei",DeviceInfoManager.getInstance().getIMEI());
        params.put("time", TimeUtil.unixTimeString());
        params.put("oaid", BnMiitHelper.getInstance().getOaid());
        params.put("os", DeviceInfoManager.getInstance().getOS());
        String channel = ChannelSdkManager.channelName;
        String subChannel = ChannelManager.getInstance().getChannel();
        // fst_start is sent only when the channel is not "bingniao" and the sub-channel is not
        // "bn"; either match leaves it out.
        if(!"bingniao".equals(channel) && !"bn".equals(subChannel)){
            params.put("fst_start", SdkManager.getInstance().getFirstTime());
        }

        // The sign is computed before it is inserted, so it covers every other field but not
        // itself; adding a parameter after this line would leave it unsigned.
        params.put("sign", getSign(params));
        HttpCallBack httpCallBack = new HttpCallBack<InitEntity>() {
            @Override
            public void onSuccess(InitEntity response, int code, String msg) {
                callback.finish(response,msg);
            }

            @Override
            public void onError(InitEntity response, int code, String msg) {
                // The caller gets finish on errors too, with whatever response the helper passed,
                // so it must handle a partly filled or empty InitEntity.
                super.onError(response, code, msg);
                callback.finish(response,msg);
            }
        };
        BnHttpHelper httpHelper;
        // Only the H5 app type gets the custom setRequestTime settings; every other type uses the
        // builder defaults.
        if("H5".equals(SdkManager.getInstance().getSdkInfo().appType)){
            httpHelper = new BnHttpHelper.Builder().setRequestTime(-2,true).build();
        }else{
            httpHelper = new BnHttpHelper.Builder().build();
        }

        httpHelper.doPost(BnConstant.INIT_URL, params, httpCallBack);
    }

    public interface InitCallBack{
        void finish(InitEntity response,String msg);
    }

    public final void getUserInfo(String openId,String token,final UserInfoCallBack callback){
        // Passing null for both CP values means cp_name and cp_idcard are never sent by this
        // overload.
        getUserInfo(openId,token,null,null,callback);
    }

    public final void getUserInfo(String openId,String token,String cpName,String cpId,final UserInfoCallBack callback){
        final HashMap<String,Object> params = new HashMap<>();
        params.put("user_name", openId);
        params.put("access_token", token);
        params.put("time", TimeUtil.unixTimeString());
        params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
        params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
        params.put("game_version", SdkManager.getInstance().getGameVersion());
        params.put("sdk_version", SdkInfo.SDK_VERSION);
        params.put("device_id",DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("imei",DeviceInfoManager.getInstance().getIMEI());
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("oaid", BnMiitHelper.getInstance().getOaid());

        // TextUtils.isEmpty is true for both null and "", so neither optional field is sent when
        // blank.
        if(!TextUtils.isEmpty(cpName)){
            params.put("cp_name", cpName);
        }
        if(!TextUtils.isEmpty(cpId)){
            params.put("cp_idcard", cpId);
        }

        params.put("sign", getSign(params));
        HttpCallBack httpCallBack = new HttpCallBack<AccountInfoEntity>() {
            @Override
            public void onSuccess(AccountInfoEntity response, int code, String msg) {
                BnLog.d("MainModel","get user info result:"+code+"     "+msg);
                // The response is replaced by judgeAccountInfo's result before its real-name
                // fields are read, on both paths, so RealNameManager and the caller see the same
                // object.
                response = BnDefaultDataUtils.judgeAccountInfo(response);

                RealNameManager.getInstance().updateRealNameData(response.real_name,response.real_id);
                callback.finish(response);
            }

            @Override
            public void onError(AccountInfoEntity response, int code, String msg) {
                super.onError(response, code, msg);
                BnLog.d("MainModel","get user info result:"+code+"     "+msg);
                response = BnDefaultDataUtils.judgeAccountInfo(response);

                RealNameManager.getInstance().updateRealNameData(response.real_name,response.real_id);
                callback.finish(response);
            }
        };

        // This request sets setTime(10) on the builder, unlike init, which uses the defaults or
        // setRequestTime.
        BnHttpHelper httpHelper = new BnHttpHelper.Builder().setTime(10).build();
        httpHelper.doPost(BnConstant.USER_INFO_URL, params, httpCallBack);
    }

    public interface UserInfoCallBack{
        void finish(AccountInfoEntity response);
    }

    /**
     * The file name is the MD5 of the URL, so fetching the same URL again overwrites the same
     * file. The callback receives the saved path, or null on any failure.
     */
    public final void downloadExitPic(final Context context, final String url, final ExitGamePicCallBack callback){
        BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
        Call imgCall = httpHelper.httpget(url, null);
        // OkHttp runs enqueued callbacks on a background thread, so finish is not called on the
        // main thread.
        imgCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.finish(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream out = null;
                try {
                    // OkHttp reports an unknown length as -1, so only a body known to be empty is
                    // rejected here; a missing body counts as 0.
                    if(response.code() == 200 && (response.body() == null ? 0 : response.body().contentLength()) != 0) {
                        is = response.body().byteStream();
                        // decodeStream returns null for data it cannot decode; the compress call
                        // below then throws, and the catch reports null.
                        Bitmap pic = BitmapFactory.decodeStream(is);//这个图片就是网络上下载的图片

                        String downloadedFilePath = context.getExternalFilesDir("exit") + "/" + HashUtils.md5(url);
                        File picFile = new File(downloadedFilePath);

                        out = new FileOutputStream(picFile);
                        // The image is re-encoded as JPEG at quality 100 whatever format was
                        // downloaded.
                        pic.compress(Bitmap.CompressFormat.JPEG,100,out);

                        // finish runs before the finally block closes the streams, so the file may
                        // not be fully flushed when the caller gets the path.
                        callback.finish(downloadedFilePath);
                    }else{
                        callback.finish(null);
                    }


                } catch (Throwable e) {
                    callback.finish(null);
                    BnLog.catchLog(e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable e) {
                        // A failure while closing either stream also reports null to the callback.
                        callback.finish(null);
                        BnLog.catchLog(e);
                    }
                }
            }
        });
    }

    public interface ExitGamePicCallBack{
        void finish(String filePath);
    }
}
