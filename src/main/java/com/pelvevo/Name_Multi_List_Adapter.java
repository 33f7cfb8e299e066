/*
 * Binds a list of string maps to rows of one layout, each showing a name, an optional second line
 * and a round selection icon. The maps are read through the three public key constants, and each
 * row's view lookups are cached in a holder stored as the row's tag, so a recycled row does not
 * call findViewById again.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Name_Multi_List_Adapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public static String Key_Name = "Name";
	public static String Key_Text = "Text";
	public static String Key_IsSelect = "IsSelect";
	MyHolderView holderView;

	public Name_Multi_List_Adapter(Activity a, ArrayList<HashMap<String, String>> z) {
		activity = a;
		data = z;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View vi, ViewGroup parent) {
		if (vi == null) {
			vi = inflater.inflate(R.layout.name_list_multi_adapter, null);
			holderView = new MyHolderView(vi);
			vi.setTag(holderView);
		} else
			holderView = (MyHolderView) vi.getTag();

		HashMap<String, String> map = data.get(position);

		// The "" prefix turns a missing value into the text "null". The check below therefore
		// blanks the name for a missing key as well as an empty one, and the lower-casing makes
		// "NULL" count too.
		String sName = "" + map.get(Key_Name);
		if (sName.toLowerCase().equals("null") || sName.toLowerCase().equals("")) {
			holderView.txt.setText("");
		} else {
			holderView.txt.setText(sName);
		}
   String sText = "" + map.get(Key_Text);
		String sIsSelect = "" + map.get(Key_IsSelect);
		// A missing or empty text hides the second line, so the row shrinks to the name alone. The
		// else branch has to set VISIBLE again because a recycled row may arrive with this view
		// hidden.
		if (sText.toLowerCase().equals("null") || sText.toLowerCase().equals("")) {
			holderView.txt2.setText("");
			holderView.txt2.setVisibility(View.GONE);
		} else {
			holderView.txt2.setVisibility(View.VISIBLE);
			holderView.txt2.setText(sText);
		}
		// Only the exact string "1" marks a row as selected; "true", "0" or a missing key all show
		// the unselected icon.
		if (sIsSelect.equals("1")) {
			holderView.img.setImageResource(R.drawable.selectround2);

		} else {
			holderView.img.setImageResource(R.drawable.raoundicon);

		}
		return vi;
	}

	class MyHolderView {
		TextView txt,txt2;
		ImageView img;

		MyHolderView(View v) {
			img = (ImageView) v.findViewById(R.id.img);
			txt = (TextView) v.findViewById(R.id.txt);
			txt2 = (TextView) v.findViewById(R.id.txt2);
		}
	}
}
