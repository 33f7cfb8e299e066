package com.pelvevo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the doctor, non-doctor and patient screens' tests: the names a list shows, a screen
 * kept with its controller so the user can leave it and come back to it, dates and photos picked
 * as the user does, and the phone going offline.
 */
public abstract class PeopleHost extends AppHost {

    /**
     * The screens share these across the process: each test starts, and leaves the next one, as
     * after a fresh app start.
     */
    @Before
    @After
    public void forgetSharedScreenState() {
        TempData.isClose = false;
        TempData.dAreaId = "";
        TempData.dAreaName = "";
        TempData.mapCity = new HashMap<>();
    }

    /** The names (txtName) of the rows a list shows, once it has an adapter. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** Waits until the list shows exactly these names, in this order. */
    static void waitForNames(ListView list, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            waitFor(() -> names(list).equals(want));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + want + " but the list shows " + names(list));
        }
    }

    /** Scrolls the list to the row with that name and waits until it shows its picture. */
    static void waitForPictureOf(ListView list, String name) {
        waitFor(() -> names(list).contains(name));
        int i = names(list).indexOf(name);
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        waitForPicture(list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.img));
    }

    /** Picks a photo on the form while the service can't be reached: the failed upload is told. */
    void pickPhotoUploadFailing(Activity form) throws Exception {
        System.setProperty("pelvevo.service", service.url() + "/nothing-here");
        form.findViewById(R.id.img).performClick();
        pickImage(form);
        waitForToast("Image Not Uploaded, Please Try Again");
        System.setProperty("pelvevo.service", service.url());
    }

    /** Opens a Home menu entry, as open() does, keeping the screen's controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> openKept(Home home, String entry) {
        GridView grid = home.findViewById(R.id.grid);
        int i = home.menuArray.indexOf(entry);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        Intent intent = shadowOf(home).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What Android does to a screen another one opened over when the user comes back to it: it
     * was paused and stopped when the other opened, and now restarts (and starts) and resumes.
     */
    static void comeBackTo(ActivityController<?> screen) {
        screen.pause().stop().restart().resume();
    }

    /** Picks the date in the date picker the screen showed last, as the user's OK would. */
    static void pickDate(Calendar date) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone loses its network connection. */
    @SuppressWarnings("deprecation")
    static void goOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
