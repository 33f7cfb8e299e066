package com.pelvevo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevo.service.StubService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, as Android and the user would play it: app start (the
 * manifest's provider), the permission answers, starting the screens the app asks for, handing
 * results back, and waiting for the screens' background work. Tests that extend it run against a
 * fresh replacement service each.
 */
public abstract class AppHost {
    StubService service;

    @Before
    public void startServiceAndApp() throws Exception {
        service = StubService.start(0);
        System.setProperty("pelvevo.service", service.url());
        startApp();
    }

    @After
    public void stopService() {
        service.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What Android does at app start for the manifest's content provider. */
    public static void startApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Launches the launcher screen and, as the user, grants what it asks for. */
    public static Activity launch() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return next(main);
    }

    /** Starts the screen the given one asked for last, as Android would; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the Login screen the app starts on, and returns the Home it opens. */
    public static Home login(String userName, String password) {
        Login login = (Login) launch();
        ((EditText) login.findViewById(R.id.edUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.layLogin).performClick();
        waitFor(() -> login.isFinishing());
        return next(login);
    }

    /** Opens a Home menu entry, as the user's tap would, and returns its screen. */
    public static <T extends Activity> T open(Home home, String entry) {
        GridView grid = home.findViewById(R.id.grid);
        int i = home.menuArray.indexOf(entry);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return next(home);
    }

    /** Hands the finished screen's result back to the screen that started it for one. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the texts a view shows, itself and inside it. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Taps the first row of the list that shows the text, once the list shows one. */
    public static void tapRow(ListView list, String text) {
        waitFor(() -> row(list, text) >= 0);
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Types the search into the screen's search box and, before that search's rows show, taps the
     * row the list still shows with the text, as a user's quick tap right after typing does.
     */
    public static void tapRowWhileSearching(Activity screen, String search, String text) {
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> row(list, text) >= 0);
        int i = row(list, text);
        View view = list.getAdapter().getView(i, null, list);
        ((EditText) screen.findViewById(R.id.edSearch)).setText(search);
        list.performItemClick(view, i, i);
    }

    /** In the picker the caller started, taps the row showing the text; the pick goes back. */
    public static void pickRow(Activity caller, String text) {
        Activity picker = next(caller);
        tapRow(picker.findViewById(R.id.listView), text);
        returnResult(caller, picker);
    }

    /** pickRow, the tap coming right after typing the search. */
    public static void pickRowWhileSearching(Activity caller, String search, String text) {
        Activity picker = next(caller);
        tapRowWhileSearching(picker, search, text);
        returnResult(caller, picker);
    }

    /**
     * In the multi-choice picker the caller started, ticks the rows showing the texts, then Done.
     * Each row after the first is searched for by its text and ticked right after typing, and Done
     * comes once that search shows its rows, which hide the rows ticked before.
     */
    public static void pickRows(Activity caller, String... texts) {
        Activity picker = next(caller);
        ListView list = picker.findViewById(R.id.listView);
        tapRow(list, texts[0]);
        for (int i = 1; i < texts.length; i++) {
            ListAdapter shown = list.getAdapter();
            tapRowWhileSearching(picker, texts[i], texts[i]);
            waitFor(() -> list.getAdapter() != shown);
        }
        picker.findViewById(R.id.layDone).performClick();
        waitFor(picker::isFinishing);
        returnResult(caller, picker);
    }

    /** The day so many days from today. */
    public static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    /** The day as the server keeps it (yyyy-MM-dd). */
    public static String ymd(Calendar c) {
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** The day as the screens show it (dd-MM-yyyy). */
    public static String dmy(Calendar c) {
        return String.format(Locale.US, "%02d-%02d-%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR));
    }

    /** The text of a TextView (or EditText) of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The view of one row of a list, with its controls. */
    public static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast \"" + text + "\" but the latest is \""
                    + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** The user's image file, answered to the system image picker the screen opened. */
    public static File pickImage(Activity screen) throws Exception {
        File file = File.createTempFile("picked", ".png", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** Waits until the view shows the picture it loads (not its placeholder or error image). */
    public static void waitForPicture(ImageView view) {
        // Picasso hands finished loads on in batches after a delay on the (paused) clock.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    /** Fails if any log line holds the text (a password, say). */
    public static void assertNotLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                throw new AssertionError("logged: " + item);
            }
        }
    }

    /** Runs the main thread until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
