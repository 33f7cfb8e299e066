/*
 * Shows a searchable, filterable list of doctors for the logged-in user, loaded from a session
 * cache or a remote service. DataAsync fills TempArray with every doctor and fills the category
 * spinner, then starts SearchAsync. SearchAsync copies into DataArray the rows that pass the
 * search text and the city, area, speciality, qualification and category filters, and the list
 * adapter is built from DataArray. On the first load a cached response can be shown at once while
 * OnlineDataAsync refreshes both caches in the background. The filter values come back from picker
 * activities through onActivityResult, and a tapped row is either returned to the caller or
 * opened, depending on TempData.isClose.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.ConnectionDetector;
import com.utils.GetDataFromSVC;
import com.utils.GetJsonData;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor_Activity extends AppCompatActivity
{
    /**
     * Used as map keys when reading doctor rows and as JSON field names when parsing categories.
     * The presence of "DocId" in a response is also the test that it holds doctor data, and
     * Key_DocId and Key_Name double as the result extras.
     */
    public static String Key_DocId="DocId",Key_Name="Name",Key_SurName="SurName",Key_FirstName="FirstName",Key_LastName="LastName",Key_Gender="Gender";
    public static String Key_BirthDate="BirthDate",Key_Address="Address",Key_Pincode="Pincode",Key_CityName="CityName",Key_AreaName="AreaName";
    public static String Key_MobileNo="MobileNo",Key_EmailId="EmailId",Key_Speciality="Speciality",Key_Qualification="Qualification",Key_ImagePath="ImagePath";
    public static String Key_CityId="CityId",Key_AreaId="AreaId",Key_SplId="SplId",Key_QuaId="QuaId1";
    public static String Key_CHospitalName="CHospitalName",Key_CHospitalAddress="CHospitalAddress",Key_CHospitalNo="CHospitalNo",Key_CHospitalOpenDate="CHospitalOpenDate";
    public static String Key_RegNo="RegNo",Key_Speciality1="Speciality1",Key_Ethical="Ethical",Key_MedicalDate="MedicalDate";
    public static String Key_RefIntitution="RefIntitution",Key_RefPotential="RefPotential",Key_RefReason="RefReason";

    public static String Key_CategoryId="CategoryId",Key_CategoryName="CategoryName";

    /**
     * The filter panel (layFilter) starts hidden and is shown or hidden through isVisible.
     */
    LinearLayout layHeader;
    ImageView imgFilter;
    ListView listView;
    EditText edSearch;
    Spinner spnCategory;

    TextView txtArea,txtQualification,txtSpeciality,txtCity;

    LinearLayout laySpeciality,layQualification,layCity,layArea,layClear,layFilter,laySearchNow;

    FloatingActionButton fabAdd;

    DataAsync dataAsync;
    SearchAsync searchAsync;
    OnlineDataAsync onlineDataAsync;

    ConnectionDetector cn;

    /**
     * TempArray holds every loaded doctor. DataArray holds only the rows kept by the last
     * completed search, so list positions index into DataArray, not TempArray.
     */
    ArrayList<HashMap<String,String>> TempArray=new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String,String>> DataArray=new ArrayList<HashMap<String, String>>();
    String sSearch="";

    /**
     * Both lists are filled in step and both start with the "All Category" placeholder, so a
     * spinner position is also an index into CatTypeArray.
     */
    ArrayList<HashMap<String,String>> CatTypeArray=new ArrayList<HashMap<String, String>>();
    ArrayList<String> CatTypeArray_name=new ArrayList<String>();

    /**
     * An empty string means that filter is off. SearchAsync compares names only. Of the IDs, only
     * sCityID is read, both to switch the city filter on and to allow the area picker.
     */
    String sCity="",sCityID="",sAreaID="",sAreaName="";
    String sSplId="",sSpeciality="";String sQuaId="",sQualification="";
    String sCategoryName="",sCategoryId="";

    /**
     * Request codes that let onActivityResult tell which picker answered.
     */
    int IntentCityCode=11,IntentAreaCode=12,IntentSpecialityCode=13,IntentQualificationCode=14;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_activity);

        TextView txtTitle=findViewById(R.id.txtTitle);
        txtTitle.setText("Doctor");

        ImageView imgLeft=findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                overridePendingTransition(0,0);
            }
        });

        // selectedMap is static, so it is emptied here to drop any row left from an earlier edit.
        selectedMap=new HashMap<>();
        cn=new ConnectionDetector(getApplicationContext());

        imgFilter=findViewById(R.id.imgFilter);
        listView=findViewById(R.id.listView);
        layHeader=findViewById(R.id.layHeader);
        edSearch=findViewById(R.id.edSearch);
        spnCategory=findViewById(R.id.spnCategory);

        laySpeciality=findViewById(R.id.laySpeciality);
        layQualification=findViewById(R.id.layQualification);
        layCity=findViewById(R.id.layCity);
        layArea=findViewById(R.id.layArea);
        layClear=findViewById(R.id.layClear);
        layFilter=findViewById(R.id.layFilter);
        laySearchNow=findViewById(R.id.laySearchNow);

        txtSpeciality=findViewById(R.id.txtSpeciality);
        txtQualification=findViewById(R.id.txtQualification);
        txtCity=findViewById(R.id.txtCity);
        txtArea=findViewById(R.id.txtArea);

        fabAdd=findViewById(R.id.fabAdd);

        // Initial instances let the isCancelled checks in the call methods and onDestroy always
        // find a task. Cancelling one that was never started only marks it cancelled.
        dataAsync=new DataAsync();
        searchAsync=new SearchAsync();
        onlineDataAsync=new OnlineDataAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Each keystroke starts a new search and cancels the previous one, so only the
                // newest text's result reaches the list.
                sSearch=edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // With TempData.isClose set, this screen acts as a picker: it returns the tapped
                // doctor's DocId and Name and closes. Otherwise the row goes into TempData.map and
                // the reference screen opens. Position i indexes DataArray because the adapter was
                // built from it.
                if(TempData.isClose)
                {
                    Intent intent=new Intent();
                    intent.putExtra(Key_DocId,DataArray.get(i).get(Key_DocId));
                    intent.putExtra(Key_Name,DataArray.get(i).get(Key_Name));

                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    TempData.map=DataArray.get(i);
                    MyIntent.Goto(Doctor_Activity.this,Refrence_Pationt_Activity.class);
                }

            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // isRefresh makes onStart reload the list after returning from Add_Doctor.
                // selectedMap is emptied so no row from an earlier edit stays in it.
                isRefresh=true;
                selectedMap=new HashMap<>();
                MyIntent.Goto(Doctor_Activity.this,Add_Doctor.class);
            }
        });

        layCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(Doctor_Activity.this,City_Activity.class);
                startActivityForResult(intent, IntentCityCode);
            }
        });

        layArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The area picker opens only once a city has been chosen. The literal string
                // "null" counts as no city.
                if(sCityID.equals("") || sCityID.equals("null"))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select City",1);
                }
                else
                {
                    Intent intent=new Intent(Doctor_Activity.this,Area_Activity.class);
                    startActivityForResult(intent, IntentAreaCode);
                }
            }
        });

        laySpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(Doctor_Activity.this,Speciality_Activity.class);
                startActivityForResult(intent, IntentSpecialityCode);
            }
        });

        layQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(Doctor_Activity.this,Qualification_Activity.class);
                startActivityForResult(intent, IntentQualificationCode);
            }
        });

        layClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // clear() leaves sSearch and the search box alone, so the rerun search still
                // applies the typed text.
                clear();
                callSearch();
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // isVisible mirrors the panel's visibility, so each tap flips it.
                if(isVisible)
                {
                    isVisible=false;
                    layFilter.setVisibility(View.GONE);
                }
                else
                {
                    isVisible=true;
                    layFilter.setVisibility(View.VISIBLE);
                }
            }
        });

        laySearchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                isVisible=false;
                layFilter.setVisibility(View.GONE);

                // Position 0 is the placeholder with an empty map, so choosing it switches the
                // category filter off. The spinner choice takes effect only here, not when the
                // spinner itself changes.
                if(spnCategory.getSelectedItemPosition()==0)
                {
                    sCategoryId="";
                    sCategoryName="";
                }
                else
                {
                    sCategoryId=CatTypeArray.get(spnCategory.getSelectedItemPosition()).get(Key_CategoryId);
                    sCategoryName=CatTypeArray.get(spnCategory.getSelectedItemPosition()).get(Key_CategoryName);
                }

                callSearch();
            }
        });

        // clear() runs before the area preset below, so the preset survives. sCityID stays empty,
        // which keeps the city filter off. If the preset holds '#'-separated names, it selects
        // several areas in SearchAsync.
        clear();

        sAreaID=TempData.dAreaId;sAreaName=TempData.dAreaName;
        if(!sAreaName.equals(""))
        {
            txtArea.setText(sAreaName);
        }
    }

    /**
     * Starts true so the first onStart loads data. fabAdd and callEdit set it again so the list
     * reloads after returning from Add_Doctor, while returning from other screens keeps the
     * current list and filters.
     */
    boolean isRefresh=true;
    @Override
    public void onStart() {
        super.onStart();
        if(isRefresh==true)
        {
            isRefresh=false;

            callData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the tasks stops their onPostExecute from touching views of a destroyed
        // activity.
        if(dataAsync.isCancelled()==false){dataAsync.cancel(true);}
        if(searchAsync.isCancelled()==false){searchAsync.cancel(true);}
        if(onlineDataAsync.isCancelled()==false){onlineDataAsync.cancel(true);}
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    /**
     * An AsyncTask instance can run only once, so each call cancels the running task and hands a
     * fresh one to MyAsync.callAsync.
     */
    public void callData()
    {
        if(dataAsync.isCancelled()==false){dataAsync.cancel(true);}
        dataAsync=new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callOnlineData()
    {
        if(onlineDataAsync.isCancelled()==false){onlineDataAsync.cancel(true);}
        onlineDataAsync=new OnlineDataAsync();
        MyAsync.callAsync(onlineDataAsync);
    }

    public void callSearch()
    {
        if(searchAsync.isCancelled()==false){searchAsync.cancel(true);}
        searchAsync=new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Resets every filter to "All …", hides the panel and selects the spinner's first item. The
     * search text is left as it is.
     */
    public void clear()
    {
        spnCategory.setSelection(0);
        isVisible=false;
        layFilter.setVisibility(View.GONE);

        sCityID="";sCity="";
        txtCity.setText("All City");

        sAreaID="";sAreaName="";
        txtArea.setText("All Area");

        sSplId="";sSpeciality="";
        txtSpeciality.setText("All Speciality");

        sQuaId="";sQualification="";
        txtQualification.setText("All Qualification");

        sCategoryId="";sCategoryName="";
    }


    /**
     * Public static, so the row stored by callEdit stays reachable from other classes after this
     * activity moves on.
     */
    public static HashMap<String,String> selectedMap=new HashMap<String, String>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A new city resets the area to "All Area". Results with any other resultCode, such as a
        // cancelled picker, change nothing. None of these branches reruns the search; the new
        // filters apply at the next search, for example from "Search Now".
        if (requestCode==IntentCityCode && resultCode==RESULT_OK)
        {
            sCityID=data.getStringExtra(City_Activity.Key_CityId);
            sCity=data.getStringExtra(City_Activity.Key_CityName);
            txtCity.setText(sCity);

            sAreaID="";sAreaName="";
            txtArea.setText("All Area");
        }
        else if (requestCode==IntentAreaCode && resultCode==RESULT_OK)
        {
            sAreaID=data.getStringExtra(Area_Activity.Key_AreaId);
            sAreaName=data.getStringExtra(Area_Activity.Key_AreaName);
            txtArea.setText(sAreaName);
        }
        else if (requestCode==IntentSpecialityCode && resultCode==RESULT_OK)
        {
            sSplId=data.getStringExtra(Speciality_Activity.Key_SplId);
            sSpeciality=data.getStringExtra(Speciality_Activity.Key_Speciality);
            txtSpeciality.setText(sSpeciality);
        }
        else if (requestCode==IntentQualificationCode && resultCode==RESULT_OK)
        {
            sQuaId=data.getStringExtra(Qualification_Activity.Key_QuaId);
            sQualification=data.getStringExtra(Qualification_Activity.Key_Qualification);
            // Several qualifications arrive joined by '#'. The label shows them comma-separated,
            // while sQualification keeps the '#' that SearchAsync splits on.
            txtQualification.setText(sQualification.replaceAll("#", ", "));
        }
    }


    private class DataAsync extends AsyncTask<Void,Void,Void>
    {
        /**
         * Kept as a field so onDestroy can dismiss it when the task is cancelled.
         */
        ProgressDialog pd;
        String Result="";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd=new ProgressDialog(Doctor_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The lists are replaced, not cleared, so a SearchAsync still looping over the old
            // TempArray is not disturbed. Searches that start during the load see empty lists.
            TempArray= new ArrayList<HashMap<String, String>>();
            DataArray= new ArrayList<HashMap<String, String>>();
            CatTypeArray=new ArrayList<HashMap<String, String>>();
            CatTypeArray_name=new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // When online, the service is called unless this is the first load and the cache
                // already holds a result containing "DocId". When offline, the cache is used as
                // is. For example, on the first open with a filled cache, no request is made here
                // and OnlineDataAsync refreshes the cache afterwards.
                boolean isAPICall=true;

                if (cn.isConnectingToInternet())
                {
                    // On the first call a cached result is used when available
                    if(isFirstCall==true)
                    {
                        Result=MySession.getResult(getApplicationContext(),"DoctorResult");
                        if(!(Result.contains(Key_DocId)))
                        {
                            isAPICall=true;
                        }
                        else
                        {
                            isAPICall=false;
                        }
                    }

                    if(isAPICall==true)
                    {
                        List param = new ArrayList();
                        param.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                        Log.e("DoctorMy Para", "-" + param.toString());

                        Result = "" + GetDataFromSVC.GetData("ED", param.toString(), "storeA_GetDoctorUIDDoc");
                        Log.e("Doctor On Result", "-" + Result);

                        // Only a response containing "DocId" is cached, so an error or empty reply
                        // never overwrites a good cache, though it is still parsed below.
                        if (Result.contains(Key_DocId))
                        {
                            MySession.setResult(getApplicationContext(), Result, "DoctorResult");
                        }
                    }
                }
                else
                {
                    Result=MySession.getResult(getApplicationContext(),"DoctorResult");
                }

                Log.e("Doctor Result","-"+Result);
                // An exception anywhere in this block leaves TempArray as the empty list from
                // onPreExecute, and the category block below still runs.
                TempArray= GetJsonData.getData(Result,"ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try
            {
                // The same cache-or-service choice as above, now for categories, reusing Result.
                boolean isAPICall=true;
                if (cn.isConnectingToInternet())
                {
                    if(isFirstCall==true)
                    {
                        Result=MySession.getResult(getApplicationContext(),"DoctorCategory");
                        if(!(Result.contains(Key_CategoryId)))
                        {
                            isAPICall=true;
                        }
                        else
                        {
                            isAPICall=false;
                        }
                    }

                    if(isAPICall==true)
                    {
                        Result= "" + GetDataFromSVC.GetData("ED", null, "storeA_GetCategory");
                        Log.e("Cat On Result", "-" + Result);
                        if (Result.contains(Key_CategoryId))
                        {
                            MySession.setResult(getApplicationContext(), Result, "DoctorCategory");
                        }
                    }
                }
                else
                {
                    Result=MySession.getResult(getApplicationContext(),"DoctorCategory");
                }

                Log.e("Cat Result","-"+Result);

                JSONObject jsonObject = null;
                try
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The placeholder is added before parsing, so it sits at position 0 even when
                    // the response has no ECOUNT array or fails to parse.
                    CatTypeArray_name.add("All Category");
                    CatTypeArray.add(map);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT"))
                    {
                        JSONArray ECOUNT = jsonObject.getJSONArray("ECOUNT");
                        // A missing field makes getString throw before either list grows, so the
                        // two lists stay aligned. The entries read before the failure are kept.
                        for (int i = 0; i < ECOUNT.length(); i++)
                        {
                            JSONObject jsonObject1 = ECOUNT.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_CategoryId, jsonObject1.getString(Key_CategoryId));
                            map.put(Key_CategoryName, jsonObject1.getString(Key_CategoryName));
                            CatTypeArray_name.add(jsonObject1.getString(Key_CategoryName));

                            CatTypeArray.add(map);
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
        protected void onPostExecute(Void aVoid)
        {
            if(pd.isShowing()){pd.dismiss();}

            // sCategoryId and sCategoryName are not touched here, so the search below still uses
            // the last applied category against the reloaded TempArray.
            ArrayAdapter arrayAdapter=new ArrayAdapter(Doctor_Activity.this,R.layout.spinner_text,CatTypeArray_name);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCategory.setAdapter(arrayAdapter);
            callSearch();

            // Runs only after the first load. The refreshed caches are shown only when a later
            // DataAsync reads them, and with isFirstCall false, later loads always call the
            // service when online.
            if(isFirstCall==true)
            {
                callOnlineData();
                isFirstCall=false;
            }
        }
    }
    /**
     * Refreshes the doctor and category caches and touches no views. Its result reaches the screen
     * only through the session cache.
     */
    private class OnlineDataAsync extends AsyncTask<Void,Void,Void>
    {
        String Result="";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Same request as DataAsync's. A reply without "DocId" leaves the cache unchanged.
                if (cn.isConnectingToInternet())
                {
                    List param = new ArrayList();
                    param.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    Log.e("DoctorMy Para", "-" + param.toString());

                    Result = "" + GetDataFromSVC.GetData("ED", param.toString(), "storeA_GetDoctorUIDDoc");
                    if (Result.contains(Key_DocId))
                    {
                        MySession.setResult(getApplicationContext(), Result, "DoctorResult");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try
            {
                // This request runs without the connectivity check. Any failure is caught, and the
                // category cache is written only when the reply contains "CategoryId".
                Result= "" + GetDataFromSVC.GetData("ED", null, "storeA_GetCategory");
                Log.e("Cat Result", "-" + Result);
                if (Result.contains(Key_CategoryId))
                {
                    MySession.setResult(getApplicationContext(), Result, "DoctorCategory");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {

        }
    }

    private class SearchAsync extends AsyncTask<Void,Void,Void>
    {
        /**
         * Built off the UI thread and published to DataArray only in onPostExecute.
         */
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rows = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // The loop reads TempArray and filter fields that the UI thread can change
                // meanwhile. A newer search cancels this one, so its rows are then dropped.
                for(int i=0;i<TempArray.size();i++)
                {
                    HashMap<String,String> map=TempArray.get(i);
                    // A row is kept only if the search text matches and all five filters pass. An
                    // empty search text matches every row, and matching is case-insensitive
                    // substring search.
                    boolean isAdd=false;

                    // The search text is matched against the row's values, not its key names.
                    if(map.values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals(""))
                    {
                        // Each flag is set when its filter is off or matches. For example, city
                        // "Surat" also accepts a row whose city is "Surat East".
                        boolean isCity=false,isArea=false,isSpeciality=false,isQualification=false;
                        boolean isCategory=false;

                        // sCityID decides whether the city filter is on, but the comparison uses
                        // the city name sCity.
                        if(sCityID.equals("")){isCity=true;}
                        else
                        {
                            if (map.get(Key_CityName).toLowerCase().contains(sCity.toLowerCase())) {
                                isCity = true;
                            }
                        }

                        // The area filter checks names only, not IDs. The whole selection is tried
                        // first, then each comma- or '#'-separated part. For example, "Paldi,Vasna"
                        // or the day's "Paldi#Vasna" accepts a row whose area contains "Vasna".
                        if(sAreaName.equals("")){isArea=true;}
                        else
                        {
                            if (map.get(Key_AreaName).toLowerCase().contains(sAreaName.toLowerCase())) {
                                isArea = true;
                            }
                            else
                            {
                                // Several areas may be selected, separated by commas, or by '#' as
                                // the day's areas come from RouteArea_Multi_Activity
                                if(sAreaName.contains(",") || sAreaName.contains("#"))
                                {
                                    String[] splArea=sAreaName.split("[,#]");
                                    String sVArea="";
                                    for(int ai=0;ai<splArea.length;ai++)
                                    {
                                        sVArea=splArea[ai];
                                        if (map.get(Key_AreaName).toLowerCase().contains(sVArea.toLowerCase())) {
                                            isArea = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Compares the speciality name, not sSplId.
                        if(sSpeciality.equals("")){isSpeciality=true;}
                        else
                        {
                            if (map.get(Key_Speciality).toLowerCase().contains(sSpeciality.toLowerCase())) {
                                isSpeciality = true;
                            }
                        }

                        if(sQualification.equals("")){isQualification=true;}
                        else
                        {
                            String sVTempQua = "";

                            // The row passes if any '#'-separated part occurs in its
                            // qualification. For example, "MBBS#MD" accepts a row "MD, DGO". The
                            // loop goes on after a match, which does not change the result.
                            String[] split = sQualification.split("#");

                            for (int iq = 0; iq < split.length; iq++) {
                                sVTempQua = "" + split[iq];
                                if (map.get(Key_Qualification).toLowerCase().contains(sVTempQua.toLowerCase())) {
                                    isQualification = true;
                                }
                            }
                        }

                        // Matches against the row's category name, not the ID picked in
                        // laySearchNow.
                        if(sCategoryName.equals("")){isCategory=true;}
                        else
                        {
                            if (map.get(Key_CategoryName).toLowerCase().contains(sCategoryName.toLowerCase())) {
                                isCategory = true;
                            }
                        }

                        if(isCity==true && isArea==true && isSpeciality==true && isQualification==true && isCategory==true)
                        {
                            isAdd=true;
                        }
                    }

                    if(isAdd==true)
                    {
                        rows.add(map);
                    }
                }
            } catch (Exception e) {
                // If an active filter reads a field the row lacks, map.get returns null and the
                // NullPointerException lands here. That ends the loop, so rows keeps only the
                // matches found before that row.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            // A new adapter is built for each search from the just-published DataArray.
            Doctor_list_Adapter adapter=new Doctor_list_Adapter(Doctor_Activity.this,DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Records the position last passed to preCall or callEdit.
     */
    int selectedPoss=0;
    /**
     * pos indexes DataArray, the rows now shown. The row reaches Precall_Activity through
     * TempData.mapPreCall.
     */
    public void preCall(int pos)
    {
        selectedPoss=pos;
        TempData.mapPreCall=DataArray.get(pos);
        MyIntent.Goto(Doctor_Activity.this,Precall_Activity.class);
    }
    /**
     * isRefresh reloads the list on return so edits show, and the row is put into the static
     * selectedMap.
     */
    public void callEdit(int pos)
    {
        isRefresh=true;
        selectedPoss=pos;
        selectedMap=DataArray.get(pos);
        MyIntent.Goto(Doctor_Activity.this,Add_Doctor.class);
    }
    /**
     * Also stores the row in TempData.map. ""+ turns a missing number into "null", which the check
     * below rejects along with an empty string. ACTION_DIAL only opens the dialer with the number
     * filled in, and the user still places the call.
     */
    public void callMobile(int pos)
    {
        TempData.map=DataArray.get(pos);
        String sMobile=""+TempData.map.get(Key_MobileNo);

        if(!sMobile.equals("") && !sMobile.toLowerCase().equals("null") )
        {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + sMobile));
            startActivity(callIntent);
        }
    }

    /**
     * isFirstCall stays true until the first DataAsync finishes. It selects the cache-first path
     * and the single background refresh.
     */
    boolean isVisible=false;
    boolean isFirstCall=true;
}
