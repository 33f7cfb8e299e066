/*
 * Shows a list of strings as grid cells, one per entry. Each cell is inflated from
 * grid_list_adapter once and reused when recycled, with only its text replaced.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Home's menu cells: one cell per menu word.
 */
public class Grid_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> data;
    private LayoutInflater inflater = null;

    public Grid_List_Adapter(Activity a, ArrayList<String> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the string, so callers read the word from their own list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.grid_list_adapter, null);
        }
        TextView txt = (TextView) vi.findViewById(R.id.txt);
        txt.setText(data.get(position));
        return vi;
    }
}
