/*
 * Exercises the expense screen against the test service. The tests cover listing one month's
 * expenses with a status filter, a search and a running total; adding an expense with an uploaded
 * picture and then editing it; the order in which missing fields are refused; and an admin
 * approving another user's expense. The static helpers seed expenses directly through
 * GetDataFromSVC, find the newest dialog of a given class, drive date pickers and spinners, and
 * flatten list rows to text. LeaveTest reuses these helpers through static imports. Each test
 * seeds its data first, then opens the screen and waits for the list it loads.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.utils.GetDataFromSVC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so activities, dialogs, toasts and the main looper are simulated in the
 * JVM. login, open, waitFor, the row-picking helpers and the service field come from AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends AppHost {

    /** An expense as another session of the app would have saved it (storeA_SaveExpence). */
    static void saveExpense(String uid, String typeId, String nightStay, Calendar day, String amount, String remark) {
        // The parameter is a JSON array of one-key objects, and the date is formatted by ymd. For
        // example, saveExpense("2", "1", "false", today, "250", "Taxi to clinic") starts
        // [{"UID":"2"},{"ExId":"0"},{"ExpenseTypeId":"1"},... . The values are pasted in without
        // escaping, so none of them may contain a double quote. ExId, ImagePath, AreaId and CityId
        // are always sent with fixed values.
        String para = "[{\"UID\":\"" + uid + "\"},{\"ExId\":\"0\"},{\"ExpenseTypeId\":\"" + typeId + "\"},"
                + "{\"NightStay\":\"" + nightStay + "\"},{\"Date\":\"" + ymd(day) + "\"},{\"Amount\":\"" + amount + "\"},"
                + "{\"Remarks\":\"" + remark + "\"},{\"ImagePath\":\"\"},{\"AreaId\":\"1\"},{\"CityId\":\"1\"}]";
        // Requiring the exact answer "success" makes a failed seed stop the test here, instead of
        // showing up later as a missing row.
        assertEquals("success", GetDataFromSVC.GetData("ED", para, "storeA_SaveExpence"));
    }

    /** The latest dialog of that kind on screen (progress dialogs come and go above it). */
    static <T extends Dialog> T dialog(Class<T> kind) {
        // getShownDialogs keeps dialogs in the order they were shown. Scanning from the end
        // therefore finds the newest match, even when a dialog of another class was shown after
        // it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) {
                return kind.cast(shown.get(i));
            }
        }
        // If no shown dialog has the requested class, the test fails and the message names that
        // class.
        throw new AssertionError("no " + kind.getSimpleName() + " shown");
    }

    /** In the date picker the tap opened, the user sets the day and taps OK. */
    static void setDate(View field, Calendar day) {
        // The tap is expected to open a DatePickerDialog. If it doesn't, dialog() fails with "no
        // DatePickerDialog shown".
        field.performClick();
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        // Both Calendar and DatePickerDialog count months from zero, so the month passes through
        // unchanged. This differs from the month NumberPicker, which needs the month plus 1.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date-set callback, and anything it posts, update the
        // fields before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the spinner entry once the spinner lists it. */
    static void select(Spinner spinner, String entry) {
        // Waiting for more than one entry means a spinner that holds only its first entry does not
        // count as loaded.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matching uses equals against getItem, so the adapter's items must be equal to the
            // given string for a match.
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // After setSelection, idling the looper delivers the selection callback before the
                // caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(entry + " not in the spinner");
    }

    /** The texts of each row the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The null check is part of the loop condition, so a list with no adapter yet gives an
        // empty result rather than failing. Each row is built fresh through getView and flattened
        // by texts().
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The bytes the service keeps under the path it gave for an upload. */
    byte[] stored(String path) throws Exception {
        // The path, such as one starting with /Upload/, is appended to the service's base URL, and
        // try-with-resources closes the stream after every byte is read.
        try (InputStream in = new URL(service.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void listsTheMonthsExpensesByStatusAndSearchWithTheTotal() {
        Calendar today = Calendar.getInstance();
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        // rep1 shows up as UID 2 (Ravi Rep). Two of its expenses are dated today, one next month
        // and one a year ago.
        saveExpense("2", "1", "false", today, "250", "Taxi to clinic");
        saveExpense("2", "2", "false", today, "120.5", "Lunch with doctor");
        saveExpense("2", "3", "false", nextMonth, "900", "Hotel stay");
        // This expense belongs to UID 3, so rep1's list must never show it even though it is dated
        // today.
        saveExpense("3", "1", "false", today, "75", "Someone else's bus");
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Subtracting one year keeps the same month in the previous year, so this expense stays
        // out of the current month's list.
        saveExpense("2", "1", "false", lastYear, "40", "Old bus pass");
        // Expense Id 1 is approved as UID 1. The rows below expect this to be the taxi fare,
        // approved by Asha Admin. Unlike saveExpense, this call's answer is not checked.
        GetDataFromSVC.GetData("ED", "[{\"IsActive\":\"true\"},{\"Id\":\"1\"},{\"UID\":\"1\"}]", "storeA_ApproveExpence");

        Expense_Activity expense = open(login("rep1", "rep123"), "Expense");
        ListView list = expense.findViewById(R.id.listView);
        TextView total = expense.findViewById(R.id.txtTotalAmount);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Of the five seeded expenses, only rep1's two from the current month are listed.
        assertEquals(2, rows(list).size());
        // Each row reads as its texts joined by "|". The unapproved expense has an empty approver
        // field between the user and the status.
        assertTrue(rows(list).toString(), rows(list).toString().contains("Travel|Northpur|Market Road|0|0|0|₹250|Taxi to clinic|Ravi Rep|Asha Admin|Approved|")
                && rows(list).toString().contains("Food|Northpur|Market Road|0|0|0|₹120.5|Lunch with doctor|Ravi Rep||Unapproved|"));
        // The total is the sum of the listed amounts, 250 + 120.5 = 370.5, shown with the ₹ sign.
        assertEquals("₹370.5", total.getText().toString());

        Spinner status = expense.findViewById(R.id.spnStatus);
        // Status index 1 keeps only approved expenses, and the total is recomputed to match them,
        // giving ₹250.
        status.setSelection(1);
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Taxi to clinic"));
        assertEquals("₹250", total.getText().toString());
        // Status index 2 keeps only unapproved expenses, giving ₹120.5.
        status.setSelection(2);
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Lunch with doctor"));
        assertEquals("₹120.5", total.getText().toString());

        // The status goes back to index 0 so that only the search narrows the list. The lower-case
        // "taxi" still finds "Taxi to clinic".
        status.setSelection(0);
        ((EditText) expense.findViewById(R.id.edSearch)).setText("taxi");
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Taxi to clinic"));
        ((EditText) expense.findViewById(R.id.edSearch)).setText("");

        // Choosing a month works like the event list: the month is Calendar's value plus 1. In
        // December, nextMonth is January, so the pickers get month 1 and the following year.
        expense.findViewById(R.id.layMonthYear).performClick();
        AlertDialog months = dialog(AlertDialog.class);
        ((NumberPicker) months.findViewById(R.id.month_picker)).setValue(nextMonth.get(Calendar.MONTH) + 1);
        ((NumberPicker) months.findViewById(R.id.year_picker)).setValue(nextMonth.get(Calendar.YEAR));
        months.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the hotel stay is dated next month, so the total follows it to ₹900.
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Hotel stay"));
        assertEquals("₹900", total.getText().toString());

        // Last year's month is still on offer.
        expense.findViewById(R.id.layMonthYear).performClick();
        // Each tap opens a new month dialog, so the newest AlertDialog is looked up again.
        months = dialog(AlertDialog.class);
        ((NumberPicker) months.findViewById(R.id.month_picker)).setValue(lastYear.get(Calendar.MONTH) + 1);
        ((NumberPicker) months.findViewById(R.id.year_picker)).setValue(lastYear.get(Calendar.YEAR));
        months.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Old bus pass"));
    }

    @Test
    public void addsANightStayExpenseWithItsPicture() throws Exception {
        // No expense is seeded for this test, so after the save the list holds exactly the one
        // added expense.
        Expense_Activity expense = open(login("rep1", "rep123"), "Expense");
        expense.findViewById(R.id.fabAdd).performClick();
        Expense_Activity.ExpenseDialog add = dialog(Expense_Activity.ExpenseDialog.class);
        select(add.findViewById(R.id.spnLeaveType), "Lodging");
        setDate(add.findViewById(R.id.layDate), Calendar.getInstance());

        // The city and area are chosen in separate list screens that the activity starts, not
        // inside the dialog.
        add.findViewById(R.id.layCity).performClick();
        pickRowWhileSearching(expense, "North", "Southgate");
        add.findViewById(R.id.layArea).performClick();
        Activity areas = next(expense);
        ListView areaList = areas.findViewById(R.id.listView);
        waitFor(() -> rows(areaList).size() > 0);
        // The area list holds only the chosen city's areas. Each row is "area, city" followed by
        // two empty fields.
        assertEquals(List.of("Harbour Side, Southgate||", "Old Town, Southgate||"), rows(areaList));
        tapRowWhileSearching(areas, "Harbour", "Old Town");
        returnResult(expense, areas);
        // After the row is returned, the dialog shows only the area name, without its city.
        assertEquals("Old Town", ((TextView) add.findViewById(R.id.txtArea)).getText().toString());

        ((EditText) add.findViewById(R.id.edAmount)).setText("1500");
        ((EditText) add.findViewById(R.id.edRemark)).setText("Hotel near the harbour");
        ((CheckBox) add.findViewById(R.id.chkNightStay)).setChecked(true);
        // The picked file is uploaded. Waiting for sImagePath to start with /Upload/ ensures the
        // upload has completed before the expense is saved.
        add.findViewById(R.id.img).performClick();
        File image = pickImage(expense);
        waitFor(() -> expense.sImagePath.startsWith("/Upload/"));

        add.findViewById(R.id.layAdd).performClick();
        waitForToast("Successfully Submit");
        ListView list = expense.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 1);
        String shown = rows(list).get(0);
        assertTrue(shown, shown.contains("Lodging") && shown.contains("Southgate") && shown.contains("Old Town")
                && shown.contains("₹1500") && shown.contains("Hotel near the harbour"));
        // The edit icon appears because the night-stay box was checked when the expense was added.
        assertEquals("the night-stay edit is offered", View.VISIBLE, rowView(list, 0).findViewById(R.id.imgEdit).getVisibility());
        // The service returns, under the ImagePath saved with the expense, exactly the bytes of
        // the picked file.
        assertArrayEquals(Files.readAllBytes(image.toPath()), stored(expense.DataArray.get(0).get("ImagePath")));
        waitForPicture(list.getChildAt(0).findViewById(R.id.img));
        // The edit dialog loads the same picture that the row shows.
        rowView(list, 0).findViewById(R.id.imgEdit).performClick();
        Expense_Activity.ExpenseEditDialog edit = dialog(Expense_Activity.ExpenseEditDialog.class);
        waitForPicture(edit.findViewById(R.id.img));

        // A new picture's upload fails (the service isn't where the app looks): the user is told,
        // and the expense keeps its picture.
        String kept = expense.sImagePath;
        // Setting the system property to an address with nothing behind it means the next upload
        // has nowhere to go.
        System.setProperty("pelvevo.service", service.url() + "/nothing-here");
        edit.findViewById(R.id.img).performClick();
        pickImage(expense);
        waitForToast("Image Not Uploaded, Please Try Again");
        // A failed upload leaves sImagePath as it was, so the expense keeps its earlier picture.
        assertEquals(kept, expense.sImagePath);
    }

    @Test
    public void addRefusesEachMissingField() {
        Expense_Activity expense = open(login("rep1", "rep123"), "Expense");
        expense.findViewById(R.id.fabAdd).performClick();
        Expense_Activity.ExpenseDialog add = dialog(Expense_Activity.ExpenseDialog.class);
        View save = add.findViewById(R.id.layAdd);

        // Each refused save shows the toast for the first missing field. Filling the fields in
        // order (type, date, city, area, amount, remark) steps through every message.
        save.performClick();
        assertEquals("Please Select Expense Type", ShadowToast.getTextOfLatestToast());
        select(add.findViewById(R.id.spnLeaveType), "Food");
        save.performClick();
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());
        setDate(add.findViewById(R.id.layDate), Calendar.getInstance());
        save.performClick();
        assertEquals("Please Select City", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layCity).performClick();
        // The city and area lists are started by the activity, which is why pickRow is given the
        // expense screen and not the dialog.
        pickRow(expense, "Northpur");
        save.performClick();
        assertEquals("Please Select Area", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layArea).performClick();
        pickRow(expense, "Market Road");
        save.performClick();
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edAmount)).setText("80");
        save.performClick();
        assertEquals("Please Enter Remark", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the dialog open with what was already filled.
        assertTrue(add.isShowing());

        // Cancelling and opening a new dialog shows that the chosen city is not carried over: with
        // only a type and date set, the check stops at the city again.
        add.findViewById(R.id.layCancel).performClick();
        expense.findViewById(R.id.fabAdd).performClick();
        Expense_Activity.ExpenseDialog again = dialog(Expense_Activity.ExpenseDialog.class);
        select(again.findViewById(R.id.spnLeaveType), "Food");
        setDate(again.findViewById(R.id.layDate), Calendar.getInstance());
        again.findViewById(R.id.layAdd).performClick();
        assertEquals("a new dialog has no city yet", "Please Select City", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's: the picked photo is decoded natively
    public void editsANightStayExpense() throws Exception {
        // The expense is seeded with NightStay "true", which makes the row offer its edit icon.
        saveExpense("2", "3", "true", Calendar.getInstance(), "1200", "Hotel");
        Expense_Activity expense = open(login("rep1", "rep123"), "Expense");
        ListView list = expense.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 1);
        rowView(list, 0).findViewById(R.id.imgEdit).performClick();
        Expense_Activity.ExpenseEditDialog edit = dialog(Expense_Activity.ExpenseEditDialog.class);
        EditText remark = edit.findViewById(R.id.edRemark);
        // The edit dialog opens with the saved expense's values already filled in.
        assertEquals("Hotel", remark.getText().toString());

        ((EditText) edit.findViewById(R.id.edAmount)).setText("450");
        remark.setText("Hotel, two nights");
        edit.findViewById(R.id.img).performClick();
        File image = pickImage(expense);
        waitFor(() -> expense.sImagePath.startsWith("/Upload/"));
        edit.findViewById(R.id.layAdd).performClick();
        waitForToast("Successfully Update");

        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Hotel, two nights"));
        // The night amount column shows the new amount without the ₹ sign.
        assertEquals("450", ((TextView) rowView(list, 0).findViewById(R.id.txtNightAmount)).getText().toString());
        // After one edit, the row no longer offers the edit icon.
        assertEquals("edited once", View.GONE, rowView(list, 0).findViewById(R.id.imgEdit).getVisibility());
        assertArrayEquals(Files.readAllBytes(image.toPath()), stored(expense.DataArray.get(0).get("ImagePath")));
    }

    @Test
    public void adminPicksTheUserAndApprovesAndUnapproves() {
        // Expenses for UID 2 (rep1) and UID 3 are seeded, so picking rep1 must show only the train
        // fare.
        saveExpense("2", "1", "false", Calendar.getInstance(), "300", "Train fare");
        saveExpense("3", "2", "false", Calendar.getInstance(), "60", "Tea");
        Expense_Activity expense = open(login("admin", "admin123"), "Expense");
        expense.findViewById(R.id.layUserSelect).performClick();
        pickRow(expense, "rep1");
        assertEquals("rep1", ((TextView) expense.findViewById(R.id.txtUserSelect)).getText().toString());
        ListView list = expense.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Train fare"));

        // The first tap approves the expense, and the row then names the admin, Asha Admin, as
        // approver.
        rowView(list, 0).findViewById(R.id.imgApproved).performClick();
        waitForToast("Successfully Approved");
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("|Approved|"));
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Asha Admin"));

        // A second tap on the same icon reverses the approval.
        rowView(list, 0).findViewById(R.id.imgApproved).performClick();
        waitForToast("Successfully Unapproved");
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("|Unapproved|"));
    }
}
