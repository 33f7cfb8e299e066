/*
 * Edits the address and mobile number of a record held in TempData.map and sends the whole record
 * back to the server. onCreate fills the two fields from the map. Tapping laySubmit copies every
 * other value from the map into the s* fields, checks the mobile number and calls callSave; its
 * SaveAsync posts all values and closes the screen when the reply mentions a docid. Separately,
 * pickFileImage opens an image chooser, copyFileImage writes a stream to a fixed temp file, and
 * callUpdate uploads sImageEncode through UploadImageAsync, which stores the returned path in
 * sImagePath. onDestroy cancels both tasks and dismisses their dialogs.
 */
package com.pelvevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.utils.URLString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Edit_Non_Doctor extends AppCompatActivity {
    EditText  edAddress,edMobile;
    UploadImageAsync uploadImageAsync;
    SaveAsync saveAsync;
    LinearLayout laySubmit;
    /**
     * True from the start of an UploadImageAsync until its onPostExecute runs.
     */
    boolean isImageUploading = false;
    /**
     * Shared between the submit handler on the UI thread and SaveAsync.doInBackground, which reads
     * them; they are filled before the task is started.
     */
    String sImageEncode = "", sImagePath = "",sSuffix="",sBusinessName="",sRemark="",sFirtsName="",sLastName="",sSurname="",sGender="",sAddress="",sMobile="",sPincode="",sEmailAddress="";
    /**
     * Request codes passed to startActivityForResult, so a result handler can tell which chooser
     * path produced the result.
     */
    int Image_KITKAT_INTENT_CALLED = 123, Image_INTENT_CALLED = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_non_doctor);
        ((TextView) findViewById(R.id.txtTitle)).setText("Edit Non Doctor");
        ((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        edAddress = (EditText) findViewById(R.id.edAddress);
        edMobile = (EditText) findViewById(R.id.edMobile);
        // TempData.map must already hold the record when this screen opens; only address and
        // mobile are editable here.
        edAddress.setText(TempData.map.get(Non_Doctore.Key_Address));
        edMobile.setText(TempData.map.get(Non_Doctore.Key_MobileNo));
        laySubmit = (LinearLayout) findViewById(R.id.laySubmit);
        uploadImageAsync = new UploadImageAsync();
        saveAsync = new SaveAsync();
        laySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "" + prefix turns a missing key into the text "null" instead of null, so
                // later string calls cannot throw; sGender below has no prefix and can stay null.
                sFirtsName=""+ TempData.map.get(Non_Doctore.Key_FirstName);
                sLastName=""+TempData.map.get(Non_Doctore.Key_LastName);
                sSurname=""+TempData.map.get(Non_Doctore.Key_SurName);
                sAddress=""+edAddress.getText().toString();
                sMobile=""+edMobile.getText().toString();
                sPincode=""+TempData.map.get(Non_Doctore.Key_Pincode);
                sEmailAddress=""+TempData.map.get(Non_Doctore.Key_EmailId);
                sSuffix=""+TempData.map.get(Non_Doctore.Key_Suffix);
                sBusinessName=""+TempData.map.get(Non_Doctore.Key_BusinessName);
                sRemark=""+TempData.map.get(Non_Doctore.Key_Remarks);
                sGender=TempData.map.get(Non_Doctore.Key_Gender);
                // Mobile No
                if (sMobile.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Mobile Number", 1);
                    return;
                } else if (sMobile.length() != 10) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Valid Mobile Number", 1);
                    return;
                }
                // Reached only when both mobile checks pass.
                callSave();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isCancelled is also false for a task that never started or has finished; cancel on those
        // simply returns false.
        if (!uploadImageAsync.isCancelled())
            uploadImageAsync.cancel(true);
        if (!saveAsync.isCancelled())
            saveAsync.cancel(true);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (uploadImageAsync.proggressDialog != null) uploadImageAsync.proggressDialog.dismiss();
        if (saveAsync.pd != null) saveAsync.pd.dismiss();
    }

    public void callSave() {
        // An AsyncTask instance can execute only once, so any running save is interrupted and a
        // fresh instance is built for each request.
        if (!saveAsync.isCancelled())
            saveAsync.cancel(true);
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as "" so onPostExecute can call toLowerCase even when the request threw before
         * assigning it.
         */
        String Result = "";
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Edit_Non_Doctor.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be closed by Back or an outside touch, so the screen stays blocked
            // until the reply arrives.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The list's toString form is what GetData receives as the request.
                List params = new ArrayList<>();
                // DocId, CityId, AreaId and ImagePath come straight from the map and are not
                // changed by this screen.
                params.add(OB.SetData("DocId", TempData.map.get(Non_Doctore.Key_DocId)));
                params.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                params.add(OB.SetData("FirstName", sFirtsName));
                params.add(OB.SetData("LastName", sLastName));
                params.add(OB.SetData("SurName", sSurname));
                params.add(OB.SetData("Gender", sGender));
                params.add(OB.SetData("Address", sAddress));
                params.add(OB.SetData("CityId", TempData.map.get(Non_Doctore.Key_CityId)));
                params.add(OB.SetData("AreaId", TempData.map.get(Non_Doctore.Key_AreaId)));
                params.add(OB.SetData("MobileNo", sMobile));
                params.add(OB.SetData("Pincode", sPincode));
                params.add(OB.SetData("EmailId", sEmailAddress));
                params.add(OB.SetData("Suffix",sSuffix ));
                params.add(OB.SetData("BusinessName", sBusinessName));
                params.add(OB.SetData("Remarks", sRemark));
                params.add(OB.SetData("ImagePath", TempData.map.get(Non_Doctore.Key_ImagePath)));
                params.add(OB.SetData("Type", "NonDoc"));
                Log.e("Update Para", "-" + params.toString());
                // "" + turns a null return into the text "null", so Result is never null.
                Result = "" + GetDataFromSVC.GetData("ED", params.toString(), "storeA_UpdateDoctor");
                Log.e("Update Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Case-insensitive substring test: a reply containing "DocId" counts as success.
            // Otherwise the exact text "Already Existing User" is checked, and anything else,
            // including "" after a failed request, gets the generic message.
            if (Result.toLowerCase().contains("docid")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                // The screen closes only on success, so after an error the user can correct the
                // input and submit again.
                finish();
                overridePendingTransition(0, 0);
            } else if (Result.contains("Already Existing User")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Already Existing User", 1);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again", 1);
            }
        }
    }

    public void pickFileImage() {
        Intent intent;

        // For latest versions API LEVEL 19+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat a chooser over ACTION_GET_CONTENT is used with request code 124;
            // otherwise the document picker is used with 123.
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), Image_INTENT_CALLED);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, Image_KITKAT_INTENT_CALLED);
        }
    }

    // Copies the stream to a temp image file; returns its path, or "" on failure
    private String copyFileImage(InputStream in) {
        // A fixed file name, so each call replaces the previous copy.
        String fileLoc = URLString.RootImagePathHide + "/" + "Temp.jpg";

        File filerepodir = new File(URLString.RootImagePathHide);

        // mkdirs creates any missing parent folders as well.
        if (!filerepodir.exists())
            filerepodir.mkdirs();

        try {
            File file = new File(fileLoc);
            // delete returns false rather than throwing when the file is absent, so the catch only
            // covers other errors.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both streams are closed also when the copy fails partway.
        try (in; OutputStream out = new FileOutputStream(fileLoc)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024 * 1024];
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // read may fill part of the 1 MiB buffer; a 2.5 MiB image takes three reads, the last
            // with len at 0.5 MiB.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            // The path is returned only after every byte has been copied and flushed.
            return fileLoc;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        // Any exception above ends here, so "" means no usable copy.
        return "";
    }

    public void callUpdate() {
        if (!uploadImageAsync.isCancelled())
            uploadImageAsync.cancel(true);
        // Same replace-and-restart pattern as callSave, since a finished or cancelled task cannot
        // run again.
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        boolean isUploaded = false;

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the dialog appears.
            isImageUploading = true;
            // onPreExecute runs on the UI thread, so this policy lifts StrictMode checks for disk
            // and network calls on that thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(Edit_Non_Doctor.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // sImagePath is overwritten with whatever UploadImage returns.
                sImagePath = GetDataFromSVC.UploadImage(sImageEncode);
                Log.e("Result UploadImage", " " + sImagePath);
                // isUploaded is true only when UploadImage returned without throwing.
                isUploaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                isUploaded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cleared before the dismiss check, so the flag resets even when the dialog is no
            // longer showing.
            isImageUploading = false;

            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }
}
