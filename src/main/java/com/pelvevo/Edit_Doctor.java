/*
 * Lets the user change a doctor's hospital name, mobile number, address, speciality and
 * qualification, then sends the full doctor record to the service. onCreate fills the form from
 * TempData.map, which holds the selected doctor under Doctor_Activity keys, and the speciality and
 * qualification pickers return their choices through onActivityResult. Submit validates the form
 * and calls callSave, which runs a fresh SaveAsync. Its background step merges the edited values
 * with the unedited ones still in TempData.map, and onPostExecute closes the screen only on a
 * success reply.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.List;

public class Edit_Doctor extends AppCompatActivity {

    EditText edMobile,edHospitalName,edAddress;
    LinearLayout laySubmit,laySpeciality,layQualification;
    TextView txtSpeciality,txtQualification;
    SaveAsync saveAsync;

    /**
     * Ids and display text of the chosen speciality and qualification; the ids are what gets sent,
     * and an empty id blocks submit.
     */
    String sSplId="",sSpeciality="",sQuaId="",sQualification="";

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    int IntentSpecialityCode=13;
    int IntentQualificationCode=14;

    /**
     * Copied from the fields on the UI thread at submit, so the background task reads plain
     * strings and never touches views.
     */
    String sMobile="",sHospitalName="",sAddress="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_doctor);

        TextView txtTitle=(TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Edit Doctor");

        ImageView imgBack = (ImageView) findViewById(R.id.imgLeft);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        edMobile=(EditText)findViewById(R.id.edMobile);
        edHospitalName=(EditText)findViewById(R.id.edHospitalName);
        edAddress=(EditText)findViewById(R.id.edAddress);
        laySubmit = (LinearLayout) findViewById(R.id.laySubmit);
        laySpeciality=(LinearLayout) findViewById(R.id.laySpeciality);
        layQualification=(LinearLayout) findViewById(R.id.layQualification);
        txtSpeciality=(TextView) findViewById(R.id.txtSpeciality);
        txtQualification=(TextView) findViewById(R.id.txtQualification);

        saveAsync=new SaveAsync();

        laySpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Edit_Doctor.this, Speciality_Activity.class);
                startActivityForResult(i,IntentSpecialityCode);
            }
        });

        layQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Edit_Doctor.this, Qualification_Activity.class);
                startActivityForResult(i,IntentQualificationCode);
            }
        });

        laySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and only the first failure is reported: hospital
                // name, then speciality, then qualification, then mobile. Address may be left
                // empty.
                sMobile=""+edMobile.getText().toString();
                sAddress=""+edAddress.getText().toString();
                sHospitalName=""+edHospitalName.getText().toString();
                if(sHospitalName.equals("")){
                    edHospitalName.setError("Please Enter Hospital Name");
                    edHospitalName.requestFocus();
                }
                else if(sSplId.equals("")){
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Speciality",1);
                }
                else if(sQuaId.equals("")){
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Qualification",1);
                }
                else if(sMobile.equals("")){
                    edMobile.setError("Please Enter Mobile Number");
                    edMobile.requestFocus();
                }
                else{
                    callSave();
                }
            }
        });

        // The speciality and qualification ids also start from the map, so submit only asks for a
        // selection when the stored id is empty.
        sSplId=TempData.map.get(Doctor_Activity.Key_SplId);
        sSpeciality=TempData.map.get(Doctor_Activity.Key_Speciality);
        txtSpeciality.setText(sSpeciality);

        sQuaId=TempData.map.get(Doctor_Activity.Key_QuaId);
        sQualification=TempData.map.get(Doctor_Activity.Key_Qualification);
        // Qualifications are stored '#'-separated and shown comma-separated, e.g. "MBBS#MD"
        // displays as "MBBS, MD"; onActivityResult applies the same conversion.
        txtQualification.setText(sQualification.replaceAll("#",", "));

        edHospitalName.setText(TempData.map.get(Doctor_Activity.Key_CHospitalName));
        edMobile.setText(TempData.map.get(Doctor_Activity.Key_MobileNo));
        edAddress.setText(TempData.map.get(Doctor_Activity.Key_Address));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from running, which would otherwise show a toast and call
        // finish on an activity that is already destroyed.
        if (! saveAsync.isCancelled() ) {
            saveAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (saveAsync.pd != null) saveAsync.pd.dismiss();
    }

    /**
     * An AsyncTask instance can be executed only once, so each save cancels the previous task and
     * creates a new one before handing it to MyAsync.callAsync.
     */
    public void callSave()
    {
        if (! saveAsync.isCancelled() ) {
            saveAsync.cancel(true);
        }
        saveAsync=new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentSpecialityCode)
        {
            // Any other result, such as backing out of the picker, keeps the previous selection.
            if(resultCode == Activity.RESULT_OK)
            {
                sSplId=data.getStringExtra(Speciality_Activity.Key_SplId);
                sSpeciality=data.getStringExtra(Speciality_Activity.Key_Speciality);
                txtSpeciality.setText(sSpeciality);
            }
        }
        else if (requestCode == IntentQualificationCode)
        {
            if(resultCode == Activity.RESULT_OK) {
                sQuaId = data.getStringExtra(Qualification_Activity.Key_QuaId);
                sQualification = data.getStringExtra(Qualification_Activity.Key_Qualification);
                txtQualification.setText(sQualification.replaceAll("#",", "));
            }
        }
    }

    /**
     * Result starts empty and stays empty if the call throws, which sends onPostExecute to the
     * generic error toast.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the form can't be used again until onPostExecute or
            // onDestroy dismisses it.
            pd = new ProgressDialog(Edit_Doctor.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {

            try {
                List<Object> pVal=new ArrayList<Object>();
                // Each field goes in as an OB.SetData name/value pair. Only SplId, QuaId, Address,
                // MobileNo and CHospitalName come from this screen; the rest are sent back as
                // loaded from TempData.map, and Type is fixed to "Doc".
                pVal.add(OB.SetData("DocId",TempData.map.get(Doctor_Activity.Key_DocId)));
                pVal.add(OB.SetData("UID",MySession.getLogin(Edit_Doctor.this.getApplicationContext(),Login.Key_UID)));
                pVal.add(OB.SetData("FirstName",TempData.map.get(Doctor_Activity.Key_FirstName)));
                pVal.add(OB.SetData("LastName",TempData.map.get(Doctor_Activity.Key_LastName)));
                pVal.add(OB.SetData("SurName",TempData.map.get(Doctor_Activity.Key_SurName)));
                pVal.add(OB.SetData("Gender",TempData.map.get(Doctor_Activity.Key_Gender)));
                pVal.add(OB.SetData("SplId",sSplId));
                pVal.add(OB.SetData("QuaId",sQuaId));
                pVal.add(OB.SetData("Address",sAddress));
                pVal.add(OB.SetData("CityId",TempData.map.get(Doctor_Activity.Key_CityId)));
                pVal.add(OB.SetData("AreaId",TempData.map.get(Doctor_Activity.Key_AreaId)));
                pVal.add(OB.SetData("MobileNo",sMobile));
                pVal.add(OB.SetData("Pincode",TempData.map.get(Doctor_Activity.Key_Pincode)));
                pVal.add(OB.SetData("EmailId",TempData.map.get(Doctor_Activity.Key_EmailId)));
                pVal.add(OB.SetData("RegNo",TempData.map.get(Doctor_Activity.Key_RegNo)));
                pVal.add(OB.SetData("BirthDate",TempData.map.get(Doctor_Activity.Key_BirthDate)));
                pVal.add(OB.SetData("MedicalDate",TempData.map.get(Doctor_Activity.Key_MedicalDate)));
                pVal.add(OB.SetData("CHospitalName",sHospitalName));
                pVal.add(OB.SetData("CHospitalNo",TempData.map.get(Doctor_Activity.Key_CHospitalNo)));
                pVal.add(OB.SetData("CHospitalOpenDate",TempData.map.get(Doctor_Activity.Key_CHospitalOpenDate)));
                pVal.add(OB.SetData("Ethical",TempData.map.get(Doctor_Activity.Key_Ethical)));
                pVal.add(OB.SetData("ImagePath",TempData.map.get(Doctor_Activity.Key_ImagePath)));
                pVal.add(OB.SetData("CategoryId",TempData.map.get(Doctor_Activity.Key_CategoryId)));
                pVal.add(OB.SetData("Type","Doc"));
                Log.e("Save Para", "-" + pVal.toString());
                // The list's string form is what gets sent, together with the "ED" and
                // "storeA_UpdateDoctor" arguments. Prefixing the reply with "" turns a null reply
                // into the text "null".
                Result = "" + GetDataFromSVC.GetData("ED", pVal.toString(), "storeA_UpdateDoctor");
                Log.e("Save Result", "-" + Result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Success is any reply containing "docid" in any letter case, and only then does the
            // screen close. "Already Existing User" must match exactly, and every other reply, an
            // empty one included, gets the generic message.
            if (Result.toLowerCase().contains("docid")) {
                ToastMsg.mToastMsg(Edit_Doctor.this.getApplicationContext(),
                        "Successfully Added", 1);
                finish();
                overridePendingTransition(0, 0);
            } else if (Result.contains("Already Existing User")) {
                ToastMsg.mToastMsg(Edit_Doctor.this.getApplicationContext(),
                        "Already Existing User", 1);
            } else {
                ToastMsg.mToastMsg(Edit_Doctor.this.getApplicationContext(),
                        "!Oops something went wrong please try again", 1);
            }
        }
    }


}
