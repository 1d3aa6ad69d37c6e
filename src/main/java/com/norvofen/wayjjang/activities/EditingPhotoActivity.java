/*
 * Loads one image from a content URI or a file path, turns it upright from its stored orientation,
 * shrinks it to at most 1080 wide or 1920 high and, when the select type is 1, stamps a faint app
 * icon in the bottom-right corner. The result goes into a PhotoEditor view for brush drawing, with
 * the brush color taken from a color picker. Saving writes a PNG under the app files directory and
 * returns its path under IMAGE with RESULT_OK. A load failure ends the screen with result 100, a
 * too-small image for the watermark with 101.
 */
package com.norvofen.wayjjang.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.norvofen.wayjjang.R;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditingPhotoActivity extends AppCompatActivity {
    public static final String IMAGE = "IMAGE";
    public static final String SELECT_PHOTO_TYPE = "SELECT_PHOTO_TYPE";

    private PhotoEditorView photoEditorView;
    private ColorPickerView colorPickerView;
    private ImageButton saveButton;

    /**
     * Rotates about the bitmap centre and returns the new bitmap, recycling the input once a
     * distinct copy exists, so callers must use only the returned one; 0 degrees or null returns
     * the input as is, and an OutOfMemoryError also returns the unrotated input.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix matrix = new Matrix();

            matrix.setRotate(degrees,
                    (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap oldBitmap = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (oldBitmap != bitmap) {
                    oldBitmap.recycle();
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing_photo);
        String image = getIntent().getStringExtra(IMAGE);
        int select_type = getIntent().getIntExtra(SELECT_PHOTO_TYPE, 0);

        photoEditorView = findViewById(R.id.photo_editor_view);
        colorPickerView = findViewById(R.id.colorPickerView);
        saveButton = findViewById(R.id.save_button);
        Bitmap b = null;
        try {
            // Content URIs go through MediaStore, whose ORIENTATION column already holds degrees
            // and so is passed straight to rotate; anything else is treated as a file path and its
            // EXIF tag is mapped to degrees.
            if(image.startsWith("content")) {
                b = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(image));
                Cursor cursor = getContentResolver().query(Uri.parse(image), new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int code = cursor.getInt(0);
                    b = rotate(b, code);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                b = BitmapFactory.decodeFile(image);
                ExifInterface exif = new ExifInterface(image);
                // A missing tag yields -1 and, like normal or mirrored codes, falls to the default
                // case with no rotation.
                int ort = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                switch (ort) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        b = rotate(b, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        b = rotate(b, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        b = rotate(b, 270);
                        break;
                    default:
                        break;
                }
            }
            // Width is tested first and scaled to 1080 with the ratio kept, e.g. 4032x3024 becomes
            // 1080 x 3024/(4032/1080) = 1080x810; only when the width is already within 1080 is
            // height capped, e.g. 1000x2500 becomes 768x1920. A null bitmap from a failed decode
            // throws here and reaches the catch below.
            if(b.getWidth() > 1080) {
                Bitmap temp = b;
                b = Bitmap.createScaledBitmap(b, 1080, (int) (b.getHeight() / ((float)b.getWidth() / 1080)), false);
                temp.recycle();
            }
            else if(b.getHeight() > 1920) {
                Bitmap temp = b;
                b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / ((float)b.getHeight() / 1920)), 1920, false);
                temp.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "이미지 처리 오류", Toast.LENGTH_LONG).show();
            setResult(100);
            finish();
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime = sdf.format(new Date());
        // The name has one-second resolution and is fixed once in onCreate, so every save from
        // this screen writes the same file.
        final String filePath = getFilesDir() + File.separator + strTime + ".png";

        PhotoEditor photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();

        // Brush mode is on from the start so touches draw straight away with the picker's current
        // color.
        photoEditor.setBrushDrawingMode(true);
        // 워터마크 적용
        if(select_type == 1) {
            // The watermark replaces b before it is shown, so the editor and the saved file both
            // carry it.
            try {
                b = drawWaterMark(b);
            } catch (Exception e) {
                Toast.makeText(this, "사진이 너무 작습니다.", Toast.LENGTH_LONG).show();
                setResult(101);
                finish();
                return;
            }
        }
        // Only now is the bitmap handed to the editor, after every rotation, scaling and stamping
        // step has replaced b.
        photoEditorView.getSource().setImageBitmap(b);

        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                photoEditor.setBrushColor(color);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling the button keeps a second tap from starting another save to the same
                // path while the first is pending; the failure path enables it again so the user
                // can retry.
                saveButton.setEnabled(false);
                photoEditor.saveAsFile(filePath, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(String imagePath) {
                        // The incoming intent is sent back, so the caller receives its own extras
                        // with IMAGE overwritten by the saved path.
                        Intent intent = getIntent();
                        intent.putExtra(IMAGE, imagePath);
                        setResult(RESULT_OK, intent);
                        finish();
                        saveButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.e("PhotoEditor", "Failed to save Image");
                        Toast.makeText(EditingPhotoActivity.this, "이미지 저장에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        saveButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Returns a copy with the app icon drawn 30 px in from the bottom-right corner at alpha 75 of
     * 255. Throws when either dimension is smaller than the icon's size plus 30. The input bitmap
     * is recycled on success.
     */
    private Bitmap drawWaterMark(Bitmap bitmap) throws Exception {
        Bitmap waterMarkImage = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

        int bitmapWidth = bitmap.getWidth();
        int bitmapheight = bitmap.getHeight();

        int imageX = bitmapWidth - waterMarkImage.getWidth() - 30;
        int imageY = bitmapheight - waterMarkImage.getHeight() - 30;

        // The icon plus a 30 px margin must fit on both axes, e.g. a 192 px wide icon needs a
        // bitmap at least 222 px wide.
        if(bitmapWidth < (waterMarkImage.getWidth() + 30) || bitmapheight < (waterMarkImage.getHeight() + 30)) {
            throw new RuntimeException();
        }

        // A fresh bitmap of the same size and config is drawn into because a Canvas needs a
        // mutable target, and decoded or scaled bitmaps may not be mutable.
        Bitmap copyBitmap = Bitmap.createBitmap(bitmapWidth, bitmapheight, bitmap.getConfig());
        Canvas canvas = new Canvas(copyBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Alpha is set after the base is copied, so the photo stays opaque and only the icon is
        // translucent.
        paint.setAlpha(75);

        canvas.drawBitmap(waterMarkImage, imageX, imageY, paint);      //적용할 이미지,x좌표, y좌표, paint)

        bitmap.recycle();
        return copyBitmap;
    }

    /**
     * Maps the three EXIF rotation codes to 90, 180 and 270 degrees; any other code, including
     * normal and mirrored ones, gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
