/*
 * Works like a single-pick area list, but as a multi-select picker: each row carries a select flag
 * that taps toggle, and Done returns every selected area. onCreate wires the views and starts
 * DataAsync for TempData.sCityId. DataAsync fills TempArray, SearchAsync filters it into DataArray
 * and builds name_multi_list_adapter, and FinalAsync walks TempArray to join the selected ids and
 * names with "#". Filtered rows are the same map objects held in TempArray, so a flag toggled
 * through DataArray is what FinalAsync later reads.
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
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area_Multi_Activity extends AppCompatActivity {

	ListView listView;
	EditText edSearch;
	public static String Key_CityName = "CityName"; 
	public static String Key_CityId = "CityId"; 
	public static String Key_AreaName = "AreaName"; 
	public static String Key_AreaId = "AreaId"; 
	public static String Key_OrderNo = "OrderNo"; 
	ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String,String>>();
	DataAsync dataAsync;
	SearchAsync searchAsync;
	FinalAsync finalAsync;
	String sSearch = "";
	/**
	 * These hold the "#"-joined strings that FinalAsync builds and puts into the result intent.
	 */
	String sAreaId = "";
	String sAreaName = "";


	/**
	 * Tapping the Done button starts FinalAsync through callFinal.
	 */
	LinearLayout layDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_multi_activity);
		((TextView) findViewById(R.id.txtTitle)).setText("Area");

		((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Area_Multi_Activity.this.finish();
				overridePendingTransition(0, 0);
			}
		});

		layDone = (LinearLayout) findViewById(R.id.layDone);
		listView = (ListView) findViewById(R.id.listView);
		edSearch = (EditText) findViewById(R.id.edSearch);
		dataAsync = new DataAsync();
		searchAsync = new SearchAsync();
		finalAsync = new FinalAsync();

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
				callSearch();
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// DataAsync gives every row the flag "0", so get never returns null here. This map
				// is also held in TempArray, so the toggle reaches FinalAsync.
				HashMap<String,String> mapdata = DataArray.get(position);
				if(mapdata.get(Name_Multi_List_Adapter.Key_IsSelect).equals("1")){
					mapdata.put(Name_Multi_List_Adapter.Key_IsSelect,"0");
				}else{
					mapdata.put(Name_Multi_List_Adapter.Key_IsSelect,"1");
				}
				DataArray.set(position,mapdata);
				// name_multi_list_adapter is assigned in SearchAsync.onPostExecute, the same step
				// that puts rows into DataArray for the user to tap.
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

		// The load has already started by this point. With no city id, the activity still finishes
		// and shows the toast, and onDestroy then cancels the load.
		if(TempData.sCityId.equals("")) {
			Area_Multi_Activity.this.finish();
			overridePendingTransition(0, 0);
			ToastMsg.mToastMsg(getApplicationContext(), "Please Select City", 1);
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		if (!searchAsync.isCancelled()) {
			searchAsync.cancel(true);
		}
		if (!finalAsync.isCancelled()) {
			finalAsync.cancel(true);
		}
		// A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
		if (dataAsync.pd != null) dataAsync.pd.dismiss();
		if (finalAsync.pd != null) finalAsync.pd.dismiss();
	}
	/**
	 * Each call cancels any earlier final task and starts a new one, because an AsyncTask instance
	 * runs only once.
	 */
	public void callFinal() {
		if (!finalAsync.isCancelled()) {
			finalAsync.cancel(true);
		}
		finalAsync = new FinalAsync();
		MyAsync.callAsync(finalAsync);
	}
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
			pd = new ProgressDialog(Area_Multi_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Replacing TempArray on each load drops any selections made before the reload.
			TempArray = new ArrayList<HashMap<String, String>>();
			DataArray = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List nameValuePair = new ArrayList();
				// The city id comes from TempData.sCityId, and an empty id sends "0".
				nameValuePair.add(OB.SetData("CityIdRef", (!TempData.sCityId.equals("") ? TempData.sCityId : "0")));
				Log.e("Area Para","-"+nameValuePair.toString());
				Result = "" + GetDataFromSVC.GetData("ED", nameValuePair.toString(), "storeA_GetAreaMulti");
				Log.e("Area Result","-"+Result);
				try {
					JSONObject jsonObject = new JSONObject(Result);
					if(jsonObject.has("ECOUNT")){
						JSONArray jsonArrayData = jsonObject.getJSONArray("ECOUNT");
						for (int k = 0; k < jsonArrayData.length(); k++) {
							JSONObject jsonData = jsonArrayData.getJSONObject(k);
							HashMap<String, String> mapdata = new HashMap<String, String>();
									mapdata.put(Key_CityId, jsonData.getString(Key_CityId));
									mapdata.put(Key_CityName, jsonData.getString(Key_CityName));
									mapdata.put(Key_AreaId, jsonData.getString(Key_AreaId));
									mapdata.put(Key_AreaName, jsonData.getString(Key_AreaName));
									// The display text is built as "AreaName, CityName" under
									// Name_List_Adapter's key.
									mapdata.put(Name_List_Adapter.Key_Name,jsonData.getString(Key_AreaName)+", "+jsonData.getString(Key_CityName));
									mapdata.put(Name_List_Adapter.Key_Text,"");
									// Every row starts unselected with "0". The tap handler and
									// FinalAsync read this flag as "1" or not "1".
									mapdata.put(Name_Multi_List_Adapter.Key_IsSelect,"0");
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
			// Filtering right after the load shows the new rows under the current search text.
			callSearch();
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private class SearchAsync extends AsyncTask<Void, Void, Void> {
		ArrayList<HashMap<String, String>> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each search gets its own list, so a cancelled search cannot leave rows in the list a
			// later one hands over.
			rows = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				for (int i = 0; i < TempArray.size(); i++) {
					// The row's values are matched, not its key names; empty text keeps every row.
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
		protected void onPostExecute(Void result) {
			// Taps read DataArray, so it takes this search's rows only with the adapter that
			// shows them; a cancelled search never gets here.
			DataArray = rows;
			Log.e("DataArray","-"+DataArray.size());
			// The adapter is kept in a field so the tap handler can refresh it after toggling a
			// flag.
			name_multi_list_adapter = new Name_Multi_List_Adapter(Area_Multi_Activity.this, DataArray);
			name_multi_list_adapter.notifyDataSetChanged();
			listView.setAdapter(name_multi_list_adapter);
		}
	}

	Name_Multi_List_Adapter name_multi_list_adapter;
	@SuppressWarnings("deprecation")
	private class FinalAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Area_Multi_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Both strings are cleared first so that running Done again does not append to an
			// earlier result.
			sAreaId = "";
			sAreaName = "";
			// All loaded rows are collected, so selected rows hidden by the search text are
			// returned too.
			for(int i=0; i < TempArray.size(); i++){
				HashMap<String,String> mapdata = TempArray.get(i);
				if(mapdata.get(Name_Multi_List_Adapter.Key_IsSelect).equals("1")){
					// Rows are joined in TempArray order. For example, selected areas with ids 4
					// and 9 give sAreaId "4#9", with the names joined the same way. With nothing
					// selected, both strings stay empty.
					if(sAreaId.equals("")){
						sAreaId = mapdata.get(Key_AreaId);
						sAreaName = mapdata.get(Key_AreaName);
					}else{
						sAreaId = sAreaId+"#"+mapdata.get(Key_AreaId);
						sAreaName = sAreaName+"#"+mapdata.get(Key_AreaName);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing())
				pd.dismiss();
			// The result is always RESULT_OK, even when the id and name strings are empty.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(Key_AreaId,sAreaId);
			returnIntent.putExtra(Key_AreaName,sAreaName);
			setResult(RESULT_OK,returnIntent);
			finish();
		}
	}
}
