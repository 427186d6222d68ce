package com.ixrovik.virtuoso.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notifications received, kept on the phone in the SQLite table "notification" (id, message,
 * date, time) until the user deletes them.
 */
public class NotificationStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notifications.db";
    private static final String TABLE = "notification";

    public NotificationStore(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, date TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps a notification; time is "yyyy-MM-dd HH:mm:ss".
     */
    public void addNotification(String message, String date, String time) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("date", date);
        values.put("time", time);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public void deleteByTime(String time) {
        getWritableDatabase().delete(TABLE, "time = ?", new String[]{time});
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
