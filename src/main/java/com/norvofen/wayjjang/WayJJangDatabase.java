/*
 * Stores visit records in one SQLite table, BEACONLIST, with nine columns per row, and maps them
 * to and from BeaconVO. Readers call getAllData, which returns the whole list with starred rows
 * first. Writers call addData or setStar, or pass a finished SQL statement to update or delete.
 * Each write method opens the writable database and closes it before it returns.
 */
package com.norvofen.wayjjang;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class WayJJangDatabase extends SQLiteOpenHelper {

    /**
     * Version 2 matches the schema built in onCreate, which already has the star column, so new
     * installs never pass through onUpgrade.
     */
    private static final int VERSION = 2;
    private static final String DB_NAME = "wayjjang.db";

    public WayJJangDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE BEACONLIST(" +
                "starttime INTEGER," +
                "overtime INTEGER, " +
                "pictureuri TEXT, " +
                "locationX REAL, " +
                "locationY REAL, " +
                "buildingname TEXT, " +
                "url TEXT, " +
                "memo TEXT, " +
                "star INTEGER " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Only a move from version 1 to 2 changes anything; any other pair leaves the schema as it
        // is. SQLite ignores case in column names, so STAR here is the star column from onCreate.
        if (oldVersion == 1 && newVersion == 2) {
            sqLiteDatabase.execSQL("ALTER TABLE BEACONLIST ADD COLUMN STAR INTEGER;");
        }
    }

    public List<BeaconVO> getAllData() {
        // Indexes 0 to 8 below depend on select * returning the columns in CREATE TABLE order.
        // Starred rows (1) sort before unstarred ones (0), and within each group the newest
        // starttime comes first. An empty table gives an empty list.
        Cursor data = getReadableDatabase().rawQuery("select * from BEACONLIST ORDER BY STAR DESC"
                + ", starttime DESC", null);
        List<BeaconVO> result = new ArrayList<>();
        while(data.moveToNext()) {
            result.add(
                    new BeaconVO(
                            data.getLong(0),
                            data.getLong(1),
                            data.getString(2),
                            data.getDouble(3),
                            data.getDouble(4),
                            data.getString(5),
                            data.getString(6),
                            data.getString(7),
                            data.getInt(8)
                    )
            );
        }
        data.close();
        return result;
    }

    /**
     * The nine values are inserted by position, so their order must match the table's columns.
     * String.valueOf turns a null text field into the four-letter text "null", not SQL NULL.
     */
    public void addData(BeaconVO beaconVO) {
        SQLiteDatabase db = getWritableDatabase();

        // text values are bound as parameters so quotes in them cannot alter the statement
        db.execSQL("insert into BEACONLIST values(?, ?, ?, ?, ?, ?, ?, ?, ?);", new Object[] {
                beaconVO.getStartTime(),
                beaconVO.getOverTime(),
                String.valueOf(beaconVO.getPictureUri()),
                beaconVO.getLocationX(),
                beaconVO.getLocationY(),
                String.valueOf(beaconVO.getBuildingName()),
                String.valueOf(beaconVO.getUrl()),
                String.valueOf(beaconVO.getMemo()),
                beaconVO.getStar()
        });

        db.close();
    }
    // star O => 1, X => 0
    public void setStar(long startTime, boolean star) {
        int s = star ? 1 : 0;
        SQLiteDatabase db = getWritableDatabase();
        // Every row whose starttime equals the argument is changed. startTime matches the
        // starttime column because SQLite ignores case in names.
        db.execSQL("UPDATE BEACONLIST SET star = " + s + " where startTime = " + startTime + ";");
        db.close();
    }

    /**
     * Runs the caller's complete statement as given. delete has the same body, so either name runs
     * any statement.
     */
    public void update(String query) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
        db.close();
    }
    public void delete(String query) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
        db.close();
    }
}
