/*
 * Lists one month's events for the logged-in user, fetched from the server. onCreate starts at the
 * current month and loads it. Tapping layMonthYear opens a picker whose Done button stores iMonth
 * and iYear, updates the label and reloads. callData replaces any running DataAsync, which posts
 * UID, Month and Year, turns each object of the reply's ECOUNT array into a map in DataArray, and
 * then binds a new Events_List_Adapter.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.GetJsonData;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventList extends AppCompatActivity {
    /**
     * Map keys shared with Events_List_Adapter, which reads each row's values under these names.
     */
    public static String Key_Id = "Id";
    public static String Key_Name = "Name";
    public static String Key_Type = "Type";
    public static String Key_EventName = "EventName";
    public static String Key_EventDate = "EventDate";
    /**
     * Replaced at the start of every load, so it only ever holds the rows of the latest request.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    ListView listView;
    RelativeLayout layMonthYear;
    TextView txtMonthYear;
    String[] months = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    /**
     * iMonth is 1-based (1 to 12), so the label uses months[iMonth - 1].
     */
    int iMonth = 0, iYear = 0;
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list);
        ((TextView) findViewById(R.id.txtTitle)).setText("Event List");
        ((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        layMonthYear = (RelativeLayout) findViewById(R.id.layMonthYear);
        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
        dataAsync = new DataAsync();
        layMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthYearPicker();
            }
        });
        Calendar c = Calendar.getInstance();
        iYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based: March gives 2, so iMonth becomes 3 and the label shows
        // months[2], "March".
        iMonth = c.get(Calendar.MONTH) + 1;
        txtMonthYear.setText(months[iMonth - 1] + " - " + iYear);
        callData();
    }

    public void monthYearPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.month_year_picker_dialog, null);
        builder.setTitle("Select Month Year");
        builder.setView(dialogView);
        final NumberPicker monthPicker = (NumberPicker) dialogView.findViewById(R.id.month_picker);
        final NumberPicker yearPicker = (NumberPicker) dialogView.findViewById(R.id.year_picker);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;
        // Only the current year up to 100 years ahead can be chosen, and since no value is set the
        // picker opens at its minimum, the current year.
        yearPicker.setMaxValue(year + 100);
        yearPicker.setMinValue(year);
        yearPicker.setWrapSelectorWheel(true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d("Year Pick", "onValueChange: ");
            }
        });
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setWrapSelectorWheel(true);
        // The picker always opens at today's month, not at the last chosen iMonth.
        monthPicker.setValue(month);
        // Twelve names for the values 1 to 12; value v is shown as the name at index v - 1.
        monthPicker.setDisplayedValues(new String[]{"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"});
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d("Year Pick", "onValueChange: ");
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e("Year Pick", "onClick: " + yearPicker.getValue());
                Log.e("Month Pick", "onClick: " + monthPicker.getValue());
                // Both values are stored before callData, because the background task reads iMonth
                // and iYear.
                iMonth = monthPicker.getValue();
                iYear = yearPicker.getValue();
                txtMonthYear.setText(months[monthPicker.getValue() - 1] + " - " + yearPicker.getValue());
                callData();
            }
        });
        // Cancel leaves iMonth, iYear and the label unchanged.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    public void callData() {
        // A new DataAsync is needed for each load because a task instance runs only once; the old
        // one is cancelled so a slower earlier reply cannot overwrite the new month.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A fresh list is made on the UI thread before the background work fills it, so the
            // adapter bound by the previous load keeps its own list.
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List params = new ArrayList<>();
                params.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                // Month is sent 1-based, as kept in iMonth.
                params.add(OB.SetData("Month", iMonth + ""));
                params.add(OB.SetData("Year", iYear + ""));
                Log.e("Event Para", "-" + params.toString());
                Result = "" + GetDataFromSVC.GetData("ED", params.toString(), "storeA_GetEventByMonth");
                Log.e("Event Result", "-" + Result);
                // A reply that is not valid JSON leaves DataArray empty; if parsing fails on the
                // third element, the first two rows stay.
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // With no ECOUNT key the list stays empty and an empty view is shown.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = GetJsonData.getData(jsonObjectTemp);
                            DataArray.add(map);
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
        protected void onPostExecute(Void aVoid) {
            // A failure while dismissing is only logged, so the adapter is still set below.
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter per load; an empty DataArray shows an empty list.
            Events_List_Adapter adapter = new Events_List_Adapter(EventList.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

}
