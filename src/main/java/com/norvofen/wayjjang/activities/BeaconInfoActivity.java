/*
 * Shows one beacon record whose fields all arrive as intent extras: name, URL, memo, a start time
 * and an elapsed "overtime" in seconds. Two buttons open a photo viewer or a map, each only when
 * its extra holds a usable value. onCreate binds the views, fills them and then attaches
 * listeners, in that order, because init and setListener read fields that setFindViewById assigns.
 */
package com.norvofen.wayjjang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvofen.wayjjang.PhotoView;
import com.norvofen.wayjjang.R;
import com.norvofen.wayjjang.findMap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BeaconInfoActivity extends Activity {

    TextView beacontext, beaconname, beaconurl, beaconmemo, starttime, overtime;
    SimpleDateFormat df;
    Button mapbtn,photobtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beaconinfo);
        setFindViewById();
        init();
        setListener();
    }

    private void setFindViewById() {
        beacontext = findViewById(R.id.beaconinfopagetext);
        beaconname = findViewById(R.id.infobeaconname);
        beaconurl = findViewById(R.id.infobeaconurl);
        beaconmemo = findViewById(R.id.infobeaconmemo);
        starttime = findViewById(R.id.infostarttime);
        overtime = findViewById(R.id.infoovertime);
        photobtn = findViewById(R.id.photoviewbtn);
        mapbtn = findViewById(R.id.mapviewbtn);
    }

    private void init() {
        df = new SimpleDateFormat("HH시 mm분 ss초");
        // The header line joins name and URL with a space; an absent extra is concatenated as the
        // text "null".
        beacontext.setText(getIntent().getStringExtra("beaconname") + " " + getIntent().getStringExtra("beaconurl"));
        beaconname.setText(getIntent().getStringExtra("beaconname"));
        beaconurl.setText(getIntent().getStringExtra("beaconurl"));
        beaconmemo.setText(getIntent().getStringExtra("beaconmemo"));
        // The start time is read as epoch milliseconds and shown as a clock time in the device
        // time zone with hour, minute and second unit suffixes; a missing extra gives 0, the epoch
        // instant.
        starttime.setText(df.format(new Date(getIntent().getLongExtra("starttime",0))));
        // Overtime is a duration in seconds split into parts, e.g. 3725 gives 3725/3600 = 1 hour,
        // (3725 % 3600)/60 = 2 minutes and 3725 % 60 = 5 seconds.
        long sec = getIntent().getLongExtra("overtime",0);
        int hour = (int) sec / 3600;
        int min = (int) (sec % 3600)/ 60;
        int second = (int)sec % 60;
        overtime.setText(hour + "시 " + min + "분 " + second + "초");
    }

    private void setListener(){
        photobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The viewer opens only when the picture extra is not the literal text "null"
                    // in any letter case; an absent extra throws here and the catch below ends the
                    // click with nothing opened.
                    if(!getIntent().getStringExtra("pictureuri").equalsIgnoreCase("null")) {
                        Intent intent = new Intent(getApplicationContext(), PhotoView.class);
                        intent.putExtra("uri", getIntent().getStringExtra("pictureuri"));
                        startActivity(intent);
                    }
                } catch (Exception e){

                }
            }
        });

        mapbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only addressX is tested, and 0 is both the default for a missing extra and a
                // real coordinate, so an exact 0 also suppresses the map.
                if(getIntent().getDoubleExtra("addressX", 0) != 0){
                    Intent intent = new Intent(getApplicationContext(), findMap.class);
                    intent.putExtra("addressX", getIntent().getDoubleExtra("addressX", 0));
                    intent.putExtra("addressY", getIntent().getDoubleExtra("addressY", 0));
                    startActivity(intent);
                }
            }
        });
    }
}
