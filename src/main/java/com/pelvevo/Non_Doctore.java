/*
 * Lists non-doctor entries for the logged-in UID and filters them by free text, city and area.
 * From a row the user can open the dialer, edit the entry or open a pre-call screen; when
 * TempData.isClose is set, tapping a row returns it to the caller. DataAsync loads every row into
 * TempArray, from the cached session result on the first load or from the service otherwise, and
 * then starts SearchAsync. SearchAsync copies the matching rows into DataArray and rebuilds the
 * adapter. On the first load only, OnlineDataAsync then fetches the data again and just refreshes
 * the session cache. Every row callback indexes DataArray, so adapter positions line up with the
 * rows on screen.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.ConnectionDetector;
import com.utils.GetDataFromSVC;
import com.utils.GetJsonData;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Non_Doctore extends AppCompatActivity {
    /**
     * These keys name the fields of each row map and the extras returned to a caller, and
     * Non_Doctor_list_Adapter reads its columns by the same names. Key_DocId is also used as a
     * marker: a service reply counts as valid data only if it contains this text.
     */
    public static String Key_DocId = "DocId";
    public static String Key_Name = "Name";
    public static String Key_MobileNo = "MobileNo";
    public static String Key_BusinessName = "BusinessName";
    public static String Key_CategoryId = "CategoryId";
    public static String Key_QuaId = "QuaId";
    public static String Key_SplId = "SplId";
    public static String Key_Address = "Address";
    public static String Key_CityId = "CityId";
    public static String Key_AreaId = "AreaId";
    public static String Key_Pincode = "Pincode";
    public static String Key_EmailId = "EmailId";
    public static String Key_Remarks = "Remarks";
    public static String Key_ImagePath = "ImagePath";
    public static String Key_Suffix = "Suffix";
    public static String Key_FirstName = "FirstName";
    public static String Key_LastName = "LastName";
    public static String Key_SurName = "SurName";
    public static String Key_MedicalDate = "MedicalDate";
    public static String Key_BirthDate = "BirthDate";
    public static String Key_Gender = "Gender";
    //-----Chamber-----
    public static String Key_CHospitalName = "CHospitalName";
    public static String Key_CHospitalNo = "CHospitalNo";
    public static String Key_CHospitalAddress = "CHospitalAddress";
    public static String Key_CityName = "CityName";
    public static String Key_AreaName = "AreaName";

    DataAsync dataAsync;
    OnlineDataAsync onlineDataAsync;
    SearchAsync searchAsync;
    ConnectionDetector cn;
    /**
     * TempArray holds every row from the last load. DataArray holds the subset the current search
     * text and filters let through, and it is the list that every position-based callback reads.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();

    ListView listView;
    EditText edSearch;
    FloatingActionButton fabAdd;
    ImageView imgLeft, imgFilter;
    String sSearch = "";
    LinearLayout layCity, layArea, layClear, layFilter, laySearchNow;
    TextView txtCity, txtArea;
    /**
     * An empty sCityID or sAreaName means no city or area filter. Rows are matched against the
     * names sCity and sAreaName, not the IDs.
     */
    String sCity = "", sCityID = "", sAreaID = "", sAreaName = "";
    /**
     * These request codes are passed to startActivityForResult and compared in onActivityResult to
     * tell a city pick from an area pick.
     */
    int IntentCityCode = 11, IntentAreaCode = 12;
    /**
     * isRefresh makes onStart reload after creation and after add or edit was opened. isVisible
     * tracks whether the filter panel is open. isFistCall marks the first load, which prefers the
     * cached result and then starts a background refresh.
     */
    boolean isRefresh = true, isVisible = false, isFistCall = true;

    int selectedPoss = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.non__doctore);

        ((TextView) findViewById(R.id.txtTitle)).setText("Non Doctor");
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText) findViewById(R.id.edSearch);
        imgFilter = (ImageView) findViewById(R.id.imgFilter);
        layCity = (LinearLayout) findViewById(R.id.layCity);
        layArea = (LinearLayout) findViewById(R.id.layArea);
        layClear = (LinearLayout) findViewById(R.id.layClear);
        layFilter = (LinearLayout) findViewById(R.id.layFilter);

        laySearchNow = (LinearLayout) findViewById(R.id.laySearchNow);
        txtCity = (TextView) findViewById(R.id.txtCity);
        txtArea = (TextView) findViewById(R.id.txtArea);
        // clear() writes to layFilter, txtCity and txtArea, so it must run after those views are
        // found.
        clear();
        // The tasks are created here so that onDestroy and the call methods can always test and
        // cancel a non-null task, even one that never ran.
        onlineDataAsync = new OnlineDataAsync();
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit cancels the running search and starts a new one, so only the results
                // for the latest text reach the list.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In picking mode the tapped row's id and name go back to the caller and the
                // screen closes; otherwise a row tap does nothing here.
                if (TempData.isClose) {
                    Intent intent = new Intent();
                    intent.putExtra(Non_Doctore.Key_DocId, DataArray.get(position).get(Non_Doctore.Key_DocId));
                    intent.putExtra(Non_Doctore.Key_Name, DataArray.get(position).get(Non_Doctore.Key_Name));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isRefresh before leaving makes onStart reload the list when this screen
                // returns, so a newly added entry shows up.
                isRefresh = true;
                MyIntent.Goto(Non_Doctore.this, Add_Non_Doctor.class);
            }
        });


        layCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Non_Doctore.this, City_Activity.class), IntentCityCode);

            }
        });
        layArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area picker opens only after a city has been chosen; clear() and a fresh
                // screen leave sCityID empty.
                if (sCityID.equals("") || sCityID.equals("null")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select City", 1);
                } else {
                    startActivityForResult(new Intent(Non_Doctore.this, Area_Activity.class), IntentAreaCode);
                }
            }
        });

        // This resets both filters and searches again at once, while the text in edSearch stays
        // applied.
        layClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
                callSearch();
            }
        });
        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisible) {
                    isVisible = false;
                    layFilter.setVisibility(View.GONE);
                } else {
                    isVisible = true;
                    layFilter.setVisibility(View.VISIBLE);

                }
            }
        });
        laySearchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel and applies the chosen city and area together with the current
                // search text.
                isVisible = false;
                layFilter.setVisibility(View.GONE);
                callSearch();
            }
        });
    }

    /**
     * Resets the city and area filters to "All" and hides the panel. It does not search, so a
     * caller that wants the list updated calls callSearch afterwards.
     */
    public void clear() {
        isVisible = false;
        layFilter.setVisibility(View.GONE);
        sCityID = "";
        sCity = "";
        txtCity.setText("All City");
        sAreaID = "";
        sAreaName = "";
        txtArea.setText("All Area");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on first show and on every return to this screen. The flag limits full
        // reloads to the first start and to returns from add or edit, so coming back from a
        // picker, the dialer or pre-call keeps the current list.
        if (isRefresh) {
            isRefresh = false;
            callData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentCityCode && resultCode == RESULT_OK) {
            // A new city discards any area chosen under the previous city. No search runs here;
            // the filters apply on the next search.
            sCityID = data.getStringExtra(City_Activity.Key_CityId);
            sCity = data.getStringExtra(City_Activity.Key_CityName);
            txtCity.setText(sCity);
            sAreaID = "";
            sAreaName = "";
            txtArea.setText("All Area");

        } else if (requestCode == IntentAreaCode && resultCode == RESULT_OK) {
            sAreaID = data.getStringExtra(Area_Activity.Key_AreaId);
            sAreaName = data.getStringExtra(Area_Activity.Key_AreaName);
            txtArea.setText(sAreaName);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        if (!onlineDataAsync.isCancelled()) {
            onlineDataAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }
    /**
     * Each call method cancels the task held in its field before replacing it. A finished task
     * also reports isCancelled false, and cancel then has no effect on it.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    public void callOnlineData() {
        if (!onlineDataAsync.isCancelled()) {
            onlineDataAsync.cancel(true);
        }
        onlineDataAsync = new OnlineDataAsync();
        MyAsync.callAsync(onlineDataAsync);
    }
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. An empty
     * number or the text "null" is ignored.
     */
    public void callMobile(String number) {
        if (!number.equals("") && !number.toLowerCase().equals("null")) {
            String uri = "tel:" + number;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }

    }

    /**
     * The row is passed to the pre-call screen through TempData.mapPreCall, not through intent
     * extras. isRefresh is left unset, so returning from that screen does not reload the list.
     */
    public void preCall(int position) {
        selectedPoss = position;
        //call Precall Activity
        TempData.mapPreCall = DataArray.get(position);
        MyIntent.Goto(this, Precall_Activity.class);
    }

    public void callMobile(int position) {
        TempData.map = DataArray.get(position);
        // The "" prefix turns a missing number into "null", which the check below skips.
        String sNumber = "" + TempData.map.get(Non_Doctore.Key_MobileNo);
        if (!sNumber.equals("") && !sNumber.toLowerCase().equals("null")) {
            String uri = "tel:" + sNumber;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    public void callEdit(int position) {
        // Marks the list for reload on return, so changes made while editing appear.
        isRefresh = true;
        selectedPoss = position;
        TempData.map = DataArray.get(position);
        MyIntent.Goto(this, Edit_Non_Doctor.class);
    }


    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        /**
         * A new list is created on the UI thread before each run and filled in the background. The
         * adapter only sees it in onPostExecute.
         */
        ArrayList<HashMap<String, String>> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The loop reads TempArray and the filter fields directly from the background
                // thread.
                for (int i = 0; i < TempArray.size(); i++) {
                    HashMap<String, String> map = TempArray.get(i);
                    // Matches against the row's values (not its key names), ignoring case; an
                    // empty search keeps every row.
                    if (map.values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals("")) {

                        boolean isCity = true, isArea = true;
                        // The city is matched by substring of its name, not by id. For example, a
                        // chosen city "North" also keeps rows whose CityName is "North East".
                        if (sCityID.equals("") || map.get(Non_Doctore.Key_CityName).toLowerCase().contains(sCity.toLowerCase())) {
                            isCity = true;
                        } else {
                            isCity = false;
                        }
                        if (sAreaName.equals("") || map.get(Non_Doctore.Key_AreaName).toLowerCase().contains(sAreaName.toLowerCase())) {
                            isArea = true;
                        } else {
                            isArea = false;
                        }
                        // A row is kept only when it passes the text, city and area tests.
                        if (isCity == true && isArea == true) {
                            rows.add(map);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            Non_Doctor_list_Adapter adapter = new Non_Doctor_list_Adapter(Non_Doctore.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }

    private class OnlineDataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * The reply is never parsed into the list here; it is only written to the session cache.
         */
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (cn.isConnectingToInternet()) {
                    List paramsList = new ArrayList<>();
                    paramsList.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    Log.e("DoctorMy Para", "-" + paramsList.toString());
                    Result = "" + GetDataFromSVC.GetData("ED", paramsList.toString(), "storeA_GetDoctorUIDNonDoc");
                    // Only a reply containing the DocId key is cached, so a reply without it never
                    // overwrites an earlier good result. When offline, this task does nothing.
                    if (Result.contains(Key_DocId)) {
                        MySession.setResult(getApplicationContext(), Result, "NonDoctorResult");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Nothing changes on screen. The refreshed cache is read when the device is offline or on
         * a later first load.
         */
        @Override
        protected void onPostExecute(Void result) {

        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user and stays until onPostExecute, or
            // onDestroy, closes it.
            pd = new ProgressDialog(Non_Doctore.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Both lists are emptied before loading, so if loading or parsing fails, the following
            // search shows an empty list.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (cn.isConnectingToInternet()) {
                    boolean isAPICall = true;
                    // On the first load, a cached result that contains DocId is used without a
                    // network call. Otherwise the service is called and a valid reply is cached.
                    // When offline, the cache is read whether or not this is the first load.
                    if (isFistCall) {
                        Result = MySession.getResult(getApplicationContext(), "NonDoctorResult");
                        if (Result.contains(Key_DocId)) {
                            isAPICall = false;
                        } else {
                            isAPICall = true;
                        }
                    }
                    if (isAPICall) {
                        List paramsList = new ArrayList<>();
                        paramsList.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                        Log.e("DoctorMy Para", "-" + paramsList.toString());
                        Result = "" + GetDataFromSVC.GetData("ED", paramsList.toString(), "storeA_GetDoctorUIDNonDoc");
                        if (Result.contains(Key_DocId)) {
                            MySession.setResult(getApplicationContext(), Result, "NonDoctorResult");
                        }
                    }
                } else {
                    Result = MySession.getResult(getApplicationContext(), "NonDoctorResult");
                }
                Log.e("Doctor Result", "-" + Result);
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
            // The search applies the current text and filters to the newly loaded TempArray. On
            // the first load the background refresh starts next, and the flag is cleared so later
            // online loads go straight to the service.
            callSearch();
            if (isFistCall) {
                callOnlineData();
                isFistCall = false;
            }
        }
    }

}
