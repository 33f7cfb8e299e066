/*
 * Lets a user add a new doctor record or edit an existing one. onCreate binds the form, decides
 * edit mode from Doctor_Activity.selectedMap and starts DataAsync, whose onPostExecute fills the
 * category spinner and then calls setEditData to prefill the form. City, area, speciality and
 * qualification come back from picker activities through onActivityResult, dates come from
 * myDatePicker, and a photo arrives through onPickResult or onActivityResult, after which
 * UploadImageAsync stores the returned server path in sImagePath. The submit button checks the
 * fields in a fixed order and, when all pass, SaveAsync sends the shared String fields to the save
 * or update service and closes the screen on success. The three tasks are recreated by callData,
 * callSave and callUpdate and cancelled in onDestroy.
 */
package com.pelvevo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.EncodeImage;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form values are mirrored into String fields. Picker results and dates write those fields as soon
 * as they are chosen, typed text is copied into them only when submit is tapped, and the
 * background tasks read them when they run.
 */
public class Add_Doctor extends AppCompatActivity implements IPickResult {

    EditText edFirstName, edAddress, edEmailAddress, edLastName, edMobile, edPincode,
            edRegNo, edHospitalName, edHospitalNo, edSurname, edRefPotential, edRefInstitution, edRefReason;
    LinearLayout layBirthDate, layMedicalDate, layHospitalOpneDate, laySubmit, laySpeciality, layQualification,
            layCity, layArea;
    TextView txtBirthDate, txtMedicalDate, txtHospitalOpneDate, txtSpeciality, txtQualification, txtCity, txtArea;
    RadioButton rdoYes, rdoNo;
    /**
     * Holds "YES" or "NO" as set by the radio listeners. onCreate checks rdoYes, so a new doctor
     * starts as "YES", and setEditData replaces this with the stored value.
     */
    String sEthical = "";
    ImageView img;

    /**
     * Index 0 is a placeholder. Submit rejects that position, and setEditData matches the stored
     * gender text against these entries.
     */
    ArrayList<String> GenderArray = new ArrayList<>();
    Spinner spnGender, spnCategory;
    /**
     * Filled together by DataAsync: index 0 is a placeholder with an empty map, followed by one
     * entry per category. A spinner position therefore indexes both lists at once.
     */
    ArrayList<HashMap<String, String>> CatTypeArray = new ArrayList<>();
    ArrayList<String> CatTypeArray_name = new ArrayList<>();
    /**
     * These serve both as the JSON field names read from the category response and as the keys of
     * the CatTypeArray maps.
     */
    public static String Key_CategoryId = "CategoryId";
    public static String Key_CategoryName = "CategoryName";

    /**
     * Ids chosen in picker activities or loaded for editing. Submit requires sSplId, sQuaId,
     * sCityID, sAreaID and sHospitalOpneDate to be non-empty. The three dates keep the form
     * ConvertDate.getDateToYMD returns and are shown through ConvertDate.yyTOdd2.
     */
    String sCity = "", sCityID = "", sAreaID = "", sAreaName = "", sBirthDate = "", syMedicalDate = "",
            sHospitalOpneDate = "", sSplId = "", sSpeciality = "", sQuaId = "", sQualification = "";

    String sRefPotential = "", sRefInstitution = "", sRefReason = "";

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * picker results apart.
     */
    int IntentImageCode = 10, IntentCityCode = 11, IntentAreaCode = 12, IntentSpecialityCode = 13,
            IntentQualificationCode = 14;

    /**
     * sImageEncode is the encoded picked image that UploadImageAsync sends. sImagePath is the
     * server path that SaveAsync sends; it is set by a successful upload or loaded from the record
     * in edit mode.
     */
    String sImageEncode = "", sImagePath = "";
    String sFirtsName = "", sCatId = "", sCatName = "", sLastName = "", sSurname = "", sGender = "", sAddress = "",
            sMobile = "", sPincode = "", sEmailAddress = "", sRegNo = "", sHospitalName = "", sHospitalNo = "";
    DataAsync dataAsync;
    SaveAsync saveAsync;
    UploadImageAsync uploadImageAsync;
    boolean isImageUploading = false;
    /**
     * sDocID "0" marks a new doctor and is sent as DocId. isEdit chooses the update service and
     * the screen title.
     */
    String sDocID = "";
    boolean isEdit = false;

    /**
     * Wires views and listeners, picks add or edit mode, and ends by starting the category load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add__doctor);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Add Doctor");
        ImageView img_back = findViewById(R.id.imgLeft);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        img = findViewById(R.id.img);
        edFirstName = findViewById(R.id.edFirstName);
        edLastName = findViewById(R.id.edLastName);
        edSurname = findViewById(R.id.edSurname);
        edAddress = findViewById(R.id.edAddress);
        edMobile = findViewById(R.id.edMobile);
        edPincode = findViewById(R.id.edPincode);
        edEmailAddress = findViewById(R.id.edEmailAddress);
        edRegNo = findViewById(R.id.edRegNo);
        edHospitalName = findViewById(R.id.edHospitalName);
        edHospitalNo = findViewById(R.id.edHospitalNo);
        edRefPotential = findViewById(R.id.edRefPotential);
        edRefInstitution = findViewById(R.id.edRefInstitution);
        edRefReason = findViewById(R.id.edRefReason);

        spnGender = findViewById(R.id.spnGender);
        spnCategory = findViewById(R.id.spnCategory);
        rdoYes = findViewById(R.id.rdoYes);
        rdoNo = findViewById(R.id.rdoNo);
        laySubmit = findViewById(R.id.laySubmit);
        laySpeciality = findViewById(R.id.laySpeciality);
        layQualification = findViewById(R.id.layQualification);
        layCity = findViewById(R.id.layCity);
        layArea = findViewById(R.id.layArea);
        layBirthDate = findViewById(R.id.layBirthDate);
        layMedicalDate = findViewById(R.id.layMedicalDate);
        layHospitalOpneDate = findViewById(R.id.layHospitalOpneDate);
        txtSpeciality = findViewById(R.id.txtSpeciality);
        txtQualification = findViewById(R.id.txtQualification);
        txtCity = findViewById(R.id.txtCity);
        txtArea = findViewById(R.id.txtArea);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtMedicalDate = findViewById(R.id.txtMedicalDate);
        txtHospitalOpneDate = findViewById(R.id.txtHospitalOpneDate);

        // Creating the task objects up front keeps these fields non-null. The call methods and
        // onDestroy can then test and cancel them before any task has run.
        dataAsync = new DataAsync();
        uploadImageAsync = new UploadImageAsync();
        saveAsync = new SaveAsync();

        Log.e("Docter", "-" + Doctor_Activity.selectedMap.toString());

        // String concatenation turns a missing key, which get returns as null, into the text
        // "null". The check below treats that the same as an empty id.
        try {
            sDocID = "" + Doctor_Activity.selectedMap.get(Doctor_Activity.Key_DocId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: a map without a DocId gives "null", so sDocID becomes "0" and the screen runs
        // in add mode. Any other value, such as "17", switches to edit mode and is sent unchanged
        // as DocId.
        if (sDocID.equals("") || sDocID.toLowerCase().equals("null")) {
            sDocID = "0";
            isEdit = false;
            txtTitle.setText("Add Doctor");
        } else {
            isEdit = true;
            txtTitle.setText("Edit Doctor");
        }

        // Opens the image-pick dialog. Its result arrives in onPickResult because this activity
        // implements IPickResult.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickSetup setup = new PickSetup();
                PickImageDialog.build(setup).show(Add_Doctor.this);
            }
        });

        // The two radio buttons are kept exclusive by hand: checking one unchecks the other. Only
        // a check writes sEthical, since both listeners ignore the unchecked state.
        rdoYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rdoNo.setChecked(false);
                    sEthical = "YES";
                }
            }
        });
        rdoNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rdoYes.setChecked(false);
                    sEthical = "NO";
                }
            }
        });

        // Each picker activity returns its choice to onActivityResult under its own request code.
        layCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Add_Doctor.this, City_Activity.class), IntentCityCode);
            }
        });
        layArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Add_Doctor.this, Area_Activity.class), IntentAreaCode);
            }
        });
        laySpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Add_Doctor.this, Speciality_Activity.class), IntentSpecialityCode);
            }
        });
        layQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Add_Doctor.this, Qualification_Activity.class), IntentQualificationCode);
            }
        });

        // The string "1", "2" or "3" tells myDatePicker which date field to store.
        layBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(true, "1", txtBirthDate);
            }
        });
        layMedicalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(true, "2", txtMedicalDate);
            }
        });
        layHospitalOpneDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(true, "3", txtHospitalOpneDate);
            }
        });

        GenderArray = new ArrayList<>();
        GenderArray.add("Select Gender");
        GenderArray.add("Male");
        GenderArray.add("Female");

        // The adapter shows GenderArray itself, so a spinner position is also an index into that
        // list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, GenderArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGender.setAdapter(adapter);

        laySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed text is copied into the shared fields only here. SaveAsync therefore sends
                // what was on screen when submit was tapped.
                sFirtsName = "" + edFirstName.getText().toString();
                sLastName = "" + edLastName.getText().toString();
                sSurname = "" + edSurname.getText().toString();
                sAddress = "" + edAddress.getText().toString();
                sMobile = "" + edMobile.getText().toString();
                sPincode = "" + edPincode.getText().toString();
                sEmailAddress = "" + edEmailAddress.getText().toString();
                sRegNo = "" + edRegNo.getText().toString();
                sHospitalName = "" + edHospitalName.getText().toString();

                sRefPotential = "" + edRefPotential.getText().toString();
                sRefInstitution = "" + edRefInstitution.getText().toString();
                sRefReason = "" + edRefReason.getText().toString();

                sHospitalNo = "" + edHospitalNo.getText().toString();
                // Position 0 yields the placeholder text; the gender check below rejects it before
                // any save.
                sGender = GenderArray.get(spnGender.getSelectedItemPosition());
                // CatTypeArray is aligned with spnCategory once DataAsync has bound it; before that
                // the spinner has no position (-1) and no category is read.
                sCatId = spnCategory.getSelectedItemPosition() < 0 ? "" : CatTypeArray.get(spnCategory.getSelectedItemPosition()).get(Key_CategoryId);

                // The checks run in order and stop at the first failure, so one tap shows one
                // message. Example: with a first name, surname and gender but no speciality, only
                // "Please Select Speciality" appears. Address, pincode, email, registration
                // number, and birth and medical dates are not checked.
                if (sFirtsName.equals("")) {
                    edFirstName.setError("Please Enter First Name");
                    edFirstName.requestFocus();
                } else if (sSurname.equals("")) {
                    edSurname.setError("Please Enter SurName");
                    edSurname.requestFocus();
                } else if (spnGender.getSelectedItemPosition() == 0) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Gender", 1);
                } else if (sSplId.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Speciality", 1);
                } else if (sQuaId.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Qualification", 1);
                } else if (sCityID.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select City", 1);
                } else if (sAreaID.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Area", 1);
                } else if (sMobile.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Mobile Number", 1);
                } else if (sMobile.length() != 10) {
                    // The test counts characters only: "98765" fails, and any entry that is
                    // exactly 10 characters long passes.
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Valid Mobile Number", 1);
                } else if (sHospitalName.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Hospital Name", 1);
                } else if (sHospitalOpneDate.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Hospital Date", 1);
                } else if (spnCategory.getSelectedItemPosition() <= 0) {
                    // Position 0 is the placeholder, which has no CategoryId, and -1 means no
                    // category list is bound yet; both are refused.
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Category", 1);
                } else {
                    callSave();
                }
            }
        });

        // Checking rdoYes fires its listener when the state changes, which gives new doctors "YES"
        // by default. callData runs last, so the category load, and with it setEditData, starts
        // only after the form is wired.
        rdoYes.setChecked(true);
        callData();
    }


    /**
     * In edit mode, fills every field from Doctor_Activity.selectedMap; in add mode it does
     * nothing. It is called from DataAsync.onPostExecute after the category adapter is bound,
     * because the category is selected by matching sCatName against CatTypeArray_name, which would
     * hold no categories any earlier.
     */
    public void setEditData() {
        if (isEdit) {
            edFirstName.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_FirstName));
            edLastName.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_LastName));
            edSurname.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_SurName));
            edAddress.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_Address));
            edMobile.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_MobileNo));
            edHospitalNo.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CHospitalNo));
            edPincode.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_Pincode));
            edEmailAddress.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_EmailId));
            edRegNo.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_RegNo));
            edHospitalName.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CHospitalName));

            edRefPotential.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_RefPotential));
            edRefInstitution.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_RefIntitution));
            edRefReason.setText(Doctor_Activity.selectedMap.get(Doctor_Activity.Key_RefReason));

            // The existing image path is kept, so saving without picking a new photo sends the old
            // path again.
            sImagePath = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_ImagePath);
            sBirthDate = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_BirthDate);
            txtBirthDate.setText(ConvertDate.yyTOdd2(sBirthDate));

            syMedicalDate = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_MedicalDate);
            txtMedicalDate.setText(ConvertDate.yyTOdd2(syMedicalDate));

            sHospitalOpneDate = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CHospitalOpenDate);
            txtHospitalOpneDate.setText(ConvertDate.yyTOdd2(sHospitalOpneDate));

            sSplId = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_SplId);
            sSpeciality = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_Speciality1);
            txtSpeciality.setText(sSpeciality);

            sCityID = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CityId);
            sCity = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CityName);
            txtCity.setText(sCity);

            sAreaID = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_AreaId);
            sAreaName = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_AreaName);
            txtArea.setText(sAreaName);

            sQuaId = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_QuaId);
            sQualification = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_Qualification);
            // Qualifications arrive joined by "#" and are shown with commas: "A#B" displays as "A,
            // B", while sQuaId keeps the ids as they came.
            txtQualification.setText(sQualification.replaceAll("#", ", "));

            sGender = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_Gender);
            // The sCatId loaded here is replaced on submit by the id read from the spinner's
            // current position.
            sCatId = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CategoryId);
            sCatName = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_CategoryName);

            sEthical = Doctor_Activity.selectedMap.get(Doctor_Activity.Key_Ethical);

            // Gender and category are restored by exact text match. A stored value that is not in
            // the list leaves the spinner on its placeholder, which submit then rejects.
            for (int i = 0; i < GenderArray.size(); i++) {
                if (sGender.equals(GenderArray.get(i))) {
                    spnGender.setSelection(i, true);
                    break;
                }

            }

            for (int i = 0; i < CatTypeArray_name.size(); i++) {
                if (sCatName.equals(CatTypeArray_name.get(i))) {
                    spnCategory.setSelection(i, true);
                    break;
                }
            }

            // Any stored value other than "yes", in any letter case, checks rdoNo, whose listener
            // then sets sEthical to "NO".
            if (sEthical.toLowerCase().equals("yes")) {
                rdoYes.setChecked(true);
            } else {
                rdoNo.setChecked(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (uploadImageAsync.proggressDialog != null) uploadImageAsync.proggressDialog.dismiss();
        if (saveAsync.pd != null) saveAsync.pd.dismiss();
    }

    /**
     * An AsyncTask object can execute only once, so each call cancels the previous object and
     * hands a fresh one to MyAsync.callAsync. callSave and callUpdate follow the same pattern.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSave() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * When isEvent is true, shows a date picker that opens on today and, after a choice, stores
     * the date in the field named by sTypeDate and shows it in txt; any other sTypeDate stores and
     * shows nothing. When isEvent is false, shows a time picker in AM/PM mode that writes
     * hourOfDay and minute unpadded, so 21 and 5 become "21:5".
     */
    public void myDatePicker(boolean isEvent, final String sTypeDate, final TextView txt) {
        if (isEvent) {
            Calendar _calendarc = Calendar.getInstance();
            int year = _calendarc.get(Calendar.YEAR);
            int month = _calendarc.get(Calendar.MONTH);
            int day = _calendarc.get(Calendar.DAY_OF_MONTH);
            // event picker
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. Day 5 of the first
                            // month gives "5-1-" followed by the year, which
                            // ConvertDate.getDateFromDMY then parses.
                            String dateDMY = dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year;
                            Date pickedDate = ConvertDate.getDateFromDMY(dateDMY);
                            if (sTypeDate.equals("1")) {
                                sBirthDate = ConvertDate.getDateToYMD(pickedDate);
                                txt.setText(ConvertDate.yyTOdd2(sBirthDate));
                            } else if (sTypeDate.equals("2")) {
                                syMedicalDate = ConvertDate.getDateToYMD(pickedDate);
                                txt.setText(ConvertDate.yyTOdd2(syMedicalDate));
                            } else if (sTypeDate.equals("3")) {
                                sHospitalOpneDate = ConvertDate.getDateToYMD(pickedDate);
                                txt.setText(ConvertDate.yyTOdd2(sHospitalOpneDate));
                            }
                        }
                    }, year, month, day);

            datePickerDialog.show();
        } else {
            // time picker
            Calendar _calendarc = Calendar.getInstance();
            int HOUR = _calendarc.get(Calendar.HOUR_OF_DAY);
            int Min = _calendarc.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            txt.setText(hourOfDay + ":" + minute);
                        }
                    }, HOUR, Min, false);

            timePickerDialog.show();

        }
    }

    /**
     * Each branch acts only on RESULT_OK, so backing out of a picker leaves the earlier choice in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IntentCityCode) {
            if (resultCode == RESULT_OK) {
                sCityID = data.getStringExtra(City_Activity.Key_CityId);
                sCity = data.getStringExtra(City_Activity.Key_CityName);
                txtCity.setText(sCity);
                // A new city clears the chosen area, so submit demands a fresh area pick before it
                // will save.
                sAreaID = "";
                sAreaName = "";
                txtArea.setText("Select Area");
            }
        } else if (requestCode == IntentAreaCode) {
            if (resultCode == RESULT_OK) {

                sAreaID = data.getStringExtra(Area_Activity.Key_AreaId);
                sAreaName = data.getStringExtra(Area_Activity.Key_AreaName);
                txtArea.setText(sAreaName);
            }
        } else if (requestCode == IntentSpecialityCode) {
            if (resultCode == RESULT_OK) {

                sSplId = data.getStringExtra(Speciality_Activity.Key_SplId);
                sSpeciality = data.getStringExtra(Speciality_Activity.Key_Speciality);
                txtSpeciality.setText(sSpeciality);
            }
        } else if (requestCode == IntentQualificationCode) {
            if (resultCode == RESULT_OK) {
                sQuaId = data.getStringExtra(Qualification_Activity.Key_QuaId);
                sQualification = data.getStringExtra(Qualification_Activity.Key_Qualification);
                txtQualification.setText(sQualification.replaceAll("#", ", "));
            }
        } else {
            // This branch is reached only for request codes other than the four picker codes; the
            // two image codes come from pickFileImage.
            if ((requestCode == Image_INTENT_CALLED || requestCode == Image_KITKAT_INTENT_CALLED)
                    && resultCode == RESULT_OK) {
                Uri uri = null;
                if (requestCode == Image_INTENT_CALLED) {
                    uri = data.getData();
                } else if (requestCode == Image_KITKAT_INTENT_CALLED) {
                    uri = data.getData();
                    // A document opened with ACTION_OPEN_DOCUMENT keeps its access only if a
                    // persistable grant is taken. The flags are masked down to the read and write
                    // bits, which are the ones takePersistableUriPermission accepts.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, takeFlags);
                }

                if (requestCode == Image_INTENT_CALLED || requestCode == Image_KITKAT_INTENT_CALLED) {
                    try {
                        // The picked content is first copied to a local file, so that EncodeImage
                        // can work from a file path.
                        String sAttached = copyFileImage(getContentResolver().openInputStream(uri));
                        Log.e("sAttached", "-" + sAttached);
                        // An empty path means the copy failed. Throwing here sends that case to
                        // the same catch as an open failure, which clears sImageEncode, restores
                        // the placeholder picture and skips the upload.
                        if (sAttached.equals("")) {
                            throw new FileNotFoundException("picked image not copied");
                        }
                        img.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttached));
                        sImageEncode = EncodeImage.Encode(getApplicationContext(), sAttached);
                        callUpdate();
                    } catch (FileNotFoundException e) {
                        sImageEncode = "";
                        img.setImageResource(R.drawable.temp_image);
                        e.printStackTrace();
                    }
                }
            }

        }


    }

    /**
     * Receives the result of the dialog opened from img: encodes the file at the returned path,
     * shows the returned bitmap and starts the upload. A null result changes nothing.
     */
    @Override
    public void onPickResult(PickResult r) {
        if (r != null) {
            String mFile = r.getPath();
            Log.e("sAttached", "-" + r.getPath());

            sImageEncode = EncodeImage.Encode(getApplicationContext(), mFile);
            img.setImageBitmap(r.getBitmap());

            callUpdate();

        }
    }

    /**
     * Below KitKat, uses ACTION_GET_CONTENT through a chooser. From KitKat on, uses
     * ACTION_OPEN_DOCUMENT, and the result branch for that code in onActivityResult also takes a
     * persistable permission.
     */
    public void pickFileImage() {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), Image_INTENT_CALLED);

        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(intent, Image_KITKAT_INTENT_CALLED);
        }
    }

    /**
     * These image request codes lie outside the 10 to 14 range, so onActivityResult cannot confuse
     * them with the picker codes.
     */
    int Image_KITKAT_INTENT_CALLED = 123;
    int Image_INTENT_CALLED = 124;

    /**
     * Copies the stream to the fixed file Temp.jpg under URLString.RootImagePathHide, creating the
     * folder when needed. Returns that path, or "" if opening or copying fails. Each pick
     * overwrites the previous Temp.jpg, so only the latest image is kept.
     */
    private String copyFileImage(InputStream inputStream) {
        String sOutputPath = URLString.RootImagePathHide + "/Temp.jpg";

        File mFolder = new File(URLString.RootImagePathHide);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }

        try {
            File file = new File(sOutputPath);
            // Removes the old copy first. A failed delete is only logged, and the FileOutputStream
            // below truncates the file in any case.
            file.delete();

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Both streams are closed also when the copy fails partway.
        try (inputStream; OutputStream out = new FileOutputStream(sOutputPath)) {
            // Reads in 1 MiB chunks until read returns -1 at the end of the stream, writing only
            // the len bytes each read filled.
            byte[] buf = new byte[1024 * 1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            inputStream.close();

            out.flush();
            out.close();
            return sOutputPath;
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return "";
    }

    /**
     * Cancels the earlier upload task object and starts a new one for the current sImageEncode.
     */
    public void callUpdate() {
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    /**
     * Shows a progress dialog that cannot be dismissed, posts the form fields as a list of
     * OB.SetData pairs, and in onPostExecute decides from the response text whether to close the
     * screen.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Add_Doctor.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List ar = new ArrayList<>();
                // DocId is "0" for a new doctor. The same parameter list, ending with the fixed
                // Type "Doc", is sent to storeA_UpdateDoctor or storeA_SaveDoctor depending on
                // isEdit.
                ar.add(OB.SetData("DocId", sDocID));
                ar.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                ar.add(OB.SetData("FirstName", sFirtsName));
                ar.add(OB.SetData("LastName", sLastName));

                ar.add(OB.SetData("SurName", sSurname));
                ar.add(OB.SetData("Gender", sGender));
                ar.add(OB.SetData("SplId", sSplId));
                ar.add(OB.SetData("QuaId", sQuaId));
                ar.add(OB.SetData("Address", sAddress));
                ar.add(OB.SetData("CityId", sCityID));
                ar.add(OB.SetData("AreaId", sAreaID));
                ar.add(OB.SetData("MobileNo", sMobile));
                ar.add(OB.SetData("Pincode", sPincode));
                ar.add(OB.SetData("EmailId", sEmailAddress));
                ar.add(OB.SetData("RegNo", sRegNo));
                ar.add(OB.SetData("BirthDate", sBirthDate));
                ar.add(OB.SetData("MedicalDate", syMedicalDate));
                ar.add(OB.SetData("CHospitalName", sHospitalName));
                ar.add(OB.SetData("CHospitalNo", sHospitalNo));
                ar.add(OB.SetData("CHospitalOpenDate", sHospitalOpneDate));
                ar.add(OB.SetData("Ethical", sEthical));
                ar.add(OB.SetData("ImagePath", sImagePath));
                ar.add(OB.SetData("CategoryId", sCatId));

                ar.add(OB.SetData("RefPotential", sRefPotential));
                ar.add(OB.SetData("RefIntitution", sRefInstitution));
                ar.add(OB.SetData("RefReason", sRefReason));

                ar.add(OB.SetData("Type", "Doc"));
                Log.e("Save Para", "-" + ar.toString());

                if (isEdit) {
                    Result = "" + GetDataFromSVC.GetData("ED", ar.toString(), "storeA_UpdateDoctor");
                } else {
                    Result = "" + GetDataFromSVC.GetData("ED", ar.toString(), "storeA_SaveDoctor");
                }
                Log.e("Save Result", "-" + Result);

            } catch (Exception e) {
                // An exception here leaves Result empty, which onPostExecute reports with the
                // generic error message.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Success is detected when the response contains "docid" in any letter case, and only
            // then is the screen closed. Example: a response holding "DocId" closes it; one
            // holding "Already Existing User" keeps the form open and shows that message.
            if (Result.toLowerCase().contains("docid")) {
                if (isEdit) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                }
                finish();
                overridePendingTransition(0, 0);
            } else if (Result.contains("Already Existing User")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Already Existing User", 1);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again", 1);
            }
        }
    }

    /**
     * Uploads sImageEncode and replaces sImagePath with the returned path. If the upload fails
     * (UploadImage answers ""), sImagePath keeps its previous value and the user is told.
     * isImageUploading is true only from onPreExecute to onPostExecute.
     */
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        /**
         * isUploaded is written in doInBackground and read in onPostExecute to decide whether to
         * show the failure toast.
         */
        ProgressDialog proggressDialog;
        boolean isUploaded = false;

        @Override
        protected void onPreExecute() {
            isImageUploading = true;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            proggressDialog = new ProgressDialog(Add_Doctor.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An exception from UploadImage is handled like an empty answer: isUploaded stays
                // false, and the toast appears in onPostExecute.
                String sPath = GetDataFromSVC.UploadImage(sImageEncode);
                Log.e("Result UploadImage", " " + sPath);
                isUploaded = !sPath.equals("");
                if (isUploaded) {
                    sImagePath = sPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isUploaded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isImageUploading = false;
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            if (!isUploaded) {
                ToastMsg.mToastMsg(getApplicationContext(), "Image Not Uploaded, Please Try Again", 1);
            }
        }
    }

    /**
     * Loads the categories from storeA_GetCategory into CatTypeArray and CatTypeArray_name, then
     * binds them to spnCategory and calls setEditData.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fresh lists are created on every run, so a repeated callData does not append to the
            // entries of an earlier run.
            CatTypeArray = new ArrayList<>();
            CatTypeArray_name = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetCategory");
                Log.e("Cat Result", "-" + Result);
                try {
                    try {
                        // The placeholder is added before parsing, so it sits at index 0 even when
                        // the response is not valid JSON or has no ECOUNT array. In that case the
                        // spinner shows only "Select Category", and submit cannot pass the
                        // category check.
                        HashMap<String, String> map = new HashMap<>();
                        CatTypeArray_name.add("Select Category");
                        CatTypeArray.add(map);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    JSONObject object = new JSONObject(Result);
                    if (object.has("ECOUNT")) {
                        JSONArray array = object.getJSONArray("ECOUNT");
                        // Each ECOUNT element must carry CategoryId and CategoryName. getString
                        // throws when either is missing, which ends the loop and keeps only the
                        // categories added so far.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_CategoryId, object1.getString(Key_CategoryId));
                            map.put(Key_CategoryName, object1.getString(Key_CategoryName));
                            CatTypeArray_name.add(object1.getString(Key_CategoryName));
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
        protected void onPostExecute(Void aVoid) {

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Add_Doctor.this, R.layout.spinner_text, CatTypeArray_name);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCategory.setAdapter(adapter);

            // setEditData must follow setAdapter, because it selects the category by its position
            // in the list just bound.
            setEditData();
        }
    }

}
