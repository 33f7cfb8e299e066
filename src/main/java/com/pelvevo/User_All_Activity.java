package com.pelvevo;

import android.os.Bundle;

/**
 * The admins' user picker: User_Activity's screen over the users an admin may pick (UserType "1",
 * offline from the "UserResult" cache Login fills). Returns User_Activity.Key_UID and Key_UserName.
 */
public class User_All_Activity extends User_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sTitle = "Select User";
        sUserType = "1";
        sCacheKey = "UserResult";
        super.onCreate(savedInstanceState);
    }
}
