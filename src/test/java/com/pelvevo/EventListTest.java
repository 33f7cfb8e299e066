/*
 * Checks that the event list first shows the current month's events, then shows a different
 * month's events after that month is chosen in the month and year dialog. The test reads the
 * visible names of the rows before and after the change.
 */
package com.pelvevo;

import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends AppHost {

    /**
     * Builds every row from the adapter with a null convertView, so each row is made fresh rather
     * than taken from the screen, and collects the text of its txt2 view.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt2)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsThisMonthsEventsThenAnotherMonths() {
        Home home = login("rep1", "rep123");
        EventList events = open(home, "Events List");
        ListView list = events.findViewById(R.id.listView);
        // The adapter stays null until the screen has loaded its events, and shown() would fail on
        // a null adapter.
        waitFor(() -> list.getAdapter() != null);
        List<String> now = shown(list);
        // The first two events fall in the current month. "Quarterly review" is the event that
        // appears only after the next month is chosen.
        assertTrue(now.toString(), now.contains("Monthly sales meeting") && now.contains("Training day")
                && !now.contains("Quarterly review"));

        // Calendar.add rolls the year forward, so in December this gives January of the next year.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        events.findViewById(R.id.layMonthYear).performClick();
        // Tapping the month and year row shows an AlertDialog. Its month picker takes 1 to 12,
        // which is why Calendar's zero-based month gets 1 added to it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.month_picker)).setValue(nextMonth.get(Calendar.MONTH) + 1);
        ((NumberPicker) dialog.findViewById(R.id.year_picker)).setValue(nextMonth.get(Calendar.YEAR));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(list).contains("Quarterly review"));
        // Once the other month is loaded, this month's events are gone from the list.
        assertTrue(!shown(list).contains("Monthly sales meeting"));
    }
}
