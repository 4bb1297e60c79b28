/*
 * Keeps remembered accounts in the user table of UserDatabaseHelper through static methods that
 * share one Context, so setContext must run before any other call. Each method opens its own
 * helper; most catch and log failures and return a default, while getFirstData and getLastData
 * throw to the caller. Rows are found by username or by phone, and the update methods rewrite a
 * row by delete and re-insert, which collapses duplicates and moves the row to the end of
 * insertion order. getUserList, getLastData and updateDBdata share one rule that turns older type
 * values into "0" or "1", and updateDBdata moves rows from LegacyUserDatabaseHelper into this
 * table.
 */
package com.jaltano.bn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserInfoService {
    /**
     * Null until setContext runs; getCount alone checks for that and returns 0.
     */
    private static Context mContext;

    public static void setContext(Context ctx) {
        BnLog.d("init", "init db");
        mContext = ctx;
    }

    public static int getCount() {
        if(mContext != null) {
            try {
                UserDatabaseHelper helper = new UserDatabaseHelper(mContext);
                SQLiteDatabase base = helper.getWritableDatabase();
                // count(*) always yields exactly one row, so moveToFirst needs no check.
                Cursor cursor = base.rawQuery("select count(*) from user", null);
                cursor.moveToFirst();
                int size = cursor.getInt(0);
                cursor.close();
                return size;
            } catch (Throwable e) {
                BnLog.catchLog("UserInfoService", "getCount error", e);
            }
            // Reached only after a caught failure; an empty table returns 0 from the query above.
            return 0;
        } else {
            return 0;
        }
    }

    public static boolean insertUser(String userName, String password) {
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Rows added here always get type 0 and leave phone and token NULL.
            values.put("type", 0);
            values.put("username", userName);
            values.put("password", password);
            // For password p the stored value is md5(p + md5(p)) in HashUtils terms.
            values.put("md5password", HashUtils.md5(password + HashUtils.md5(password)));
            // Epoch milliseconds; the VARCHAR column stores it as text, which readers get back
            // with getString.
            values.put("time", System.currentTimeMillis());
            BnLog.d("UserInfoService", "insertUser data " + userName);
            // insert reports failure by returning -1 rather than throwing, so true only means no
            // exception was raised.
            sqLiteDatabase.insert("user", null, values);
            return true;
        }catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "insertUser error", e);
            return false;
        }
    }

    public static void insertAll(SqlDataEntity entity) {
        // Entries with neither a username nor a phone are dropped without touching the database.
        if(TextUtils.isEmpty(entity.username) && TextUtils.isEmpty(entity.phone)) {
            return;
        }
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", entity.username);
            values.put("phone", entity.phone);
            values.put("password", entity.password);
            values.put("type", entity.type);
            values.put("token", entity.token);
            // The current time replaces entity.time, so rows moved by updateDBdata carry the time
            // of the move.
            values.put("time", System.currentTimeMillis());
            values.put("md5password", entity.md5password);
            sqLiteDatabase.insert("user", null, values);
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "insertAll error", e);
        }
    }

    /**
     * Returns kept rows in reverse cursor order, capped at depth + 1 rows, or uncapped when depth
     * is -1. Take depth 1 over rows A (type 0), B (type 5, empty username), C (type 1) and D. A is
     * kept and i becomes 1, B is skipped without counting, C is kept and i becomes 2, then at D
     * the test 2 > 1 stops the loop, giving [C, A].
     */
    public static List<SqlDataEntity> getUserList(int depth) {
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            List<SqlDataEntity> list = new ArrayList<SqlDataEntity>();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from user",null);
            int i = 0;
            while(cursor.moveToNext()){
                // Checked before the row is read, and only kept rows raise i, so skipped rows
                // never use up the cap.
                if((i > depth)&&(depth != -1)) {
                    break;
                }
                SqlDataEntity entity = new SqlDataEntity();
                entity.username = cursor.getString(cursor.getColumnIndex("username"));
                entity.phone = cursor.getString(cursor.getColumnIndex("phone"));
                entity.password = cursor.getString(cursor.getColumnIndex("password"));
                entity.type = cursor.getString(cursor.getColumnIndex("type"));
                entity.token = cursor.getString(cursor.getColumnIndex("token"));
                entity.time = cursor.getString(cursor.getColumnIndex("time"));
                entity.md5password = cursor.getString(cursor.getColumnIndex("md5password"));
                //升级旧的数据库,直接使用新的数据库
                if(("0".equals(entity.type)) || ("1".equals(entity.type))) {
                } else if (("18").equals(entity.type)) {
                    // Type 18: a row with a username becomes type 1 and its username moves into
                    // phone, e.g. username "u1" gives phone "u1" and username ""; a row without
                    // one is skipped. Types 0 and 1 pass through unchanged above.
                    if(TextUtils.isEmpty(entity.username)) {
                        continue;
                    } else {
                        entity.type = "1";
                        entity.phone = entity.username;
                        entity.username = "";
                    }
                } else {
                    // Any type other than 0, 1 and 18, NULL included: the row is kept as type 0
                    // when a username exists and skipped otherwise.
                    if(TextUtils.isEmpty(entity.username)) {
                        continue;
                    } else {
                        entity.type = "0";
                    }
                }
                BnLog.d("UserInfoService", "get choseUser data:" + entity.getJson());
                list.add(entity);
                i ++;
            }
            // The cap applies in cursor order before this reverse, so the result holds the first
            // depth + 1 kept rows, with the last of them first.
            Collections.reverse(list);
            cursor.close();
            return list;
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "getUserList error", e);
            // Any failure yields an empty list, never null.
            return new ArrayList<SqlDataEntity>();
        }
    }

    //获取列表中第一个数据
    public static SqlDataEntity getFirstData() throws Throwable{
        // Returns the first row in cursor order as stored, without the type conversion getUserList
        // applies, or null when the table is empty; errors go to the caller.
        UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
        SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
        SqlDataEntity entity = null;
        Cursor cursor = sqLiteDatabase.rawQuery("select * from user",null);
        while(cursor.moveToNext()){
            entity = new SqlDataEntity();
            entity.username = cursor.getString(cursor.getColumnIndex("username"));
            entity.phone = cursor.getString(cursor.getColumnIndex("phone"));
            entity.password = cursor.getString(cursor.getColumnIndex("password"));
            entity.type = cursor.getString(cursor.getColumnIndex("type"));
            entity.token = cursor.getString(cursor.getColumnIndex("token"));
            entity.time = cursor.getString(cursor.getColumnIndex("time"));
            entity.md5password = cursor.getString(cursor.getColumnIndex("md5password"));
            // Leaves after one row, so the loop acts only as an if.
            break;
        }
        cursor.close();
        return entity;
    }

    /**
     * 查询数据库中的最后一个数据
     */
    public static SqlDataEntity getLastData() throws Throwable {
        // Reads the last row in cursor order and converts its type by the same rule as
        // getUserList; errors go to the caller.
        UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
        SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
        SqlDataEntity entity = null;
        Cursor cursor = sqLiteDatabase.rawQuery("select * from user",null);
        // False only for an empty table, which leaves entity null; the break below stops the loop
        // after one pass.
        while(cursor.moveToLast()){
                entity = new SqlDataEntity();
                entity.username = cursor.getString(cursor.getColumnIndex("username"));
                entity.phone = cursor.getString(cursor.getColumnIndex("phone"));
                entity.password = cursor.getString(cursor.getColumnIndex("password"));
                entity.type = cursor.getString(cursor.getColumnIndex("type"));
                entity.token = cursor.getString(cursor.getColumnIndex("token"));
                entity.time = cursor.getString(cursor.getColumnIndex("time"));
                entity.md5password = cursor.getString(cursor.getColumnIndex("md5password"));
                //升级旧的数据库,直接使用新的数据库
                if(("0".equals(entity.type)) || ("1".equals(entity.type))) {
                } else if (("18").equals(entity.type)) {
                    // A last row that fails the rule gives null here, even when earlier rows would
                    // pass; no earlier row is tried.
                    if(TextUtils.isEmpty(entity.username)) {
                        cursor.close();
                        return null;
                    } else {
                        entity.type = "1";
                        entity.phone = entity.username;
                        entity.username = "";
                    }
                } else {
                    if(TextUtils.isEmpty(entity.username)) {
                        cursor.close();
                        return null;
                    } else {
                        entity.type = "0";
                    }
                }
                break;
        }
        cursor.close();
        return entity;
    }

    //从数据库删除数据
    public static void delete(String phoneOrUsername, int type) {
        try {
            BnLog.d("UserInfoService", "delete data:" + phoneOrUsername + "  type:" + type);
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            // Type 0 deletes by username and 1 by phone, removing every matching row; any other
            // type deletes nothing.
            switch (type) {
                case 0:
                    sqLiteDatabase.delete("user", "username=?", new String[] {phoneOrUsername});
                    break;
                case 1:
                    sqLiteDatabase.delete("user", "phone=?", new String[] {phoneOrUsername});
                    break;
            }
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "delete error", e);
        }
    }
    //判读能数据库中是否有这个username
    public static boolean isHaveUser(String username) {
        // Null or empty names return false without opening the database.
        if(TextUtils.isEmpty(username)) {
            return false;
        }
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from user where username=?", new String[]{username});
            boolean isHaveUser = false;
            if(cursor != null) {
                // Any matching row makes the answer true; its columns are not read.
                if(cursor.moveToFirst()) {
                    isHaveUser = true;
                } else {
                    isHaveUser = false;
                }
            }
            cursor.close();
            return isHaveUser;
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "isHaveUser error", e);
            return false;
        }
    }

    //判断数据库中是否有这个phone
    public static boolean isHavePhone(String phone) {
        // Same check as isHaveUser, matched on the phone column.
        if(TextUtils.isEmpty(phone)) {
            return false;
        }
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from user where phone=?", new String[]{phone});
            boolean isHavePhone = false;
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    isHavePhone = true;
                } else {
                    isHavePhone = false;
                }
            }
            cursor.close();
            return isHavePhone;
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "isHavePhone error", e);
            return false;
        }
    }

    //过滤相同手机号的数据
    public static void filterDataFromPhone(String phone) {
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            // Counts rows with this phone; nothing changes while at most one exists.
            Cursor countCursor = sqLiteDatabase.rawQuery("select count(*) from user where phone=?", new String[]{phone});
            countCursor.moveToFirst();
            int size = countCursor.getInt(0);
            BnLog.d("UserInfoService", "the native phone size is:" + size);
            if(size <= 1) {
                countCursor.close();
                return;
            } else {
                BnLog.d("UserInfoService", "the native phone >= 2");
                UserDatabaseHelper databaseHelper = new UserDatabaseHelper(mContext);
                SQLiteDatabase base = databaseHelper.getWritableDatabase();
                // With two or more, only rows with this phone and an empty-string username are
                // deleted. Rows with a username stay, and so do rows with a NULL one, which = ''
                // does not match.
                base.delete("user", "phone=? and username=?", new String[] {phone, ""});
                countCursor.close();
                return;
            }

        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "filtePhone error", e);
        }
    }

    /**
     * Stamps the current time, plus type when bind is non-empty, on every row with this username.
     * It then rewrites the first of them by delete and re-insert, so one copy remains, last in
     * insertion order.
     */
    public static void updateFromUsername(String username, String bind) {
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            if(!TextUtils.isEmpty(bind)) {
                values.put("type", bind);
            }
            sqLiteDatabase.update("user", values, "username=?", new String[]{username});

            //查找并且删除
            Cursor cursor = sqLiteDatabase.rawQuery("select * from user where username=?", new String[]{username});
            // With no matching row, the getString calls below throw and the catch logs it; the
            // update above then touched no rows.
            cursor.moveToNext();
            ContentValues values1 = new ContentValues();
            values1.put("username", cursor.getString(cursor.getColumnIndex("username")));
            values1.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
            values1.put("password", cursor.getString(cursor.getColumnIndex("password")));
            values1.put("type", cursor.getString(cursor.getColumnIndex("type")));
            values1.put("token", cursor.getString(cursor.getColumnIndex("token")));
            // The row is read after the update, so the copy keeps the time and type just written.
            values1.put("time", cursor.getString(cursor.getColumnIndex("time")));
            values1.put("md5password", cursor.getString(cursor.getColumnIndex("md5password")));
            // Delete comes before insert so the new copy is not removed along with the old ones.
            sqLiteDatabase.delete("user", "username=?", new String[]{username});
            sqLiteDatabase.insert("user", null, values1);
            cursor.close();
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "updateFromUsername error", e);
        }
    }

    public static void updateFromUsername(SqlDataEntity entity) {
        try {
            // Does nothing for a null entity or an empty username. Otherwise every column but
            // username comes from entity, NULL values included, and time is set to now.
            if(entity != null && !TextUtils.isEmpty(entity.username)) {
                BnLog.d("UserInfoService", "update from username:" + entity.getJson());
                UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
                SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
                //查找并且删除
                Cursor cursor = sqLiteDatabase.rawQuery("select * from user where username=?", new String[]{entity.username});
                cursor.moveToNext();
                ContentValues values1 = new ContentValues();
                values1.put("username", cursor.getString(cursor.getColumnIndex("username")));//这个需要保留曾经的username
                values1.put("phone", entity.phone);
                values1.put("password", entity.password);
                values1.put("type", entity.type);
                values1.put("token", entity.token);
                values1.put("time", System.currentTimeMillis());
                values1.put("md5password", entity.md5password);
                // Removes all rows with this username, duplicates included, before the single
                // rewritten row goes in.
                sqLiteDatabase.delete("user", "username=?", new String[]{entity.username});
                sqLiteDatabase.insert("user", null, values1);
                cursor.close();
            }
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "updateFromUsername error", e);
        }
    }

    public static void updateFromPhone(SqlDataEntity entity) {
        try {
            // Keyed on phone instead: the stored phone is kept and every other column, username
            // included, comes from entity; an empty phone or a null entity does nothing.
            if(entity != null && !TextUtils.isEmpty(entity.phone)) {
                BnLog.d("UserInfoService", "update from phone:" + entity.getJson());
                UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
                SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();

                Cursor cursor = sqLiteDatabase.rawQuery("select * from user where phone=?", new String[]{entity.phone});
                cursor.moveToNext();
                //和上面的update不同的是,这里永远是老的手机,曾经的手机
                ContentValues values1 = new ContentValues();
                // With no row for this phone, this read throws and the catch logs it before
                // anything is deleted.
                values1.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
                values1.put("username", entity.username);
                values1.put("password", entity.password);
                values1.put("type", entity.type);
                values1.put("token", entity.token);
                values1.put("time", System.currentTimeMillis());
                values1.put("md5password", entity.md5password);
                sqLiteDatabase.delete("user", "phone=?", new String[]{entity.phone});
                sqLiteDatabase.insert("user", null, values1);
                cursor.close();
            }
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "updateFromPhone error", e);
        }
    }

    /**
     * Sets the token on every row with this username; if no row matches, nothing changes and no
     * error is raised.
     */
    public static void updateToken(String username, String token) {
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("token", token);
            sqLiteDatabase.update("user", values, "username=?", new String[]{username});
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "updateToken error", e);
        }
    }

    //更改手机号
    public static void updataPhone(String username, String phone) {
        try {
            UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = userDatabaseHelper.getWritableDatabase();
            // A non-empty phone is written to every row of this username; null or empty clears
            // phone to "" and sets type "0", the type insertUser gives.
            if(!TextUtils.isEmpty(phone)) {
                //修改手机号
                ContentValues values1 = new ContentValues();
                values1.put("phone", phone);
                sqLiteDatabase.update("user", values1, "username=?", new String[]{username});
            } else {
                //删除手机号
                ContentValues values1 = new ContentValues();
                values1.put("phone", "");
                values1.put("type", "0");
                sqLiteDatabase.update("user", values1, "username=?", new String[]{username});
            }
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "updataPhone error", e);
        }
    }

    ////////////////////////////移动旧数据库的数据///////////////
    public static void updateDBdata() {
        // Copies each legacy row that passes the type rule into this table via insertAll, then
        // deletes every legacy row, skipped ones too, so a second call finds nothing to move.
        // Columns map name to username, tel to phone, normalPass to password, status to type and
        // pass to md5password; token is not carried over.
        BnLog.d("init", "update data to new db");
        try {
            // If the legacy database does not exist yet, opening it creates an empty table and the
            // loop does nothing.
            LegacyUserDatabaseHelper databaseHelper = new LegacyUserDatabaseHelper(mContext);
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from user", null);
            while(cursor.moveToNext()) {
                SqlDataEntity entity = new SqlDataEntity();
                entity.username = cursor.getString(cursor.getColumnIndex("name"));
                entity.phone = cursor.getString(cursor.getColumnIndex("tel"));
                entity.password = cursor.getString(cursor.getColumnIndex("normalPass"));
                entity.type = cursor.getString(cursor.getColumnIndex("status"));
                BnLog.d("UserInfoService", "move old db and type is " + entity.type);
                //升级旧的数据库,直接使用新的数据库
                if(("0".equals(entity.type)) || ("1".equals(entity.type))) {
                } else if (("18").equals(entity.type)) {
                    // Same type rule as getUserList, applied to the legacy status value read as a
                    // string.
                    if(TextUtils.isEmpty(entity.username)) {
                        continue;
                    } else {
                        entity.type = "1";
                        entity.phone = entity.username;
                        entity.username = "";
                    }
                } else {
                    if(TextUtils.isEmpty(entity.username)) {
                        continue;
                    } else {
                        entity.type = "0";
                    }
                }
                // Read only for rows that pass the rule; insertAll stamps the current time anyway,
                // so this value is not stored.
                entity.time = cursor.getString(cursor.getColumnIndex("time"));
                entity.md5password = cursor.getString(cursor.getColumnIndex("pass"));
                BnLog.d("UserInfoService", "move data:" + entity.getJson());
                // insertAll logs its own failures, so one bad row does not stop the loop; it also
                // drops rows with neither a username nor a phone.
                insertAll(entity);
            }
            //删除旧数据库所有
            sqLiteDatabase.execSQL("delete from user");
            cursor.close();
        } catch (Throwable e) {
            BnLog.catchLog("UserInfoService", "updateDBdata error", e);
        }
    }
}
