/*
 * Shows one user's tour plan entries for a chosen month and lets them be added or edited through a
 * dialog. callData starts DataAsync, which fetches every entry into TempArray and then calls
 * callMonth. MonthAsync then copies the entries of iMonth and iYear into DataArray, which backs
 * the list. The dialog and onActivityResult share the route and area fields and the dialog's route
 * and area labels, while TempData.map carries the entry being edited, or an empty map for a new
 * one. Saving or toggling approval ends by calling callData again, so the list is refetched and
 * refiltered.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Monthly_Tour_Plan extends AppCompatActivity {

    ListView listView;
    LinearLayout layAdd;
    TextView txtMonthYear;
    RelativeLayout layMonthYear;

    /**
     * One task object per kind is kept so the call methods and onDestroy can cancel the running
     * one before a new one replaces it.
     */
    DataAsync dataAsync;
    MonthAsync monthAsync;
    ApprovedAsync approvedAsync;

    /**
     * Field names read from each entry map in DataArray; Key_TourId and Key_IsActive also name
     * parameters sent to the server.
     */
    public static String Key_TourId = "TourId";
    public static String Key_DayType = "DayType";
    public static String Key_IsActive = "IsActive";
    public static String Key_RootId = "RootId";
    public static String Key_RootName = "RootName";
    public static String Key_AreaId = "AreaId";
    public static String Key_AreaName = "AreaName";
    public static String Key_UID = "UID";
    public static String Key_CityId = "CityId";
    public static String Key_CityName = "CityName";
    public static String Key_TourYear = "TourYear";
    public static String Key_Remarks = "Remarks";
    public static String Key_TourDate = "TourDate";

    /**
     * Labels of the open AddTourDialog, assigned in its onCreate, so onActivityResult can show the
     * route and area picked in the other activities.
     */
    TextView txtArea;
    TextView txtRoute;
    /**
     * Route and area choices of the open dialog. AddAsync sends sRouteID and sAreaID as RootId and
     * AreaId, and an empty value means nothing is picked.
     */
    String sRouteID = "";
    String sRouteName = "";
    String sRouteKm = "";

    String sAreaID = "";
    String sAreaName = "";

    /**
     * Request codes that tell onActivityResult which picker returned; they and IntentUserCode must
     * differ from each other.
     */
    int IntentRouteCode = 11;
    int IntentAreaCode = 12;

    /**
     * iMonth is 1-based (1 to 12), so months[iMonth - 1] gives its name; iMonth and iYear select
     * which entries MonthAsync keeps.
     */
    String[] months = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    int iMonth = 0;
    int iYear = 0;

    /**
     * TempArray holds every entry fetched for the user, and DataArray holds only those of the
     * chosen month; list positions index DataArray.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String,String>>();
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String,String>>();

    int IntentUserCode = 140;
    /**
     * User whose plan is fetched when an admin is logged in; it stays "0" until a user is picked
     * in User_All_Activity.
     */
    String sUID = "0";
    String sUserName = "";
    TextView txtUserSelect;
    RelativeLayout layUserSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_tour_plan);

        TextView mTitle = (TextView) findViewById(R.id.txtTitle);
        mTitle.setText("Monthly Tour Plan");

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        layAdd = (LinearLayout) findViewById(R.id.layAdd);
        layMonthYear = (RelativeLayout) findViewById(R.id.layMonthYear);
        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);

        // Instances that are never executed, so the first cancel in callData, callMonth,
        // callApproved or onDestroy has a non-null task to check.
        dataAsync = new DataAsync();
        monthAsync = new MonthAsync();
        approvedAsync = new ApprovedAsync();

        layMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthYearPicker();
            }
        });

        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh empty map makes callEdit keep add mode and TourId "0". It also means
                // checkDateAdded has no own date to exclude. A new day starts without the route
                // and area of an earlier add or edit.
                TempData.map = new HashMap<>();
                sRouteID = ""; sAreaID = "";
                // The dialog closes only through its cancel button or a successful save, so a
                // touch outside or a back press can't drop what was typed; the keyboard starts
                // hidden.
                AddTourDialog c = new AddTourDialog(Monthly_Tour_Plan.this);
                c.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                c.setCanceledOnTouchOutside(false);
                c.setCancelable(false);
                c.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                c.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The map is the same object held in DataArray, so callEdit fills the dialog from
                // it and checkDateAdded can leave out its own date.
                TempData.map = DataArray.get(i);

                String sIsActive = ""+TempData.map.get(Key_IsActive);
                // Approved entries, with IsActive "1" or "true" in any letter case, are not opened
                // for editing; clicks on them do nothing.
                if (!(sIsActive.equals("1") || sIsActive.toLowerCase().equals("true"))) {
                    AddTourDialog c = new AddTourDialog(Monthly_Tour_Plan.this);
                    c.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    c.setCanceledOnTouchOutside(false);
                    c.setCancelable(false);
                    c.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    c.show();
                }
            }
        });

        Calendar c = Calendar.getInstance();
        iYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to keep iMonth in 1..12 as the rest of the
        // class expects.
        iMonth = c.get(Calendar.MONTH) + 1;

        txtMonthYear.setText(months[iMonth-1] + " - " + iYear);

        layUserSelect = (RelativeLayout) findViewById(R.id.layUserSelect);
        txtUserSelect = (TextView) findViewById(R.id.txtUserSelect);

        // Only admins see the user selector; other users load their own plan by their login UID.
        if (MySession.isAdmin(getApplicationContext())) {
            layUserSelect.setVisibility(View.VISIBLE);
            layUserSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myInt = new Intent(Monthly_Tour_Plan.this, User_All_Activity.class);
                    startActivityForResult(myInt, IntentUserCode);
                }
            });
        }else{
            layUserSelect.setVisibility(View.GONE);
        }

        // First load; DataAsync chains into MonthAsync for the current month.
        callData();
    }

    /**
     * Lets the user pick a month and year. Done only refilters TempArray through callMonth, with
     * no new server request.
     */
    public void monthYearPicker(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.month_year_picker_dialog, null);
        builder.setTitle("Select Month Year");
        builder.setView(dialogView);
        final NumberPicker monthPicker = (NumberPicker)dialogView.findViewById(R.id.month_picker);
        final NumberPicker yearPicker = (NumberPicker)dialogView.findViewById(R.id.year_picker);

        java.util.Calendar c = java.util.Calendar.getInstance();
        int YEAR = c.get(java.util.Calendar.YEAR);
        int MONTH = c.get(Calendar.MONTH)+1;

        // Years run from the current year to 100 years ahead, so earlier years can't be picked;
        // the year picker starts at its minimum, the current year.
        yearPicker.setMaxValue(YEAR+100);
        yearPicker.setMinValue(YEAR);
        yearPicker.setWrapSelectorWheel(true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                Log.d("Year Pick", "onValueChange: " );
            }
        });
        // Values are 1..12 to match iMonth, with the month names shown in place of the numbers.
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setWrapSelectorWheel(true);
        monthPicker.setValue(MONTH);

        String[] displayedValues  = {"January","February","March","April","May","June","July","August","September","October","November","December"};
        monthPicker.setDisplayedValues(displayedValues);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                Log.d("Year Pick", "onValueChange: " );
            }
        });

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e("Year Pick", "onClick: "+yearPicker.getValue() );
                Log.e("Month Pick", "onClick: "+monthPicker.getValue() );

                // Example: picking March sets iMonth to 3, and the label shows months[2] followed
                // by the year.
                iMonth = monthPicker.getValue();
                iYear = yearPicker.getValue();
                txtMonthYear.setText(months[monthPicker.getValue()-1]+" - "+yearPicker.getValue());

                callMonth();
            }
        });
        // Cancel keeps the earlier month and year.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picking a new route clears the area, so an area of the previous route is not sent with
        // it.
        if (requestCode==IntentRouteCode && resultCode==RESULT_OK){
            sRouteID = data.getStringExtra(route_Activity.Key_RootId);
            sRouteName = data.getStringExtra(route_Activity.Key_RootName);
            sRouteKm = data.getStringExtra(route_Activity.Key_KMs);

            txtRoute.setText(sRouteName);

            sAreaID = "";
            sAreaName = "";
            txtArea.setText("Select Area");
        }else  if (requestCode==IntentAreaCode && resultCode==RESULT_OK){
            // Each '#' in the returned area name is shown as ', ' on the label; sAreaName itself
            // keeps the '#'.
            sAreaID = data.getStringExtra(Area_Activity.Key_AreaId);
            sAreaName = data.getStringExtra(Area_Activity.Key_AreaName);
            txtArea.setText(sAreaName.replaceAll("#",", "));
        }else  if (requestCode==IntentUserCode && resultCode==RESULT_OK){
            // A new user means a new plan, so the full fetch runs again rather than only
            // refiltering.
            sUID = data.getStringExtra(User_Activity.Key_UID);
            sUserName = data.getStringExtra(User_Activity.Key_UserName);
            txtUserSelect.setText(sUserName);

            callData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) also interrupts a task still in doInBackground; onPostExecute then does not
        // run.
        if (!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }

        if (!monthAsync.isCancelled()){
            monthAsync.cancel(true);
        }

        if (!approvedAsync.isCancelled()){
            approvedAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (monthAsync.pd != null) monthAsync.pd.dismiss();
        if (approvedAsync.pd != null) approvedAsync.pd.dismiss();
    }

    /**
     * Add and edit form for one tour day. TempData.map chooses the mode, and AddAsync sends the
     * result.
     */
    public class AddTourDialog extends Dialog{

        TextView txtDialogTitle;
        TextView txtDialogAdd;

        EditText edRemark;
        Spinner spnDayType;

        LinearLayout layCancel;
        LinearLayout layAdd;
        LinearLayout layDate;

        RelativeLayout layRoute;
        RelativeLayout layArea;
        RelativeLayout layRemark;

        TextView txtDate;

        AddAsync addAsync;

        /**
         * Values gathered when Add is pressed. sDate is kept in the form ConvertDate.getDateToYMD
         * returns, and sTourId is "0" for a new entry.
         */
        String sDayType = "";
        String sDate = "";
        String sRemark = "";
        String sTourId = "";
        /**
         * Spinner entries, checked by position: 0 means nothing is picked and 1 means a working
         * day. The picked text is sent as DayType.
         */
        ArrayList<String> DayTypeArray_Name = new ArrayList<String>();

        public Context c;

        public AddTourDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_tour_dialog);

            txtDialogTitle = (TextView) findViewById(R.id.txtDialogTitle);
            txtDialogAdd = (TextView) findViewById(R.id.txtDialogAdd);
            spnDayType = (Spinner) findViewById(R.id.spnDayType);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layDate = (LinearLayout) findViewById(R.id.layDate);

            layRoute = (RelativeLayout) findViewById(R.id.layRoute);
            layArea = (RelativeLayout) findViewById(R.id.layArea);
            layRemark = (RelativeLayout) findViewById(R.id.layRemark);

            txtDate = (TextView) findViewById(R.id.txtDate);
            txtRoute = (TextView) findViewById(R.id.txtRoute);
            txtArea = (TextView) findViewById(R.id.txtArea);
            edRemark = (EditText) findViewById(R.id.edRemark);
            // Clears any city left in TempData from earlier.
            TempData.sCityId = "";
            TempData.sCity = "";
            // Nothing here picks a city.
            findViewById(R.id.layCity).setVisibility(View.GONE);

            if (!sDate.equals("")){
                txtDate.setText(ConvertDate.yyTOdd2(sDate));
            }

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks run in order: a date is set, no other entry has it, a day type is
                    // picked, and for a working day both a route and an area are picked. Other day
                    // types save at once.
                    sRemark = edRemark.getText().toString();
                    // The text at the selected position, such as "Sunday", is what is sent as
                    // DayType and what callEdit matches later.
                    sDayType = DayTypeArray_Name.get(spnDayType.getSelectedItemPosition());

                    checkDateAdded();
                    if (!sDate.equals("")){
                        if (!checkDateAdded()) {
                            if (spnDayType.getSelectedItemPosition() != 0) {
                                if (spnDayType.getSelectedItemPosition() == 1) {
                                    if (!sRouteID.equals("")) {
                                        if (!sAreaID.equals("")) {
                                            callAdd();
                                        } else {
                                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Area", 1);
                                        }
                                    } else {
                                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Route", 1);
                                    }
                                } else {
                                    callAdd();
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Day Type", 1);
                            }
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Already added on this date", 1);
                        }
                    }else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date", 1);
                    }
                }
            });

            layRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myInt = new Intent(Monthly_Tour_Plan.this, route_Activity.class);
                    // The result arrives in the activity's onActivityResult, which fills sRouteID
                    // and the route label of this dialog.
                    startActivityForResult(myInt, IntentRouteCode);
                }
            });

            layArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Area choices come back under IntentAreaCode; a later route change clears
                    // them.
                    Intent myInt = new Intent(Monthly_Tour_Plan.this, RouteArea_Multi_Activity.class);
                    startActivityForResult(myInt, IntentAreaCode);
                }
            });

            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker();
                }
            });

            addAsync = new AddAsync();

            DayTypeArray_Name.add("Select Tour Type");
            DayTypeArray_Name.add("Working Day");
            DayTypeArray_Name.add("Sunday");
            DayTypeArray_Name.add("Holiday");
            DayTypeArray_Name.add("On Leave");

            ArrayAdapter<String> dayTypeAdapter = new ArrayAdapter<String>(Monthly_Tour_Plan.this,
                    R.layout.spinner_text, DayTypeArray_Name);
            dayTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnDayType.setAdapter(dayTypeAdapter);

            spnDayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Positions 0 and 1 keep the route, area and remark fields. Sunday, Holiday
                    // and On Leave hide them and clear their values, so those days are saved with
                    // empty route, area and remarks.
                    if (position == 1 || position == 0){
                        layArea.setVisibility(View.VISIBLE);
                        layRoute.setVisibility(View.VISIBLE);
                        layRemark.setVisibility(View.VISIBLE);
                    }else{

                        layArea.setVisibility(View.GONE);
                        layRoute.setVisibility(View.GONE);
                        layRemark.setVisibility(View.GONE);

                        sRouteID = "";
                        sRouteName = "";
                        sRouteKm = "";
                        txtRoute.setText("Select Route");

                        sAreaID = "";
                        sAreaName = "";
                        txtArea.setText("Select Area");
                        edRemark.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Runs last so the spinner adapter and labels exist before an edited entry fills them.
            callEdit();
        }

        public void callEdit(){

            // "0" marks a new entry for the server; it is replaced only when TempData.map holds an
            // entry.
            sTourId = "0";
           if (TempData.map.size()>0){

               txtDialogTitle.setText("Edit Tour");
               txtDialogAdd.setText("Update");

               Log.e("Map","-"+TempData.map);

               sTourId = TempData.map.get(Key_TourId);

               sRouteID = TempData.map.get(Key_RootId);
               // The area picker lists the areas of the route in TempData.
               TempData.sRoutID = sRouteID;
               sRouteName = TempData.map.get(Key_RootName);
               sRouteKm = "";
               txtRoute.setText(sRouteName);

               sAreaID = TempData.map.get(Key_AreaId);
               sAreaName = TempData.map.get(Key_AreaName);
               txtArea.setText(sAreaName);

               sDate = TempData.map.get(Key_TourDate);
               txtDate.setText(ConvertDate.yyTOdd2(sDate));

               edRemark.setText(TempData.map.get(Key_Remarks));

               // The stored day type text is matched against the spinner entries; with no match
               // the spinner stays at "Select Tour Type".
               String sDay = TempData.map.get(Key_DayType);

               for (int i = 0; i < DayTypeArray_Name.size(); i++) {
                   if (DayTypeArray_Name.get(i).equals(sDay)){
                       // A selection made here also reaches the spinner listener, so picking
                       // Sunday, Holiday or On Leave clears the route, area and remark just
                       // loaded.
                       spnDayType.setSelection(i, true);
                       break;
                   }
               }
           }
        }

        /**
         * A new AddAsync is made for each save because an AsyncTask runs only once; any earlier
         * one is cancelled first.
         */
        public void callAdd(){
            if (!addAsync.isCancelled()){
                addAsync.cancel(true);
            }
            MyAsync.callAsync(addAsync = new AddAsync());
        }

        /**
         * Returns true when another entry in DataArray already has sDate. The date of the entry
         * being edited is left out, so an edit that keeps its date passes. Editing an entry dated
         * X and keeping X gives false, while choosing a date Y held by another entry gives true.
         * Only DataArray, the entries of the month on screen, is searched.
         */
        public boolean checkDateAdded(){
            boolean isEntry = false;
            // Stays empty in add mode, so any match counts as taken.
            String sTourDate = "";
            if (TempData.map.size()>0){
                sTourDate = "" + TempData.map.get(Key_TourDate);
            }

            for (int i = 0; i < DataArray.size(); i++) {

                String sData = DataArray.get(i).get(Key_TourDate);

                if (sDate.equals(sData)){
                    if (!sTourDate.equals(sDate)){
                        isEntry = true;
                        break;
                    }
                }
            }
            return isEntry;
        }

        /**
         * Opens on today. The picked date is rebuilt as day-month-year, converted to sDate's form
         * and compared with today converted the same way; today is allowed and earlier days are
         * refused.
         */
        public void myDatePicker() {
            // Process to get Current Date
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dpd = new DatePickerDialog(Monthly_Tour_Plan.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is 0-based; picking the 5th of the third month gives "5-3-"
                    // followed by the year.
                    String strdate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                    strdate= ConvertDate.getDateToYMD(ConvertDate.getDateFromDMY(strdate));
                    String sCurrentDate = ConvertDate.getDateToYMD(new Date());

                    Date mDate = ConvertDate.getDateFromYMD(strdate);
                    Date mCurrentDate = ConvertDate.getDateFromYMD(sCurrentDate);

                    // Equal dates pass, so a plan for today is accepted.
                    if(mDate.getTime() >= mCurrentDate.getTime()){
                        sDate = strdate;
                        txtDate.setText(ConvertDate.yyTOdd2(sDate));
                    }else {
                        ToastMsg.mToastMsg(getApplicationContext(),"Back Date entry not allow",1);
                    }
                }
            }, mYear, mMonth, mDay);

            dpd.show();
        }

        /**
         * Saves the form with the values read when Add was pressed; TourMonth and TourYear are
         * derived from sDate by ConvertDate.
         */
        private class AddAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(Monthly_Tour_Plan.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @SuppressWarnings("deprecation")
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    List<OB> mOB = new ArrayList<>();

                    // The UID sent is the logged-in user's, from the session.
                    mOB.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    mOB.add(OB.SetData("TourDate", sDate));
                    mOB.add(OB.SetData("TourId", sTourId));
                    mOB.add(OB.SetData("TourMonth", ConvertDate.ymdTOMM(sDate)));
                    mOB.add(OB.SetData("TourYear", ConvertDate.ymdTOyyyy(sDate)));
                    mOB.add(OB.SetData("Remarks", sRemark));
                    mOB.add(OB.SetData("DayType", sDayType));
                    mOB.add(OB.SetData("AreaId", sAreaID));
                    mOB.add(OB.SetData("RootId", sRouteID));

                    Log.e("Save Para", "-" + mOB.toString());
                    // Any exception leaves Result empty, which onPostExecute reports as a failure.
                    Result = GetDataFromSVC.GetData("ED", mOB.toString(), "storeA_SaveTour");
                    Log.e("Save Result", " " + Result);
                } catch (Exception ex) {
                    Log.e("Error", ex.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {

                try {
                    if (pd.isShowing())
                        pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply counts as a success when it contains "success" in any letter case. The
                // list is then refetched and the dialog closed; otherwise the dialog stays open
                // with its values for another try.
                if (Result.toLowerCase().contains("success")) {
                    callData();
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Submit", 1);
                } else
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Refilters TempArray for iMonth and iYear; each call replaces the task because an AsyncTask
     * instance can execute only once.
     */
    public void callMonth(){
        if (!monthAsync.isCancelled()){
            monthAsync.cancel(true);
        }
        MyAsync.callAsync(monthAsync = new MonthAsync());
    }
    /**
     * Refetches all entries and then refilters, since DataAsync calls callMonth when it finishes.
     */
    public void callData(){
        if (!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        MyAsync.callAsync(dataAsync = new DataAsync());
    }
    public void callApproved(){
        if (!approvedAsync.isCancelled()){
            approvedAsync.cancel(true);
        }
        MyAsync.callAsync(approvedAsync = new ApprovedAsync());
    }
    /**
     * Makes the entry at iPos of DataArray the one whose approval ApprovedAsync toggles.
     */
    public void callApproved(int iPos){
        TempData.map = DataArray.get(iPos);
        callApproved();
    }

    private class MonthAsync extends AsyncTask<Void, Void, Void>{
        ProgressDialog pd;
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Monthly_Tour_Plan.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // A new list is assigned on the UI thread before the background fill, so earlier lists
            // are not changed.
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < TempArray.size(); i++) {
                HashMap<String,String> map = TempArray.get(i);

                // Example: iMonth 3 and year Y give "Y-3-01"; an entry is kept when
                // ConvertDate.ymdTOmmyyyy gives the same text for its TourDate.
                String sMonthYear = ConvertDate.ymdTOmmyyyy(iYear+"-"+iMonth+"-01");
                String sData = ConvertDate.ymdTOmmyyyy(map.get(Key_TourDate));

                if (sMonthYear.equals(sData)){
                    DataArray.add(map);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing())
                pd.dismiss();

            // A new adapter over DataArray is set each time; item clicks index DataArray by list
            // position.
            Tour_List_Adapter adpt = new Tour_List_Adapter(Monthly_Tour_Plan.this, DataArray);
            adpt.notifyDataSetChanged();
            listView.setAdapter(adpt);
        }
    }
    private class DataAsync extends AsyncTask<Void, Void, Void>{
        ProgressDialog pd;
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Monthly_Tour_Plan.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Emptied before the request, so after a failed fetch or parse no old entries remain
            // and the month shown becomes empty.
            TempArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                List<OB> mOB = new ArrayList<OB>();
                // Admins fetch the plan of sUID, which is "0" until a user is picked; other users
                // fetch their own by login UID.
                if (MySession.isAdmin(getApplicationContext())) 
                    mOB.add(OB.SetData("UID", sUID));
                else
                    mOB.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));

                Log.e("Tour Para","-"+mOB.toString());
                Result = "" + GetDataFromSVC.GetData("ED",mOB.toString(),"storeA_GetTour");
                Log.e("Tour Result","-"+Result);

                try {
                    JSONObject object = new JSONObject(Result);

                    // Entries are read from the "ECOUNT" array; without it TempArray stays empty.
                    if (object.has("ECOUNT")) {
                        JSONArray array = object.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);

                            HashMap<String, String> data = GetJsonData.getData(object1);
                            // Remarks and TourDate are also copied under Name_List_Adapter's name
                            // and text keys. If either is missing, JSONException stops the loop
                            // and the entries added so far are kept.
                            data.put(Name_List_Adapter.Key_Name, object1.getString(Key_Remarks));
                            data.put(Name_List_Adapter.Key_Text, object1.getString(Key_TourDate));

                            TempArray.add(data);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing())
                pd.dismiss();

            // Filtering must follow the fetch, so this is where MonthAsync starts after each
            // fetch.
            callMonth();
        }
    }
    /**
     * Flips the approval of TempData.map: an entry with IsActive "1" or "true" is sent "false",
     * and any other entry is sent "true".
     */
    private class ApprovedAsync extends AsyncTask<Void, Void, Void>{
        ProgressDialog pd;
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Monthly_Tour_Plan.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                List<OB> mOB = new ArrayList<OB>();
                mOB.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                mOB.add(OB.SetData(Key_TourId, TempData.map.get(Key_TourId)));

                if (TempData.map.get(Key_IsActive).equals("1") || TempData.map.get(Key_IsActive).toLowerCase().equals("true")) {
                    mOB.add(OB.SetData(Key_IsActive,"false"));
                }else {
                    mOB.add(OB.SetData(Key_IsActive,"true"));
                }

                Log.e("Tour Para","-"+mOB.toString());
                Result = "" + GetDataFromSVC.GetData("ED",mOB.toString(),"storeA_ApproveTourPlan");
                Log.e("Tour Result","-"+Result);

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing())
                pd.dismiss();

            // TempData.map still holds the old IsActive, so an active entry reports Unapproved and
            // an inactive one Approved. A reply with "update" in any letter case counts as done;
            // the list is refetched either way.
            if (Result.toLowerCase().contains("update")){
                if (TempData.map.get(Key_IsActive).equals("1") || TempData.map.get(Key_IsActive).toLowerCase().equals("true")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Unapproved", 1);
                }else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Approved", 1);
                }
            }
            callData();
        }
    }
}
