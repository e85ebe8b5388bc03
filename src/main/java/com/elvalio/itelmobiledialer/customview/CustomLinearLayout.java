/*
 * Builds and shows an index strip. createIndex scans a name-sorted cursor into {label, position}
 * pairs, and setIndex replaces this vertical layout's children with one centred TextView per pair.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The letter strip beside the contact list: one label per section, top to bottom.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // One entry {label, first list position} per initial letter, in list order.
    public static ArrayList createIndex(Cursor c, String column) {
        ArrayList index = new ArrayList();
        String last = null;
        int col = c.getColumnIndex(column);
        // Steps by position until moveToPosition fails past the last row, leaving the cursor
        // there. An empty cursor gives an empty index.
        for (int i = 0; c.moveToPosition(i); i++) {
            String name = c.getString(col);
            // Null or empty names share "#". For example, Anna, adam, Bob, null at positions 0–3
            // give {A,0}, {B,2}, {#,3}. Unsorted input can repeat a label.
            String label = name == null || name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase();
            if (!label.equals(last)) {
                index.add(new Object[] { label, Integer.valueOf(i) });
                last = label;
            }
        }
        return index;
    }

    public void setIndex(ArrayList index) {
        removeAllViews();
        for (Object entry : index) {
            TextView label = new TextView(getContext());
            label.setText((String) ((Object[]) entry)[0]);
            label.setGravity(Gravity.CENTER);
            // Height 0 with weight 1 gives every label an equal share of the strip. Only each
            // entry's label is read here.
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
