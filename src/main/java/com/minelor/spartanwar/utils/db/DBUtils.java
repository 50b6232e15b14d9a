/*
 * SQLite store of payment orders in its own database file. The constructor is private: each static
 * method opens a fresh helper on the application context, runs one statement and closes it again,
 * so no connection outlives a call. Each row holds an order id with closed and succeeded flags,
 * both 0 until closeOrder sets them, and getAllUserUnclosedOrder lists the ids whose closed flag
 * is still 0.
 */
package com.minelor.spartanwar.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.store.OrderInfo;

import java.util.ArrayList;

/**
 * The payment orders the game has started, and whether each has been closed.
 */
public class DBUtils extends SQLiteOpenHelper {
    private static final String DB_NAME = "orders.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_ORDERS = "orders";

    private DBUtils(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is the primary key, so one order id never has two rows.
        db.execSQL("CREATE TABLE " + TABLE_ORDERS + " (order_id TEXT PRIMARY KEY, closed INTEGER NOT NULL DEFAULT 0, succeeded INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * Called only when DB_VERSION rises above a stored version; with the body empty, the table
     * stays as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static DBUtils open() {
        return new DBUtils(GameActivity.gameActivity.getApplicationContext());
    }

    public static void closeOrder(String orderId, boolean isSucceeded) {
        DBUtils helper = open();
        ContentValues values = new ContentValues();
        values.put("closed", 1);
        values.put("succeeded", isSucceeded ? 1 : 0);
        // An id with no row updates nothing and raises no error; a second close just overwrites
        // the flags.
        helper.getWritableDatabase().update(TABLE_ORDERS, values, "order_id = ?", new String[]{orderId});
        helper.close();
    }

    public static ArrayList<OrderInfo> getAllUserUnclosedOrder() {
        ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
        DBUtils helper = open();
        // The bound text "0" matches the stored integer 0 because the column has integer affinity.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_ORDERS, new String[]{"order_id"}, "closed = ?", new String[]{"0"}, null, null, null);
        // The list is empty when every order is closed or none exist.
        while (cursor.moveToNext()) {
            orders.add(new OrderInfo(cursor.getString(0)));
        }
        cursor.close();
        helper.close();
        return orders;
    }
}
