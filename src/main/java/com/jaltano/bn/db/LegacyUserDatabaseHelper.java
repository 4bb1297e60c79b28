/*
 * Opens the older account database at version 2 and defines its user table;
 * UserInfoService.updateDBdata reads it to move accounts into the newer database.
 */
package com.jaltano.bn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.statistics.BnLog;

public final class LegacyUserDatabaseHelper extends SQLiteOpenHelper {
    private static String databaseName = "bn_game_user_info.db";
    private static int databaseVersion = 2;
    public LegacyUserDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuffer sqLiteBuffer = new StringBuffer();
        sqLiteBuffer.append("CREATE TABLE user(");
        sqLiteBuffer.append(" id varchar(100) NULL");
        sqLiteBuffer.append(", name varchar(100) NULL");
        sqLiteBuffer.append(", pass varchar(100) NULL");
        sqLiteBuffer.append(", status VARCHAR(100) NULL");
        sqLiteBuffer.append(", time VARCHAR(100) NULL");
        sqLiteBuffer.append(", normalPass VARCHAR(100) NULL");
        sqLiteBuffer.append(", reserved1 VARCHAR(100) NULL");
        sqLiteBuffer.append(", reserved2 VARCHAR(100) NULL");
        sqLiteBuffer.append(", reserved3 VARCHAR(100) NULL ");
        // databaseVersion is 2, so a newly created database gets the tel column at once and
        // onUpgrade never runs for it.
        if (databaseVersion == 2) {
            sqLiteBuffer.append(", tel VARCHAR(100) NULL");
        }
        sqLiteBuffer.append(")");

        db.execSQL(sqLiteBuffer.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
        // Covers any upgrade crossing from below 2, e.g. 1 to 2; a failing ALTER, such as one for
        // a column that already exists, is logged and the upgrade still completes.
        if (newver >= 2 && oldver < 2) {
            try {
                db.execSQL("ALTER TABLE user ADD COLUMN tel varchar(100) NULL");
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }
}
