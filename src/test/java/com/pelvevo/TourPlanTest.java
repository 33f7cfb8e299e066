/*
 * Tests two tour-planning screens through their forms. The monthly plan, reached from Home, has a
 * form with date, day type, route and ticked areas, plus per-row approval by an admin. The tour
 * calendar is a grid of days, where tapping a day opens a form with city and area, and a day
 * already planned offers another tour or that day's list. The helpers act as the user would:
 * tapForToast clears old toasts before tapping, and rows flattens each list row's texts into one
 * line, so assertions search plain strings. Tour_Activity's grid is read through its static
 * CalendarArray, which the built grid fills.
 */
package com.pelvevo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourPlanTest extends AppHost {

    // ----- helpers -----

    private static void idle() {
        // Runs the tasks queued on the main looper, so spinner listeners and dialog callbacks have
        // acted before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with the id in the form, then waits for the toast it should give. */
    private static void tapForToast(Dialog form, int id, String toast) {
        // Without the reset, an identical toast left from an earlier tap would satisfy the wait at
        // once.
        ShadowToast.reset();
        form.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pickDate(Dialog form, Calendar c) {
        form.findViewById(R.id.layDate).performClick();
        // The date row shows a DatePickerDialog, fetched as the latest dialog. updateDate takes
        // Calendar.MONTH as it is, since both count months from 0.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void dayType(Dialog form, String type) {
        Spinner spinner = form.findViewById(R.id.spnDayType);
        // Selects the entry equal to the type; if none matches, the selection stays as it was, and
        // if several match, the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (type.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // The day type's listener shows or hides the route and city rows; idling lets that happen
        // before isShown is asserted.
        idle();
    }

    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        // Each row is built with getView and no recycled view, so it reflects the adapter's
        // current data rather than the children on screen; with no adapter the result is an empty
        // string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    // ----- the monthly plan -----

    private static Monthly_Tour_Plan monthlyPlan(Home home) {
        Monthly_Tour_Plan plan = open(home, "Monthly Plan");
        // An adapter on the list means the plan's first load has finished.
        waitFor(() -> plan.listView.getAdapter() != null);
        return plan;
    }

    private static Dialog newDay(Monthly_Tour_Plan plan) {
        plan.findViewById(R.id.layAdd).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** In the plan's form: the route from its picker, then the areas ticked in the route's area list. */
    private static void routeAndAreas(Monthly_Tour_Plan plan, Dialog form, String route, String... areas) {
        // The route is picked first because the area list offers that route's areas; pickRows then
        // ticks every named area.
        form.findViewById(R.id.layRoute).performClick();
        pickRow(plan, route);
        form.findViewById(R.id.layArea).performClick();
        pickRows(plan, areas);
    }

    /** Plans today as a Working Day on Northpur Local's Market Road, as the user would. */
    private static void planWorkingDayToday(Monthly_Tour_Plan plan, String remark) {
        Dialog form = newDay(plan);
        pickDate(form, day(0));
        dayType(form, "Working Day");
        routeAndAreas(plan, form, "Northpur Local", "Market Road");
        ((EditText) form.findViewById(R.id.edRemark)).setText(remark);
        tapForToast(form, R.id.layAdd, "Successfully Submit");
        // The list reloads after the submit, so the wait ends only once a row carries the remark.
        waitFor(() -> rows(plan.listView).contains(remark));
    }

    @Test
    public void monthlyPlanAddsAWorkingDayAndADayOff() {
        Monthly_Tour_Plan plan = monthlyPlan(login("rep1", "rep123"));

        Dialog form = newDay(plan);
        pickDate(form, day(0));
        dayType(form, "Working Day");
        // A Working Day in this form shows a route row and no city row, unlike the calendar's form
        // below.
        assertTrue(form.findViewById(R.id.layRoute).isShown());
        assertFalse("no city row here", form.findViewById(R.id.layCity).isShown());
        routeAndAreas(plan, form, "Northpur Local", "Market Road", "Lake View");
        // The ticked areas appear joined by ", " in the order they were ticked, once the bars that
        // texts adds are stripped.
        assertEquals("Market Road, Lake View", texts(form.findViewById(R.id.txtArea)).replace("|", ""));
        ((EditText) form.findViewById(R.id.edRemark)).setText("Meet the chemists");
        tapForToast(form, R.id.layAdd, "Successfully Submit");
        assertFalse(form.isShowing());
        waitFor(() -> rows(plan.listView).contains("Meet the chemists"));
        String row = rows(plan.listView);
        assertTrue(row, row.contains("Northpur Local") && row.contains("Market Road") && row.contains("Lake View")
                && row.contains("Working Day") && row.contains("Unapproved"));

        // A day off needs no route; it is shown under its own month, picked with the month picker.
        Calendar tomorrow = day(1);
        Dialog dayOff = newDay(plan);
        pickDate(dayOff, tomorrow);
        // Choosing Holiday hides the route row, and the submit succeeds without a route or area.
        dayType(dayOff, "Holiday");
        assertFalse(dayOff.findViewById(R.id.layRoute).isShown());
        tapForToast(dayOff, R.id.layAdd, "Successfully Submit");
        // Tomorrow may fall in the next month, so the month picker is set to its month before
        // looking for the row.
        plan.findViewById(R.id.layMonthYear).performClick();
        AlertDialog month = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) month.findViewById(R.id.month_picker)).setValue(tomorrow.get(Calendar.MONTH) + 1);
        ((NumberPicker) month.findViewById(R.id.year_picker)).setValue(tomorrow.get(Calendar.YEAR));
        // The month picker counts from 1 while Calendar.MONTH counts from 0, hence the +1 above: a
        // day in January has MONTH 0 and picker value 1.
        month.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String date = dmy(tomorrow);
        // The trailing bar makes the date match a whole field of the row text, not part of a
        // longer one.
        waitFor(() -> rows(plan.listView).contains(date + "|"));
        assertTrue(rows(plan.listView), rows(plan.listView).contains("Holiday"));
    }

    @Test
    public void monthlyPlanEditsAnUnapprovedDay() {
        Monthly_Tour_Plan plan = monthlyPlan(login("rep1", "rep123"));
        planWorkingDayToday(plan, "First plan");
        // A second form picks Eastvale Circuit and is cancelled, so the edit below can show that
        // this choice does not carry into another form's area list.
        Dialog other = newDay(plan);
        other.findViewById(R.id.layRoute).performClick();
        pickRow(plan, "Eastvale Circuit");
        other.findViewById(R.id.layCancel).performClick();

        // Tapping an unapproved row opens the form again, titled Edit Tour.
        tapRow(plan.listView, "First plan");
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Edit Tour|", texts(form.findViewById(R.id.txtDialogTitle)));
        form.findViewById(R.id.layArea).performClick();
        // The area picker opened from the edit form lists the row's route areas, which include
        // Lake View; Hill Top belongs to Eastvale Circuit, as the pick below pairs them.
        ListView areas = next(plan).findViewById(R.id.listView);
        waitFor(() -> rows(areas).contains("Lake View"));
        assertFalse("the row's route's areas, not the other form's", rows(areas).contains("Hill Top"));
        routeAndAreas(plan, form, "Eastvale Circuit", "Hill Top");
        ((EditText) form.findViewById(R.id.edRemark)).setText("Changed plan");
        tapForToast(form, R.id.layAdd, "Successfully Submit");
        waitFor(() -> rows(plan.listView).contains("Changed plan"));
        String rows = rows(plan.listView);
        // The edit replaces the day's row rather than adding one, so the old remark is gone.
        assertTrue(rows, rows.contains("Eastvale Circuit") && rows.contains("Hill Top") && !rows.contains("First plan"));
    }

    @Test
    public void monthlyPlanRefusesPastOrTakenDatesAndMissingChoices() {
        Monthly_Tour_Plan plan = monthlyPlan(login("rep1", "rep123"));
        planWorkingDayToday(plan, "Planned");

        Dialog form = newDay(plan);
        ShadowToast.reset();
        // A past date is refused as soon as it is picked, and the date stays unset, which is why
        // the next submit asks for a date.
        pickDate(form, day(-1));
        assertEquals("Back Date entry not allow", ShadowToast.getTextOfLatestToast());
        tapForToast(form, R.id.layAdd, "Please Select Date");
        pickDate(form, day(0));
        // Today already has a plan, so it is refused at submit; two days ahead is free.
        tapForToast(form, R.id.layAdd, "Already added on this date");
        pickDate(form, day(2));
        tapForToast(form, R.id.layAdd, "Please Select Day Type");
        // The earlier day's route and area are not this form's.
        dayType(form, "Working Day");
        // The checks then move on to day type, route and area, in that order, and the form stays
        // open after each refusal.
        tapForToast(form, R.id.layAdd, "Please Select Route");
        form.findViewById(R.id.layRoute).performClick();
        pickRow(plan, "Northpur Local");
        tapForToast(form, R.id.layAdd, "Please Select Area");
        assertTrue(form.isShowing());
    }

    @Test
    public void adminApprovesAndUnapprovesARepsDay() {
        Home rep = login("rep1", "rep123");
        planWorkingDayToday(monthlyPlan(rep), "To approve");
        // The rep leaves through imgRight before the admin logs in.
        rep.findViewById(R.id.imgRight).performClick();

        Monthly_Tour_Plan plan = monthlyPlan(login("admin", "admin123"));
        // The admin sees a rep's days only after picking that rep from the user selector.
        plan.findViewById(R.id.layUserSelect).performClick();
        pickRow(plan, "rep1");
        waitFor(() -> rows(plan.listView).contains("To approve"));
        assertTrue(rows(plan.listView).contains("Unapproved"));

        ShadowToast.reset();
        // The approve control is tapped on a freshly built view of row 0. The wait needs both the
        // toast and the reloaded row showing Approved as a whole field.
        plan.listView.getAdapter().getView(0, null, plan.listView).findViewById(R.id.layAprove).performClick();
        waitFor(() -> "Successfully Approved".equals(ShadowToast.getTextOfLatestToast())
                && rows(plan.listView).contains("|Approved|"));
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(plan.listView, "To approve");
        // An approved row opens no form: the latest dialog is still the one from before the tap.
        assertSame(before, ShadowDialog.getLatestDialog());

        plan.listView.getAdapter().getView(0, null, plan.listView).findViewById(R.id.layAprove).performClick();
        waitFor(() -> "Successfully Unapproved".equals(ShadowToast.getTextOfLatestToast())
                && rows(plan.listView).contains("|Unapproved|"));
        // Once unapproved, the day can be edited again, and the edit keeps it Unapproved.
        tapRow(plan.listView, "To approve");
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Edit Tour|", texts(form.findViewById(R.id.txtDialogTitle)));
        ((EditText) form.findViewById(R.id.edRemark)).setText("Edited by admin");
        tapForToast(form, R.id.layAdd, "Successfully Submit");
        waitFor(() -> rows(plan.listView).contains("Edited by admin"));
        assertTrue(rows(plan.listView), rows(plan.listView).contains("|Unapproved|") && !rows(plan.listView).contains("To approve"));
    }

    // ----- the tour calendar -----

    private static Tour_Activity tourCalendar() {
        // The calendar is built directly rather than from Home, relying on the login done just
        // before.
        Tour_Activity tour = Robolectric.buildActivity(Tour_Activity.class).setup().get();
        waitFor(() -> built(tour));
        return tour;
    }

    /**
     * Finds the grid index whose Key_Date equals the date, or returns -1. Padding cells carry no
     * Key_Date, so get returns null for them and they never match.
     */
    private static int cell(String date) {
        for (int i = 0; i < Tour_Activity.CalendarArray.size(); i++) {
            if (date.equals(Tour_Activity.CalendarArray.get(i).get(Tour_Activity.Key_Date))) {
                return i;
            }
        }
        return -1;
    }

    private static void tapCell(Tour_Activity tour, int i) {
        GridView grid = tour.calendarView;
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /** Whether the tours are loaded and the grid is built from them. */
    private static boolean built(Tour_Activity tour) {
        // The grid counts as built only when dataAsync has FINISHED and isUpdate is set; either
        // alone is not enough.
        return ((AsyncTask<?, ?, ?>) tour.dataAsync).getStatus() == AsyncTask.Status.FINISHED && tour.isUpdate;
    }

    /** Whether the built grid marks the day as planned. */
    private static boolean marked(Tour_Activity tour, String date) {
        // A cell is planned when its Key_Events is "1". The grid must be built and the day
        // present; otherwise the result is false rather than an error.
        return built(tour) && cell(date) >= 0
                && "1".equals(Tour_Activity.CalendarArray.get(cell(date)).get(Tour_Activity.Key_Events));
    }

    /** In the calendar's form: the city, then an area of it. */
    private static void cityAndArea(Tour_Activity tour, Dialog form, String city, String area) {
        form.findViewById(R.id.layCity).performClick();
        pickRow(tour, city);
        form.findViewById(R.id.layArea).performClick();
        pickRow(tour, area);
    }

    private static void addTour(Tour_Activity tour, Dialog form, String remark) {
        cityAndArea(tour, form, "Northpur", "Market Road");
        dayType(form, "Working Day");
        ((EditText) form.findViewById(R.id.edRemark)).setText(remark);
        tapForToast(form, R.id.layAdd, "Successfully Submit");
    }

    @Test
    public void tourCalendarAddsATourForTheTappedDay() {
        login("rep1", "rep123");
        Tour_Activity tour = tourCalendar();
        String today = ymd(day(0));
        // Dates are matched in the ymd form the grid uses, and today starts unplanned.
        assertFalse(marked(tour, today));

        tapCell(tour, cell(today));
        Dialog form = ShadowDialog.getLatestDialog();
        // The calendar's form shows a city row and no route row.
        assertTrue(form.findViewById(R.id.layCity).isShown());
        assertFalse("no route row here", form.findViewById(R.id.layRoute).isShown());
        addTour(tour, form, "Calendar visit");
        waitFor(() -> marked(tour, today));

        // The next form starts without this one's city and area.
        tapCell(tour, cell(today));
        // Tapping a planned day shows a chooser instead of the form; layAddTour opens a new form.
        ShadowDialog.getLatestDialog().findViewById(R.id.layAddTour).performClick();
        Dialog next = ShadowDialog.getLatestDialog();
        dayType(next, "Working Day");
        ((EditText) next.findViewById(R.id.edRemark)).setText("No place picked");
        // City is the first check, and it fires because the new form does not carry over the
        // previous form's city and area.
        tapForToast(next, R.id.layAdd, "Please Select City");
    }

    @Test
    public void tourCalendarShowsADaysToursToAnAdmin() {
        login("admin", "admin123");
        Tour_Activity tour = tourCalendar();
        String today = ymd(day(0));
        tapCell(tour, cell(today));
        addTour(tour, ShadowDialog.getLatestDialog(), "Morning round");
        waitFor(() -> marked(tour, today));

        // A marked day offers another tour for it, or its list.
        tapCell(tour, cell(today));
        ShadowDialog.getLatestDialog().findViewById(R.id.layAddTour).performClick();
        addTour(tour, ShadowDialog.getLatestDialog(), "Evening round");
        waitFor(() -> marked(tour, today));
        tapCell(tour, cell(today));
        ShadowDialog.getLatestDialog().findViewById(R.id.layViewTour).performClick();
        // layViewTour starts the details screen for that day, listing both tours.
        Tour_details details = next(tour);
        waitFor(() -> details.listView.getAdapter() != null);
        String rows = rows(details.listView);
        assertTrue(rows, rows.contains("Morning round") && rows.contains("Evening round"));
        // txtDay shows the day of the month unpadded, so the seventh shows as "7".
        assertEquals(String.valueOf(day(0).get(Calendar.DAY_OF_MONTH)), details.txtDay.getText().toString());
        details.listView.getAdapter().getView(0, null, details.listView).findViewById(R.id.layAprove).performClick();
    }

    @Test
    public void tourCalendarFormRefusesMissingChoicesInOrder() {
        login("rep1", "rep123");
        Tour_Activity tour = tourCalendar();
        // A padding cell (a day of the month before or after) opens the form without a date.
        if (Tour_Activity.CalendarArray.stream().allMatch(c -> c.containsKey(Tour_Activity.Key_Date))) {
            // If every cell in this month has a date, the next month is shown, so that a padding
            // cell can be found.
            tour.findViewById(R.id.imgNextMonth).performClick();
            waitFor(() -> built(tour));
        }
        int padding = 0;
        // Finds the first cell without a date. The loop relies on such a cell existing, since the
        // index runs past the list otherwise.
        while (Tour_Activity.CalendarArray.get(padding).containsKey(Tour_Activity.Key_Date)) {
            padding++;
        }
        tapCell(tour, padding);
        Dialog form = ShadowDialog.getLatestDialog();

        // Starting from a form with no date, the checks fire in this order: city, area, date, day
        // type, remark. Sunday counts as a day type that still needs a remark.
        tapForToast(form, R.id.layAdd, "Please Select City");
        form.findViewById(R.id.layCity).performClick();
        pickRow(tour, "Eastvale");
        tapForToast(form, R.id.layAdd, "Please Select Area");
        form.findViewById(R.id.layArea).performClick();
        pickRow(tour, "Hill Top");
        tapForToast(form, R.id.layAdd, "Please Select Date");
        pickDate(form, day(3));
        tapForToast(form, R.id.layAdd, "Please Select Day Type");
        dayType(form, "Sunday");
        tapForToast(form, R.id.layAdd, "Please Enter Remark");
        assertTrue(form.isShowing());
    }
}
