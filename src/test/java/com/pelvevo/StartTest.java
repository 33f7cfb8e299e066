/*
 * Checks both start-up paths. Without a stored login, MainActivity asks for its permissions once
 * and goes on to Login even when every permission is denied, and launch() also reaches Login. With
 * a stored login result, launch() reaches Home, which greets the user by the stored name and shows
 * its menu grid.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.utils.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    @Test
    public void loggedOutStartOpensLogin() {
        // A user who denies the permissions is asked once and goes on to Login as well.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Answers the request with PERMISSION_DENIED for every permission asked. The same request
        // object must still be the last one, showing the app did not ask again.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertTrue(next(main) instanceof Login);

        assertTrue(launch() instanceof Login);
    }

    @Test
    public void storedLoginStartOpensHomeWithItsMenu() {
        // Stores a login result whose Name feeds the title, "Welcome, Ravi". Its Password must
        // never show up in the log, which assertNotLogged checks.
        MySession.setLoginResult(app(), "{\"ECOUNT\":[{\"UID\":\"1\",\"Name\":\"Ravi\",\"Password\":\"ravi-pass\"}]}");
        Activity home = launch();
        assertTrue(home instanceof Home);
        assertEquals("Welcome, Ravi", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
        GridView grid = home.findViewById(R.id.grid);
        // The menu has eight entries, and the last, at index 7, is "Events List".
        assertEquals(8, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(7, null, grid);
        assertEquals("Events List", ((TextView) cell.findViewById(R.id.txt)).getText().toString());
        assertNotLogged("ravi-pass");
    }
}
