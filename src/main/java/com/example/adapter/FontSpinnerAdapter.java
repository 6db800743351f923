/*
 * Spinner adapter over a fixed array of strings that chooses day or night row layouts.
 * getModeAdapter picks the layout from the flag it is given. getView and getDropDownView reload
 * the preferences on each call and inflate the layout matching the current night mode, so the
 * shown rows follow the stored setting.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

/**
 * Implements custom adapters for spinners
 */
public class FontSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Backing array for count, items and views; an index past its length throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] myObjs = new String[] {};
    private BiblePreferences prefs;

    public static FontSpinnerAdapter getModeAdapter(Context context, boolean night_mode,
                                                    String[] objects) {
        return new FontSpinnerAdapter(context, (night_mode ? R.layout.font_spinner_item_layout_n
                : R.layout.font_spinner_item_layout), objects);
    }

    public FontSpinnerAdapter(Context context, int textViewResourceId, String[] myObjs) {
        super(context, textViewResourceId, myObjs);
        this.myObjs = myObjs;
        prefs = BiblePreferences.getInstance();
    }

    public int getCount() {
        return myObjs.length;
    }

    public String getItem(int position) {
        return myObjs[position];
    }

    public long getItemId(int position) {
        // The id is simply the index into the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        prefs.restore();
        // With attachToRoot false, the parent supplies layout params, but the spinner adds the row
        // itself.
        View row = inflater.inflate(prefs.isNightMode() ? R.layout.font_spinner_item_layout_n
                : R.layout.font_spinner_item_layout, parent, false);
        TextView label = (TextView) row.findViewById(R.id.font_spinner_text1);
        label.setText(myObjs[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        prefs.restore();
        // Drop-down rows use their own day and night layouts and a separate text id.
        View row = inflater.inflate(prefs.isNightMode() ? R.layout.font_spinner_row_layout_n
                : R.layout.font_spinner_row_layout, parent, false);
        TextView label = (TextView) row.findViewById(R.id.font_spinner_row_text1);
        label.setText(myObjs[position]);
        return row;
    }

}
