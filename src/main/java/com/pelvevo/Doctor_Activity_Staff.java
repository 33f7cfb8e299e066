package com.pelvevo;

import android.os.Bundle;

/**
 * The "Admit Under" picker of Patient_Activity: the staff doctors (storeA_GetStaffFullPart) through
 * User_Activity's screen; returns their UID and Name.
 */
public class Doctor_Activity_Staff extends User_Activity {
    public static String Key_Name = "Name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sTitle = "Admit Under";
        sProcedure = "storeA_GetStaffFullPart";
        sCacheKey = "StaffResult";
        Keys = new String[]{Key_UID, Key_Name};
        super.onCreate(savedInstanceState);
    }

    @Override
    String getPara() {
        return null;
    }
}
