/*
 * Shows the daily call entries for the date in TempData.sDate and lets the user add a new call
 * tagged with the current location. On start, RemarkAsync merges the server's call report for that
 * date with entries saved on the device. When entry is not allowed, it also writes the day's
 * route, area, station and travel header into the session, and setTopData then copies that header
 * into fields and views. The Add button checks location permission and GPS, then opens
 * AddDailyCallDialog, whose doctor and remark pickers report back through onActivityResult into
 * shared outer fields. Saving stores the entry as a map in the session, and DataAsync reloads the
 * list, while the fused location client keeps sLatitude and sLongitude current between onResume
 * and onPause.
 */
package com.pelvevo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Dail_Call2 extends AppCompatActivity {
    /**
     * txtDoctor and txtRemarkRef belong to the add dialog, not this layout; the dialog assigns
     * them in its onCreate so onActivityResult can show the picked doctor and remark inside it.
     */
    TextView txtDate, txtCity, txtWorkWith, txtArea, txtStation, txtTravelType, txtRemark, txtDoctor, txtRemarkRef;
    LinearLayout layAdd;
    RelativeLayout layTop;
    View vLine;

    ConnectionDetector cn;
    RemarkAsync remarkAsync;
    DataAsync dataAsync;
    ListView listView;

    /**
     * Request codes matched in onActivityResult: one shared by the doctor and non-doctor pickers,
     * one for the remark picker.
     */
    int IntentDoctorCode = 15, IntentRemarkCode = 16;

    /**
     * The route, area, work-with, station, travel and night-stay values are filled from the
     * session by setTopData and sent with each new entry; they stay "" if setTopData never finds
     * this date's data. sDocId and sRemarkIDRef come back from the pickers and gate the dialog's
     * save.
     */
    String sRouteName = "", sRouteId = "", sTravelType = "", sTravelTypeID = "", sAreaID = "", sAreaName = "", sStation = "", sStationId = "", sUID = "", sUserName = "",
            sRemark = "", sIsNightStation = "", sDocId = "", sDocName = "", sRemarkIDRef = "", sRemarkRef = "";

    /**
     * Both lists are replaced with new ones in a task's onPreExecute, filled on the background
     * thread, and handed to the list adapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> RemarkArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DailyReportArray = new ArrayList<>();


    /**
     * Keys shared by the server's report rows, the entry maps saved in the session and the rows
     * given to Daily_Call_List_Adapter. Key_IsOffline marks server rows "0" and device-saved rows
     * "1".
     */
    public static String Key_Place = "Place";
    public static String Key_Name = "Name";
    public static String Key_Time = "Time";
    public static String Key_RId = "RId";
    public static String Key_RemarkName = "RemarkName";
    public static String Key_IsOffline = "IsOffline";

    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleApiClient mGoogleApiClient;
    private Location lastLocation;
    private LocationCallback mLocationCallback;
    private LocationRequest locationRequest;
    /**
     * Coordinates kept as text, "" until a fix arrives. The dialog may replace "" with the
     * all-zero text, and any later location update overwrites either.
     */
    String sLatitude = "", sLongitude = "";
    boolean isAccept = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_dail_call2);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Daily Call");
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        // The back arrow closes the screen with no transition animation.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Used only by DataAsync, to skip the server request when there is no connection.
        cn = new ConnectionDetector(getApplicationContext());

        listView = (ListView) findViewById(R.id.listView);
        vLine = findViewById(R.id.vLine);
        // The divider and the Add button start hidden; the first finished load decides whether
        // they show.
        vLine.setVisibility(View.GONE);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtCity = (TextView) findViewById(R.id.txtCity);
        txtArea = (TextView) findViewById(R.id.txtArea);
        txtWorkWith = (TextView) findViewById(R.id.txtWorkWith);
        txtStation = (TextView) findViewById(R.id.txtStation);
        txtTravelType = (TextView) findViewById(R.id.txtTravelType);
        txtRemark = (TextView) findViewById(R.id.txtRemark);
        layTop = (RelativeLayout) findViewById(R.id.layTop);
        layAdd = (LinearLayout) findViewById(R.id.layAdd);
        layAdd.setVisibility(View.GONE);

        Log.e("Date", "-" + TempData.sDate);

        txtDate.setText("Entry On: " + ConvertDate.yyTOdd2(TempData.sDate));

        // Both tasks exist from the start so that callRemark, callData and onDestroy can call
        // isCancelled on them without a null check.
        remarkAsync = new RemarkAsync();
        dataAsync = new DataAsync();

        // When the session already holds data for this date, the list and header load directly.
        // Otherwise, if entry is allowed, the user is sent to Add_Dail_Call first and this screen
        // closes; if not, RemarkAsync also loads the day's header from the server.
        if (TempData.sDate.equals(MySession.get(getApplicationContext(), Add_Dail_Call.share_DataDate, TempData.sDate))) {
            callRemark();
        } else {
            if (TempData.isAllowEntry) {
                MyIntent.Goto(Add_Dail_Call2.this, Add_Dail_Call.class);
                finish();
                overridePendingTransition(0, 0);
            } else {
                callRemark();
            }
        }

        layTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGPS may itself request permission or open the GPS prompt and return false, so
                // a first tap can trigger only those and Add must be tapped again.
                if (isGPS()) {
                    // A sIsBackDate of "1" asks for confirmation before the form opens, and the
                    // same value is later sent as IsMissed. "No" just closes the prompt.
                    if (TempData.sIsBackDate.equals("1")) {
                        new AlertDialog.Builder(Add_Dail_Call2.this)
                                .setTitle("Back Date Entry?")
                                .setMessage("Are you sure do you want to add back date entry?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        openAddDialog();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {// if No Button
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }


                                }).show();

                    } else {
                        openAddDialog();
                    }
                }
            }
        });
    }

    /**
     * The location is read and its updates requested each time the screen shows (so also once
     * permission is granted or GPS is turned on after it opened), and the updates stop while it
     * is hidden. A fix may not exist yet when Add is first tapped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the updates registered by the latest getLocation call and disconnects the settings
        // client; onResume registers the updates again.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The form can close only through its Cancel button or a finished save, and it opens with the
     * keyboard hidden.
     */
    public void openAddDialog() {
        AddDailyCallDialog myDialog = new AddDailyCallDialog(Add_Dail_Call2.this);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        myDialog.show();
    }

    /**
     * Fills sLatitude and sLongitude asynchronously from the last known location, then from each
     * location update. A null location leaves them "", and the dialog then shows the zero
     * sentinel. A missing permission shows up as a SecurityException, which is caught here and
     * leaves the location empty and no updates requested.
     */
    public void getLocation() {
        try {
            // A new client, request and callback are built on every resume; onPause removes only
            // the callback held at that moment.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Log.e("Location", "=onSuccess");
                                Log.e("getLatitude", "=" + location.getLatitude());
                                Log.e("getLongitude", "=" + location.getLongitude());
                                sLatitude = location.getLatitude() + "";
                                sLongitude = location.getLongitude() + "";
                            }
                        }
                    });

            locationRequest = LocationRequest.create();

            // Balanced-power updates about every 5 seconds, accepted as often as once a second
            // while the screen is showing.
            locationRequest.setInterval(1000 * 5); // Update location every 5 seconds

            locationRequest.setFastestInterval(1000);

            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult vLocationResult) {
                    // A batch can hold several fixes; the loop leaves the last one in the fields.
                    for (Location location : vLocationResult.getLocations()) {
                        Log.e("Location", "=onLocationResult");
                        Log.e("getLatitude", "=" + location.getLatitude());
                        Log.e("getLongitude", "=" + location.getLongitude());
                        sLatitude = location.getLatitude() + "";
                        sLongitude = location.getLongitude() + "";
                    }
                }
            };
            // With a null looper the callbacks arrive on the calling thread's looper, here the
            // main thread, because onResume calls this.
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Entry form that picks the call type, the doctor or non-doctor, the remark and the
     * discussion, and shows the coordinates. It writes the picks through the outer activity's
     * fields, so they outlive the dialog; only the remark is reset when the next dialog opens.
     */
    public class AddDailyCallDialog extends Dialog {

        public Context context;

        Spinner spnType;
        TextView txtLatitude, txtLongitude, txtDoctor1;
        EditText edDiscussion;
        /**
         * layAdd here is the dialog's save button and hides the activity's field of the same name
         * inside this class.
         */
        LinearLayout layRemark, layDoctor, layAdd, layCancel;
        /**
         * sPlace is resolved once in onCreate from the coordinates known then; sDiscussion is read
         * from the text box when Save is tapped.
         */
        String sPlace = "", sDiscussion = "";


        ArrayList<String> Type_Name = new ArrayList<>();
        AddAsync addAsync;

        public AddDailyCallDialog(Activity context) {
            super(context, R.style.MYDIALOG);
            this.context = context;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_daily_report_dialog);

            spnType = (Spinner) findViewById(R.id.spnType);
            // Assigning the outer txtRemarkRef here is what lets onActivityResult write the chosen
            // remark into this dialog.
            txtRemarkRef = (TextView) findViewById(R.id.txtRemarkRef);
            layRemark = (LinearLayout) findViewById(R.id.layRemark);
            // A new dialog starts with no remark picked, as its "Select Remark" shows.
            sRemarkIDRef = "";
            sRemarkRef = "";

            layDoctor = (LinearLayout) findViewById(R.id.layDoctor);
            txtDoctor = (TextView) findViewById(R.id.txtDoctor);

            txtLatitude = (TextView) findViewById(R.id.txtLatitude);
            txtLongitude = (TextView) findViewById(R.id.txtLongitude);
            txtDoctor1 = (TextView) findViewById(R.id.txtDoctor1);
            edDiscussion = (EditText) findViewById(R.id.edDiscussion);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // This writes the outer fields, so a dialog opened before any fix shows zeros, and a
            // save tapped before an update arrives is stopped by the location check below.
            if (sLatitude.equals("")) {
                sLatitude = "00.000000";
                sLongitude = "00.000000";
            }

            txtLatitude.setText("Latitude: " + sLatitude);
            txtLongitude.setText("Longitude: " + sLongitude);

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in the order doctor, remark, discussion, location, and only the
                    // first missing one is reported. The doctor message follows the spinner's
                    // current type.
                    sDiscussion = edDiscussion.getText().toString();
                    Log.e("sLatitude", "=" + sLatitude);
                    Log.e("sLongitude", "=" + sLongitude);
                    if (!sDocId.equals("")) {
                        if (!sRemarkIDRef.equals("")) {

                            if (!sDiscussion.equals("")) {

                                // A latitude made only of zeros means no location was found
                                if (sLatitude.contains("1") ||
                                        sLatitude.contains("2") ||
                                        sLatitude.contains("3") ||
                                        sLatitude.contains("4") ||
                                        sLatitude.contains("5") ||
                                        sLatitude.contains("6") ||
                                        sLatitude.contains("7") ||
                                        sLatitude.contains("8") ||
                                        sLatitude.contains("9")
                                        ) {
                                    // callAdd sends the current sLatitude and sLongitude, which
                                    // updates may have changed since the dialog displayed them,
                                    // while sPlace keeps the value from when the dialog opened.
                                    callAdd();
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "Your Location not found please check your GPS and try again.", 1);
                                }

                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Discussion", 1);
                            }

                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Remark", 1);
                        }
                    } else {
                        if (spnType.getSelectedItemPosition() == 0) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Doctor", 1);
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Non Doctor", 1);
                        }
                    }
                }
            });

            layDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before opening a picker, the day's route and area ids and names are copied
                    // from the session into TempData. Both picker types use the same request code,
                    // so onActivityResult reads either result with Doctor_Activity's keys.
                    TempData.isClose = true;

                    TempData.dAreaId = MySession.get(getApplicationContext(), Add_Dail_Call.share_AreaID, TempData.sDate);
                    TempData.dAreaName = MySession.get(getApplicationContext(), Add_Dail_Call.share_Area, TempData.sDate);
                    TempData.dRootId = MySession.get(getApplicationContext(), Add_Dail_Call.share_RouteID, TempData.sDate);
                    TempData.dRootName = MySession.get(getApplicationContext(), Add_Dail_Call.share_RouteName, TempData.sDate);

                    if (spnType.getSelectedItemPosition() == 0) {
                        Intent i = new Intent(Add_Dail_Call2.this, Doctor_Activity.class);
                        startActivityForResult(i, IntentDoctorCode);
                    } else {
                        Intent i = new Intent(Add_Dail_Call2.this, Non_Doctore.class);
                        startActivityForResult(i, IntentDoctorCode);
                    }
                }
            });

            layRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Add_Dail_Call2.this, Remark_Activity.class);
                    startActivityForResult(i, IntentRemarkCode);
                }
            });

            // Changing the type clears any picked id and name and relabels the field, so a pick
            // made under one type is not kept after switching to the other.
            spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    sDocId = "";
                    sDocName = "";
                    if (position == 0) {
                        txtDoctor.setText("Select Doctor");
                        txtDoctor1.setText("Doctor:");
                    } else {
                        txtDoctor.setText("Select Non Doctor");
                        txtDoctor1.setText("Non Doctor:");
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            addAsync = new AddAsync();

            // Runs a geocoder lookup with the coordinates held at this moment, which may be the
            // all-zero text set above.
            sPlace = getPlace();

            layDoctor.requestFocus();

            // Position 0 is "Doctor" and 1 is "Non Doctor"; the handlers above test only for
            // position 0.
            Type_Name = new ArrayList<>();
            Type_Name.add("Doctor");
            Type_Name.add("Non Doctor");
            ArrayAdapter arrayAdapter = new ArrayAdapter(Add_Dail_Call2.this, R.layout.spinner_text, Type_Name);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnType.setAdapter(arrayAdapter);
        }

        public void myTimePicker() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Add_Dail_Call2.this);
            final TimePicker timePicker = new TimePicker(Add_Dail_Call2.this);
            builder.setTitle("Set Time");
            builder.setView(timePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    int h;
                    int m;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        h = timePicker.getHour();
                        m = timePicker.getMinute();

                    } else {
                        h = timePicker.getCurrentHour();
                        m = timePicker.getCurrentMinute();
                    }
                    String time = h + ":" + m + ":00";

                    SimpleDateFormat f24Hours = new SimpleDateFormat("HH:mm:ss");
                    SimpleDateFormat f12Hours = new SimpleDateFormat("hh:mm a");
                    try {
                        f12Hours.format(f24Hours.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        }


        /**
         * Cancels the previous save task unless it is already cancelled, then starts a fresh
         * instance, because an AsyncTask instance can run only once.
         */
        public void callAdd() {
            if (!addAsync.isCancelled()) {
                addAsync.cancel(true);
                addAsync = null;
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }


        /**
         * doInBackground makes no network call here. It hands the map to
         * MySession.setDailyCallMap, and the reload that follows lists rows read back from the
         * session with IsOffline "1".
         */
        private class AddAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Add_Dail_Call2.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... str) {

                // The time is read once and stored under both the display key and the request key.
                // Those are the same "Time" string, as Key_Place and "Place" are, so the second
                // put rewrites an equal value.
                String time = "" + ConvertDate.getCurrendDateTimehhMMAA();

                HashMap<String, String> map = new HashMap<>();

                map.put(Key_Place, sPlace);
                map.put(Key_Name, sDocName);
                map.put(Key_RemarkName, sRemarkRef);
                map.put(Key_Time, time);

                // The remaining keys are request fields. The header ids come from setTopData and
                // are "" if it never ran with matching data. TodayDate lets a reload pick out only
                // this date's saved entries.
                map.put("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID));
                map.put("RootId", sRouteId);
                map.put("AreaId", sAreaID);
                map.put("WorkWithId", sUID);
                map.put("TravelType", sTravelTypeID);
                map.put("Station", sStationId);
                map.put("Remark", sRemark);
                map.put("NightStation", sIsNightStation);
                map.put("DocId", sDocId);

                map.put("TodayDate", TempData.sDate);
                map.put("IsMissed", TempData.sIsBackDate);
                map.put("Place", sPlace);
                map.put("Time", time);
                map.put("Longitude", sLongitude);
                map.put("Latitude", sLatitude);
                map.put("RemarkRef", sRemarkIDRef);
                map.put("Discussion", sDiscussion);

                MySession.setDailyCallMap(getApplicationContext(), map);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closes the form and reloads the list through callData so the saved entry
                // appears.
                dismiss();
                Add_Dail_Call2.this.callData();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here, before
        // the field is cleared.
        if (remarkAsync.pd != null) remarkAsync.pd.dismiss();
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        // Tasks not yet cancelled are cancelled, so their onPostExecute is not delivered to the
        // destroyed screen.
        if (!remarkAsync.isCancelled()) {
            remarkAsync.cancel(true);
            remarkAsync = null;
        }

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
            dataAsync = null;
        }
    }

    /**
     * Same restart pattern as callAdd: cancel the earlier task unless it is already cancelled,
     * then run a new instance.
     */
    public void callRemark() {
        if (!remarkAsync.isCancelled()) {
            remarkAsync.cancel(true);
            remarkAsync = null;
        }
        remarkAsync = new RemarkAsync();
        MyAsync.callAsync(remarkAsync);
    }

    /**
     * Runs when the screen opens. It fetches the date's call report, the remark list and, when
     * entry is not allowed, the day's header, then appends the device-saved entries for the date.
     * onPostExecute updates the header, divider, Add button and list. Each network part has its
     * own try, so a failure in one does not stop the others.
     */
    private class RemarkAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        boolean isOnlineData = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Add_Dail_Call2.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Fresh lists are created here on the UI thread before the background step starts
            // filling them.
            RemarkArray = new ArrayList<>();
            DailyReportArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... str) {
            //For Get Today History
            try {
                List<OB> list = new ArrayList<>();

                list.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                list.add(OB.SetData("Date", TempData.sDate));
                list.add(OB.SetData("View", "Date"));

                Log.e("DailyCallList Para", "-" + list.toString());

                // The parameters are sent as the list's string form. A failed call, or a reply
                // without ECOUNT, leaves the report empty and isOnlineData false.
                Result = "" + GetDataFromSVC.GetData("ED", list.toString(), "storeA_GetCallReport");

                Log.e("DailyCallList Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                        // A row missing one of the four keys throws JSONException and ends the
                        // loop, keeping the rows already added. isOnlineData turns true with the
                        // first row, and that later hides Add.
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jo = jsonArray.getJSONObject(x);

                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_Place, jo.getString(Key_Place));
                            map.put(Key_Name, jo.getString(Key_Name));
                            map.put(Key_RemarkName, jo.getString(Key_RemarkName));
                            map.put(Key_Time, jo.getString(Key_Time));
                            map.put(Key_IsOffline, "0");
                            isOnlineData = true;
                            DailyReportArray.add(map);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            //Get Remark

            try {
                Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetRemarks");
                Log.e("Remarks Result", "-" + Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jo = jsonArray.getJSONObject(x);

                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_RId, jo.getString(Key_RId));
                            map.put(Key_RemarkName, jo.getString(Key_RemarkName));
                            map.put(Name_List_Adapter.Key_Name, jo.getString(Key_RemarkName));
                            map.put(Name_List_Adapter.Key_Text, "");
                            RemarkArray.add(map);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Device-saved entries are appended after the server rows, and only those whose
            // TodayDate equals sDate. For example, three saved entries with one for this date add
            // one row marked "1". The re-puts keep the same values; only Key_IsOffline changes.
            ArrayList<HashMap<String, String>> tArray = MySession.getDailyCallArray(getApplicationContext());
            Log.e("tArray", "-" + tArray.size());

            for (int i = 0; i < tArray.size(); i++) {
                HashMap<String, String> map = tArray.get(i);

                if (map.get("TodayDate").equals(TempData.sDate)) {
                    map.put(Key_Place, map.get(Key_Place));
                    map.put(Key_Name, map.get(Key_Name));
                    map.put(Key_RemarkName, map.get(Key_RemarkName));
                    map.put(Key_Time, map.get(Key_Time));
                    map.put(Key_IsOffline, "1");

                    DailyReportArray.add(map);
                }

            }
            // Reached only when entry is not allowed, which is the case where onCreate can arrive
            // here without stored data for the date. Each returned row overwrites the same session
            // keys, so the last row wins. Writing share_DataDate makes setTopData's date test pass
            // in onPostExecute.
            if (!TempData.isAllowEntry) {
                try {

                    List<OB> list = new ArrayList<>();

                    list.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    list.add(OB.SetData("Date", TempData.sDate));

                    Log.e("Today Para", "-" + list.toString());

                    String todayResult = "" + GetDataFromSVC.GetData("ED", list.toString(), "storeA_GetTodayCall");

                    Log.e("TodayHistory Result", "-" + todayResult);

                    try {
                        JSONObject jsonObject = new JSONObject(todayResult);
                        if (jsonObject.has("ECOUNT")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject jo = jsonArray.getJSONObject(x);

                                MySession.set(getApplicationContext(), Add_Dail_Call.share_Remark, jo.getString("Remark"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_TravelType, jo.getString("TravelTypeName"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_TravelTypeID, jo.getString("TravelType"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_TravelRate, jo.getString("TravelRate"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_RouteID, jo.getString("RootId"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_RouteName, jo.getString("RootName"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_RouteKm, jo.getString("Kms"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_AreaID, jo.getString("AreaId"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_Area, jo.getString("AreaName"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_UserID, jo.getString("WorkWithId"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_UserName, jo.getString("WorkWith"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_StationId, jo.getString("Station"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_StationRate, jo.getString("StationRate"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_Station, jo.getString("StationName"), TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_DataDate, TempData.sDate, TempData.sDate);
                                MySession.set(getApplicationContext(), Add_Dail_Call.share_IsNightStay, jo.getString("NightStation"), TempData.sDate);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // setTopData runs before checkIsAdd, so the header shows the loaded data even when
            // checkIsAdd then shows the No Data Found prompt.
            setTopData();

            // The divider shows only when at least one row, online or saved, exists.
            if (DailyReportArray.size() == 0) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
            checkIsAdd(isOnlineData);

            Daily_Call_List_Adapter customAdapter = new Daily_Call_List_Adapter(Add_Dail_Call2.this, DailyReportArray);
            customAdapter.notifyDataSetChanged();
            listView.setAdapter(customAdapter);
        }
    }

    /**
     * Reload after a save. It works like RemarkAsync but skips the server when there is no
     * connection and leaves the header and remarks untouched. Offline, isOnlineData stays false,
     * so Add stays available when entry is allowed.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        boolean isOnlineData = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Add_Dail_Call2.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            DailyReportArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... str) {
            //For Get Today History
            try {
                if (cn.isConnectingToInternet()) {

                    List<OB> list = new ArrayList<>();

                    list.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    list.add(OB.SetData("Date", TempData.sDate));
                    list.add(OB.SetData("View", "Date"));

                    Log.e("DailyCallList Para", "-" + list.toString());

                    Result = "" + GetDataFromSVC.GetData("ED", list.toString(), "storeA_GetCallReport");


                    Log.e("DailyCallList Result", "-" + Result);

                    try {
                        JSONObject jsonObject = new JSONObject(Result);
                        if (jsonObject.has("ECOUNT")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject jo = jsonArray.getJSONObject(x);

                                HashMap<String, String> map = new HashMap<>();
                                map.put(Key_Place, jo.getString(Key_Place));
                                map.put(Key_Name, jo.getString(Key_Name));
                                map.put(Key_RemarkName, jo.getString(Key_RemarkName));
                                map.put(Key_Time, jo.getString(Key_Time));
                                map.put(Key_IsOffline, "0");
                                isOnlineData = true;
                                DailyReportArray.add(map);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saved entries are merged exactly as in RemarkAsync, marked "1" and filtered by
            // TodayDate.
            ArrayList<HashMap<String, String>> tArray = MySession.getDailyCallArray(getApplicationContext());
            Log.e("tArray", "-" + tArray.size());

            for (int i = 0; i < tArray.size(); i++) {
                HashMap<String, String> map = tArray.get(i);

                if (map.get("TodayDate").equals(TempData.sDate)) {
                    map.put(Key_Place, map.get(Key_Place));
                    map.put(Key_Name, map.get(Key_Name));
                    map.put(Key_RemarkName, map.get(Key_RemarkName));
                    map.put(Key_Time, map.get(Key_Time));
                    map.put(Key_IsOffline, "1");
                    DailyReportArray.add(map);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (DailyReportArray.size() == 0) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
            checkIsAdd(isOnlineData);

            Daily_Call_List_Adapter customAdapter = new Daily_Call_List_Adapter(Add_Dail_Call2.this, DailyReportArray);
            customAdapter.notifyDataSetChanged();
            listView.setAdapter(customAdapter);
        }
    }

    /**
     * Same restart pattern as callRemark, used after each save.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
            dataAsync = null;
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Copies the day's header values from the session into the fields AddAsync sends and into the
     * header views, but only when the session's data date matches sDate; otherwise the fields and
     * views keep their earlier values.
     */
    public void setTopData() {
        if (TempData.sDate.equals(MySession.get(getApplicationContext(), Add_Dail_Call.share_DataDate, TempData.sDate))) {
            sRemark = MySession.get(getApplicationContext(), Add_Dail_Call.share_Remark, TempData.sDate);
            sIsNightStation = MySession.get(getApplicationContext(), Add_Dail_Call.share_IsNightStay, TempData.sDate);
            txtRemark.setText(sRemark);

            sRouteId = MySession.get(getApplicationContext(), Add_Dail_Call.share_RouteID, TempData.sDate);
            sRouteName = MySession.get(getApplicationContext(), Add_Dail_Call.share_RouteName, TempData.sDate);
            txtCity.setText(sRouteName);

            sAreaID = MySession.get(getApplicationContext(), Add_Dail_Call.share_AreaID, TempData.sDate);
            sAreaName = MySession.get(getApplicationContext(), Add_Dail_Call.share_Area, TempData.sDate);
            // Areas are stored '#'-joined, so "A#B" shows as "A, B".
            txtArea.setText(sAreaName.replaceAll("#", ", "));

            sUID = MySession.get(getApplicationContext(), Add_Dail_Call.share_UserID, TempData.sDate);
            sUserName = MySession.get(getApplicationContext(), Add_Dail_Call.share_UserName, TempData.sDate);
            txtWorkWith.setText(sUserName);

            sStationId = MySession.get(getApplicationContext(), Add_Dail_Call.share_StationId, TempData.sDate);
            sStation = MySession.get(getApplicationContext(), Add_Dail_Call.share_Station, TempData.sDate);
            txtStation.setText(sStation);

            sTravelType = MySession.get(getApplicationContext(), Add_Dail_Call.share_TravelType, TempData.sDate);
            sTravelTypeID = MySession.get(getApplicationContext(), Add_Dail_Call.share_TravelTypeID, TempData.sDate);
            txtTravelType.setText(sTravelType);
        }

    }

    /**
     * Picker results land in the shared fields and the dialog's views. RESULT_OK is required, so
     * backing out of a picker keeps the previous choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentDoctorCode && resultCode == Activity.RESULT_OK) {
            sDocId = data.getStringExtra(Doctor_Activity.Key_DocId);
            sDocName = data.getStringExtra(Doctor_Activity.Key_Name);

            txtDoctor.setText(sDocName);
        } else if (requestCode == IntentRemarkCode && resultCode == Activity.RESULT_OK) {
            sRemarkIDRef = data.getStringExtra(Remark_Activity.Key_RId);
            sRemarkRef = data.getStringExtra(Remark_Activity.Key_RemarkName);

            // Remark names are '#'-joined as well and shown comma-separated.
            txtRemarkRef.setText(sRemarkRef.replaceAll("#", ", "));
        }

        // Runs after every result, including the GPS settings prompt's result with request code
        // 10, so the prompt comes back if GPS is still off.
        isGPS();

    }

    /**
     * hasOnlineData means the server already holds calls for this date, which hides Add. With
     * none, Add shows only when entry is allowed; otherwise a "No Data Found" prompt closes the
     * screen on OK.
     */
    public void checkIsAdd(boolean hasOnlineData) {
        if (hasOnlineData) {
            layAdd.setVisibility(View.GONE);
        } else {
            if (TempData.isAllowEntry) {
                layAdd.setVisibility(View.VISIBLE);
            } else {
                layAdd.setVisibility(View.GONE);
                new AlertDialog.Builder(this)
                        .setTitle("No Data Found")
                        .setMessage("There is no data available on this date.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();

            }

        }
    }

    /**
     * Builds "subLocality, locality, adminArea" from the first geocoder match and drops missing
     * parts. Adding a null part to "" gives "null", so each part is also compared with "null".
     * Example: subLocality null, locality "B", admin area "C" gives "null", reset to "", then
     * fAddress "B", then "B, C". A coordinate that does not parse stays 0; no match or an
     * IOException returns "".
     */
    public String getPlace() {
        double latitude = 0, longitude = 0;
        String locality = "", fAddress = "", city = "", subLocality = "";

        try {
            latitude = Double.parseDouble(sLatitude);
            longitude = Double.parseDouble(sLongitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            Geocoder geocoder = new Geocoder(Add_Dail_Call2.this, Locale.getDefault());
            List<Address> addresses = null;

            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.size() == 0) {
            } else {

                subLocality = subLocality + addresses.get(0).getSubLocality();
                locality = locality + addresses.get(0).getLocality();
                city = city + addresses.get(0).getAdminArea();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        if ((subLocality.equals("")) || (subLocality.toLowerCase().equals("null"))) {
            subLocality = "";
        }
        if (locality.equals("") || locality.toLowerCase().equals("null")) {
            fAddress = subLocality;
        } else {
            if (!subLocality.equals("")) {
                locality = subLocality + ", " + locality;
            }
            fAddress = locality;
        }
        if ((!city.equals("")) && (!city.toLowerCase().equals("null"))) {
            if (!fAddress.equals("")) {
                fAddress = fAddress + ", " + city;
            } else {
                fAddress = city;
            }
        }

        return fAddress;
    }

    /**
     * Returns true only when location permission is held (always the case before Android M) and
     * the GPS provider is on. Without fine-location permission it requests both location
     * permissions with code 7 and returns false without checking GPS. With GPS off it opens the
     * settings prompt and returns false.
     */
    public boolean isGPS() {

        boolean gps_enabled = false;
        boolean hasPermission = true;

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7);
                    hasPermission = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasPermission) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                gpsDialog();
            }
        }


        return gps_enabled;
    }

    public void gpsDialog() {
        // Checks the provider again before prompting, so a call while GPS is on does nothing.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialogAndGetLocation();
        }
    }

    /**
     * Asks Play services to check the location settings needed for a high-accuracy request. When a
     * resolution is required, the system dialog's result comes back with request code 10. Any
     * other status code does nothing. The client is built once, connected on each call and
     * disconnected in onPause.
     */
    private void showGpsDialogAndGetLocation() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
        // This request is passed only to the settings check and is not used for updates. Asking
        // for high accuracy makes the check require the settings that mode needs.
        com.google.android.gms.location.LocationRequest locationRequest = com.google.android.gms.location.LocationRequest.create().setInterval(10 * 60 * 1000)
                .setExpirationDuration(10 * 1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();


                result.getLocationSettingsStates();
                // RESOLUTION_REQUIRED opens the system prompt; a SendIntentException is ignored
                // and leaves the settings as they are, and any other status code does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.e("GPS", "SUCCESSSSSS ONNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
                        isAccept = true;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(Add_Dail_Call2.this, 10);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }
}
