/*
 * Stores purchase orders that still need reporting and re-checks them with the server on two
 * main-thread timers. saveOrderInfo writes an order with retry count 0. The short timer first runs
 * 15 s after startCheckOrder and then 2 min after each pass, taking orders counted below
 * sRetryNum; the long timer takes the rest every 15 min. requestCheckOrder handles a list one
 * order at a time, each HTTP callback removing the head and recursing, and re-arms its timer once
 * the list is empty. Status 1 sends an order to AdvertSDK.buy; otherwise its count rises until
 * deletion, and isSRun and isLRun let closeCheckOrder stop a running chain.
 */
package com.jaltano.sdk.advert.buy.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.advert.buy.db.MediaOrderDBOpenHelper;
import com.jaltano.sdk.advert.buy.db.MediaOrderPersonService;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MediaOrderInfoModel {

    private final String TAG = "MediaOrderInfoModel";
    public final static MediaOrderInfoModel instance = new MediaOrderInfoModel();

    /**
     * Null until init runs; every database method here checks it and returns without effect when
     * it is missing.
     */
    private MediaOrderPersonService orderPersonService;
    /**
     * Replaced by each startSTime or startLTime call; closeCheckOrder uses them to cancel the
     * pending run.
     */
    private Handler sHandler,lHandler;
    private Runnable sRunnable,lRunnable;

    private long startTime = 15 * 1000;         // 开始时间
    private long sCheckTime = 2 * 60 * 1000;       // 小时间间隔
    private long lCheckTime = 15 * 60 * 1000;      // 大时间间隔
    private int sRetryNum = 5;      // 小间隔重试次数，大于此数将换成大间隔重试
    /**
     * Together with sRetryNum this allows 8 non-success answers before deletion. Counts 0–4 go
     * through the short timer and 5–7 through the long one, and a non-success answer at count 7
     * deletes the order. Network errors do not raise the count.
     */
    private int lRetryNum = 3;      // 大间隔重试次数
    /**
     * True while a short chain works through its list; requestCheckOrder stops a short chain as
     * soon as this is false.
     */
    private boolean isSRun = false;
    private boolean isLRun = false;

    public MediaOrderInfoModel(){

    }

    public static MediaOrderInfoModel getInstance() {return instance;}

    public void init(Context context){
        orderPersonService = new MediaOrderPersonService(context);
    }

    /**
     * 开始检测掉单
     */
    public void startCheckOrder(){
        // Cancels any pending runs first, so calling this twice does not leave two timers of each
        // kind.
        closeCheckOrder();
        String mediaType = AdvertSDK.getInstance().getMediaType();
        if (TextUtils.isEmpty(mediaType)) {
            BnLog.d(TAG,"startCheckOrder fail, no mediaSDK");
            return;
        }
        startSTime(startTime);
        // The long timer's first run comes a full lCheckTime (15 min) after start, not after
        // startTime.
        startLTime(lCheckTime);
    }

    public void startSTime(long time){
        sRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BnLog.d(TAG,"start requestCheckOrder, type : " + Type.S_RETRY);
                    // The short loop handles orders whose retry count is below sRetryNum (5).
                    List<JSONObject> sList = getOrderInfo("<",sRetryNum);
                    if(sList == null || sList.size() == 0){
                        // With no orders the short loop is not re-armed; nothing in this class
                        // starts it again until startCheckOrder runs.
                        isSRun = false;
                        BnLog.d(TAG,"end requestCheckOrder, dbdata orderList = 0, type : " + Type.S_RETRY);
                        return;
                    }
                    isSRun = true;
                    requestCheckOrder(sList,Type.S_RETRY);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        };
        // Posting to the main looper runs the runnable, including its database query, on the main
        // thread.
        sHandler = new Handler(Looper.getMainLooper());
        sHandler.postDelayed(sRunnable, time);
    }

    public void startLTime(long time){
        lRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BnLog.d(TAG,"start requestCheckOrder, type : " + Type.L_RETRY);
                    // Uses sRetryNum as the boundary too, so the short and long sets never
                    // overlap.
                    List<JSONObject> lList = getOrderInfo(">=",sRetryNum);
                    if(lList == null || lList.size() == 0){
                        isLRun = false;
                        BnLog.d(TAG,"end requestCheckOrder, dbdata orderList = 0, type : " + Type.L_RETRY);
                        return;
                    }
                    isLRun = true;
                    requestCheckOrder(lList,Type.L_RETRY);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        };
        lHandler = new Handler(Looper.getMainLooper());
        lHandler.postDelayed(lRunnable, time);
    }

    public void closeCheckOrder(){
        BnLog.d(TAG,"close checkOrder");
        isSRun = false;
        isLRun = false;
        // removeCallbacks only drops a run still waiting; a chain already inside requestCheckOrder
        // ends at its next step through the cleared flags.
        if (sHandler != null && sRunnable != null) {
            sHandler.removeCallbacks(sRunnable);
            sHandler = null;
            sRunnable = null;
        }
        if(lHandler != null && lRunnable != null){
            lHandler.removeCallbacks(lRunnable);
            lHandler = null;
            lRunnable = null;
        }
    }

    public void requestCheckOrder(final List<JSONObject> order_list,final String type){
        // The flags are checked on every step, so clearing one ends the chain after the current
        // HTTP call. A chain stopped this way does not re-arm its timer.
        try {

            // 关闭重试
            if (Type.S_RETRY.equals(type) && !isSRun) {
                BnLog.d(TAG,"close checkOrder, end requestCheckOrder, type : " + type);
                return;
            }
            if (Type.L_RETRY.equals(type) && !isLRun) {
                BnLog.d(TAG,"close checkOrder, end requestCheckOrder, type : " + type);
                return;
            }

            if (null != order_list && order_list.size() > 0) {
                // Always works on the head of the list; the callbacks remove it and recurse, so
                // orders are checked one at a time, newest first.
                final int num = order_list.get(0).optInt(MediaOrderDBOpenHelper.Key.NUMBER);
                final String bn_order_id = order_list.get(0).optString(MediaOrderDBOpenHelper.Key.BN_ORDER_ID);
                // order_info was stored as a JSON string; if it does not parse, the catch below
                // ends this chain without re-arming the timer.
                final JSONObject order_info = new JSONObject(order_list.get(0).optString(MediaOrderDBOpenHelper.Key.ORDER_INFO));
                BnLog.d(TAG,"requestCheckOrder, media_type : " + order_list.get(0).optString(MediaOrderDBOpenHelper.Key.MEDIA_TYPE) +" , bn_order_id : " + bn_order_id + " , amount : " + order_info.optInt("amount") + " , num : " + num);
                BnHttpHelper helper = new BnHttpHelper.Builder().build();
                HashMap<String, Object> params = new HashMap<>();
                params.put("order_sn", bn_order_id);
                params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
                params.put("channel", SdkManager.getInstance().getSdkInfo().xmlChannel);
                // The sign is computed over order_sn, app_id and channel before it is added to the
                // map.
                params.put("sign", BaseSignModel.getSign(params));
                helper.doPost(BnConstant.CHECK_ORDER, params, new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data, int result, String msg) {
                        try {
                            // Removing the head first makes the recursive call below move to the
                            // next order; this changes the list passed in.
                            order_list.remove(0);
                            JSONObject object = new JSONObject(data.toString());
                            // Status 1 makes this order a purchase reported through AdvertSDK.buy
                            // with isSdkReport true; the row is neither deleted nor updated here.
                            if (object.optInt("status") == 1) {
                                AdvertEntity advertEntity = new AdvertEntity();
                                AdvertEntity.Buy buy = new AdvertEntity.Buy();
                                buy.productName = order_info.optString("product_name");
                                buy.productID = order_info.optString("product_id");
                                buy.buyPlatform = "默认";
                                buy.isSuccess = true;
                                buy.amount = order_info.optInt("amount");
                                buy.bn_order_id = bn_order_id;
                                buy.isSdkReport = true;     // 是否SDK上报，智能补单上报是，所以为true
                                advertEntity.buy = buy;
                                AdvertSDK.getInstance().buy(advertEntity);
                            }else{
                                int totalRetryNum = sRetryNum + lRetryNum;
                                // With 8 total retries, an order at count 6 is updated to 7, and
                                // one at count 7 gives num + 1 = 8 and is deleted.
                                if(num + 1 >= totalRetryNum){
                                    BnLog.d(TAG,"requestCheckOrder num >= " + totalRetryNum + ", delOrderInfo");
                                    delOrderInfo(bn_order_id);
                                }else{
                                    updateOrderInfo(bn_order_id,num + 1);
                                }
                            }
                            // Reached after either branch, so the chain goes on to the next order.
                            requestCheckOrder(order_list,type);
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }
                    }

                    @Override
                    public void onError(Object data, int result, String msg) {
                        super.onError(data, result, msg);
                        BnLog.d(TAG,"requestCheckOrder fail");
                        // A failed request leaves the stored count unchanged; the order is skipped
                        // for this pass and can be checked again on a later one.
                        order_list.remove(0);
                        requestCheckOrder(order_list,type);
                    }
                });
            }else{
                // An empty list ends the pass. The short loop then waits sCheckTime (2 min) and
                // the long loop lCheckTime (15 min) before querying again.
                BnLog.d(TAG,"end requestCheckOrder order_list size = 0, wait next time, type : " + type);
                if(Type.S_RETRY.equals(type)){
                    startSTime(sCheckTime);
                }else if(Type.L_RETRY.equals(type)){
                    startLTime(lCheckTime);
                }
            }

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }


    /**
     * 保存订单数据
     * @param bn_order_id bn订单号
     * @param map 其他数据
     */
    public void saveOrderInfo(String bn_order_id,HashMap<String, String> map){
        try {
            if(orderPersonService == null){
                BnLog.d(TAG,"saveOrderInfo fail, no init");
                return;
            }
            String mediaType = AdvertSDK.getInstance().getMediaType();
            if (TextUtils.isEmpty(mediaType)) {
                BnLog.d(TAG,"saveOrderInfo fail, no mediaSDK");
                return;
            }
            // Orders are not stored, and so never re-checked, for media types where
            // AdvertSDK.isBuyApi is true.
            if(AdvertSDK.getInstance().isBuyApi(mediaType)){
                BnLog.d(TAG,"saveOrderInfo fail, mediaSDK buy api report");
                return;
            }
            if(TextUtils.isEmpty(bn_order_id)){
                BnLog.d(TAG,"saveOrderInfo fail, bn_order_id null");
                return;
            }

            long time = TimeUtil.unixTime();
            JSONObject order_obj = new JSONObject(map);
            // The ID is stored URL-decoded, so "A%2D1" becomes "A-1", and delete and update calls
            // must pass the decoded form to match.
            bn_order_id = URLDecoder.decode(bn_order_id,"UTF-8");
            // The decoded ID is also kept in BnSdkStateManager; delOrderInfo sets it back to an
            // empty string.
            BnSdkStateManager.getInstance().setBn_order_id(bn_order_id);
            String user_id = BnSdkData.getInstance().getChannelLoginEntity().getUid();
            // New orders start at retry count 0, which puts them in the short timer's set.
            orderPersonService.insert(0,user_id,bn_order_id,order_obj.toString(),mediaType,time);
            BnLog.d(TAG,"saveOrderInfo success, mediaType : " + mediaType + " , order_id : " + bn_order_id + " , order_json : " + order_obj.toString());
        } catch (Throwable e) {
            BnLog.catchLog(TAG,"saveOrderInfo fail",e);
        }
    }

    /**
     * 删除订单
     * @param bn_order_id 订单ID
     */
    public void delOrderInfo(String bn_order_id){
        try {
            if(orderPersonService == null){
                BnLog.d(TAG,"delOrderInfo fail, no init");
                return;
            }
            if(TextUtils.isEmpty(bn_order_id)){
                BnLog.d(TAG,"delOrderInfo fail, bn_order_id null");
                return;
            }
            orderPersonService.delete(bn_order_id);
            // Cleared even when the deleted ID is not the one saved last.
            BnSdkStateManager.getInstance().setBn_order_id("");
            BnLog.d(TAG,"delOrderInfo success, order_id : " + bn_order_id );
        } catch (Throwable e) {
            BnLog.catchLog(TAG,"delOrderInfo fail",e);
        }
    }

    public void updateOrderInfo(String bn_order_id,int num){
        try {
            if (orderPersonService == null) {
                BnLog.d(TAG,"updateOrderInfo fail, no init");
                return;
            }
            if (TextUtils.isEmpty(bn_order_id)) {
                BnLog.d(TAG,"updateOrderInfo fail, bn_order_id null");
                return;
            }
            // Only the number column changes; every row with this order ID gets the new count.
            orderPersonService.update(MediaOrderDBOpenHelper.Key.NUMBER, String.valueOf(num), MediaOrderDBOpenHelper.Key.BN_ORDER_ID, bn_order_id);
            BnLog.d(TAG,"updateOrderInfo success, order_id : " + bn_order_id + " , num : " + num);
        } catch (Throwable e) {
            BnLog.catchLog(TAG,"updateOrderInfo fail",e);
        }
    }


    /**
     * Returns the query result for the current media type, newest first. When init has not run, no
     * media type is set or the query fails, it returns an empty list, never null.
     */
    public List<JSONObject> getOrderInfo(String mark,int num){
        List<JSONObject> list = new ArrayList<>();
        try {
            if (orderPersonService == null) {
                BnLog.d(TAG,"getOrderInfo fail, no init");
                return list;
            }
            String mediaType = AdvertSDK.getInstance().getMediaType();
            if(TextUtils.isEmpty(mediaType)){
                BnLog.d(TAG,"getOrderInfo fail, no mediaSDK");
                return list;
            }
            list = orderPersonService.getMedaiOrderInfo(mediaType,mark,num);
            BnLog.d(TAG,"getOrderInfo success. mediaType : " + mediaType);
        } catch (Throwable e) {
            BnLog.catchLog(TAG,"getOrderInfo fail",e);
        }
        return list;
    }


    /**
     * Tags passed to requestCheckOrder to tell which timer a chain belongs to and which one to
     * re-arm.
     */
    class Type{
        public static final String S_RETRY = "sRetry";
        public static final String L_RETRY = "lRetry";

        private Type() {}
    }

}
