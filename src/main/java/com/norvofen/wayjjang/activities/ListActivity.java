/*
 * Lists stored beacon records in pages and lets the user delete selected ones. init reloads every
 * row from the database into the shared Datas list, builds the adapter and adds one clickable
 * page-number label per page; onCreate then hands the list to the adapter and starts outside
 * delete mode. Delete mode swaps the visible buttons, title and select-all box, and a confirm
 * dialog triggers the adapter's delete. The adapter calls back whenever all or not all rows are
 * selected so the select-all box stays in step.
 */
package com.norvofen.wayjjang.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvofen.wayjjang.CustomListAdapter;
import com.norvofen.wayjjang.Datas;
import com.norvofen.wayjjang.R;
import com.norvofen.wayjjang.WayJJangDatabase;

public class ListActivity extends Activity {
    private CustomListAdapter listAdapter;
    private TextView beforeText, titleTextView;
    private ListView list;
    private LinearLayout listCount;
    private Button deleteButton, submitDeleteButton, cancelDeleteButton;
    private CheckBox selectAllCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soslist);
        setView();
        init();
        // Must follow init, which fills Datas and creates listAdapter.
        listAdapter.add(Datas.getBeaconList());
        setDeleteMode(false);
    }

    private void setView() {
        list = findViewById(R.id.soslist);
        listCount = findViewById(R.id.listcount);
        deleteButton = findViewById(R.id.delete_button);
        submitDeleteButton = findViewById(R.id.submit_delete_button);
        cancelDeleteButton = findViewById(R.id.cancel_delete_button);
        titleTextView = findViewById(R.id.title);
        selectAllCheckBox = findViewById(R.id.select_all_checkBox);
    }

    private void init() {
        Datas.setBeaconList(new WayJJangDatabase(getApplicationContext()).getAllData());
        setAdapter();
        // Ceiling division of the row count by the page size: with a page size of 10, 23 rows give
        // 2 + 1 = 3 labels and 20 rows give 2; no rows give no labels.
        int pageCount = (Datas.getBeaconList().size() / CustomListAdapter.PAGE_SIZE) + ((Datas.getBeaconList().size() % CustomListAdapter.PAGE_SIZE == 0) ? 0 : 1);
        for(int i=0; i<pageCount; i++){
            TextView txt = new TextView(this);
            txt.setText(Integer.toString(i+1));
            txt.setTextSize(16);
            txt.setPadding(8,1,8,1);
            // The first label starts bold and is remembered as the current page; with no pages
            // beforeText stays null, but no label then exists to click.
            if(i==0) { beforeText = txt; txt.setTypeface(Typeface.DEFAULT_BOLD); }
            final int page = i;
            txt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The previously bold label goes plain and the clicked one bold before the
                    // adapter switches to that zero-based page.
                    beforeText.setTypeface(Typeface.DEFAULT);
                    txt.setTypeface(Typeface.DEFAULT_BOLD);
                    beforeText = txt;
                    listAdapter.pageChange(page);
                }
            });
            listCount.addView(txt);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeleteMode(true);
            }
        });

        submitDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ListActivity.this)
                        .setTitle("주의")
                        .setMessage("정말 삭제하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletion runs only from the positive dialog button; afterwards
                                // normal mode is restored, which also clears the select-all box.
                                listAdapter.delete();
                                setDeleteMode(false);
                            }
                        })
                        .setNegativeButton("아니오", null)
                        .show();

            }
        });

        cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeleteMode(false);
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new checked state is pushed to the adapter to select or clear every
                // row.
                listAdapter.selectAll(selectAllCheckBox.isChecked());
            }
        });
    }

    /**
     * On shows cancel, confirm and the select-all box and hides the delete button and title; off
     * does the reverse. The box is unchecked in both directions and the adapter is told the mode
     * so rows can show or hide their own selection controls.
     */
    private void setDeleteMode(boolean on) {
        cancelDeleteButton.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        submitDeleteButton.setClickable(on);
        submitDeleteButton.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        submitDeleteButton.setClickable(on);
        deleteButton.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        deleteButton.setClickable(!on);
        titleTextView.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        selectAllCheckBox.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        selectAllCheckBox.setChecked(false);
        listAdapter.setDeleteMode(on);
    }

    /**
     * The page-label container is passed in so the adapter can work with the page labels.
     */
    public void setAdapter(){
        listAdapter = new CustomListAdapter(this, R.layout.custom_soslistitem, listCount);
        listAdapter.notifyDataSetChanged();
        list.setAdapter(listAdapter);
        list.deferNotifyDataSetChanged();
        listAdapter.setOnSelectAllListener(new CustomListAdapter.OnSelectAllListener() {
            public void onSelectAll() {
                selectAllCheckBox.setChecked(true);
            }
            public void onNotSelectAll() {
                selectAllCheckBox.setChecked(false);
            }
        });
    }

    /**
     * Finishing on stop means the list is rebuilt from the database each time the screen is opened
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
