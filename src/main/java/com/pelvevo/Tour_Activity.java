/*
 * Shows a month calendar of the signed-in user's tours and lets the user add a tour for a day. On
 * create, DataAsync fetches the user's tours into DataArray, and its onPostExecute calls setDate,
 * which starts CalendarAsync. That task builds one map per grid cell: previous-month padding, the
 * month's days flagged for today and for having a tour, then next-month padding to fill the last
 * week. It installs the list as CalendarArray and the adapter. Month arrows move month and year
 * and rebuild only the grid, and are ignored while a build runs. A tapped day with a tour opens a
 * choose-add-or-view dialog; other cells open AddTourDialog, whose city and area come back through
 * onActivityResult, and a successful save reloads the tours and the grid.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tour_Activity extends AppCompatActivity {
    TextView txtCalanderMonth, txtCalanderYear;
    TextView txtCurrentDay;
    TextView txtCurrentMonthYear;
    // Calendar instance
    Calendar _calendar;
    // Internet Detector
    ConnectionDetector cn;
    MyGridview calendarView;
    ImageView imgPrevMonth, imgNextMonth;
    ImageView imgLeft;
    TextView txtCity, txtArea;
    Tour_Calendar_Adapter tour_calendar_adapter;
    /**
     * Most recent grid build; callCalender cancels it before starting another, and onDestroy
     * cancels it.
     */
    CalendarAsync calendarAsync;
    /**
     * Static, and replaced when each grid build installs its adapter. The item click handler looks
     * up cells in it by grid position, so its order must match the adapter.
     */
    public static ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String, String>>();

    public static final String Key_Day = "Day";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Events = "Events";
    public static final String Key_Date = "Date";
    int day;
    /**
     * Navigation state: month is 1-based (1 to 12), moved by goPrevMonth and goNextMonth and
     * passed to setDate.
     */
    int month;
    int year;
    /**
     * Month (1-based) and year that the next grid build reads; setDate writes them just before
     * starting the build.
     */
    int mm;
    int yy;
    /**
     * Today's date taken once in onCreate; the build compares currentMonthTemp and
     * currentYearTemp, with currentDayOfMonth, to mark today's cell.
     */
    int currentDayTemp;
    int currentMonthTemp;
    int currentYearTemp;
    /**
     * Fetched tours, one map per server row; replaced by a new empty list at the start of each
     * fetch and scanned by the grid build to flag days that have a tour.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    // Seven days of the week
    String[] weekdays = {
            "Sun",
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat"
    };
    // Months of the year
    String[] months = {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
    };
    // Number of days per Month
    int[] daysOfMonth = {
            31,
            28,
            31,
            30,
            31,
            30,
            31,
            31,
            30,
            31,
            30,
            31
    };
    /**
     * Makes the first leading cell daysInPrevMonth minus the lead count plus one, so the padding
     * ends exactly on the previous month's last day.
     */
    private static final int DAY_OFFSET = 1;
    /**
     * Written by the grid build: the table value for the month, plus one for February in a leap
     * year.
     */
    int daysInMonth;
    /**
     * Today's day of month, refreshed by every setDate call so the highlight follows the real
     * date.
     */
    int currentDayOfMonth;
    int currentWeekDay;
    private final DateFormat mdateFormatter = new DateFormat();
    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";
    String sSelectedDate = "";
    /**
     * False from CalendarAsync.onPreExecute until its onPostExecute; while false the month arrows
     * do nothing, so month and year cannot move during a build.
     */
    boolean isUpdate = true;
    DataAsync dataAsync;
    String sCity = "";
    /**
     * City and area picked for the open AddTourDialog. They live on the activity because
     * onActivityResult writes them, and each new dialog clears them.
     */
    String sCityID = "",sAreaID="",sAreaName="";
    public static String Key_CityId = "CityId";
    public static String Key_CityName = "CityName";
    public static String Key_AreaId = "AreaId";
    public static String Key_AreaName = "AreaName";

    /**
     * Names used both as request parameters and as fields of the rows the tour service returns.
     */
    public static String Key_TourId = "TourId";
    public static String Key_UID = "UID";
    public static String Key_TourDate = "TourDate";
    public static String Key_TourYear = "TourYear";
    public static String Key_Remarks = "Remarks";
    /**
     * Also the cell type key in the grid: 0 previous month, 1 today, 2 another day of the shown
     * month, 3 next month.
     */
    public static String Key_DayType = "DayType";
    FloatingActionButton fabAdd;
    /**
     * Request codes for the city and area pickers; onActivityResult tells the two results apart by
     * them.
     */
    int IntentCityCode=11,IntentAreaCode=12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_activity);

        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText("Tour");
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tour_Activity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        // Created here so callData and onDestroy have a task to check and cancel even before the
        // first fetch.
        dataAsync=new DataAsync();
        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add form with no date, so the user must pick one before the save check
                // passes.
                AddTourDialog cdd = new AddTourDialog(Tour_Activity.this,"");
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(false);
                cdd.setCancelable(false);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        });

        // Placeholder so callCalender has a task to check on the first build.
        calendarAsync = new CalendarAsync();

        imgPrevMonth = (ImageView) this.findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) this.findViewById(R.id.imgNextMonth);
        txtCalanderMonth = (TextView) this.findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = (TextView) this.findViewById(R.id.txtCalanderYear);
        txtCurrentDay = (TextView) this.findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = (TextView) this.findViewById(R.id.txtCurrentMonthYear);

        cn = new ConnectionDetector(this.getApplicationContext());

        calendarView = (MyGridview) this.findViewById(R.id.calendarView);
        calendarView.setExpanded(true);
        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        // Stored 1-based while the grid build works 0-based; for 15 March, month is 3 here and
        // currentMonth is 2 in the build.
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);
        // Kept fixed as today's date while month and year move with navigation.
        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;

        txtCurrentDay.setText("" + day);
        // currentMonthTemp - 1 turns the 1-based month back into an index into months.
        txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp - 1) + "-" + currentYearTemp);
        sSelectedDate = ConvertDate.sameYMD(year + "-" + month + "-" + day);

        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevMonth();
            }
        });
        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextMonth();
            }
        });

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only cells of the shown month carry Key_Date. Leading and trailing cells have
                // none, so strDate is "" for them and the add dialog opens without a date.
                String strDate = CalendarArray.get(position).getOrDefault(Key_Date, "");
                // Every cell has Key_Events. It is "1" only for a shown-month day matched by a
                // fetched tour, so padding cells and days without a tour take the else branch.
                String strEvents = CalendarArray.get(position).get(Key_Events) + "";


                // The tapped cell and the current tour list are handed on through TempData before
                // any dialog opens.
                TempData.map = CalendarArray.get(position);
                TempData.dataArray = DataArray;
                Log.e("eventType", "-" + strDate);
                Log.e("strEvents", "-" + strEvents);
                Log.e("Date1", "-" + TempData.map.get(Key_Date));
                Log.e("Date2", "-" + ConvertDate.ymdTOd(TempData.map.get(Key_Date)));
                if (strEvents.equals("1")) {
                    TourTypeDialog cdd = new TourTypeDialog(Tour_Activity.this,strDate);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.setCancelable(false);
                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    cdd.show();
                } else {
                    AddTourDialog cdd = new AddTourDialog(Tour_Activity.this,strDate);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.setCancelable(false);
                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    cdd.show();

                }
            }
        });
        // The first grid build starts from this fetch's onPostExecute, so the calendar is filled
        // only after the tours are loaded.
        callData();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Cancels any pending or running build and starts a new one. A cancelled AsyncTask does not
     * reach onPostExecute, so only the newest cell list gets installed.
     */
    public void callCalender(){
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        calendarAsync.execute();
    }

    /**
     * i is 0-based; callers pass month - 1.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    /**
     * February is 28 in the table; CalendarAsync adds the leap day itself.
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
     * Ignored while a build runs. January wraps to December of the year before, e.g. 1/2024
     * becomes 12/2023.
     */
    public void goPrevMonth() {
        if (isUpdate) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month = month - 1;
            }
            setDate(month, year, true);
        }

    }

    public void setDate(int month, int year, boolean first) {
        if (first) {
            // Only month navigation passes first = true and moves _calendar, to day 1 of that
            // month. The header text comes from _calendar, while the grid is built from mm and yy.
            _calendar.set(year, month - 1, 1);
        }
        // Today is read again on each call so the today highlight stays current.
        Calendar mydate = Calendar.getInstance();
        setCurrentDayOfMonth(mydate.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(mydate.get(Calendar.DAY_OF_WEEK));
        // The header shows _calendar's month and year: still the current date on first load, and
        // the first of the navigated month after an arrow tap.
        setSelectedMonthYear();
        // Set before callCalender so the new build reads this month and year.
        this.mm = month;
        this.yy = year;
        callCalender();
    }

    /**
     * Month 12 wraps to 1 of the next year; any other month just adds one.
     */
    public void goNextMonth() {
        if (isUpdate) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month = month + 1;
            }
            setDate(month, year, true);
        }
    }

    public void setSelectedMonthYear() {
        // "MMMM" gives the full month name and "yyyy" the four-digit year.
        this.txtCalanderMonth.setText(DateFormat.format(monthTemplate, _calendar.getTime()));
        this.txtCalanderYear.setText(DateFormat.format(yearTemplate, _calendar.getTime()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }
    /**
     * Cancels a pending or running fetch and starts a new one through MyAsync.callAsync; called on
     * create and after each successful save.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    /**
     * Loads the user's tours, then rebuilds the grid for the current month and year.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Tour_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A new list per fetch, so rows from an earlier fetch never mix in; if the fetch fails
            // the list stays empty and no day is flagged.
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<OB> param = new ArrayList<OB>();
                // The session user id is the only request parameter.
                param.add(OB.SetData(Key_UID, MySession.getLogin(getApplicationContext(), Login.Key_UID)));

                Log.e("Tour Para", "-" + param.toString());
                Result = GetDataFromSVC.GetData("ED", param.toString(), "storeA_GetTour");

                // A null reply becomes the text "null", which fails to parse below and leaves
                // DataArray empty.
                Result = Result + "";
                Log.e("Tour Result", "-" + Result);
                try {
                    JSONObject object = new JSONObject(Result);

                    // Rows sit under ECOUNT; a reply without that key yields no tours.
                    if (object.has("ECOUNT")) {
                        JSONArray array = object.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject obj = array.getJSONObject(i);
                            // Starts from the map GetJsonData builds from the row and adds Remarks
                            // and TourDate under Name_List_Adapter's name and text keys. A row
                            // missing either field throws JSONException, which ends the loop but
                            // keeps the rows already added.
                            HashMap<String, String> hashMap = GetJsonData.getData(obj);
                            hashMap.put(Name_List_Adapter.Key_Name, obj.getString(Key_Remarks));
                            hashMap.put(Name_List_Adapter.Key_Text, obj.getString(Key_TourDate));
                            DataArray.add(hashMap);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
            // first is false, so _calendar and the header stay put; the grid is rebuilt with the
            // new tours for the month already on screen.
            setDate(month, year, false);
        }


    }
    /**
     * Builds the cell list for mm and yy off the UI thread and installs it with a new adapter when
     * done.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> cells;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Blocks the month arrows until onPostExecute.
            isUpdate = false;
            // A new list for this build. The adapter already set, and CalendarArray that taps read,
            // keep the previous list until onPostExecute installs the new one.
            cells = new ArrayList<HashMap<String, String>>();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Local copies shadow the fields, so the whole build works on one month even if mm or
            // yy change meanwhile.
            int mm = Tour_Activity.this.mm;
            int yy = Tour_Activity.this.yy;
            // 0-based index into the months and daysOfMonth tables.
            int currentMonth = mm - 1;
            daysInMonth = getNumberOfDaysOfMonth(currentMonth);

            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

            int daysInPrevMonth;
            int prevMonth = 0;
            int prevYear = 0;
            int nextMonth = 0;
            int nextYear = 0;
            // December: previous is November of the same year, next is January (index 0) of the
            // next year.
            if (currentMonth == 11) {
                prevMonth = currentMonth - 1;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (currentMonth == 0) {
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;
            } else {
                prevMonth = currentMonth - 1;
                nextMonth = currentMonth + 1;
                nextYear = yy;
                prevYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            }

            // Weekday of the first of the month
            // Days start with 0 [Sun - Sat]
            int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

            // Check if its a leap year - Changes the values of February
            // depending if its a leap year or not
            boolean isLeapYear = cal.isLeapYear(cal.get(Calendar.YEAR));
            // The table holds 28 for February, so in a leap year February gets 29 days and March's
            // leading cells count back from 29; for yy 2024 and mm 3, daysInPrevMonth becomes 29.
            if (isLeapYear) {
                if (Tour_Activity.this.mm == 2)
                    daysInMonth += 1; // February Month / index = 1
                else if (Tour_Activity.this.mm == 3)
                    daysInPrevMonth += 1; // Previous Month / index = 1
            }
            // Prepare the Calendar Days and data to display

            // First Cell to  Previous Month Cell
            for (int j = 0; j < currentWeekDay; j++) {
                // currentWeekDay (0 Sunday to 6 Saturday) is also the number of leading cells.
                // Example: March 2024 starts on a Friday, so currentWeekDay is 5 and
                // daysInPrevMonth 29, giving 29 - 5 + 1 + j = 25 to 29.
                int date = ((daysInPrevMonth - currentWeekDay) + DAY_OFFSET) + j;
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(Key_Day, "" + date);
                hashMap.put(Key_MonthString, "" + getMonthAsString(prevMonth));
                hashMap.put(Key_Month, "" + (prevMonth + 1));
                hashMap.put(Key_Year, "" + prevYear);
                hashMap.put(Key_Events, "");
                // Previous-month cells get type 0 and no Key_Date.
                hashMap.put(Key_DayType, "0");
                cells.add(hashMap);

            }

            for (int i = 1; i <= daysInMonth; i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(Key_Day, "" + i);
                hashMap.put(Key_MonthString, "" + getMonthAsString(currentMonth));
                hashMap.put(Key_Month, "" + (currentMonth + 1));
                hashMap.put(Key_Year, "" + yy);
                hashMap.put(Key_Events, "");
                hashMap.put(Key_DayType, "1");
                // Normalized with the same sameYMD call as the tour dates below, so the two
                // strings compare equal for the same day.
                String mD = ConvertDate.sameYMD(yy + "-" + (currentMonth + 1) + "-" + i);
                hashMap.put(Key_Date, "" + mD);
                // Today only when day, month and year all match the real date; every other day of
                // the month becomes type 2.
                if (i == getCurrentDayOfMonth() && currentMonth == currentMonthTemp - 1 && currentYearTemp == yy) {
                    hashMap.put(Key_DayType, "1");
                } else {
                    hashMap.put(Key_DayType, "2");
                }

                // Events Logic
                hashMap.put(Key_Events, "0");

            // Checks every tour for each day; the first match sets the flag, so several tours on
            // one day still give "1".
            for (int j = 0; j < DataArray.size(); j++) {
                if (mD.equals(ConvertDate.sameYMD(DataArray.get(j).get(Key_TourDate)))) {
                    hashMap.put(Key_Events, "1");
                    break;
                }
            }

                cells.add(hashMap);
            }

            // Pads the grid with next month days until the row is full
            for(int k = 0; k < cells.size() % 7; k++){
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(Key_Day, "" + (k+1));
                hashMap.put(Key_MonthString, "" + getMonthAsString(nextMonth));
                hashMap.put(Key_Month, "" + (nextMonth + 1));
                hashMap.put(Key_Year, "" + nextYear);
                // Next-month cells get type 3 and, like leading cells, no Key_Date, so a tap on
                // them opens the add form without a date.
                hashMap.put(Key_DayType, "3");
                hashMap.put(Key_Events, "");
                cells.add(hashMap);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reached only by a build that was not cancelled, so an older build never overwrites a
            // newer one.
            isUpdate = true;
            // Published only here, so taps during a build still index the list that matches the
            // adapter on screen.
            CalendarArray = cells;
            tour_calendar_adapter = new Tour_Calendar_Adapter(Tour_Activity.this, CalendarArray);
            tour_calendar_adapter.notifyDataSetChanged();
            calendarView.setAdapter(tour_calendar_adapter);
        }

    }



    /**
     * Form that saves one tour with date, city, area, day type and remark through AddAsync.
     */
    public class AddTourDialog extends Dialog {
        public Context c;
        AddAsync addAsync;
        LinearLayout layAdd, layCancel,layDate,layCity;
        View layArea;
        Spinner spnDayType;
        EditText edRemark;
        String sDayType = "", sDate = "", sRemark = "";
        TextView txtDate;
        ArrayList<String> DayTypeArray_Name = new ArrayList<String>();


        /**
         * date is "" from the add button and padding cells, or the cell's Key_Date for a day of
         * the shown month.
         */
        public AddTourDialog(Activity activity, String date) {
            super(activity, R.style.MYDIALOG);
            sDate=date;
            c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_tour_dialog);


            spnDayType = (Spinner) findViewById(R.id.spnDayType);

            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layDate = (LinearLayout) findViewById(R.id.layDate);
            layCity = (LinearLayout) findViewById(R.id.layCity);
            layArea = findViewById(R.id.layArea);
            txtDate = findViewById(R.id.txtDate);
            // Kept on the activity so onActivityResult can show the picked city and area in this
            // dialog.
            txtCity = findViewById(R.id.txtCity);
            txtArea = findViewById(R.id.txtArea);
            edRemark = (EditText) findViewById(R.id.edRemark);
            // Nothing here picks a route; each new form starts without an earlier form's city and area.
            findViewById(R.id.layRoute).setVisibility(View.GONE);
            sCity = ""; sCityID = ""; sAreaID = ""; sAreaName = "";

            // A preset date is shown through yyTOdd2; otherwise sDate stays "" until the picker
            // sets it.
            if(!sDate.equals("")){
                txtDate.setText(ConvertDate.yyTOdd2(sDate));
            }

            layCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });


            layAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sRemark=edRemark.getText().toString();
                    // Sends the label text, not an index; position 0 is the prompt and is rejected
                    // below.
                    sDayType=DayTypeArray_Name.get(spnDayType.getSelectedItemPosition());
                    // Checks run in the order city, area, date, day type, remark, and only the
                    // first missing one is reported.
                    if (!sCity.equals("")) {
                        if (!sAreaID.equals("")) {
                            if (!sDate.equals("")) {
                                if (spnDayType.getSelectedItemPosition() != 0) {
                                    if (!sRemark.equals("")) {
                                        callAdd();
                                    } else {
                                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Remark", 1);
                                    }
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Day Type", 1);
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date", 1);
                            }
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Area", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select City", 1);
                    }

                }
            });
            layCity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Started from the activity, so the result arrives in
                    // Tour_Activity.onActivityResult, which fills sCity and sCityID.
                    Intent i=new Intent(Tour_Activity.this,City_Activity.class);
                    startActivityForResult(i,IntentCityCode);

                }
            });
            layArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The area picker can open before a city is chosen; choosing a city afterward
                    // clears the area again.
                    Intent i=new Intent(Tour_Activity.this,Area_Activity.class);
                    startActivityForResult(i,IntentAreaCode);

                }
            });
            layDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDatePicker();

                }
            });
            // Placeholder so callAdd has a task to check and cancel.
            addAsync = new AddAsync();


            // Index 0 is a prompt, not a day type; the Add check needs any other position.
            DayTypeArray_Name.add("Select Tour Type");
            DayTypeArray_Name.add("Working Day");
            DayTypeArray_Name.add("Sunday");
            DayTypeArray_Name.add("Holiday");
            DayTypeArray_Name.add("On Leave");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Tour_Activity.this ,
                    R.layout.spinner_text, DayTypeArray_Name);
            dataAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spnDayType.setAdapter(dataAdapter);
        }

        /**
         * Cancels a pending or running save before starting another through MyAsync.callAsync.
         */
        public void callAdd() {
            if(!addAsync.isCancelled()){
                addAsync.cancel(true);
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }

        public void myDatePicker() {
            // The picker opens on today. This c shadows the dialog's context field.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(Tour_Activity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int month,
                                              int day) {

                            // DatePicker months are 0-based, so 5 March arrives as month 2 and is
                            // passed on as 5-3-year. The date is kept in sDate through
                            // getDateToYMD and shown through yyTOdd2.
                            Date d = ConvertDate.getDateFromDMY(day + "-" + (month + 1) + "-" + year);
                            sDate = ConvertDate.getDateToYMD(d);
                            txtDate.setText(ConvertDate.yyTOdd2(sDate));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        private class AddAsync extends AsyncTask<Void, Void, Void> {

            ProgressDialog pd;

            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Tour_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<OB> param = new ArrayList<OB>();

                    param.add(OB.SetData(Key_UID, MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    param.add(OB.SetData(Key_TourDate, sDate));
                    // Month and year are both derived from sDate, so the request carries one date
                    // three ways.
                    param.add(OB.SetData("TourMonth", ConvertDate.ymdTOMM(sDate)));
                    param.add(OB.SetData(Key_TourYear, ConvertDate.ymdTOyyyy(sDate)));
                    param.add(OB.SetData(Key_Remarks, sRemark));
                    param.add(OB.SetData(Key_DayType, sDayType));
                    param.add(OB.SetData(Key_AreaId, sAreaID));
                    param.add(OB.SetData(Key_CityId, sCityID));
                    Log.e("Save Para", "-" + param.toString());
                    // Any exception leaves Result as "", which onPostExecute reports as a failure.
                    Result = GetDataFromSVC.GetData("ED", param.toString(), "storeA_SaveTour");

                    Log.e("Save Result", " " + Result);
                } catch (Exception ex) {
                    Log.e("Error", ex.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Wrapped so a problem dismissing the progress dialog still lets the result be
                // handled.
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any reply containing "success", in any case, counts as saved: tours and grid
                // reload, the form closes and a toast confirms. Otherwise the form stays open with
                // its inputs so the user can retry.
                if (Result.toLowerCase().contains("success")) {

                    Tour_Activity.this.callData();
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Submit", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);

                }

            }


        }
    }

    /**
     * Shown for a day that already has a tour: add another tour for that date, or open the details
     * screen.
     */
    public class TourTypeDialog extends Dialog {
        public Context c;
        LinearLayout layAddTour, layViewTour;
        String strDate="";

        public TourTypeDialog(Activity activity,String strDate) {
            super(activity, R.style.MYDIALOG);
            c = activity;
            this.strDate=strDate;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tour_type_dialog);


            layAddTour = (LinearLayout) findViewById(R.id.layAddTour);
            layViewTour = (LinearLayout) findViewById(R.id.layViewTour);
            layAddTour.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the add form preset to this date and closes this chooser.
                    AddTourDialog cdd = new AddTourDialog(Tour_Activity.this,strDate);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.setCancelable(false);
                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    cdd.show();
                    dismiss();
                }
            });
            layViewTour.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // TempData was filled by the grid tap before this dialog opened.
                    MyIntent.Goto(Tour_Activity.this,Tour_details.class);
                    dismiss();
                }
            });

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is handled, so a cancelled picker keeps the earlier choice. A new city
        // clears the area, which must then be picked again.
        if (requestCode == IntentCityCode && resultCode == RESULT_OK) {
            sCityID = intent.getStringExtra(City_Activity.Key_CityId);
            sCity = intent.getStringExtra(City_Activity.Key_CityName);
            txtCity.setText(sCity);
            sAreaID="";sAreaName="";
            txtArea.setText("Select Area");
        }
        else if (requestCode == IntentAreaCode && resultCode == RESULT_OK) {
            // Writes the activity fields that the open AddTourDialog checks when Add is pressed.
            sAreaID = intent.getStringExtra(Area_Activity.Key_AreaId);
            sAreaName = intent.getStringExtra(Area_Activity.Key_AreaName);
            txtArea.setText(sAreaName);
        }
    }
}
