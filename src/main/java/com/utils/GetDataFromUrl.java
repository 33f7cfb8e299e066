package com.utils;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a text file from a web address.
 */
public class GetDataFromUrl {
    /**
     * Returns the body of a GET to url, or "" on any failure.
     */
    public static String GetData(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (con.getResponseCode() / 100 != 2) {
                Log.e("GetDataFromUrl", url + " answered HTTP " + con.getResponseCode());
                return "";
            }
            return GetDataFromSVC.readText(con.getInputStream());
        } catch (Exception e) {
            Log.e("GetDataFromUrl", url + ": " + e.toString());
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
