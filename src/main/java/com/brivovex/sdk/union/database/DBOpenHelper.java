/*
 * Opens the local account database at version 1 and creates its user table on first open.
 */
package com.brivovex.sdk.union.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号库: 表user(id, name, pass, time)
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, "union_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps creation from failing when the table already exists. No column is
        // a key, so a name stays unique only through UserManager's update-then-insert.
        db.execSQL("create table if not exists user (id varchar(64), name varchar(64), pass varchar(256), time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
