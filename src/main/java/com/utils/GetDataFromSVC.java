package com.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the app's web service: form-urlencoded POSTs to WebURL (or to the address in the system
 * property pelvevo.service when it is set). The answers are returned as text, and "" on any
 * failure, never null.
 */
public class GetDataFromSVC {
    /**
     * Runs the stored procedure MName on the server (POST to /GetData with Key, MName and Para).
     * Para is left out when it is null.
     */
    public static String GetData(String Key, String Para, String MName) {
        String form = "Key=" + encode(Key) + "&MName=" + encode(MName);
        if (Para != null) {
            form = form + "&Para=" + encode(Para);
        }
        return post("/GetData", form);
    }

    /**
     * Sends a base64 image (POST to /UploadImage with Image) and returns the path the server stored
     * it under.
     */
    public static String UploadImage(String Image) {
        return post("/UploadImage", "Image=" + encode(Image));
    }

    /**
     * A fixed web address of the app's: on the service, path kept, when pelvevo.service is set;
     * else as it is.
     */
    public static String onService(String url) {
        String base = System.getProperty("pelvevo.service");
        if (base == null || base.equals("")) {
            return url;
        }
        return base + url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    private static String baseUrl() {
        return onService(URLString.WebURL);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String post(String path, String form) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (con.getResponseCode() / 100 != 2) {
                Log.e("GetDataFromSVC", path + " answered HTTP " + con.getResponseCode());
                return "";
            }
            return readText(con.getInputStream());
        } catch (Exception e) {
            Log.e("GetDataFromSVC", path + ": " + e.toString());
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
