/*
 * Shows the pre-call records for one doctor with a live text filter. onCreate wires up the back
 * image and the search box, then calls callData. DataAsync shows a blocking progress dialog,
 * clears both lists, fetches the records from the service for the doctor id held in
 * TempData.mapPreCall, parses them into TempArray and then starts a search. SearchAsync copies the
 * TempArray rows whose values contain the search text into a new list and, on the UI thread, makes
 * that list DataArray behind a new adapter. Each call method cancels the previous task of its kind
 * before starting a new one, because an AsyncTask instance can run only once.
 */
package com.pelvevo;

import android.app.ProgressDialog;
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
import com.utils.GetJsonData;
import com.utils.MyAsync;
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Precall_Activity extends AppCompatActivity {

    ImageView imgLeft;
    EditText edSearch;
    ListView listView;

    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * TempArray holds every row from the last load, and DataArray holds the filtered rows now
     * shown.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    /**
     * Written on the UI thread by the text watcher and read by SearchAsync in the background.
     */
    String sSearch = "";

    public static String Key_FirstName = "FirstName";
    public static String Key_TodayDate = "TodayDate";
    public static String Key_Username = "Username";
    public static String Key_WorkWith = "WorkWith";
    public static String Key_Discussion = "Discussion";
    public static String Key_CityName = "CityName";
    public static String Key_AreaName = "AreaName";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.precall_activity);
        ((TextView) findViewById(R.id.txtTitle)).setText("Pre Call");
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);

        // Created up front so that onDestroy and the call methods can query isCancelled before any
        // task has run.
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
                // Every edit starts a fresh search and cancels the one still running.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a task that has already finished just returns false, so these calls are
        // harmless once the tasks are done.
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    public void callData() {
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String sRowValues = "";
                // An empty search keeps every row. Values are compared as the collection's
                // toString text, such as "[a, b]", so a search for ", " matches every row with two
                // or more values.
                for (int i = 0; i < TempArray.size(); i++) {
                    // The match uses the row's values, not its key names.
                    sRowValues = TempArray.get(i).values().toString();
                    if (sRowValues.toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals(""))
                        rows.add(TempArray.get(i));
                }
            } catch (Exception ex) {
                // On a failure the rows matched so far are still shown.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            // DataArray takes this search's rows only with the adapter that shows them; a
            // cancelled search never gets here.
            DataArray = rows;
            PreCall_list_Adapter adapter = new PreCall_list_Adapter(Precall_Activity.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Precall_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Reset before the fetch, so a search started during loading shows an empty list.
            TempArray = new ArrayList<>();
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("DocId", TempData.mapPreCall.get(Doctor_Activity.Key_DocId)));

                Log.e("PreCall Para","-" + nameValuePairs.toString());
                // The parameter list is sent as its toString text. The "" + prefix turns a null
                // reply into the text "null", which the parser then receives.
                Result = "" + GetDataFromSVC.GetData("ED", nameValuePairs.toString(), "storeA_GetProCall");
                Log.e("PreCall Result", "-" + Result);

                // If the request or the parsing throws, TempArray stays the empty list set in
                // onPreExecute.
                TempArray = GetJsonData.getData(Result, "ECOUNT");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            if (pd.isShowing()) pd.dismiss();
            // Filters the new data with whatever text is already in the search box.
            callSearch();
        }
    }
}
