package com.welrimex.ST_opamps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class STDatabaseDAO {

    public static final String NAME = "st_database.db";
    protected static final int DATABASE_VERSION = 7;

    protected SQLiteDatabase stDatabase = null;
    protected MySQLiteHelper sqlHelper = null;

    private int mOpenCounter;

    public STDatabaseDAO(Context context) {
        sqlHelper = new MySQLiteHelper(context, NAME, null, DATABASE_VERSION) {
        };
        // This open() has no matching close() in the constructor. After construction the counter
        // stays at least 1, so the open()/close() pair in each subclass method leaves the database
        // open.
        open();
    }


    /**
     * Only the call that moves the counter from 0 to 1 asks the helper for the database; later
     * calls return the same object.
     */
    public synchronized SQLiteDatabase open() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            // Opening new database
            stDatabase = sqlHelper.getWritableDatabase();
        }
        return stDatabase;
    }


    public synchronized void close() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            // Closing database
            stDatabase.close();
        }
    }

    public SQLiteDatabase getDb() {
        return stDatabase;
    }

    /**
     * Drops and recreates both tables directly through stDatabase, without touching the open
     * counter.
     */
    public void removeAllData() {
        stDatabase.execSQL(STFavoriteProductDAO.TABLE_DROP);
        stDatabase.execSQL(STCompetitorDAO.TABLE_DROP);
        stDatabase.execSQL(STFavoriteProductDAO.TABLE_CREATE);
        stDatabase.execSQL(STCompetitorDAO.TABLE_CREATE);
    }
}
