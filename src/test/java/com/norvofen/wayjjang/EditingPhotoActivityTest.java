/*
 * Robolectric tests of the photo editing screen, driven only through its launch intent and its
 * finish result. Each test writes a blank PNG of a chosen size and opens the activity on it. It
 * then checks either the result code and saved file or the bitmap shown in the editor view. Native
 * graphics mode makes the bitmaps real, so PNG encoding, decoding and their sizes behave as on a
 * device.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.norvofen.wayjjang.activities.EditingPhotoActivity;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingPhotoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Puts the image path and photo type into the intent and runs setup, so onCreate, onStart and
     * onResume have all run when it returns.
     */
    private EditingPhotoActivity open(String image, int type) {
        Intent intent = new Intent(app, EditingPhotoActivity.class)
                .putExtra(EditingPhotoActivity.IMAGE, image)
                .putExtra(EditingPhotoActivity.SELECT_PHOTO_TYPE, type);
        return Robolectric.buildActivity(EditingPhotoActivity.class, intent).setup().get();
    }

    private String picture(int width, int height) throws Exception {
        // Named by its size inside the cache dir, so each size has its own file and reruns
        // overwrite it.
        File file = new File(app.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void savesTheWatermarkedPictureAsPng() throws Exception {
        EditingPhotoActivity activity = open(picture(200, 150), 1);
        activity.findViewById(R.id.save_button).performClick();
        // Saving finishes asynchronously. This polls for up to 100 × 50 ms = 5 s, idling the main
        // looper each time so posted callbacks can run and finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra(EditingPhotoActivity.IMAGE);
        assertTrue(saved.endsWith(".png"));
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void endsWith101WhenTooSmallForTheWatermarkAnd100WhenUnreadable() throws Exception {
        // the 96 px icon sits 30 px in from the corner, so 100 px is too small
        EditingPhotoActivity small = open(picture(100, 200), 1);
        assertEquals(101, shadowOf(small).getResultCode());
        assertTrue(small.isFinishing());

        // A path that was never written, so the image cannot be read.
        EditingPhotoActivity missing = open(new File(app.getCacheDir(), "none.png").getPath(), 0);
        assertEquals(100, shadowOf(missing).getResultCode());
    }

    @Test
    public void capsAWidePictureAt1080() throws Exception {
        // 2160 is twice the 1080 cap, so the 1000 px height halves to 500 and the aspect ratio is
        // kept.
        EditingPhotoActivity activity = open(picture(2160, 1000), 0);
        PhotoEditorView view = activity.findViewById(R.id.photo_editor_view);
        Bitmap shown = ((BitmapDrawable) view.getSource().getDrawable()).getBitmap();
        assertEquals(1080, shown.getWidth());
        assertEquals(500, shown.getHeight());
    }
}
