/*
 * Shows one user's expense entries for a chosen month as a list with a total, and lets the user
 * add entries, edit an entry's remark, amount and image, and toggle an entry's approval. DataAsync
 * fetches every entry into TempArray and then always runs SearchAsync, which filters TempArray by
 * search text, month and year, and status into DataArray, the list the adapter shows and taps
 * read. The add and edit dialogs are inner classes that share the activity's city, area, image and
 * img fields; city, area, user and image picks come back through onActivityResult or onPickResult,
 * and picked images go to UploadImageAsync so the uploaded path sits in sImagePath before a save.
 * Each task is started through a call method that cancels the previous instance and builds a new
 * one, and onDestroy cancels the four activity-level tasks.
 */
package com.pelvevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPickResult so the image pick dialog, shown from either expense dialog on this
 * activity, hands its result to onPickResult.
 */
public class Expense_Activity extends AppCompatActivity implements IPickResult {
    /**
     * Row map keys; DataAsync also uses these strings as the JSON field names read from the
     * service reply, and the add dialog's save reuses several of them as request parameter names.
     */
    public static String Key_ImagePath = "ImagePath";
    public static String Key_ExpenseTypeName = "ExpenseTypeName";
    public static String Key_IsEdited = "IsEdited";
    public static String Key_NightAmount = "NightAmount";
    public static String Key_DAAmount = "DAAmount";
    public static String Key_TAAmount = "TAAmount";
    public static String Key_IsActive = "IsActive";
    public static String Key_ApprovedBy = "ApprovedBy";
    public static String Key_EntryBy = "EntryBy";
    public static String Key_CityName = "CityName";
    public static String Key_AreaName = "AreaName";
    public static String Key_CityId = "CityId";
    public static String Key_AreaId = "AreaId";
    public static String Key_PostDate = "PostDate";
    public static String Key_Remarks = "Remarks";
    public static String Key_Amount = "Amount";
    public static String Key_NightStay = "NightStay";
    public static String Key_Date = "Date";
    public static String Key_ExpenseTypeId = "ExpenseTypeId";
    public static String Key_UID = "UID";
    public static String Key_ExId = "ExId";
    FloatingActionButton fabAdd;
    DataAsync dataAsync;
    EditText edSearch;
    ImageView imgLeft;
    TextView txtArea, txtCity;
    /**
     * Shared by both dialogs. onActivityResult and UploadImageAsync write them, while the dialogs
     * read them when saving. Each dialog clears sImagePath when it opens, and the add dialog the
     * city and area values.
     */
    String sCity = "", sCityID = "", sAreaID = "", sAreaName = "", sImageEncode = "", sImagePath = "";
    /**
     * Request codes that onActivityResult uses to tell a city pick from an area pick; they must
     * stay distinct from IntentUserCode and the two image codes.
     */
    int IntentCityCode = 11;
    int IntentAreaCode = 12;
    /**
     * TempArray holds every entry of the last fetch, unfiltered; DataArray holds only the rows
     * that passed the last filter, so list positions and callEdit or callApproved positions index
     * DataArray, not TempArray.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    ListView listView;
    /**
     * Current search text, written by the text watcher and read by SearchAsync on its background
     * thread.
     */
    String sSearch = "";
    SearchAsync searchAsync;
    UploadImageAsync uploadImageAsync;
    boolean isImageUploading = false;
    /**
     * Indexed by month minus one, so iMonth 1 gives "January" and 12 gives "December".
     */
    String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * iMonth runs 1 to 12 and iYear is the full year; onCreate sets both to the current month and
     * monthYearPicker replaces them.
     */
    int iMonth = 0, iYear = 0;
    RelativeLayout layMonthYear, layUserSelect;
    Spinner spnStatus;
    TextView txtMonthYear, txtTotalAmount;
    /**
     * The order fixes the spinner positions that SearchAsync tests: 0 keeps every row, 1 keeps
     * approved rows, 2 keeps the rest.
     */
    ArrayList<String> StatusArray = new ArrayList<>();
    ApprovedAsync approvedAsync;
    /**
     * Image view of whichever dialog was created last; each dialog's onCreate reassigns it, and
     * onActivityResult and onPickResult draw the picked image into it.
     */
    ImageView img;

    TextView txtUserSelect;
    /**
     * Request code for the user picker, which only admins can open.
     */
    int IntentUserCode = 140;
    /**
     * An admin's fetch sends sUID, which is "0" until a user is picked; other users always send
     * their own login UID instead.
     */
    String sUID = "0", sUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_activity);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Expense");

        ImageView imgLeft = findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        layMonthYear = findViewById(R.id.layMonthYear);
        txtMonthYear = findViewById(R.id.txtMonthYear);
        layMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthYearPicker();
            }
        });
        txtTotalAmount = findViewById(R.id.txtTotalAmount);

        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);
        spnStatus = findViewById(R.id.spnStatus);
        // Created up front so onDestroy and each call method can test isCancelled on an instance
        // without null checks, even before a task has run.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        approvedAsync = new ApprovedAsync();
        uploadImageAsync = new UploadImageAsync();
        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit of the search box reruns only the in-memory filter over TempArray; no new
            // fetch is made.
            public void afterTextChanged(Editable s) {
                sSearch = edSearch.getText().toString();
                callSearch();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap does nothing unless TempData.isClose is set; then it returns the tapped
                // row's city id and name to the caller and closes.
                if (TempData.isClose) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(Key_CityId, DataArray.get(position).get(Key_CityId));
                    returnIntent.putExtra(Key_CityName, DataArray.get(position).get(Key_CityName));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

            }
        });

        // The fetch's filter step runs from onPostExecute on the main thread, which cannot happen
        // before onCreate returns, so iMonth and iYear set below are already in place when
        // SearchAsync reads them.
        callDataMain();
        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The add dialog loads its own expense types when created, so each tap fetches
                // them again.
                ExpenseDialog dialog = new ExpenseDialog(Expense_Activity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();
            }
        });
        final Calendar dt = Calendar.getInstance();
        iYear = dt.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to keep iMonth at 1 to 12; for March, 2
        // plus 1 gives 3, shown as months[2], "March".
        iMonth = (dt.get(Calendar.MONTH) + 1);
        txtMonthYear.setText(months[iMonth - 1] + " - " + iYear);
        // Changing the status reruns the filter with the new position and the current month and
        // search text.
        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                callSearch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        StatusArray = new ArrayList<>();
        StatusArray.add("All");
        StatusArray.add("Approve");
        StatusArray.add("Unapprove");
        ArrayAdapter spnStatusArrayAdapter = new ArrayAdapter(Expense_Activity.this, R.layout.spinner_text, StatusArray);
        spnStatusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnStatus.setAdapter(spnStatusArrayAdapter);

        txtUserSelect = findViewById(R.id.txtUserSelect);
        layUserSelect = findViewById(R.id.layUserSelect);
        // Only admins see the user selector; the picked user returns through onActivityResult with
        // IntentUserCode, which refetches for that user.
        if (MySession.isAdmin(getApplicationContext())) {
            layUserSelect.setVisibility(View.VISIBLE);
            layUserSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Expense_Activity.this, User_All_Activity.class);
                    startActivityForResult(intent, IntentUserCode);
                }
            });
        } else {
            layUserSelect.setVisibility(View.GONE);
        }

    }


    /**
     * An AsyncTask instance can run only once, so a fresh one is built after cancelling the
     * previous one; this keeps at most one approval request running at a time.
     */
    public void callApprovedAsync() {
        if (!approvedAsync.isCancelled()) {
            approvedAsync.cancel(true);
        }
        approvedAsync = new ApprovedAsync();
        MyAsync.callAsync(approvedAsync);
    }

    /**
     * pos indexes DataArray, the filtered rows on screen; the row is stored in TempData.map, which
     * ApprovedAsync reads for its id and current state.
     */
    public void callApproved(int pos) {
        TempData.map = DataArray.get(pos);
        callApprovedAsync();
    }


    /**
     * Toggles the approval of the row in TempData.map: it sends the opposite of the row's
     * IsActive, its ExId and the logged-in UID, then refetches on success.
     */
    private class ApprovedAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Expense_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        protected Void doInBackground(Void... args) {
            try {
                List nameValuePairArrayList = new ArrayList<>();
                // IsActive "true" or "1", in any letter case, counts as approved; for example
                // "True" sends IsActive "false" to unapprove, while "0" or "false" sends "true".
                if (TempData.map.get(Key_IsActive).toLowerCase().equals("true") || TempData.map.get(Key_IsActive).toLowerCase().equals("1")) {
                    nameValuePairArrayList.add(OB.SetData("IsActive", "false"));
                } else {
                    nameValuePairArrayList.add(OB.SetData("IsActive", "true"));
                }
                nameValuePairArrayList.add(OB.SetData("Id", TempData.map.get(Key_ExId)));
                nameValuePairArrayList.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                // Appending "" turns a null reply into the text "null", so the toLowerCase call in
                // onPostExecute has a string to work on and the check simply fails.
                Result = GetDataFromSVC.GetData("ED", nameValuePairArrayList.toString(), "storeA_ApproveExpence") + "";
                Log.e("Approve Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Success is judged only by the reply text containing "update" in any case; the list
            // is then refetched so the new state shows.
            if (Result.toLowerCase().contains("update")) {
                callDataMain();
                // TempData.map still points at the row's old map, because the refetch builds new
                // maps, so this reads the state before the toggle: a row that was approved reports
                // "Successfully Unapproved".
                if (TempData.map.get(Key_IsActive).toLowerCase().equals("true") || TempData.map.get(Key_IsActive).toLowerCase().equals("1")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Unapproved", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Approved", 1);
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * The edit dialog reads this row from TempData.map when it is created, for its remark and
     * image, and again when it saves, for the id, night stay and amount.
     */
    public void callEdit(int pos) {
        TempData.map = DataArray.get(pos);
        ExpenseEditDialog dialog = new ExpenseEditDialog(Expense_Activity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    /**
     * Years run from 100 years back to 100 years ahead, so earlier years' expenses can be shown.
     * The year starts at the current year and the month at the current month.
     */
    public void monthYearPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View dialog = getLayoutInflater().inflate(R.layout.month_year_picker_dialog, null);
        builder.setTitle("Select Month Year");
        builder.setView(dialog);
        final NumberPicker monthPicker = dialog.findViewById(R.id.month_picker);
        final NumberPicker yearPicker = dialog.findViewById(R.id.year_picker);
        final Calendar dt = Calendar.getInstance();
        int currentYear = dt.get(Calendar.YEAR);
        int currentMonth = dt.get(Calendar.MONTH) + 1;
        yearPicker.setMaxValue(currentYear + 100);
        yearPicker.setMinValue(currentYear - 100);
        yearPicker.setValue(currentYear);
        yearPicker.setWrapSelectorWheel(true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                Log.d("Year Pick", "onValueChange: ");
            }
        });
        // Values 1 to 12 with month names shown over them, so getValue returns the 1-based month
        // in the same range as iMonth.
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setWrapSelectorWheel(true);
        monthPicker.setValue(currentMonth);
        monthPicker.setDisplayedValues(new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"});
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                Log.d("Year Pick", "onValueChange: ");
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("Year Pick", "onClick: " + yearPicker.getValue());
                Log.e("Month Pick", "onClick: " + monthPicker.getValue());
                // Only Done changes iMonth and iYear and reruns the filter; Cancel leaves the list
                // and the label as they were.
                iMonth = monthPicker.getValue();
                iYear = yearPicker.getValue();
                // For example month value 4 picks months[3], giving a label such as "April - "
                // followed by the year.
                txtMonthYear.setText(months[monthPicker.getValue() - 1] + " - " + yearPicker.getValue());
                callSearch();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }


    /**
     * Dialog for changing the row in TempData.map: it shows the row's remark and image, asks for
     * an amount and remark, and saves through storeA_UpdateExpence, sending the row's stored
     * NightStay and Amount along with the entered amount under NightAmount.
     */
    public class ExpenseEditDialog  extends Dialog {
        public Context c;

        LinearLayout layCancel, layAdd;
        EditText  edAmount, edRemark;
        String sAmount = "", sRemark = "";
        AddAsync addAsync;
        public ExpenseEditDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.expence_edit_dialog);

            layAdd = findViewById(R.id.layAdd);
            layCancel = findViewById(R.id.layCancel);
            // Assigned to the activity's img field so a picked image is drawn into this dialog and
            // not an earlier one.
            img = findViewById(R.id.img);
            edAmount = findViewById(R.id.edAmount);
            edRemark = findViewById(R.id.edRemark);

            // Only the remark is prefilled; the amount field starts empty and must be typed before
            // saving.
            edRemark.setText(TempData.map.get(Key_Remarks));

            // Appending "" turns a missing path into "null", which the next check treats the same
            // as an empty path, meaning the row has no image.
            String ImagePath = TempData.map.get(Key_ImagePath) + "";
            Log.e("Map", "-" + TempData.map.toString());
            // Cleared first so a path from an earlier dialog is not saved with a row that has no
            // image; when the row has one, its stored path is kept unless a new upload replaces
            // it.
            sImagePath = "";
            if (!ImagePath.equals("") && !ImagePath.toLowerCase().equals("null")) {
                sImagePath = ImagePath;
                // The stored relative path is appended to the media server base and passed through
                // GetDataFromSVC.onService before loading.
                String url = GetDataFromSVC.onService("https://media-server.example" + ImagePath);
                // Spaces in stored paths are encoded as %20 so Picasso receives a usable URL.
                url = url.replaceAll(" ", "%20");
                // The placeholder shows while loading and stays if loading fails.
                Picasso.get()
                        .load(url)
                        .centerCrop()
                        .fit()
                        .placeholder((R.drawable.temp_image))
                        .error((R.drawable.temp_image))
                        .into(img);
            }
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sAmount = edAmount.getText().toString();
                    sRemark = edRemark.getText().toString();

                    // The amount is checked before the remark, so with both empty only "Please
                    // Enter Amount" shows.
                    if (!sAmount.equals("")) {
                        if (!sRemark.equals("")) {
                            callAdd();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Remark", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Amount", 1);
                    }
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    PickSetup setup = new PickSetup();
                    // The pick dialog is shown on the activity, so its result goes to
                    // Expense_Activity.onPickResult, which draws it into img and starts the
                    // upload.
                    PickImageDialog.build(setup).show(Expense_Activity.this);
                }
            });
            // Built here so callAdd always has an instance for its isCancelled test.
            addAsync = new AddAsync();
        }
        /**
         * Cancels any running update task before starting a new one, since a task instance runs
         * only once.
         */
        public void callAdd() {
            if (!addAsync.isCancelled()) {
                addAsync.cancel(true);
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }
        private class AddAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog pd;
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Expense_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
            protected Void doInBackground(Void... args) {
                try {
                    List nameValuePairArrayList = new ArrayList<>();
                    // sRemark and sAmount were set by the click handler before this task started,
                    // so the background thread reads the values of that click.
                    nameValuePairArrayList.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    nameValuePairArrayList.add(OB.SetData("ExId", TempData.map.get(Key_ExId)));
                    nameValuePairArrayList.add(OB.SetData("NightStay", TempData.map.get(Key_NightStay)));
                    nameValuePairArrayList.add(OB.SetData("Amount", TempData.map.get(Key_Amount)));
                    nameValuePairArrayList.add(OB.SetData(Key_Remarks, sRemark));
                    // sImagePath is the activity field: the row's stored path, or a newly uploaded
                    // one if UploadImageAsync finished before the save.
                    nameValuePairArrayList.add(OB.SetData(Key_ImagePath, sImagePath));
                    nameValuePairArrayList.add(OB.SetData("NightAmount", sAmount));
                    Log.e("Update Para", "-" + nameValuePairArrayList.toString());
                    Result = GetDataFromSVC.GetData("ED", nameValuePairArrayList.toString(), "storeA_UpdateExpence");
                    Log.e("Update Result", " " + Result);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success is judged by the reply containing "update" in any case; the list is
                // refetched and the dialog closes, otherwise the dialog stays open for another
                // try.
                if (Result.toLowerCase().contains("update")) {
                    callDataMain();
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Update", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                }
            }
        }
    }

    /**
     * Dialog for a new expense: it loads expense types into a spinner behind a placeholder entry,
     * gathers date, city, area, amount, remark, night stay and an optional image, validates them
     * in a fixed order and saves through storeA_SaveExpence.
     */
    public class ExpenseDialog extends Dialog {

        public Context c;
        LinearLayout layCancel, layAdd,layCity,layArea, layDate;
        Spinner spnLeaveType;
        AddAsync addAsync;
        TextView txtDate;
        EditText edAmount, edRemark;
        CheckBox chkNightStay;
        /**
         * sDate holds the date in the form ConvertDate.getDateToYMD gives, and sIsNightStay is
         * "true" or "false" from the checkbox at save time.
         */
        String sExpenseTypeId = "", sDate = "", sAmount = "", sRemark = "",sIsNightStay = "";
        DataAsync dataAsync;
        /**
         * The two lists run in parallel: index 0 holds an empty map and "Select Expense Type", so
         * spinner position p maps straight to ExpenseArray.get(p).
         */
        ArrayList<HashMap<String, String>> ExpenseArray = new ArrayList<>();
        ArrayList<String> ExpenseArray_Name = new ArrayList<>();
        public ExpenseDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.expence_dialog);

            spnLeaveType = findViewById(R.id.spnLeaveType);
            layAdd = findViewById(R.id.layAdd);
            layCancel = findViewById(R.id.layCancel);
            layDate = findViewById(R.id.layDate);
            layCity = findViewById(R.id.layCity);
            layArea = findViewById(R.id.layArea);
            // img, txtCity and txtArea are activity fields, reassigned so onActivityResult and
            // onPickResult update this dialog's views.
            img = findViewById(R.id.img);
            txtDate = findViewById(R.id.txtDate);
            txtCity = findViewById(R.id.txtCity);
            txtArea = findViewById(R.id.txtArea);
            edAmount = findViewById(R.id.edAmount);
            edRemark = findViewById(R.id.edRemark);
            chkNightStay = findViewById(R.id.chkNightStay);

            // Cleared so that an image, city or area picked for an earlier dialog is not attached
            // to this new expense.
            sImagePath = "";
            sCity = ""; sCityID = ""; sAreaID = ""; sAreaName = "";

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sAmount = edAmount.getText().toString();
                    sRemark = edRemark.getText().toString();

                    // Read on each save tap, so the box's state at that moment is what gets sent.
                    if(chkNightStay.isChecked()){
                        sIsNightStay = "true";
                    } else{
                        sIsNightStay = "false";
                    }

                    // Checks run in this order and the first missing value's message is shown;
                    // city is tested by its name sCity while area is tested by its id sAreaID.
                    if (!sExpenseTypeId.equals("")) {
                        if (!sDate.equals("")) {
                            if (!sCity.equals("")){
                                if(!sAreaID.equals("")){
                                    if (!sAmount.equals("")) {
                                        if (!sRemark.equals("")) {
                                            callAdd();
                                        } else {
                                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Remark", 1);
                                        }
                                    } else {
                                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Amount", 1);
                                    }
                                } else{
                                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Area", 1);
                                }
                            } else{
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select City", 1);
                            }

                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Expense Type", 1);
                    }
                }
            });
            layCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Expense_Activity.this, City_Activity.class);
                    // The result is handled by Expense_Activity.onActivityResult, which sets sCity
                    // and sCityID and clears any area already picked.
                    startActivityForResult(intent, IntentCityCode);
                }
            });
            layArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Expense_Activity.this, Area_Activity.class);
                    // The area result sets sAreaID and sAreaName in onActivityResult and leaves
                    // the city as it was.
                    startActivityForResult(intent, IntentAreaCode);
                }
            });
            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker();
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    PickSetup setup = new PickSetup();
                    PickImageDialog.build(setup).show(Expense_Activity.this);
                }
            });

            spnLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so selecting it leaves the type unset and a
                    // save shows "Please Select Expense Type".
                    if (position == 0) {
                        sExpenseTypeId = "";
                    } else {
                        // Because index 0 is the placeholder, position 2 maps to the second type
                        // in the service reply.
                        sExpenseTypeId = ExpenseArray.get(position).get(ExpenseType_Activity.Key_ExId);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            addAsync = new AddAsync();
            dataAsync = new DataAsync();
            // Expense types are fetched each time this dialog is created.
            callDataAsync();

        }
        public void callAdd() {
            if (!addAsync.isCancelled()) {
                addAsync.cancel(true);
            }
            addAsync = new AddAsync();
            MyAsync.callAsync(addAsync);
        }
        public void callDataAsync() {
            if (!dataAsync.isCancelled()) {
                dataAsync.cancel(true);
            }
            dataAsync = new DataAsync();
            MyAsync.callAsync(dataAsync);
        }
        /**
         * Opens on today's date; the picked date is stored only when the user confirms it.
         */
        public void myDatePicker() {
            final Calendar c = Calendar.getInstance();
            final int mYear = c.get(Calendar.YEAR); // current year
            final int mMonth = c.get(Calendar.MONTH); // current month
            final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
            // date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    Expense_Activity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear counts from 0, so one is added; day 5 with monthOfYear 2
                            // builds "5-3-" followed by the year, which ConvertDate parses back
                            // into a Date.
                            Date sdt = ConvertDate.getDateFromDMY(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            sDate = ConvertDate.getDateToYMD(sdt);
                            // The stored sDate goes to the service, while the label shows the same
                            // date converted by yyTOdd2.
                            txtDate.setText(ConvertDate.yyTOdd2(sDate));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        private class AddAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog pd;
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Expense_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
            protected Void doInBackground(Void... args) {
                try {
                    List nameValuePairArrayList = new ArrayList<>();
                    nameValuePairArrayList.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                    // ExId is sent as "0" on this add path, while the edit dialog sends the row's
                    // own ExId.
                    nameValuePairArrayList.add(OB.SetData("ExId", "0"));
                    nameValuePairArrayList.add(OB.SetData(Key_ExpenseTypeId, sExpenseTypeId));
                    nameValuePairArrayList.add(OB.SetData(Key_NightStay, sIsNightStay));
                    nameValuePairArrayList.add(OB.SetData(Key_Date, sDate));
                    nameValuePairArrayList.add(OB.SetData(Key_Amount, sAmount));
                    nameValuePairArrayList.add(OB.SetData(Key_Remarks, sRemark));
                    nameValuePairArrayList.add(OB.SetData(Key_ImagePath, sImagePath));
                    // Area and city ids come from the activity fields set by onActivityResult for
                    // this dialog's picks.
                    nameValuePairArrayList.add(OB.SetData(Key_AreaId, sAreaID));
                    nameValuePairArrayList.add(OB.SetData(Key_CityId, sCityID));

                    Log.e("Save Para", "-" + nameValuePairArrayList.toString());
                    Result = GetDataFromSVC.GetData("ED", nameValuePairArrayList.toString(), "storeA_SaveExpence");
                    Log.e("Save Result", " " + Result);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This save is judged by the reply containing "success", while the update and
                // approve calls look for "update".
                if (Result.toLowerCase().contains("success")) {
                    callDataMain();
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Submit", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                }
            }
        }
        /**
         * Fetches expense types into ExpenseArray and ExpenseArray_Name and then binds the names
         * to the spinner.
         */
        private class DataAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog pd;
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Expense_Activity.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                // Both lists are replaced before each fetch so a repeated load does not append a
                // second copy of the types.
                ExpenseArray = new ArrayList<>();
                ExpenseArray_Name = new ArrayList<>();

            }
            protected Void doInBackground(Void... args) {
                try {
                    Result = "" + GetDataFromSVC.GetData("ED", null, "storeA_GetExpenseType");
                    Log.e("Expense Result", "-" + Result);
                    try {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The placeholder is added before parsing, so even when the fetch or
                            // parse fails the spinner still has that one entry.
                            ExpenseArray_Name.add("Select Expense Type");
                            ExpenseArray.add(map);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject MJsonObj = new JSONObject(Result);
                        // A reply without an ECOUNT array leaves only the placeholder; a missing
                        // field in one item throws, ending the loop with the earlier items kept.
                        if (MJsonObj.has("ECOUNT")) {
                            JSONArray MArry = MJsonObj.getJSONArray("ECOUNT");
                            for (int i = 0; i < MArry.length(); i++) {
                                JSONObject c = MArry.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Types are keyed by ExpenseType_Activity's key names, which are
                                // also the field names read from each reply item.
                                map.put(ExpenseType_Activity.Key_ExId, c.getString(ExpenseType_Activity.Key_ExId));
                                map.put(ExpenseType_Activity.Key_ExpenseTypeName, c.getString(ExpenseType_Activity.Key_ExpenseTypeName));
                                ExpenseArray_Name.add(c.getString(ExpenseType_Activity.Key_ExpenseTypeName));
                                ExpenseArray.add(map);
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
            protected void onPostExecute(Void result) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The adapter is built on the main thread after the background step filled both
                // lists.
                ArrayAdapter Name_Arrary_Adapter = new ArrayAdapter(Expense_Activity.this, R.layout.spinner_text, ExpenseArray_Name);
                Name_Arrary_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnLeaveType.setAdapter(Name_Arrary_Adapter);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes AsyncTask skip onPostExecute, so no finished task later touches this
        // destroyed activity's views or restarts a search.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        if (!approvedAsync.isCancelled()) {
            approvedAsync.cancel(true);
        }
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (uploadImageAsync.proggressDialog != null) uploadImageAsync.proggressDialog.dismiss();
        if (approvedAsync.pd != null) approvedAsync.pd.dismiss();
    }

    /**
     * Refetches every entry; DataAsync's onPostExecute then runs callSearch, so the list is
     * refiltered after each fetch.
     */
    public void callDataMain() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Starts an upload of the current sImageEncode, cancelling any upload still running.
     */
    public void callUpdate() {
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }


    /**
     * A cancelled search never reaches onPostExecute, so only the latest search writes DataArray
     * and the list; rapid typing thus shows the result for the final text.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Filters TempArray by search text, selected month and year, and status position into rows and
     * sums their amounts, then shows them and the total.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Shows at most two decimals and no trailing zeros: 1250.5 shows as "1250.5" and 99.999
         * rounds to "100".
         */
        DecimalFormat d = new DecimalFormat("##.##");
        float fTotal = 0;
        int iSpnType = 0;
        ArrayList<HashMap<String, String>> rows;

        protected void onPreExecute() {
            super.onPreExecute();
            // A new list for each run, so rows from an earlier search are never mixed in.
            rows = new ArrayList<>();
            // The spinner position is read here on the main thread, before the background step
            // uses it.
            iSpnType = spnStatus.getSelectedItemPosition();
        }

        protected Void doInBackground(Void... args) {
            try {
                for (int i = 0; i < TempArray.size(); i++) {
                    // The match is against the row's values, including ids and dates, not its key
                    // names. An empty search matches all rows.
                    if (TempArray.get(i).values().toString().toLowerCase().contains(sSearch.toLowerCase()) || sSearch.equals("")) {
                        String IsActive = TempArray.get(i).get(Key_IsActive) + "";
                        // The first of the selected month and the row's Date are both reduced to
                        // month and year by ConvertDate.ymdTOmmyyyy; for iMonth 3 the built text
                        // is the year followed by "-3-01", and rows from any other month drop out
                        // whatever the search text.
                        boolean isMatched = ConvertDate.ymdTOmmyyyy(iYear + "-" + iMonth + "-01").equals(ConvertDate.ymdTOmmyyyy(TempArray.get(i).get(Key_Date)));
                        if (isMatched) {
                            // Positions follow StatusArray: 0 keeps the row, 1 keeps it only when
                            // IsActive is "true" or "1" in any case, 2 only when it is neither,
                            // and any other position drops it.
                            if (iSpnType == 0) {
                                isMatched = true;
                            } else if (iSpnType == 1) {
                                if (IsActive.toLowerCase().equals("true") || IsActive.toLowerCase().equals("1"))
                                    isMatched = true;
                                else isMatched = false;
                            } else if (iSpnType == 2) {
                                if (!IsActive.toLowerCase().equals("true") && !IsActive.toLowerCase().equals("1"))
                                    isMatched = true;
                                else isMatched = false;
                            } else {
                                isMatched = false;
                            }
                        }
                        if (isMatched) {
                            rows.add(TempArray.get(i));
                            float f = 0;
                            try {
                                // An amount that does not parse adds 0 but the row is still
                                // listed; appending "" turns a missing amount into "null", which
                                // also fails to parse. Amounts "100", "abc" and "50.25" give a
                                // total of 150.25.
                                f = Float.parseFloat(TempArray.get(i).get(Key_Amount) + "");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            fTotal = fTotal + f;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Taps read DataArray, so it takes this search's rows only with the adapter that
            // shows them; a cancelled search never gets here.
            DataArray = rows;
            Log.e("DataArray", "-" + DataArray.size());
            Expense_List_Adapter expenseListAdapter = new Expense_List_Adapter(Expense_Activity.this, DataArray);
            expenseListAdapter.notifyDataSetChanged();
            listView.setAdapter(expenseListAdapter);
            // The total is shown with a rupee sign in the format above; with no matching rows it
            // shows 0.
            txtTotalAmount.setText("₹" + d.format(fTotal));
        }
    }

    /**
     * Fetches every expense for the chosen user into TempArray, one map per reply item, then
     * starts the filter that fills DataArray and the list.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Expense_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Both lists are replaced before the fetch so the following filter works only on this
            // fetch's rows.
            TempArray = new ArrayList<>();
            DataArray = new ArrayList<>();

        }

        protected Void doInBackground(Void... args) {
            try {
                List nameValuePairArrayList = new ArrayList<>();
                // Admins fetch for sUID, the user picked in the selector ("0" until one is
                // picked); other users always fetch their own login UID.
                if (MySession.isAdmin(getApplicationContext())) {
                    nameValuePairArrayList.add(OB.SetData("UID", sUID));
                } else {
                    nameValuePairArrayList.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Login.Key_UID)));
                }
                Log.e("Expense Para", "-" + nameValuePairArrayList.toString());
                Result = GetDataFromSVC.GetData("ED", nameValuePairArrayList.toString(), "storeA_GetExpence") + "";
                Log.e("Expense Result", "-" + Result);
                // getString throws JSONException on a missing field; this catch ends the loop, and
                // rows added before the failing item stay in TempArray.
                try {
                    JSONObject MJsonObj = new JSONObject(Result);
                    if (MJsonObj.has("ECOUNT")) {
                        JSONArray MArry = MJsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < MArry.length(); i++) {
                            JSONObject c = MArry.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_ExId, c.getString(Key_ExId));
                            map.put(Key_UID, c.getString(Key_UID));
                            map.put(Key_Date, c.getString(Key_Date));
                            map.put(Key_ExpenseTypeId, c.getString(Key_ExpenseTypeId));
                            map.put(Key_NightStay, c.getString(Key_NightStay));
                            map.put(Key_Amount, c.getString(Key_Amount));
                            map.put(Key_Remarks, c.getString(Key_Remarks));
                            map.put(Key_ImagePath, c.getString(Key_ImagePath));
                            map.put(Key_PostDate, c.getString(Key_PostDate));
                            map.put(Key_AreaId, c.getString(Key_AreaId));
                            map.put(Key_CityId, c.getString(Key_CityId));
                            map.put(Key_AreaName, c.getString(Key_AreaName));
                            map.put(Key_CityName, c.getString(Key_CityName));
                            map.put(Key_ImagePath, c.getString(Key_ImagePath));
                            map.put(Key_EntryBy, c.getString(Key_EntryBy));
                            map.put(Key_ApprovedBy, c.getString(Key_ApprovedBy));
                            map.put(Key_IsActive, c.getString(Key_IsActive));
                            map.put(Key_TAAmount, c.getString(Key_TAAmount));
                            map.put(Key_DAAmount, c.getString(Key_DAAmount));
                            map.put(Key_NightAmount, c.getString(Key_NightAmount));
                            map.put(Key_IsEdited, c.getString(Key_IsEdited));
                            map.put(Key_ExpenseTypeName, c.getString(Key_ExpenseTypeName));
                            // The Name_List_Adapter keys give each row a title from its remark and
                            // a text of amount and date; they also become part of the values the
                            // search matches.
                            map.put(Name_List_Adapter.Key_Name, c.getString(Key_Remarks));
                            map.put(Name_List_Adapter.Key_Text, "Amount: " + c.getString(Key_Amount) + "\nDate: " + c.getString(Key_Date));
                            TempArray.add(map);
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

        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The filter runs whether or not the fetch succeeded, so a failed fetch shows an empty
            // list and a total of 0.
            callSearch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city pick stores its id and name and clears any earlier area, resetting the area
        // label.
        if (requestCode == IntentCityCode && resultCode == RESULT_OK) {
            sCityID = data.getStringExtra(City_Activity.Key_CityId);
            sCity = data.getStringExtra(City_Activity.Key_CityName);
            txtCity.setText(sCity);
            sAreaID = "";
            sAreaName = "";
            txtArea.setText("Select Area");
        } else if (requestCode == IntentAreaCode && resultCode == RESULT_OK) {
            sAreaID = data.getStringExtra(Area_Activity.Key_AreaId);
            sAreaName = data.getStringExtra(Area_Activity.Key_AreaName);
            txtArea.setText(sAreaName);
        } else if (requestCode == IntentUserCode && resultCode == RESULT_OK) {
            sUID = data.getStringExtra(User_Activity.Key_UID);
            sUserName = data.getStringExtra(User_Activity.Key_UserName);
            txtUserSelect.setText(sUserName);
            callDataMain();
        }
        else {
            Uri uri = null;
            if (requestCode == Image_INTENT_CALLED) {
                uri = data.getData();
            } else if (requestCode == Image_KITKAT_INTENT_CALLED) {
                uri = data.getData();
                // Only the read and write grant flags from the result are kept and persisted, so
                // the document stays readable after this call.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
            if (requestCode == Image_INTENT_CALLED || requestCode == Image_KITKAT_INTENT_CALLED) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    // The image is copied into a temp file, shown in img, encoded into
                    // sImageEncode, and then uploaded by callUpdate.
                    String sAttached = (copyFileImage(inputStream));
                    Log.e("sAttached", "-" + sAttached);
                    img.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttached));
                    sImageEncode = EncodeImage.Encode(getApplicationContext(), sAttached);
                    callUpdate();
                } catch (FileNotFoundException e) {
                    // When the stream cannot be opened, the encoding is cleared, the placeholder
                    // is shown and no upload starts.
                    sImageEncode = "";
                    img.setImageResource(R.drawable.temp_image);
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Request codes for the two image pick paths of pickFileImage; they differ from the city, area
     * and user codes.
     */
    int Image_KITKAT_INTENT_CALLED = 123;
    int Image_INTENT_CALLED = 124;

    /**
     * Uploads sImageEncode and stores the returned path in sImagePath, which the dialog's save
     * sends later. If the upload fails (no path comes back, or it throws), sImagePath keeps its
     * earlier value and the user is told.
     */
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        boolean isUploaded = false;
        ProgressDialog proggressDialog;

        protected void onPreExecute() {
            // Set for the length of the upload and cleared in onPostExecute.
            isImageUploading = true;

            // Sets the calling main thread's StrictMode policy to permit all operations; the
            // policy stays in force after this task ends.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(Expense_Activity.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... parameters) {
            try {
                String sPath = GetDataFromSVC.UploadImage(sImageEncode);
                Log.e("Result UploadImage", " " + sPath);
                // GetDataFromSVC answers "" when the upload fails.
                isUploaded = !sPath.equals("");
                if (isUploaded) {
                    // Written on the background thread; the dialog's save reads it later from the
                    // main thread.
                    sImagePath = sPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isUploaded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The upload message is dismissed and a failure is reported by toast; a success shows
            // no message.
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
     * A null result is ignored; otherwise the picked file is encoded, its bitmap is drawn into
     * img, and the upload starts.
     */
    @Override
    public void onPickResult(PickResult r) {
        if (r != null) {
            String sAttached = r.getPath();
            sImageEncode = EncodeImage.Encode(getApplicationContext(), sAttached);
            img.setImageBitmap(r.getBitmap());
            callUpdate();
        }
    }

    /**
     * Below KitKat a GET_CONTENT chooser is used; from KitKat on, OPEN_DOCUMENT is used, whose
     * result gets a persisted permission in onActivityResult.
     */
    public void pickFileImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), Image_INTENT_CALLED);
        } else {
            Intent intentImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intentImage.addCategory(Intent.CATEGORY_OPENABLE);
            intentImage.setType("image/*");
            startActivityForResult(intentImage, Image_KITKAT_INTENT_CALLED);
        }
    }

    /**
     * Copies the stream into one fixed Temp.jpg under URLString.RootImagePathHide, creating the
     * folder if needed, and returns that path, or "" when copying fails.
     */
    private String copyFileImage(InputStream in) {
        String destination = "";
        String SAVE_PATH = URLString.RootImagePathHide + "/Temp" + ".jpg";
        File file = new File(URLString.RootImagePathHide);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            File aFile = new File(SAVE_PATH);
            // The earlier temp file is deleted first; each call writes the same file, so only the
            // latest pick exists there.
            aFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            OutputStream out = new FileOutputStream(SAVE_PATH);
            // A 1 MiB buffer; each pass writes only the count of bytes actually read, and read
            // returns -1 at the end of the stream.
            byte[] bytesIn = new byte[1024 * 1024];
            int read;
            while ((read = in.read(bytesIn)) != -1)
                out.write(bytesIn, 0, read);
            in.close();
            out.flush();
            out.close();
            return SAVE_PATH;
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        // Reached only after an exception, so callers get "" in place of a path.
        return destination;
    }
}
