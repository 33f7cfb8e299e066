/*
 * Adapter that shows two lines of text per row, taken from string maps keyed by Key_Name and
 * Key_Text. Row views are recycled through a holder stored in the view tag. A missing or empty
 * name leaves the first line blank, while a missing or empty text hides the second line entirely.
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
import java.util.HashMap;

public class Name_List_Adapter extends BaseAdapter {
    public static String Key_Name = "Name";
    public static String Key_Text = "Text";

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Name_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class MyHolderView {
        TextView txt, txt2;

        MyHolderView(View vi) {
            txt = vi.findViewById(R.id.txt);
            txt2 = vi.findViewById(R.id.txt2);
        }
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.name_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = data.get(position);

        String Name = "" + map.get(Key_Name);

        // Concatenating "" with null gives "null", so a missing key and a literal "null" value in
        // any case are both shown as empty.
        if (Name.toLowerCase().equals("null") || Name.toLowerCase().equals("")) {
            holder.txt.setText("");
        } else {
            holder.txt.setText(Name);
        }

        String Text = "" + map.get(Key_Text);
        if (Text.toLowerCase().equals("null") || Text.toLowerCase().equals("")) {
            // GONE removes the line from the layout so the row shrinks. The VISIBLE branch is
            // needed because a recycled row may have been hidden.
            holder.txt2.setVisibility(View.GONE);
            holder.txt2.setText("");
        } else {
            holder.txt2.setVisibility(View.VISIBLE);
            holder.txt2.setText(Text);
        }

        return vi;
    }
}
