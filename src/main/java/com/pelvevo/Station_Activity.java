/*
 * Station picker for the logged-in user: DataAsync loads stations into TempArray, from the service
 * when ConnectionDetector reports a connection and otherwise from the response last stored in
 * MySession. When the load finishes it starts SearchAsync, which, like every keystroke, copies the
 * rows matching the search box into DataArray and shows them through a new Name_List_Adapter. A
 * tap returns that row's id, name and rate. Each load or search cancels the task it replaces and
 * runs as a new instance.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConnectionDetector;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Station_Activity extends AppCompatActivity {

    ImageView imgLeft;
    ConnectionDetector cn;

    ListView listView;

    /**
     * These are keys for row maps, JSON fields and result extras alike, and Key_Station is also
     * the text a reply must contain before it is cached.
     */
    public static String Key_StationId = "StationId";
    public static String Key_Station = "Station";

    /**
     * TempArray keeps all stations, while DataArray keeps only the filtered rows that list
     * positions refer to.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    EditText edSearch;
    String sSearch = "";
    /**
     * Rate travels from the JSON to the result Intent as a string and is never parsed here.
     */
    public static  String Key_Rate = "Rate";

    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_activity);

        // FOR TITLE
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Station");

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // END FOR TITLE

        cn = new ConnectionDetector(getApplicationContext());
        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText)findViewById(R.id.edSearch);

        // Both tasks are created up front so the isCancelled checks in callSearch, callData and
        // onDestroy never meet null.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on the full current text after each edit.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent in = new Intent();
                // pos indexes the filtered rows: with stations X, Y and Z and a search matching
                // only Z, pos 0 returns Z's StationId, Station and Rate.
                in.putExtra(Key_StationId, DataArray.get(pos).get(Key_StationId));
                in.putExtra(Key_Station, DataArray.get(pos).get(Key_Station));
                in.putExtra(Key_Rate, DataArray.get(pos).get(Key_Rate));
                // Unlike City_Activity, nothing goes into TempData, so the caller sees the pick
                // only through this Intent.
                setResult(RESULT_OK,in);
                finish();
            }
        });
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops a late load or search from touching this activity's list after destruction.
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }

        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    /**
     * A new DataAsync is made per load, since an AsyncTask instance executes only once.
     */
    public void callData(){
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void,Void,Void>{
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Station_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The lists are replaced on the main thread before the background fetch fills
            // TempArray.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Online, the reply is fetched and may be cached; offline, the stored reply is
                // parsed, so the list can still fill after an earlier successful fetch.
                if(cn.isConnectingToInternet()) {
                    List<OB> obData = new ArrayList<OB>();
                    // The request carries the UID read from MySession under Login.Key_UID, sent as
                    // the string form of an OB list.
                    obData.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    Result = "" + GetDataFromSVC.GetData("ED", obData.toString(), "storeA_GetStation");
                    // Caching only replies that contain "Station" keeps an error reply without
                    // that text from replacing the last good copy; an empty reply, for example, is
                    // not stored.
                    if (Result.contains(Key_Station)) {
                        MySession.setResult(getApplicationContext(), Result, "StationResult");
                    }
                } else {
                    // If nothing usable was stored, parsing fails or finds no ECOUNT, and the list
                    // stays empty.
                    Result = MySession.getResult(getApplicationContext(), "StationResult");
                }
                Log.e("City Result","-" + Result);
                try{
                    JSONObject jObj = new JSONObject(Result);
                    if(jObj.has("ECOUNT")){
                        JSONArray jObjData = jObj.getJSONArray("ECOUNT");
                        for( int i=0; i < jObjData.length(); i++ ) {
                            JSONObject jData = jObjData.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // getString throws if any of the three fields is missing, and the
                            // catch ends the loop, so stations read before it are kept.
                            map.put(Key_StationId,jData.getString(Key_StationId));
                            map.put(Key_Station,jData.getString(Key_Station));
                            map.put(Key_Rate,jData.getString(Key_Rate));
                            map.put(Name_List_Adapter.Key_Name,jData.getString(Key_Station));
                            map.put(Name_List_Adapter.Key_Text,"");

                            TempArray.add(map);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The first display goes through a search, so text typed during the load already
            // applies.
            callSearch();
        }
    }

    SearchAsync searchAsync;

    public void callSearch(){
        // An older search still running is cancelled so it cannot overwrite this one's rows.
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void,Void,Void>{
        ArrayList<HashMap<String, String>> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run starts a new list, so the on-screen DataArray is never changed while rows
            // are gathered.
            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = 0; i < TempArray.size(); i++) {
                    // Matching uses the row's values, so text in any field counts, but key names
                    // don't. For example, "12" matches a station whose Rate is 12. An empty
                    // search is contained in every string and keeps all rows.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase())) {
                        rows.add(TempArray.get(i));
                    } else {
                        if (sSearch.equals("")) {
                            rows.add(TempArray.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            // Each search builds a new adapter rather than updating the old one.
            Name_List_Adapter adapter = new Name_List_Adapter(Station_Activity.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
