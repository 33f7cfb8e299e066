/*
 * Binds a list of leave records, each a string map keyed by Leave_Activity's key constants, to
 * list rows. getView reuses row views through the MyHolderView tag and fills in the leave type,
 * days, people and converted dates. It colours the status from the IsActive flag and alternates
 * row backgrounds by position. The admin flag is read from the session once, at construction. For
 * admins, each row's image sends clicks to Leave_Activity.callApproved with that row's position.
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

public class Leave_List_Adapter extends BaseAdapter {
    public static String Key_Name = "Name";
    public static String Key_Text = "Text";
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    boolean isAdmin = false;

    public Leave_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The session is checked only here, so a change in admin status shows only once a new
        // adapter is built.
        if(MySession.isAdmin(activity))
        {
            isAdmin = true;
        }
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the record map, so callers that need the data must index
     * the list passed to the constructor.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById lookups.
     */
    class MyHolderView {
        LinearLayout lay;
        ImageView img;
        TextView txtType;
        TextView txtStatus;
        TextView txtEntryBy;
        TextView txtApproveBy;
        TextView txtStartDate;
        TextView txtEndDate;


        MyHolderView(View vi) {
            lay = (LinearLayout)vi.findViewById(R.id.lay);
            img = vi.findViewById(R.id.img);
            txtType = vi.findViewById(R.id.txtType);
            txtStatus = vi.findViewById(R.id.txtStatus);
            txtEntryBy = vi.findViewById(R.id.txtEntryBy);
            txtApproveBy = vi.findViewById(R.id.txtApproveBy);
            txtStartDate = vi.findViewById(R.id.txtStartDate);
            txtEndDate = vi.findViewById(R.id.txtEndDate);
        }
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and tagged
        // with its holder. Otherwise the holder stored in the tag is reused.
        if (vi == null) {
            vi = inflater.inflate(R.layout.leave_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = data.get(position);

        // Concatenating with an empty string turns a missing key into the text "null" rather than
        // a null reference, so the string calls below cannot hit null.
        String LeaveTypeName = "" + map.get(Leave_Activity.Key_LeaveTypeName);
        String Days = "" + map.get(Leave_Activity.Key_Days);
        String FromDate = "" + map.get(Leave_Activity.Key_FromDate);
        String ToDate = "" + map.get(Leave_Activity.Key_ReturnDate);
        String IsActive = "" + map.get(Leave_Activity.Key_IsActive);
        String ApprovedBy = "" + map.get(Leave_Activity.Key_ApprovedBy);
        String EntryBy = "" + map.get(Leave_Activity.Key_EntryBy);

        holder.txtType.setText(LeaveTypeName + " - " + Days);
        holder.txtEntryBy.setText(EntryBy);
        holder.txtApproveBy.setText(ApprovedBy);

        holder.txtStartDate.setText(ConvertDate.yyTOdd2(FromDate));
        holder.txtEndDate.setText(ConvertDate.yyTOdd2(ToDate));

        // The flag is accepted as "true" in any case or as "1". Anything else, including a missing
        // value ("null"), shows Unapproved. For example, "TRUE" gives Approved in green and "0"
        // gives Unapproved in red.
        if(IsActive.toLowerCase().equals("true") || IsActive.toLowerCase().equals("1"))
        {
            holder.txtStatus.setText("Approved");
            holder.txtStatus.setTextColor(GetResources.getColor(activity,R.color.clr_green));

            holder.img.setImageResource(R.drawable.unapprove_hand);
        }
        else
        {
            holder.txtStatus.setText("Unapproved");
            holder.txtStatus.setTextColor(GetResources.getColor(activity,R.color.clr_read));

            holder.img.setImageResource(R.drawable.approve_hand);
        }

        // Even positions get clr_Gray and odd ones clr_Gray2, which gives striped rows. Both
        // branches set a colour because a recycled row keeps its previous background.
        if(position % 2 == 0)
        {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
        }
        else
        {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));
        }

        // The cast requires the hosting activity to be a Leave_Activity. The position is captured
        // as final so that each row's listener reports its own index. Visibility is set in both
        // branches because a recycled row keeps its last state.
        if(isAdmin)
        {
            holder.img.setVisibility(View.VISIBLE);

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Leave_Activity)activity).callApproved(position);
                }
            });
        }
        else
        {
            holder.img.setVisibility(View.GONE);
        }

        return vi;
    }
}
