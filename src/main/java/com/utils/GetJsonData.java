package com.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns server JSON rows into key/value maps, every value as text (a JSON null becomes "null").
 */
public class GetJsonData {
    /** Every field of the row, as text. */
    public static HashMap<String, String> getData(JSONObject row) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(row.opt(key)));
        }
        return map;
    }

    /**
     * The rows of the array arrayName in the JSON object text json; empty when the text is not such
     * an object or has no such array.
     */
    public static ArrayList<HashMap<String, String>> getData(String json, String arrayName) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray rows = new JSONObject(json).getJSONArray(arrayName);
            for (int i = 0; i < rows.length(); i++) {
                list.add(getData(rows.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e("GetJsonData", e.toString());
        }
        return list;
    }
}
