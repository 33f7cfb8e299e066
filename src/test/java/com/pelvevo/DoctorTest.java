/*
 * Robolectric tests that drive the doctor screens of the app as a logged-in user "rep1". They
 * cover the list, its search and filter panel, the row buttons, the add and edit forms,
 * Edit_Doctor, and picking a doctor or non-doctor inside a daily call. Each test logs in through
 * helpers inherited from PeopleHost and opens a screen from Home. It then waits for the
 * asynchronous loads to show expected rows or toasts before asserting. Lists are checked twice: by
 * visible names, and by the row maps in Doctor_Activity.DataArray, which hold the stored form of
 * each field.
 */
package com.pelvevo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest extends PeopleHost {

    /** The data of the listed doctor of that name (read once the list shows it). */
    private static HashMap<String, String> row(Doctor_Activity doctors, String name) {
        for (HashMap<String, String> row : doctors.DataArray) {
            if (name.equals(row.get(Doctor_Activity.Key_Name))) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void waitForCategories(Spinner category) {
        // Category data loads asynchronously, so the spinner must be polled until its adapter
        // exists and holds all four entries. Selecting a position before that would pick from an
        // empty or partial adapter; position 2 is then "B Class".
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 4);
    }

    @Test
    public void listsTheUsersDoctorsSearchesThemAndWorksOffline() {
        Home home = login("rep1", "rep123");
        Doctor_Activity doctors = open(home, "Doctor");
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
        assertTrue(texts(rowView(list, 0)).contains("General Physician"));

        ((EditText) doctors.findViewById(R.id.edSearch)).setText("rao");
        waitForNames(list, "Beena M Rao");

        // After going offline, a freshly opened screen must still list all three doctors, so the
        // list cannot depend on the network at that point.
        goOffline();
        Doctor_Activity offline = open(home, "Doctor");
        waitForNames(offline.findViewById(R.id.listView), "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
    }

    @Test
    public void filterPanelNarrowsByEachFilterAndClears() {
        Home home = login("rep1", "rep123");
        Doctor_Activity doctors = open(home, "Doctor");
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
        View panel = doctors.findViewById(R.id.layFilter);
        doctors.findViewById(R.id.imgFilter).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Area depends on city: tapping Area before a city is chosen gives only the "Please Select
        // City" toast.
        doctors.findViewById(R.id.layArea).performClick();
        waitForToast("Please Select City");

        doctors.findViewById(R.id.layCity).performClick();
        pickRow(doctors, "Southgate");
        // Search Now applies the filters and closes the panel, which the GONE check below
        // confirms.
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Chetan P Mehta");
        assertEquals(View.GONE, panel.getVisibility());

        doctors.findViewById(R.id.layCity).performClick();
        pickRow(doctors, "Northpur");
        doctors.findViewById(R.id.layArea).performClick();
        pickRow(doctors, "Lake View");
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Beena M Rao");

        // Clear resets both labels to their "All" text and restores the full list.
        doctors.findViewById(R.id.layClear).performClick();
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
        assertEquals("All City", text(doctors, R.id.txtCity));
        assertEquals("All Area", text(doctors, R.id.txtArea));

        doctors.findViewById(R.id.laySpeciality).performClick();
        pickRow(doctors, "Paediatrician");
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Chetan P Mehta");
        doctors.findViewById(R.id.layClear).performClick();

        doctors.findViewById(R.id.layQualification).performClick();
        // Several qualifications can be picked; the label joins them with ", ". Anil's stored
        // qualifications are MBBS#MD, without MS, yet he passes the MD, MS filter, so a doctor
        // need not hold every picked qualification.
        pickRows(doctors, "MD", "MS");
        assertEquals("MD, MS", text(doctors, R.id.txtQualification));
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Anil K Sharma", "Beena M Rao");
        doctors.findViewById(R.id.layClear).performClick();

        Spinner category = doctors.findViewById(R.id.spnCategory);
        // Position 2 is "B Class" once the four categories are loaded; Clear later returns the
        // spinner to position 0.
        category.setSelection(2);
        assertEquals("B Class", category.getSelectedItem());
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Beena M Rao");

        doctors.findViewById(R.id.layClear).performClick();
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
        assertEquals(0, category.getSelectedItemPosition());
    }

    @Test
    public void rowControlsOpenPreCallAndTheDialer() {
        Home home = login("rep1", "rep123");
        Doctor_Activity doctors = open(home, "Doctor");
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");

        // Row 1 is Beena because rows keep the order asserted by waitForNames. Her call button
        // opens Precall_Activity and leaves her row in TempData.mapPreCall for that screen.
        rowView(list, 1).findViewById(R.id.imgCall).performClick();
        assertTrue(next(doctors) instanceof Precall_Activity);
        assertEquals("Beena M Rao", TempData.mapPreCall.get(Doctor_Activity.Key_Name));

        // Tapping the mobile area of row 0 (Anil) starts a dial intent rather than placing a call,
        // with his number as a tel: URI.
        rowView(list, 0).findViewById(R.id.layMobile).performClick();
        Intent dial = shadowOf(doctors).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9100000001", dial.getDataString());
    }

    @Test
    public void addsADoctorWithAPhotoAndListsIt() throws Exception {
        Home home = login("rep1", "rep123");
        // openKept keeps the list activity's controller so comeBackTo can resume it after the form
        // closes and the list reloads.
        ActivityController<Doctor_Activity> screen = openKept(home, "Doctor");
        Doctor_Activity doctors = screen.get();
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");

        doctors.findViewById(R.id.fabAdd).performClick();
        Add_Doctor add = next(doctors);
        assertEquals("Add Doctor", text(add, R.id.txtTitle));
        Spinner category = add.findViewById(R.id.spnCategory);
        // Wait for categories before filling the form; the category is selected near the end, and
        // the form checks it.
        waitForCategories(category);
        ((EditText) add.findViewById(R.id.edFirstName)).setText("Dev");
        ((EditText) add.findViewById(R.id.edLastName)).setText("N");
        ((EditText) add.findViewById(R.id.edSurname)).setText("Varma");
        ((Spinner) add.findViewById(R.id.spnGender)).setSelection(1);
        add.findViewById(R.id.laySpeciality).performClick();
        pickRow(add, "Cardiologist");
        add.findViewById(R.id.layQualification).performClick();
        pickRows(add, "MBBS", "MD");
        add.findViewById(R.id.layCity).performClick();
        pickRow(add, "Eastvale");
        add.findViewById(R.id.layArea).performClick();
        pickRow(add, "River Bank");
        ((EditText) add.findViewById(R.id.edMobile)).setText("9100000099");
        ((EditText) add.findViewById(R.id.edHospitalName)).setText("Heart Point");
        // Dates are set relative to today, minus 40, 15 and 3 years, so the test does not age. The
        // form shows dd-MM-yyyy, while the row stores ISO yyyy-MM-dd (%tF); for example 10 Jan
        // 2005 appears as "10-01-2005" and is stored as "2005-01-10".
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        add.findViewById(R.id.layBirthDate).performClick();
        pickDate(born);
        Calendar qualified = Calendar.getInstance();
        qualified.add(Calendar.YEAR, -15);
        add.findViewById(R.id.layMedicalDate).performClick();
        pickDate(qualified);
        Calendar opened = Calendar.getInstance();
        opened.add(Calendar.YEAR, -3);
        add.findViewById(R.id.layHospitalOpneDate).performClick();
        pickDate(opened);
        assertEquals(String.format("%1$td-%1$tm-%1$tY", opened), text(add, R.id.txtHospitalOpneDate));
        category.setSelection(2);
        add.findViewById(R.id.rdoNo).performClick();
        // A first photo upload is made to fail, then the image is picked again. The form's
        // sImagePath only starts with "/Upload/" after the retry succeeds, and the saved row must
        // carry that same path.
        pickPhotoUploadFailing(add);
        add.findViewById(R.id.img).performClick();
        pickImage(add);
        waitFor(() -> add.sImagePath.startsWith("/Upload/"));

        add.findViewById(R.id.laySubmit).performClick();
        waitForToast("Successfully Added");
        assertTrue(add.isFinishing());

        comeBackTo(screen);
        // The resumed list reloads and shows the new doctor as first name, edLastName and surname
        // joined: "Dev N Varma".
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta", "Dev N Varma");
        HashMap<String, String> dev = row(doctors, "Dev N Varma");
        assertEquals("Cardiologist", dev.get(Doctor_Activity.Key_Speciality));
        // Qualifications are stored joined by "#", not by the ", " shown on the form.
        assertEquals("MBBS#MD", dev.get(Doctor_Activity.Key_Qualification));
        assertEquals("River Bank", dev.get(Doctor_Activity.Key_AreaName));
        assertEquals(String.format("%tF", born), dev.get(Doctor_Activity.Key_BirthDate));
        assertEquals(String.format("%tF", qualified), dev.get(Doctor_Activity.Key_MedicalDate));
        assertEquals(String.format("%tF", opened), dev.get(Doctor_Activity.Key_CHospitalOpenDate));
        assertEquals("B Class", dev.get(Doctor_Activity.Key_CategoryName));
        // Tapping rdoNo stores the ethical flag as "NO".
        assertEquals("NO", dev.get(Doctor_Activity.Key_Ethical));
        assertEquals(add.sImagePath, dev.get(Doctor_Activity.Key_ImagePath));
        waitForPictureOf(list, "Dev N Varma");
    }

    @Test
    public void addRefusesEachMissingOrWrongField() {
        Home home = login("rep1", "rep123");
        Doctor_Activity doctors = open(home, "Doctor");
        // Holds AsyncTask work in a paused executor so the category load has not finished when
        // Submit is first tapped. The first-name check must still fire in that state.
        PausedExecutorService loading = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loading);
        doctors.findViewById(R.id.fabAdd).performClick();
        Add_Doctor add = next(doctors);
        View submit = add.findViewById(R.id.laySubmit);
        EditText first = add.findViewById(R.id.edFirstName);
        EditText surname = add.findViewById(R.id.edSurname);
        EditText mobile = add.findViewById(R.id.edMobile);

        // Tapped while the categories are still loading.
        submit.performClick();
        // First name and surname are reported as EditText errors; every later check is reported as
        // a toast.
        assertEquals("Please Enter First Name", String.valueOf(first.getError()));
        // Restores the default executor, then runs the held load, so the category spinner fills
        // and the validation walk can reach the category check.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loading.runAll();
        waitForCategories(add.findViewById(R.id.spnCategory));
        // Each step fixes only the field just refused, which pins the order of the checks.
        // edLastName, birth date, medical date and the ethical radio are never filled, yet none of
        // them is asked for before category.
        first.setText("Dev");
        submit.performClick();
        assertEquals("Please Enter SurName", String.valueOf(surname.getError()));
        surname.setText("Varma");
        submit.performClick();
        waitForToast("Please Select Gender");
        ((Spinner) add.findViewById(R.id.spnGender)).setSelection(1);
        submit.performClick();
        waitForToast("Please Select Speciality");
        add.findViewById(R.id.laySpeciality).performClick();
        pickRow(add, "Cardiologist");
        submit.performClick();
        waitForToast("Please Select Qualification");
        add.findViewById(R.id.layQualification).performClick();
        pickRows(add, "MBBS");
        submit.performClick();
        waitForToast("Please Select City");
        add.findViewById(R.id.layCity).performClick();
        pickRow(add, "Eastvale");
        submit.performClick();
        waitForToast("Please Select Area");
        add.findViewById(R.id.layArea).performClick();
        pickRow(add, "Hill Top");
        submit.performClick();
        waitForToast("Please Enter Mobile Number");
        // A five-digit number counts as entered but is rejected as not valid; the ten-digit value
        // then passes.
        mobile.setText("91000");
        submit.performClick();
        waitForToast("Please Enter Valid Mobile Number");
        mobile.setText("9100000099");
        submit.performClick();
        waitForToast("Please Enter Hospital Name");
        ((EditText) add.findViewById(R.id.edHospitalName)).setText("Heart Point");
        submit.performClick();
        waitForToast("Please Select Hospital Date");
        add.findViewById(R.id.layHospitalOpneDate).performClick();
        pickDate(Calendar.getInstance());
        submit.performClick();
        waitForToast("Please Select Category");
        // The form stays open while any check fails.
        assertFalse(add.isFinishing());
    }

    @Test
    public void editOpensWithTheRowsValuesAndSavesThem() {
        Home home = login("rep1", "rep123");
        ActivityController<Doctor_Activity> screen = openKept(home, "Doctor");
        Doctor_Activity doctors = screen.get();
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");

        rowView(list, 0).findViewById(R.id.imgEdit).performClick();
        Add_Doctor edit = next(doctors);
        assertEquals("Edit Doctor", text(edit, R.id.txtTitle));
        Spinner category = edit.findViewById(R.id.spnCategory);
        // The saved category is selected only after the async category load, so wait for "A Class"
        // rather than asserting at once.
        waitFor(() -> "A Class".equals(category.getSelectedItem()));
        assertEquals("Anil", text(edit, R.id.edFirstName));
        assertEquals("Sharma", text(edit, R.id.edSurname));
        assertEquals("Male", ((Spinner) edit.findViewById(R.id.spnGender)).getSelectedItem());
        assertEquals("General Physician", text(edit, R.id.txtSpeciality));
        // Stored values come back in display form: "MBBS#MD" as "MBBS, MD" and 2005-01-10 as
        // "10-01-2005".
        assertEquals("MBBS, MD", text(edit, R.id.txtQualification));
        assertEquals("Northpur", text(edit, R.id.txtCity));
        assertEquals("Market Road", text(edit, R.id.txtArea));
        assertEquals("9100000001", text(edit, R.id.edMobile));
        assertEquals("City Care Clinic", text(edit, R.id.edHospitalName));
        assertEquals("10-01-2005", text(edit, R.id.txtHospitalOpneDate));
        assertTrue(((RadioButton) edit.findViewById(R.id.rdoYes)).isChecked());

        ((EditText) edit.findViewById(R.id.edMobile)).setText("9100000077");
        ((EditText) edit.findViewById(R.id.edHospitalName)).setText("City Care Hospital");
        edit.findViewById(R.id.laySubmit).performClick();
        waitForToast("Successfully Edited");
        assertTrue(edit.isFinishing());

        comeBackTo(screen);
        // Waits until the reloaded list still has three rows and row 0 shows the new mobile. This
        // shows the edit updated Anil's row instead of adding one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && texts(rowView(list, 0)).contains("9100000077"));
        HashMap<String, String> anil = row(doctors, "Anil K Sharma");
        assertEquals("City Care Hospital", anil.get(Doctor_Activity.Key_CHospitalName));
        // The untouched fields keep their stored values after saving, so the form must write back
        // what it loaded.
        assertEquals("2005-01-10", anil.get(Doctor_Activity.Key_CHospitalOpenDate));
        assertEquals("MBBS#MD", anil.get(Doctor_Activity.Key_Qualification));
        assertEquals("A Class", anil.get(Doctor_Activity.Key_CategoryName));
    }

    @Test
    public void editDoctorStartedOnADoctorRowSavesItsShortForm() {
        Home home = login("rep1", "rep123");
        Doctor_Activity doctors = open(home, "Doctor");
        // Edit_Doctor is built with no intent, yet shows Anil's values, so tapping his row must
        // leave that doctor where Edit_Doctor reads it.
        tapRow(doctors.findViewById(R.id.listView), "Anil K Sharma");
        Edit_Doctor edit = Robolectric.buildActivity(Edit_Doctor.class).setup().get();
        assertEquals("City Care Clinic", text(edit, R.id.edHospitalName));
        assertEquals("General Physician", text(edit, R.id.txtSpeciality));
        assertEquals("MBBS, MD", text(edit, R.id.txtQualification));
        assertEquals("9100000001", text(edit, R.id.edMobile));
        assertEquals("12 Market Road", text(edit, R.id.edAddress));

        ((EditText) edit.findViewById(R.id.edHospitalName)).setText("City Care Hospital");
        edit.findViewById(R.id.laySpeciality).performClick();
        pickRow(edit, "Cardiologist");
        edit.findViewById(R.id.laySubmit).performClick();
        // This form reports success with "Successfully Added" even though it edits an existing
        // doctor.
        waitForToast("Successfully Added");
        assertTrue(edit.isFinishing());

        // After imgRight on Home, a fresh login and list load must show the saved hospital and
        // speciality. The two dates, not shown on this form, must remain unchanged.
        home.findViewById(R.id.imgRight).performClick();
        Doctor_Activity again = open(login("rep1", "rep123"), "Doctor");
        waitForNames(again.findViewById(R.id.listView), "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
        HashMap<String, String> anil = row(again, "Anil K Sharma");
        assertEquals("City Care Hospital", anil.get(Doctor_Activity.Key_CHospitalName));
        assertEquals("Cardiologist", anil.get(Doctor_Activity.Key_Speciality));
        assertEquals("2005-01-10", anil.get(Doctor_Activity.Key_CHospitalOpenDate));
        assertEquals("2000-06-15", anil.get(Doctor_Activity.Key_MedicalDate));
    }

    @Test
    public void dailyCallPicksADoctorOfAnyOfTheDaysAreasAndANonDoctor() {
        // The daily-call flow needs fine location granted and GPS enabled before the screen opens.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Home home = login("rep1", "rep123");
        DailyCall_Activity calls = open(home, "Daily Call");
        calls.findViewById(R.id.fabAdd).performClick();
        // The add button passes through one activity before Add_Dail_Call, hence the two next
        // calls.
        Add_Dail_Call setup = next(next(calls));
        setup.findViewById(R.id.layRoute).performClick();
        pickRow(setup, "Northpur Local");
        setup.findViewById(R.id.layArea).performClick();
        // Two areas are chosen for the day; the doctor picker later lists only Anil and Beena, the
        // doctors in Market Road and Lake View, and leaves out Southgate's Chetan.
        pickRows(setup, "Market Road", "Lake View");
        setup.findViewById(R.id.layStation).performClick();
        pickRow(setup, "Headquarters");
        Spinner travel = setup.findViewById(R.id.spnTravelType);
        // Travel types load asynchronously; wait for more than one entry before selecting position
        // 1.
        waitFor(() -> travel.getAdapter() != null && travel.getAdapter().getCount() > 1);
        travel.setSelection(1);
        setup.findViewById(R.id.laySave).performClick();
        Add_Dail_Call2 day = next(setup);
        View add = day.findViewById(R.id.layAdd);
        // The add control appears only after the day screen finishes loading.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        call.findViewById(R.id.layDoctor).performClick();

        Doctor_Activity doctors = next(day);
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao");
        // A search for "anil" runs while Beena's row is tapped, and the picked name is Beena, so
        // the pick follows the tapped row. returnResult then hands the chosen doctor back to the
        // day screen's dialog.
        tapRowWhileSearching(doctors, "anil", "Beena M Rao");
        returnResult(day, doctors);
        TextView picked = call.findViewById(R.id.txtDoctor);
        assertEquals("Beena M Rao", picked.getText().toString());

        ((Spinner) call.findViewById(R.id.spnType)).setSelection(1);
        waitFor(() -> picked.getText().toString().equals("Select Non Doctor"));
        call.findViewById(R.id.layDoctor).performClick();
        Non_Doctore nonDoctors = next(day);
        tapRowWhileSearching(nonDoctors, "ganesh", "Hema L Joshi");
        returnResult(day, nonDoctors);
        assertEquals("Hema L Joshi", picked.getText().toString());
    }
}
