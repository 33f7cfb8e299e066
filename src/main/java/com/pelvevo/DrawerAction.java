/*
 * Wires a left navigation drawer into whichever activity calls Config, and offers static helpers
 * for back handling and for closing tracked activities. Config looks up views in the activity's
 * decor view and stores the activity, its application context and the drawer in static fields. It
 * then attaches click handlers: the menu icon toggles the drawer, and each report row closes the
 * drawer if it is open and starts MyWeb_Activity with a page name. isBack and isCallActivity read
 * those static fields, so Config must have run first, while closeActivity works on the shared
 * TempData.Activity_Array list instead.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public class DrawerAction {

    /**
     * These are shared by every caller, and each Config call overwrites all three with the latest
     * activity's values.
     */
    public static DrawerLayout mDrawerLayout;
    public static Context mContext;
    public static Activity mActivity;

    public static void Config(final Activity mmActivity)
    {
        View v=mmActivity.getWindow().getDecorView();
        mContext=mmActivity.getApplicationContext();
        mActivity=mmActivity;
        ImageView imgLeft=(ImageView)v.findViewById(R.id.imgLeft);

        if(imgLeft!=null)
        {
            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // mDrawerLayout is read when the icon is tapped, not when the listener is
                    // attached, so the assignment further down is already in place by then.
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }

        // The page each row opens is set only by its KEY extra.
        mDrawerLayout = (DrawerLayout)v.findViewById(R.id.drawer_layout);
        LinearLayout leftDrawerLayout = (LinearLayout)v.findViewById(R.id.left_drawer);

        // Each row is used without a null check, so the calling activity's layout must contain all
        // seven rows.
        RelativeLayout layMDailyCallReport = (RelativeLayout) v.findViewById(R.id.layMDailyCallReport);
        RelativeLayout layMExecutiveWiseDailyCallReport = (RelativeLayout) v.findViewById(R.id.layMExecutiveWiseDailyCallReport);
        RelativeLayout layMLeaveReport = (RelativeLayout) v.findViewById(R.id.layMLeaveReport);
        RelativeLayout layMPatientReport = (RelativeLayout) v.findViewById(R.id.layMPatientReport);
        RelativeLayout layMRemarkReport = (RelativeLayout) v.findViewById(R.id.layMRemarkReport);
        RelativeLayout layMDailyReport = (RelativeLayout) v.findViewById(R.id.layMDailyReport);
        RelativeLayout layMMKTMISSalesReport = (RelativeLayout) v.findViewById(R.id.layMMKTMISSalesReport);

        layMDailyCallReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closing first means the drawer is already shut when the user returns to this
                // activity; every row below repeats this step before starting its page.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","frmDailyCallReport.aspx");
                mActivity.startActivity(i);
            }
        });

        layMExecutiveWiseDailyCallReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","frmDailyCall.aspx");
                mActivity.startActivity(i);
            }
        });

        layMLeaveReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","frmLeaveMaster.aspx");
                mActivity.startActivity(i);
            }
        });

        layMPatientReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","frmPatientReport.aspx");
                mActivity.startActivity(i);
            }
        });

        layMRemarkReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","frmRemarkReport.aspx");
                mActivity.startActivity(i);
            }
        });

        layMDailyReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","frmDailyReport.aspx");
                mActivity.startActivity(i);
            }
        });

        layMMKTMISSalesReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                Intent i=new Intent(mActivity, MyWeb_Activity.class);
                i.putExtra("KEY","MarketSalesTeamReport.aspx");
                mActivity.startActivity(i);
            }
        });
    }

    /**
     * Returns false after closing an open left drawer, so a caller can treat the press as handled,
     * and true when the drawer was already closed.
     */
    public static boolean isBack()
    {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * With isall true, finishes every activity in TempData.Activity_Array with no transition and
     * then replaces the list with an empty one. Otherwise it finishes each tracked activity whose
     * local class name contains mPageName, so "Doctor" matches both Doctor_Activity and
     * Edit_Doctor, and it leaves the list as it is, finished entries included.
     */
    public static void closeActivity(String mPageName,boolean isall) {
        for (int i = 0; i < TempData.Activity_Array.size(); i++) {
            Activity activity = TempData.Activity_Array.get(i);
            if(isall) {
                // Each finish is wrapped on its own, so an exception on one activity is printed
                // and the loop goes on with the next.
                try {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    Log.e("Class 1","-"+mPageName);
                    Log.e("Class 2","-"+activity.getLocalClassName());
                    if(activity.getLocalClassName().contains(mPageName))
                    {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        Log.e("Class 3","-"+activity.getLocalClassName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The list is reset after the loop, not inside it, so the index walk covers all of the
        // original entries.
        if(isall) {
            TempData.Activity_Array = new ArrayList<>();
        }
    }

    /**
     * True when the activity last passed to Config has a local class name that does not contain
     * PageName; inside Edit_Doctor, isCallActivity("Doctor") gives false because the name contains
     * it.
     */
    public static boolean isCallActivity(String PageName){
        return !mActivity.getLocalClassName().contains(PageName);
    }
}
