/*
 * Demo Activity that drives the YH_Platform SDK singleton. onClick sends each button to one
 * method, which calls the SDK and reports the outcome through show(), a toast posted to the main
 * thread. Login runs in three stages: login() gets a sid and user id, getUserInfo(sid, userId)
 * posts a signed check to the token server, and onLoginInfo hands a successful raw reply back to
 * the SDK. Payment also chains: pay() reads yuan into the amount field, selectProductID() sets
 * productID, and startPay() sends both with fixed role and order data. Every lifecycle and result
 * callback is forwarded to the SDK after its super call, and back presses go through the SDK exit
 * flow.
 */
package com.example.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.iyighun.channel.sdk.demo.R;
import com.jaltano.channel.utils.LogUtils;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;
import com.jaltano.sdk.utils.HashUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class YH_PlatformDemo extends Activity implements View.OnClickListener {

    /**
     * getUserInfo appends "/user/token" to this base. It is static and not final, so assigning it
     * changes the endpoint for every later check.
     */
    public static String TOKEN_DOMAIN_NAME = "https://token.platform.example";//登录验证服务器域名
    private Activity mActivity;
    private Button btn_login;
    private Button btn_logout;
    private Button btn_pay;
    private Button btn_upload_role;
    private Button btn_create_role;
    private Button btn_update_role;
    private Button btn_upload_buy;
    private Button btn_init;
    private Button btn_get_user_info;
    private Button btn_show_real_name;

    /**
     * Price in fen that startPay sends. 1 * 100 is one yuan until pay() overwrites it from the
     * dialog input.
     */
    private int amount = 1 * 100;
    /**
     * Product that startPay sends. It stays product_01 until selectProductID records a choice.
     */
    private String productID = "product_01";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_ch_activity_main);
        mActivity = this;

        // initView needs the layout set above, because findViewById looks views up in it. The SDK
        // receives the activity only after the buttons are wired.
        initView();
        YH_Platform.getInstance().onCreate(mActivity);
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // Each id must exist in the layout. Otherwise findViewById returns null and the
        // setOnClickListener call below throws.
        btn_init = (Button) findViewById(R.id.yh_ch_init);
        btn_login = (Button) findViewById(R.id.yh_ch_login);
        btn_logout = (Button) findViewById(R.id.yh_ch_logout);
        btn_pay = (Button) findViewById(R.id.yh_ch_pay);

        btn_create_role = (Button) findViewById(R.id.yh_ch_create_role);
        btn_upload_role = (Button) findViewById(R.id.yh_ch_upload_role);
        btn_update_role = (Button) findViewById(R.id.yh_ch_update_role);
        btn_upload_buy = (Button) findViewById(R.id.yh_ch_upload_buy);
        btn_get_user_info = (Button) findViewById(R.id.yh_ch_get_user_info);
        btn_show_real_name = (Button) findViewById(R.id.yh_ch_show_real_name);

        // All buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        btn_init.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_create_role.setOnClickListener(this);
        btn_upload_role.setOnClickListener(this);
        btn_update_role.setOnClickListener(this);
        btn_upload_buy.setOnClickListener(this);
        btn_get_user_info.setOnClickListener(this);
        btn_show_real_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.yh_ch_create_role:
                //提交创角数据
                uploadCreateRole();
                break;

            case R.id.yh_ch_get_user_info:
                //获取用户信息
                getUserInfo();
                break;

            case R.id.yh_ch_init:
                //申请权限后初始化
                getPermissions();
                break;

            case R.id.yh_ch_login:
                //登录
                login();
                break;

            case R.id.yh_ch_logout:
                //注销
                logout();
                break;

            case R.id.yh_ch_pay:
                //支付
                pay();
                break;

            case R.id.yh_ch_show_real_name:
                //实名认证中心
                showRealName();
                break;

            case R.id.yh_ch_update_role:
                //角色升级
                updateRoleInfo();
                break;

            case R.id.yh_ch_upload_buy:
                //购买商品数据上报
                uploadBuy();
                break;

            case R.id.yh_ch_upload_role:
                //上传角色信息
                uploadRoleInfo();
                break;
        }
    }



    /**
     * 权限申请
     */
    public void getPermissions() {

        // Runtime permissions exist from API 23 on, so older devices skip the request and
        // initialise straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            // The list is passed empty, so this class names no permissions to the SDK.
            ArrayList<String> permissionList = new ArrayList<>();

            YH_Platform.getInstance().onRequestRunPermission(this, permissionList, new ICallback() {
                @Override
                public void onFinished(int resultCode, JSONObject jsonObject) {
                    // Only code 66 leads to init. Any other result shows nothing, and init is not
                    // called until the button is pressed again.
                    if (resultCode == 66) {
                        show("权限全部申请成功");
                        init();
                    }
                }

            });
        } else {
            init();
        }
    }

    /**
     * Initialises the SDK with fixed arguments. Only result code 64 counts as success; anything
     * else toasts a failure.
     */
    public void init() {
        //初始化
        YH_Platform.getInstance().init(mActivity, 6, true, "游戏版本号", new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                if (64 == resultCode) {
                    show("初始化成功");
                } else {
                    show("初始化失败");
                }
            }
        });
    }

    //登录
    public void login() {
        // Besides success (0) and cancel (2), this callback branches on 5 and 6, which its toasts
        // label as an account switch and a logout.
        YH_Platform.getInstance().login(mActivity, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                // Code 0 carries the user id under "uid", while code 5 carries it under "extra".
                // Both paths pass that value to getUserInfo as the user id.
                if (resultCode == 0) {
                    //登录成功，获取Sid
                    String uid = jsonObject.optString("uid");
                    String sid = jsonObject.optString("sid");
                    //二次校验
                    getUserInfo(sid, uid);
                    show("登录成功" + "\nSid : " + sid + "\nUserID :" + uid);
                } else if (2 == resultCode) {
                    show("登录取消");
                } else if (5 == resultCode) {
                    String extra = jsonObject.optString("extra");
                    String sid = jsonObject.optString("sid");
                    //二次校验
                    getUserInfo(sid, extra);
                    show("切换账号 登录成功" + "  , Sid : " + sid + "\nExtra :" + extra);

                } else if (6 == resultCode) {
                    show("注销账号");
                } else {
                    show("登录失败");
                }
            }
        });

    }


    /**
     * Second-stage login check. It builds the signed parameters, posts them, and on ret 0 passes
     * the raw reply to onLoginInfo.
     */
    public void getUserInfo(String sid, String userId) {
        // 请求服务器二次校验登录信息
        String gameId = YH_Platform.getInstance().getGameID();
        String channelId = YH_Platform.getInstance().getChannelID();
        String appId = YH_Platform.getInstance().getAppID();
        // The digest input joins each field as key=value in alphabetical key order, with no
        // separators, then adds a fixed suffix. For appId a, channelId c, extra u, gameId g and
        // sid s it is "appId=achannelId=cextra=ugameId=gsid=s" plus the suffix. Reordering these
        // fields, or adding one to params without adding it here, changes what is signed.
        String sign = HashUtils.md5("appId=" + appId + "channelId=" + channelId + "extra=" + userId + "gameId=" + gameId + "sid=" + sid + "test");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gameId", gameId);
        params.put("channelId", channelId);
        params.put("appId", appId);
        params.put("extra", userId);
        params.put("sid", sid);
        // debug is sent but is left out of the signed string above.
        params.put("debug", 1);
        params.put("sign", sign);

        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            
            public void onSuccess(int taskId, Call call, Response response, String result) {
                try {
                    LogUtils.i("Token response received");
                    JSONObject object = new JSONObject(result);
                    // A reply without ret defaults to 1, so it is treated as a failure like any
                    // other non-zero ret.
                    int ret = object.optInt("ret", 1);
                    if (ret == 0) {
                        // If content or data is absent, optJSONObject returns null and the next
                        // call throws. The catch below only prints the exception, so no toast
                        // appears.
                        JSONObject jsonObject = object.optJSONObject("content").optJSONObject("data");
                        String gameId = jsonObject.optString("gameId");
                        String channelId = jsonObject.optString("channelId");
                        String appID = jsonObject.optString("appId");
                        String userId = jsonObject.optString("userId");
                        String accessToken = jsonObject.optString("accessToken");
                        show("二次验证成功" + " UID : " + userId);
                        // The SDK receives the whole response text, not the parsed data.
                        onLoginInfo(result);
                    } else {
                        show("二次验证失败" + " : " + object.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A transport failure only shows a toast; nothing is retried.
            public void onFailure(int taskId, Call call, String msg) {
                show("请求二次验证 失败 , 请重试");
            }
        };
        OkHttpClientInstance.getInstance().post(TOKEN_DOMAIN_NAME + "/user/token", params, callBack);

    }

    /**
     * Result code 7 is the only success. On failure the toast shows the msg field the SDK returns.
     */
    public void onLoginInfo(String info) {
        //回传 服务器登录验证 的数据
        YH_Platform.getInstance().onLoginRsp(info, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                if (resultCode == 7) {
                    show("回传 服务器登录验证 的数据 成功");
                } else {
                    show("回传 服务器登录验证 的数据 失败" + " : " + jsonObject.optString("msg"));
                }
            }
        });
    }


    //注销
    public void logout() {
        YH_Platform.getInstance().logout(mActivity, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                // Code 21 is the only result treated as a successful logout.
                if (21 == resultCode) {
                    show("注销账号 成功");
                } else {
                    show("注销账号 失败");
                }
            }
        });
    }

    //支付
    public void pay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // The phone input type gives a keypad that still allows non-digit characters, so parsing
        // below can fail.
        final EditText editText = new EditText(mActivity);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The default 0.01 yuan becomes 1 fen.
        editText.setText("0.01");
        builder.setTitle("请输入您要支付的金额 , 单位:元");
        builder.setView(editText);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Empty text is rejected before parsing. Any other unparsable text makes
                // Double.valueOf throw and ends in the catch.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    show("金额输入有误");
                    return;
                }

                try {
                    // Yuan are converted to fen in decimal, so "1.15" gives exactly 115.0. intValue
                    // truncates toward zero, so "12.345" gives 1234.5 and then 1234.
                    double d = BigDecimal.valueOf(Double.valueOf(editText.getText().toString())).movePointRight(2).doubleValue();
                    // Values beyond int range clamp to Integer.MAX_VALUE under Java's
                    // double-to-int conversion. A negative entry such as "-1" passes through as
                    // -100.
                    amount = Double.valueOf(d).intValue();
                    // The product dialog opens only after amount is stored, so startPay sees the
                    // new amount.
                    selectProductID();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    show("金额输入有误");
                }
            }
        });

        builder.show();

    }

    public void selectProductID(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("请输入您要支付的商品");

        // No item starts selected (-1), and tapping one runs the listener at once. which is
        // 0-based, so the third item gives "product_03".
        builder.setSingleChoiceItems(new String[]{"商品1","商品2","商品3"}, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    productID = "product_0" + (which + 1);
                    startPay();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel has no listener, so closing here skips startPay and leaves amount as it was set.
        builder.setNegativeButton("取消",null);

        builder.show();

    }

    public void startPay(){
        // cp_order_id uses whole seconds since the epoch, so two orders started within the same
        // second get the same id.
        HashMap<String, Object> params = new HashMap<>();

        ///////////////////////////////////////////////////////////////////////////////////

        params.put("cp_order_id", "test_" + System.currentTimeMillis() / 1000);//用户自定义订单号

        //////////////////////////////////////////////////////////////////////////////////

        params.put("role_id", "test_role_id");             //游戏服角色ID
        params.put("role_name", "test_role_name");         //游戏服角色名称
        params.put("role_level", 99);                      //游戏服角色等级
        params.put("vip_level", 1);                        //游戏服 VIP
        params.put("server_id", 1);                        //游戏服服务器ID
        params.put("server_name", "s01");                  //游戏服服务器名称

        //////////////////////////////////////////////////////////////////////////////////

        params.put("amount", amount);                      //单价,整形设置 单位:分
        // Only amount and product_id vary between orders. This count and every other entry are
        // fixed.
        params.put("product_count",100);                   //商品数量
        params.put("product_name", "test_商品");           //商品名称
        params.put("product_type", "钻石");                //商品类型
        params.put("product_id", productID);               //商品ID
        params.put("desc", "购买600钻石");                   //商品说明

        ///////////////////////////////////////////////////////////////////////////////////

        params.put("rate", 10);                            //奖励倍率
        params.put("notify_url", "http://www.test.com/notify_url"); //回调接口
        params.put("callback_info", "支付回传数据");          //透传参数

        ///////////////////////////////////////////////////////////////////////////////////
        YH_Platform.getInstance().buy(mActivity, params, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                // 32 is paid and 34 cancelled; anything else, such as 33, is a failed pay.
                if (32 == resultCode) {
                    show("支付成功");
                } else if (34 == resultCode) {
                    show("支付取消");
                } else {
                    show("支付失败");
                }
            }
        });
    }

    //获取用户信息
    public void getUserInfo() {
        YH_Platform.getInstance().getUserInfo(mActivity, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                // Code 1 is success. A missing is_real_name defaults to 0 and reads as not
                // verified.
                if (resultCode == 1) {
                    if (jsonObject.optInt("is_real_name", 0) == 1) {
                        show("获取 账号的 用户信息成功 , 当前账户 已经实名验证");
                    } else {
                        show("获取 账号的 用户信息成功 , 当前账户 未实名验证");
                    }
                } else {
                    // opt returns null when msg is absent, and string concatenation then shows
                    // "null".
                    show("获取 账号的 用户信息失败 , " + jsonObject.opt("msg"));
                }
            }
        });

    }


    //实名认证中心
    public void showRealName() {
        YH_Platform.getInstance().showRealName(mActivity, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                // Codes 1 and 2 both leave a verified account, going by their toasts. Any other
                // code shows the SDK's msg.
                if(resultCode == 1){
                    show("实名验证成功");
                }else if(resultCode == 2){
                    show("当前账户 已经实名验证过");
                }
                else{
                    show("实名验证失败" + " , " + jsonObject.opt("msg"));
                }


            }
        });
    }

    //提交创角数据
    public void uploadCreateRole() {
        // The report takes no callback, so the toast shows no matter what the SDK does with the
        // data.
        YH_Platform.getInstance().onUploadCreateRole(mActivity, getRoleInfo());
        show("上报 角色信息 成功");
    }

    //上传角色信息
    public void uploadRoleInfo() {
        // Works like uploadCreateRole: a fresh getRoleInfo map and a toast that does not depend on
        // the SDK.
        YH_Platform.getInstance().onLoginRoleInfo(mActivity, getRoleInfo());
        show("上报 角色信息 成功");
    }

    //角色升级
    public void updateRoleInfo() {
        YH_Platform.getInstance().onUpdateRoleInfo(mActivity, getRoleInfo());
        show("上报 角色升级 成功");
    }

    //购买商品数据上报
    public void uploadBuy() {
        // Purchase details go in a separate map next to the role map. Counts and coin values are
        // ints, and aname is sent as an empty string.
        HashMap<String, Object> buyItems = new HashMap<>();
        buyItems.put("coin", 100);            // 钱(Type:int)—消费钱
        buyItems.put("rcoin", 900);            // 剩余钱(Type:int)
        buyItems.put("aname", "");          //金钱名
        buyItems.put("icount", 2);            //商品数量(Type:int)
        buyItems.put("iname", "药瓶");         //商品名称
        buyItems.put("idecs", "恢复1000生命值");     //商品描述
        YH_Platform.getInstance().onBuyItem(mActivity, getRoleInfo(), buyItems);
        show("上报 购买物品 成功");
    }


    /**
     * A new map is built on each call, so one report's map is never shared with another. Every
     * role report and onBuyItem send these same fixed values.
     */
    public HashMap<String, Object> getRoleInfo() {
        HashMap<String, Object> roleInfo = new HashMap<String, Object>();
        roleInfo.put("uid", "test_userid");
        roleInfo.put("rid", "test_role_id");
        roleInfo.put("rn", "test_role_name");
        roleInfo.put("rl", 99);
        roleInfo.put("vl", 10);
        roleInfo.put("sid", 1);
        roleInfo.put("sn", "s01");
        roleInfo.put("rcoin", 1000);
        roleInfo.put("party", "test_公会");
        roleInfo.put("rctime", -1);
        return roleInfo;
    }


    //退出
    @Override
    public void onBackPressed() {
        // Code 27 closes the app. Code 28 makes this activity show its own confirmation dialog.
        // Any other code leaves the activity running.
        YH_Platform.getInstance().exit(mActivity, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                if (27 == resultCode) {
                    // finish closes the activity first, then killProcess ends the whole process
                    // rather than only this activity.
                    finish();
                    int PID = android.os.Process.myPid();
                    if (PID != 0) {
                        android.os.Process.killProcess(PID);
                    }
                } else if (28 == resultCode) {
                    //无退出面板 ， SDK
                    onQuitGameView();
                }
            }
        });
    }


    /**
     * Exit confirmation used when the SDK returns 28. Its positive button exits the same way as
     * code 27.
     */
    public void onQuitGameView() {
        new AlertDialog.Builder(mActivity)
                .setTitle("系统提示")
                .setMessage("请确认是否要退出游戏！")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定按钮回调
                        finish();
                        int PID = android.os.Process.myPid();
                        if (PID != 0) {
                            android.os.Process.killProcess(PID);
                        }
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消按钮回调  什么都不需要做
                    }
                })
                .show();
    }


    public void show(final String txt) {
        // Posting to the main looper lets SDK and network callbacks call show from any thread.
        // mActivity is read when the posted task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, txt, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Each lifecycle override calls super first, then passes the same event to the SDK with this
     * activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        YH_Platform.getInstance().onStart(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YH_Platform.getInstance().onRestart(mActivity);
    }


    @Override
    protected void onPause() {
        super.onPause();
        YH_Platform.getInstance().onPause(mActivity);

    }

    @Override
    protected void onResume() {
        super.onResume();
        YH_Platform.getInstance().onResume(mActivity);

    }

    @Override
    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(mActivity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YH_Platform.getInstance().onDestroy(mActivity);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YH_Platform.getInstance().onNewIntent(mActivity, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(mActivity, hasFocus);
    }

    /**
     * Activity results are passed on unchanged, so the SDK sees every request code that arrives
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YH_Platform.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded with their arrays unchanged, after the base class has
        // handled them.
        YH_Platform.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }



    //////////////////////////////////FAU上报实例///////////////////////////////////////

    public boolean isPay, isPlayRetry;

    /**
     * Returns at once while isPay is set. When b is true the count is the size of the map from
     * getOrderInfo(i); otherwise it is i itself.
     */
    public void retryOrders(int i, boolean b) {

        if (isPay)
            return;

        final int count = b ? getOrderInfo(i).size() : i;

        getOrderInfo(count);

        if ("post".equals("成功 || 失败 || 等等")) {
            if (isPlayRetry) {
                retryOrders(count - 1, true);
                isPlayRetry = false;
            } else {
                retryOrders(count - 1, false);
            }
        }

        if (count == 0) {
            return;
        }

    }

    //订单存储机制,也可以改为其他方式,需要结合自身项目情况考虑
    public HashMap<Object, String> getOrderInfo(int i) {
        // A new empty map is returned on each call, so any size read from it is 0.
        return new HashMap<>();
    }
}
