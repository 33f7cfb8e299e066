/*
 * A picker that lists travel types and returns the tapped one to the calling screen. DataAsync
 * fetches all types for the logged-in UID from the storeA_GetTravelType procedure into TempArray,
 * then starts SearchAsync. SearchAsync filters TempArray by the search text into DataArray and
 * binds it to the list, and each text change reruns only the search. Tapping a row sends its id,
 * type and rate back with RESULT_OK and closes the screen. Both tasks are replaced rather than
 * reused, and onDestroy cancels them.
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
import com.utils.MySession;
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelType_Activity extends AppCompatActivity {
    ImageView imgLeft;
    ListView listView;
    EditText edSearch;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * These keys name fields in the service's JSON objects and also the returned Intent extras, so
     * callers read the result under these same names.
     */
    public static String Key_TravelTypeId = "TravelTypeId";
    public static String Key_TravelType = "TravelType";
    public static String Key_Rate = "Rate";
    /**
     * TempArray holds every fetched type; DataArray holds the filtered rows currently shown, and
     * list positions index into it.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    String sSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_activity);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Travel Type");

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText) findViewById(R.id.edSearch);

        // Placeholder tasks, so the first callData and callSearch, and onDestroy, have a non-null
        // task to cancel.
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
                // Runs on every edit, even one that leaves the text unchanged. Each run starts a
                // new search that replaces the running one.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A key missing from the row yields a null extra rather than an error.
                intent.putExtra(Key_TravelTypeId, DataArray.get(position).get(Key_TravelTypeId));
                intent.putExtra(Key_TravelType, DataArray.get(position).get(Key_TravelType));
                intent.putExtra(Key_Rate, DataArray.get(position).get(Key_Rate));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        callData();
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
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // An AsyncTask runs only once, so each load needs a new instance. Cancelling the old one
        // first stops two loads from both refreshing the list.
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        // Each keystroke cancels the previous search and starts a new one, so only the latest
        // text's results reach the list.
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Collected in a task-local list rather than DataArray, so a search cut short never
            // changes what taps read.
            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = 0; i < TempArray.size(); i++) {
                    // Matching is a case-insensitive substring test on the row's values, so ids
                    // and rate match too, but key names don't. With rate 12, searching "12" keeps
                    // that row. An empty search keeps all rows.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase())
                            || sSearch.equals("")) {
                        rows.add(TempArray.get(i));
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
            Name_List_Adapter name_list_adapter = new Name_List_Adapter(TravelType_Activity.this, DataArray);
            name_list_adapter.notifyDataSetChanged();
            listView.setAdapter(name_list_adapter);
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(TravelType_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Cleared before the fetch, so a search run while loading sees no rows. This task's
            // onPostExecute reruns the search once TempArray is filled.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        protected Void doInBackground(Void... params) {
            try {
                List params1 = new ArrayList<>();
                // The only parameter sent is the logged-in user's UID, taken from the session.
                params1.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));

                // Prefixing "" turns a null reply into "null", which the JSON parse rejects,
                // leaving the list empty.
                Result = "" + GetDataFromSVC.GetData("ED", params1.toString(), "storeA_GetTravelType");
                Log.e("TravelType Result", "-" + Result);

                try {
                    JSONObject json = new JSONObject(Result);

                    // Rows sit in the ECOUNT array; a reply without it yields no rows and no
                    // error.
                    if (json.has("ECOUNT")) {
                        JSONArray array = json.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws when a key is missing, which ends the loop in the
                            // catch below. Rows parsed before that point stay in TempArray.
                            map.put(Key_TravelTypeId, object.getString(Key_TravelTypeId));
                            map.put(Key_TravelType, object.getString(Key_TravelType));
                            map.put(Key_Rate, object.getString(Key_Rate));

                            // for search
                            map.put(Name_List_Adapter.Key_Name, object.getString(Key_TravelType));
                            map.put(Name_List_Adapter.Key_Text, "");
                            // A row is added only after all its keys are read, so an object
                            // missing one adds nothing.
                            TempArray.add(map);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // The dialog closes before the search starts. The current search text is still applied
            // to the reloaded rows.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            callSearch();
        }
    }
}
