/*
 * Reuses the non-doctor row built by the parent, then puts the speciality where the business name
 * goes. It also binds the call, edit and mobile controls to Doctor_Activity methods with the row's
 * position. It reads holderView right after super.getView, so it relies on that field describing
 * the row just returned.
 */
package com.pelvevo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for the doctor list: the non-doctor row, showing the speciality where a non-doctor
 * shows the business name, with its controls calling Doctor_Activity, which must host it.
 */
public class Doctor_list_Adapter extends Non_Doctor_list_Adapter {
    private Doctor_Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public Doctor_list_Adapter(Activity a, ArrayList<HashMap<String, String>> z) {
        super(a, z);
        // The cast throws ClassCastException when the adapter is built on any screen other than
        // Doctor_Activity.
        activity = (Doctor_Activity) a;
        data = z;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        vi = super.getView(position, vi, parent);
        holderView.txtBusinessName.setText(data.get(position).get(Doctor_Activity.Key_Speciality));
        // Listeners are set again on every call, replacing those of a recycled view, so each one
        // passes the position of the row now shown.
        holderView.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.preCall(position);
            }
        });
        holderView.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.callEdit(position);
            }
        });
        holderView.layMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.callMobile(position);
            }
        });
        return vi;
    }
}
