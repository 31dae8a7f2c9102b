/*
 * Stores login accounts in one SQLite table of organisation id, username and password inside
 * scan.db, mapping rows to and from LoginInfo. getAccount reads at most one row, updateAccount
 * rewrites every row and addAccount always inserts, so keeping a single account depends on calling
 * addAccount only when getAccount returns null.
 */
package com.telrilio.org.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrilio.org.model.LoginInfo;

/**
 * <p>
 *     登录账号的存储（只存一个账号）
 *</p>
 *
 */
public class AccountDao extends SQLiteOpenHelper {

    private static final String TABLE = "account";

    public AccountDao(Context context) {
        // Schema version 1 with no cursor factory; onCreate runs only when the database file does
        // not exist yet.
        super(context, "scan.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (org_id TEXT, username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public LoginInfo getAccount() {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"org_id", "username", "password"},
                null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LoginInfo info = new LoginInfo();
            info.setOrgId(cursor.getString(0));
            info.setUsername(cursor.getString(1));
            info.setPassword(cursor.getString(2));
            return info;
        } finally {
            cursor.close();
        }
    }

    public void addAccount(LoginInfo info) {
        getWritableDatabase().insert(TABLE, null, toValues(info));
    }

    public void updateAccount(LoginInfo info) {
        // A null where clause updates every row in the table.
        getWritableDatabase().update(TABLE, toValues(info), null, null);
    }

    private static ContentValues toValues(LoginInfo info) {
        ContentValues values = new ContentValues();
        values.put("org_id", info.getOrgId());
        values.put("username", info.getUsername());
        values.put("password", info.getPassword());
        return values;
    }
}
