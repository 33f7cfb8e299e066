/*
 * Shows the tours of one day. The date is read from TempData.map under "Date" and shown as day and
 * month. A background task copies the rows of TempData.dataArray whose tour date equals that date
 * into DataArray, which is then bound to a fresh Tour_List_Adapter. callData cancels any earlier
 * task before starting a new one, and onDestroy cancels the current one.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.MyAsync;

import java.util.ArrayList;
import java.util.HashMap;

public class Tour_details extends AppCompatActivity {
    TextView txtDay, txtMonthYear;
    ListView listView;
    DataAsync dataAsync;
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_details);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Tour Details");

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        txtDay = (TextView) findViewById(R.id.txtDay);
        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
        listView = (ListView) findViewById(R.id.listView);

        Log.e("Date1", "-" + TempData.map.get("Date"));
        Log.e("Date2", "-" + ConvertDate.ymdTOd(TempData.map.get("Date")));
        txtDay.setText(ConvertDate.ymdTOd(TempData.map.get("Date")));
        txtMonthYear.setText(ConvertDate.getMonthFromYMD(TempData.map.get("Date")));

        // Creating a task first gives callData and onDestroy a non-null task to check. callData
        // then cancels this unstarted one and runs a replacement, since an AsyncTask runs only
        // once.
        dataAsync = new DataAsync();
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list on each run, so a repeated load does not append to the previous rows;
            // an older adapter keeps its own list.
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        protected Void doInBackground(Void... params) {
            for (int i = 0; i < TempData.dataArray.size(); i++) {
                HashMap<String, String> map = TempData.dataArray.get(i);
                // An exact string comparison with no date parsing, so the row's date and the
                // selected date must be written in the same format to match.
                if (map.get(Tour_Activity.Key_TourDate).equals(TempData.map.get("Date"))) {
                    DataArray.add(map);
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // A new adapter for each load, bound to the filtered list; on a day with no matching
            // rows the list shows empty.
            Tour_List_Adapter tour_list_adapter = new Tour_List_Adapter(Tour_details.this, DataArray);

            tour_list_adapter.notifyDataSetChanged();
            listView.setAdapter(tour_list_adapter);
        }
    }
}
