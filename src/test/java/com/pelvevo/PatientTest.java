/*
 * Robolectric tests of the patient screen, driven through its views as a user would. A rep adds a
 * patient through the add dialog, then the test checks the new row's fields, the search box, and
 * the referring doctor's patient list. A further test walks the dialog's checks in the order they
 * fire. The last test has a staff doctor approve the patient and an admin, after picking whose
 * patients to see, unapprove it. Before each change of user, the Home screen's imgRight is tapped
 * and the next user logs in on a fresh Home.
 */
package com.pelvevo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PatientTest extends PeopleHost {

    /**
     * Reads the TextView with the given id inside the row built for that position; the cast fails
     * if the id names a view that is not a TextView.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    /** Opens the add dialog once the list (and the reference types) have loaded. */
    private static Dialog openAddDialog(Patient_Activity patients) {
        // Tapping the add button before the adapter is set could open the dialog before loading
        // finishes, so the wait comes first; getLatestDialog then returns the dialog this tap
        // showed.
        waitFor(() -> ((ListView) patients.findViewById(R.id.listView)).getAdapter() != null);
        patients.findViewById(R.id.fabAdd).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a patient through the dialog, referred by Beena M Rao and admitted under doc1. */
    private static void addPatient(Patient_Activity patients, Calendar admitted) {
        Dialog dialog = openAddDialog(patients);
        ((EditText) dialog.findViewById(R.id.edFirstName)).setText("Meera");
        ((EditText) dialog.findViewById(R.id.edLastName)).setText("K");
        ((EditText) dialog.findViewById(R.id.edSurname)).setText("Nair");
        ((Spinner) dialog.findViewById(R.id.spnGender)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spnReferenceType)).setSelection(1);
        // layDate shows a DatePickerDialog; pickDate sets it to the given day and presses OK on
        // it.
        dialog.findViewById(R.id.layDate).performClick();
        pickDate(admitted);
        // Each of these rows opens a picker, and pickRow chooses the entry with that text on the
        // patient screen; the two asserts below check the choices were copied back into the
        // dialog.
        dialog.findViewById(R.id.layReferenceDoctor).performClick();
        pickRow(patients, "Beena M Rao");
        dialog.findViewById(R.id.layAdmitUnder).performClick();
        pickRow(patients, "Dr. Dev Fulltime");
        assertEquals("Beena M Rao", ((TextView) dialog.findViewById(R.id.txtReferenceDoctor)).getText().toString());
        assertEquals("Dr. Dev Fulltime", ((TextView) dialog.findViewById(R.id.txtAdmitUnder)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edOPDNo)).setText("OPD-17");
        ((EditText) dialog.findViewById(R.id.edRemark)).setText("Fever");
        // Success is shown by the toast together with the dialog closing; a failed check would
        // leave the dialog open with another toast.
        dialog.findViewById(R.id.layAdd).performClick();
        waitForToast("Successfully Submit");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addsAPatientListsAndSearchesItAndShowsItUnderItsReferenceDoctor() {
        Home home = login("rep1", "rep123");
        Patient_Activity patients = open(home, "Patient");
        ListView list = patients.findViewById(R.id.listView);
        // A rep gets no user selector; the admin test below expects it to be visible.
        assertEquals(View.GONE, patients.findViewById(R.id.layUserSelect).getVisibility());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        addPatient(patients, yesterday);

        waitForNames(list, "Meera K Nair");
        assertEquals("Beena M Rao", rowText(list, 0, R.id.txtRefDoc));
        assertEquals("Dr. Dev Fulltime", rowText(list, 0, R.id.txtAdmitUnder));
        // The row shows the admission date as a zero-padded day and month, then the four-digit
        // year, joined by dashes, so the expected text is built from the same Calendar that was
        // picked.
        assertEquals(String.format("%1$td-%1$tm-%1$tY", yesterday), rowText(list, 0, R.id.txtAdmissionDate));
        assertEquals("Unapproved", rowText(list, 0, R.id.txtStatus));
        // Neither the rep's list here nor the doctor's referred-patients list at the end shows the
        // approve control on this row.
        assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.imgApprove).getVisibility());

        EditText search = patients.findViewById(R.id.edSearch);
        // The query "ravi rep" is not part of the patient's name, yet the row stays; "anil"
        // empties the list, and waitForNames with no names waits for an empty list.
        search.setText("ravi rep");
        waitForNames(list, "Meera K Nair");
        search.setText("anil");
        waitForNames(list);

        Doctor_Activity doctors = open(home, "Doctor");
        tapRow(doctors.findViewById(R.id.listView), "Beena M Rao");
        // The tap on the doctor's row starts the screen listing the patients that doctor referred.
        Refrence_Pationt_Activity referred = next(doctors);
        waitForNames(referred.findViewById(R.id.listView), "Meera K Nair");
        assertEquals("no approve control here", View.GONE,
                rowView(referred.findViewById(R.id.listView), 0).findViewById(R.id.imgApprove).getVisibility());
    }

    @Test
    public void addRefusesNoFirstNameNoDateAndNoAdmitUnder() {
        Home home = login("rep1", "rep123");
        Patient_Activity patients = open(home, "Patient");
        Dialog dialog = openAddDialog(patients);
        View add = dialog.findViewById(R.id.layAdd);

        // The checks fire one at a time in this order: first name, date, admit-under. Each fix
        // moves the toast on to the next check, and the dialog stays open throughout.
        add.performClick();
        waitForToast("Please Enter First Name");
        ((EditText) dialog.findViewById(R.id.edFirstName)).setText("Meera");
        add.performClick();
        waitForToast("Please Select Date");
        dialog.findViewById(R.id.layDate).performClick();
        pickDate(Calendar.getInstance());
        add.performClick();
        waitForToast("Please Select Admit Under");
        assertTrue(dialog.isShowing());

        // Points the service at a path with nothing behind it, so a freshly opened Patient screen
        // cannot load its reference types; its add dialog still refuses a missing first name
        // first.
        System.setProperty("pelvevo.service", service.url() + "/nothing-here");
        Dialog noReferenceTypes = openAddDialog(open(home, "Patient"));
        noReferenceTypes.findViewById(R.id.layAdd).performClick();
        waitForToast("Please Enter First Name");
    }

    @Test
    public void staffDoctorApprovesAndAnAdminPicksWhosePatientsAndUnapproves() {
        Home rep = login("rep1", "rep123");
        // The rep's patient is admitted under doc1, whose list the staff doctor sees below.
        addPatient(open(rep, "Patient"), Calendar.getInstance());
        rep.findViewById(R.id.imgRight).performClick();

        Home doctor = login("doc1", "doc123");
        Patient_Activity staff = open(doctor, "Patient");
        ListView list = staff.findViewById(R.id.listView);
        waitForNames(list, "Meera K Nair");
        rowView(list, 0).findViewById(R.id.imgApprove).performClick();
        waitForToast("Successfully Approved");
        // The list reloads after approval, so the wait needs both a single row and the new status
        // to avoid reading a stale row.
        waitFor(() -> list.getAdapter().getCount() == 1 && rowText(list, 0, R.id.txtStatus).equals("Approved"));
        assertEquals("Dr. Dev Fulltime", rowText(list, 0, R.id.txtApprovedBy));
        doctor.findViewById(R.id.imgRight).performClick();

        Home admin = login("admin", "admin123");
        Patient_Activity all = open(admin, "Patient");
        ListView allList = all.findViewById(R.id.listView);
        // Before a user is picked, the admin's list shows no names.
        waitForNames(allList);
        View userSelect = all.findViewById(R.id.layUserSelect);
        assertEquals(View.VISIBLE, userSelect.getVisibility());
        userSelect.performClick();
        pickRow(all, "rep1");
        assertEquals("rep1", ((TextView) all.findViewById(R.id.txtUserSelect)).getText().toString());
        waitForNames(allList, "Meera K Nair");
        assertEquals("Approved", rowText(allList, 0, R.id.txtStatus));
        // On the admin's list the same control acts as a toggle, turning the approved patient back
        // to Unapproved.
        rowView(allList, 0).findViewById(R.id.imgApprove).performClick();
        waitForToast("Successfully Unapproved");
        waitFor(() -> allList.getAdapter().getCount() == 1 && rowText(allList, 0, R.id.txtStatus).equals("Unapproved"));
    }
}
