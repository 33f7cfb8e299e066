/*
 * Collects a new non-doctor contact in a form, with an optional photo, and posts it to a remote
 * service. onCreate wires the views; city and area come back from child activities through
 * onActivityResult, and a photo arrives either through onPickResult or through the document-picker
 * branch of onActivityResult. Either way it is encoded into sImageEncode and callUpdate starts
 * UploadImageAsync, which stores the server path in sImagePath. Submit validates the views,
 * snapshots them into the s* fields and calls callSave, whose SaveAsync reads those fields on a
 * background thread. A photo is only sent if its upload finished before submit, which the blocking
 * upload dialog enforces.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.List;

/**
 * Implements IPickResult so that PickImageDialog, shown with this activity, can deliver the chosen
 * image to onPickResult.
 */
public class Add_Non_Doctor extends AppCompatActivity implements IPickResult {

    ImageView img;
    EditText edFirstName, edLastName, edSurname, edAddress, edMobile, edPincode, edEmailAddress, edSuffix, edBusinessName,
            edRemark;

    Spinner spnGender;
    /**
     * Position 0 is the placeholder "Select Gender", so the spinner position indexes straight into
     * this list and 0 means nothing was chosen.
     */
    ArrayList<String> GenderArray = new ArrayList<>();

    /**
     * An empty sCityID means no city has been picked yet, and the submit checks reject the form in
     * that case.
     */
    String sCity = "", sCityID = "";
    LinearLayout layCity;
    TextView txtCity;
    /**
     * Cleared whenever a new city is chosen, so an area must be picked after its city.
     */
    String sAreaID = "";
    LinearLayout layArea;
    TextView txtArea;
    String sAreaName = "";

    LinearLayout laySubmit;

    /**
     * Request codes let onActivityResult tell the answers apart; they must differ from each other
     * and from the image codes 123 and 124.
     */
    int IntentCityCode = 11;
    int IntentAreaCode = 12;

    //Image pick
    String sImageEncode = "", sImagePath = "";
    /**
     * Request codes for the two document-picker paths chosen in pickFileImage by API level.
     */
    int Image_KITKAT_INTENT_CALLED = 123;
    int Image_INTENT_CALLED = 124;

    /**
     * Replaced by a new instance on each run, because an AsyncTask runs only once; the field
     * always holds the latest one so onDestroy can cancel it.
     */
    UploadImageAsync uploadImageAsync;
    SaveAsync saveAsync;

    /**
     * These and the next fields are filled only when Submit is pressed, and SaveAsync reads them
     * instead of the views.
     */
    String sSuffix = "", sBusinessName = "", sRemark = "";

    String sFirtsName = "", sLastName = "", sSurname = "", sGender = "", sAddress = "", sMobile = "", sPincode = "",
            sEmailAddress = "";

    /**
     * Set true in UploadImageAsync.onPreExecute and false in its onPostExecute.
     */
    boolean isImageUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_non_doctor);

        TextView txt = (TextView)findViewById(R.id.txtTitle);
        txt.setText("Add Non Doctor");

        ImageView imgLeft = (ImageView)findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        img = (ImageView)findViewById(R.id.img);
        edFirstName = (EditText)findViewById(R.id.edFirstName);
        edLastName = (EditText)findViewById(R.id.edLastName);
        edSurname = (EditText)findViewById(R.id.edSurname);
        edAddress = (EditText)findViewById(R.id.edAddress);
        edMobile = (EditText)findViewById(R.id.edMobile);
        edPincode = (EditText)findViewById(R.id.edPincode);
        edEmailAddress = (EditText)findViewById(R.id.edEmailAddress);
        edSuffix = (EditText)findViewById(R.id.edSuffix);
        edBusinessName = (EditText)findViewById(R.id.edBusinessName);
        edRemark = (EditText)findViewById(R.id.edRemark);

        txtCity = (TextView)findViewById(R.id.txtCity);
        txtArea = (TextView)findViewById(R.id.txtArea);

        spnGender = (Spinner)findViewById(R.id.spnGender);

        laySubmit = (LinearLayout)findViewById(R.id.laySubmit);
        layCity = (LinearLayout)findViewById(R.id.layCity);
        layArea = (LinearLayout)findViewById(R.id.layArea);

        // These first instances are never executed; they exist so onDestroy, callSave and
        // callUpdate can call isCancelled without a null check.
        uploadImageAsync = new UploadImageAsync();
        saveAsync = new SaveAsync();

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickSetup setup = new PickSetup();
                PickImageDialog.build(setup).show(Add_Non_Doctor.this);
            }
        });

        layCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // City_Activity answers through onActivityResult with request code 11 and the
                // Key_CityId and Key_CityName extras.
                Intent in = new Intent(Add_Non_Doctor.this, City_Activity.class);
                startActivityForResult(in, IntentCityCode);
            }
        });

        layArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Add_Non_Doctor.this, Area_Activity.class);
                startActivityForResult(in, IntentAreaCode);
            }
        });

        GenderArray = new ArrayList<>();
        GenderArray.add("Select Gender");
        GenderArray.add("Male");
        GenderArray.add("Female");

        // The adapter is built on the same list, which keeps spinner positions and GenderArray
        // indices aligned.
        ArrayAdapter genderAdapter = new ArrayAdapter(this, R.layout.spinner_text,GenderArray);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGender.setAdapter(genderAdapter);

        laySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Snapshot of every input, because SaveAsync later works from these fields off the
                // UI thread.
                sFirtsName = ""+edFirstName.getText().toString();
                sLastName = ""+edLastName.getText().toString();
                sSurname = ""+edSurname.getText().toString();
                sAddress = ""+edAddress.getText().toString();
                sMobile = ""+edMobile.getText().toString();
                sPincode = ""+edPincode.getText().toString();
                sEmailAddress = ""+edEmailAddress.getText().toString();
                sSuffix = ""+edSuffix.getText().toString();
                sBusinessName = ""+edBusinessName.getText().toString();
                sRemark = ""+edRemark.getText().toString();
                // Holds "Select Gender" when position 0 is selected, but the gender check below
                // stops the submit in that case.
                sGender = ""+GenderArray.get(spnGender.getSelectedItemPosition());

                // Checks run in order and only the first failure is shown; with the first name
                // filled but surname and mobile empty, only "Please Enter Surname" appears, and
                // nothing is saved.
                if(sFirtsName.equals(""))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Enter First Name",1);
                    return;
                }else if (sSurname.equals(""))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Surname",1);
                    return;
                }else if (spnGender.getSelectedItemPosition() == 0)
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Gender",1);
                    return;
                }else if (sBusinessName.equals(""))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Business Name",1);
                    return;
                }else if (sCityID.equals(""))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select City",1);
                    return;
                }else if (sAreaID.equals(""))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Area",1);
                    return;
                }else if (sMobile.equals(""))
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Mobile Number",1);
                    return;
                }else if (sMobile.length() != 10)
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Valid Mobile Number",1);
                    return;
                }

                callSave();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) is called on whichever instance is current, finished or not, so no task
        // delivers a result after the screen is gone.
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }

        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (uploadImageAsync.proggressDialog != null) uploadImageAsync.proggressDialog.dismiss();
        if (saveAsync.pd != null) saveAsync.pd.dismiss();
    }

    public void callSave()
    {
        // Any earlier save is cancelled before a fresh task starts, so only the latest submit can
        // report a result.
        if (!saveAsync.isCancelled())
        {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Sends the form values captured at submit time; sImagePath is whatever the last successful
     * upload returned, or empty if no photo was uploaded.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Add_Non_Doctor.this);
            pd.setMessage("Please Wait...");
            // The non-cancelable dialog blocks further taps, including a second Submit, while the
            // request runs.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                List list = new ArrayList<>();

                // The fields are packed as OB entries, turned into text with list.toString() and
                // posted to storeA_SaveDoctor; DocId is fixed to "0" and Type to "NonDoc".
                list.add(OB.SetData("DocId", "0"));
                // The user id is read from the stored login session under Login.Key_UID.
                list.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                list.add(OB.SetData("FirstName", sFirtsName));
                list.add(OB.SetData("LastName", sLastName));
                list.add(OB.SetData("SurName", sSurname));
                list.add(OB.SetData("Gender", sGender));
                list.add(OB.SetData("Address", sAddress));
                list.add(OB.SetData("CityId", sCityID));
                list.add(OB.SetData("AreaId", sAreaID));
                list.add(OB.SetData("MobileNo", sMobile));
                list.add(OB.SetData("Pincode", sPincode));
                list.add(OB.SetData("EmailId", sEmailAddress));
                list.add(OB.SetData("Suffix", sSuffix));
                list.add(OB.SetData("BusinessName", sBusinessName));
                list.add(OB.SetData("Remarks", sRemark));
                list.add(OB.SetData("ImagePath", sImagePath));
                list.add(OB.SetData("Type", "NonDoc"));

                Log.e("Save Para","-" + list.toString());
                // Prefixing with "" turns a null reply into the text "null", which matches neither
                // test in onPostExecute and ends in the generic error toast.
                Result = "" + GetDataFromSVC.GetData("ED", list.toString(), "storeA_SaveDoctor");
                Log.e("Save Result","-" + Result);

            } catch (Exception e) {
                // On an exception Result stays "", which also leads to the generic error toast.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Success is any reply containing "docid" in any case, so "DocId" or "DOCID" both
            // count; the duplicate message is matched with its exact case.
            if (Result.toLowerCase().contains("docid"))
            {
                ToastMsg.mToastMsg(getApplicationContext(),"Successfully Added",1);
                // Only success closes the screen; the other outcomes leave the form filled so the
                // user can retry.
                finish();
                overridePendingTransition(0,0);
            }else if (Result.contains("Already Existing User"))
            {
                ToastMsg.mToastMsg(getApplicationContext(),"Already Existing User",1);
            }else
            {
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again",1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == IntentCityCode && resultCode == Activity.RESULT_OK)
        {
            sCityID = intent.getStringExtra(City_Activity.Key_CityId);
            sCity = intent.getStringExtra(City_Activity.Key_CityName);

            txtCity.setText(sCity);

            // Choosing a city clears any earlier area, so the area check fails until an area is
            // picked again.
            sAreaID = "";
            sAreaName = "";
            txtArea.setText("Select Area");
        }else if (requestCode == IntentAreaCode && resultCode == Activity.RESULT_OK)
        {
            sAreaID = intent.getStringExtra(Area_Activity.Key_AreaId);
            sAreaName = intent.getStringExtra(Area_Activity.Key_AreaName);
            txtArea.setText(sAreaName);
        }else {

            // Reached for other request codes or for a city or area pick that did not return
            // RESULT_OK; only codes 123 and 124 are acted on below.
            Uri uri = null;

            if (requestCode == Image_INTENT_CALLED) {
                uri = intent.getData();
            } else if (requestCode == Image_KITKAT_INTENT_CALLED) {
                uri = intent.getData();

                // Keeps only the read and write grant bits from the returned flags, which are the
                // ones takePersistableUriPermission accepts.
                int takeFlags = intent.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }

            if (requestCode == Image_INTENT_CALLED || requestCode == Image_KITKAT_INTENT_CALLED) {

                try {
                    // The content is copied to a local file first because EncodeImage is given a
                    // file path.
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    String sAttached = copyFileImage(inputStream);
                    Log.e("sAttached", "-" + sAttached);
                    if (sAttached.equals("")) {
                        throw new FileNotFoundException("picked image not copied");
                    }

                    // The preview and the encoded text both come from the same copied file, so
                    // what is shown is what gets uploaded.
                    img.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttached));
                    sImageEncode = EncodeImage.Encode(getApplicationContext(), sAttached);
                    callUpdate();
                } catch (FileNotFoundException e) {
                    // If the URI cannot be opened or its copy fails, the placeholder image is
                    // restored and no encoded image is kept or uploaded.
                    sImageEncode = "";
                    img.setImageResource(R.drawable.temp_image);
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void onPickResult(PickResult result) {
        if (result != null)
        {
            // The path comes from the pick library, and it is encoded here before the upload
            // starts.
            String path = result.getPath();
            sImageEncode = EncodeImage.Encode(getApplicationContext(), path);
            img.setImageBitmap(result.getBitmap());
            callUpdate();
        }
    }

    public void pickFileImage()
    {
        // Below KitKat a chooser over ACTION_GET_CONTENT is used; from KitKat on,
        // ACTION_OPEN_DOCUMENT, whose result is later given a persistable permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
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

    private String copyFileImage(InputStream in) {
        // A single fixed name is used, so each pick replaces the previous copy.
        String mFilePath = URLString.RootImagePathHide + "/Temp.jpg";

        File mDir = new File(URLString.RootImagePathHide);
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        try {
            File fileDe = new File(mFilePath);
            // The old copy is removed first; File.delete returns false rather than throwing when
            // the file does not exist.
            fileDe.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both streams are closed also when the copy fails partway.
        try (in; OutputStream out = new FileOutputStream(mFilePath)) {
            // The 1 MiB buffer is refilled until read returns -1 at the end of the stream, and
            // each chunk is written only up to the bytes actually read.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();
            // Success returns the copy's path; any failure falls through to "", which
            // onActivityResult treats as a failed copy.
            return mFilePath;
        } catch (FileNotFoundException fnfe2) {
            Log.e("tag", fnfe2.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return "";

    }

    public void callUpdate() {
        // Same cancel-then-replace pattern as callSave, so picking a second photo supersedes an
        // upload still running.
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        boolean isUploaded = false;

        @Override
        protected void onPreExecute() {
            isImageUploading = true;
            // Relaxes the StrictMode thread policy to permit everything on the thread running
            // onPreExecute, the main thread, on any API level newer than Gingerbread.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The dialog cannot be dismissed, so the form stays blocked until the upload finishes
            // and sImagePath is set (or the failure is told).
            proggressDialog = new ProgressDialog(Add_Non_Doctor.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // On success this overwrites sImagePath, which SaveAsync later sends as ImagePath.
                // On a failure (UploadImage answers "") the previous value is kept.
                String sPath = GetDataFromSVC.UploadImage(sImageEncode);
                Log.e("Result UploadImage", " " + sPath);
                // A non-empty path counts as uploaded; an empty one or an exception leaves
                // isUploaded false for onPostExecute.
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
            // On failure sImageEncode stays set, but only picking a photo again starts a new
            // upload.
            if (!isUploaded) {
                ToastMsg.mToastMsg(getApplicationContext(), "Image Not Uploaded, Please Try Again", 1);
            }
        }
    }
}
