/*
 * Checks how MySession stores and reads values on the application context. Reads of keys never
 * written give "", 0, an empty list or false. Values set with a date are kept per date, and login
 * fields are read from the stored login JSON until setClearAll. Daily calls are appended one entry
 * per call until setDailyCallClear empties the list.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MySessionTest {
    /**
     * Robolectric gives each test a fresh application, so values stored by one test are not seen
     * by another, and the empty-read test starts from nothing.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsOfNothingStoredAreEmpty() {
        assertEquals("", MySession.getLogin(context));
        assertEquals("", MySession.getLogin(context, "UID"));
        assertEquals("", MySession.getResult(context, "DoctorResult"));
        assertEquals("", MySession.get(context, "Remark", "2026-03-05"));
        assertEquals(0, MySession.getAppVersion(context));
        assertTrue(MySession.getDailyCallArray(context).isEmpty());
        assertFalse(MySession.isAdmin(context));
    }

    @Test
    public void sameKeyKeepsOneValuePerDate() {
        MySession.set(context, "Remark", "first", "2026-03-05");
        MySession.set(context, "Remark", "second", "2026-03-06");
        assertEquals("first", MySession.get(context, "Remark", "2026-03-05"));
        assertEquals("second", MySession.get(context, "Remark", "2026-03-06"));
        // A date with nothing stored under this key reads as "", even though the key holds values
        // for other dates.
        assertEquals("", MySession.get(context, "Remark", "2026-03-07"));
    }

    @Test
    public void loginFieldsComeFromTheFirstRowAndLogoutForgetsThem() {
        MySession.setLoginResult(context, "{\"ECOUNT\":[{\"UID\":\"7\",\"RoleName\":\"Admin\",\"BackDay\":3}]}");
        assertEquals("7", MySession.getLogin(context, "UID"));
        // BackDay is a JSON number, but getLogin returns it as the text "3".
        assertEquals("3", MySession.getLogin(context, "BackDay"));
        // A field absent from the stored login row reads as "".
        assertEquals("", MySession.getLogin(context, "Type"));
        // RoleName "Admin" in the stored login row is enough for isAdmin to report true.
        assertTrue(MySession.isAdmin(context));
        MySession.setClearAll(context);
        // After setClearAll both the whole login text and the admin flag read as empty or false.
        assertEquals("", MySession.getLogin(context));
        assertFalse(MySession.isAdmin(context));
    }

    @Test
    public void dailyCallsStayUntilCleared() {
        HashMap<String, String> call = new HashMap<>();
        call.put("TodayDate", "2026-03-05");
        call.put("Latitude", null);
        MySession.setDailyCallMap(context, call);
        // Storing the same map twice gives two entries, so repeated calls are not merged.
        MySession.setDailyCallMap(context, call);
        ArrayList<HashMap<String, String>> calls = MySession.getDailyCallArray(context);
        assertEquals(2, calls.size());
        assertEquals("2026-03-05", calls.get(0).get("TodayDate"));
        // An entry whose value was null is left out of the stored call rather than kept as a null
        // value, so containsKey is false.
        assertFalse(calls.get(0).containsKey("Latitude"));
        MySession.setDailyCallClear(context);
        assertTrue(MySession.getDailyCallArray(context).isEmpty());
    }
}
