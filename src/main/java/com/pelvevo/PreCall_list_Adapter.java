/*
 * Binds pre-call rows, each a map of strings keyed by Precall_Activity's keys, to list rows that
 * show the date, executive, work-with partner and discussion, with alternating row backgrounds.
 * getView reuses a given view and the holder stored in its tag, and otherwise inflates a new row
 * and caches its child views.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConvertDate;
import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class PreCall_list_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public PreCall_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView hView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.precall_list_adapter, null);
            hView = new MyHolderView(vi);
            vi.setTag(hView);
        } else
            hView = (MyHolderView) vi.getTag();

        HashMap<String, String> item= data.get(position);

        // The date goes through ConvertDate.yyTOdd2 before it is shown, while the other three
        // values are shown as stored.
        hView.txtDate.setText(ConvertDate.yyTOdd2(item.get(Precall_Activity.Key_TodayDate)));
        hView.txtExecutive.setText(item.get(Precall_Activity.Key_Username));
        hView.txtWorkwith.setText(item.get(Precall_Activity.Key_WorkWith));
        hView.txtDiscussion.setText(item.get(Precall_Activity.Key_Discussion));

        // Even positions get clr_Gray and odd ones clr_Gray2. The colour is set on every bind
        // because recycled views keep their old colour.
        if (position % 2 == 0)
            hView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
        else
            hView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));

        return vi;
    }

    /**
     * Holds the looked-up child views so that each recycled row skips findViewById.
     */
    class MyHolderView {
        LinearLayout lay;
        TextView txtDate, txtExecutive,txtWorkwith,txtDiscussion;

        MyHolderView(View vi) {
            lay = vi.findViewById(R.id.lay);
            txtDate = vi.findViewById(R.id.txtDate);
            txtExecutive = vi.findViewById(R.id.txtExecutive);
            txtWorkwith = vi.findViewById(R.id.txtWorkwith);
            txtDiscussion = vi.findViewById(R.id.txtDiscussion);
        }
    }
}
