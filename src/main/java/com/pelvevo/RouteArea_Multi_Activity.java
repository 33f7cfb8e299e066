/*
 * Lets the user pick several areas on the route held in TempData.sRoutID and returns them to the
 * caller. DataAsync loads every row into TempArray, either from the storeA_GetAreaRoot service
 * when online or from the cached "AreaResult" session JSON when offline. Each load ends by calling
 * callSearch. SearchAsync then copies the rows matching sSearch into DataArray and binds them to
 * the list. Taps flip a row's IsSelect flag, and Done runs FinalAsync, which joins the ids and
 * names of every selected row with "#" and sets them as the activity result.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.utils.ConnectionDetector;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteArea_Multi_Activity extends AppCompatActivity {

    ConnectionDetector cn;
    ListView listView;
    EditText edSearch;

    DataAsync dataAsync;
    /**
     * Every row loaded for the route. SearchAsync puts these same map objects into DataArray, so a
     * selection toggled in the list shows up here as well, and FinalAsync reads it from here.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
    /**
     * The filtered rows now on screen; list positions index into this list, not into TempArray.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    String sSearch = "";
    SearchAsync searchAsync;
    LinearLayout layDone;
    FinalAsync finalAsync;
    String sAreaId = "";
    String sAreaName = "";

    Name_Multi_List_Adapter name_multi_list_adapter;

    /**
     * These strings are the JSON field names, the row map keys and, for AreaId and AreaName, the
     * result extra names, so one change affects all three.
     */
    public static String Key_AreaId = "AreaId";
    public static String Key_AreaName = "AreaName";
    public static String Key_CityId = "CityId";
    public static String Key_CityName = "CityName";
    public static String Key_OrderNo = "OrderNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_area_multi_activity);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Route Area");

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        cn = new ConnectionDetector(getApplicationContext());

        layDone = findViewById(R.id.layDone);

        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        finalAsync = new FinalAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit starts a new search, and callSearch cancels the one still pending.
                sSearch = edSearch.getText().toString();

                callSearch();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position counts within the filtered DataArray, so it points at the row the
                // user sees even when the search hides others.
                HashMap<String, String> hashMap = DataArray.get(i);

                // The flag is held as the string "1" or "0", and a tap flips it in place. Since
                // the map is shared with TempArray, the choice survives later changes to the
                // search text.
                if (hashMap.get(Name_Multi_List_Adapter.Key_IsSelect).equals("1")) {
                    hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "0");
                } else {
                    hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "1");
                }

                DataArray.set(i, hashMap);

                // Redraws the rows so the new check state appears.
                name_multi_list_adapter.notifyDataSetChanged();
            }
        });

        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFinal();
            }
        });

        // Loading starts before the route check below, so with no route the screen closes and
        // shows its toast while that load has already begun.
        callData();

        if (TempData.sRoutID.equals("")) {
            finish();
            overridePendingTransition(0,0);

            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Route", 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops each task's onPostExecute from touching views or calling finish on an
        // activity that is already gone.
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        if (!finalAsync.isCancelled()) finalAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (finalAsync.pd != null) finalAsync.pd.dismiss();
    }

    /**
     * The dialog blocks input while rows load. onPreExecute empties both lists on the main thread,
     * doInBackground fills TempArray, and onPostExecute hands off to callSearch.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(RouteArea_Multi_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            TempArray = new ArrayList<>();
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // With no route the request goes out with id "0", and the offline filter matches
                // against "0" too.
                String sRouteID = "";
                if (!TempData.sRoutID.equals("")) {
                    sRouteID = TempData.sRoutID;
                } else {
                    sRouteID = "0";
                }

                // When online, the server does the route filtering from the RootId parameter, and
                // every returned row is kept.
                if (cn.isConnectingToInternet()) {
                    List param = new ArrayList<>();
                    param.add(OB.SetData("RootId", sRouteID));

                    Log.e("AreaRoot Para", "-" + param.toString());
                    Result = "" + GetDataFromSVC.GetData("ED", param.toString(), "storeA_GetAreaRoot");

                    Log.e("AreaRoot Result", "-" + Result);

                    try {
                        JSONObject jObject = new JSONObject(Result);
                        // A reply without ECOUNT leaves the list empty. A JSONException halts the
                        // loop at the bad row, but the rows added before it stay.
                        if (jObject.has("ECOUNT")) {
                            JSONArray arrayItem = jObject.getJSONArray("ECOUNT");
                            for (int i = 0; i < arrayItem.length(); i++) {
                                JSONObject jObject1 = arrayItem.getJSONObject(i);

                                HashMap<String, String> hashMap = new HashMap<>();

                                hashMap.put(Key_CityId, jObject1.getString(Key_CityId));
                                hashMap.put(Key_CityName, jObject1.getString(Key_CityName));
                                hashMap.put(Key_AreaId, jObject1.getString(Key_AreaId));
                                hashMap.put(Key_AreaName, jObject1.getString(Key_AreaName));
                                // The displayed name joins the area and the city, for example area
                                // "A1" in city "C1" shows as "A1, C1".
                                hashMap.put(Name_List_Adapter.Key_Name, jObject1.getString(Key_AreaName) + ", " + jObject1.getString(Key_CityName));
                                hashMap.put(Name_List_Adapter.Key_Text, "");
                                // Every row starts unselected, so a reload drops any earlier
                                // picks.
                                hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "0");
                                TempArray.add(hashMap);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Error", "-" + e.toString());
                    }

                } else {
                    // When offline, the cached reply covers all routes, so only rows whose RootId
                    // string equals sRouteID exactly are kept.
                    Result = MySession.getResult(getApplicationContext(), "AreaResult");
                    Log.e("Arrea Off", "-" + Result);

                    try {
                        JSONObject jObject = new JSONObject(Result);
                        if (jObject.has("ECOUNT")) {
                            JSONArray arrayItem = jObject.getJSONArray("ECOUNT");
                            for (int i = 0; i < arrayItem.length(); i++) {
                                JSONObject jObject1 = arrayItem.getJSONObject(i);

                                String sRoot = jObject1.getString("RootId");
                                Log.e("sRoot", "-" + sRoot);
                                Log.e("sCityID", "-" + sRouteID);

                                if (sRoot.equals(sRouteID)) {
                                    Log.e("Avail", "================================");

                                    HashMap<String, String> hashMap = new HashMap<>();

                                    hashMap.put(Key_CityId, jObject1.getString(Key_CityId));
                                    hashMap.put(Key_CityName, jObject1.getString(Key_CityName));
                                    hashMap.put(Key_AreaId, jObject1.getString(Key_AreaId));
                                    hashMap.put(Key_AreaName, jObject1.getString(Key_AreaName));
                                    hashMap.put(Name_List_Adapter.Key_Name, jObject1.getString(Key_AreaName) + ", " + jObject1.getString(Key_CityName));
                                    hashMap.put(Name_List_Adapter.Key_Text, "");
                                    hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "0");
                                    TempArray.add(hashMap);

                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Error", "-" + e.toString());
                    }

                }

            } catch (Exception e) {
                // Any other failure ends the load early, and the list keeps whatever was added
                // before it.
                e.printStackTrace();
                Log.e("Error", "-" + e.toString());
            }

            Log.e("TempArray", "-" + TempArray.size());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Searches with the current sSearch, so text typed during the load still filters the
            // fresh rows.
            callSearch();
        }
    }

    /**
     * An AsyncTask runs only once, so each load needs a new instance, and any load still running
     * is cancelled first.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Builds its matches in its own rows list, so a search that is cancelled partway never
     * replaces what is on screen.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                for (int i = 0; i < TempArray.size(); i++) {
                    // The match runs over the row's values, so ids can match too, but key names
                    // such as "AreaId" don't; empty text keeps every row.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals("")) {
                        rows.add(TempArray.get(i));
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
            Log.e("DataArray", "-" + DataArray.size());

            // A new adapter is built for every search result, so the list is rebound to DataArray
            // each time.
            name_multi_list_adapter = new Name_Multi_List_Adapter(RouteArea_Multi_Activity.this, DataArray);
            name_multi_list_adapter.notifyDataSetChanged();
            listView.setAdapter(name_multi_list_adapter);
        }
    }

    /**
     * Only the newest search is allowed to reach onPostExecute; an earlier one is cancelled here.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Collects the selection in the background and then returns it through setResult.
     */
    private class FinalAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(RouteArea_Multi_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Clears the values first so a second Done doesn't add to the first one's output.
            sAreaId = "";
            sAreaName = "";

            // All loaded rows are read, so a selected row hidden by the search text is
            // returned too.
            for (int i = 0; i < TempArray.size(); i++) {
                HashMap<String, String> hashMap = TempArray.get(i);

                if (hashMap.get(Name_Multi_List_Adapter.Key_IsSelect).equals("1")) {
                    if (sAreaId.equals("")) {
                        sAreaId = hashMap.get(Key_AreaId);
                        sAreaName = hashMap.get(Key_AreaName);
                    } else {
                        sAreaId = sAreaId + "#" + hashMap.get(Key_AreaId);
                        sAreaName = sAreaName + "#" + hashMap.get(Key_AreaName);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The result is RESULT_OK even when nothing is selected, and in that case both extras
            // are empty strings.
            Intent intent = new Intent();
            intent.putExtra(Key_AreaId, sAreaId);
            intent.putExtra(Key_AreaName, sAreaName);
            setResult(RESULT_OK, intent);
            finish();


        }
    }

    /**
     * Cancels a Done still in progress before starting a new one, so a second tap yields a single
     * result.
     */
    public void callFinal() {
        if (!finalAsync.isCancelled()) finalAsync.cancel(true);
        finalAsync = new FinalAsync();
        MyAsync.callAsync(finalAsync);
    }
}
