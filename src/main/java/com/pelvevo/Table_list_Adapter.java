/*
 * Renders rows as strips of cells laid out by a column list: each column map is read for
 * ColumnName, the key looked up in the row, plus ColumnWidth and ColumnType for sizing. getView
 * reuses a holder for the row's LinearLayout, setRow rebuilds its cells on every bind, and rows
 * alternate between two gray backgrounds. Name cells are prefixed with the row's suffix, and a
 * tapped MobileNo cell passes its value to callMobile on the hosting Non_Doctore, so that column
 * needs a Non_Doctore activity.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConverPIXtoDPI;
import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Table_list_Adapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data,column;

    private LayoutInflater inflater = null;

    public Table_list_Adapter(Activity a, ArrayList<HashMap<String, String>> column,
                              ArrayList<HashMap<String, String>> data) {
        activity = a;
        this.column = column;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.table_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> hDetail = data.get(position);

        setRow(holder.lay, hDetail);

        // Even positions get clr_Gray and odd ones clr_Gray2, so rows 0, 1 and 2 are gray, gray2
        // and gray.
        if (position % 2 == 0) {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
        } else {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));
        }
        return convertView;
    }

    class MyHolderView {
        LinearLayout lay;

        MyHolderView(View v) {
            lay = (LinearLayout) v.findViewById(R.id.lay);
        }
    }

    public void setRow(LinearLayout lay, HashMap<String, String> hMap) {
        // The layout is cleared first because a recycled row still holds the previous row's cells.
        lay.removeAllViews();
        for (int i = 0; i < column.size(); i++) {
            String sWidth = column.get(i).get("ColumnWidth");
            String sColType = column.get(i).get("ColumnType");
            // A width of "0", "" or the text "null" skips the column, which then gets no cell and
            // no divider.
            if (!sWidth.equals("0") && !sWidth.equals("") && !sWidth.equals("null")) {
                // A width that does not parse, such as "12px", falls back to 100 after the error
                // is logged.
                int ColumnWidth = 100;
                try {
                    ColumnWidth = Integer.parseInt(sWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                LinearLayout lv = new LinearLayout(activity);
                lv.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, ColumnWidth, sColType), LinearLayout.LayoutParams.WRAP_CONTENT));
                lv.setOrientation(LinearLayout.HORIZONTAL);
                lv.setGravity(Gravity.CENTER);

                final TextView txt = new TextView(activity);

                txt.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
                txt.setTextSize(16);

                LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutPar.setMargins(10, 10, 10, 10);
                txt.setLayoutParams(layoutPar);

                lv.addView(txt);

                lay.addView(lv);

                // A white divider, with width 2 converted under an empty type, follows every
                // column except the last in the list; with 3 columns, dividers sit after columns 0
                // and 1.
                if (column.size() - 1 != i) {
                    View v = new View(activity);
                    v.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, 2, ""),
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    v.setBackgroundColor(GetResources.getColor(activity, R.color.clr_White));
                    lay.addView(v);
                }

                final String field = column.get(i).get("ColumnName");
                final String value = hMap.get(column.get(i).get("ColumnName"));
                try {
                    // Name cells put a present suffix before the name with a space, so suffix "S"
                    // and name "N" show "S N". A missing suffix becomes "null" through
                    // concatenation and, like an empty one, leaves the name alone.
                    if(field.equals("Name")) {
                        String Name = hMap.get(column.get(i).get("ColumnName"));
                        String sSuffix = hMap.get(Non_Doctore.Key_Suffix);

                        sSuffix = "" + sSuffix;
                        if (sSuffix.equals("") || sSuffix.toLowerCase().equals("null")) {

                        } else {
                            Name = sSuffix +" "+ Name;
                        }
                        txt.setText(Name);
                    }else{
                        txt.setText(value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(column.get(i).get("ColumnName").equals("MobileNo")) {
                    // value is captured per cell, so each tap passes its own row's number.
                    lv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Non_Doctore) activity).callMobile(value);
                        }
                    });
                }
            }
        }
    }
}
