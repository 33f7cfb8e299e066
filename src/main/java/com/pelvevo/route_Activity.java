package com.pelvevo;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Route picker: lists storeA_GetRoot (offline, the "RouteResult" cache Login fills) through
 * User_Activity's screen and returns RootId, RootName and KMs. The pick is also published in
 * TempData, where RouteArea_Multi_Activity reads the route whose areas it lists.
 */
public class route_Activity extends User_Activity {
    public static String Key_RootId = "RootId";
    public static String Key_RootName = "RootName";
    public static String Key_KMs = "KMs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sTitle = "Route";
        sProcedure = "storeA_GetRoot";
        sCacheKey = "RouteResult";
        Keys = new String[]{Key_RootId, Key_RootName, Key_KMs};
        super.onCreate(savedInstanceState);
    }

    @Override
    String getPara() {
        return null;
    }

    @Override
    void onPick(HashMap<String, String> row) {
        TempData.sRoutID = row.get(Key_RootId);
        TempData.sRoutName = row.get(Key_RootName);
        TempData.sRoutKm = row.get(Key_KMs);
    }
}
