/*
 * Builds the home screen shown after login: a greeting, the app version, a grid of menu entries
 * that each open another activity, a logout button and a change-password button. Each time the
 * screen starts it configures the drawer, compares the installed version code with the last
 * version stored in the session, and shows or hides an upload button. The version check runs in
 * two passes: the first call starts DataAsync to fetch and store the published version, and that
 * task's onPostExecute calls the check again. Daily-call records kept in the session are joined
 * into dollar-separated columns and sent to the service by UploadToCloudAsync, after a dialog
 * lists their dates and asks for confirmation.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetDataFromUrl;
import com.utils.MyAsync;
import com.utils.MyGridview;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {

    /**
     * Keys for values read from the login session through MySession.getLogin, such as the stored
     * password that ChangeDialog compares against and the name shown in the title.
     */
    public static final String Key_L_Password="Password";
    public static final String Key_L_RoleName="RoleName";
    public static final String Key_L_Name="Name";
    public static final String Key_L_UID="UID";
    public static final String Key_L_UserName="UserName";

    public static final String Key_C_Title="Title";
    public static final String Key_C_ColumnName="ColumnName";
    public static final String Key_C_ColumnWidth="ColumnWidth";
    public static final String Key_C_ColumnType="ColumnType";

    TextView txtVer;
    ArrayList<String> menuArray=new ArrayList<>();
    /**
     * Stays true until the first version check has started a fetch, so setCheckAppVersion calls
     * callData at most once while it holds.
     */
    boolean isCheckedVer=true;
    DataAsync dataAsync;
    /**
     * Confirmation dialog built in UploadDateDialog; kept in a field so its own Yes and No
     * handlers can dismiss it.
     */
    AlertDialog alertDialog;
    boolean isUpdate=true;

    MyGridview grid;

    LinearLayout layUploadToCloud;
    UploadDateDialog uploadDateDialog;

    ConnectionDetector cn;
    UploadToCloudAsync uploadToCloudAsync;

    SuccessDialog successDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        // Created before any listener is set, because the upload button's click handler asks it
        // whether the device is online.
        cn = new ConnectionDetector(getApplicationContext());

        txtTitle.setText("Welcome, "+MySession.getLogin(getApplicationContext(), Key_L_Name));

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        ImageView imgRight2 = (ImageView) findViewById(R.id.imgRight2);

        imgRight.setImageResource(R.drawable.logout);
        imgLeft.setImageResource(R.drawable.menu);

        imgLeft.setVisibility(View.VISIBLE);
        // Logout clears every session value before leaving, so Login starts with no stored user;
        // finish() removes Home from the back stack.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setClearAll(getApplicationContext());
                finish();
                MyIntent.Goto(Home.this, Login.class);
            }
        });

        // Created only so onDestroy and callData always have a task to test and cancel, even if no
        // fetch ever ran.
        dataAsync = new DataAsync();

        txtVer = (TextView) findViewById(R.id.txtVer);

        layUploadToCloud = (LinearLayout) findViewById(R.id.layUploadToCloud);
        layUploadToCloud.setVisibility(View.GONE);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName= pInfo.versionName;
        txtVer.setText("Ver.: "+versionName);

        grid = (MyGridview) findViewById(R.id.grid);

        // Lets the grid take its full height instead of scrolling inside the page.
        grid.setExpanded(true);

        menuArray=new ArrayList<String>();
        menuArray.add("Monthly Plan");
        menuArray.add("Daily Call");
        menuArray.add("Expense");
        menuArray.add("Leave");
        menuArray.add("Doctor");
        menuArray.add("Non Doctor");
        menuArray.add("Patient");
        menuArray.add("Events List");

        Grid_List_Adapter adapter=new Grid_List_Adapter(Home.this,menuArray);
        adapter.notifyDataSetChanged();
        grid.setAdapter(adapter);

        uploadToCloudAsync = new UploadToCloudAsync();



        // Dispatch is by the label text, so each string added to menuArray must match one branch
        // exactly; an unmatched label does nothing.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reset before each navigation so the opened screen starts with the shared close
                // flag cleared.
                TempData.isClose = false;
                String sText= menuArray.get(position);
                if (sText.equals("Monthly Plan")){
                    MyIntent.Goto(Home.this, Monthly_Tour_Plan.class);
                }else if (sText.equals("Daily Call")){
                    MyIntent.Goto(Home.this, DailyCall_Activity.class);
                }else if (sText.equals("Expense")){
                    MyIntent.Goto(Home.this, Expense_Activity.class);
                }else if (sText.equals("Leave")){
                    MyIntent.Goto(Home.this, Leave_Activity.class);
                }else if (sText.equals("Doctor")){
                    MyIntent.Goto(Home.this, Doctor_Activity.class);
                }else if (sText.equals("Non Doctor")){
                    MyIntent.Goto(Home.this, Non_Doctore.class);
                }else if (sText.equals("Patient")){
                    MyIntent.Goto(Home.this, Patient_Activity.class);
                }else if (sText.equals("Events List")){
                    MyIntent.Goto(Home.this, EventList.class);
                }
            }
        });
        imgRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not cancelable by back or outside touch, so the dialog closes only through its
                // own cancel button or a successful change.
                ChangeDialog changeDialog = new ChangeDialog(Home.this);
                changeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                changeDialog.setCanceledOnTouchOutside(false);
                changeDialog.setCancelable(false);
                changeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                changeDialog.show();
            }
        });

        Log.e("Login","-"+MySession.getLogin(getApplicationContext(), Key_L_UserName));
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(Home.this);
        setCheckAppVersion();
        setUploadButton();
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the activity when DrawerAction.isBack() returns true; otherwise the
        // press is consumed.
        if (DrawerAction.isBack())
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        if(!uploadToCloudAsync.isCancelled()){
            uploadToCloudAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (uploadToCloudAsync.pd != null) uploadToCloudAsync.pd.dismiss();
    }

    /** Check Existing Version Async --------------------------------------------------------- */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The remote text is read as one string and cleaned below before it is saved.
                Result = GetDataFromUrl.GetData(GetDataFromSVC.onService("https://updates.example/aver.txt"));

                // Removes all whitespace, line breaks included, so only the bare version value
                // reaches the session.
                Result = Result.replaceAll("\\s+","");
                Result = Result.replaceAll("[\n\r]", "");
                Result = Result.replaceAll(" ", "");
                Result = Result.replaceAll("\r","");

                MySession.setAppVersion(getApplicationContext(),Result);

                // An empty or "null" reply leaves isCheckedVer as it is; any other reply marks the
                // check as done.
                if (Result.equals("") || Result.equals("null")){

                }else{
                    isCheckedVer=false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Second pass of the check: with isCheckedVer now false, this call can only show the
            // update dialog or do nothing, never start another fetch.
            setCheckAppVersion();
        }
    }
    /**
     * Cancels the previous task if it is still live and starts a fresh one, since a finished or
     * running AsyncTask cannot be executed again.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    /**
     * Compares the version stored in the session (sVersion) with the installed versionCode
     * (mVersion). If the stored value is not higher and no fetch has started yet, it starts one; a
     * failed package lookup leaves mVersion at 0. Example: stored 12, installed 14 takes the first
     * branch, while stored 15, installed 14 shows the update dialog.
     */
    public void setCheckAppVersion(){
        int sVersion = MySession.getAppVersion(getApplicationContext());
        int mVersion = 0;
        try
        {
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),
                    0);
            mVersion = pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Log.e("sVersion","-"+sVersion);
        Log.e("mVersion","-"+mVersion);

        if (sVersion<=mVersion){

            if (isCheckedVer){
                isCheckedVer=false;
                callData();
            }else{
            }
        }else{
            // Not cancelable, so the user has to choose; both answers finish this activity.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
            alertBuilder.setTitle("Do you want to update app?");
            alertBuilder.setMessage("You have installed older version of app, Please update app from play store.");
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    String appPackageName = getPackageName();
                    // Tries the store app's own URI first and falls back to the web page for the
                    // same package when no activity can handle it.
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appPackageName));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(marketIntent);
                    }
                    finish();
                    dialog.dismiss();
                }});
            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    }

    /** Change Password Manual Dialog -------------------------------------------------------- */

    public class ChangeDialog extends Dialog {

        public Context c;
        LinearLayout layAdd,layCancel;
        EditText edOld,edNew,edConfirm;

        String sOld="",sNew="",sConfirm="";

        AddAsync addAsync;

        public ChangeDialog(Activity a) {
            super(a,R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.change_pass_dialog);

            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            edOld = (EditText) findViewById(R.id.edOld);
            edNew = (EditText) findViewById(R.id.edNew);
            edConfirm = (EditText) findViewById(R.id.edConfirm);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sOld = edOld.getText().toString();
                    sNew = edNew.getText().toString();
                    sConfirm = edConfirm.getText().toString();


                    // Checks run in a fixed order: old password present, old password equal to the
                    // one in the login session, new password present, confirmation present,
                    // confirmation equal to new. The first failure puts an error and focus on that
                    // field and stops; only when all pass is callAdd reached.
                    if (!sOld.equals("")) {

                        if (sOld.equals(MySession.getLogin(getApplicationContext(), Key_L_Password))) {
                            if (!sNew.equals("")) {

                                if (!sConfirm.equals("")) {

                                    if (sConfirm.equals(sNew)) {
                                        callAdd();
                                    } else {
                                        edConfirm.setError("Confirm Password Not Match");
                                        edConfirm.requestFocus();
                                    }

                                } else {
                                    edConfirm.setError("Please Enter Confirm Password");
                                    edConfirm.requestFocus();
                                }

                            } else {
                                edNew.setError("Please Enter New Password");
                                edNew.requestFocus();
                            }
                        } else {
                            edOld.setError("Please Enter Valid Old Password");
                            edOld.requestFocus();
                        }
                    } else {
                        edOld.setError("Please Enter Old Password");
                        edOld.requestFocus();
                    }
                }
            });

            // Created in onCreate so callAdd always has an instance to test and cancel.
            addAsync = new AddAsync();
        }

        /** Change Password Async ---------------------------------------------------------------- */
        public void callAdd() {
            // Same pattern as callData: cancel any earlier task and run a new instance, since each
            // AsyncTask runs once.
            if (!addAsync.isCancelled()) {
                addAsync.cancel(true);
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }
        /**
         * Sends the change to the service, then logs in again with the new password so the
         * session's stored login matches it.
         */
        private class AddAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Home.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<Object> listPara = new ArrayList<>();
                    // The user id is read with Login.Key_UID, and the password sent is the new
                    // value, not the old one.
                    listPara.add(OB.SetData("UniqId", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    listPara.add(OB.SetData("Password", sNew));

                    Result = GetDataFromSVC.GetData("ED", listPara.toString(), "storeA_ChangePass");
                    Log.e("ChangePass Result", " " + Result);

                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }

                // A reply counts as success when, lowercased, it contains "success" or the
                // character "1"; the same test decides the toast in onPostExecute.
                if(Result.toLowerCase().contains("success")||Result.toLowerCase().contains("1")){
                    try {
                        List<Object> listPara;
                        listPara = new ArrayList<>();
                        listPara.add(OB.SetData("UserName", MySession.getLogin(getApplicationContext(), Key_L_UserName)));
                        listPara.add(OB.SetData("Password", sNew));

                        // Re-login uses the stored user name and the new password; the
                        // concatenation with "" turns a null reply into the text "null" instead of
                        // a null string.
                        String loginResult= ""+GetDataFromSVC.GetData("ED",listPara.toString(),"storeA_Login");

                        Log.e("Login Result","-"+loginResult.toLowerCase().contains("uid"));

                        // The login result replaces the session only when it contains "uid", so a
                        // failed re-login keeps the old session data.
                        if (loginResult.toLowerCase().contains("uid")) {
                            MySession.setLoginResult(getApplicationContext(), loginResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    // The progress dialog may no longer be attached by the time this runs, so any
                    // error from dismissing it is caught and only logged.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("1")) {
                    // Closes the password dialog only on success, so on failure the typed values
                    // stay for another try.
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(),"Successfully Change Password",1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                }
            }
        }
    }

    /** Upload To Cloud ---------------------------------------------------------------------- */

    public void setUploadButton(){
        ArrayList<HashMap<String,String>> dArray=MySession.getDailyCallArray(getApplicationContext());
        if (dArray.size()>0){
            layUploadToCloud.setVisibility(View.VISIBLE);


            final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            animation.setDuration(1000); // duration - one second
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

            layUploadToCloud.startAnimation(animation);

            layUploadToCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cn.isConnectingToInternet()) {
                        uploadDateDialog = new UploadDateDialog(Home.this);
                        uploadDateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        uploadDateDialog.setCanceledOnTouchOutside(false);
                        uploadDateDialog.setCancelable(false);
                        uploadDateDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        uploadDateDialog.show();
                    }else{
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", Toast.LENGTH_LONG);
                    }
                }
            });
        }else{
            // The running animation must be cleared first; a view with an infinite animation would
            // keep drawing it even after being hidden.
            layUploadToCloud.clearAnimation();
            layUploadToCloud.setVisibility(View.GONE);
        }

    }
    /**
     * Reads every daily-call record from the session, joins each field across records into one
     * dollar-separated string and sends all seventeen columns in one call. On a reply carrying a
     * transaction id it clears the stored records, and onPostExecute shows the id or an error
     * toast, then refreshes the upload button.
     */
    private class UploadToCloudAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        /**
         * Stays empty unless the service reply contains a transaction id; onPostExecute uses this
         * to choose between the success dialog and the error toast.
         */
        String TransID="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Home.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        /**
         * The dollar sign is the column separator, so any dollar sign inside a value becomes an
         * underscore before joining. Example: "A$B" is sent as "A_B".
         */
        public String replaceDollar(String sValue){

            return sValue.replaceAll("\\$", "_");
        }
        @Override
        protected Void doInBackground(Void... params) {


            String UID="";
            String RootId="";
            String AreaId="";
            String WorkWithId="";
            String TravelType="";
            String Station="";
            String Remark="";
            String NightStation="";
            String DocId="";
            String TodayDate="";
            String IsMissed="";
            String Place="";
            String Time="";
            String Latitude="";
            String Longitude="";
            String RemarkRef="";
            String Discussion="";

            ArrayList<HashMap<String,String>> dArray=MySession.getDailyCallArray(getApplicationContext());

            // Record i supplies the i-th segment of every column, so positions line up across
            // columns. Example: two records with UID "7" and "8" give UID "7$8"; an empty list
            // leaves every column as an empty string.
            for (int i=0;i<dArray.size();i++){
                HashMap<String,String> map = dArray.get(i);
                if (i==0){
                    UID=replaceDollar(map.get("UID"));
                    RootId=replaceDollar(map.get("RootId"));
                    AreaId=replaceDollar(map.get("AreaId"));
                    WorkWithId=replaceDollar(map.get("WorkWithId"));
                    TravelType=replaceDollar(map.get("TravelType"));
                    Station=replaceDollar(map.get("Station"));
                    Remark=replaceDollar(map.get("Remark"));
                    NightStation=replaceDollar(map.get("NightStation"));
                    DocId=replaceDollar(map.get("DocId"));
                    TodayDate=replaceDollar(map.get("TodayDate"));
                    IsMissed=replaceDollar(map.get("IsMissed"));
                    Place=replaceDollar(map.get("Place"));
                    Time=replaceDollar(map.get("Time"));
                    Latitude=replaceDollar(map.get("Latitude"));
                    Longitude=replaceDollar(map.get("Longitude"));
                    RemarkRef=replaceDollar(map.get("RemarkRef"));
                    Discussion=replaceDollar(map.get("Discussion"));
                }else{
                    UID+="$"+replaceDollar(map.get("UID"));
                    RootId+="$"+replaceDollar(map.get("RootId"));
                    AreaId+="$"+replaceDollar(map.get("AreaId"));
                    WorkWithId+="$"+replaceDollar(map.get("WorkWithId"));
                    TravelType+="$"+replaceDollar(map.get("TravelType"));
                    Station+="$"+replaceDollar(map.get("Station"));
                    Remark+="$"+replaceDollar(map.get("Remark"));
                    NightStation+="$"+replaceDollar(map.get("NightStation"));
                    DocId+="$"+replaceDollar(map.get("DocId"));
                    TodayDate+="$"+replaceDollar(map.get("TodayDate"));
                    IsMissed+="$"+replaceDollar(map.get("IsMissed"));
                    Place+="$"+replaceDollar(map.get("Place"));
                    Time+="$"+replaceDollar(map.get("Time"));
                    Latitude+="$"+replaceDollar(map.get("Latitude"));
                    Longitude+="$"+replaceDollar(map.get("Longitude"));
                    RemarkRef+="$"+replaceDollar(map.get("RemarkRef"));
                    Discussion+="$"+replaceDollar(map.get("Discussion"));
                }

            }

            try {

                List<Object> listPara;
                listPara = new ArrayList<>();
                listPara.add(OB.SetData("UID_L", UID));
                listPara.add(OB.SetData("RootId_L", RootId));
                listPara.add(OB.SetData("AreaId_L", AreaId));
                listPara.add(OB.SetData("WorkWithId_L", WorkWithId));
                listPara.add(OB.SetData("TravelType_L", TravelType));
                listPara.add(OB.SetData("Station_L", Station));
                listPara.add(OB.SetData("Remark_L", Remark));
                listPara.add(OB.SetData("NightStation_L", NightStation));
                listPara.add(OB.SetData("DocId_L", DocId));
                listPara.add(OB.SetData("TodayDate_L", TodayDate));
                listPara.add(OB.SetData("IsMissed_L", IsMissed));
                listPara.add(OB.SetData("Place_L", Place));
                listPara.add(OB.SetData("Time_L", Time));
                listPara.add(OB.SetData("Latitude_L", Latitude));
                listPara.add(OB.SetData("Longitude_L", Longitude));
                listPara.add(OB.SetData("RemarkRef_L", RemarkRef));
                listPara.add(OB.SetData("Discussion_L", Discussion));

                Log.e("Save Para","-"+listPara.toString());
                String Result;
                // One request carries all records; the "_L" parameter names hold the joined lists.
                Result=GetDataFromSVC.GetData("ED",listPara.toString(),"storeA_SaveDailyAllCall");

                String ECOUNTResult="";
                try {
                    JSONObject object=null;
                    object = new JSONObject(Result);

                    // Only the Result of the last object in the ECOUNT array is kept, because each
                    // loop pass overwrites ECOUNTResult; a reply that is not JSON leaves it empty.
                    if (object.has("ECOUNT")){
                        JSONArray mArray = object.getJSONArray("ECOUNT");
                        for (int i=0;i<mArray.length();i++){
                            JSONObject mResultObj = mArray.getJSONObject(i);
                            ECOUNTResult = mResultObj.getString("Result");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("Save Result","-"+Result);
                Log.e("TransID","-"+ECOUNTResult);
                // The "tid" test ignores case, but only the exact "TID:" prefix is removed.
                // Example: "TID:1045" gives TransID "1045", and the stored records are cleared so
                // they are not sent twice.
                if (ECOUNTResult.toLowerCase().contains("tid")){
                    TransID= ECOUNTResult.replaceAll("TID:","");
                    MySession.setDailyCallClear(getApplicationContext());
                }

            } catch (Exception e) {
                Log.e("Error", e.toString());
            }

            return null;
        }
        /**
         * Returns true when the number of days between the call date and TempData.sDate is no more
         * than the day limit stored at login. The minus sign is dropped, so the order of the two
         * dates does not matter; unparseable text counts as 0. Example: limit "3" and difference
         * "-2" give 3 >= 2, so true.
         */
        public boolean isUpload(String dCallDate){
            String sUploadDay=MySession.getLogin(getApplicationContext(), Login.Key_CombineDay);
            String sCallDay=ConvertDate.getDaysFromTwoDate(dCallDate,TempData.sDate);

            int uploadDay=0,callDay=0;
            try {
                uploadDay=Integer.parseInt(sUploadDay);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                callDay=Integer.parseInt(sCallDay.replace("-",""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (uploadDay>=callDay){
                return true;
            }else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dismissed in a try so a dialog that is no longer attached does not stop the
                // result from being shown.
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TransID.equals("")){
                successDialog = new SuccessDialog(Home.this,TransID);
                successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                successDialog.setCanceledOnTouchOutside(true);
                successDialog.setCancelable(true);
                successDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                successDialog.show();
            }else{
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
            // Re-reads the session: after a successful upload the list is empty and the button is
            // hidden; after a failure it stays.
            setUploadButton();
        }
    }
    public void callUploadToCloud() {
        if (!uploadToCloudAsync.isCancelled()) {
            uploadToCloudAsync.cancel(true);
        }
        uploadToCloudAsync = new UploadToCloudAsync();
        MyAsync.callAsync(uploadToCloudAsync);
    }



    /**
     * Shows the transaction id returned by the upload; its button dismisses the instance held in
     * the outer successDialog field.
     */
    public class SuccessDialog extends Dialog {

        public Context c;

        LinearLayout layApply;
        String message="";
        TextView txtDTitle,txtDText,txtDText2;

        public SuccessDialog(Activity a,String sMsg) {
            super(a,R.style.MYDIALOG);
            this.c = a;
            message=sMsg;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.success_save_dialog);

            layApply = (LinearLayout) findViewById(R.id.layApply);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDText = (TextView) findViewById(R.id.txtDText);
            txtDText2 = (TextView) findViewById(R.id.txtDText2);

            txtDText2.setText(message);

            layApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                }
            });
        }
    }

    /**
     * Lists the distinct dates of the stored daily calls and asks for a second confirmation before
     * uploading.
     */
    public class UploadDateDialog extends Dialog {

        public Context c;

        LinearLayout layUpload,layCancel;
        TextView txtDDate;

        public UploadDateDialog(Activity a) {
            super(a,R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.upload_date_dialog);

            layUpload = (LinearLayout) findViewById(R.id.layUpload);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            txtDDate = (TextView) findViewById(R.id.txtDDate);


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDateDialog.dismiss();
                }
            });
            layUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog closes first, and the upload starts only from the Yes button of
                    // the alert built below.
                    uploadDateDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                    builder.setMessage("Are you sure, Do you want to upload data?");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        alertDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    callUploadToCloud();
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        alertDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            // Started once per dialog creation to fill txtDDate; the session is read off the main
            // thread.
            new dateListAsync().execute();
        }

        /**
         * Builds a newline-separated list of formatted call dates, skipping a date already present
         * in the text. Example: records dated on two days, three calls on the first, give two
         * lines.
         */
        private class dateListAsync extends AsyncTask<Void, Void, Void> {
            String strmDate="";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<HashMap<String,String>> dArray=MySession.getDailyCallArray(getApplicationContext());

                for (int i=0;i<dArray.size();i++){
                    HashMap<String,String> map = dArray.get(i);
                    String sDate =map.get("TodayDate");
                    // The first record's formatted date starts the text; later dates are added
                    // only when that formatted date is not already a substring of it.
                    if(strmDate.equals("")){
                        if(!strmDate.contains(sDate)){
                            strmDate = ConvertDate.yyTOdd2(sDate);
                        }
                    }else{
                        if(!strmDate.contains(ConvertDate.yyTOdd2(sDate))){
                            strmDate = strmDate+"\n"+ConvertDate.yyTOdd2(sDate);
                        }
                    }
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                txtDDate.setText(strmDate);
            }
        }
    }
}
