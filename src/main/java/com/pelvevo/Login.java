/*
 * Reads a username and password, checks that neither is empty, and logs in on a background task
 * that calls the remote service method storeA_Login. When the response contains "uid" in any case,
 * it is saved to the session. The task then fetches doctors, remarks, routes, stations, work-with
 * and user lists, travel types and areas. Each response is stored under its own session key, and
 * only when it contains that list's key field. Each fetch has its own try block, so one failure
 * does not stop the rest. onPostExecute then opens Home or shows an error toast, and onDestroy
 * cancels the current task.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.List;

public class Login extends AppCompatActivity {
    AppCompatEditText edUserName, edPassword;
    LinearLayout layLogin;

    /**
     * Copied from the input fields on each click and read by the background task when it builds
     * the login request.
     */
    String sUserName = "";
    String sPassword = "";

    /**
     * Always holds the latest task: callData replaces it and onDestroy cancels it.
     */
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        edUserName = (AppCompatEditText) findViewById(R.id.edUserName);
        edPassword = (AppCompatEditText) findViewById(R.id.edPassword);
        layLogin = (LinearLayout) findViewById(R.id.layLogin);

        // Created up front so that onDestroy can call isCancelled even if the user never taps
        // login. callData replaces it before anything is executed, so this first instance is never
        // run.
        dataAsync = new DataAsync();


        layLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sUserName = edUserName.getText().toString();
                sPassword = edPassword.getText().toString();

                // The username is checked first, so when both fields are empty only the username
                // error is shown and focused.
                if (!sUserName.equals("")) {
                    if (!sPassword.equals("")) {
                        callData();
                    } else {
                        edPassword.setError("Please Enter Password");
                        edPassword.requestFocus();
                    }
                } else {
                    edUserName.setError("Please Enter Username");
                    edUserName.requestFocus();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }


    /**
     * An AsyncTask instance can run only once, so each login attempt cancels the previous task and
     * starts a fresh one.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        /**
         * Created in onPreExecute and made non-cancelable, so the user cannot dismiss it while the
         * requests run.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Login.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List<OB> Data = new ArrayList<OB>();
                Data.add(OB.SetData("UserName", sUserName));
                Data.add(OB.SetData("Password", sPassword));

                String Para = Data.toString();
                String MName = "storeA_Login";

                // Prefixing with an empty string turns a null response into "null". That text
                // contains no "uid", so it falls through to the generic error in onPostExecute.
                Result = "" + GetDataFromSVC.GetData("ED", Para, MName);

                Log.e("Login Result", "-" + Result.toLowerCase().contains("uid"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The login result must be stored before the follow-up requests, because each of them
            // reads the UID back from the session through MySession.getLogin.
            if (Result.toLowerCase().contains("uid")) {
                MySession.setLoginResult(getApplicationContext(), Result);
                try {
                    List<OB> Data = new ArrayList<OB>();
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),Key_UID)));

                    Log.e("DoctorMy Para", "-" + Data.toString());

                    String Para = Data.toString();
                    String MName = "storeA_GetDoctorUIDDoc";

                    String DoctorResult = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    // A response is stored only if it contains the expected key name, so an error
                    // or empty reply is not written to the session.
                    if(DoctorResult.contains(Doctor_Activity.Key_DocId)) {
                        MySession.setResult(getApplicationContext(), DoctorResult, "DoctorResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // This service method takes no parameters, so a null parameter string is
                    // passed.
                    String Para = null;
                    String MName = "storeA_GetRemarks";

                    String RemarkResult = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    if(RemarkResult.contains(Remark_Activity.Key_RId)) {
                        MySession.setResult(getApplicationContext(), RemarkResult, "RemarkResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    String Para = null;
                    String MName = "storeA_GetRoot";

                    String RouteResult = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    if(RouteResult.contains(route_Activity.Key_RootId)) {
                        MySession.setResult(getApplicationContext(), RouteResult, "RouteResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<OB> Data = new ArrayList<OB>();
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),Key_UID)));

                    String Para = Data.toString();
                    String MName = "storeA_GetStation";

                    // This local Result shadows the task's field. These follow-up responses
                    // therefore never change the value that onPostExecute checks.
                    String Result = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    if(Result.contains(Station_Activity.Key_Station)) {
                        MySession.setResult(getApplicationContext(), Result, "StationResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List<OB> Data = new ArrayList<OB>();
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),Key_UID)));
                    // The same method is called twice, with UserType "0" and then "1". The first
                    // response is stored as WorkWithResult and the second as UserResult.
                    Data.add(OB.SetData("UserType", "0"));

                    String Para = Data.toString();
                    String MName = "storeA_GetUserData";

                    String Result = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    if(Result.contains(Key_UID)) {
                        MySession.setResult(getApplicationContext(), Result, "WorkWithResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List<OB> Data = new ArrayList<OB>();
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),Key_UID)));
                    Data.add(OB.SetData("UserType", "1"));

                    String Para = Data.toString();
                    String MName = "storeA_GetUserData";

                    String Result = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    Log.e("User Result", "-" + Result);

                    if(Result.contains(Key_UID)) {
                        MySession.setResult(getApplicationContext(), Result, "UserResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List<OB> Data = new ArrayList<OB>();
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),Key_UID)));

                    String Para = Data.toString();
                    String MName = "storeA_GetTravelType";

                    String Result = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    if(Result.contains(TravelType_Activity.Key_TravelTypeId)) {
                        MySession.setResult(getApplicationContext(), Result, "TravelTypeResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List<OB> Data = new ArrayList<OB>();
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),Key_UID)));

                    Log.e("Area Para", "-" + Data.toString());

                    String Para = Data.toString();
                    String MName = "storeA_GetAreaRootUID";

                    String Result = "" + GetDataFromSVC.GetData("ED", Para, MName);

                    Log.e("AreaResult", "-" + Result);

                    if(Result.contains(RouteArea_Multi_Activity.Key_AreaId)) {
                        MySession.setResult(getApplicationContext(), Result, "AreaResult");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before any navigation, so the dialog is not left attached to the finishing
            // activity.
            if (pd.isShowing())
                pd.dismiss();

            // The outcome depends only on the login response. A response containing "uid" means
            // success and one containing "invalid user" means bad credentials. Anything else gives
            // the generic message, including the empty string left when the call threw.
            if (Result.toLowerCase().contains("uid")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully login", 1);

                MyIntent.Goto(Login.this, Home.class);
                finish();
                // Passing 0 for both animations switches to Home with no transition.
                overridePendingTransition(0, 0);

            } else if (Result.toLowerCase().contains("invalid user")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Username or password wrong", 1);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Field names used to read values back from the stored login result. For example, Key_UID
     * gives the user id that every follow-up request sends.
     */
    public static String Key_UserName = "UserName";
    public static String Key_Password = "Password";
    public static String Key_AID = "AID";
    public static String Key_RoleName = "RoleName";
    public static String Key_UID = "UID";
    public static String Key_Type = "Type";
    public static String Key_DesignationId = "DesignationId";
    public static String Key_EmailId = "EmailId";
    public static String Key_MobileNo = "MobileNo";
    public static String Key_BackDay = "BackDay";
    public static String Key_CombineDay = "CombineDay";
}
