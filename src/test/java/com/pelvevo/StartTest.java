package com.pelvevo;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.utils.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    @Test
    public void loggedOutStartOpensLogin() {
        assertTrue(launch() instanceof Login);
    }

    @Test
    public void storedLoginStartOpensHomeWithItsMenu() {
        MySession.setLoginResult(app(), "{\"ECOUNT\":[{\"UID\":\"1\",\"Name\":\"Ravi\"}]}");
        Activity home = launch();
        assertTrue(home instanceof Home);
        assertEquals("Welcome, Ravi", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
        GridView grid = home.findViewById(R.id.grid);
        assertEquals(8, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(7, null, grid);
        assertEquals("Events List", ((TextView) cell.findViewById(R.id.txt)).getText().toString());
    }
}
