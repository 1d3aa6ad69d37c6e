/*
 * Keeps every record in one list but gives the ListView only the current page of up to PAGE_SIZE
 * rows. Each row position maps to the absolute index page * PAGE_SIZE + position. The page index,
 * the delete-mode flag and the checked set are shared state that getView reads on each bind, so
 * each setter calls notifyDataSetChanged to redraw. Checkbox taps update the checked set and
 * report to the select-all listener; delete() then acts on that set and trims the page labels held
 * in listCount.
 */
package com.norvofen.wayjjang;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.wayjjang.activities.BeaconInfoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the beacon records ten per page. In delete mode each row has a checkbox; delete() removes
 * the checked records from the list and the database.
 */
public class CustomListAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 10;

    public interface OnSelectAllListener {
        void onSelectAll();
        void onNotSelectAll();
    }

    private Context context;
    private int layout;
    /**
     * Holds one child view per page label; delete() only removes trailing children from it and
     * never adds any.
     */
    private LinearLayout listCount;
    private List<BeaconVO> beacons = new ArrayList<>();
    /**
     * BeaconVO does not override equals or hashCode, so membership here is by object identity and
     * only matches the instances held in beacons.
     */
    private Set<BeaconVO> checked = new HashSet<>();
    private int page = 0;
    private boolean deleteMode = false;
    private OnSelectAllListener onSelectAllListener;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    public CustomListAdapter(Context context, int layout, LinearLayout listCount) {
        this.context = context;
        this.layout = layout;
        this.listCount = listCount;
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
        onSelectAllListener = listener;
    }

    public void add(List<BeaconVO> list) {
        beacons.addAll(list);
        notifyDataSetChanged();
    }

    public void pageChange(int page) {
        this.page = page;
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean on) {
        deleteMode = on;
        // Leaving delete mode drops all checks, so the next delete session starts empty.
        if (!on) checked.clear();
        notifyDataSetChanged();
    }

    public void selectAll(boolean check) {
        checked.clear();
        if (check) checked.addAll(beacons);
        notifyDataSetChanged();
    }

    /**
     * Deletes the checked records by their start time and drops the page labels left without a
     * page.
     */
    public void delete() {
        SQLiteDatabase db = new WayJJangDatabase(context).getWritableDatabase();
        for (BeaconVO beacon : checked) {
            db.execSQL("DELETE FROM BEACONLIST WHERE starttime = ?", new Object[]{beacon.getStartTime()});
            beacons.remove(beacon);
        }
        db.close();
        checked.clear();

        // Ceiling division: 21 records give (21 + 9) / 10 = 3 pages, 20 give 2, and none give 0.
        int pages = (beacons.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        while (listCount.getChildCount() > pages) {
            listCount.removeViewAt(listCount.getChildCount() - 1);
        }
        // Moves back to the last page that still exists, or to page 0 when none remain, since
        // max(0 - 1, 0) = 0.
        if (page >= pages) page = Math.max(pages - 1, 0);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows left from this page on, capped at one page. With 23 records, page 2 gives min(10,
        // 23 - 20) = 3. A page past the end gives a negative count, which is clamped to 0.
        return Math.max(Math.min(PAGE_SIZE, beacons.size() - page * PAGE_SIZE), 0);
    }

    @Override
    public BeaconVO getItem(int position) {
        return beacons.get(page * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        // The absolute index into beacons, not the row's position on the page.
        return page * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Row views are recycled, so every bind below resets the text, the checkbox state and
            // both listeners for this record.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        final BeaconVO beacon = getItem(position);
        ((TextView) convertView.findViewById(R.id.itembuildingname)).setText(beacon.getBuildingName());
        ((TextView) convertView.findViewById(R.id.itemstarttime)).setText(df.format(new Date(beacon.getStartTime())));

        final CheckBox checkBox = convertView.findViewById(R.id.itemcheckbox);
        checkBox.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // The state comes from the checked set, not from the recycled view, so checks survive a
        // page change.
        checkBox.setChecked(checked.contains(beacon));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checked.add(beacon);
                    // Compares against all records, not just this page, so select-all is reported
                    // only when the rows of every page are checked.
                    if (checked.size() == beacons.size() && onSelectAllListener != null) onSelectAllListener.onSelectAll();
                } else {
                    checked.remove(beacon);
                    // Any uncheck reports not-all-selected, even when select-all was not on.
                    if (onSelectAllListener != null) onSelectAllListener.onNotSelectAll();
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a row tap does nothing; only its checkbox acts.
                if (deleteMode) return;
                Intent intent = new Intent(context, BeaconInfoActivity.class);
                intent.putExtra("beaconname", beacon.getBuildingName());
                intent.putExtra("beaconurl", beacon.getUrl());
                intent.putExtra("beaconmemo", beacon.getMemo());
                intent.putExtra("starttime", beacon.getStartTime());
                intent.putExtra("overtime", beacon.getOverTime());
                intent.putExtra("pictureuri", beacon.getPictureUri());
                intent.putExtra("addressX", beacon.getLocationX());
                intent.putExtra("addressY", beacon.getLocationY());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
