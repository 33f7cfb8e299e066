/*
 * Binds each reference-patient row map to one inflated row, showing name, two converted dates,
 * referring doctor, admitting doctor, approver and entry user, plus an approval status. The
 * adapter holds the caller's list itself and reads it on every getView, so changes appear after
 * notifyDataSetChanged. isPermission is set once, at construction, from the logged-in role.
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

public class RefrencePatient_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    boolean isPermission = false;
    public static String Key_Name = "Name";
    public static String Key_Text = "Text";

    public RefrencePatient_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String sRoleName = MySession.getLogin(activity,Login.Key_RoleName);
        // Only these two exact role strings, or an admin session per MySession.isAdmin, set
        // isPermission; the match is case-sensitive, so "full time doctor" falls through to the
        // admin check.
        if(sRoleName.equals("Full Time Doctor")||sRoleName.equals("Part Time Doctor")){
            isPermission = true;
        }else{
            if(MySession.isAdmin(activity))isPermission = true;
            else isPermission = false;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; callers that want the row must index the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        // A recycled row already carries its holder in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.refrence_patient_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> map = data.get(position);
        // Prefixing "" turns a missing key into the text "null" instead of a null reference, so
        // setText and the date conversion always get a String.
        String sName = "" + map.get(Key_Name);
        String sIsActive = "" + map.get(Patient_Activity.Key_IsActive);
        String sDateOfAdmit = "" + map.get(Patient_Activity.Key_DateOfAdmit);
        String sPostDate = "" + map.get(Patient_Activity.Key_PostDate);
        String sRefDocName = "" + map.get(Patient_Activity.Key_RefDocName);
        String sAdmitUnderName = "" + map.get(Patient_Activity.Key_AdmitUnderName);
        String sApprovedBy = "" + map.get(Patient_Activity.Key_ApprovedBy);
        String sEntryBy = "" + map.get(Patient_Activity.Key_EntryBy);

        holder.txtName.setText(sName);
        holder.txtAdmissionDate.setText(ConvertDate.yyTOdd2(sDateOfAdmit));
        holder.txtEntryDate.setText(ConvertDate.yyTOdd2(sPostDate));
        holder.txtRefDoc.setText(sRefDocName);
        holder.txtAdmitUnder.setText(sAdmitUnderName);
        holder.txtApprovedBy.setText(sApprovedBy);
        holder.txtEntryBy.setText(sEntryBy);

        // Lowercasing makes "True", "TRUE" and "1" count as active; anything else, including
        // "null" from a missing key, takes the Unapproved branch.
        if(sIsActive.toLowerCase().equals("true")||sIsActive.toLowerCase().equals("1")){
            holder.imgApprove.setImageResource(R.drawable.unapprove);
            holder.txtStatus.setText("Approved");
            holder.txtStatus.setTextColor(GetResources.getColor(activity,R.color.clr_green));
        }else{
            holder.imgApprove.setImageResource(R.drawable.approve);
            holder.txtStatus.setText("Unapproved");
            holder.txtStatus.setTextColor(GetResources.getColor(activity,R.color.clr_read));
        }
        // Rows alternate shading: positions 0, 2, 4 get clr_Gray and 1, 3, 5 get clr_Gray2. The
        // colour is set on every bind because a recycled row keeps its old colour.
        if (position % 2 == 0) {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
        } else {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips repeated lookups.
     */
    class MyHolderView {

        LinearLayout lay;
        ImageView imgApprove;
        TextView txtName,txtStatus,txtAdmitUnder,txtRefDoc,txtEntryDate,txtAdmissionDate,txtEntryBy,txtApprovedBy;

        MyHolderView(View row) {
            lay = row.findViewById(R.id.lay);
            imgApprove =  row.findViewById(R.id.imgApprove);

            txtName =  row.findViewById(R.id.txtName);
            txtStatus =  row.findViewById(R.id.txtStatus);
            txtAdmitUnder =  row.findViewById(R.id.txtAdmitUnder);
            txtRefDoc =  row.findViewById(R.id.txtRefDoc);
            txtEntryDate =  row.findViewById(R.id.txtEntryDate);
            txtAdmissionDate =  row.findViewById(R.id.txtAdmissionDate);
            txtEntryBy =  row.findViewById(R.id.txtEntryBy);
            txtApprovedBy =  row.findViewById(R.id.txtApprovedBy);
        }
    }
}
