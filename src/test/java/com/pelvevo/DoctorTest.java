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

import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest extends PeopleHost {

    private static HashMap<String, String> row(Doctor_Activity doctors, String name) {
        for (HashMap<String, String> row : doctors.DataArray) {
            if (name.equals(row.get(Doctor_Activity.Key_Name))) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForCategories(Spinner category) {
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

        doctors.findViewById(R.id.layArea).performClick();
        waitForToast("Please Select City");

        doctors.findViewById(R.id.layCity).performClick();
        pickRow(doctors, "Southgate");
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Chetan P Mehta");
        assertEquals(View.GONE, panel.getVisibility());

        doctors.findViewById(R.id.layCity).performClick();
        pickRow(doctors, "Northpur");
        doctors.findViewById(R.id.layArea).performClick();
        pickRow(doctors, "Lake View");
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Beena M Rao");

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
        pickRows(doctors, "MD", "MS");
        assertEquals("MD, MS", text(doctors, R.id.txtQualification));
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Anil K Sharma", "Beena M Rao");
        doctors.findViewById(R.id.layClear).performClick();

        Spinner category = doctors.findViewById(R.id.spnCategory);
        category.setSelection(2);
        assertEquals("B Class", category.getSelectedItem());
        doctors.findViewById(R.id.laySearchNow).performClick();
        waitForNames(list, "Beena M Rao");

        doctors.findViewById(R.id.layClear).performClick();
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");
        assertEquals(0, category.getSelectedItemPosition());
    }

    @Test
    public void rowControlsOpenPreCallAndTheDialerAndARowItsReferencePatients() {
        Home home = login("rep1", "rep123");
        Doctor_Activity doctors = open(home, "Doctor");
        ListView list = doctors.findViewById(R.id.listView);
        waitForNames(list, "Anil K Sharma", "Beena M Rao", "Chetan P Mehta");

        rowView(list, 1).findViewById(R.id.imgCall).performClick();
        assertTrue(next(doctors) instanceof Precall_Activity);
        assertEquals("Beena M Rao", TempData.mapPreCall.get(Doctor_Activity.Key_Name));

        rowView(list, 0).findViewById(R.id.layMobile).performClick();
        Intent dial = shadowOf(doctors).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9100000001", dial.getDataString());

        tapRow(list, "Chetan P Mehta");
        Refrence_Pationt_Activity patients = next(doctors);
        assertEquals("Chetan P Mehta", TempData.map.get(Doctor_Activity.Key_Name));
        assertEquals("Reference Patient", text(patients, R.id.txtTitle));
    }
}
