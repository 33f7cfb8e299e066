/*
 * Tests for the daily call flow: the calendar, the day setup, adding calls, uploading them and the
 * pre-call history. The helpers above the tests drive the screens through AppHost's next, pickRow
 * and tapRow. planTour writes straight to the stub service, and gps sets the shadow
 * LocationManager. Every test logs in as rep1 and uses the stub's fixed lists. Calls added on the
 * phone sit in MySession's daily call list until an upload empties it.
 */
package com.pelvevo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.utils.GetDataFromSVC;
import com.utils.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyCallTest extends AppHost {

    /** The device's GPS: on, with a last known fix (null for none). */
    static void gps(Double latitude, Double longitude) {
        // The GPS provider is turned on even when no fix is given, so the no-location case sees
        // GPS on but no last known location.
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (latitude != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // The fix is stamped with the current time, like a fresh reading.
            fix.setTime(System.currentTimeMillis());
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    /** Waits for the grid, then steps the calendar with its arrows to the month of the day. */
    static void showMonth(DailyCall_Activity cal, Calendar day) {
        // Waits until the grid has an adapter and the screen's own isUpdate flag is set. Each
        // arrow click below waits for the flag again before the month is compared.
        waitFor(() -> cal.calendarView.getAdapter() != null && cal.isUpdate);
        // Months are counted as year*12 plus a 1-based month, the same scale as cal.month, which
        // the 31st test sets to 1 for January. For March 2025, Calendar.MONTH is 2, so the target
        // is 2025*12+3 = 24303.
        int target = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1;
        while (cal.year * 12 + cal.month != target) {
            // A month before the target clicks next and a later one clicks previous. The loop
            // steps until the shown month equals the target.
            cal.findViewById(cal.year * 12 + cal.month < target ? R.id.imgNextMonth : R.id.imgPrevMonth).performClick();
            waitFor(() -> cal.isUpdate);
        }
    }

    static int position(Calendar day) {
        // Scans the static rows behind the shown grid for the cell whose Key_Date is the day in
        // yyyy-MM-dd. It only finds days in the month showMonth has brought up, and throws
        // otherwise.
        for (int i = 0; i < DailyCall_Activity.CalendarArray.size(); i++) {
            if (ymd(day).equals(DailyCall_Activity.CalendarArray.get(i).get(DailyCall_Activity.Key_Date))) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + ymd(day));
    }

    static View cell(DailyCall_Activity cal, Calendar day) {
        showMonth(cal, day);
        GridView grid = cal.findViewById(R.id.calendarView);
        // getView with no view to reuse builds a fresh cell from the adapter, which is enough to
        // read its text and background.
        return grid.getAdapter().getView(position(day), null, grid);
    }

    static boolean marked(DailyCall_Activity cal, Calendar day) {
        View layDay = cell(cal, day).findViewById(R.id.layDay);
        // A day counts as marked when its layDay background was made from cur_main_boarder_bold.
        // The drawable's shadow records the resource id it was made from.
        return shadowOf(layDay.getBackground()).getCreatedFromResId() == R.drawable.cur_main_boarder_bold;
    }

    static void tapDay(DailyCall_Activity cal, Calendar day) {
        showMonth(cal, day);
        GridView grid = cal.findViewById(R.id.calendarView);
        int i = position(day);
        // The fresh cell view and index i are passed as the clicked view, position and id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /** Plans a working day for rep1 (UID 2) on the service, as the monthly plan would. */
    static void planTour(Calendar day, String remarks) {
        // Para is the same JSON array of one-member objects that OB prints. UID 2 is rep1, and
        // area, route and city 1 are the stub's first entries.
        String para = "[{\"UID\":\"2\"},{\"TourDate\":\"" + ymd(day) + "\"},{\"Remarks\":\"" + remarks
                + "\"},{\"DayType\":\"Working Day\"},{\"AreaId\":\"1\"},{\"RootId\":\"1\"},{\"CityId\":\"1\"},{\"TourId\":\"0\"}]";
        // The answer must be exactly "success", or the test fails before any screen opens.
        assertEquals("success", GetDataFromSVC.GetData("ED", para, "storeA_SaveTour"));
    }

    /** Fills the day setup with Northpur Local (12 km), Market Road, Ex-Station, rep2 and Car (8 a km). */
    static void fillSetup(Add_Dail_Call setup) {
        Spinner travel = setup.findViewById(R.id.spnTravelType);
        // The travel types must be loaded, more than one entry, before anything is picked;
        // setSelection(2) below needs index 2 to exist.
        waitFor(() -> travel.getAdapter() != null && travel.getCount() > 1);
        setup.findViewById(R.id.layRoute).performClick();
        pickRow(setup, "Northpur Local");
        setup.findViewById(R.id.layArea).performClick();
        RouteArea_Multi_Activity areas = next(setup);
        ListView areaList = areas.findViewById(R.id.listView);
        tapRow(areaList, "Market Road");
        // The area picker lists only the chosen route's areas, so there are two rows.
        assertEquals(2, areaList.getAdapter().getCount()); // the route's: Market Road and Lake View
        // Done finishes the multi-choice picker. The wait for finishing comes before returnResult
        // hands its result back.
        areas.findViewById(R.id.layDone).performClick();
        waitFor(areas::isFinishing);
        returnResult(setup, areas);
        setup.findViewById(R.id.layStation).performClick();
        // Station and work-with are tapped right after typing a search, so the tapped row is the
        // one shown before the search's rows arrive.
        pickRowWhileSearching(setup, "Head", "Ex-Station");
        setup.findViewById(R.id.layWorkWith).performClick();
        pickRowWhileSearching(setup, "mgr", "rep2");
        // Index 2 is Car at 8 a km. The route's 12 km give 12 × 8 = 96, the TA the wait below
        // expects.
        travel.setSelection(2);
        waitFor(() -> text(setup, R.id.txtTA).equals("TA: ₹96"));
    }

    /** Opens the day from the calendar, sets it up and returns the day's calls. */
    static Add_Dail_Call2 setUpDay(Home home, Calendar day) {
        DailyCall_Activity cal = open(home, "Daily Call");
        tapDay(cal, day);
        // Tapping a day starts the day's calls screen, which in turn starts the setup when the day
        // has none. The two next calls walk both steps.
        Add_Dail_Call setup = next(next(cal));
        fillSetup(setup);
        setup.findViewById(R.id.laySave).performClick();
        // Saving the setup starts the day's calls screen, which is returned.
        return next(setup);
    }

    /** Taps Add on the day's calls (confirming a back date) and returns the add dialog. */
    static Dialog tapAdd(Add_Dail_Call2 calls) {
        // Add becomes visible only after the calls screen has loaded the day.
        waitFor(() -> calls.layAdd.getVisibility() == View.VISIBLE);
        calls.layAdd.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On a back date the click first asks for confirmation in an AlertDialog. Yes then opens
        // the add dialog; for today the add dialog comes straight away.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof Add_Dail_Call2.AddDailyCallDialog);
            dialog = ShadowDialog.getLatestDialog();
        }
        return dialog;
    }

    static void pickRemarks(Add_Dail_Call2 calls, Dialog dialog, String... remarks) {
        dialog.findViewById(R.id.layRemark).performClick();
        pickRows(calls, remarks);
    }

    /** Adds a call through the add dialog: type 0 a doctor, 1 a non-doctor. */
    static void addCall(Add_Dail_Call2 calls, int type, String who, String discussion, String... remarks) {
        Dialog dialog = tapAdd(calls);
        ((Spinner) dialog.findViewById(R.id.spnType)).setSelection(type);
        // The label switching shows the type change has reached the dialog before the picker
        // opens.
        waitFor(() -> text(dialog, R.id.txtDoctor).equals(type == 0 ? "Select Doctor" : "Select Non Doctor"));
        dialog.findViewById(R.id.layDoctor).performClick();
        // The picker is started by the calls screen that hosts the dialog, so the calls screen is
        // the caller whose result is handed back.
        pickRow(calls, who);
        pickRemarks(calls, dialog, remarks);
        ((EditText) dialog.findViewById(R.id.edDiscussion)).setText(discussion);
        dialog.findViewById(R.id.layAdd).performClick();
        // The dialog closes only once the call passes every check and is saved.
        waitFor(() -> !dialog.isShowing());
    }

    static String rows(Add_Dail_Call2 calls) {
        ListView list = calls.findViewById(R.id.listView);
        StringBuilder all = new StringBuilder();
        // One line per row, each row's texts ending in '|', so tests can match "Name|" and "\n"
        // boundaries between rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String monthName(Calendar c) {
        // %tB with Locale.US gives the full English month name, e.g. "February", as the calendar
        // header shows it.
        return String.format(Locale.US, "%tB", c);
    }

    static String fields(Map<String, String> call, String... keys) {
        StringBuilder all = new StringBuilder();
        for (String key : keys) {
            // A missing key appends "null", which then shows in the failing assertion's text.
            all.append(call.get(key)).append('|');
        }
        return all.toString();
    }

    /**
     * Taps the upload button, checks the dates it lists, uploads with Yes and returns the transaction
     * id shown once the button has gone.
     */
    static String upload(Activity screen, String dates) {
        View button = screen.findViewById(R.id.layUploadToCloud);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // Waits for the pending dates to load into the upload list. dates is the dd-MM-yyyy text
        // expected there.
        waitFor(() -> text(list, R.id.txtDDate).length() > 0);
        assertEquals(dates, text(list, R.id.txtDDate));
        list.findViewById(R.id.layUpload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> button.getVisibility() == View.GONE);
        return text(ShadowDialog.getLatestDialog(), R.id.txtDText2);
    }

    /** Taps the pre-call control of the row showing the name, in the doctor or non-doctor list. */
    static Precall_Activity preCall(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.listView);
        // A one-element array lets the lambda hand back the index of the row it found.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The row's imgCall control, not the row itself, opens the pre-call screen.
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.imgCall).performClick();
        return next(screen);
    }

    @Test
    public void calendarMarksTourDaysAndOpensTodayAndBackDays() {
        // The 15th of next month is a valid day in every month and lies in a different month from
        // today.
        Calendar later = day(0);
        later.set(Calendar.DAY_OF_MONTH, 15);
        later.add(Calendar.MONTH, 1);
        planTour(day(1), "Visit north");
        planTour(later, "Visit south");
        Home home = login("rep1", "rep123");
        DailyCall_Activity cal = open(home, "Daily Call");

        // Each check moves the calendar to its day's month. It ends on later's month, which the
        // header must then name.
        assertTrue(marked(cal, day(1)));
        assertFalse(marked(cal, day(-1)));
        assertTrue(marked(cal, later));
        assertEquals(monthName(later) + " " + later.get(Calendar.YEAR),
                text(cal, R.id.txtCalanderMonth) + " " + text(cal, R.id.txtCalanderYear));
        // The 1st of last month, so the arrows must also step backwards.
        Calendar before = day(0);
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        showMonth(cal, before);
        assertEquals(monthName(before) + " " + before.get(Calendar.YEAR),
                text(cal, R.id.txtCalanderMonth) + " " + text(cal, R.id.txtCalanderYear));

        // Today and a day within rep1's BackDay (3) open on the day's setup.
        for (int back : new int[]{0, -3}) {
            // Both today and three days back, at rep1's back-day limit, open the setup with the
            // date as dd-MM-yyyy.
            tapDay(cal, day(back));
            Add_Dail_Call setup = next(next(cal));
            assertEquals("Entry On: " + dmy(day(back)), text(setup, R.id.txtDate));
        }

        // Further back the day opens read-only: no setup, no Add, and here nothing to show.
        tapDay(cal, day(-4));
        Add_Dail_Call2 readOnly = next(cal);
        // The empty read-only day answers with an AlertDialog after loading. Add stays hidden and
        // no setup is started.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There is no data available on this date.", text(none, android.R.id.message));
        assertEquals(View.GONE, readOnly.layAdd.getVisibility());
        assertNull(next(readOnly));
        // OK on the notice closes the read-only screen.
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(readOnly::isFinishing);
    }

    @Test
    public void calendarRefusesAFutureDay() {
        DailyCall_Activity cal = open(login("rep1", "rep123"), "Daily Call");
        tapDay(cal, day(1));
        // A future day only shows the toast, and no screen is started.
        assertEquals("Please Select Current Date or Previous.", ShadowToast.getTextOfLatestToast());
        assertNull(next(cal));
    }

    /** As if opened on 31 January, which we can't make today: the next month is February. */
    @Test
    public void nextMonthFromThe31stIsNamedRight() {
        Home home = login("rep1", "rep123");
        int year = day(0).get(Calendar.YEAR);
        DailyCall_Activity cal = open(home, "Daily Call");
        // _calendar, month and year are set by hand to 31 January before one click on next. The
        // header must read February, not a month reached by the 31st overflowing a shorter month.
        waitFor(() -> cal.calendarView.getAdapter() != null && cal.isUpdate);
        cal._calendar.set(year, Calendar.JANUARY, 31);
        cal.month = 1;
        cal.year = year;
        cal.findViewById(R.id.imgNextMonth).performClick();
        assertEquals("February", text(cal, R.id.txtCalanderMonth));

        // The monthly plan screen is built directly and gets the same check.
        Tour_Activity tour = Robolectric.buildActivity(Tour_Activity.class).setup().get();
        waitFor(() -> tour.calendarView.getAdapter() != null && tour.isUpdate);
        tour._calendar.set(year, Calendar.JANUARY, 31);
        tour.month = 1;
        tour.year = year;
        tour.findViewById(R.id.imgNextMonth).performClick();
        assertEquals("February", text(tour, R.id.txtCalanderMonth));
    }

    @Test
    public void daySetupIsSavedForTheDateWhichThenOpensOnItsCalls() {
        Home home = login("rep1", "rep123");
        DailyCall_Activity cal = open(home, "Daily Call");
        tapDay(cal, day(0));
        Add_Dail_Call setup = next(next(cal));
        fillSetup(setup);
        // Shows the picks, the route's 12 km, the stub's DA of 250 and a TA of 12 × 8 = 96.
        assertEquals("Northpur Local|Kms: 12|Market Road|rep2|Ex-Station|DA: ₹250|TA: ₹96|", text(setup, R.id.txtRoute)
                + "|" + text(setup, R.id.txtKM) + "|" + text(setup, R.id.txtArea) + "|" + text(setup, R.id.txtWorkWith)
                + "|" + text(setup, R.id.txtStation) + "|" + text(setup, R.id.txtDA) + "|" + text(setup, R.id.txtTA) + "|");
        ((EditText) setup.findViewById(R.id.edRemark)).setText("Hospital round");
        ((CheckBox) setup.findViewById(R.id.chkNightStay)).setChecked(true);
        setup.findViewById(R.id.laySave).performClick();
        // The toast is checked without waiting, so it is shown during the click itself.
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());

        Add_Dail_Call2 calls = next(setup);
        waitFor(() -> calls.layAdd.getVisibility() == View.VISIBLE);
        // The top block lists the date, route, area, work-with, station, travel type and remark,
        // in that order.
        assertEquals("Entry On: " + dmy(day(0)) + "|Northpur Local|Market Road|rep2|Ex-Station|Car|Hospital round|",
                texts(calls.findViewById(R.id.layTop)));

        // Tapping the day again now opens the calls screen directly. next finds no setup started,
        // and the remark is read back.
        tapDay(cal, day(0));
        ActivityController<Add_Dail_Call2> screen =
                Robolectric.buildActivity(Add_Dail_Call2.class, shadowOf(cal).getNextStartedActivity()).setup();
        Add_Dail_Call2 again = screen.get();
        waitFor(() -> again.layAdd.getVisibility() == View.VISIBLE);
        assertNull(next(again));
        assertEquals("Hospital round", text(again, R.id.txtRemark));
        // MySession.get keys the value by date, so the night stay is read for today's yyyy-MM-dd
        // only.
        assertEquals("true", MySession.get(app(), Add_Dail_Call.share_IsNightStay, ymd(day(0))));
        // The controller built here is taken through pause, stop and destroy.
        screen.pause().stop().destroy();
    }

    @Test
    public void daySetupRefusesAMissingRouteAreaStationOrTravelType() {
        DailyCall_Activity cal = open(login("rep1", "rep123"), "Daily Call");
        tapDay(cal, day(0));
        Add_Dail_Call setup = next(next(cal));
        Spinner travel = setup.findViewById(R.id.spnTravelType);
        waitFor(() -> travel.getAdapter() != null && travel.getCount() > 1);
        View save = setup.findViewById(R.id.laySave);

        // Each click checks the first missing field in the order route, area, station, travel
        // type, and nothing is started until all are set.
        save.performClick();
        assertEquals("Please Select Route", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.layRoute).performClick();
        pickRow(setup, "Northpur Local");
        save.performClick();
        assertEquals("Please Select Area", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.layArea).performClick();
        RouteArea_Multi_Activity areas = next(setup);
        tapRow(areas.findViewById(R.id.listView), "Lake View");
        areas.findViewById(R.id.layDone).performClick();
        waitFor(areas::isFinishing);
        returnResult(setup, areas);
        save.performClick();
        assertEquals("Please Select Station", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.layStation).performClick();
        pickRow(setup, "Headquarters");
        save.performClick();
        assertEquals("Please Select Travel Type", ShadowToast.getTextOfLatestToast());
        assertNull(next(setup));
    }

    @Test
    public void callsAreAddedForABackDayWithDoctorOrNonDoctorRemarksAndLocation() {
        // A GPS fix, so every call saves with 23.02, 72.57.
        gps(23.02, 72.57);
        Add_Dail_Call2 calls = setUpDay(login("rep1", "rep123"), day(-1));
        waitFor(() -> calls.layAdd.getVisibility() == View.VISIBLE);
        // The first Add on a back date asks for confirmation. No closes it without opening the add
        // dialog; addCall later answers Yes through tapAdd.
        calls.layAdd.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure do you want to add back date entry?", text(confirm, android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !confirm.isShowing());

        addCall(calls, 0, "Anil", "Talked about the new syrup", "Samples given", "Order booked");
        addCall(calls, 1, "Ganesh", "Stock check", "Order booked");
        waitFor(() -> rows(calls).contains("Ganesh R Patil|"));
        // Rows show the full names, Anil first, and a call not yet uploaded reads "Saved on
        // phone".
        assertTrue(rows(calls), rows(calls).startsWith("Anil K Sharma|") && rows(calls).contains("|Saved on phone|\nGanesh"));
        // Each call shows only its own remarks, joined with '#'.
        assertTrue("each call's picked remarks", rows(calls).contains("|Samples given#Order booked|")
                && rows(calls).contains("|Order booked|"));

        // The stored calls come back in the order added.
        List<HashMap<String, String>> saved = MySession.getDailyCallArray(app());
        String[] keys = {"TodayDate", "IsMissed", "UID", "RootId", "AreaId", "Station", "TravelType", "WorkWithId",
                "DocId", "RemarkRef", "Discussion", "Latitude", "Longitude"};
        // Fields in the order of keys. Anil's remarks Samples given and Order booked give
        // RemarkRef "2#5", and Ganesh's Order booked alone gives "5". DocId is 1 for Anil and 5
        // for Ganesh.
        assertEquals(ymd(day(-1)) + "|1|2|1|1|2|2|3|1|2#5|Talked about the new syrup|23.02|72.57|", fields(saved.get(0), keys));
        assertEquals(ymd(day(-1)) + "|1|2|1|1|2|2|3|5|5|Stock check|23.02|72.57|", fields(saved.get(1), keys));
    }

    @Test
    public void addingACallRefusesNoDoctorNoRemarkNoDiscussionOrNoLocation() {
        // GPS is on with no fix, so the last check fails for want of a location.
        gps(null, null);
        Add_Dail_Call2 calls = setUpDay(login("rep1", "rep123"), day(0));
        Dialog dialog = tapAdd(calls);
        View add = dialog.findViewById(R.id.layAdd);

        // Each click shows the first missing input in the order doctor, non-doctor, remark,
        // discussion, location. The dialog stays open and nothing is saved until all pass.
        add.performClick();
        assertEquals("Please Select Doctor", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.spnType)).setSelection(1);
        waitFor(() -> text(dialog, R.id.txtDoctor).equals("Select Non Doctor"));
        add.performClick();
        assertEquals("Please Select Non Doctor", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.layDoctor).performClick();
        pickRow(calls, "Ganesh");
        add.performClick();
        assertEquals("Please Select Remark", ShadowToast.getTextOfLatestToast());
        pickRemarks(calls, dialog, "Order booked");
        add.performClick();
        assertEquals("Please Enter Discussion", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edDiscussion)).setText("Stock check");
        add.performClick();
        assertEquals("Your Location not found please check your GPS and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, MySession.getDailyCallArray(app()).size());

        // The GPS gets a fix while the dialog is open: the call saves with it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.02);
        fix.setLongitude(72.57);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the location listeners. Idling the looper runs that
        // delivery before the next click saves.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        add.performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("23.02|72.57|", fields(MySession.getDailyCallArray(app()).get(0), "Latitude", "Longitude"));

        // The next call's dialog asks for its own remark.
        Dialog next = tapAdd(calls);
        ((Spinner) next.findViewById(R.id.spnType)).setSelection(1);
        waitFor(() -> text(next, R.id.txtDoctor).equals("Select Non Doctor"));
        next.findViewById(R.id.layDoctor).performClick();
        pickRow(calls, "Ganesh");
        ((EditText) next.findViewById(R.id.edDiscussion)).setText("Stock check");
        next.findViewById(R.id.layAdd).performClick();
        assertEquals("Please Select Remark", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MySession.getDailyCallArray(app()).size());
    }

    @Test
    public void homeUploadsThePhonesCallsWhichTheServerThenLists() {
        gps(23.02, 72.57);
        Add_Dail_Call2 calls = setUpDay(login("rep1", "rep123"), day(0));
        addCall(calls, 0, "Anil", "Talked about the new syrup", "Samples given", "Order booked");
        addCall(calls, 1, "Ganesh", "Stock check", "Order booked");

        // launch starts the app again from the launcher screen, which opens Home for the stored
        // login. The stub answers the upload with transaction id "1".
        Home home = (Home) launch(); // the app opened again
        assertEquals("1", upload(home, dmy(day(0))));
        // The phone's list is emptied once the upload succeeds.
        assertEquals(0, MySession.getDailyCallArray(app()).size());

        DailyCall_Activity cal = open(home, "Daily Call");
        tapDay(cal, day(0));
        Add_Dail_Call2 listed = next(cal);
        waitFor(() -> rows(listed).contains("Ganesh R Patil|"));
        // Uploaded rows read "Uploaded" and keep their remarks, and Add is hidden for the uploaded
        // day.
        assertTrue(rows(listed), rows(listed).startsWith("Anil K Sharma||Samples given#Order booked|")
                && rows(listed).contains("|Uploaded|\nGanesh R Patil||Order booked|") && rows(listed).endsWith("|Uploaded|\n"));
        assertEquals(View.GONE, listed.layAdd.getVisibility());

        // Logged out, the phone forgets the day's setup; the server has it.
        home.findViewById(R.id.imgRight).performClick();
        // After logout and a new login, the setup screen opens, finishes by itself, and starts the
        // calls screen. That screen shows the setup as the server returns it, with an empty
        // remark.
        DailyCall_Activity fresh = open(login("rep1", "rep123"), "Daily Call");
        tapDay(fresh, day(0));
        Add_Dail_Call setup = next(next(fresh));
        waitFor(setup::isFinishing);
        Add_Dail_Call2 server = next(setup);
        waitFor(() -> rows(server).contains("Ganesh R Patil|"));
        assertEquals("Entry On: " + dmy(day(0)) + "|Northpur Local|Market Road|rep2|Ex-Station|Car||",
                texts(server.findViewById(R.id.layTop)));
    }

    @Test
    public void dailyCallScreenUploadsThePhonesCalls() {
        gps(23.02, 72.57);
        Home home = login("rep1", "rep123");
        Add_Dail_Call2 calls = setUpDay(home, day(0));
        addCall(calls, 0, "Anil", "Talked about the new syrup", "Samples given");
        addCall(calls, 1, "Ganesh", "Stock check", "Order booked");

        DailyCall_Activity cal = open(home, "Daily Call");
        // The calendar screen has the same upload button and empties the phone's list the same
        // way.
        assertEquals("1", upload(cal, dmy(day(0))));
        assertEquals(0, MySession.getDailyCallArray(app()).size());
    }

    @Test
    public void preCallHistoryOfADoctorAndOfANonDoctorWithSearch() {
        gps(23.02, 72.57);
        Add_Dail_Call2 calls = setUpDay(login("rep1", "rep123"), day(0));
        addCall(calls, 0, "Anil", "Talked about the new syrup", "Samples given");
        addCall(calls, 0, "Anil", "Left the price list", "Order booked");
        addCall(calls, 1, "Ganesh", "Stock check", "Order booked");
        Home home = (Home) launch();
        assertEquals("1", upload(home, dmy(day(0))));

        // Of the two calls to Anil, the one added last is the first row. Typing "syrup" narrows
        // the list to the other one.
        Precall_Activity doctor = preCall(open(home, "Doctor"), "Anil");
        ListView list = doctor.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(dmy(day(0)) + "|Ravi Rep|Rina Rep|Left the price list|", texts(list.getAdapter().getView(0, null, list)));
        ((EditText) doctor.findViewById(R.id.edSearch)).setText("syrup");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(dmy(day(0)) + "|Ravi Rep|Rina Rep|Talked about the new syrup|",
                texts(list.getAdapter().getView(0, null, list)));

        // The non-doctor list opens the same history for Ganesh's single call.
        Precall_Activity nonDoctor = preCall(open(home, "Non Doctor"), "Ganesh");
        ListView other = nonDoctor.findViewById(R.id.listView);
        waitFor(() -> other.getAdapter() != null && other.getAdapter().getCount() == 1);
        assertEquals(dmy(day(0)) + "|Ravi Rep|Rina Rep|Stock check|", texts(other.getAdapter().getView(0, null, other)));
    }
}
