/*
 * Shows the specialities fetched from the storeA_GetSpeciality service in a searchable list and
 * returns the one the user taps. DataAsync fills TempArray and then calls callSearch. SearchAsync
 * copies the rows matching sSearch into DataArray and binds them to the list through
 * Name_List_Adapter. A tap reads the row from DataArray, puts its SplId and Speciality into the
 * result intent, and closes the screen.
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

public class Speciality_Activity extends AppCompatActivity {

    ImageView imgLeft;

    ListView listView;

    EditText edSearch;

    DataAsync dataAsync;
    /**
     * TempArray holds every loaded row, and DataArray holds the filtered rows on screen that taps
     * index into.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    String sSearch = "";
    SearchAsync searchAsync;

    /**
     * These names serve both as the JSON field names and as the result extra names.
     */
    public static String Key_SplId = "SplId";
    public static String Key_Speciality = "Speciality";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speciality_activity);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Speciality");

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

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts a fresh search, and any pending one is cancelled.
                sSearch = edSearch.getText().toString();

                callSearch();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position counts within the filtered DataArray, so the returned row is the
                // one shown at the tapped place.
                Intent intent = new Intent();
                intent.putExtra(Key_SplId, DataArray.get(i).get(Key_SplId));
                intent.putExtra(Key_Speciality, DataArray.get(i).get(Key_Speciality));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late onPostExecute from rebinding the list of a destroyed activity.
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    /**
     * The dialog blocks input while loading. onPreExecute empties both lists, doInBackground fills
     * TempArray, and onPostExecute starts the search that fills the screen.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Speciality_Activity.this);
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

                // The request carries no parameters, so the whole list comes back.
                Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetSpeciality");

                Log.e("City Result", "-" + Result);

                try {
                    JSONObject jObject = new JSONObject(Result);
                    // A reply without ECOUNT gives an empty list. A bad row stops the loop, but
                    // the rows before it stay.
                    if (jObject.has("ECOUNT")) {
                        JSONArray arrayItem = jObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < arrayItem.length(); i++) {
                            JSONObject jObject1 = arrayItem.getJSONObject(i);

                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put(Key_SplId, jObject1.getString(Key_SplId));
                            hashMap.put(Key_Speciality, jObject1.getString(Key_Speciality));
                            // The displayed name is the speciality itself, and the second text
                            // line is left blank.
                            hashMap.put(Name_List_Adapter.Key_Name, jObject1.getString(Key_Speciality));
                            hashMap.put(Name_List_Adapter.Key_Text, "");
                            TempArray.add(hashMap);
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

        @Override
        protected void onPostExecute(Void result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Uses whatever text is already typed, so rows typed for during the load are filtered
            // at once.
            callSearch();
        }
    }

    /**
     * Each load needs a new AsyncTask instance, and one still running is cancelled first.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Collects matches in its own list, so a search cancelled partway leaves the screen unchanged.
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
                    // The match runs over the row's values, so SplId digits match as well, but
                    // key names don't. Empty text keeps every row.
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
            // A new adapter is built for every search, which binds the list to the latest
            // DataArray.
            Name_List_Adapter name_list_adapter = new Name_List_Adapter(Speciality_Activity.this, DataArray);
            name_list_adapter.notifyDataSetChanged();
            listView.setAdapter(name_list_adapter);
        }
    }

    /**
     * Cancels the previous search so only the newest one reaches onPostExecute.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }
}
