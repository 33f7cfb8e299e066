/*
 * Territory picker: DataAsync fetches the list once into TempArray, then hands off to SearchAsync,
 * which copies the rows matching the search box into DataArray and shows them. Every keystroke
 * also starts a SearchAsync, and a tap returns the row at that position of DataArray. Each load or
 * search cancels the task it replaces and runs as a new instance, and onDestroy cancels both
 * current ones.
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

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker screen that loads territories, narrows them by the search box, and returns the tapped
 * entry's CityId and CityName through setResult. The pick is also published in TempData for
 * Area_Activity (mapCity) and Area_Multi_Activity (sCityId, sCity).
 */
public class City_Activity extends AppCompatActivity {

    ImageView imgLeft;

    ListView listView;

    /**
     * These serve at once as row map keys, JSON field names from the service and result extra
     * names, so renaming one renames all three.
     */
    public static String Key_CityId = "CityId";
    public static String Key_CityName = "CityName";

    /**
     * TempArray holds every loaded territory, while DataArray holds only the rows on screen, so
     * list positions index DataArray.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    EditText edSearch;
    String sSearch = "";

    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teritary_activity);

        // FOR TITLE
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Territory");

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // END FOR TITLE

        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText)findViewById(R.id.edSearch);

        // Both tasks are created before any listener can fire, so callSearch, callData and
        // onDestroy can call isCancelled without null checks; cancelling a task that never ran
        // just marks it cancelled.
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
                // Each edit filters on the whole current text and replaces any search still
                // running.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent in = new Intent();
                // pos counts visible rows only: if a search leaves just Chennai out of Agra,
                // Bhopal and Chennai, the tap at pos 0 returns Chennai's id and name.
                in.putExtra(Key_CityId, DataArray.get(pos).get(Key_CityId));
                in.putExtra(Key_CityName, DataArray.get(pos).get(Key_CityName));
                // mapCity is the same map object as the shown row, so it also carries the
                // adapter's Key_Name and Key_Text entries.
                TempData.mapCity = DataArray.get(pos);
                TempData.sCityId = DataArray.get(pos).get(Key_CityId);
                TempData.sCity = DataArray.get(pos).get(Key_CityName);
                // Only a tap sets RESULT_OK; leaving through the back image gives the caller
                // Android's default cancelled result.
                setResult(RESULT_OK,in);
                finish();
            }
        });
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * An AsyncTask instance can run only once, so each load needs a new DataAsync.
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
            pd = new ProgressDialog(City_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Both lists are replaced on the main thread before the background fetch appends to
            // TempArray.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Prefixing "" turns a null reply into the text "null", which JSONObject rejects
                // with JSONException, and that leaves the list empty.
                Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetTeritary");
                Log.e("Teritary Result","-" + Result);
                try{
                    JSONObject jObj = new JSONObject(Result);
                    if(jObj.has("ECOUNT")){
                        JSONArray jObjData = jObj.getJSONArray("ECOUNT");
                        for( int i=0; i < jObjData.length(); i++ ) {
                            JSONObject jData = jObjData.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // getString throws on a missing CityId or CityName, and the catch ends
                            // the loop, so the rows read before it are kept. Without ECOUNT, no
                            // rows are added.
                            map.put(Key_CityId,jData.getString(Key_CityId));
                            map.put(Key_CityName,jData.getString(Key_CityName));
                            map.put(Name_List_Adapter.Key_Name,jData.getString(Key_CityName));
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
            // The first display goes through a search, so any text typed during the load already
            // filters it.
            callSearch();
        }
    }

    SearchAsync searchAsync;

    public void callSearch(){
        // Cancelling the older search keeps it from reaching onPostExecute and overwriting a newer
        // result.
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
            // Each run starts a fresh list, so the DataArray on screen is never changed while this
            // task fills rows.
            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = 0; i < TempArray.size(); i++) {
                    // Matching uses the row's values, so text in any field, including CityId,
                    // counts, but key names don't. An empty search keeps every row.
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
            // Each search builds a new adapter instead of updating the old one.
            Name_List_Adapter adapter = new Name_List_Adapter(City_Activity.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
