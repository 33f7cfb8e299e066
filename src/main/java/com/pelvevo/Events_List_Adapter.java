/*
 * Binds each map in the list it is given to a row of events_list_adapter, showing name, event
 * name, type and the converted event date. Rows reuse inflated views through a MyHolderView kept
 * in the view's tag, so the lookups by id run once per inflated row.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Events_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Events_List_Adapter(Activity a, ArrayList<HashMap<String, String>> DataArray) {
        activity = a;
        // The caller's list is kept by reference, not copied.
        data = DataArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row's map; callers must index the list to get the
        // data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        MyHolderView holder = null;
        // Inflates only when no recycled view is passed in; otherwise the holder stored in its tag
        // is reused.
        if (vi == null) {
            vi = inflater.inflate(R.layout.events_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = data.get(position);
        // A missing key becomes the text "null".
        String sEventDate = "" + map.get(EventList.Key_EventDate);
        String sEventName = "" + map.get(EventList.Key_EventName);
        String sName = "" + map.get(EventList.Key_Name);
        String sEventType = "" + map.get(EventList.Key_Type);
        holder.txt.setText(sName);
        holder.txt2.setText(sEventName);
        holder.txt3.setText("Type: " + sEventType);
        // The raw string is passed on, including "null" when the date key is missing.
        holder.txtDate.setText(ConvertDate.yyTOdd2(sEventDate));
        return vi;
    }

    class MyHolderView {
        TextView txt,txt2,txt3, txtDate;
        ImageView imgEdit;

        MyHolderView(View view) {
            imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txt = (TextView) view.findViewById(R.id.txt);
            txt2 = (TextView) view.findViewById(R.id.txt2);
            txt3 = (TextView) view.findViewById(R.id.txt3);
        }
    }
}
