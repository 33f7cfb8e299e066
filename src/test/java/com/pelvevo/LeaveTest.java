/*
 * Tests the leave screen: rep1's leaves with their day counts, applying for a leave through the
 * dialog, the order in which a missing type or date or a return before the start is refused, and
 * an admin picking a user and approving or unapproving. Leaves are seeded through GetDataFromSVC.
 * The dialog, spinner, date and row helpers are those from ExpenseTest.
 */
package com.pelvevo;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.GetDataFromSVC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.pelvevo.ExpenseTest.dialog;
import static com.pelvevo.ExpenseTest.rows;
import static com.pelvevo.ExpenseTest.select;
import static com.pelvevo.ExpenseTest.setDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends AppHost {

    /** A leave as another session of the app would have applied for it (storeA_SaveLeave). */
    static void saveLeave(String uid, String typeId, Calendar from, Calendar back) {
        // The parameter is a JSON array of one-key objects with both dates formatted by ymd. The
        // values are concatenated without escaping.
        String para = "[{\"UID\":\"" + uid + "\"},{\"LeaveTypeId\":\"" + typeId + "\"},{\"FromDate\":\"" + ymd(from)
                + "\"},{\"ReturnDate\":\"" + ymd(back) + "\"}]";
        // Requiring "success" stops the test at the seed if the service refuses it.
        assertEquals("success", GetDataFromSVC.GetData("ED", para, "storeA_SaveLeave"));
    }

    @Test
    public void listsTheLeavesAndAppliesForOne() {
        // rep1 (UID 2) takes type 1 from day 10 to day 12. UID 3's leave must not appear in rep1's
        // list.
        saveLeave("2", "1", day(10), day(12));
        saveLeave("3", "2", day(1), day(4));
        // Leave Id 1 is approved as UID 1, and the row below expects this to be rep1's casual
        // leave.
        GetDataFromSVC.GetData("ED", "[{\"IsActive\":\"true\"},{\"Id\":\"1\"},{\"UID\":\"1\"}]", "storeA_ApproveLeave");
        Leave_Activity leave = open(login("rep1", "rep123"), "Leave");
        ListView list = leave.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 1);
        // The day count is the return date minus the start date, 12 - 10 = 2, so the return day is
        // not counted.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Casual Leave - 2 Days|" + dmy(day(10)) + "|"
                + dmy(day(12)) + "|Ravi Rep|Asha Admin|Approved|"));

        leave.findViewById(R.id.fabAdd).performClick();
        Leave_Activity.LeaveDialog apply = dialog(Leave_Activity.LeaveDialog.class);
        select(apply.findViewById(R.id.spnLeaveType), "Sick Leave");
        // A From date picked again, later, before any Return date.
        setDate(apply.findViewById(R.id.layFromDate), day(1));
        // Picking the start date again replaces the first pick.
        setDate(apply.findViewById(R.id.layFromDate), day(2));
        setDate(apply.findViewById(R.id.layReturnDate), day(5));
        assertEquals(dmy(day(2)), ((TextView) apply.findViewById(R.id.txtFromDate)).getText().toString());
        // The count follows the latest start date: 5 - 2 = 3 days.
        assertEquals("Leave Days: 3", ((TextView) apply.findViewById(R.id.txtLeaveDays)).getText().toString());
        apply.findViewById(R.id.layAdd).performClick();
        waitForToast("Successfully Submit");
        // The new leave is added to the existing one, so the list grows to two rows.
        waitFor(() -> rows(list).size() == 2);
        // A newly applied leave has no approver yet, which leaves an empty field before
        // "Unapproved".
        assertTrue(rows(list).toString(), rows(list).toString().contains("Sick Leave - 3 Days|" + dmy(day(2)) + "|"
                + dmy(day(5)) + "|Ravi Rep||Unapproved|"));
    }

    @Test
    public void applyRefusesNoTypeNoDatesAndAReturnBeforeTheFrom() {
        Leave_Activity leave = open(login("rep1", "rep123"), "Leave");
        leave.findViewById(R.id.fabAdd).performClick();
        Leave_Activity.LeaveDialog apply = dialog(Leave_Activity.LeaveDialog.class);
        View save = apply.findViewById(R.id.layAdd);

        // The checks come in this order: type, start date, return date.
        save.performClick();
        assertEquals("Please Select Leave Type", ShadowToast.getTextOfLatestToast());
        select(apply.findViewById(R.id.spnLeaveType), "Casual Leave");
        save.performClick();
        assertEquals("Please Select From Date", ShadowToast.getTextOfLatestToast());
        setDate(apply.findViewById(R.id.layFromDate), day(5));
        save.performClick();
        assertEquals("Please Select Return Date", ShadowToast.getTextOfLatestToast());

        // A return date before the start date is refused as soon as it is picked, with its own
        // toast.
        setDate(apply.findViewById(R.id.layReturnDate), day(2));
        assertEquals("Please select end date greater then start date", ShadowToast.getTextOfLatestToast());
        // The refused return date is not kept, so saving again still asks for a return date, and
        // the dialog stays open.
        save.performClick();
        assertEquals("Please Select Return Date", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isShowing());
    }

    @Test
    public void adminPicksTheUserAndApprovesAndUnapproves() {
        // Type 3 from day 3 to day 6 is listed as "Privilege Leave - 3 Days" (6 - 3).
        saveLeave("2", "3", day(3), day(6));
        saveLeave("3", "1", day(1), day(2));
        Leave_Activity leave = open(login("admin", "admin123"), "Leave");
        leave.findViewById(R.id.layUserSelect).performClick();
        pickRow(leave, "rep1");
        ListView list = leave.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("Privilege Leave - 3 Days|"));

        // The icon is clicked on a row built fresh by the adapter. The first tap approves the
        // leave.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img).performClick();
        waitForToast("Successfully Approved");
        // The approver's name fills the approver field.
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).endsWith("|Asha Admin|Approved|"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.img).performClick();
        waitForToast("Successfully Unapproved");
        // Unapproving empties the approver field again.
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).endsWith("||Unapproved|"));
    }
}
