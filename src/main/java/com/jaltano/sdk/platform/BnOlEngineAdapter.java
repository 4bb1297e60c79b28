/*
 * Bridges a game engine's string-based calls to the BN_Platform SDK and turns every outcome it
 * reports back into a JSON string. initEngine stores the Activity and the BnOlEngineCallBack, and
 * all other methods read them, so it must be called first. Each public sdk method parses its JSON
 * text into an InitConfig or a HashMap and hands it to a private worker. Login, logout, pay and
 * the role uploads are posted to the main looper first. A worker checks the Activity and calls
 * BN_Platform, and for init, login, loginRsp, logout and pay its ICallback writes the status code
 * into the result JSON before forwarding it. Local failures are reported through callBackError as
 * {"code","msg"} objects.
 */
package com.jaltano.sdk.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.InitConfig;

/**
 * Used as a process-wide singleton, so the Activity and callback stored by initEngine are shared
 * by every caller of getInstance.
 */
public class BnOlEngineAdapter {
    /**
     * Stays null until initEngine runs. Workers that find it null report a failure through the
     * callback, except the role workers, which just return.
     */
    private Activity mActivity;
    /**
     * Every use is null-checked, so if initEngine was never called, results are dropped rather
     * than causing a crash.
     */
    private BnOlEngineCallBack bnOlEngineCallBack;
    private static BnOlEngineAdapter bnOlEngineAdapter;
    /**
     * Lazily creates the instance on first use under the class lock, then returns the same object
     * on every later call.
     */
    public static BnOlEngineAdapter getInstance(){
        if(bnOlEngineAdapter ==null){
            synchronized (BnOlEngineAdapter.class){
                if(bnOlEngineAdapter ==null){
                    bnOlEngineAdapter =new BnOlEngineAdapter();
                }
            }
        }

        return bnOlEngineAdapter;
    }


    /**
     * Routes all adapter messages through BnLog under one fixed tag.
     */
    private void showLog(String msg){
        BnLog.d("BnOlEngineAdapter",msg);
    }
    /**
     * 初始化接口信息
     * @param activity 上下文
     * @param callBack 回调
     */
    public void initEngine(Activity activity,BnOlEngineCallBack callBack){
        // Calling this again replaces both values. Pending platform callbacks read the field when
        // they finish, so results of earlier requests go to the new callback.
        mActivity = activity;
        bnOlEngineCallBack =callBack;
    }

    /**
     * 错误码处理
     * @param code 错误码
     * @param msg 错误信息
     * @return 封装后的数据
     */
    private String callBackError(int code,String msg){
        // Returns an empty string if building the JSON fails. For example,
        // callBackError(33,"支付失败") yields {"code":33,"msg":"支付失败"}.
        String errorInfo = "";
        try{
            JSONObject Json = new JSONObject();
            Json.put("code",code);
            Json.put("msg",msg);
            errorInfo = Json.toString();
        }catch (Throwable e){
            BnLog.catchLog(e);
        }

        return errorInfo;
    }


    /**
     * sdk初始化
     * @param initInfo 初始化数据
     */
    public void sdkInit(String initInfo){
        try {
            showLog("game call sdkInit");
            // Malformed initInfo throws here, and the catch below reports code 65 through
            // sdkInitCallBack.
            JSONObject jsonObject = new JSONObject(initInfo);
            // When the keys are absent, orientation falls back to 7 and is_debug to true.
            int orientation = jsonObject.optInt("orientation", 7);
            boolean isDebug = jsonObject.optBoolean("is_debug", true);
            InitConfig initConfig = new InitConfig(orientation);
            initConfig.setDebug(isDebug);
            // An empty permission list is always handed to the platform.
            ArrayList<String> permissions = new ArrayList<String>();

            initConfig.setPermissions(permissions);

            //初始化
            init(initConfig);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("game call sdkInit error");
            // Code 65 marks init failures, both here and in init when the Activity is missing.
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkInitCallBack(callBackError(65,"初始化失败"));
            }

        }
    }

    /**
     * Runs on the thread that called sdkInit, unlike login and logout, which are posted to the
     * main looper.
     */
    private void init(final InitConfig initConfig){
        if(mActivity ==null){
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkInitCallBack(callBackError(65,"初始化失败，获取上下文失败"));
            }
            return;
        }

        showLog("start sdk init");
        // The platform's result object is forwarded whole, with the numeric status i added under
        // "code".
        BN_Platform.getInstance().init(mActivity, initConfig, new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                try {
                    // Overwrites any "code" key the platform put in the object, so the game always
                    // reads the status i there.
                    jsonObject.put("code",i);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkInitCallBack(jsonObject.toString());
                }
            }
        });
    }

    /**
     * 登录接口
     */
    public void sdkLogin(){
        showLog("game call sdkLogin");
        // sdkLogin returns before the login starts. Exceptions thrown inside login are only logged
        // and never reach the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    login();
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });

    }

    /**
     * Uses error code 1 when no Activity is available.
     */
    private void login(){
        if(mActivity ==null){
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkLoginCallBack(callBackError(1,"登录失败，获取上下文失败"));
            }
            return;
        }

        showLog("start sdk login");
        BN_Platform.getInstance().login(mActivity, new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",i);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }

                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkLoginCallBack(jsonObject.toString());
                }
            }
        });
    }

    /**
     * 二次登录接口
     * @param loginInfo 二次登录数据
     */
    public void sdkLoginRsp(String loginInfo){
        showLog("game call sdkLoginRsp");
        try{
            // Null or empty input is answered with code 8 without touching the platform.
            if(TextUtils.isEmpty(loginInfo)){
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("code",8);
                    jsonObject.put("msg","获取请求数据为空");
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }

                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkLoginRspCallBack(callBackError(8,"获取请求数据为空"));
                }

                return;
            }
            // Expects {"login_rsp": ..., "extra": {...}}. A missing login_rsp becomes an empty
            // string, and a missing or non-object extra leaves the map empty.
            JSONObject jsonObject = new JSONObject(loginInfo);
            String loginData = jsonObject.optString("login_rsp");
            JSONObject extendObject = jsonObject.optJSONObject("extra");
            HashMap<String,Object> extendInfo = new HashMap<String, Object>();
            if(extendObject!=null){
                Iterator<String> iterator = extendObject.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // Values are copied as-is, so nested objects and arrays stay JSONObject and
                    // JSONArray instances inside the map.
                    Object value = extendObject.get(key);
                    extendInfo.put(key,value);
                }
            }

            // Called directly on the caller's thread, with no posting to the main looper.
            loginRsp(loginData,extendInfo);
        }catch (Throwable e){

            BnLog.catchLog(e);
            showLog("game call sdkLoginRsp error");
            if(bnOlEngineCallBack!=null){
                // Parse errors and any exception thrown synchronously by loginRsp end up here as
                // code 8.
                bnOlEngineCallBack.sdkLoginRspCallBack(callBackError(8,"登录二次验证失败"));
            }

        }
    }

    /**
     * The Activity is not passed to onLoginRsp, but this check still makes the call depend on
     * initEngine.
     */
    private void loginRsp(String loginRsp,HashMap<String,Object> extra){
        if(mActivity ==null){
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkLoginRspCallBack(callBackError(8,"登录二次验证失败，获取上下文失败"));
            }
            return;
        }

        BN_Platform.getInstance().onLoginRsp(loginRsp, extra, new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",i);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkLoginRspCallBack(jsonObject.toString());
                }
            }
        });
    }

    /**
     * 注销接口
     */
    public void sdkLogout(){
        showLog("game call sdkLogout");
        // Same pattern as sdkLogin: asynchronous on the main thread, and exceptions are only
        // logged.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    logout();
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    /**
     * Uses error code 22 when no Activity is available.
     */
    private void logout(){
        if(mActivity ==null){
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkLogoutCallBack(callBackError(22,"注销失败，获取上下文失败"));
            }
            return;
        }
        BN_Platform.getInstance().logout(mActivity, new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",i);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }

                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkLogoutCallBack(jsonObject.toString());
                }
            }
        });
    }

    /**
     * 支付接口
     * @param orderInfo 支付信息
     */
    public void sdkPay(String orderInfo){
        try{
            showLog("game call sdkPay");
            // Validation and parsing run synchronously, so empty or malformed order text is
            // reported with code 33 before anything is posted.
            if(TextUtils.isEmpty(orderInfo)){
                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkPayCallBack(callBackError(33,"支付失败，获取请求数据为空"));
                }
                return;
            }

            JSONObject jsonObject = new JSONObject(orderInfo);
            // Declared final so the posted Runnable can capture it. Every top-level key of the
            // order JSON becomes a map entry.
            final HashMap<String,Object> payInfo = new HashMap<String, Object>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = jsonObject.get(key);
                payInfo.put(key,value);
            }

            // Only the platform call is deferred to the main thread. Failures inside pay are
            // logged, not reported.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        pay(payInfo);
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            });
        }catch (Throwable e){
            showLog("game call sdkPay error");
            BnLog.catchLog(e);
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkPayCallBack(callBackError(33,"支付失败"));
            }
        }
    }

    private void pay(HashMap<String,Object> orderData){
        // The failure is reported as code 33 with the missing-context message.
        if(mActivity ==null ||orderData==null){
            if(bnOlEngineCallBack!=null){
                bnOlEngineCallBack.sdkPayCallBack(callBackError(33,"支付失败，获取上下文失败"));
            }
            return;
        }

        // Forwards the platform's purchase result with the status i stored under "code".
        BN_Platform.getInstance().buy(mActivity, orderData, new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                try {
                     jsonObject.put("code",i);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkPayCallBack(jsonObject.toString());
                }
            }
        });
    }
    /**
     * 上传创建角色信息
     * @param roleInfo 角色信息
     */
    public void sdkCreateRole(String roleInfo){
        try{
            showLog("game call sdkCreateRole");
            // The role uploads have no result callback. Malformed roleInfo is only logged, so the
            // game gets no failure signal.
            JSONObject jsonObject = new JSONObject(roleInfo);
            final HashMap<String,Object> roleData = new HashMap<String, Object>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = jsonObject.get(key);
                roleData.put(key,value);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        createRole(roleData);
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            });

        }catch (Throwable e){
            BnLog.catchLog(e);
        }
    }

    /**
     * Returns silently when initEngine has not supplied an Activity.
     */
    private void createRole(HashMap<String,Object> data){
        if(mActivity ==null){
            return;
        }
        BN_Platform.getInstance().onUploadCreateRole(mActivity, data);
    }

    /**
     * 上传升级角色信息
     * @param roleInfo 角色信息
     */
    public void sdkUpdateRole(String roleInfo){
        try{
            showLog("game call sdkUpdateRole");
            JSONObject jsonObject = new JSONObject(roleInfo);
            final HashMap<String,Object> roleData = new HashMap<String, Object>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = jsonObject.get(key);
                roleData.put(key,value);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateRole(roleData);
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            });

        }catch (Throwable e){
            BnLog.catchLog(e);
        }
    }

    /**
     * Same silent early return as createRole when there is no Activity.
     */
    private void updateRole(HashMap<String,Object> data){
        if(mActivity ==null){
            return;
        }
        BN_Platform.getInstance().onUpdateRoleInfo(mActivity, data);
    }

    /**
     * 上传角色进入游戏信息
     * @param roleInfo 角色信息
     */
    public void sdkInitRole(String roleInfo){
        try{
            showLog("game call sdkInitRole");
            JSONObject jsonObject = new JSONObject(roleInfo);
            final HashMap<String,Object> roleData = new HashMap<String, Object>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = jsonObject.get(key);
                roleData.put(key,value);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        initRole(roleData);
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            });

        }catch (Throwable e){
            BnLog.catchLog(e);
        }
    }

    /**
     * Same silent early return as createRole when there is no Activity.
     */
    private void initRole(HashMap<String,Object> data){
        if(mActivity ==null){
            return;
        }
        BN_Platform.getInstance().onLoginRoleInfo(mActivity, data);
    }


    /**
     * 通过回调返回游戏id
     */
    public void sdkGetGameId(){

        // Runs synchronously on the caller's thread and passes on whatever getGameID returns.
        if(bnOlEngineCallBack!=null){
            bnOlEngineCallBack.sdkGetGameIdCallBack(BN_Platform.getInstance().getGameID());
        }
    }

    /**
     * 通过回调返回渠道id
     */
    public void sdkGetChannelID(){
        // Runs synchronously and delivers the platform's channel id unchanged.
        if(bnOlEngineCallBack!=null){
            bnOlEngineCallBack.sdkGetChannelIDCallBack(BN_Platform.getInstance().getChannelID());
        }

    }


    /**
     * 通过回调返回appid
     */
    public void sdkGetAppId(){
        // Runs synchronously and delivers the platform's app id unchanged.
        if(bnOlEngineCallBack!=null){
            bnOlEngineCallBack.sdkGetAppIdCallBack(BN_Platform.getInstance().getAppID());
        }

    }

    /**
     * 获取平台信息，以JSON字符串通过回调返回
     */
    public void sdkGetAppInfo(){
        try {
            // Without an Activity nothing is delivered at all, not even an error.
            if(mActivity!=null){
                HashMap<String, String> appInfo = BN_Platform.getInstance().getAppInfos(mActivity);
                // Converts the string map into a flat JSON object string, one key per map entry.
                String info = new JSONObject(appInfo).toString();
                if(bnOlEngineCallBack!=null){
                    bnOlEngineCallBack.sdkGetAppInfo(info);
                }
            }
        }catch (Throwable e){
            BnLog.catchLog(e);
        }

    }
}
