/*
 * Builds calendar day cells, one per row map: "Day" gives the text, the Tour_Activity.Key_DayType
 * entry gives a color code, and "Events" gives a flag. getView reuses holders, each sized once
 * when created according to CheckUtility.isChangeSize as read in the constructor. Each bind resets
 * the border, colors the day by type, and then lets an event override both border and color.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.CheckUtility;
import com.utils.ConverPIXtoDPI;
import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Tour_Calendar_Adapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    boolean isChangeSize = false;
    String sDayTypeKey = Tour_Activity.Key_DayType;

    private LayoutInflater inflater = null;

    public Tour_Calendar_Adapter(Activity a,
                                 ArrayList<HashMap<String, String>> data) {
        activity = a;
        this.data = data;

        isChangeSize = CheckUtility.isChangeSize(activity, false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tour_calander_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> hDetail = data.get(position);

        String Day = hDetail.get("Day");
        String DayType = hDetail.get(sDayTypeKey);
        // Concatenation turns a missing value into "null", so the equals checks never see null and
        // just match no case.
        DayType = ""+ DayType;
        String Events = hDetail.get("Events");
        Events = ""+ Events;

        holder.txtDay.setText(Day);
        // Codes 0 and 3 map to clr_water, 1 to clr_read and 2 to clr_Black.
        if(DayType.equals("0")){
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        }else if(DayType.equals("1")){
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_read));
        }else if(DayType.equals("2")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Black));
        }else if(DayType.equals("3")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_water));
        }

        // The gray border is set first so a recycled cell loses an earlier event border.
        holder.layDay.setBackgroundResource(R.drawable.cur_gray_boarder);
        if(Events.equals("1")){
            holder.layDay.setBackgroundResource(R.drawable.cur_main_boarder_bold);
            // On an event day, type 1 keeps clr_read and every other type turns clr_Black, so
            // DayType "3" with Events "1" shows black text in a bold border.
            if(DayType.equals("1")){
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_read));
            }else{
                holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Black));
            }
        }

        return convertView;
    }

    class MyHolderView {
        TextView txtDay;
        RelativeLayout layDay;

        MyHolderView(View v) {
            txtDay = (TextView) v.findViewById(R.id.txtDay);

            layDay = (RelativeLayout) v.findViewById(R.id.layDay);

            // In the larger mode the cell is 55 by 55 with text size 25, otherwise 40 by 40 with
            // size 16; both are converted by ConverPIXtoDPI.DPtoPX and centered in the parent.
            if (isChangeSize) {
                txtDay.setTextSize(25);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ConverPIXtoDPI.DPtoPX(activity, 55), ConverPIXtoDPI.DPtoPX(activity, 55));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(lp);
            } else {
                txtDay.setTextSize(16);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ConverPIXtoDPI.DPtoPX(activity, 40), ConverPIXtoDPI.DPtoPX(activity, 40));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(lp);
            }
        }
    }
}
