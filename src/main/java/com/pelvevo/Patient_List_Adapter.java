/*
 * Turns a list of patient rows, each a map of strings, into list rows that show the patient's
 * name, admission and entry dates, doctors, who entered and who approved the record, and an
 * approval status. The constructor decides once, from the session's login role or admin flag,
 * whether the approve image is shown and can be tapped. Each getView call reuses a given row view
 * and the holder cached in its tag, fills every field from the row at that position, and forwards
 * approve taps to the hosting Patient_Activity's Accept with that position.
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

public class Patient_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    public static String Key_Name = "Name";
    public static String Key_Text = "Text";

    /**
     * Fixed for the adapter's lifetime, so a role change after construction has no effect until a
     * new adapter is made.
     */
    boolean isPermission = false;

    public Patient_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Role names are matched exactly and case-sensitively, and any other role gets permission
        // only when the session reports an admin.
        String RoleName = MySession.getLogin(activity, Login.Key_RoleName);
        if (RoleName.equals("Full Time Doctor") || RoleName.equals("Part Time Doctor")) {
            isPermission = true;
        } else if (MySession.isAdmin(activity)) {
            isPermission = true;
        } else {
            isPermission = false;
        }
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map, so a caller that wants the row must read the
     * backing list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView hView;
        // Only a new view pays for inflation and the view lookups, because a recycled one carries
        // its holder in its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.patient_list_adapter, null);
            hView = new MyHolderView(vi);
            vi.setTag(hView);
        } else
            hView = (MyHolderView) vi.getTag();

        HashMap<String, String> item = data.get(position);

        // Concatenation turns a missing key into the text "null", so an absent field shows as that
        // word rather than failing.
        String Name = "" + item.get(Key_Name);
        String IsActive = "" + item.get(Patient_Activity.Key_IsActive);
        String DateOfAdmit = "" + item.get(Patient_Activity.Key_DateOfAdmit);
        String PostDate = "" + item.get(Patient_Activity.Key_PostDate);
        String RefDocName = "" + item.get(Patient_Activity.Key_RefDocName);
        String AdmitUnderName = "" + item.get(Patient_Activity.Key_AdmitUnderName);
        String ApprovedBy = "" + item.get(Patient_Activity.Key_ApprovedBy);
        String EntryBy = "" + item.get(Patient_Activity.Key_EntryBy);

        hView.txtName.setText(Name);
        hView.txtAdmissionDate.setText(ConvertDate.yyTOdd2(DateOfAdmit));
        hView.txtEntryDate.setText(ConvertDate.yyTOdd2(PostDate));
        hView.txtRefDoc.setText(RefDocName);
        hView.txtAdmitUnder.setText(AdmitUnderName);
        hView.txtApprovedBy.setText(ApprovedBy);
        hView.txtEntryBy.setText(EntryBy);

        // The check ignores case, so "True" or "1" marks the row approved, while "0", "false" or a
        // missing value ("null") marks it unapproved. Both branches set the image, text and colour
        // because a recycled view keeps the last row's look.
        if (IsActive.toLowerCase().equals("true") || IsActive.toLowerCase().equals("1")) {
            hView.imgApprove.setImageResource(R.drawable.unapprove);
            hView.txtStatus.setText("Approved");
            hView.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_green));
        } else {
            hView.imgApprove.setImageResource(R.drawable.approve);
            hView.txtStatus.setText("Unapproved");
            hView.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_read));
        }

        // Position 0 gets clr_Gray, 1 gets clr_Gray2 and 2 gets clr_Gray again, which stripes the
        // list.
        if (position % 2 == 0) {
            hView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
        } else
            hView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));

        // The listener is replaced on every bind so that a recycled view's tap reports the current
        // position. The cast inside requires the adapter to be built with a Patient_Activity.
        if(isPermission){
            hView.imgApprove.setVisibility(View.VISIBLE);
            hView.imgApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Patient_Activity) activity).Accept(position);
                }
            });
        }else {
            hView.imgApprove.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Caches the row's child views once for each inflated view.
     */
    class MyHolderView {
        LinearLayout lay;
        ImageView imgApprove;
        TextView txtName, txtStatus, txtAdmitUnder, txtRefDoc, txtEntryDate,
                txtAdmissionDate, txtEntryBy, txtApprovedBy;

        MyHolderView(View vi) {
            lay = vi.findViewById(R.id.lay);
            imgApprove = vi.findViewById(R.id.imgApprove);
            txtName = vi.findViewById(R.id.txtName);
            txtStatus = vi.findViewById(R.id.txtStatus);
            txtAdmitUnder = vi.findViewById(R.id.txtAdmitUnder);
            txtRefDoc = vi.findViewById(R.id.txtRefDoc);
            txtEntryDate = vi.findViewById(R.id.txtEntryDate);
            txtAdmissionDate = vi.findViewById(R.id.txtAdmissionDate);
            txtEntryBy = vi.findViewById(R.id.txtEntryBy);
            txtApprovedBy = vi.findViewById(R.id.txtApprovedBy);
        }
    }
}
