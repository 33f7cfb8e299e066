package com.pelvevo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DailyCall_Activity's day cells: Tour_Calendar_Adapter's cells, reading the cell type where
 * DailyCall_Activity keeps it (the cells also carry the merged tour's own DayType).
 */
public class DailyCall_Calendar_Adapter extends Tour_Calendar_Adapter {

    public DailyCall_Calendar_Adapter(Activity a, ArrayList<HashMap<String, String>> data) {
        super(a, data);
        sDayTypeKey = DailyCall_Activity.Key_DayTypeCal;
    }
}
