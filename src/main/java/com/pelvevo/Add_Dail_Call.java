/*
 * Runs the first screen of a daily call entry for the date in TempData.sDate. At creation a
 * background task copies any entry the server already holds for that date into MySession storage.
 * It also loads travel types into the spinner, from the server when online or from a cached copy
 * otherwise. setTopData then fills the form from the stored entry, or from TempData.map, and if
 * the date already has an entry the screen moves straight on to Add_Dail_Call2. Pickers return
 * route, area, station and work-with values through onActivityResult, and saving validates them,
 * writes every field to MySession and opens Add_Dail_Call2.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Dail_Call extends AppCompatActivity {

    TextView txtDate,txtKM,txtRoute,txtArea,txtWorkWith,txtStation,txtDA,txtTA;
    LinearLayout laySave, layRoute,layArea,layWorkWith,layStation;
    Spinner spnTravelType;
    EditText edRemark;
    ConnectionDetector cn;

    /**
     * Each picker launched from onCreate gets its own request code, so onActivityResult can tell
     * which picker returned.
     */
    int IntentRouteCode = 11,IntentAreaCode = 12,IntentStationCode = 13,IntentWorkWithCode = 14;

    CheckBox chkNightStay;

    /**
     * Selection state starts as empty strings, and checkTopData treats an empty ID as not chosen
     * yet; route and travel type values also feed calculateTA.
     */
    String sRemark = "", sRouteID = "", sRouteName = "", sRouteKm = "", sTravelType = "", sTravelTypeID = "", sTravelRate = "";
    String sAreaID = "", sAreaName = "", sStation = "", sStationId = "", sStationRate = "";
    String sUID = "", sUserName = "", sNightStay ="";

    /**
     * TravelTypeArray and TravelTypeArray_Name are parallel lists filled by RemarkAsync, so a
     * spinner position indexes both; index 0 is always the placeholder entry.
     */
    ArrayList<HashMap<String, String>> TravelTypeArray = new ArrayList<HashMap<String, String>>();
    ArrayList<String> TravelTypeArray_Name = new ArrayList<String>();

    /**
     * Holds the task that loads today's entry and the travel types; onDestroy and callRemark
     * cancel it before it is dropped.
     */
    RemarkAsync remarkAsync;
    /**
     * Shows at most two fraction digits, e.g. 37.5 prints as "37.5" and 0 as "0".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    public static  String share_IsNightStay = "IsNightStay";
    /**
     * MySession keys shared by three writers and readers: checkTopData saves the form under them,
     * RemarkAsync stores the server's entry under them, and setTopData reads them back.
     */
    public static  String share_Remark = "Remark", share_RouteID = "RouteID", share_RouteName = "RouteName",
            share_DataDate = "DataDate", share_RouteKm = "RouteKm", share_TravelType = "TravelType", share_TravelTypeID = "TravelTypeID", share_TravelRate = "TravelRate";
    public static  String share_AreaID = "AreaID",share_Area = "Area";
    public static  String  share_UserID = "UserID", share_UserName = "UserName";
    public static  String share_StationId = "StationId",share_Station = "Station", share_StationRate = "StationRate";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_dail_call);

        ((TextView)findViewById(R.id.txtTitle)).setText("Daily Call");
        ((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        cn = new ConnectionDetector(getApplicationContext());

        chkNightStay = (CheckBox) findViewById(R.id.chkNightStay);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtKM = (TextView) findViewById(R.id.txtKM);
        txtDA = (TextView) findViewById(R.id.txtDA);
        txtTA = (TextView) findViewById(R.id.txtTA);
        // The header shows the entry date converted by ConvertDate from the stored TempData.sDate
        // form.
        txtDate.setText("Entry On: "+  ConvertDate.yyTOdd2( TempData.sDate));

        laySave = (LinearLayout) findViewById(R.id.laySave);
        layRoute = (LinearLayout) findViewById(R.id.layRoute);
        layArea = (LinearLayout) findViewById(R.id.layArea);
        layWorkWith = (LinearLayout) findViewById(R.id.layWorkWith);
        layStation = (LinearLayout) findViewById(R.id.layStation);
        txtRoute = (TextView) findViewById(R.id.txtRoute);
        txtArea = (TextView) findViewById(R.id.txtArea);
        txtWorkWith = (TextView) findViewById(R.id.txtWorkWith);
        txtStation = (TextView) findViewById(R.id.txtStation);

        spnTravelType = (Spinner) findViewById(R.id.spnTravelType);
        edRemark = (EditText) findViewById(R.id.edRemark);

        layRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add_Dail_Call.this, route_Activity.class);
                startActivityForResult(intent, IntentRouteCode);
            }
        });

        // Creating an instance here keeps remarkAsync non-null, because callRemark and onDestroy
        // both dereference it before any task has run.
        remarkAsync = new RemarkAsync();

        layArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add_Dail_Call.this, RouteArea_Multi_Activity.class);
                startActivityForResult(intent, IntentAreaCode);
            }
        });

        layStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add_Dail_Call.this, Station_Activity.class);
                startActivityForResult(intent, IntentStationCode);
            }
        });

        layWorkWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add_Dail_Call.this, User_Activity.class);
                startActivityForResult(intent, IntentWorkWithCode);
            }
        });

        // Keeps the travel fields and the TA label in step with the spinner. The placeholder at
        // position 0 has no rate key, so choosing it sets sTravelRate to null and calculateTA
        // shows TA 0.
        spnTravelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    sTravelType = TravelTypeArray.get(i).get(TravelType_Activity.Key_TravelType);
                    sTravelTypeID = TravelTypeArray.get(i).get(TravelType_Activity.Key_TravelTypeId);
                    sTravelRate = TravelTypeArray.get(i).get(TravelType_Activity.Key_Rate);
                calculateTA();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // On a successful check the values are already saved to MySession, so the screen only
        // reports success and hands over to Add_Dail_Call2.
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkTopData()){
                    ToastMsg.mToastMsg(getApplicationContext(),"Successfully Saved",1);
                    MyIntent.Goto(Add_Dail_Call.this,Add_Dail_Call2.class);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });
        // Started only after every view is bound, because onPostExecute fills the spinner and
        // setTopData writes to the text views.
        callRemark();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!remarkAsync.isCancelled()) {
            remarkAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (remarkAsync.pd != null) remarkAsync.pd.dismiss();
    }

    /**
     * An AsyncTask instance can execute only once, so any running task is cancelled and a fresh
     * one is started through MyAsync.
     */
    public void callRemark() {
        if (!remarkAsync.isCancelled()) {
            remarkAsync.cancel(true);
        }
        remarkAsync = new RemarkAsync();
        MyAsync.callAsync(remarkAsync);
    }

    /**
     * Validates the form and, when it passes, persists every field under the current date; returns
     * false after showing a toast naming the first missing item.
     */
    public boolean checkTopData(){

        sRemark = edRemark.getText().toString();
        // Travel values are read again from the spinner's current position rather than trusted
        // from the selection listener.
        sTravelType = TravelTypeArray.get(spnTravelType.getSelectedItemPosition()).get(TravelType_Activity.Key_TravelType);
        sTravelTypeID = TravelTypeArray.get(spnTravelType.getSelectedItemPosition()).get(TravelType_Activity.Key_TravelTypeId);
        sTravelRate = TravelTypeArray.get(spnTravelType.getSelectedItemPosition()).get(TravelType_Activity.Key_Rate);

        // Route, area, station and travel type are checked in that order, and each is required;
        // remark, work-with and night stay may be left empty.
        if(sRouteID.equals("")){
            ToastMsg.mToastMsg(getApplicationContext(),"Please Select Route",1);
            return false;
        }else if(sAreaID.equals("")){
            ToastMsg.mToastMsg(getApplicationContext(),"Please Select Area",1);
            return false;
        }else if(sStationId.equals("")){
            ToastMsg.mToastMsg(getApplicationContext(),"Please Select Station",1);
            return false;
        }else if (spnTravelType.getSelectedItemPosition() == 0) {
            ToastMsg.mToastMsg(getApplicationContext(),"Please Select Travel Type",1);
            return false;
        }

        // Night stay is stored as the text "true" or "false", which setTopData turns back into the
        // checkbox state.
        if(chkNightStay.isChecked()){
            sNightStay = "true";
        }else{
            sNightStay = "false";
        }

        if(!sRouteID.equals("") &&
                !sAreaID.equals("") &&
                !sStationId.equals("") &&  spnTravelType.getSelectedItemPosition() != 0 ){
            // Every value is written with TempData.sDate as the last argument, the same date
            // setTopData reads with. share_DataDate records which date the saved set belongs to.
            MySession.set(getApplicationContext(),share_Remark,sRemark, TempData.sDate);
            MySession.set(getApplicationContext(),share_TravelType,sTravelType, TempData.sDate);
            MySession.set(getApplicationContext(),share_TravelTypeID,sTravelTypeID, TempData.sDate);
            MySession.set(getApplicationContext(),share_TravelRate,sTravelRate, TempData.sDate);
            MySession.set(getApplicationContext(),share_RouteID,sRouteID, TempData.sDate);
            MySession.set(getApplicationContext(),share_RouteName,sRouteName, TempData.sDate);
            MySession.set(getApplicationContext(),share_RouteKm,sRouteKm, TempData.sDate);
            MySession.set(getApplicationContext(),share_AreaID,sAreaID, TempData.sDate);
            MySession.set(getApplicationContext(),share_Area,sAreaName, TempData.sDate);
            MySession.set(getApplicationContext(),share_UserID,sUID, TempData.sDate);
            MySession.set(getApplicationContext(),share_UserName,sUserName, TempData.sDate);
            MySession.set(getApplicationContext(),share_StationId,sStationId, TempData.sDate);
            MySession.set(getApplicationContext(),share_StationRate,sStationRate, TempData.sDate);
            MySession.set(getApplicationContext(),share_Station,sStation, TempData.sDate);
            MySession.set(getApplicationContext(), share_DataDate, TempData.sDate, TempData.sDate);
            MySession.set(getApplicationContext(),share_IsNightStay,sNightStay, TempData.sDate);
        }
        return  true;
    }

    /**
     * Restores the form from the values stored for the current date, then falls back to
     * TempData.map for route and area. It finishes by republishing the route to TempData and
     * recomputing TA.
     */
    public void setTopData() {
        // Stored values are used only when their saved DataDate equals the current date, so data
        // saved for another date is not shown.
        if (TempData.sDate.equals(MySession.get(getApplicationContext(), share_DataDate, TempData.sDate))) {
            sRemark = MySession.get(getApplicationContext(), share_Remark, TempData.sDate);
            edRemark.setText(sRemark);

            sRouteID = MySession.get(getApplicationContext(), share_RouteID, TempData.sDate);
            sRouteName = MySession.get(getApplicationContext(), share_RouteName, TempData.sDate);
            sRouteKm = MySession.get(getApplicationContext(), share_RouteKm, TempData.sDate);

            txtRoute.setText(sRouteName);
            txtKM.setText("Km: "+ sRouteKm);

            Log.e("sRouteID", "-" + sRouteID);
            Log.e("sRouteName", "-" + sRouteName);
            Log.e("sRouteKm", "-" + sRouteKm);
            sAreaID = MySession.get(getApplicationContext(), share_AreaID, TempData.sDate);
            sAreaName = MySession.get(getApplicationContext(), share_Area, TempData.sDate);

            txtArea.setText(sAreaName.replaceAll("#",", "));
            Log.e("sAreaName", "-" + sAreaName);
            sUID = MySession.get(getApplicationContext(), share_UserID, TempData.sDate);
            sUserName = MySession.get(getApplicationContext(), share_UserName, TempData.sDate);
            txtWorkWith.setText(sUserName);

            sStationId = MySession.get(getApplicationContext(), share_StationId, TempData.sDate);
            sStationRate = MySession.get(getApplicationContext(), share_StationRate, TempData.sDate);
            sStation = MySession.get(getApplicationContext(), share_Station, TempData.sDate);
            txtStation.setText(sStation);
            txtDA.setText("₹: "+sStationRate);

            sTravelType = MySession.get(getApplicationContext(), share_TravelType, TempData.sDate);
            sTravelTypeID = MySession.get(getApplicationContext(), share_TravelTypeID, TempData.sDate);
            sTravelRate = MySession.get(getApplicationContext(), share_TravelRate, TempData.sDate);

            sNightStay = MySession.get(getApplicationContext(), share_IsNightStay, TempData.sDate);

            // Accepts "1" or "true" in any case, because the value may come from this screen
            // ("true"/"false") or from the server's NightStation field as stored by RemarkAsync.
            if(sNightStay.equals("1") || sNightStay.toLowerCase().equals("true")){
                chkNightStay.setChecked(true);
            }else{
                chkNightStay.setChecked(false);
            }

            // Selects the spinner row whose travel type ID matches the stored one. If no row
            // matches, the selection is left unchanged.
            for (int i = 0; i < TravelTypeArray.size(); i++) {
                if (sTravelTypeID.equals(TravelTypeArray.get(i).get(TravelType_Activity.Key_TravelTypeId))) {
                    spnTravelType.setSelection(i);
                    break;
                }
            }
        }

        // Route falls back to TempData.map only when no stored route exists. "" + null gives the
        // text "null", which is why that string is rejected as well as the empty one.
        if (sRouteID.equals("")) {
            Log.e("map", "_________" + TempData.map.toString());
            String sRoutID = "" + TempData.map.get(DailyCall_Activity.Key_RootId);
            String sRoutName = "" + TempData.map.get(DailyCall_Activity.Key_RootName);
            String sRoutKm = "" + TempData.map.get(DailyCall_Activity.Key_KMs);
            if (!sRoutID.equals("") && !sRoutID.toLowerCase().equals("null")) {
                sRouteID = sRoutID;
                sRouteName = sRoutName;
                txtRoute.setText(sRoutName);
                sRouteKm = sRoutKm;
                txtKM.setText("Km: " + sRouteKm);
            }
        }
        // Area uses the same fallback and "null" check as route. Area names join several names
        // with '#', shown here as a comma list.
        if (sAreaID.equals("")) {
            String AreaId = "" + TempData.map.get(DailyCall_Activity.Key_AreaId);
            String sAreaName1 = "" + TempData.map.get(DailyCall_Activity.Key_AreaName);
            if (!AreaId.equals("") && !AreaId.toLowerCase().equals("null")) {
                sAreaID = AreaId;
                sAreaName = sAreaName1;
                txtArea.setText(sAreaName.replaceAll("#", ", "));
            }
        }
        // Publishes the resolved route through TempData after both the stored and the fallback
        // paths have run.
        TempData.sRoutID = sRouteID;
        TempData.sRoutName = sRouteName;
        TempData.sRoutKm = sRouteKm;

        calculateTA();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are applied only for RESULT_OK, so backing out of a picker keeps the earlier
        // choice.
        if (requestCode == IntentRouteCode) {
            if (resultCode == RESULT_OK) {
                sRouteID = data.getStringExtra(route_Activity.Key_RootId);
                sRouteName = data.getStringExtra(route_Activity.Key_RootName);
                sRouteKm = data.getStringExtra(route_Activity.Key_KMs);

                txtRoute.setText(sRouteName);
                // Picking a new route clears the area, so checkTopData refuses to save until an
                // area is chosen again.
                sAreaID = "";
                sAreaName = "";
                txtArea.setText("Select Area");
                txtKM.setText("Kms: "+sRouteKm);
                // Route kilometres changed, so TA is recomputed. Station results update only the
                // DA label, and area or work-with results trigger no recalculation.
                calculateTA();

            }
        } else if (requestCode == IntentAreaCode) {
            if (resultCode == RESULT_OK) {
                sAreaID = data.getStringExtra(Area_Activity.Key_AreaId);
                sAreaName = data.getStringExtra(Area_Activity.Key_AreaName);
                // The multi-area picker returns names joined with '#', shown as a comma list, e.g.
                // "A#B" becomes "A, B".
                txtArea.setText(sAreaName.replaceAll("#",", "));
            }
        } else if (requestCode == IntentStationCode) {
            if (resultCode == RESULT_OK) {
                sStation = data.getStringExtra(Station_Activity.Key_Station);
                sStationId = data.getStringExtra(Station_Activity.Key_StationId);
                sStationRate = data.getStringExtra(Station_Activity.Key_Rate);

                txtStation.setText(sStation);
                txtDA.setText("DA: ₹"+sStationRate);
            }
        }  else if (requestCode == IntentWorkWithCode) {
            if (resultCode == RESULT_OK) {
                sUID = data.getStringExtra(User_Activity.Key_UID);
                sUserName = data.getStringExtra(User_Activity.Key_UserName);
                txtWorkWith.setText(sUserName);

            }
        }

    }

    /**
     * TA is route kilometres times the travel type rate, e.g. "12.5" km at rate "3" gives "TA:
     * ₹37.5". A value that cannot be parsed, or a null from the placeholder row, leaves that
     * factor at 0, so TA shows 0.
     */
    public void calculateTA(){
        float fkm = 0.0f;
        try {
            fkm = Float.parseFloat(sRouteKm);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        float fRate = 0.0f;
        try {
            fRate = Float.parseFloat(sTravelRate);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        float fTA = fkm * fRate;

        txtTA.setText("TA: ₹"+decimalFormat.format(fTA));
    }

    /**
     * Loads data off the main thread while a blocking progress dialog is shown. doInBackground
     * fills MySession and the travel type lists, and onPostExecute binds them to the UI.
     */
    private class RemarkAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Add_Dail_Call.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, so it stays until onPostExecute or
            // onDestroy closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                    // Asks the server for the call already recorded for this user on
                    // TempData.sDate.
                    List<OB> nvp_TodayRemark = new ArrayList<OB>();
                    nvp_TodayRemark.add(OB.SetData("UID",
                            MySession.getLogin(getApplicationContext(),
                                    Login.Key_UID)));
                    nvp_TodayRemark.add(OB.SetData("Date",
                            TempData.sDate));
                Log.e("Today Para", "-" + nvp_TodayRemark.toString());
                String TodayHistory = "" + GetDataFromSVC.GetData("ED",
                        nvp_TodayRemark.toString(), "storeA_GetTodayCall");

                Log.e("TodayHistory Result", "-" + TodayHistory);
                try {
                    // Each record in the ECOUNT array is copied field by field into MySession
                    // under the current date, so when there are several records the last one wins.
                    // A reply that is not valid JSON leaves the stored values untouched.
                    JSONObject obj = new JSONObject(TodayHistory);
                    if (obj.has("ECOUNT")) {
                        JSONArray list = obj.getJSONArray("ECOUNT");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            MySession.set(getApplicationContext(),share_Remark,
                                    object.getString("Remark"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_TravelType,
                                    object.getString("TravelTypeName"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_TravelTypeID,
                                    object.getString("TravelType"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_TravelRate,
                                    object.getString("TravelRate"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_RouteID,
                                    object.getString("RootId"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_RouteName,
                                    object.getString("RootName"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_RouteKm,
                                    object.getString("Kms"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_AreaID,
                                    object.getString("AreaId"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_Area,
                                    object.getString("AreaName"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_UserID,
                                    object.getString("WorkWithId"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_UserName,
                                    object.getString("WorkWith"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_StationId,
                                    object.getString("Station"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_StationRate,
                                    object.getString("StationRate"), TempData.sDate);
                            MySession.set(getApplicationContext(),share_Station,
                                    object.getString("StationName"), TempData.sDate);
                            // DataDate is set to the current date. This mark later makes
                            // setTopData restore these values and makes onPostExecute skip ahead
                            // to Add_Dail_Call2.
                            MySession.set(getApplicationContext(), share_DataDate,
                                    TempData.sDate, TempData.sDate);
                            MySession.set(getApplicationContext(),share_IsNightStay,
                                    object.getString("NightStation"), TempData.sDate);

                        }
                    }

                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The placeholder row is added before the fetch and outside its try block, so the
                // spinner always has it at index 0 even when loading fails. checkTopData rejects
                // that position.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TravelType_Activity.Key_TravelTypeId, "");
                map.put(TravelType_Activity.Key_TravelType, "");
                TravelTypeArray.add(map);
                TravelTypeArray_Name.add("Select Travel Type");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                String TravelTypeResult = "";
                // When online, a fresh list is fetched and cached only if it contains the travel
                // type ID field. When offline, the last cached reply is used instead, so a fetch
                // failure leaves the earlier cache in place.
                if (cn.isConnectingToInternet()) {
                    List<OB> nvp = new ArrayList<OB>();
                    nvp.add(OB.SetData("UID",
                            MySession.getLogin(getApplicationContext(),
                                    Login.Key_UID)));
                    TravelTypeResult = "" + GetDataFromSVC.GetData("ED",
                            nvp.toString(), "storeA_GetTravelType");
                    if(TravelTypeResult.contains(TravelType_Activity.Key_TravelTypeId)){
                        MySession.setResult(getApplicationContext(), TravelTypeResult,"TravelTypeResult");
                    }
                }else{
                    TravelTypeResult = MySession.getResult(getApplicationContext(),"TravelTypeResult");
                }

                Log.e("TravelType Result", "-" + TravelTypeResult);
                try {
                    JSONObject obj = new JSONObject(TravelTypeResult);
                    if (obj.has("ECOUNT")) {
                        JSONArray list = obj.getJSONArray("ECOUNT");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Each travel type fills both lists at the same index: the map keeps
                            // ID, name and rate for lookups, and the name list feeds the spinner
                            // labels.
                            map.put(TravelType_Activity.Key_TravelTypeId, object.getString(TravelType_Activity.Key_TravelTypeId));
                            map.put(TravelType_Activity.Key_TravelType, object.getString(TravelType_Activity.Key_TravelType));
                            map.put(TravelType_Activity.Key_Rate, object.getString(TravelType_Activity.Key_Rate));
                            TravelTypeArray.add(map);
                            TravelTypeArray_Name.add(object.getString(TravelType_Activity.Key_TravelType));
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after loading. The dialog is closed first, then the spinner
            // gets its adapter.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The adapter is built over TravelTypeArray_Name, so spinner positions match
            // TravelTypeArray indexes used by the listener and checkTopData.
            ArrayAdapter<String> ad = new ArrayAdapter<String>(Add_Dail_Call.this,
                    R.layout.spinner_text, TravelTypeArray_Name);
            ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnTravelType.setAdapter(ad);

            Log.e("sRouteKm", "===========First");
            // setTopData must run after the adapter is set, because its search for the stored
            // travel type selects a spinner position.
            setTopData();

            // today's entry is already stored, so continue to the next step
            if (TempData.sDate.equals(MySession.get(getApplicationContext(), share_DataDate, TempData.sDate))) {
                MyIntent.Goto(Add_Dail_Call.this,Add_Dail_Call2.class);
                finish();
                overridePendingTransition(0,0);
            }

        }
    }


}
