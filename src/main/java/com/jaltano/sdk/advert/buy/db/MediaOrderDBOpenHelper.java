/*
 * Creates and opens the SQLite file that holds pending purchase orders in one order_info table,
 * and names its columns for the classes that read and write it.
 */
package com.jaltano.sdk.advert.buy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.statistics.BnLog;

public class MediaOrderDBOpenHelper extends SQLiteOpenHelper {

    public static String DBNAME = "bn_game_order.db";
    /**
     * Raising this version would call onUpgrade, which leaves the existing table unchanged.
     */
    private static int VERSION = 1;

    public MediaOrderDBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // number holds the retry count, which MediaOrderInfoModel starts at 0; time is
            // declared text, so the long value insert writes is stored as text.
            String sql = "CREATE TABLE order_info(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ",number integer " +
                    ",user_id text " +
                    ", bn_order_id text " +
                    ", order_info text " +
                    ", media_type text " +
                    ", time text " +
                    "" + ")";
            // A failure here is only logged and leaves no table; later reads and writes then fail
            // inside their own catch blocks.
            db.execSQL(sql);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static class Key {
        public static final String NUMBER = "number";
        public static final String USER_ID = "user_id";
        public static final String BN_ORDER_ID = "bn_order_id";
        public static final String ORDER_INFO = "order_info";
        public static final String MEDIA_TYPE = "media_type";
        public static final String TIME = "time";
    }


}
