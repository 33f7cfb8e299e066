/*
 * Checks the home screen. Each grid menu entry must start its own activity, and each drawer row
 * must open its web report with the user's id and name in the URL. A download from the last report
 * must be saved under the file name that the page sends. When a newer version is published, the
 * version check offers an update whose negative button closes home. When the version can't be
 * read, the check runs only once and shows no alert.
 */
package com.pelvevo;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHost {

    @Test
    public void menuEntriesOpenTheirScreens() {
        Home home = login("rep1", "rep123");
        GridView grid = home.findViewById(R.id.grid);
        Class<?>[] screens = {Monthly_Tour_Plan.class, DailyCall_Activity.class, Expense_Activity.class,
                Leave_Activity.class, Doctor_Activity.class, Non_Doctore.class, Patient_Activity.class, EventList.class};
        // Grid positions 0 to 7 map in order onto the screens array, and each item is clicked with
        // its freshly built view, its position and an id equal to that position.
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertSame(screens[i], next(home).getClass());
        }
    }

    @Test
    public void drawerRowsOpenTheirReports() {
        Home home = login("rep1", "rep123");
        int[] rows = {R.id.layMDailyCallReport, R.id.layMExecutiveWiseDailyCallReport, R.id.layMLeaveReport,
                R.id.layMPatientReport, R.id.layMRemarkReport, R.id.layMDailyReport, R.id.layMMKTMISSalesReport};
        String[] pages = {"frmDailyCallReport.aspx?", "frmDailyCall.aspx?", "frmLeaveMaster.aspx?",
                "frmPatientReport.aspx?", "frmRemarkReport.aspx?", "frmDailyReport.aspx?", "MarketSalesTeamReport.aspx?"};
        // For each drawer row, the web screen's URL must contain the page followed by AUID=2 and
        // UserName=rep1, the id and name that rep1 logs in with.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            MyWeb_Activity web = next(home);
            String url = shadowOf(web.webView).getLastLoadedUrl();
            assertTrue(url, url.contains(pages[i] + "AUID=2&") && url.contains("UserName=rep1"));
            // Only the last report is used to check downloads.
            if (i == rows.length - 1) {
                // A report the page hands over for download keeps its name and type.
                shadowOf(web.webView).getDownloadListener().onDownloadStart(url + "&export=xls", "Android",
                        "attachment; filename=\"SalesTeamReport.xls\"", "application/vnd.ms-excel", 2048);
                DownloadManager dm = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
                // The last request given to the DownloadManager is the one this download started.
                Uri saved = shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getDestination();
                // The URL's path ends in MarketSalesTeamReport.aspx, so the expected file name can
                // only come from the Content-Disposition header.
                assertTrue(saved.toString(), saved.toString().endsWith("/Download/SalesTeamReport.xls"));
            }
        }
    }

    @Test
    public void newerPublishedVersionAsksForTheUpdate() {
        // The service publishes version 2 before login, so the update alert follows the login.
        service.latestVersion(2);
        Home home = login("rep1", "rep123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void versionCheckRunsOnceWhenTheVersionCantBeRead() throws Exception {
        // rep1 logs in once and home is closed. The cast below relies on launch() going straight
        // to Home after that login.
        login("rep1", "rep123").finish();
        System.setProperty("pelvevo.service", service.url() + "/nothing-here");
        Home home = (Home) launch();
        AsyncTask<Void, Void, Void> check = home.dataAsync;
        waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        // The pause, followed by one more pass of waitFor, gives any second check time to start.
        // If one had started, dataAsync would hold a different task and assertSame would fail.
        Thread.sleep(200);
        waitFor(() -> true);
        assertSame(check, home.dataAsync);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
