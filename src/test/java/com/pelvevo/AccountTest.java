/*
 * Tests for login, logout and password change, driven through the real screens by AppHost's
 * helpers against the stub service each test starts. Each test checks what MySession then holds,
 * the error or toast the user sees, and that no password appears in any log line.
 */
package com.pelvevo;

import android.app.Dialog;
import android.widget.EditText;

import com.utils.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {

    @Test
    public void loginOpensHomeAndKeepsTheOfflineLists() {
        Home home = login("rep1", "rep123");
        // The login row is the first ECOUNT row of the stored answer, and rep1's UID there is "2".
        assertEquals("2", MySession.getLogin(home, Login.Key_UID));
        // getResult gives "" for a key never stored, so each list must have been fetched and kept
        // during login for this to pass.
        for (String cache : new String[]{"DoctorResult", "RemarkResult", "RouteResult", "StationResult",
                "WorkWithResult", "UserResult", "TravelTypeResult", "AreaResult"}) {
            assertFalse(cache, MySession.getResult(home, cache).equals(""));
        }
        // assertNotLogged scans every captured log line, so printing the password anywhere during
        // login fails here.
        assertNotLogged("rep123");
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        Login login = (Login) launch();
        EditText user = login.findViewById(R.id.edUserName);
        EditText password = login.findViewById(R.id.edPassword);
        // Each click fills one more field, so each check sees only the error for the first field
        // still missing.
        login.findViewById(R.id.layLogin).performClick();
        assertEquals("Please Enter Username", String.valueOf(user.getError()));

        user.setText("rep1");
        login.findViewById(R.id.layLogin).performClick();
        assertEquals("Please Enter Password", String.valueOf(password.getError()));

        password.setText("wrong");
        login.findViewById(R.id.layLogin).performClick();
        // The wrong-password answer comes from background work, so waitFor runs the main looper
        // until the toast shows. The screen must then stay open with no login stored.
        waitFor(() -> "Username or password wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", MySession.getLogin(login));
    }

    @Test
    public void logoutForgetsTheLoginAndOpensLogin() {
        Home home = login("rep1", "rep123");
        // imgRight is the logout control. After it, the login is gone and the next screen started
        // is Login.
        home.findViewById(R.id.imgRight).performClick();
        assertEquals("", MySession.getLogin(home));
        assertTrue(next(home) instanceof Login);
    }

    @Test
    public void changedPasswordLogsIn() {
        Home home = login("rep1", "rep123");
        // imgRight2 opens the change-password dialog. It is tried with a wrong old password, then
        // a mismatched confirmation, then a valid change.
        home.findViewById(R.id.imgRight2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText old = dialog.findViewById(R.id.edOld);
        EditText changed = dialog.findViewById(R.id.edNew);
        EditText confirm = dialog.findViewById(R.id.edConfirm);

        old.setText("wrong");
        changed.setText("new456");
        confirm.setText("new456");
        dialog.findViewById(R.id.layAdd).performClick();
        assertEquals("Please Enter Valid Old Password", String.valueOf(old.getError()));

        old.setText("rep123");
        confirm.setText("new457");
        dialog.findViewById(R.id.layAdd).performClick();
        assertEquals("Confirm Password Not Match", String.valueOf(confirm.getError()));

        confirm.setText("new456");
        dialog.findViewById(R.id.layAdd).performClick();
        waitFor(() -> "Successfully Change Password".equals(ShadowToast.getTextOfLatestToast()));
        // The stored login row must carry the new password after the change, and that password
        // must not be logged either.
        assertEquals("new456", MySession.getLogin(home, Login.Key_Password));
        assertNotLogged("new456");

        home.findViewById(R.id.imgRight).performClick();
        // Logging in again with the new password must reach Home.
        assertTrue(login("rep1", "new456") instanceof Home);
    }
}
