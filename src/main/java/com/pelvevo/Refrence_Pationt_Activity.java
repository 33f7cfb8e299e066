/*
 * Shows the reference patients of the doctor held in TempData and filters them as the user types.
 * onCreate starts DataAsync, which shows a blocking dialog, fetches the list, parses the "ECOUNT"
 * array into TempArray and then starts SearchAsync. SearchAsync copies the matching rows of
 * TempArray into a fresh list and hands it to a new adapter. Each text change reruns only the
 * search, never the fetch. TempArray, DataArray and sSearch are shared between the UI thread and
 * the background steps.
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
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Refrence_Pationt_Activity extends AppCompatActivity {

    ImageView imgLeft;
    ListView listView;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    EditText edSearch;
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    String sSearch = "";

    public static String Key_FirstName = "FirstName";
    public static String Key_CityName = "CityName";
    public static String Key_AreaName = "AreaName";
    public static String Key_Discussion = "Discussion";
    public static String Key_Username = "Username";
    public static String Key_TodayDate = "TodayDate";
    public static String Key_WorkWith = "WorkWith";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refrence_patient_activity);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Reference Patient");
        ImageView imgLeft = findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);
        // Creating both tasks here keeps the isCancelled checks in callData, callSearch and
        // onDestroy from meeting a null field.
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
                // Every keystroke starts a new search over the rows already loaded; no new network
                // call is made.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        if (!searchAsync.isCancelled())
            searchAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    /**
     * An AsyncTask runs only once, so each call cancels the previous task and builds a new one
     * before handing it to MyAsync.callAsync.
     */
    public void callData() {
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Cancelling the older search means only the newest text's results reach the list, since a
     * cancelled task skips onPostExecute.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled())
            searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Refrence_Pationt_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Clearing both lists before the fetch means a search started while loading shows an
            // empty list rather than old rows.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                List<OB> lop = new ArrayList<OB>();
                // The only request parameter is the doctor id read from TempData's map under
                // Doctor_Activity.Key_DocId.
                lop.add(OB.SetData("did", TempData.map.get(Doctor_Activity.Key_DocId)));
                Log.e("RefPatientList Para", "-" + lop.toString());

                // A failed call answers "" (told in onPostExecute); TempArray then stays empty and
                // the screen shows no rows.
                Result = "" + GetDataFromSVC.GetData("ED", lop.toString(), "storeA_GetRefPatientList");
                Log.e("RefPatientList Result", "-" + Result);
                // Rows are read from the "ECOUNT" array of the response. If the parse throws, the
                // assignment never happens and TempArray stays the empty list set in onPreExecute.
                TempArray = GetJsonData.getData(Result, "ECOUNT");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing())
                pd.dismiss();
            // Result stays "" when the call answers "" or throws before Result is assigned; only
            // then is the toast shown.
            if (Result.equals(""))
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);

            // The search runs even after a failure, so the list is rebuilt from whatever TempArray
            // holds, which may be nothing.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Created on the UI thread in onPreExecute and filled in the background, so each search
         * starts from an empty list.
         */
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Example: a row whose values join to "[Patient A, Ward 3]" matches the search
                // "patient a". The brackets and ", " separators are part of the text searched. An
                // empty sSearch keeps every row in TempArray's order.
                for (int i = 0; i < TempArray.size(); i++) {
                    // The test is case-insensitive and runs on the row's values, not its key
                    // names.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals("")) {
                        rows.add(TempArray.get(i));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;

            // A new adapter is built for each search, so the list view always shows exactly the
            // rows now in DataArray.
            RefrencePatient_List_Adapter adapter = new RefrencePatient_List_Adapter(Refrence_Pationt_Activity.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
