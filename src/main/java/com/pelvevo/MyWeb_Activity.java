/*
 * Shows a web page in a WebView. The page path comes from the intent's "KEY" extra, and the
 * logged-in user's id, name, type and designation are added from the session as query parameters.
 * JavaScript, DOM storage and file access are enabled and caching is off, so each load goes to the
 * network. Links open in the same view, downloads go to the system DownloadManager, and back steps
 * through the page history first. A progress dialog covers each page load.
 */
package com.pelvevo;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.MySession;

public class MyWeb_Activity extends AppCompatActivity {
    WebView webView;
    /**
     * The page path relative to the base URL. It is read from the intent before setWeb runs,
     * because setWeb depends on it.
     */
    String sKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);

        webSettings.setUserAgentString("Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // The file is saved in the public Downloads folder under a name guessed from
                    // the URL, the Content-Disposition header and the MIME type. A notification
                    // appears when the download completes. Failures are only logged.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sKey = getIntent().getStringExtra("KEY");

        setWeb();
    }

    public void setWeb()
    {
        String sAUID = MySession.getLogin(getApplicationContext(),Login.Key_UID);
        String sUserName = MySession.getLogin(getApplicationContext(), Login.Key_UserName);

        String sUserType = MySession.getLogin(getApplicationContext(),Login.Key_Type);
        String sDesignationId = MySession.getLogin(getApplicationContext(),Login.Key_DesignationId);

        // The user id is sent as both AUID and Admin, and the user name as both Name and UserName.
        // Each value is escaped with Uri.encode.
        String url = "https://app.portal.example/gj9xadmin/"+sKey+ "?AUID=" + Uri.encode(sAUID) +
                "&Admin=" + Uri.encode(sAUID) +
                "&Name=" + Uri.encode(sUserName) +
                "&UserName=" + Uri.encode(sUserName) +
                "&UserType=" + Uri.encode(sUserType) +
                "&UserTypeId=" + Uri.encode(sDesignationId);

        // These two report pages get an extra pg=search parameter. Any other key is loaded as
        // built.
        if(sKey.contains("frmDailyReport.aspx"))
        {
            url = url + "&pg=search";
        }
        else if(sKey.contains("MarketSalesTeamReport.aspx"))
        {
            url = url + "&pg=search";
        }

        // Uri.encode already escapes spaces in the parameter values, so this only changes spaces
        // in sKey itself. For example, a key "my page.aspx" becomes "my%20page.aspx".
        url = url.replaceAll(" ","%20");

        Log.e("WebURL","-" +url);

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class MyBrowser extends WebViewClient {
        ProgressDialog progressDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The null check stops redirects and repeated start events from stacking dialogs. Only
            // one dialog exists until onPageFinished clears it.
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(MyWeb_Activity.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
            }
        }

        public void onPageFinished(WebView view, String url) {
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Clearing the reference lets the next page start create a new dialog.
                        progressDialog = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
