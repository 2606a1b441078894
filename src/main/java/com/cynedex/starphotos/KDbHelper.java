/*
 * Creates and upgrades the SQLite database that holds the favorite table, whose table and column
 * names the favorite helpers in KCommon use in their SQL. The table has an integer primary key idx
 * and seven text columns. Any version change drops the table and builds it again, so stored
 * favorites are lost.
 */
package com.cynedex.starphotos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "starphotodb";
    // Database version
    public static final int VERSION = 1;
    // Table name
    public static final String TABLE_FAVORITE = "favorite";
    // Columns for favorite table
    public static final String ROW_IDX = "idx";
    public static final String ROW_LARGE_IMG_URL = "large_img_url";
    public static final String ROW_SMALL_IMG_URL = "small_img_url";
    public static final String ROW_CAPTION = "caption";
    public static final String ROW_CAPTION_J = "caption_j";
    public static final String ROW_CAPTION_E = "caption_e";
    public static final String ROW_REGDATE = "regdate";
    public static final String ROW_REGDATE2 = "regdate2";

    public KDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * Uses the fixed database name and VERSION; raising VERSION makes existing installs run
     * onUpgrade on their next open.
     */
    public KDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // idx INTEGER PRIMARY KEY lets SQLite fill in the key on insert, which addFavoriteImageDb
        // reads back as the row index.
        String query = String.format( "CREATE TABLE %s (%s INTEGER PRIMARY KEY, ", TABLE_FAVORITE, ROW_IDX) +
                String.format( "%s TEXT, ", ROW_LARGE_IMG_URL ) +
                String.format("%s TEXT, ", ROW_SMALL_IMG_URL) +
                String.format("%s TEXT, ", ROW_CAPTION) +
                String.format("%s TEXT, ", ROW_CAPTION_J) +
                String.format("%s TEXT, ", ROW_CAPTION_E) +
                String.format("%s TEXT, ", ROW_REGDATE) +
                String.format("%s TEXT);", ROW_REGDATE2);

       db.execSQL(query);
    }

    /**
     * Ignores both version numbers and always drops and rebuilds the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop table query
        String query = String.format("DROP TABLE IF EXISTS %s", TABLE_FAVORITE);

        // execute Query
        db.execSQL(query);

        // re-create table
        onCreate(db);
    }
}
