/*
 * Lets the user pick one area from a list loaded from the server and returns it to the caller as
 * an activity result. onCreate wires the views and then calls callData. That runs DataAsync, which
 * fills TempArray for the current city; its onPostExecute calls callSearch. SearchAsync filters
 * TempArray by sSearch into a new list, which becomes DataArray behind a fresh adapter. Each edit
 * of the search text reruns that filter step, and a tap copies the tapped DataArray row's fields
 * into the result intent and finishes.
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
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area_Activity extends AppCompatActivity {

	ListView listView;
	EditText edSearch;
	/**
	 * Apart from Key_OrderNo, these keys are both the JSON field names read in DataAsync and the
	 * extra names written to the result intent.
	 */
	public static String Key_CityName = "CityName"; 
	public static String Key_CityId = "CityId"; 
	public static String Key_AreaName = "AreaName"; 
	public static String Key_AreaId = "AreaId"; 
	public static String Key_OrderNo = "OrderNo"; 
	/**
	 * TempArray holds every row of the last load, and DataArray holds only the rows now shown.
	 * List positions therefore index DataArray, not TempArray.
	 */
	ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String,String>>();
	DataAsync dataAsync;
	SearchAsync searchAsync;
	/**
	 * The latest search text, written on the UI thread and read by SearchAsync on its background
	 * thread.
	 */
	String sSearch = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_activity);
		((TextView) findViewById(R.id.txtTitle)).setText("Area");

		((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Area_Activity.this.finish();
				overridePendingTransition(0, 0);
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		edSearch = (EditText) findViewById(R.id.edSearch);
		// These unstarted tasks exist so that onDestroy and the call methods can test isCancelled
		// without a null check.
		dataAsync = new DataAsync();
		searchAsync = new SearchAsync();
	
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
	
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				sSearch = edSearch.getText().toString();
				// callSearch cancels any running search first, so when text changes quickly only
				// the newest search is left to update the list.
				callSearch();
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent returnIntent = new Intent();
				// The position comes from the adapter built on DataArray, so it picks the row as
				// shown after filtering.
				returnIntent.putExtra(Key_CityName,DataArray.get(position).get(Key_CityName));
				returnIntent.putExtra(Key_CityId,DataArray.get(position).get(Key_CityId));
				returnIntent.putExtra(Key_AreaName,DataArray.get(position).get(Key_AreaName));
				returnIntent.putExtra(Key_AreaId,DataArray.get(position).get(Key_AreaId));
				returnIntent.putExtra(Key_OrderNo,DataArray.get(position).get(Key_OrderNo));
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});

		callData();
	}
	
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
	 * An AsyncTask instance runs only once, so each call cancels the previous load and builds a
	 * new task.
	 */
	public void callData() {
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
	}
	
	public void callSearch() {
		if (!searchAsync.isCancelled()) {
			searchAsync.cancel(true);
		}
		searchAsync = new SearchAsync();
		MyAsync.callAsync(searchAsync);
	}
	
	
	@SuppressWarnings("deprecation")
	private class DataAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Area_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Both lists are replaced on the UI thread before the background work starts, so rows
			// from an earlier load never mix in.
			TempArray = new ArrayList<HashMap<String, String>>();
			DataArray = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List nameValuePair = new ArrayList();
				// The city id is read from TempData.mapCity when that map has entries, otherwise
				// "0" is sent. For example, an empty mapCity gives CityIdRef "0".
				nameValuePair.add(OB.SetData("CityIdRef", (TempData.mapCity.size()!=0 ? TempData.mapCity.get(City_Activity.Key_CityId) : "0")));
				Log.e("Area Para","-"+nameValuePair.toString());
				// Prefixing "" turns a null reply into the text "null", which fails JSON parsing,
				// is logged, and leaves TempArray empty.
				Result = "" + GetDataFromSVC.GetData("ED", nameValuePair.toString(), "storeA_GetAreaMulti");
				Log.e("Area Result","-"+Result);
				try {
					JSONObject jsonObject = new JSONObject(Result);
					// If ECOUNT is absent, TempArray stays empty. If a row lacks any of the four
					// fields, getString throws, the loop stops, and the rows added before it are
					// kept.
					if(jsonObject.has("ECOUNT")){
						JSONArray jsonArrayData = jsonObject.getJSONArray("ECOUNT");
						for (int k = 0; k < jsonArrayData.length(); k++) {
							JSONObject jsonData = jsonArrayData.getJSONObject(k);
							HashMap<String, String> mapdata = new HashMap<String, String>();
									mapdata.put(Key_CityId, jsonData.getString(Key_CityId));
									mapdata.put(Key_CityName, jsonData.getString(Key_CityName));
									mapdata.put(Key_AreaId, jsonData.getString(Key_AreaId));
									mapdata.put(Key_AreaName, jsonData.getString(Key_AreaName));
									// The display text is the area name, then the city name, such
									// as "Area1, City1".
									mapdata.put(Name_List_Adapter.Key_Name,jsonData.getString(Key_AreaName)+", "+jsonData.getString(Key_CityName));
									mapdata.put(Name_List_Adapter.Key_Text,"");
							TempArray.add(mapdata);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error","-"+e.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error","-"+e.toString());
			}
			Log.e("TempArray","-"+TempArray.size());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing())
				pd.dismiss();
			// Filtering after each load shows the new rows under whatever text is already in the
			// search box.
			callSearch();
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private class SearchAsync extends AsyncTask<Void, Void, Void> {
		ArrayList<HashMap<String, String>> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task gets its own list, so a cancelled search cannot leave rows in the list a
			// later search hands over.
			rows = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// For example, the text "NOR" becomes "nor" and keeps any row whose joined values
				// contain "nor", such as an area named "North".
				for (int i = 0; i < TempArray.size(); i++) {
					// Matching is case-insensitive against the row's values, so ids match too (typing
					// a city's id keeps its rows), but key names don't.
					if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase())|| sSearch.equals("")) {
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
			Log.e("DataArray","-"+DataArray.size());
			// A new adapter is built over DataArray on every search.
			Name_List_Adapter adapter = new Name_List_Adapter(Area_Activity.this, DataArray);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
	}
}
