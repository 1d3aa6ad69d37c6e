/*
 * Tests WayJJangDatabase on Robolectric's SQLite. One test inserts rows, checks their order by
 * star and then start time, and changes them through raw SQL statements. The other writes a
 * version-1 file by hand so that opening it through WayJJangDatabase must upgrade it, keeping old
 * rows and giving them star 0.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WayJJangDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The start time doubles as the row key in the SQL below, and "building" plus that time lets a
     * row be recognised after sorting.
     */
    static BeaconVO beacon(long startTime, int star) {
        return new BeaconVO(startTime, 60, "null", 37.5, 127.0, "building" + startTime, "url", "memo", star);
    }

    /**
     * Keeps list order, so comparing the Arrays.toString text checks the ordering, not just the
     * contents.
     */
    private static long[] startTimes(List<BeaconVO> list) {
        long[] times = new long[list.size()];
        for (int i = 0; i < times.length; i++) times[i] = list.get(i).getStartTime();
        return times;
    }

    @Test
    public void storesOrdersStarsUpdatesAndDeletes() {
        WayJJangDatabase db = new WayJJangDatabase(context);
        db.addData(beacon(100, 0));
        db.addData(beacon(300, 0));
        db.addData(beacon(200, 1));
        // starred first, then the newest start time
        assertEquals("[200, 300, 100]", java.util.Arrays.toString(startTimes(db.getAllData())));

        // Now only 100 is starred, so it leads, and the unstarred 300 and 200 follow, newest
        // first.
        db.setStar(100, true);
        db.setStar(200, false);
        assertEquals("[100, 300, 200]", java.util.Arrays.toString(startTimes(db.getAllData())));

        // update and delete run whole statements, so table and column names must match the schema.
        db.update("UPDATE BEACONLIST SET memo = 'changed' WHERE starttime = 300");
        db.delete("DELETE FROM BEACONLIST WHERE starttime = 100");
        List<BeaconVO> all = db.getAllData();
        // Rows 300 and 200 remain, both unstarred, so 300 comes first; only its memo changed.
        assertEquals(2, all.size());
        assertEquals("changed", all.get(0).getMemo());
        assertEquals("building300", all.get(0).getBuildingName());
    }

    @Test
    public void versionOneDatabaseGainsTheStarColumn() {
        // The file name must match the helper's. Robolectric gives each test fresh app data, so
        // this file starts empty.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("wayjjang.db"), null);
        old.execSQL("CREATE TABLE BEACONLIST(starttime INTEGER, overtime INTEGER, pictureuri TEXT, "
                + "locationX REAL, locationY REAL, buildingname TEXT, url TEXT, memo TEXT);");
        old.execSQL("insert into BEACONLIST values(100, 5, 'null', 1.5, 2.5, 'old', 'u', 'm');");
        // Version 1 makes the helper upgrade the file rather than create it.
        old.setVersion(1);
        old.close();

        WayJJangDatabase db = new WayJJangDatabase(context);
        db.addData(beacon(50, 1));
        List<BeaconVO> all = db.getAllData();
        assertEquals(2, all.size());
        // The new row is starred, so it precedes the old one despite 50 < 100; the old row reads
        // star 0 from the added column.
        assertEquals(50, all.get(0).getStartTime());
        assertEquals("old", all.get(1).getBuildingName());
        assertEquals(0, all.get(1).getStar());
    }
}
