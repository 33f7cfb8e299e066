/*
 * Shows patient records fetched from a remote service, filters them as the user types, and lets
 * the user add a patient through a dialog or toggle a patient's approval. DataAsync loads patient
 * rows into TempArray and reference types into RefTypeArray and RefTypeArrayName, then starts
 * SearchAsync, which filters TempArray by sSearch into DataArray and binds that to the list.
 * Adding goes through PatientDialog and its AddAsync; approval goes through Accept, which stores
 * the chosen row in selectMap before AcceptAsync sends the toggle. A successful save or toggle,
 * and an admin's choice of user, rerun callData, so the list is rebuilt from the service. Doctor
 * and user picks come back through onActivityResult into activity fields that the dialog and the
 * loader read.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that the inner tasks and the dialog share; the dialog and the task classes are
 * inner classes so they can read and write these fields directly.
 */
public class Patient_Activity extends AppCompatActivity {

    ImageView imgLeft;
    ListView listView;
    EditText edSearch;
    FloatingActionButton fabAdd;
    /**
     * Each task field holds the latest instance. The call methods cancel the old one and create a
     * new one, because an AsyncTask instance can be executed only once.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;
    AcceptAsync acceptAsync;

    /**
     * TempArray is the full, unfiltered result of the last load; DataArray is the filtered list on
     * screen, so list positions index DataArray, not TempArray.
     */
    ArrayList<HashMap<String,String>> TempArray = new ArrayList<>();
    ArrayList<HashMap<String,String>> DataArray = new ArrayList<>();
    /**
     * RefTypeArray and RefTypeArrayName are filled in the same loop, so index i in both refers to
     * the same reference type; the dialog's spinner shows the names and its position is used to
     * index RefTypeArray.
     */
    ArrayList<HashMap<String,String>> RefTypeArray = new ArrayList<>();
    ArrayList<String> RefTypeArrayName = new ArrayList<>();
    String sSearch = "";
    /**
     * Doctor picks written by onActivityResult and cleared when a dialog is created; an empty ID
     * means nothing was picked. The admit-under ID is required before saving, the reference doctor
     * ID is sent even when empty.
     */
    String sRefDocID = "";
    String sRefDocName = "";
    String sAdmitDocID = "";
    String sAdmitDocName = "";
    /**
     * Request codes that tell the three pickers apart in onActivityResult; they must stay distinct
     * from each other.
     */
    int intentRefrenceDocCode = 11;
    int intentAdmitUnderDocCode = 12;
    TextView txtReferenceDoctor;
    TextView txtAdmitUnder;
    int IntentUserCode = 140;
    RelativeLayout layUserSelect;
    TextView txtUserSelect;
    /**
     * User chosen by an admin, sent as UID when loading; it is "0" until a user is picked.
     */
    String sUID = "0";
    String sUserName = "";

    /**
     * The row chosen for approval. AcceptAsync reads selectMap both in the background and again in
     * onPostExecute to pick its message.
     */
    int selectPoss = 0;
    HashMap<String, String> selectMap = new HashMap<>();

    /**
     * These names serve both as JSON field names read from the service and as keys in each row
     * map, so changing one changes which field is read.
     */
    public static String Key_PId = "PId";
    public static String Key_Name = "Name";
    public static String Key_DateOfAdmit = "DateOfAdmit";
    public static String Key_RefDocName = "RefDocName";
    public static String Key_AdmitUnderName = "AdmitUnderName";
    public static String Key_PostDate = "PostDate";
    public static String Key_IsActive = "IsActive";
    public static String Key_ApprovedBy = "ApprovedBy";
    public static String Key_EntryBy = "EntryBy";

    public static String Key_RefTypeName = "RefTypeName";
    public static String Key_RefId = "RefId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_activity);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Patient");

        imgLeft = findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);
        fabAdd = findViewById(R.id.fabAdd);

        // Created up front so onDestroy and the call methods can call isCancelled and cancel on
        // them before any task has run, without null checks.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        acceptAsync = new AcceptAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the search; callSearch cancels a search that is still
                // running before starting the new one.
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its onCreate clears any doctor picks from
                // an earlier dialog.
                PatientDialog patientDialog = new PatientDialog(Patient_Activity.this);
                patientDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                // Touches outside the dialog do not close it, but the back key does.
                patientDialog.setCanceledOnTouchOutside(false);
                patientDialog.setCancelable(true);
                patientDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                patientDialog.show();
            }
        });

        layUserSelect = findViewById(R.id.layUserSelect);
        txtUserSelect = findViewById(R.id.txtUserSelect);

        // Only admins get the user picker; for other users DataAsync sends the logged-in UID
        // instead of sUID.
        if(MySession.isAdmin(getApplicationContext())){
            layUserSelect.setVisibility(View.VISIBLE);
            layUserSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Patient_Activity.this, User_All_Activity.class);
                    startActivityForResult(intent, IntentUserCode);
                }
            });
        }else {
            layUserSelect.setVisibility(View.GONE);
        }

        // First load; when it finishes it starts the first search, which is what fills the list.
        callData();

    }

    /**
     * Collects a new patient's details and saves them through AddAsync. Doctor pickers are started
     * from the activity, so their results arrive in the activity's onActivityResult, which writes
     * the IDs into activity fields and updates the labels this dialog binds into
     * txtReferenceDoctor and txtAdmitUnder.
     */
    public class PatientDialog extends Dialog {

        public Context c;

        ImageView imgLeft;
        Spinner spnReferenceType;
        Spinner spnGender;
        EditText edFirstName;
        EditText edLastName;
        EditText edSurname;
        EditText edOPDNo;
        EditText edRemark;
        LinearLayout layDate;
        TextView txtDate;
        LinearLayout layReferenceDoctor;
        LinearLayout layAdmitUnder;
        LinearLayout layAdd;
        LinearLayout layCancel;
        CheckBox chkNightStay;

        String sGender = "";
        String sDate = "";
        String sFirstName = "";
        String sLastName = "";
        String sSurname = "";
        String sRemarks = "";
        String sRefID = "";
        String sRefName = "";

        /**
         * The order of this list sets the spinner positions; position 0, "Male", is the default
         * selection.
         */
        ArrayList<String> Gender_Name = new ArrayList<>();

        AddAsync addAsync;
        String sOPDNo = "";

        public PatientDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.patient_dialog);

            // Clears picks left by an earlier dialog so they are not sent with a new patient.
            sRefDocID = "";
            sRefDocName = "";
            sAdmitDocID = "";
            sAdmitDocName = "";

            spnReferenceType = findViewById(R.id.spnReferenceType);
            spnGender = findViewById(R.id.spnGender);

            layAdd = findViewById(R.id.layAdd);
            layCancel = findViewById(R.id.layCancel);
            layDate = findViewById(R.id.layDate);
            layReferenceDoctor = findViewById(R.id.layReferenceDoctor);
            layAdmitUnder = findViewById(R.id.layAdmitUnder);

            txtDate = findViewById(R.id.txtDate);
            // These are activity fields, assigned here so onActivityResult can write the picked
            // doctor names into this dialog's labels.
            txtReferenceDoctor = findViewById(R.id.txtReferenceDoctor);
            txtAdmitUnder = findViewById(R.id.txtAdmitUnder);

            edFirstName = findViewById(R.id.edFirstName);
            edLastName = findViewById(R.id.edLastName);
            edSurname = findViewById(R.id.edSurname);
            edOPDNo = findViewById(R.id.edOPDNo);
            edRemark = findViewById(R.id.edRemark);

            imgLeft = findViewById(R.id.imgLeft);
            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            layCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PatientDialog.this.dismiss();
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Values are read at tap time, so edits made up to the moment of saving are
                    // included.
                    sFirstName = edFirstName.getText().toString();
                    sLastName = edLastName.getText().toString();
                    sSurname = edSurname.getText().toString();
                    sOPDNo = edOPDNo.getText().toString();
                    sRemarks = edRemark.getText().toString();
                    // The spinner positions index Gender_Name and RefTypeArray directly; the
                    // reference-type entries' order matches RefTypeArray. With no reference types
                    // loaded (failed or empty answer) the spinner has no position (-1) and no
                    // reference type is sent.
                    sGender = Gender_Name.get(spnGender.getSelectedItemPosition());
                    sRefID = spnReferenceType.getSelectedItemPosition() < 0 ? "" : RefTypeArray.get(spnReferenceType.getSelectedItemPosition()).get(Key_RefId);
                    sRefName = spnReferenceType.getSelectedItemPosition() < 0 ? "" : RefTypeArray.get(spnReferenceType.getSelectedItemPosition()).get(Key_RefTypeName);

                    // Checks run in order (first name, then date, then admit-under) and only the
                    // first missing one is reported; last name, surname, OPD number, remark and
                    // reference doctor may be empty.
                    if(!sFirstName.equals("")){

                        if(!sDate.equals("")){

                            if(!sAdmitDocID.equals("")){

                                callAdd();

                            }else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Admit Under",1);
                            }

                        }else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date",1);
                        }

                    }else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter First Name",1);
                    }

                }
            });

            layReferenceDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the shared TempData.isClose flag before opening the reference-doctor
                    // picker; the admit-under picker does not set it.
                    TempData.isClose = true;
                    Intent intent = new Intent(Patient_Activity.this, Doctor_Activity.class);
                    startActivityForResult(intent,intentRefrenceDocCode);
                }
            });

            layAdmitUnder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Patient_Activity.this, Doctor_Activity_Staff.class);
                    startActivityForResult(intent,intentAdmitUnderDocCode);
                }
            });

            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker();
                }
            });

            // Created here so callAdd can call isCancelled on it before the first save.
            addAsync = new AddAsync();

            try {
                Gender_Name = new ArrayList<>();
                Gender_Name.add("Male");
                Gender_Name.add("Female");
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Patient_Activity.this, R.layout.spinner_text, Gender_Name);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnGender.setAdapter(spinnerArrayAdapter);
            }catch ( Exception e){
                e.printStackTrace();
            }

            try {
                // The adapter takes the RefTypeArrayName list object as it stands when the dialog
                // is created; on save its positions are read against RefTypeArray.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Patient_Activity.this, R.layout.spinner_text, RefTypeArrayName);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnReferenceType.setAdapter(spinnerArrayAdapter);
            }catch ( Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Cancels the previous save task if it has not been cancelled yet, then hands a new task
         * to MyAsync.callAsync.
         */
        public void callAdd(){
            if(!addAsync.isCancelled()){
                addAsync.cancel(true);
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }

        public void myDatePicker() {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(Patient_Activity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, so 1 is added before building the
                            // day-month-year text for ConvertDate. sDate keeps the getDateToYMD
                            // value, which is sent as DateOfAdmit, while the label shows its
                            // yyTOdd2 form.
                            Date mDate = ConvertDate.getDateFromDMY(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            sDate = ConvertDate.getDateToYMD(mDate);
                            txtDate.setText(ConvertDate.yyTOdd2(sDate));

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        /**
         * Sends the dialog's values to the storeA_SavePatient procedure and, on success, reloads
         * the list and closes the dialog.
         */
        private class AddAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog cannot be closed by the user; it blocks input until
                // onPostExecute dismisses it.
                pd = new ProgressDialog(Patient_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<OB> Data = new ArrayList<>();
                    // UID is always the logged-in user's, even when an admin is viewing another
                    // user's patients.
                    Data.add(OB.SetData("UID",MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    // PId is sent as "0" on every save from this dialog.
                    Data.add(OB.SetData("PId","0"));
                    Data.add(OB.SetData("FirstName",sFirstName));
                    Data.add(OB.SetData("LastName",sLastName));
                    Data.add(OB.SetData("SurName",sSurname));
                    Data.add(OB.SetData("Gender",sGender));
                    Data.add(OB.SetData("DateOfAdmit",sDate));
                    // RefDoc is empty when no reference doctor was picked, and RefType is empty
                    // when no reference type was available.
                    Data.add(OB.SetData("RefDoc",sRefDocID));
                    Data.add(OB.SetData("AdmitUnder",sAdmitDocID));
                    Data.add(OB.SetData("OPDNo",sOPDNo));
                    Data.add(OB.SetData("RefType",sRefID));
                    Data.add(OB.SetData("Remark",sRemarks));
                    Log.e("Save Para","-"+Data.toString());
                    // If the call throws, Result stays "", which onPostExecute treats as a
                    // failure.
                    Result = GetDataFromSVC.GetData("ED",Data.toString(),"storeA_SavePatient");
                    Log.e("Save Result"," "+Result);
                }catch (Exception e){
                    Log.e("Error",e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Success is a case-insensitive substring test, so a reply such as "Success" or
                // "SUCCESS" passes. On failure the dialog stays open with its values, so the user
                // can try again.
                if (Result.toLowerCase().contains("success")){

                    callData();
                    PatientDialog.this.dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Submit",1);

                }else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.",1);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each task is cancelled with interruption; cancelling a task that has already finished
        // only marks it cancelled.
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        if(!acceptAsync.isCancelled()){
            acceptAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (acceptAsync.pd != null) acceptAsync.pd.dismiss();
    }

    /**
     * Restarts the full load; a load that is still running is cancelled first, so only the newest
     * one fills the lists.
     */
    public void callData() {
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    public void callAccept() {
        if(!acceptAsync.isCancelled()){
            acceptAsync.cancel(true);
        }
        acceptAsync = new AcceptAsync();
        MyAsync.callAsync(acceptAsync);
    }
    public void callSearch() {
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Makes two service calls in turn, first the patient list and then the reference types. Each
     * has its own try, so a failure in one still lets the other fill its lists.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Patient_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // New empty lists replace the old ones so rows from earlier loads do not pile up; the
            // background steps append to them.
            TempArray = new ArrayList<>();
            DataArray = new ArrayList<>();
            RefTypeArray = new ArrayList<>();
            RefTypeArrayName = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List<OB> Data = new ArrayList<>();
                // Admins load the patients of the user chosen in the picker (sUID, "0" until one
                // is chosen); other users load their own.
                if(MySession.isAdmin(getApplicationContext())) {
                    Data.add(OB.SetData("UID", sUID));
                }else {
                    Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                }

                Log.e("Patient Para","-"+Data.toString());
                // The "" + concatenation turns a null reply into "null", which JSONObject rejects
                // because it is not an object, so no rows are added.
                Result = "" + GetDataFromSVC.GetData("ED",Data.toString(),"storeA_GetPatient");
                Log.e("Patient Result","-"+Result);

                try {
                    JSONObject js = new JSONObject(Result);
                    // A reply without ECOUNT gives an empty list, not an error.
                    if(js.has("ECOUNT")){
                        JSONArray Jary = js.getJSONArray("ECOUNT");
                        for(int i = 0 ; i < Jary.length() ; i++){
                            JSONObject JOB = Jary.getJSONObject(i);

                            HashMap<String,String> map = new HashMap<>();
                            // getString throws when a field is missing, which ends the loop at
                            // that row through the JSONException catch; rows read before it stay
                            // in TempArray.
                            map.put(Key_PId, JOB.getString(Key_PId));
                            map.put(Key_Name, JOB.getString(Key_Name));
                            map.put(Key_DateOfAdmit, JOB.getString(Key_DateOfAdmit));
                            map.put(Key_RefDocName, JOB.getString(Key_RefDocName));
                            map.put(Key_PostDate, JOB.getString(Key_PostDate));
                            map.put(Key_AdmitUnderName, JOB.getString(Key_AdmitUnderName));
                            map.put(Key_IsActive, JOB.getString(Key_IsActive));
                            map.put(Key_ApprovedBy, JOB.getString(Key_ApprovedBy));
                            map.put(Key_EntryBy, JOB.getString(Key_EntryBy));
                            String AdmitDate = JOB.getString(Key_DateOfAdmit);
                            String RefName = JOB.getString(Key_RefDocName);
                            String AdmitName = JOB.getString(Key_AdmitUnderName);

                            // Adds the two entries the list adapter shows, for example "RefDoc.:
                            // <name>\nAdmit Under: <name>\nAdmit Date: <date>", with the date
                            // passed through ConvertDate.yyTOdd2.
                            map.put(Name_List_Adapter.Key_Name, JOB.getString(Key_Name));
                            map.put(Name_List_Adapter.Key_Text,"RefDoc.: "+RefName+"\nAdmit Under: "+AdmitName+"\nAdmit Date: "+ConvertDate.yyTOdd2(AdmitDate));

                            TempArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }catch (Exception e ){
                e.printStackTrace();
            }

            try {
                // The reference types are requested with an empty parameter string.
                String result = ""+GetDataFromSVC.GetData("ED","","storeA_GetRefType");
                Log.e("RefType Result","-"+result);

                try {
                    JSONObject js = new JSONObject(result);
                    if(js.has("ECOUNT")){
                        JSONArray Jary = js.getJSONArray("ECOUNT");
                        for(int i = 0 ; i < Jary.length() ; i++){
                            JSONObject JOB = Jary.getJSONObject(i);
                            HashMap<String,String> map = new HashMap<>();
                            map.put(Key_RefId, JOB.getString(Key_RefId));
                            map.put(Key_RefTypeName, JOB.getString(Key_RefTypeName));
                            // Both getString reads on RefTypeName have already succeeded in the
                            // put above, so the name list and the map list grow together and stay
                            // aligned.
                            RefTypeArrayName.add(JOB.getString(Key_RefTypeName));
                            RefTypeArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }catch (Exception e ){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The search is started only after the load finishes, so it filters the new TempArray
            // with whatever text is in the box at that moment.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            callSearch();
        }
    }
    /**
     * Filters TempArray by the current search text in the background and binds the result to the
     * list.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each search fills its own list; onPostExecute makes it DataArray.
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Keep rows whose fields contain the search text; an empty search keeps all
                for (int i = 0; i < TempArray.size(); i++) {
                    // The match runs on the row's values: the composed list text as well as the
                    // raw values, not the key names.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals("")) {

                        rows.add(TempArray.get(i));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            // A new adapter is built for each result, so the list always shows the rows of the
            // latest finished search.
            Patient_List_Adapter adapter = new Patient_List_Adapter(Patient_Activity.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }

    /**
     * pos must be a position in the list currently shown, because it indexes DataArray, which
     * holds only the filtered rows.
     */
    public void Accept(int pos){
        selectPoss = pos;
        selectMap = DataArray.get(pos);
        callAccept();
    }

    /**
     * Flips the chosen patient's IsActive state through storeA_ApprovePatient and reloads the list
     * when the reply reports an update.
     */
    private class AcceptAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Patient_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<OB> Data = new ArrayList<>();

                // "true" or "1", in any case, counts as active and sends IsActive "0"; any other
                // value, such as "false" or "0", sends "1".
                if(selectMap.get(Key_IsActive).toLowerCase().equals("true") || selectMap.get(Key_IsActive).toLowerCase().equals("1")){
                    Data.add(OB.SetData("IsActive","0"));

                }else {
                    Data.add(OB.SetData("IsActive","1"));

                }

                // The logged-in user's UID is sent with the change, while PID comes from the
                // chosen row.
                Data.add(OB.SetData("PID",selectMap.get(Key_PId)));
                Data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                Log.e("Accept Para","-"+Data.toString());
                Result = "" + GetDataFromSVC.GetData("ED",Data.toString(),"storeA_ApprovePatient");
                Log.e("Accept Result","-"+Result);

            }catch (Exception e ){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Success is a case-insensitive substring test for "update" in the reply, so an empty
            // Result after an exception counts as a failure.
            if (Result.toLowerCase().contains("update")){

                callData();

                // The message is based on selectMap's state before the toggle. callData builds new
                // maps, so this map keeps its old IsActive value.
                if(selectMap.get(Key_IsActive).toLowerCase().equals("true") || selectMap.get(Key_IsActive).toLowerCase().equals("1")){
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Unapproved",1);

                }else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Approved",1);

                }


            }else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.",1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the earlier values and labels
        // unchanged.
        if (requestCode == intentRefrenceDocCode && resultCode == RESULT_OK) {
            sRefDocID = data.getStringExtra(Doctor_Activity.Key_DocId);
            sRefDocName = data.getStringExtra(Doctor_Activity.Key_Name);
            txtReferenceDoctor.setText(sRefDocName);
        }else if (requestCode == intentAdmitUnderDocCode && resultCode == RESULT_OK) {
            // Filling sAdmitDocID here is what lets the dialog's save pass its admit-under check.
            sAdmitDocID = data.getStringExtra(Doctor_Activity_Staff.Key_UID);
            sAdmitDocName = data.getStringExtra(Doctor_Activity_Staff.Key_Name);
            txtAdmitUnder.setText(sAdmitDocName);
        }else if(requestCode == IntentUserCode && resultCode == RESULT_OK){
            // Stores the chosen user and reloads, so an admin's list switches to that user's
            // patients.
            sUID = data.getStringExtra(User_Activity.Key_UID);
            sUserName = data.getStringExtra(User_Activity.Key_UserName);
            txtUserSelect.setText(sUserName);
            callData();
        }
    }


}
