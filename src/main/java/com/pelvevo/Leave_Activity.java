/*
 * Lists leave records for one user, filters them by search text as the user types, lets an admin
 * choose whose records to view, switches a record's approval, and opens a dialog to request new
 * leave. A load runs DataAsync, which fills TempArray from the service and then hands off to
 * callSearch; SearchAsync filters TempArray into a fresh list that becomes DataArray together with
 * a new Leave_List_Adapter. Approval reads the chosen DataArray row through the shared
 * TempData.map and reloads the list on success. The dialog loads leave types into a spinner,
 * checks the two picked dates against today and each other, saves through AddAsync and reloads the
 * activity's list when the save succeeds.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetJsonData;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leave_Activity extends AppCompatActivity {

    /**
     * TempArray holds every row from the last load and DataArray only the rows now on screen. List
     * positions index DataArray, and the maps in DataArray are the same objects as in TempArray.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    ListView listView;
    EditText edSearch;
    FloatingActionButton fabAdd;

    /**
     * Each field holds the newest task. An AsyncTask instance runs only once, so every call*
     * method cancels the old one and builds a new one.
     */
    SearchAsync searchAsync;
    DataAsync dataAsync;
    ApprovedAsync approvedAsync;

    /**
     * Key_Days is written locally by SearchAsync. The other keys read fields of the loaded rows
     * and of the row that ApprovedAsync uses.
     */
    public static String Key_Id = "Id";
    public static String Key_LeaveTypeName = "LeaveTypeName";
    public static String Key_FromDate = "FromDate";
    public static String Key_ReturnDate = "ReturnDate";
    public static String Key_Days = "Days";
    public static String Key_ApprovedBy = "ApprovedBy";
    public static String Key_IsActive = "IsActive";
    public static String Key_EntryBy = "EntryBy";

    /**
     * The latest search text, set on the UI thread and read by SearchAsync on its background
     * thread.
     */
    String sSearch = "";
    RelativeLayout layUserSelect;
    TextView txtUserSelect;

    /**
     * Request code for the user picker; onActivityResult acts only on results that carry it.
     */
    int IntentUserCode = 140;

    /**
     * The user whose leave an admin views. It stays "0" until a user is picked, and DataAsync
     * sends it only when the session is an admin.
     */
    String sUID = "0";
    String sUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_activity);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Leave");

        ((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with no exit animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });


        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        approvedAsync = new ApprovedAsync();


        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back presses and outside touches can't close the dialog. It closes only through
                // its own Cancel button or after a successful save.
                final Leave_Activity.LeaveDialog c = new Leave_Activity.LeaveDialog(Leave_Activity.this);
                c.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                c.setCanceledOnTouchOutside(false);
                c.setCancelable(false);
                c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                c.show();
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the filter over the rows already loaded. callSearch cancels
                // any search still running, so typing never calls the service again.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        layUserSelect = findViewById(R.id.layUserSelect);
        txtUserSelect = findViewById(R.id.txtUserSelect);

        // Only admins get the user selector. Other users always load their own leave with the
        // session UID.
        if (MySession.isAdmin(getApplicationContext())){
            layUserSelect.setVisibility(View.VISIBLE);
            layUserSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Leave_Activity.this, User_All_Activity.class);
                    startActivityForResult(intent,IntentUserCode);
                }
            });

        }else {
            layUserSelect.setVisibility(View.GONE);

        }

        // The first load runs as soon as the views are wired.
        callData();
    }

    /**
     * isCancelled is false for a task that is running or finished. Cancelling a finished task
     * changes nothing, and a cancelled task never reaches onPostExecute, so only the newest
     * approval request shows its result.
     */
    public void callApprovedAsync() {
        if (!approvedAsync.isCancelled()) {
            approvedAsync.cancel(true);
        }
        approvedAsync = new ApprovedAsync();
        MyAsync.callAsync(approvedAsync);
    }

    /**
     * pos indexes the filtered DataArray. For example, position 2 after a search is the third
     * matching row, not the third loaded row. TempData.map has to be set before the task starts,
     * because ApprovedAsync reads the row only from there.
     */
    public void callApproved(int pos) {
        TempData.map = DataArray.get(pos);
        callApprovedAsync();
    }

    @Override
    public void onDestroy() {
        // Stops all three tasks so that none of their result handlers runs after the screen is
        // gone.
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        if (!approvedAsync.isCancelled()){
            approvedAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (approvedAsync.pd != null) approvedAsync.pd.dismiss();
    }

    /**
     * A full reload from the service. The search text is applied again afterwards, when DataAsync
     * hands off to callSearch.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Sends the opposite of the selected row's IsActive value, then reloads the list and reports
     * which way it went.
     */
    private class ApprovedAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Leave_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List parameters = new ArrayList<>();

                // toggles the current approval state
                if (!TempData.map.get(Leave_Activity.Key_IsActive).toLowerCase().equals("true")
                        && !TempData.map.get(Leave_Activity.Key_IsActive).toLowerCase().equals("1")) {
                    // Any value other than true or 1, in any case, counts as unapproved. "False"
                    // or "0" sends true, and "TRUE" or "1" sends false.
                    parameters.add(OB.SetData("IsActive", "true"));
                } else {
                    parameters.add(OB.SetData("IsActive", "false"));
                }

                // The row is sent by its Id. UID is always the logged-in user's, even when an
                // admin is viewing another user's leave.
                parameters.add(OB.SetData("Id", TempData.map.get(Leave_Activity.Key_Id)));
                parameters.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));

                Log.e("ApproveLeave Para", "-" + parameters.toString());
                // The "" prefix turns a null reply into the text "null", so the toLowerCase call
                // in onPostExecute still works.
                Result = "" + GetDataFromSVC.GetData("ED", parameters.toString(), "storeA_ApproveLeave");
                Log.e("ApproveLeave Result", "-" + Result);
            } catch (Exception e) {
                // If anything fails, Result stays "" and onPostExecute shows the error toast.
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Success is any reply that contains "update" in any case.
            if (Result.toLowerCase().contains("update")) {
                callData();
                // callData swaps in new arrays but leaves TempData.map pointing at the old row.
                // This test therefore sees the value from before the toggle and picks the message
                // that matches what was sent.
                if (!TempData.map.get(Leave_Activity.Key_IsActive).toLowerCase().equals("true")
                        && !TempData.map.get(Leave_Activity.Key_IsActive).toLowerCase().equals("1")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Approved", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Unapproved", Toast.LENGTH_LONG);
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }

        }
    }


    /**
     * Restarts filtering over TempArray with the current sSearch. It is used both by typing and at
     * the end of each load.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Builds the filtered list in a private rows list, so nothing the adapter shows changes until
     * onPostExecute.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list for each run, created on the UI thread before the background pass starts.
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                for (int i = 0; i < TempArray.size(); i++) {
                    // Matches against the row's values, so a hit in any field keeps the row.
                    // Both sides are lowercased, so the match ignores case. An empty search keeps
                    // every row.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals("")) {
                        HashMap<String, String> map = TempArray.get(i);

                        // The "" prefix turns a missing date into the text "null" instead of a
                        // null reference. Dates are read with the "yyyy-MM-dd" pattern passed
                        // below.
                        String sfDate = "" + map.get(Key_FromDate);
                        String stDate = "" + map.get(Key_ReturnDate);

                        // This writes into the map shared with TempArray, so the loaded row also
                        // gains Key_Days, and every search rewrites it. A result of 3 is stored as
                        // "3 Days".
                        map.put(Key_Days,ConvertDate.Daybetween(sfDate,stDate,"yyyy-MM-dd")+" Days");
                        rows.add(map);
                    }
                }

            } catch (Exception e) {
                // An exception ends the loop early. The rows matched up to that point are still
                // shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            Leave_List_Adapter adapter = new Leave_List_Adapter(Leave_Activity.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }


    /**
     * Loads the leave rows for one user from the service, then passes them to callSearch for
     * display.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Leave_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Both arrays are emptied before the request, so a search that runs while the load is
            // in progress filters an empty list.
            TempArray = new ArrayList<>();
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List parameters = new ArrayList<>();

                // Admins send the picked sUID, which is "0" until a user is chosen. Everyone else
                // sends their own session UID.
                if (MySession.isAdmin(getApplicationContext())){
                    parameters.add(OB.SetData("UID", sUID));

                }else {
                    parameters.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                }

                Log.e("Leave Para", "-" + parameters.toString());
                // The "" prefix keeps a null reply as the text "null".
                Result = "" + GetDataFromSVC.GetData("ED", parameters.toString(), "storeA_GetLeave");
                Log.e("Leave Result", "-" + Result);
                // The rows are taken from the reply's "ECOUNT" entry. If anything throws before
                // this assignment, TempArray stays the empty list set in onPreExecute.
                TempArray = GetJsonData.getData(Result, "ECOUNT");

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The display goes through callSearch so that any search text already typed is applied
            // to the fresh rows.
            callSearch();

        }
    }

    // -----Leave------

    public class LeaveDialog extends Dialog {
        /**
         * The hosting activity passed to the constructor.
         */
        public Context c;
        Spinner spnLeaveType;
        /**
         * Holds the LId of the chosen leave type. An empty value means the placeholder is
         * selected, which blocks Add.
         */
        String sLeaveTypeId = "";
        TextView txtLeaveDays, txtFromDate, txtReturnDate;

        LinearLayout layAdd, layCancel, layFromDate, layReturnDate;

        /**
         * Each holds the getDateToYMD string of an accepted pick, or "" while none is picked.
         * These strings are compared with each other and sent when saving.
         */
        String sFromDate = "", sReturnDate = "";

        /**
         * Inside the dialog, DataAsync names the dialog's leave-type loader, not the activity's.
         * The callData in AddAsync still calls the activity's method, because the dialog defines
         * no callData.
         */
        DataAsync dataAsync;
        AddAsync addAsync;

        /**
         * Parallel lists. Index 0 holds an empty map and the "Select Leave Type" label, and each
         * later spinner position i maps to LeaveArray.get(i).
         */
        ArrayList<HashMap<String, String>> LeaveArray = new ArrayList<>();
        ArrayList<String> LeaveArray_Name = new ArrayList<>();

        ImageView imgList;

        /**
         * Set by whichever date field was tapped just before the picker opens, and read when a
         * date is chosen.
         */
        boolean isStartDate = true;
        /**
         * Both stay null until the first accepted pick, which sets both to that date. Each is a
         * bound for the other field only once its own date has been picked.
         */
        Date dStartDate, dEndDate;

        public LeaveDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.leave_dialog);

            spnLeaveType = findViewById(R.id.spnLeaveType);
            txtLeaveDays = findViewById(R.id.txtLeaveDays);
            txtFromDate = findViewById(R.id.txtFromDate);
            txtReturnDate = findViewById(R.id.txtReturnDate);
            layAdd = findViewById(R.id.layAdd);
            layCancel = findViewById(R.id.layCancel);
            layReturnDate = findViewById(R.id.layReturnDate);
            layFromDate = findViewById(R.id.layFromDate);
            layCancel = findViewById(R.id.layCancel);
            imgList = findViewById(R.id.imgList);
            imgList.setVisibility(View.GONE);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in the order type, from date, return date, and only the first
                    // missing item gets a toast.
                    if (!sLeaveTypeId.equals("")) {
                        if (!sFromDate.equals("")) {
                            if (!sReturnDate.equals("")) {
                                callAdd();
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Return Date", Toast.LENGTH_LONG);
                            }
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select From Date", Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Leave Type", Toast.LENGTH_LONG);
                    }

                }
            });


            layFromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isStartDate = true;
                    myDatePicker();
                }
            });

            layReturnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isStartDate = false;
                    myDatePicker();
                }
            });

            spnLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                    // position 0 is the "Select Leave Type" placeholder
                    if (i == 0) {
                        sLeaveTypeId = "";
                    } else {
                        // Spinner positions line up with LeaveArray because both lists put their
                        // placeholder at index 0.
                        sLeaveTypeId = LeaveArray.get(i).get(LeaveType_Activity.Key_LId);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Both tasks exist before callDataAsync runs, so its isCancelled check always has an
            // instance.
            addAsync = new AddAsync();
            dataAsync = new DataAsync();
            callDataAsync();
        }

        /**
         * Only the newest save request reaches onPostExecute, because any earlier one is cancelled
         * first.
         */
        public void callAdd() {
            if (!addAsync.isCancelled()) {
                addAsync.cancel(true);
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }

        /**
         * Reloads the leave types. As with the other tasks, a new instance is needed for each run.
         */
        public void callDataAsync() {
            if (!dataAsync.isCancelled()) {
                dataAsync.cancel(true);
            }
            dataAsync = new DataAsync();
            MyAsync.callAsync(dataAsync);
        }

        /**
         * Opens a date picker that starts on today. The local c hides the dialog's c field inside
         * this method.
         */
        public void myDatePicker() {
            final Calendar c = Calendar.getInstance();
            final int year = c.get(Calendar.YEAR);
            final int mount = c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(Leave_Activity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picker's month is zero-based, so March arrives as 2 and is written as 3.
                    Date date = ConvertDate.getDateFromDMY(dayOfMonth + "-" + (month + 1) + "-" + year);
                    String dateDMY = ConvertDate.getDateToDMY(date);
                    String dateYMD = ConvertDate.getDateToYMD(date);

                    // Today goes through the same YMD string conversion as the pick, so both sides
                    // of the comparison take the same form. Picking today is allowed, because only
                    // a strictly earlier time is rejected.
                    String sCurrentDate = ConvertDate.getDateToYMD(new Date());
                    Date dPickedDate = ConvertDate.getDateFromYMD(dateYMD);
                    Date dCurrentDate = ConvertDate.getDateFromYMD(sCurrentDate);


                    boolean isAllowed;
                    if (dPickedDate.getTime() < dCurrentDate.getTime()) {
                        isAllowed = false;
                        ToastMsg.mToastMsg(getApplicationContext(), "Back Date entry not allow", Toast.LENGTH_LONG);
                    } else {
                        isAllowed = true;
                    }

                    if (isAllowed) {
                        // d is the value stored in and compared against the two bounds. The YMD
                        // strings are used only for the equality checks and for display.
                        Date d = ConvertDate.getDateFromDMYWithTIme(dateDMY);
                        // The first accepted pick sets both bounds. Each range check below applies
                        // only once the other date has been picked.
                        if (dStartDate == null) {
                            dStartDate = d;
                            dEndDate = d;
                        }

                        if (isStartDate) {
                            // A from date is accepted when no return date is set yet, or when it
                            // is on or before the end bound. A pick on the same day as the return
                            // date passes this test but fails the next one, so the from date must
                            // fall strictly before the return date.
                            if (sReturnDate.equals("") || d.getTime() <= dEndDate.getTime()) {
                                if (!ConvertDate.getDateToYMD(date).equals(sReturnDate)) {
                                    sFromDate = ConvertDate.getDateToYMD(date);
                                    txtFromDate.setText(ConvertDate.yyTOdd2(sFromDate));
                                    dStartDate = d;
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "Please select Different Date", Toast.LENGTH_LONG);
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please select start date less then end date", Toast.LENGTH_LONG);
                            }
                        } else {
                            // The mirror rule for the return date. It must be on or after the
                            // start bound and must not equal sFromDate, so it falls strictly after
                            // the from date.
                            if (sFromDate.equals("") || dStartDate.getTime() <= d.getTime()) {
                                if (!ConvertDate.getDateToYMD(date).equals(sFromDate)) {
                                    sReturnDate = ConvertDate.getDateToYMD(date);
                                    txtReturnDate.setText(ConvertDate.yyTOdd2(sReturnDate));
                                    dEndDate = d;
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "lease select Different Date", Toast.LENGTH_LONG);
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater then start date", Toast.LENGTH_LONG);
                            }
                        }


                        // The day count appears only once both dates are set, and it is refreshed
                        // after every accepted pick.
                        if (!sFromDate.equals("") && !sReturnDate.equals("")) {
                            txtLeaveDays.setText("Leave Days: " + ConvertDate.Daybetween(sFromDate, sReturnDate, "yyyy-MM-dd"));
                        }
                    }
                }

            }, year, mount, day);

            dpd.show();
        }


        /**
         * Saves the request with the session UID, the chosen type's LId and both date strings.
         */
        private class AddAsync extends AsyncTask<Void, Void, Void> {

            String Result = "";
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(Leave_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }

            @Override
            protected Void doInBackground(Void... arg0) {

                try {

                    List parameters = new ArrayList<>();
                    parameters.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    parameters.add(OB.SetData("LeaveTypeId", sLeaveTypeId));
                    parameters.add(OB.SetData("FromDate", sFromDate));
                    parameters.add(OB.SetData("ReturnDate", sReturnDate));


                    Log.e("Save Para", "-" + parameters.toString());
                    Result = GetDataFromSVC.GetData("ED", parameters.toString(), "storeA_SaveLeave");
                    Log.e("Save Result", " " + Result);

                } catch (Exception e) {
                    // If anything fails, Result stays "" and onPostExecute shows the error toast.
                    Log.e("Error", e.toString());

                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dismiss is wrapped so that a dialog error can't stop the result handling
                // below.
                try {

                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is any reply that contains "success" in any case. The dialog then closes
                // and the activity reloads its list.
                if (Result.toLowerCase().contains("success")) {

                    dismiss();
                    callData();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Submit", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                }

            }
        }


        /**
         * Loads the leave types into the spinner, with a placeholder entry first.
         */
        private class DataAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(Leave_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                // New lists are created on the UI thread, filled in the background, and handed to
                // the adapter only in onPostExecute.
                LeaveArray = new ArrayList<>();
                LeaveArray_Name = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {


                    // This request sends no parameters.
                    Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetLeaveType");
                    Log.e("City Result", "-" + Result);

                    try {
                        HashMap<String, String> map = new HashMap<>();

                        // The placeholder is added before the reply is parsed, so it stays at
                        // index 0. If parsing fails, the spinner shows only the placeholder.
                        LeaveArray_Name.add("Select Leave Type");
                        LeaveArray.add(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject jsonObject = new JSONObject(Result);
                    // A reply without "ECOUNT" leaves only the placeholder.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();
                            map.put(LeaveType_Activity.Key_LId, c.getString(LeaveType_Activity.Key_LId));
                            map.put(LeaveType_Activity.Key_LeaveTypeName, c.getString(LeaveType_Activity.Key_LeaveTypeName));
                            map.put(Name_List_Adapter.Key_Name, c.getString(LeaveType_Activity.Key_LeaveTypeName));
                            map.put(Name_List_Adapter.Key_Text, "");
                            LeaveArray_Name.add(c.getString(LeaveType_Activity.Key_LeaveTypeName));
                            LeaveArray.add(map);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (pd.isShowing()) {
                    pd.dismiss();
                }

                // The closed spinner uses spinner_text, and the open list uses the platform's
                // dropdown layout. A new adapter starts on position 0, the placeholder.
                ArrayAdapter<String> leaveTypeAdapter = new ArrayAdapter<>(Leave_Activity.this,
                        R.layout.spinner_text, LeaveArray_Name);
                leaveTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnLeaveType.setAdapter(leaveTypeAdapter);

            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the user picker changes anything. Backing out of the
        // picker keeps the current user and list.
        if (requestCode == IntentUserCode) {
            if (resultCode == RESULT_OK) {
                // The user's id and name come from the extras under User_Activity's keys. The name
                // is then shown and the list is reloaded for that user.
                sUID = data.getStringExtra(User_Activity.Key_UID);
                sUserName = data.getStringExtra(User_Activity.Key_UserName);
                txtUserSelect.setText(sUserName);
                callData();
            }
        }

    }
}
