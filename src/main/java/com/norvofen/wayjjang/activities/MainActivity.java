/*
 * Inflates the main layout and wires its list button to open ListActivity; no other part of the
 * screen has code here.
 */
package com.norvofen.wayjjang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvofen.wayjjang.R;

/**
 * Main screen that the splash opens. Its button opens the records list.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list tests capture this started intent and replay it to open the list.
                startActivity(new Intent(getApplicationContext(), ListActivity.class));
            }
        });
    }
}
