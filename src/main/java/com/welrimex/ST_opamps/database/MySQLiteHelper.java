/*
 * Creates the favorite-product and competitor tables when the SQLite file is first made. On a
 * version increase it drops both tables and rebuilds them empty, so stored rows do not survive an
 * upgrade.
 */
package com.welrimex.ST_opamps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

abstract public class MySQLiteHelper extends SQLiteOpenHelper {

    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any exception thrown while creating either table is discarded, so onCreate returns
        // normally even if a table was not made.
        try {

            db.execSQL(STFavoriteProductDAO.TABLE_CREATE);
            db.execSQL(STCompetitorDAO.TABLE_CREATE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops come first so that onCreate's CREATE TABLE statements do not hit tables that
        // already exist.
        db.execSQL(STFavoriteProductDAO.TABLE_DROP);
        db.execSQL(STCompetitorDAO.TABLE_DROP);
        onCreate(db);
    }

}
