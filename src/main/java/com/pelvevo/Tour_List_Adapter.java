/*
 * Binds tour-plan rows, each a map of strings, to list rows that show route, date, area with
 * remark, day type and an approval status. The admin flag is read from the session once, in the
 * constructor. getView combines that flag with the host activity's type to show either a plain
 * status label or a tappable approve area, which calls back into Monthly_Tour_Plan with the row
 * position. Row views are recycled through MyHolderView, so every view state is set again on each
 * call.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConvertDate;
import com.utils.GetResources;
import com.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class Tour_List_Adapter extends BaseAdapter {
    /**
     * Read once from MySession when the adapter is built, so a later session change only shows up
     * in a new adapter.
     */
    boolean isAdmin = false;
    private Activity activity;
    /**
     * The caller's list is kept by reference, so its size and order define the rows.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Tour_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (MySession.isAdmin(activity)) {
            isAdmin = true;
        }
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row; a caller that needs the row reads it from
        // data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holder;

        if (vi == null) {
            // Inflated without a parent. The holder looks up the child views once and is stored on
            // the view's tag, so recycled views skip findViewById.
            vi = inflater.inflate(R.layout.tour_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = data.get(position);

        // Appending "" turns a missing key's null into the text "null". A row without Remarks
        // therefore shows "Remark: null" instead of throwing.
        String Remarks = map.get(Monthly_Tour_Plan.Key_Remarks) + "";
        String RootName = map.get(Monthly_Tour_Plan.Key_RootName) + "";
        String AreaName = map.get(Monthly_Tour_Plan.Key_AreaName) + "";
        String DayType = map.get(Monthly_Tour_Plan.Key_DayType) + "";
        String TourDate = map.get(Monthly_Tour_Plan.Key_TourDate) + "";
        String IsActive = map.get(Monthly_Tour_Plan.Key_IsActive) + "";

        holder.txt.setText(RootName);
        holder.txtDate.setText(ConvertDate.yyTOdd2(TourDate));
        holder.txt2.setText(AreaName + "\nRemark: "+Remarks);
        holder.txt3.setText(DayType);
        // Approved when IsActive is "1" or "true" in any letter case. "0", "false" or a missing
        // value (now "null") show Unapproved, with the edit icon visible.
        if (IsActive.equals("1") || IsActive.toLowerCase().equals("true")) {
            holder.imgEdit.setVisibility(View.GONE);
            holder.txt4.setText("Approved");
            holder.txtAprove.setText("Approved");
            holder.txtAprove.setTextColor(GetResources.getColor(activity, R.color.clr_green));
            holder.txt4.setTextColor(GetResources.getColor(activity, R.color.clr_green));
        } else {
            holder.imgEdit.setVisibility(View.VISIBLE);
            holder.txt4.setText("Unapproved");
            holder.txtAprove.setText("Unapproved");
            holder.txtAprove.setTextColor(GetResources.getColor(activity, R.color.clr_read));
            holder.txt4.setTextColor(GetResources.getColor(activity, R.color.clr_read));
        }

        // Both branches set every visibility, because a recycled row still carries the previous
        // row's state. The listener is rebound on each call so the click uses this row's position.
        // Only Monthly_Tour_Plan approves; other hosts show admins the status as everyone else.
        if (isAdmin && activity instanceof Monthly_Tour_Plan) {
            holder.layAprove.setVisibility(View.VISIBLE);
            holder.txt4.setVisibility(View.GONE);

            holder.layAprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Monthly_Tour_Plan) activity).callApproved(position);
                }
            });
        } else {
            holder.layAprove.setVisibility(View.GONE);
            holder.txt4.setVisibility(View.VISIBLE);
        }

        return vi;
    }

    /**
     * Holds one row's child views so getView can reuse them. An id absent from tour_list_adapter
     * leaves its field null.
     */
    class MyHolderView {
        LinearLayout layAprove;
        TextView txt, txt2, txt3, txt4, txtDate, txtAprove;
        ImageView imgEdit;

        MyHolderView(View vi) {
            imgEdit = (ImageView) vi.findViewById(R.id.imgEdit);
            layAprove = (LinearLayout) vi.findViewById(R.id.layAprove);
            txtAprove = (TextView) vi.findViewById(R.id.txtAprove);
            txtDate = (TextView) vi.findViewById(R.id.txtDate);
            txt = (TextView) vi.findViewById(R.id.txt);
            txt2 = (TextView) vi.findViewById(R.id.txt2);
            txt3 = (TextView) vi.findViewById(R.id.txt3);
            txt4 = (TextView) vi.findViewById(R.id.txt4);
        }
    }
}
