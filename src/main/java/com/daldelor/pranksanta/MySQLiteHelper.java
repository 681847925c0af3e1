/*
 * Stores and reads callers through SQLite. SQLiteOpenHelper calls onCreate the first time the
 * database opens, and onCreate creates the calls table. addCallItem inserts one row, and
 * getAllCallItems returns all rows sorted by id. Each method opens and closes its own connection.
 */
package com.daldelor.pranksanta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The callers live in one table of the "PrankDB" database. The file is created on the first write,
 * which StartActivity relies on to seed the default callers once.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "PrankDB";
    private static final String TABLE_CALLS = "calls";

    public MySQLiteHelper(Context context) {
        // Schema version 1; the null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters, because getAllCallItems reads id, name, phone, image and type
        // by index 0 to 4.
        db.execSQL("CREATE TABLE " + TABLE_CALLS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, phone TEXT, image TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addCallItem(CallItem callItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", callItem.getName());
        values.put("phone", callItem.getPhone());
        values.put("image", callItem.getImage());
        values.put("type", callItem.getType());
        // There is no uniqueness constraint, so adding the same caller twice stores two rows.
        db.insert(TABLE_CALLS, null, values);
        db.close();
    }

    /**
     * Every stored caller, in the order they were added.
     */
    public List<CallItem> getAllCallItems() {
        List<CallItem> callItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Null columns select all of them in table order, which the index reads below depend on.
        Cursor cursor = db.query(TABLE_CALLS, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            CallItem callItem = new CallItem(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
            callItem.setId(cursor.getInt(0));
            callItems.add(callItem);
        }
        cursor.close();
        db.close();
        return callItems;
    }
}
