/*
 * A list picker whose title, service procedure, user type, cache key and row keys are all fields.
 * It fetches rows, filters them by search text and returns the tapped row's Keys as Intent extras.
 * When online, DataAsync calls the procedure with getPara() and caches the reply if it contains
 * Keys[0]; offline, it reads the cached reply instead. It then parses the ECOUNT array into
 * TempArray and starts SearchAsync, which filters into DataArray and binds the list. Each text
 * change reruns only the search, and onPick sees the chosen row before the result is set.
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

public class User_Activity extends AppCompatActivity {
    ImageView imgLeft;
    ListView listView;
    EditText edSearch;
    ConnectionDetector cn;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    public static String Key_UID = "UID";
    public static String Key_UserName = "UserName";
    /**
     * What the screen lists: the title, the procedure, the UserType sent, its offline cache and the row keys it keeps
     * and returns (Keys[1] is the name shown). User_All_Activity, route_Activity and
     * Doctor_Activity_Staff set their own before onCreate.
     */
    String sTitle = "Work With", sProcedure = "storeA_GetUserData", sCacheKey = "WorkWithResult";
    /**
     * Sent unchanged as the UserType parameter by getPara.
     */
    String sUserType = "0";
    /**
     * Each key here must exist in every returned object, is copied into the row and is returned as
     * an extra. Keys[0] is also the text that marks a reply worth caching.
     */
    String[] Keys = {Key_UID, Key_UserName};
    /**
     * TempArray holds every loaded row; DataArray holds the filtered rows now shown, which list
     * positions index.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    String sSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_activity);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(sTitle);

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Checked in DataAsync to choose between calling the service and using the cached reply.
        cn = new ConnectionDetector(getApplicationContext());
        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText) findViewById(R.id.edSearch);

        // Placeholder tasks, so callData, callSearch and onDestroy have a non-null task to cancel.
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
                // Each edit starts a new search that replaces the running one.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Each key in Keys becomes an extra of the same name; with the defaults the caller
                // gets UID and UserName.
                for (String key : Keys) {
                    intent.putExtra(key, DataArray.get(position).get(key));
                }
                // onPick runs before setResult and finish, so an override sees the row while the
                // screen is still open.
                onPick(DataArray.get(position));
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

    /**
     * The parameters the procedure is sent (null for none).
     */
    String getPara() {
        List params1 = new ArrayList<>();
        params1.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
        params1.add(OB.SetData("UserType", sUserType));
        // Returned as the list's toString text, which is the form passed to GetData.
        return params1.toString();
    }

    /**
     * Called with the tapped row before the screen returns it.
     */
    void onPick(HashMap<String, String> row) {
    }

    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A task runs only once, so each load creates a new one after cancelling the old one. This
        // stops an older load from refreshing the list later.
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        // Cancelling the old search first means only the newest text's results are bound.
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task-local list, so a search cut short leaves DataArray as it was.
            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = 0; i < TempArray.size(); i++) {
                    // Case-insensitive substring test on the row's values, so UIDs match as well
                    // as names, but key names don't. An empty search keeps all rows.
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
            Name_List_Adapter name_list_adapter = new Name_List_Adapter(User_Activity.this, DataArray);
            name_list_adapter.notifyDataSetChanged();
            listView.setAdapter(name_list_adapter);
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(User_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Cleared before loading, so a search during the load finds no rows. onPostExecute
            // reruns the search once TempArray is filled.
            TempArray = new ArrayList<HashMap<String, String>>();
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        protected Void doInBackground(Void... params) {
            try {
                // Online, the service is asked; offline, the last cached reply for sCacheKey is
                // parsed instead, so earlier data can still show.
                if (cn.isConnectingToInternet()) {
                    Result = "" + GetDataFromSVC.GetData("ED", getPara(), sProcedure);
                    // A reply that doesn't contain the first key's name, "UID" by default, is not
                    // cached. An earlier cached list therefore survives a failed or empty reply.
                    if (Result.contains(Keys[0])) {
                        MySession.setResult(getApplicationContext(), Result, sCacheKey);
                    }
                } else {
                    Result = MySession.getResult(getApplicationContext(), sCacheKey);
                }
                Log.e("City Result", "-" + Result);

                try {
                    // A null or non-JSON reply throws here and leaves TempArray empty; the outer
                    // catch covers other failures.
                    JSONObject json = new JSONObject(Result);

                    if (json.has("ECOUNT")) {
                        JSONArray array = json.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            for (String key : Keys) {
                                // getString throws when an object lacks a key, which ends the loop
                                // in the catch below. Rows already parsed are kept.
                                map.put(key, object.getString(key));
                            }

                            // for search
                            map.put(Name_List_Adapter.Key_Name, object.getString(Keys[1]));
                            map.put(Name_List_Adapter.Key_Text, "");
                            // A row is added only after every key is read, so an incomplete object
                            // adds no row.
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
            // The dialog closes before the search starts. The current search text is applied to
            // the reloaded rows.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            callSearch();
        }
    }
}
