/*
 * Lets the user pick several qualifications from a searchable list and returns the picks to the
 * caller. DataAsync loads all qualifications into TempArray, each row starting unselected, and
 * then a search fills DataArray and a new Name_Multi_List_Adapter. Rows in DataArray are the same
 * map objects as in TempArray, so a tap that toggles a row's IsSelect flag in the filtered list
 * also marks it in the full list, and selections survive later searches. Tapping Done runs
 * FinalAsync, which joins the selected ids and names with "#" and sets them as the activity result
 * before finishing.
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

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Qualification_Activity extends AppCompatActivity {

    ImageView imgLeft;
    EditText edSearch;
    LinearLayout layDone;
    ListView listView;
    /**
     * Replaced by every search. Taps notify it, so it must belong to the current DataArray.
     */
    Name_Multi_List_Adapter name_multi_list_adapter;

    DataAsync dataAsync;
    SearchAsync searchAsync;
    FinalAsync finalAsync;

    ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    String sSearch = "";
    /**
     * Filled by FinalAsync and reset when it starts.
     */
    String sQuaId = "";
    String sQualification = "";

    /**
     * Used alike as the JSON field name, the row map key and the result extra name.
     */
    public static String Key_QuaId = "QuaId";
    public static String Key_Qualification = "Qualification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qualification_activity);
        ((TextView) findViewById(R.id.txtTitle)).setText("Qualification");
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes DataArray. The flag flips between "1" and "0" on the shared
                // map, and every row has the flag from loading.
                HashMap<String, String> hashMap = DataArray.get(position);
                if (hashMap.get(Name_Multi_List_Adapter.Key_IsSelect).equals("1"))
                    hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "0");
                else
                    hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "1");
                DataArray.set(position, hashMap);
                // Redraws the rows so that the changed flag shows.
                name_multi_list_adapter.notifyDataSetChanged();
            }
        });

        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFinal();
            }
        });

        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        if (!finalAsync.isCancelled()) finalAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (finalAsync.pd != null) finalAsync.pd.dismiss();
    }

    public void callFinal() {
        if (!finalAsync.isCancelled()) finalAsync.cancel(true);
        finalAsync = new FinalAsync();
        // An AsyncTask runs only once, so each Done tap builds a new task.
        MyAsync.callAsync(finalAsync);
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

    /**
     * Builds its result in its own list and publishes it only on the UI thread, so a running
     * search never changes which rows the adapter is showing.
     */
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
                for (int i = 0; i < TempArray.size(); i++) {
                    // Row values include the IsSelect flag and an empty Text entry. So typing "1"
                    // lists every selected row plus any row whose id or name contains 1, and
                    // typing "0" lists every unselected row.
                    sRowValues = TempArray.get(i).values().toString();
                    if (sRowValues.toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals(""))
                        rows.add(TempArray.get(i));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            name_multi_list_adapter = new Name_Multi_List_Adapter(Qualification_Activity.this, DataArray);
            name_multi_list_adapter.notifyDataSetChanged();
            listView.setAdapter(name_multi_list_adapter);
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Qualification_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Cleared before loading, so a search during the fetch shows nothing and no old
            // selection survives.
            TempArray = new ArrayList<>();
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // No parameters are sent. A null reply becomes the text "null", which fails to
                // parse and leaves the list empty.
                Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetQualification");
                Log.e("Qualific Result", "-" + Result);

                try {
                    // A JSONException at any element stops the loop but keeps the rows added
                    // before it. For example, a missing Qualification in the third element leaves
                    // the first two rows.
                    JSONObject object = new JSONObject(Result);

                    // A reply without ECOUNT gives an empty list.
                    if (object.has("ECOUNT")) {
                        JSONArray jsonArray = object.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put(Key_QuaId, jsonObject.getString(Key_QuaId));
                            hashMap.put(Key_Qualification, jsonObject.getString(Key_Qualification));

                            // Name copies the qualification and Text is left empty, both under
                            // Name_List_Adapter's keys.
                            hashMap.put(Name_List_Adapter.Key_Name, jsonObject.getString(Key_Qualification));
                            hashMap.put(Name_List_Adapter.Key_Text, "");

                            // Every row starts unselected, so a reload clears earlier picks.
                            hashMap.put(Name_Multi_List_Adapter.Key_IsSelect, "0");

                            TempArray.add(hashMap);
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
        protected void onPostExecute(Void feed) {
            if (pd.isShowing()) pd.dismiss();
            // Shows the loaded rows filtered by any text already typed.
            callSearch();
        }
    }

    /**
     * Does the join off the UI thread behind a dialog that cannot be cancelled, then returns the
     * result.
     */
    private class FinalAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Qualification_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset so that running Done again does not append to an earlier result.
            sQuaId = "";
            sQualification = "";
            // All loaded rows are scanned, so selected rows hidden by the current search are
            // returned too. For example, selected ids 3 and 7 give sQuaId "3#7" and the names
            // joined the same way.
            for (int i = 0; i < TempArray.size(); i++) {
                HashMap<String, String> hashMap = TempArray.get(i);
                // Only rows flagged "1" are joined, in the load order of TempArray.
                if (hashMap.get(Name_Multi_List_Adapter.Key_IsSelect).equals("1")) {
                    if (sQuaId.equals("")) {
                        sQuaId = hashMap.get(Key_QuaId);
                        sQualification = hashMap.get(Key_Qualification);
                    } else {
                        sQuaId = sQuaId + "#" + hashMap.get(Key_QuaId);
                        sQualification = sQualification + "#" + hashMap.get(Key_Qualification);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            if (pd.isShowing()) pd.dismiss();

            // The result is RESULT_OK even when nothing is selected, and in that case both extras
            // are empty strings.
            Intent intent = new Intent();
            intent.putExtra(Key_QuaId, sQuaId);
            intent.putExtra(Key_Qualification, sQualification);
            setResult(RESULT_OK, intent);
            // Finishing hands the extras back to the activity that started this one for a result.
            finish();
        }
    }
}
