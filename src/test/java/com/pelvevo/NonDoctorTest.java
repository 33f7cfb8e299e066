/*
 * Tests the non-doctor screen. It covers listing the logged-in user's non-doctors, searching them,
 * calling and dialing from a row, and listing them again offline. It also covers filtering by city
 * and area, adding one with a photo, editing its address and mobile, and the order in which both
 * forms refuse bad input. waitForNames, openKept, comeBackTo and the picture waits come from
 * PeopleHost. row() reads the activity's DataArray to check values that are not all on screen.
 */
package com.pelvevo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NonDoctorTest extends PeopleHost {

    /** The data of the listed non-doctor of that name (read once the list shows it). */
    private static HashMap<String, String> row(Non_Doctore nonDoctors, String name) {
        // Returns the first entry whose Key_Name equals the name. The test fails if none matches.
        for (HashMap<String, String> row : nonDoctors.DataArray) {
            if (name.equals(row.get(Non_Doctore.Key_Name))) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void listsTheUsersNonDoctorsSearchesThemAndKeepsThemOffline() {
        Home home = login("rep1", "rep123");
        Non_Doctore nonDoctors = open(home, "Non Doctor");
        ListView list = nonDoctors.findViewById(R.id.listView);
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi");
        // Row 1 is Hema L Joshi, and its texts include her business name.
        assertTrue(texts(rowView(list, 1)).contains("Joshi Chemists"));

        ((EditText) nonDoctors.findViewById(R.id.edSearch)).setText("chemists");
        waitForNames(list, "Hema L Joshi");

        // After the search, row 0 is Hema. Her call icon opens the pre-call screen and puts her
        // data in TempData.mapPreCall.
        rowView(list, 0).findViewById(R.id.imgCall).performClick();
        assertTrue(next(nonDoctors) instanceof Precall_Activity);
        assertEquals("Hema L Joshi", TempData.mapPreCall.get(Non_Doctore.Key_Name));

        // The mobile row starts the dialer with her number through ACTION_DIAL.
        rowView(list, 0).findViewById(R.id.layMobile).performClick();
        Intent dial = shadowOf(nonDoctors).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9200000002", dial.getDataString());

        // After going offline, a newly opened screen still lists both non-doctors.
        goOffline();
        Non_Doctore offline = open(home, "Non Doctor");
        waitForNames(offline.findViewById(R.id.listView), "Ganesh R Patil", "Hema L Joshi");
    }

    @Test
    public void filtersByCityAndAreaAndClears() {
        Home home = login("rep1", "rep123");
        Non_Doctore nonDoctors = open(home, "Non Doctor");
        ListView list = nonDoctors.findViewById(R.id.listView);
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi");
        nonDoctors.findViewById(R.id.imgFilter).performClick();
        assertEquals(View.VISIBLE, nonDoctors.findViewById(R.id.layFilter).getVisibility());

        // The area list is refused until a city has been chosen.
        nonDoctors.findViewById(R.id.layArea).performClick();
        waitForToast("Please Select City");

        nonDoctors.findViewById(R.id.layCity).performClick();
        pickRow(nonDoctors, "Southgate");
        nonDoctors.findViewById(R.id.laySearchNow).performClick();
        // Neither non-doctor is in Southgate, so the filtered list is empty.
        waitForNames(list);

        nonDoctors.findViewById(R.id.layCity).performClick();
        pickRow(nonDoctors, "Northpur");
        nonDoctors.findViewById(R.id.layArea).performClick();
        pickRow(nonDoctors, "Station Square");
        nonDoctors.findViewById(R.id.laySearchNow).performClick();
        // Of the two, only Hema is in Northpur's Station Square.
        waitForNames(list, "Hema L Joshi");

        // Clearing restores the full list and resets both labels to "All City" and "All Area".
        nonDoctors.findViewById(R.id.layClear).performClick();
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi");
        assertEquals("All City", ((TextView) nonDoctors.findViewById(R.id.txtCity)).getText().toString());
        assertEquals("All Area", ((TextView) nonDoctors.findViewById(R.id.txtArea)).getText().toString());
    }

    @Test
    public void addsANonDoctorWithAPhotoAndListsIt() throws Exception {
        Home home = login("rep1", "rep123");
        // The screen is kept as a controller so that comeBackTo can return to it after the add
        // screen finishes.
        ActivityController<Non_Doctore> screen = openKept(home, "Non Doctor");
        Non_Doctore nonDoctors = screen.get();
        ListView list = nonDoctors.findViewById(R.id.listView);
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi");

        nonDoctors.findViewById(R.id.fabAdd).performClick();
        Add_Non_Doctor add = next(nonDoctors);
        ((EditText) add.findViewById(R.id.edFirstName)).setText("Kiran");
        ((EditText) add.findViewById(R.id.edLastName)).setText("V");
        ((EditText) add.findViewById(R.id.edSurname)).setText("Desai");
        ((Spinner) add.findViewById(R.id.spnGender)).setSelection(2);
        ((EditText) add.findViewById(R.id.edBusinessName)).setText("Desai Surgicals");
        add.findViewById(R.id.layCity).performClick();
        pickRow(add, "Southgate");
        add.findViewById(R.id.layArea).performClick();
        pickRow(add, "Old Town");
        ((EditText) add.findViewById(R.id.edMobile)).setText("9200000099");
        ((EditText) add.findViewById(R.id.edSuffix)).setText("Ms.");
        ((EditText) add.findViewById(R.id.edRemark)).setText("Hospital supplies");
        // pickPhotoUploadFailing runs first. The picture that the test waits on is the one picked
        // next.
        pickPhotoUploadFailing(add);
        add.findViewById(R.id.img).performClick();
        pickImage(add);
        waitFor(() -> add.sImagePath.startsWith("/Upload/"));

        add.findViewById(R.id.laySubmit).performClick();
        waitForToast("Successfully Added");
        // A successful submit shows its toast and closes the add screen.
        assertTrue(add.isFinishing());

        // On returning, the list is loaded again and now includes Kiran V Desai.
        comeBackTo(screen);
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi", "Kiran V Desai");
        HashMap<String, String> kiran = row(nonDoctors, "Kiran V Desai");
        assertEquals("Desai Surgicals", kiran.get(Non_Doctore.Key_BusinessName));
        assertEquals("Old Town", kiran.get(Non_Doctore.Key_AreaName));
        // Gender spinner index 2 is saved as "Female".
        assertEquals("Female", kiran.get(Non_Doctore.Key_Gender));
        assertEquals("Ms.", kiran.get(Non_Doctore.Key_Suffix));
        assertEquals("Hospital supplies", kiran.get(Non_Doctore.Key_Remarks));
        // The saved image path is the one that add's upload produced.
        assertEquals(add.sImagePath, kiran.get(Non_Doctore.Key_ImagePath));
        waitForPictureOf(list, "Kiran V Desai");
    }

    @Test
    public void addRefusesEachMissingOrWrongField() {
        Home home = login("rep1", "rep123");
        Non_Doctore nonDoctors = open(home, "Non Doctor");
        nonDoctors.findViewById(R.id.fabAdd).performClick();
        Add_Non_Doctor add = next(nonDoctors);
        View submit = add.findViewById(R.id.laySubmit);
        EditText mobile = add.findViewById(R.id.edMobile);

        // Each refused submit names the next missing field, in this order: first name, surname,
        // gender, business name, city, area, mobile, then a valid mobile. The last name is never
        // filled, and the form never asks for it.
        submit.performClick();
        waitForToast("Please Enter First Name");
        ((EditText) add.findViewById(R.id.edFirstName)).setText("Kiran");
        submit.performClick();
        waitForToast("Please Enter Surname");
        ((EditText) add.findViewById(R.id.edSurname)).setText("Desai");
        submit.performClick();
        waitForToast("Please Select Gender");
        ((Spinner) add.findViewById(R.id.spnGender)).setSelection(2);
        submit.performClick();
        waitForToast("Please Enter Business Name");
        ((EditText) add.findViewById(R.id.edBusinessName)).setText("Desai Surgicals");
        submit.performClick();
        waitForToast("Please Select City");
        add.findViewById(R.id.layCity).performClick();
        pickRow(add, "Southgate");
        submit.performClick();
        waitForToast("Please Select Area");
        add.findViewById(R.id.layArea).performClick();
        pickRow(add, "Old Town");
        submit.performClick();
        waitForToast("Please Enter Mobile Number");
        // A nine-digit number is refused as not valid.
        mobile.setText("920000009");
        submit.performClick();
        waitForToast("Please Enter Valid Mobile Number");
        assertFalse(add.isFinishing());
    }

    @Test
    public void editSavesTheAddressAndMobileAndKeepsTheRest() {
        Home home = login("rep1", "rep123");
        ActivityController<Non_Doctore> screen = openKept(home, "Non Doctor");
        Non_Doctore nonDoctors = screen.get();
        ListView list = nonDoctors.findViewById(R.id.listView);
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi");

        // Row 1 is Hema, and the edit screen opens with her address and mobile filled in.
        rowView(list, 1).findViewById(R.id.imgEdit).performClick();
        Edit_Non_Doctor edit = next(nonDoctors);
        EditText address = edit.findViewById(R.id.edAddress);
        EditText mobile = edit.findViewById(R.id.edMobile);
        assertEquals("9 Station Square", address.getText().toString());
        assertEquals("9200000002", mobile.getText().toString());

        address.setText("11 Station Square");
        mobile.setText("9200000022");
        edit.findViewById(R.id.laySubmit).performClick();
        // The edit screen confirms with the same "Successfully Added" toast as the add screen.
        waitForToast("Successfully Added");
        assertTrue(edit.isFinishing());

        comeBackTo(screen);
        // This waits for the reloaded list, where Hema's row shows her new mobile.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && texts(rowView(list, 1)).contains("9200000022"));
        // Business name, area, suffix and remarks keep their earlier values after the edit.
        HashMap<String, String> hema = row(nonDoctors, "Hema L Joshi");
        assertEquals("11 Station Square", hema.get(Non_Doctore.Key_Address));
        assertEquals("Joshi Chemists", hema.get(Non_Doctore.Key_BusinessName));
        assertEquals("Station Square", hema.get(Non_Doctore.Key_AreaName));
        assertEquals("Ms.", hema.get(Non_Doctore.Key_Suffix));
        assertEquals("Weekly orders", hema.get(Non_Doctore.Key_Remarks));
    }

    @Test
    public void editRefusesAMissingOrShortMobile() {
        Home home = login("rep1", "rep123");
        Non_Doctore nonDoctors = open(home, "Non Doctor");
        ListView list = nonDoctors.findViewById(R.id.listView);
        waitForNames(list, "Ganesh R Patil", "Hema L Joshi");
        rowView(list, 0).findViewById(R.id.imgEdit).performClick();
        Edit_Non_Doctor edit = next(nonDoctors);
        EditText mobile = edit.findViewById(R.id.edMobile);

        // An empty mobile is refused first with "Please Enter Mobile Number".
        mobile.setText("");
        edit.findViewById(R.id.laySubmit).performClick();
        waitForToast("Please Enter Mobile Number");
        // An eleven-digit number is refused as not valid, and the edit screen stays open.
        mobile.setText("92000000011");
        edit.findViewById(R.id.laySubmit).performClick();
        waitForToast("Please Enter Valid Mobile Number");
        assertFalse(edit.isFinishing());
    }
}
