/*
 * SQLite store for tracked location fixes, all kept in table FamilyTracker. Writes go through
 * toValues and reads through read, which maps every column back into a CallRecord. A single
 * instance is kept per application context. Because the database is at version 1 and onUpgrade
 * drops the table, raising the version erases all stored fixes.
 */
package com.dravilix.calltracerandlocationtracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravilix.calltracerandlocationtracker.model.CallRecord;

import java.util.ArrayList;

/**
 * Stores the tracked fixes in table FamilyTracker. One helper is shared per application.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Guarded by the synchronized getInstance.
     */
    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, "location_tracker.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // A new application context closes the old helper and replaces it; otherwise every caller
        // shares one connection.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id comes from AUTOINCREMENT, so toValues never sets it and updates never change it.
        db.execSQL("CREATE TABLE FamilyTracker (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, latitude TEXT,"
                + " longitude TEXT, address TEXT, address_label TEXT, activity_type TEXT, accuracy_mode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and recreates it with no rows.
        db.execSQL("DROP TABLE IF EXISTS FamilyTracker");
        onCreate(db);
    }

    /** Runs the query and returns every row; an empty list when none match. */
    public ArrayList<CallRecord> getRecords(String query) {
        return read(query, null);
    }

    public CallRecord getLocation(int id) {
        // The id is passed as a bound argument rather than concatenated into the SQL.
        ArrayList<CallRecord> list = read("SELECT * FROM FamilyTracker WHERE id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first row of the query, or null. */
    public CallRecord getLocation(String query) {
        ArrayList<CallRecord> list = read(query, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public long insert(String table, CallRecord record) {
        // Returns the new row id, or -1 if SQLite rejected the row.
        return getWritableDatabase().insert(table, null, toValues(record));
    }

    public int update(String table, CallRecord record, String where, String[] args) {
        // Writes every column from the record, so null fields in the record become NULL in the
        // matching rows.
        return getWritableDatabase().update(table, toValues(record), where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    /** Gives every row whose address is city the label. */
    public int updateLabelForCity(String city, String label) {
        ContentValues values = new ContentValues();
        values.put("address_label", label);
        // An exact string match on address. For example, every row with address "Paris" gets the
        // label, while "Paris, France" does not.
        return getWritableDatabase().update("FamilyTracker", values, "address = ?", new String[]{city});
    }

    /**
     * Each query must return all eight FamilyTracker columns, as SELECT * does; a missing one
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private ArrayList<CallRecord> read(String query, String[] args) {
        ArrayList<CallRecord> records = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(query, args);
        while (c.moveToNext()) {
            CallRecord r = new CallRecord();
            r.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            // date is stored as INTEGER but read as a string; SQLite converts, so 1700000000000
            // comes back as "1700000000000".
            r.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            r.setLatitude(c.getString(c.getColumnIndexOrThrow("latitude")));
            r.setLongitude(c.getString(c.getColumnIndexOrThrow("longitude")));
            r.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
            r.setAddressLabel(c.getString(c.getColumnIndexOrThrow("address_label")));
            r.setActivityType(c.getString(c.getColumnIndexOrThrow("activity_type")));
            r.setAccuracyMode(c.getInt(c.getColumnIndexOrThrow("accuracy_mode")));
            records.add(r);
        }
        c.close();
        return records;
    }

    private ContentValues toValues(CallRecord r) {
        ContentValues values = new ContentValues();
        values.put("date", r.getDate());
        values.put("latitude", r.getLatitude());
        values.put("longitude", r.getLongitude());
        values.put("address", r.getAddress());
        values.put("address_label", r.getAddressLabel());
        values.put("activity_type", r.getActivityType());
        values.put("accuracy_mode", r.getAccuracyMode());
        return values;
    }
}
