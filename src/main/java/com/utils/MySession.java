package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the app keeps on the phone between runs, in one private SharedPreferences file: the login
 * answer, offline copies of server lists, per-day entry values, the daily calls not yet uploaded
 * and the latest app version. Every read of something never stored gives "" (0 for the version).
 */
public class MySession {
    private static final String PREFS = "MySession";
    private static final String KEY_LOGIN = "Login";
    private static final String KEY_DAILY_CALLS = "DailyCalls";
    private static final String KEY_APP_VERSION = "AppVersion";
    private static final String PREFIX_RESULT = "Result:";
    private static final String PREFIX_DATE = "Date:";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String read(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    private static void write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Keeps the raw JSON answer of storeA_Login. */
    public static void setLoginResult(Context context, String result) {
        write(context, KEY_LOGIN, result);
    }

    /** The raw login answer, "" when nobody is logged in. */
    public static String getLogin(Context context) {
        return read(context, KEY_LOGIN);
    }

    /** A field of the login row: the first row of the answer's "ECOUNT" array. */
    public static String getLogin(Context context, String key) {
        try {
            JSONObject row = new JSONObject(getLogin(context)).getJSONArray("ECOUNT").getJSONObject(0);
            return row.has(key) ? row.getString(key) : "";
        } catch (Exception e) {
            return "";
        }
    }

    // An admin is a user whose login row has RoleName "Admin" (exact match, like the doctor roles).
    public static boolean isAdmin(Context context) {
        return getLogin(context, "RoleName").equals("Admin");
    }

    /** Keeps a server answer under key, for use when offline. */
    public static void setResult(Context context, String result, String key) {
        write(context, PREFIX_RESULT + key, result);
    }

    public static String getResult(Context context, String key) {
        return read(context, PREFIX_RESULT + key);
    }

    /** Keeps one value per key and date, so entries made for different days don't mix. */
    public static void set(Context context, String key, String value, String date) {
        write(context, PREFIX_DATE + date + ":" + key, value);
    }

    public static String get(Context context, String key, String date) {
        return read(context, PREFIX_DATE + date + ":" + key);
    }

    /** Adds a daily call to the list kept on the phone until it is uploaded. */
    public static synchronized void setDailyCallMap(Context context, HashMap<String, String> map) {
        try {
            String stored = read(context, KEY_DAILY_CALLS);
            JSONArray calls = new JSONArray(stored.equals("") ? "[]" : stored);
            JSONObject call = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A null value is left out, so it reads back as missing, as in the map.
                call.put(entry.getKey(), entry.getValue());
            }
            calls.put(call);
            write(context, KEY_DAILY_CALLS, calls.toString());
        } catch (Exception e) {
            Log.e("MySession", e.toString());
        }
    }

    /** The daily calls kept on the phone, oldest first; empty when there are none. */
    public static ArrayList<HashMap<String, String>> getDailyCallArray(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray calls = new JSONArray(read(context, KEY_DAILY_CALLS));
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = call.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, call.getString(key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            // Nothing stored yet.
        }
        return list;
    }

    /** Forgets the daily calls, once they are uploaded. */
    public static void setDailyCallClear(Context context) {
        prefs(context).edit().remove(KEY_DAILY_CALLS).apply();
    }

    /** Keeps the latest version code published for the app, as read from the web. */
    public static void setAppVersion(Context context, String version) {
        write(context, KEY_APP_VERSION, version);
    }

    /** The stored version code, 0 when missing or not a number. */
    public static int getAppVersion(Context context) {
        try {
            return Integer.parseInt(read(context, KEY_APP_VERSION).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Forgets everything stored (logout). */
    public static void setClearAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
