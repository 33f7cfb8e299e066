package com.pelvevo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevo.service.StubService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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

    /** In the picker the caller started, taps the row showing the text; the pick goes back. */
    public static void pickRow(Activity caller, String text) {
        Activity picker = next(caller);
        tapRow(picker.findViewById(R.id.listView), text);
        returnResult(caller, picker);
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
