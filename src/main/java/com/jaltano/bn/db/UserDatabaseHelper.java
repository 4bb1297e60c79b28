/*
 * Opens the current account database and creates its single user table, which UserInfoService
 * reads and writes.
 */
package com.jaltano.bn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserDatabaseHelper extends SQLiteOpenHelper {
    private static String databaseName = "bn_database3x.db";
    private static int databaseVersion = 1;

    public UserDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuffer sqLiteBuffer = new StringBuffer();
        // No primary key or unique constraint, so rows can share a username or phone;
        // UserInfoService's update methods collapse such duplicates by delete and re-insert.
        sqLiteBuffer.append("CREATE TABLE user(");
        sqLiteBuffer.append(" id varchar(100) ");
        sqLiteBuffer.append(", username varchar(100) ");
        sqLiteBuffer.append(", phone varchar(100) ");
        sqLiteBuffer.append(", password VARCHAR(100) ");
        sqLiteBuffer.append(", type VARCHAR(100) ");
        sqLiteBuffer.append(", token VARCHAR(100) ");
        sqLiteBuffer.append(", time VARCHAR(100) ");
        sqLiteBuffer.append(", md5password VARCHAR(100)");
        sqLiteBuffer.append(")");
        db.execSQL(sqLiteBuffer.toString());
    }

    /**
     * Empty while the version stays 1; raising databaseVersion without adding code here leaves
     * existing tables unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
    }
}
