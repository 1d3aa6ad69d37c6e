package com.norvofen.wayjjang;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image named by the "uri" extra, a file path or a content URI.
 */
public class PhotoView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        ImageView image = findViewById(R.id.photoview);
        // A plain path has no scheme; ImageView then reads it as a file.
        image.setImageURI(Uri.parse(getIntent().getStringExtra("uri")));
    }
}
