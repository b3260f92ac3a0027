/*
 * Read-only lookup data for numbers: country labels and prefix rows. It is filled from the bundled
 * SQL asset the first time the database file is created. Callers share one instance, and the
 * per-country query methods all feed the private query, which copies a matching prefix row into a
 * CallInfo.
 */
package com.dravilix.calltracerandlocationtracker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravilix.calltracerandlocationtracker.lookup.CallInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Country labels and number prefixes, built on first open from assets/phone_data.sql (one
 * statement a line). A prefix row is keyed by country and by the key PhoneNumberLookup cuts.
 */
public class PhoneDatabase extends SQLiteOpenHelper {

    /**
     * Guarded by the synchronized getInstance.
     */
    private static PhoneDatabase instance;
    private final Context appContext;

    private PhoneDatabase(Context appContext) {
        super(appContext, "phone_data.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized PhoneDatabase getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PhoneDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet, so the asset
        // is read once per install or upgrade.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(appContext.getAssets().open("phone_data.sql"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Each non-blank line is executed as one whole statement, so a statement split
                // across lines in the asset would fail.
                if (!line.trim().isEmpty()) db.execSQL(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked exception from the first
            // getReadableDatabase call.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped so that onCreate can rebuild them from the asset.
        db.execSQL("DROP TABLE IF EXISTS country");
        db.execSQL("DROP TABLE IF EXISTS prefix");
        onCreate(db);
    }

    /** The quoted label of a lowercase ISO code, such as "\"United States (+1)\"", or null. */
    public String findCountryByIso(String iso) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT label FROM country WHERE iso = ?", new String[]{iso})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Fills callInfo from the row of country whose prefix equals key; no row leaves it as it is. */
    private void query(String country, String key, CallInfo callInfo) {
        // A null key means there is nothing to match, so no query runs and callInfo keeps its
        // values.
        if (key == null) return;
        try (Cursor c = getReadableDatabase().rawQuery("SELECT circle, carrier, city, more_cities, lat, lon FROM prefix"
                + " WHERE country = ? AND prefix = ?", new String[]{country, key})) {
            if (c.moveToFirst()) {
                callInfo.setTelCircle(c.getString(0));
                // A NULL carrier keeps whatever carrier callInfo already had, for example one set
                // by an earlier step.
                if (!c.isNull(1)) callInfo.setCarrierName(c.getString(1));
                callInfo.setCity(c.getString(2));
                callInfo.setMoreCities(c.getString(3));
                // A NULL lat or lon reads as 0.0.
                callInfo.setLat(c.getDouble(4));
                callInfo.setLon(c.getDouble(5));
            }
        }
    }

    /**
     * Thin wrappers that fix the country to an uppercase ISO code, such as "AU" for Australia, and
     * pass the key through.
     */
    public void queryAustralia(String key, CallInfo callInfo) { query("AU", key, callInfo); }
    public void queryBrazil(String key, CallInfo callInfo) { query("BR", key, callInfo); }
    public void queryBangladesh(String key, CallInfo callInfo) { query("BD", key, callInfo); }
    public void queryEgypt(String key, CallInfo callInfo) { query("EG", key, callInfo); }
    public void queryFrance(String key, CallInfo callInfo) { query("FR", key, callInfo); }
    public void queryGermany(String key, CallInfo callInfo) { query("DE", key, callInfo); }
    public void queryIndia(String key, CallInfo callInfo) { query("IN", key, callInfo); }
    public void queryIndonesia(String key, CallInfo callInfo) { query("ID", key, callInfo); }
    public void queryMalaysia(String key, CallInfo callInfo) { query("MY", key, callInfo); }
    public void queryPakistan(String key, CallInfo callInfo) { query("PK", key, callInfo); }
    public void queryRussia(String key, CallInfo callInfo) { query("RU", key, callInfo); }
    public void querySingapore(String key, CallInfo callInfo) { query("SG", key, callInfo); }
    public void querySwitzerland(String key, CallInfo callInfo) { query("CH", key, callInfo); }
    public void queryTaiwan(String key, CallInfo callInfo) { query("TW", key, callInfo); }
    public void queryUnitedKingdom(String key, CallInfo callInfo) { query("GB", key, callInfo); }
    public void queryUnitedStates(String key, CallInfo callInfo) { query("US", key, callInfo); }
}
