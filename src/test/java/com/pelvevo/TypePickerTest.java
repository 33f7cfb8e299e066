/*
 * Checks that the leave, expense and travel type pickers, each started for a result from a
 * logged-in Home, list their types in a fixed order and send back what the user tapped. The pick
 * helper runs the same steps for each picker. It checks that the picker is declared, waits until
 * the list holds the expected rows, and taps a row while a search is typed. It then reads the
 * result code and intent from the Robolectric shadow of the picker screen.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.pelvevo.ExpenseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TypePickerTest extends AppHost {

    /**
     * Started for a result from Home, the declared picker lists its types; the one tapped right
     * after typing a search that lists another comes back.
     */
    static Intent pick(Home home, Class<? extends Activity> picker, List<String> listed, String search, String tapped) {
        Intent start = new Intent(home, picker);
        // resolveActivity returns null when no activity in the manifest matches the intent, so an
        // undeclared picker fails here with its own name in the message.
        assertNotNull(picker.getSimpleName() + " declared", start.resolveActivity(app().getPackageManager()));
        home.startActivityForResult(start, 1);
        Activity screen = next(home);
        ListView list = screen.findViewById(R.id.listView);
        // Waits until the row count matches before comparing the text, so the comparison is made
        // against the full expected list.
        waitFor(() -> rows(list).size() == listed.size());
        assertEquals(listed, rows(list));
        // The search text ("Casual", "Food", "Car") names a row other than the one tapped, so a
        // returned pick that followed the search text instead of the tap would fail the id and
        // name checks.
        tapRowWhileSearching(screen, search, tapped);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void leaveExpenseAndTravelTypePickersListAndReturnThePick() {
        Home home = login("rep1", "rep123");
        Intent leave = pick(home, LeaveType_Activity.class,
                List.of("Casual Leave||", "Sick Leave||", "Privilege Leave||"), "Casual", "Sick Leave");
        // Each expected id is the tapped row's position counting from 1: Sick Leave is second of
        // three ("2"), Courier fourth of five ("4") and Bus third of three ("3").
        assertEquals("2", leave.getStringExtra(LeaveType_Activity.Key_LId));
        assertEquals("Sick Leave", leave.getStringExtra(LeaveType_Activity.Key_LeaveTypeName));

        Intent expense = pick(home, ExpenseType_Activity.class,
                List.of("Travel||", "Food||", "Lodging||", "Courier||", "Other||"), "Food", "Courier");
        assertEquals("4", expense.getStringExtra(ExpenseType_Activity.Key_ExId));
        assertEquals("Courier", expense.getStringExtra(ExpenseType_Activity.Key_ExpenseTypeName));

        Intent travel = pick(home, TravelType_Activity.class, List.of("Bike||", "Car||", "Bus||"), "Car", "Bus");
        assertEquals("3", travel.getStringExtra(TravelType_Activity.Key_TravelTypeId));
        assertEquals("Bus", travel.getStringExtra(TravelType_Activity.Key_TravelType));
        // Travel types alone also carry a rate, returned as text under Key_Rate.
        assertEquals("2.5", travel.getStringExtra(TravelType_Activity.Key_Rate));
    }
}
