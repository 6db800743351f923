/*
 * Spinner adapter whose items are drawable resource ids, each shown as an image in both the closed
 * spinner and its drop-down. Count, item and id all read the array passed in. Both view methods
 * reload the preferences and inflate one fixed layout per call, without reusing convertView.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

public class HighlightSpinnerAdapter extends ArrayAdapter<Integer> {
    /**
     * Holds drawable resource ids; each value goes straight to setImageResource, so each entry
     * must name a drawable.
     */
    private Integer[] myObjs = new Integer[]{};
    private BiblePreferences prefs;

    public static HighlightSpinnerAdapter getModeAdapter(Context context, boolean night_mode,
                                                         Integer[] objects) {
        // The item layout is given to the superclass, but getView inflates its own row anyway.
        return new HighlightSpinnerAdapter(context,
                R.layout.highlight_spinner_item_layout, objects);
    }

    public HighlightSpinnerAdapter(Context context, int textViewResourceId, Integer[] myObjs) {
        super(context, textViewResourceId, myObjs);
        this.myObjs = myObjs;
        prefs = BiblePreferences.getInstance();
    }

    public int getCount() {
        return myObjs.length;
    }

    public Integer getItem(int position) {
        return myObjs[position];
    }

    public long getItemId(int position) {
        // The id is the index into the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        prefs.restore();
        prefs.isNightMode();
        // One layout serves both modes here, inflated fresh for every position.
        View row = inflater.inflate(R.layout.highlight_spinner_item_layout, parent, false);
        ImageView label = (ImageView) row.findViewById(R.id.highlight_spinner_text1);
        label.setImageResource(myObjs[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        prefs.restore();
        prefs.isNightMode();
        View row = inflater.inflate(R.layout.highlight_spinner_row_layout, parent, false);
        // Drop-down rows use a separate row layout and their own image id.
        ImageView label = (ImageView) row.findViewById(R.id.highlight_spinner_row_text1);
        label.setImageResource(myObjs[position]);
        return row;
    }

}
