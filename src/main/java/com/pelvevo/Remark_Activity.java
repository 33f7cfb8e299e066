/*
 * Lets the user pick any number of remarks and returns them to the calling screen. DataAsync loads
 * the remarks into TempArray with every row unselected: from the service when online, from a copy
 * saved in MySession otherwise. It then starts SearchAsync, which filters TempArray by the search
 * text into DataArray behind a new multi-select adapter. A tap flips a row's select flag. Done
 * runs FinalAsync, which joins the selected ids and names with '#', sets them as the result and
 * finishes. DataArray holds the same map objects as TempArray, so selections survive later
 * searches.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Remark_Activity extends AppCompatActivity {

    ListView listView;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    FinalAsync finalAsync;
    ConnectionDetector cn;
    EditText edSearch;
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    String sSearch = "";
    LinearLayout layDone;
    /**
     * Outputs of FinalAsync: the '#'-joined ids and names of the selected remarks, reset at each
     * run.
     */
    String sRId = "",sRemarkName = "";
    Name_Multi_List_Adapter name_multi_list_adapter;

    public static String Key_RemarkName = "RemarkName";
    public static String Key_RId = "RId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remark_activity);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Remark");
        ImageView imgLeft = findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The new map is discarded at once; the toggle edits the shared row map, which
                // TempArray also holds.
                HashMap<String, String> map = new HashMap<String, String>();
                map = DataArray.get(position);
                String sIsSelect = map.get(Name_Multi_List_Adapter.Key_IsSelect);
                // Any value other than "1" becomes "1", so a tap on a selected row clears it and a
                // tap on any other row selects it.
                if(sIsSelect.equals("1"))sIsSelect = "0";
                else sIsSelect = "1";
                map.put(Name_Multi_List_Adapter.Key_IsSelect,sIsSelect);
                DataArray.set(position,map);
                // Notifying the adapter redraws the row with its new flag. DataArray.set stores
                // the same map back, so the list order does not change.
                name_multi_list_adapter.notifyDataSetChanged();
            }
        });

        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFinal();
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
        if (!finalAsync.isCancelled())
            finalAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (finalAsync.pd != null) finalAsync.pd.dismiss();
    }

    /**
     * Same cancel-and-replace pattern as callData: an AsyncTask cannot be run again, so each call
     * builds a new one.
     */
    public void callFinal() {
        if (!finalAsync.isCancelled())
            finalAsync.cancel(true);
        finalAsync = new FinalAsync();
        MyAsync.callAsync(finalAsync);
    }

    public void callData() {
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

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

            pd = new ProgressDialog(Remark_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Emptying both lists first means rows from an earlier load never mix with this one.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Offline: fall back to the last cached remark list
                if(cn.isConnectingToInternet()){
                    // The remark list request is sent with no parameters.
                    Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetRemarks");
                    // The response is cached only when its text contains "RId", so a reply without
                    // any remark row does not replace the last saved copy.
                    if(Result.contains(Key_RId))MySession.setResult(getApplicationContext(),Result,"RemarkResult");
                }else{
                    // With no connection, the list is only as fresh as the last online load that
                    // passed the "RId" check.
                    Result = MySession.getResult(getApplicationContext(),"RemarkResult");
                }
                Log.e("Remark Result", "-" + Result);
                try {
                    JSONObject obj = new JSONObject(Result);
                    // A response without "ECOUNT" leaves TempArray empty without any error being
                    // logged.
                    if(obj.has("ECOUNT")){
                        JSONArray jArray = obj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobj = jArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws when a row lacks RId or RemarkName. The inner catch
                            // then ends the loop and keeps the rows added before the bad one.
                            map.put(Key_RId,jobj.getString(Key_RId));
                            map.put(Key_RemarkName,jobj.getString(Key_RemarkName));
                            // The remark name is stored a second time under
                            // Name_List_Adapter.Key_Name with an empty Key_Text entry, and every
                            // row starts with its select flag at "0".
                            map.put(Name_List_Adapter.Key_Name,jobj.getString(Key_RemarkName));
                            map.put(Name_List_Adapter.Key_Text,"");
                            map.put(Name_Multi_List_Adapter.Key_IsSelect,"0");
                            TempArray.add(map);
                        }
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    Log.e("Error","-"+ex.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("Error","-"+ex.toString());
            }
            Log.e("TempArray","-"+TempArray.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing())
                pd.dismiss();

            // The search fills the list from TempArray with the current search text, so text typed
            // during loading is applied.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in the background with TempArray's own map objects, so filtering never copies a
         * row or its select flag.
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
                // Example: the search "pain" matches a row whose values include "Back Pain", and
                // empty text keeps every row. The select flag "0" or "1" is also among the values,
                // so a search of "1" shows every selected row, at least.
                for (int i = 0; i < TempArray.size(); i++) {
                    // The filter matches the row's values, ignoring case, not key names such as
                    // "RemarkName".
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

            Log.e("DataArray","-"+DataArray.size());
            // A new adapter for each search binds it to this DataArray; the tap handler notifies
            // this same adapter after a toggle.
            name_multi_list_adapter = new Name_Multi_List_Adapter(Remark_Activity.this, DataArray);
            name_multi_list_adapter.notifyDataSetChanged();
            listView.setAdapter(name_multi_list_adapter);
        }
    }

    private class FinalAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The user cannot dismiss the dialog, so the screen stays blocked until the result is
            // set.
            pd = new ProgressDialog(Remark_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Join the selected ids and names with '#'
            sRId = "";sRemarkName = "";
            // All loaded rows are scanned, so a selected remark hidden by the current search
            // text is returned too.
            for (int i = 0; i < TempArray.size(); i++) {
                HashMap<String, String> map = TempArray.get(i);
                String sIsSelect = map.get(Name_Multi_List_Adapter.Key_IsSelect);

                // Example: rows selected in list order with RId 4 and 9 and names "Fever" and
                // "Cough" give sRId "4#9" and sRemarkName "Fever#Cough". With no selection, both
                // stay "".
                if(sIsSelect.equals("1"))
                {
                    // An empty sRId marks the first selection, which is stored without a leading
                    // '#'.
                    if(sRId.equals("")) {
                        sRId = map.get(Key_RId);
                        sRemarkName = map.get(Key_RemarkName);
                    }else {
                        sRId = sRId + "#" + map.get(Key_RId);
                        sRemarkName = sRemarkName + "#" + map.get(Key_RemarkName);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing())
                pd.dismiss();

            // The caller receives the joined strings under the Key_RId and Key_RemarkName extras
            // with RESULT_OK, and the activity then closes.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(Key_RId, sRId);
            returnIntent.putExtra(Key_RemarkName, sRemarkName);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
