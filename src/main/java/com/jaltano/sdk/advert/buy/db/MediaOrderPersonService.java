/*
 * Wraps reads and writes of the order_info table. Each method opens the database through
 * MediaOrderDBOpenHelper, runs one statement and closes it again, so no connection is kept between
 * calls. The write methods log and swallow every Throwable and return nothing. The query returns
 * rows as JSONObjects whose values are all strings.
 */
package com.jaltano.sdk.advert.buy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaOrderPersonService {
    public static final String TABLE_NAME = "order_info";
    private final MediaOrderDBOpenHelper orderDBOpenHelper;

    public MediaOrderPersonService(Context context) {
        orderDBOpenHelper = new MediaOrderDBOpenHelper(context);
    }

    /**
     * MediaOrderInfoModel passes 0 as number for a new order; each row gets an autoincrement _id,
     * and nothing prevents two rows with the same bn_order_id.
     */
    public void insert(int number, String user_id, String bn_order_id,String order_info,String media_type,long time) {
        try {
            SQLiteDatabase db = orderDBOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MediaOrderDBOpenHelper.Key.NUMBER, number);
            values.put(MediaOrderDBOpenHelper.Key.USER_ID, user_id);
            values.put(MediaOrderDBOpenHelper.Key.BN_ORDER_ID, bn_order_id);
            values.put(MediaOrderDBOpenHelper.Key.ORDER_INFO, order_info);
            values.put(MediaOrderDBOpenHelper.Key.MEDIA_TYPE, media_type);
            values.put(MediaOrderDBOpenHelper.Key.TIME, time);
            db.insert(TABLE_NAME, null, values);
            db.close();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    public void delete(String bn_order_id) {
        try {
            SQLiteDatabase db = orderDBOpenHelper.getWritableDatabase();
            // Removes every row with this order ID, so duplicate rows go together.
            db.delete(TABLE_NAME, MediaOrderDBOpenHelper.Key.BN_ORDER_ID + " = ?", new String[]{bn_order_id});
            db.close();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Only value is bound; key and where are put into the SQL as column names, so callers pass
     * MediaOrderDBOpenHelper.Key constants. For example, update("number", "3", "bn_order_id",
     * "A1") runs SET number = '3' WHERE bn_order_id = 'A1', and the INTEGER column stores 3.
     */
    public void update(String key,String info,String where,String value){
        try {
            SQLiteDatabase db = orderDBOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(key, info);
            db.update(TABLE_NAME, values, where + " = ?", new String[]{value});
            db.close();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    public List<JSONObject> getMedaiOrderInfo(String mediaType){
        // With ">= 0" this selects every row of the media type whose retry count is not negative.
        return getMedaiOrderInfo(mediaType,">=",0);
    }

    /**
     *
     * @param mediaType 媒体类型
     * @param mark 比较运算符
     * @param num 与重试次数比较的值
     * @return 订单数据列表
     */
    public List<JSONObject> getMedaiOrderInfo(String mediaType,String mark,int num) {
        List<JSONObject> list = new ArrayList<>();
        // Opened outside the try, so a failure to open reaches the caller;
        // MediaOrderInfoModel.getOrderInfo catches it.
        SQLiteDatabase db = orderDBOpenHelper.getReadableDatabase();
        // mark is placed into the SQL text and must be a comparison operator such as "<" or ">=".
        // num is bound as a string but compared numerically against the INTEGER column. Rows come
        // newest first by rowid.
        String sql = "select * from " + MediaOrderPersonService.TABLE_NAME + " where " + MediaOrderDBOpenHelper.Key.MEDIA_TYPE + " = ? AND " + MediaOrderDBOpenHelper.Key.NUMBER + " " + mark + " ? order by rowid desc";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{mediaType,String.valueOf(num)});
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                cursor.getString(cursor.getColumnIndex("_id"));
                // getString turns number and time into strings, so callers read them with optInt
                // or parse them.
                String number = cursor.getString(cursor.getColumnIndex(MediaOrderDBOpenHelper.Key.NUMBER));
                obj.put(MediaOrderDBOpenHelper.Key.NUMBER,number);
                String user_id = cursor.getString(cursor.getColumnIndex(MediaOrderDBOpenHelper.Key.USER_ID));
                obj.put(MediaOrderDBOpenHelper.Key.USER_ID,user_id);
                String bn_order_id = cursor.getString(cursor.getColumnIndex(MediaOrderDBOpenHelper.Key.BN_ORDER_ID));
                obj.put(MediaOrderDBOpenHelper.Key.BN_ORDER_ID,bn_order_id);
                String order_info = cursor.getString(cursor.getColumnIndex(MediaOrderDBOpenHelper.Key.ORDER_INFO));
                obj.put(MediaOrderDBOpenHelper.Key.ORDER_INFO,order_info);
                String media_type = cursor.getString(cursor.getColumnIndex(MediaOrderDBOpenHelper.Key.MEDIA_TYPE));
                obj.put(MediaOrderDBOpenHelper.Key.MEDIA_TYPE,media_type);
                String time = cursor.getString(cursor.getColumnIndex(MediaOrderDBOpenHelper.Key.TIME));
                obj.put(MediaOrderDBOpenHelper.Key.TIME,time);
                list.add(obj);
            }
        } catch (Throwable e) {
            // Rows read before the error are still returned.
            BnLog.catchLog(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }
}
