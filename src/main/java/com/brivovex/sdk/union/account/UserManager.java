/*
 * Saves accounts to the local user table created by DBOpenHelper, keyed by name, opening and
 * closing a database connection for each call.
 */
package com.brivovex.sdk.union.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.util.Time;

public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** 保存账号: 同名账号更新密码和时间, 否则新增一行 */
    public void storeUserInfo(Context context, UserInfo userInfo, ICallback callback) {
        // A new helper and connection are made on every call; the finally block always closes the
        // connection, even when the update or insert throws.
        SQLiteDatabase db = new DBOpenHelper(context.getApplicationContext()).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("pass", userInfo.getPassword());
            values.put("time", Time.getNowTime());
            // update returns the count of matched rows, so 0 means the name is new and a full row
            // is inserted. On a match only pass and time change, and every row with that name is
            // updated.
            if (db.update("user", values, "name = ?", new String[]{userInfo.getUserName()}) == 0) {
                values.put("name", userInfo.getUserName());
                db.insert("user", null, values);
            }
        } finally {
            db.close();
        }
    }
}
