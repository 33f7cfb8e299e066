/*
 * Holds app-wide state in static fields so activities can pass selections without Intents;
 * City_Activity, for one, writes mapCity, sCityId and sCity on a pick. The values last as long as
 * the process and are shared by every reader, so a later write replaces what an earlier one
 * stored. Strings start empty and maps empty, and isAllowEntry starts true.
 */
package com.pelvevo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class TempData {
    public static  ArrayList<Activity> Activity_Array = new  ArrayList<Activity>();
    public static  HashMap<String, String> mapCity = new HashMap<>();
    public static  HashMap<String, String> mapRoute = new HashMap<>();
    public static  HashMap<String, String> map = new HashMap<>();
    public static  HashMap<String, String> mapPreCall = new HashMap<>();

    public static  ArrayList<HashMap<String, String>> dataArray = new  ArrayList<HashMap<String, String>>();

    public static String sCity = "";
    public static String sCityId = "";

    public static String sRoutID = "";
    public static String sRoutName = "";
    public static String sRoutKm = "";

    public static String sDate = "";

    public static String dAreaId = "";
    public static String dAreaName = "";
    public static String dRootId = "";
    public static String dRootName = "";

    public static String sIsBackDate = "";

    public static boolean isClose = false;

    public static boolean isAllowEntry = true;
}
