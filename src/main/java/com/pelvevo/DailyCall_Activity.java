/*
 * Shows a month calendar of the signed-in user's tour records, opens the daily-call entry screen
 * for a tapped day, and uploads the daily-call entries held in the session store. onCreate records
 * today's date and starts DataAsync, which fetches tour records into DataArray. Its onPostExecute
 * calls setDate, which starts CalendarAsync. CalendarAsync builds one map per grid cell, merges
 * matching tours into those cells, and installs CalendarArray with a new adapter. The month arrows
 * change month and year and rebuild the grid through setDate; they are ignored while a build runs.
 * Whenever the store holds entries, onStart shows a blinking upload control that leads through
 * UploadDateDialog and a confirmation to UploadToCloudAsync, which posts every entry in one
 * request.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetJsonData;
import com.utils.MyAsync;
import com.utils.MyGridview;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyCall_Activity extends AppCompatActivity {


    /**
     * Each async task is kept in a field so its call method can cancel the previous run before
     * starting a fresh instance, and so onDestroy can cancel all three.
     */
    CalendarAsync calendarAsync;

    DataAsync dataAsync;


    public static final String Key_MonthString = "MonthString";
    public static final String Key_Day = "Day";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    public static final String Key_Date = "Date";
    public static final String Key_Events = "Events";


    /**
     * Cell type stored under this key by CalendarAsync: "0" for a leading previous-month day, "1"
     * for today, "2" for any other day of the shown month, "3" for a trailing next-month day. The
     * tap handler acts only on "1" and "2".
     */
    public static String Key_DayTypeCal = "DayTypeCal";
    public static String Key_DayTypeEvent = "DayType";


    /**
     * Converts between Calendar's zero-based months and the one-based months kept in month, mm and
     * Key_Month, so Calendar month 0 is month 1. It is also the first day number used by the grid
     * loops.
     */
    private static final int DAY_OFFSET = 1;
    ImageView imgLeft, imgNextMonth, imgPrevMonth;
    TextView txtCalanderMonth, txtCalanderYear, txtCurrentDay, txtCurrentMonthYear;
    FloatingActionButton fabAdd;

    MyGridview calendarView;
    ConnectionDetector cn;

    /**
     * Tour records from the last DataAsync run. The list is replaced with an empty one in
     * onPreExecute, filled on the worker thread, and then read by CalendarAsync to mark the days
     * that have tours.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    /**
     * Static and replaced on every grid refresh by the list the new adapter shows. The tap handler
     * reads cells by grid position from this list, so it must stay in the same order as the
     * adapter's data.
     */
    public static ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<>();

    DailyCall_Calendar_Adapter dailyCall_calendar_adapter;

    /**
     * Drives only the month and year header text. setDate moves it to the first day of a newly
     * shown month.
     */
    Calendar _calendar;
    /**
     * Month (1-12) and year the arrows navigate. setDate copies them into mm and yy for the next
     * grid build.
     */
    int month, year;
    int currentWeekDay;
    int currentDayOfMonth;
    /**
     * Today's date as captured at launch. It is used to mark today's cell and to fill the current
     * month header.
     */
    int currentDayTemp, currentMonthTemp, currentYearTemp;

    String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    String[] months = new String[]{"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December"};
    /**
     * Day counts for a common year, indexed by zero-based month. CalendarAsync adds one to
     * February in a leap year.
     */
    int[] daysOfMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31,
            30, 31, 30, 31};
    private final DateFormat mdateFormatter = new DateFormat();

    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";
    int day;
    int mm;
    int yy;
    int daysInMonth;
    String sSelectedDate = "";

    /**
     * False from CalendarAsync.onPreExecute until its onPostExecute, so arrow taps during a build
     * change neither month nor year.
     */
    boolean isUpdate = true;
    LinearLayout layUploadToCloud;

    UploadToCloudAsync uploadToCloudAsync;

    /**
     * Field keys of tour records and stored daily-call entries. DataAsync also sends Key_UID as
     * its only request parameter.
     */
    public static String Key_RootId = "RootId", Key_RootName = "RootName", Key_AreaId = "AreaId",
            Key_AreaName = "AreaName", Key_TourId = "TourId",
            Key_TourDate = "TourDate", Key_TourYear = "TourYear",
            Key_KMs = "KMs", Key_Remarks = "Remarks",
            Key_UID = "UID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_call_activity);

        ((TextView) findViewById(R.id.txtTitle)).setText("Daily Call");
        ((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        cn = new ConnectionDetector(getApplicationContext());
        // Tasks are created up front so the isCancelled and cancel calls in callData,
        // callUploadToCloud and onDestroy always find an instance, even before the first run.
        dataAsync = new DataAsync();
        uploadToCloudAsync = new UploadToCloudAsync();


        layUploadToCloud = (LinearLayout) findViewById(R.id.layUploadToCloud);
        // Stays hidden until setUploadButton, run from onStart, finds stored entries.
        layUploadToCloud.setVisibility(View.GONE);


        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding from the button always targets today's date as a non-back-dated entry,
                // with entry allowed.
                TempData.isAllowEntry = true;
                TempData.sDate = ConvertDate.getDateToYMD(new Date());
                TempData.sIsBackDate = "0";
                MyIntent.Goto(DailyCall_Activity.this, Add_Dail_Call2.class);
            }
        });
        calendarAsync = new CalendarAsync();


        imgPrevMonth = (ImageView) findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) findViewById(R.id.imgNextMonth);

        txtCalanderMonth = (TextView) findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = (TextView) findViewById(R.id.txtCalanderYear);
        txtCurrentDay = (TextView) findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = (TextView) findViewById(R.id.txtCurrentMonthYear);

        cn = new ConnectionDetector(getApplicationContext());
        calendarView = (MyGridview) findViewById(R.id.calendarView);
        calendarView.setExpanded(true);
        // Initialised
        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        month = _calendar.get(Calendar.MONTH) + DAY_OFFSET;
        year = _calendar.get(Calendar.YEAR);

        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;

        txtCurrentDay.setText(day + "");
        txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp - DAY_OFFSET)
                + "-" + currentYearTemp);


        // Today's date, in the same form ConvertDate.sameYMD gives the cells' Key_Date values.
        sSelectedDate = ConvertDate.sameYMD(year + "-" + month + "-" + day);

        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPrevMonth();
            }
        });
        TempData.isAllowEntry = true;
        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextMonth();

            }
        });
        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    final int position, long id) {


                // position indexes CalendarArray directly. This matches the grid because
                // onPostExecute builds the adapter from that same list. The cell map, including
                // any tour fields merged into it, reaches the entry screen through TempData.map.
                TempData.isAllowEntry = true;
                TempData.map = CalendarArray.get(position);
                // The "" + prefix turns a missing day type into "null" instead of throwing, and
                // "null" then matches neither branch.
                String dayType = "" + CalendarArray.get(position).get(Key_DayTypeCal);
                Log.e("DayType", "-" + dayType);

                // Only days of the shown month react. Padding cells from neighbouring months have
                // no Key_Date and are ignored.
                if (dayType.equals("1") || dayType.equals("2")) {


                    TempData.sDate = CalendarArray.get(position).get(Key_Date);
                    String curDate = ConvertDate.getDateToYMD(new Date());
                    Date EDate = ConvertDate.getDateFromYMDWithTIme(TempData.sDate);
                    Date TDate = ConvertDate.getDateFromYMDWithTIme(curDate);


                    // Allowed back-dating window in days, read from the login session. A missing
                    // or non-numeric value counts as 0 below.
                    String sBackDay = MySession.getLogin(getApplicationContext(), Login.Key_BackDay);


                    // The sign is stripped further down so the difference counts as plain days
                    // whatever the argument order, e.g. "-5" becomes 5. Unparsable text counts as
                    // 0.
                    String sDifferenceDate = ConvertDate.getDaysFromTwoDate(curDate, TempData.sDate);


                    int iBackDays = 0, iDaysAgo = 0;


                    try {
                        iBackDays = Integer.parseInt(sBackDay);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        iBackDays = 0;
                    }


                    try {
                        iDaysAgo = Integer.parseInt(sDifferenceDate.replace("-", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        iDaysAgo = 0;
                    }
                    Log.e("iDays1", "-" + iBackDays);
                    Log.e("iDays2", "-" + iDaysAgo);

                    // Past date: the entry screen still opens, but entry is allowed only within
                    // the back-day limit. Example: limit 3 and difference "-5" give iDaysAgo = 5, so
                    // isAllowEntry is false.
                    if (TDate.getTime() > EDate.getTime()) {

                        if (iBackDays >= iDaysAgo) {
                            TempData.isAllowEntry = true;
                        } else {
                            TempData.isAllowEntry = false;
                        }
                        TempData.sIsBackDate = "1";
                        // The entry screen opens for every past date; isAllowEntry and sIsBackDate
                        // carry the result of the window check.
                        MyIntent.Goto(DailyCall_Activity.this, Add_Dail_Call2.class);


                    } else if (TDate.getTime() == EDate.getTime()) {
                        // Today gives a normal entry, with isAllowEntry still true from the start
                        // of the handler.
                        TempData.sIsBackDate = "0";
                        MyIntent.Goto(DailyCall_Activity.this, Add_Dail_Call2.class);
                    } else {
                        // A future date opens no screen.
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Current Date or Previous.", Toast.LENGTH_LONG);

                    }
                }

            }

        });
        // The grid build is chained from DataAsync.onPostExecute, so the calendar first appears
        // only after the tour fetch finishes, fails or is skipped.
        callData();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the upload control is refreshed from the
        // session store.
        setUploadButton();
    }


    /**
     * Shows the upload control with a fade out and in only while the session store holds
     * daily-call entries, and replaces its click listener on each call. An empty store clears the
     * animation before hiding the control.
     */
    public void setUploadButton() {
        if (MySession.getDailyCallArray(getApplicationContext()).size() > 0) {
            layUploadToCloud.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000); //You can manage the blinking time with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            layUploadToCloud.startAnimation(anim);

            layUploadToCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked on tap, before the date dialog, so offline users get
                    // only a toast.
                    if (cn.isConnectingToInternet()) {
                        UploadDateDialog uploadDateDialog = new UploadDateDialog(DailyCall_Activity.this);
                        uploadDateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        uploadDateDialog.setCanceledOnTouchOutside(false);
                        uploadDateDialog.setCancelable(false);
                        uploadDateDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        uploadDateDialog.show();

                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            layUploadToCloud.clearAnimation();
            layUploadToCloud.setVisibility(View.GONE);
        }


    }

    /**
     * An AsyncTask instance can execute only once, so each upload cancels the previous instance
     * and runs a new one.
     */
    public void callUploadToCloud() {
        if (uploadToCloudAsync.isCancelled() == false) {
            uploadToCloudAsync.cancel(true);
        }
        uploadToCloudAsync = new UploadToCloudAsync();
        MyAsync.callAsync(uploadToCloudAsync);
    }

    /**
     * Same restart pattern as callUploadToCloud, but it starts the task with execute() directly
     * instead of through MyAsync.
     */
    public void callCalender() {
        if (calendarAsync.isCancelled() == false) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        calendarAsync.execute();
    }

    /**
     * Sends all stored daily-call entries in one request. Each field becomes one string of the
     * entries' values in store order, separated by "$". The store is cleared only when the reply
     * carries a transaction id.
     */
    private class UploadToCloudAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Stays empty unless the reply holds a "tid" result. onPostExecute uses it to choose
         * between the success dialog and the error toast.
         */
        String TransID = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(DailyCall_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }


        // "$" separates the values in the upload lists, so it is replaced inside each value
        public String replaceDollar(String str) {
            // Example: "A$B" becomes "A_B", so a value cannot add an extra slot to a joined list.
            return str.replaceAll("\\$", "_");
        }

        public boolean isUpload(String date) {


            String sCombineDay = MySession.getLogin(getApplicationContext(), Login.Key_CombineDay);


            String sDifferenceDate = ConvertDate.getDaysFromTwoDate(date, TempData.sDate);


            int iCombineDays = 0, iDaysApart = 0;

            try {
                iCombineDays = Integer.parseInt(sCombineDay);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                iCombineDays = 0;
            }


            try {
                iDaysApart = Integer.parseInt(sDifferenceDate.replace("-", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                iDaysApart = 0;

            }
            return iCombineDays >= iDaysApart;
        }


        @Override
        protected Void doInBackground(Void... arg0) {


            // Read from the session at run time. An empty store leaves every field string empty,
            // and the request is still sent.
            ArrayList<HashMap<String, String>> Array = MySession.getDailyCallArray(getApplicationContext());


            String sUID = "", sRootId = "", sAreaId = "", sWorkWithId = "", sTravelType = "", sStation = "",
                    sRemark = "", sNightStation = "", sDocId = "", sTodayDate = "", sIsMissed = "", sPlace = "", sTime = "",
                    sLatitude = "", sLongitude = "", sRemarkRef = "", sDiscussion = "";
            for (int i = 0; i < Array.size(); i++) {

                HashMap<String, String> map = Array.get(i);

                // The first entry starts each string and later entries follow a "$". Two entries
                // with UIDs "5" and "7" give sUID "5$7", and slot k of every field list belongs to
                // the same entry.
                if (i == 0) {
                    sUID = replaceDollar(map.get(Key_UID));
                    sRootId = replaceDollar(map.get(Key_RootId));
                    sAreaId = replaceDollar(map.get(Key_AreaId));
                    sWorkWithId = replaceDollar(map.get("WorkWithId"));
                    sTravelType = replaceDollar(map.get("TravelType"));
                    sStation = replaceDollar(map.get("Station"));
                    sRemark = replaceDollar(map.get("Remark"));
                    sNightStation = replaceDollar(map.get("NightStation"));
                    sDocId = replaceDollar(map.get("DocId"));
                    sTodayDate = replaceDollar(map.get("TodayDate"));
                    sIsMissed = replaceDollar(map.get("IsMissed"));
                    sPlace = replaceDollar(map.get("Place"));
                    sTime = replaceDollar(map.get("Time"));
                    sLatitude = replaceDollar(map.get("Latitude"));
                    sLongitude = replaceDollar(map.get("Longitude"));
                    sRemarkRef = replaceDollar(map.get("RemarkRef"));
                    sDiscussion = replaceDollar(map.get("Discussion"));


                } else {
                    sUID = sUID + "$" + replaceDollar(map.get(Key_UID));
                    sRootId = sRootId + "$" + replaceDollar(map.get(Key_RootId));
                    sAreaId = sAreaId + "$" + replaceDollar(map.get(Key_AreaId));
                    sWorkWithId = sWorkWithId + "$" + replaceDollar(map.get("WorkWithId"));

                    sTravelType = sTravelType + "$" + replaceDollar(map.get("TravelType"));
                    sStation = sStation + "$" + replaceDollar(map.get("Station"));
                    sRemark = sRemark + "$" + replaceDollar(map.get("Remark"));
                    sNightStation = sNightStation + "$" + replaceDollar(map.get("NightStation"));
                    sDocId = sDocId + "$" + replaceDollar(map.get("DocId"));
                    sTodayDate = sTodayDate + "$" + replaceDollar(map.get("TodayDate"));
                    sIsMissed = sIsMissed + "$" + replaceDollar(map.get("IsMissed"));
                    sPlace = sPlace + "$" + replaceDollar(map.get("Place"));
                    sTime = sTime + "$" + replaceDollar(map.get("Time"));
                    sLatitude = sLatitude + "$" + replaceDollar(map.get("Latitude"));
                    sLongitude = sLongitude + "$" + replaceDollar(map.get("Longitude"));
                    sRemarkRef = sRemarkRef + "$" + replaceDollar(map.get("RemarkRef"));
                    sDiscussion = sDiscussion + "$" + replaceDollar(map.get("Discussion"));


                }
            }


            try {


                // Each joined string goes out under its field name with an "_L" suffix, and the
                // whole list is sent as its toString text.
                List mData = new ArrayList<>();
                mData.add(OB.SetData("UID_L", sUID));
                mData.add(OB.SetData("RootId_L", sRootId));
                mData.add(OB.SetData("AreaId_L", sAreaId));
                mData.add(OB.SetData("WorkWithId_L", sWorkWithId));
                mData.add(OB.SetData("TravelType_L", sTravelType));
                mData.add(OB.SetData("Station_L", sStation));
                mData.add(OB.SetData("Remark_L", sRemark));
                mData.add(OB.SetData("NightStation_L", sNightStation));
                mData.add(OB.SetData("DocId_L", sDocId));
                mData.add(OB.SetData("TodayDate_L", sTodayDate));
                mData.add(OB.SetData("IsMissed_L", sIsMissed));
                mData.add(OB.SetData("Place_L", sPlace));
                mData.add(OB.SetData("Time_L", sTime));
                mData.add(OB.SetData("Latitude_L", sLatitude));
                mData.add(OB.SetData("Longitude_L", sLongitude));
                mData.add(OB.SetData("RemarkRef_L", sRemarkRef));
                mData.add(OB.SetData("Discussion_L", sDiscussion));


                Log.e("Save Para", "-" + mData.toString());
                // Blocking network call on the worker thread. Any exception from it, or from the
                // steps after it, is caught by the outer catch and leaves TransID empty.
                String mResult = GetDataFromSVC.GetData("ED", mData.toString(), "storeA_SaveDailyAllCall");


                String sTransId = "";


                try {
                    JSONObject mJson = new JSONObject(mResult);


                    // A reply without ECOUNT, or one that is not valid JSON, leaves sTransId
                    // empty, which is reported as a failure.
                    if (mJson.has("ECOUNT")) {

                        JSONArray aJson = mJson.getJSONArray("ECOUNT");

                        for (int i = 0; i < aJson.length(); i++) {
                            JSONObject oJson = aJson.getJSONObject(i);

                            // When ECOUNT holds several rows, only the last row's Result is kept.
                            sTransId = oJson.getString("Result");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Log.e("Save Result", "-" + mResult);
                Log.e("TransID", "-" + sTransId);

                // The check ignores case, but only an upper-case "TID:" is removed. For example, a
                // Result of "TID:123" gives TransID "123".
                if (sTransId.toLowerCase().contains("tid")) {
                    TransID = sTransId.replaceAll("TID:", "");
                    // Entries are cleared only after the service confirms, so a failed upload
                    // keeps them for another try.
                    MySession.setDailyCallClear(getApplicationContext());
                }

            } catch (Exception e) {
                Log.e("Error", e.toString());
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // Errors while dismissing are caught so the result is still shown.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TransID.equals("")) {
                SuccessDialog successDialog = new SuccessDialog(DailyCall_Activity.this, TransID);
                successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                successDialog.setCanceledOnTouchOutside(true);
                successDialog.setCancelable(true);
                successDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                successDialog.show();

            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
            // Refreshes the control: hidden after a successful clear, still blinking if entries
            // remain.
            setUploadButton();
        }
    }

    /**
     * Lists the distinct dates of the stored entries, then hands off to a confirmation alert. The
     * dialog keeps no upload state of its own.
     */
    public class UploadDateDialog extends Dialog {

        LinearLayout layUpload, layCancel;

        TextView txtDDate;

        public Context c;

        public UploadDateDialog(Activity context) {
            super(context, R.style.MYDIALOG);

            this.c = context;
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
                public void onClick(View view) {
                    dismiss();
                }
            });

            layUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date dialog closes first, and the upload starts only from the Yes button
                    // of the follow-up alert.
                    dismiss();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DailyCall_Activity.this);

                    alertDialog.setMessage("Are you sure, Do you want to upload data?");
                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    callUploadToCloud();

                                }
                            });

                    alertDialog.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.create().show();

                }
            });


            // The date list is built off the UI thread from the session store each time the dialog
            // is created.
            new dateListAsync().execute();

        }

        /**
         * Collects the stored entries' dates into one newline-separated text for txtDDate.
         */
        private class dateListAsync extends AsyncTask<Void, Void, Void> {
            String strmDate = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {


                ArrayList<HashMap<String, String>> Array = MySession.getDailyCallArray(getApplicationContext());
                for (int i = 0; i < Array.size(); i++) {
                    HashMap<String, String> map = Array.get(i);
                    String date = map.get("TodayDate");
                    // Each date is converted with ConvertDate.yyTOdd2 and appended on its own line
                    // only when that text is not already present. Entries dated A, B, A therefore
                    // give two lines, A then B.
                    if (strmDate.equals("")) {
                        if (!strmDate.contains(date)) {
                            strmDate = ConvertDate.yyTOdd2(date);
                        }
                    } else {
                        if (!strmDate.contains(ConvertDate.yyTOdd2(date))) {
                            strmDate = strmDate + "\n" + ConvertDate.yyTOdd2(date);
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

    /**
     * Shows the transaction id passed in by UploadToCloudAsync. The apply control only closes it.
     */
    public class SuccessDialog extends Dialog {

        LinearLayout layApply;

        TextView txtDTitle, txtDText, txtDText2;

        public Context c;
        String message = "";

        public SuccessDialog(Activity context, String message) {
            super(context, R.style.MYDIALOG);

            this.c = context;
            this.message = message;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.success_save_dialog);

            layApply = (LinearLayout) findViewById(R.id.layApply);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDText = (TextView) findViewById(R.id.txtDText);
            txtDText2 = (TextView) findViewById(R.id.txtDText2);

            // message is the TransID with the "TID:" prefix already removed.
            txtDText2.setText(message);

            layApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }
    }

    /**
     * i is a zero-based month. A value of 12 or more, or a negative one, throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    /**
     * Same zero-based index as getMonthAsString. February always reads 28 here, and CalendarAsync
     * applies the leap-year day.
     */
    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }


    /**
     * Stepping back from January (1) gives December (12) of the previous year.
     */
    public void goPrevMonth() {

        if (isUpdate) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setDate(month, year, true);
        }

    }

    /**
     * Prepares a grid build for month mm (1-12) of year yy. With isChange it moves the header
     * calendar to the first of that month. It then refreshes today's day, weekday and the header
     * text, stores mm and yy for CalendarAsync, and restarts the build. DataAsync passes false, so
     * on first load the header keeps today's date.
     */
    public void setDate(int mm, int yy, boolean isChange) {

        if (isChange) {
            _calendar.set(yy, mm - 1, 1);
        }

        // Today's day is read fresh on every call rather than taken from the shown month.
        // CalendarAsync pairs it with the launch month and year, so today is marked only in that
        // month.
        final Calendar calendar = Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        setSelectedMonthYear();

        this.mm = mm;
        this.yy = yy;

        callCalender();
    }

    public void goNextMonth() {
        if (isUpdate) {
            // A month above 11 can only be 12 here, which wraps to January of the next year.
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            setDate(month, year, true);
        }


    }

    public void setSelectedMonthYear() {
        txtCalanderMonth.setText(DateFormat.format(monthTemplate, _calendar.getTime()));
        txtCalanderYear.setText(DateFormat.format(yearTemplate, _calendar.getTime()));
    }

    /**
     * Builds the grid cells for mm and yy: leading previous-month days to fill the first week,
     * then each day of the month with any tour merged in, then trailing next-month days.
     * onPostExecute swaps them into CalendarArray and a new adapter.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> tArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            isUpdate = false;


            // The cells are built in the task's own list, so the adapter on screen and the tap
            // handler keep CalendarArray until onPostExecute installs the new list with its adapter.
            tArray = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // cMonth is zero-based, so for mm 3 (March) it is 2 and daysInMonth starts at 31.
            int cMonth = mm - DAY_OFFSET;
            daysInMonth = getNumberOfDaysOfMonth(cMonth);

            // First day of the shown month. Its weekday decides how many leading cells are needed.
            GregorianCalendar gc = new GregorianCalendar(yy, cMonth, DAY_OFFSET);


            int beforeMonths = -1, beforeYear = -1, nextMonths = -1, nextYear = -1;
            int beforeDays = -1;
            // Neighbouring months wrap years: December's next month is January of yy + 1, and
            // January's previous month is December of yy - 1.
            if (cMonth == Calendar.DECEMBER) {
                beforeMonths = cMonth - 1;
                beforeDays = getNumberOfDaysOfMonth(beforeMonths);
                beforeYear = yy;

                nextMonths = Calendar.JANUARY;
                nextYear = yy + 1;
            } else if (cMonth == Calendar.JANUARY) {
                beforeMonths = Calendar.DECEMBER;
                beforeYear = yy - 1;
                nextMonths = cMonth + 1;
                nextYear = yy;
                beforeDays = getNumberOfDaysOfMonth(Calendar.DECEMBER);
            } else {
                beforeMonths = cMonth - 1;
                beforeYear = yy;
                nextYear = yy;
                beforeDays = getNumberOfDaysOfMonth(beforeMonths);
                nextMonths = cMonth + 1;
            }


            // Number of leading cells. Calendar.SUNDAY is 1, so a month starting on Sunday gets 0
            // and one starting on Wednesday gets 3.
            int currentWeekDay = gc.get(Calendar.DAY_OF_WEEK) - 1;

            boolean isLeap = gc.isLeapYear(gc.get(Calendar.YEAR));


            // A leap year adds February 29 both when February is shown and when February is the
            // previous month of a shown March.
            if (isLeap) {
                if (mm == 2) {
                    daysInMonth++;
                } else if (mm == 3) {
                    beforeDays++;
                }
            }


            for (int i = 0; i < currentWeekDay; i++) {

                HashMap<String, String> map = new HashMap<String, String>();

                // Counts up to the previous month's last day. With 3 leading cells and a 30-day
                // previous month, the cells read 28, 29, 30.
                map.put(Key_Day, (beforeDays - currentWeekDay + 1 + i) + "");
                map.put(Key_MonthString, getMonthAsString(beforeMonths) + "");
                map.put(Key_Month, (beforeMonths + DAY_OFFSET) + "");
                map.put(Key_Year, beforeYear + "");

                map.put(Key_Events, "");
                map.put(Key_DayTypeCal, "0");

                tArray.add(map);

            }

            for (int i = DAY_OFFSET; i <= daysInMonth; i++) {

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(Key_Day, i + "");
                map.put(Key_MonthString, getMonthAsString(cMonth) + "");
                map.put(Key_Month, (cMonth + DAY_OFFSET) + "");
                map.put(Key_Year, yy + "");

                map.put(Key_Events, "");
                map.put(Key_DayTypeCal, "1");


                // Same form as sSelectedDate and the tours' normalised dates, so the plain string
                // comparison below can match them.
                String sCurrentDate = ConvertDate.sameYMD(yy + "-" + (cMonth + DAY_OFFSET) + "-" + i);

                map.put(Key_Date, sCurrentDate + "");


                // Marks today with "1" only in the launch month and year. Every other day of the
                // month is "2".
                if (i == getCurrentDayOfMonth() && cMonth == (currentMonthTemp - 1) &&
                        currentYearTemp == yy) {
                    map.put(Key_DayTypeCal, "1");
                } else {
                    map.put(Key_DayTypeCal, "2");
                }


                Date EDate, TDate;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


                try {
                    TDate = simpleDateFormat.parse(currentYearTemp + "-" + currentMonthTemp + "-" + getCurrentDayOfMonth());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    EDate = simpleDateFormat.parse(sCurrentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Events is "1" when a tour falls on this day and "0" otherwise. Padding cells
                // keep an empty value.
                map.put(Key_Events, "0");

                for (int j = 0; j < DataArray.size(); j++) {

                    String sTourDate = DataArray.get(j).get(Key_TourDate);
                    String sTourDateYMD = ConvertDate.sameYMD(sTourDate);

                    if (sCurrentDate.equals(sTourDateYMD)) {

                        // The first tour whose date matches is copied into the cell, overwriting
                        // any cell key of the same name. Later tours on the same day are not
                        // merged.
                        for (Map.Entry<String, String> m : DataArray.get(j).entrySet()) {
                            map.put(m.getKey() + "", m.getValue() + "");
                        }
                        map.put(Key_Events, "1");
                        break;
                    }

                }



                tArray.add(map);

            }
            // Pads the last week with days of the next month; the bound is re-read as the list grows
            for (int i = 0; i < tArray.size() % 7; i++) {
                // Trailing cells number from 1, are type "3" and carry no Key_Date.
                HashMap<String, String> map = new HashMap<String, String>();

                map.put(Key_Day, (i + 1) + "");
                map.put(Key_MonthString, getMonthAsString(nextMonths) + "");
                map.put(Key_Month, (nextMonths + DAY_OFFSET) + "");
                map.put(Key_Year, nextYear + "");
                map.put(Key_DayTypeCal, "3");

                map.put(Key_Events, "");
                tArray.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            isUpdate = true;
            // Assigned only here, on the UI thread, after the whole build has finished.
            CalendarArray = tArray;
            dailyCall_calendar_adapter = new DailyCall_Calendar_Adapter(
                    DailyCall_Activity.this, CalendarArray);
            dailyCall_calendar_adapter.notifyDataSetChanged();


            calendarView.setAdapter(dailyCall_calendar_adapter);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task does not run onPostExecute, so none of them touches this activity's
        // views after destruction.
        if (dataAsync.isCancelled() == false) {
            dataAsync.cancel(true);
        }
        if (calendarAsync.isCancelled() == false) {
            calendarAsync.cancel(true);
        }
        if (uploadToCloudAsync.isCancelled() == false) {
            uploadToCloudAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (uploadToCloudAsync.pd != null) uploadToCloudAsync.pd.dismiss();
    }

    /**
     * Same restart pattern as callUploadToCloud, because a finished AsyncTask cannot be executed
     * again.
     */
    public void callData() {
        if (dataAsync.isCancelled() == false) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Fetches the user's tour records into DataArray. It then starts the first grid build from
     * onPostExecute, whether the fetch succeeded, failed or was skipped while offline.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(DailyCall_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Reset here on the UI thread so an earlier run's tours are never shown again.
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // Offline, the request is skipped and the calendar is built without tours.
                if (cn.isConnectingToInternet()) {


                    List mData = new ArrayList<>();
                    mData.add(OB.SetData(Key_UID, MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    Log.e("Tour Para", "-" + mData.toString());

                    // The "" + prefix turns a null reply into "null", which fails JSON parsing and
                    // leaves DataArray empty.
                    Result = "" + GetDataFromSVC.GetData("ED", mData.toString(), "storeA_GetTour");

                    Log.e("Tour Result", "-" + Result);

                    try {
                        JSONObject mJson = new JSONObject(Result);
                        if (mJson.has("ECOUNT")) {
                            JSONArray aJson = mJson.getJSONArray("ECOUNT");

                            for (int i = 0; i < aJson.length(); i++) {

                                JSONObject oJson = aJson.getJSONObject(i);

                                // Each row keeps all its fields from GetJsonData.getData, plus its
                                // remarks and tour date under Name_List_Adapter's name and text
                                // keys. A row missing either key throws JSONException, which ends
                                // the loop and keeps the rows already read.
                                HashMap<String, String> map = GetJsonData.getData(oJson);

                                map.put(Name_List_Adapter.Key_Name, oJson.getString(Key_Remarks));
                                map.put(Name_List_Adapter.Key_Text, oJson.getString(Key_TourDate));


                                DataArray.add(map);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Uses the current month and year fields, so the first grid shows the launch month
            // unless the arrows were used first.
            setDate(month, year, false);
        }
    }

}
