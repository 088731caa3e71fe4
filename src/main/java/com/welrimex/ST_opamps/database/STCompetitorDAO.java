package com.welrimex.ST_opamps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welrimex.ST_opamps.model.STCompetitorCrossReference;

import java.util.ArrayList;
import java.util.List;

public class STCompetitorDAO extends STDatabaseDAO {

    public static final String TABLE_COMPETITOR = "Competitor";
    public static final String KEY_ID = "competitorKeyId";
    public static final String COMPETITOR_PART_NAME = "competitorPartName";
    public static final String COMPETITOR_VENDOR = "competitorVendor";
    public static final String ST1 = "stProduct1";
    public static final String ST2 = "stProduct2";
    public static final String ST3 = "stProduct3";
    public static final String CHANNEL = "channel";
    public static final String VCC_MIN = "vccMin";
    public static final String VCC_MAX = "vccMax";
    public static final String VIO_MAX = "vioMax";
    public static final String ICC_TYP = "iccTyp";
    public static final String PRICE = "unitPrice";
    public static final String PRODUCT_FAMILY = "productFamily";
    public static final String GBW = "gbw";
    public static final String R2R = "r2r";


    /**
     * The table holds only the key, part name, vendor and the three ST product columns.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_COMPETITOR + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY, " +
                    COMPETITOR_PART_NAME + " TEXT, " +
                    COMPETITOR_VENDOR + " TEXT, " +
                    ST1 + " TEXT, " +
                    ST2 + " TEXT, " +
                    ST3 + " TEXT);";
    /**
     * MySQLiteHelper.onUpgrade and STDatabaseDAO.removeAllData both run this; IF EXISTS lets it
     * succeed when the table is absent.
     */
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_COMPETITOR + ";";

    public STCompetitorDAO(Context context) {
        super(context);
    }

    /**
     * Inserts every item inside one transaction, which setTransactionSuccessful commits before
     * endTransaction. The key column is left out so SQLite assigns it. An empty list still opens
     * and commits an empty transaction.
     */
    public void addCompetitorList(List<STCompetitorCrossReference> list) {
        open();
        stDatabase.beginTransaction();
        for (STCompetitorCrossReference item : list) {
            ContentValues values = new ContentValues();
            values.put(COMPETITOR_PART_NAME, item.getCompetitorPart());
            values.put(COMPETITOR_VENDOR, item.getVendor());
            values.put(ST1, item.getST1());
            values.put(ST2, item.getST2());
            values.put(ST3, item.getST3());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a row that fails
            // is skipped and the loop goes on.
            stDatabase.insert(TABLE_COMPETITOR, null, values);
        }
        stDatabase.setTransactionSuccessful();
        stDatabase.endTransaction();
        close();
    }

    /**
     * Returns true when a row with key 1 exists. SQLite gives key 1 to the first row inserted into
     * an empty table, so this becomes true after any successful addCompetitorList on a fresh
     * table.
     */
    public boolean checkIfDatabaseFilled() {
        open();
        Cursor cursor = stDatabase.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_COMPETITOR + " WHERE " + KEY_ID + " = 1", null);
        boolean vRows = false;
        if (cursor != null && cursor.moveToFirst()) {
            vRows = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return vRows;
    }

    /**
     * Returns competitors whose part name starts with query: for "LM3" the bound pattern is
     * "LM3%". SQLite's LIKE ignores ASCII case by default, so "lm3" matches too. No match gives an
     * empty list, not null.
     */
    public List<STCompetitorCrossReference> getCompetitorsPartNamesMatchingQuery(String query) {
        open();
        List<STCompetitorCrossReference> items = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_COMPETITOR + " WHERE " + COMPETITOR_PART_NAME + " LIKE ?";

        Cursor cursor = stDatabase.rawQuery(selectQuery, new String[]{query + "%"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    STCompetitorCrossReference item = new STCompetitorCrossReference();
                    // Columns are found by name, so this mapping does not depend on the column
                    // order that SELECT * returns.
                    item.setCompetitorPart(cursor.getString(cursor.getColumnIndex(COMPETITOR_PART_NAME)));
                    item.setVendor(cursor.getString(cursor.getColumnIndex(COMPETITOR_VENDOR)));
                    item.setST1(cursor.getString(cursor.getColumnIndex(ST1)));
                    item.setST2(cursor.getString(cursor.getColumnIndex(ST2)));
                    item.setST3(cursor.getString(cursor.getColumnIndex(ST3)));
                    items.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        close();
        return items;
    }
}
