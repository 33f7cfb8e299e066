/*
 * Feeds a list view from the row maps it is given: each row inflates daily_call_list_adapter once,
 * reuses that view when it is recycled, and fills four text fields plus a status label from keys
 * named by Add_Dail_Call2. The list is kept by reference, not copied, so changes to it appear
 * after the list view is refreshed.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Add_Dail_Call2's call rows: place, doctor name, remark and time, and whether the call is still
 * saved on the phone (IsOffline "1") or already on the server.
 */
public class Daily_Call_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Daily_Call_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the row map, so callers read the row from their own list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.daily_call_list_adapter, null);
        }
        // A recycled view still holds the previous row's text, so every field is set again on each
        // call.
        HashMap<String, String> map = data.get(position);
        ((TextView) vi.findViewById(R.id.txtName)).setText(map.get(Add_Dail_Call2.Key_Name));
        ((TextView) vi.findViewById(R.id.txtPlace)).setText(map.get(Add_Dail_Call2.Key_Place));
        ((TextView) vi.findViewById(R.id.txtRemark)).setText(map.get(Add_Dail_Call2.Key_RemarkName));
        ((TextView) vi.findViewById(R.id.txtTime)).setText(map.get(Add_Dail_Call2.Key_Time));
        TextView txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
        // The check works even when IsOffline is missing or null; that case, and any value other
        // than "1", shows Uploaded. Both branches set the text and the colour, so a recycled
        // status label keeps neither from its previous row.
        if ("1".equals(map.get(Add_Dail_Call2.Key_IsOffline))) {
            txtStatus.setText("Saved on phone");
            txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_read));
        } else {
            txtStatus.setText("Uploaded");
            txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_green));
        }
        return vi;
    }
}
