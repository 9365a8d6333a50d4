/*
 * Stores speed test results in a local SQLite table, one row per run, each holding a date string
 * and download and upload speeds as preformatted text. SQLiteOpenHelper calls onCreate when the
 * database file is first made. insertItem appends a row, and getHistory reads every row back as
 * WifiHistory objects in the order SQLite returns them. deleteHistory removes one row by its id.
 */
package com.ralvotra.internet.speed.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {
    private static final String TAG = Database.class.getSimpleName();

    /**
     * Passed to SQLiteOpenHelper; raising it routes existing databases through onUpgrade below.
     */
    private static int VERSION = 1;

    private static String DBName = "db_wifispeedHistory";

    private final String table = "tbl_history";
    private final String cId = "id";
    private final String cDate = "dt_date";
    private final String cDownloadSpeed = "download_speed";
    private final String cUploadSpeed = "upload_speed";


    public Database(Context context) {
        super(context, DBName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this harmless when the table is already there. Speeds are TEXT
        // because callers pass strings such as a rounded number followed by a unit.
        String q = "CREATE TABLE IF NOT EXISTS " + table + " ("
                + cId + " INTEGER PRIMARY KEY autoincrement,"
                + cDate + " Text,"
                + cDownloadSpeed + " TEXT,"
                + cUploadSpeed + " TEXT)";
        db.execSQL(q);
        Log.i(TAG, "Table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertItem(String dt_date, String downSpeed, String upSpeed) {

        String q = "Insert Into " + table + "("
                + cDate + ","
                + cDownloadSpeed + ","
                + cUploadSpeed + ")"
                + " Values(?,?,?)";

        // Values are bound through the placeholders, so dates or speeds containing quotes do not
        // break the statement.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(q, new Object[]{dt_date, downSpeed, upSpeed});
        Log.i(TAG, "New video Inserted");
    }

    public ArrayList<WifiHistory> getHistory() {
        ArrayList<WifiHistory> wifiHistories = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "Select "
                + cId + ", "
                + cDate + ","
                + cDownloadSpeed + ","
                + cUploadSpeed
                + " FROM " + table;

        Cursor c = db.rawQuery(q, null);

        // moveToFirst returns false on an empty table, so an empty list is returned and no invalid
        // row is read.
        if (c.moveToFirst()) {
            do {
                // Column indexes follow the order of the SELECT list above.
                int id = c.getInt(0);
                String dt_date = c.getString(1);
                String downSped = c.getString(2);
                String upSpeed = c.getString(3);

                wifiHistories.add(new WifiHistory(id, dt_date, upSpeed, downSped));
            } while (c.moveToNext());
        }

        c.close();
        return wifiHistories;
    }

    public boolean deleteHistory(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete returns the number of rows removed, so false means no row had that id.
        return db.delete(table, cId + " = " + id, null) > 0;
    }
}
