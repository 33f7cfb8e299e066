/*
 * A pick-list screen for leave types. DataAsync loads the list through GetDataFromSVC, parses the
 * ECOUNT array into TempArray and then starts SearchAsync. SearchAsync filters TempArray by the
 * search text into DataArray and shows it with Name_List_Adapter. Typing reruns SearchAsync, and
 * tapping a row returns its LId and LeaveTypeName as the activity result and closes the screen.
 * callData and callSearch cancel the running task before starting a new one.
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

public class LeaveType_Activity extends AppCompatActivity {

	ListView listView;
	EditText edSearch;
	ImageView imgLeft;

	/**
	 * Used both as the JSON field names in the reply and as the result intent's extra keys, so the
	 * caller reads the picked row with these constants.
	 */
	public static String Key_LId = "LId";
	public static String Key_LeaveTypeName = "LeaveTypeName";

	/**
	 * TempArray is the full loaded list and DataArray the filtered rows the adapter shows;
	 * DataAsync resets both and SearchAsync rebuilds DataArray from TempArray.
	 */
	ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
	String sSearch = "";

	DataAsync dataAsync;
	SearchAsync searchAsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_activity);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("LeaveType");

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

		// Never run; they exist so onDestroy, callData and callSearch always have a task to check
		// and cancel.
		dataAsync = new DataAsync();
		searchAsync = new SearchAsync();

		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any edit, clearing included, starts a new search that reads sSearch from the
				// background.
				sSearch = edSearch.getText().toString();
				callSearch();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				Intent intent = new Intent();
				// pos is an index into the filtered DataArray: if only TempArray rows 2 and 5
				// match, pos 1 returns row 5.
				intent.putExtra(Key_LId, DataArray.get(pos).get(Key_LId));
				intent.putExtra(Key_LeaveTypeName, DataArray.get(pos).get(Key_LeaveTypeName));
				setResult(RESULT_OK, intent);
				finish();

			}
		});
		// The first load starts after both listeners are attached.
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
		// An AsyncTask runs only once, so every load creates a new instance; the old one is
		// cancelled first so an unfinished load doesn't also call callSearch.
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

	private class SearchAsync extends AsyncTask<Void, Void, Void> {
		ArrayList<HashMap<String, String>> rows;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			rows = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				for (int i = 0; i < TempArray.size(); i++) {

					// The match runs against the row's values, so the id also matches, but key
					// names don't. An empty search keeps every row.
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

			Name_List_Adapter cAdapter = new Name_List_Adapter(LeaveType_Activity.this, DataArray);
			cAdapter.notifyDataSetChanged();
			listView.setAdapter(cAdapter);

		}

	}

	private class DataAsync extends AsyncTask<Void, Void, Void> {
		String Result = "";
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pd = new ProgressDialog(LeaveType_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			// New lists per load, so reloading never adds to earlier rows.
			TempArray = new ArrayList<HashMap<String, String>>();
			DataArray = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// A null reply becomes the text "null" here, which fails parsing and leaves the
				// list empty.
				Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetLeaveType");

				Log.e("City Result", "-" + Result);

				try {
					JSONObject jObject = new JSONObject(Result);

					// Without ECOUNT the list stays empty with no message; an element missing a
					// field throws from getString, ending the loop with earlier rows kept.
					if (jObject.has("ECOUNT")) {

						JSONArray jArray = jObject.getJSONArray("ECOUNT");

						for (int i = 0; i < jArray.length(); i++) {

							JSONObject jsonObj = jArray.getJSONObject(i);

							HashMap<String, String> Item = new HashMap<String, String>();
							Item.put(Key_LId, jsonObj.getString(Key_LId));
							Item.put(Key_LeaveTypeName, jsonObj.getString(Key_LeaveTypeName));

							// Stored again under the adapter's keys with an empty text line, so
							// the name counts twice in the search's values.
							Item.put(Name_List_Adapter.Key_Name, jsonObj.getString(Key_LeaveTypeName));
							Item.put(Name_List_Adapter.Key_Text, "");

							TempArray.add(Item);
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

			// Running the search after the load applies text typed during loading to the new list.
			callSearch();
		}
	}
}
