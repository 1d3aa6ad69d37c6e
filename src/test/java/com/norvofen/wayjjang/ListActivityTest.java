/*
 * Robolectric tests of the records list, reached the way a user reaches it. Records are written to
 * the database, the main screen's button is clicked, and the started intent opens ListActivity. A
 * ListView creates no rows until it is laid out, so each check first measures and lays it out at a
 * fixed size, then reads rows as its children. The tests cover paging with page labels, delete
 * mode with checkboxes and a confirm dialog, the select-all box following row checks, and a tapped
 * record opening its details, photo and map.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvofen.wayjjang.activities.BeaconInfoActivity;
import com.norvofen.wayjjang.activities.ListActivity;
import com.norvofen.wayjjang.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the records, then opens the list from the main screen's button. */
    private ListActivity openList(int records) {
        WayJJangDatabase db = new WayJJangDatabase(app);
        for (int i = 1; i <= records; i++) db.addData(WayJJangDatabaseTest.beacon(i * 1000L, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.list_button).performClick();
        // Replaying the intent the main screen started checks the real navigation, not a
        // hand-built intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.soslist);
        // 320 × 2000 px is tall enough for a full page, so every row of the page becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private static void check(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.itemcheckbox).performClick();
    }

    private static void confirmDelete(Activity activity) {
        activity.findViewById(R.id.submit_delete_button).performClick();
        // Deletion happens only after the dialog's positive button; idling lets the posted work
        // finish before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTenAPageAndDeletesCheckedRecordsAfterYes() {
        ListActivity activity = openList(23);
        LinearLayout labels = activity.findViewById(R.id.listcount);
        assertEquals(10, list(activity).getChildCount());
        // 23 records make (23 + 9) / 10 = 3 page labels, and the third page holds the last 3
        // records.
        assertEquals(3, labels.getChildCount());
        labels.getChildAt(2).performClick();
        assertEquals(3, list(activity).getChildCount());

        labels.getChildAt(0).performClick();
        activity.findViewById(R.id.delete_button).performClick();
        ListView list = list(activity);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.itemcheckbox).getVisibility());
        check(list, 0);
        check(list, 1);
        // Rows 0 and 1 of the first page are checked and deleted, leaving 21 records.
        confirmDelete(activity);

        assertEquals(21, new WayJJangDatabase(app).getAllData().size());
        // 21 records still need 3 pages, so no label is removed.
        assertEquals(3, labels.getChildCount());
        // The hidden checkbox shows that confirming the delete also ended delete mode.
        assertEquals(View.GONE, list(activity).getChildAt(0).findViewById(R.id.itemcheckbox).getVisibility());
    }

    @Test
    public void selectAllKeepsInStepWithTheChecks() {
        ListActivity activity = openList(2);
        CheckBox selectAll = activity.findViewById(R.id.select_all_checkBox);
        activity.findViewById(R.id.delete_button).performClick();
        ListView list = list(activity);
        check(list, 0);
        // Select-all turns on only once both records are checked, and turns off as soon as one is
        // unchecked.
        assertFalse(selectAll.isChecked());
        check(list, 1);
        assertTrue(selectAll.isChecked());
        check(list, 1);
        assertFalse(selectAll.isChecked());

        selectAll.performClick();
        // Clicking select-all checks every row.
        assertTrue(((CheckBox) list(activity).getChildAt(1).findViewById(R.id.itemcheckbox)).isChecked());
        confirmDelete(activity);
        assertEquals(0, new WayJJangDatabase(app).getAllData().size());
        // Deleting every record removes every page label.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.listcount)).getChildCount());
    }

    @Test
    public void aTappedRecordShowsItsDetailsAndPhoto() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The over time of 3725 is shown below as 1 h 2 min 5 s, that is 3600 + 120 + 5.
        new WayJJangDatabase(app).addData(new BeaconVO(5000, 3725, photo.getPath(), 37.5, 127.0, "city hall", "http://b", "memo", 0));
        // No extra records, so the list holds just the one stored above.
        ListActivity activity = openList(0);
        list(activity).getChildAt(0).performClick();

        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(37.5, details.getDoubleExtra("addressX", 0), 0);
        BeaconInfoActivity info = Robolectric.buildActivity(BeaconInfoActivity.class, details).setup().get();
        // The details title joins the building name and url with a space.
        assertEquals("city hall http://b", ((TextView) info.findViewById(R.id.beaconinfopagetext)).getText().toString());
        assertEquals("memo", ((TextView) info.findViewById(R.id.infobeaconmemo)).getText().toString());
        assertEquals("1시 2분 5초", ((TextView) info.findViewById(R.id.infoovertime)).getText().toString());

        info.findViewById(R.id.photoviewbtn).performClick();
        Intent photoIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(photo.getPath(), photoIntent.getStringExtra("uri"));
        PhotoView photoView = Robolectric.buildActivity(PhotoView.class, photoIntent).setup().get();
        assertEquals(8, ((ImageView) photoView.findViewById(R.id.photoview)).getDrawable().getIntrinsicWidth());

        // With the string "null" as the picture, the photo button starts nothing.
        details.putExtra("pictureuri", "null");
        BeaconInfoActivity noPhoto = Robolectric.buildActivity(BeaconInfoActivity.class, details).setup().get();
        noPhoto.findViewById(R.id.photoviewbtn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        noPhoto.findViewById(R.id.mapviewbtn).performClick();
        // The map button still opens the map screen when there is no photo.
        assertEquals(findMap.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
