/*
 * Binds each expense row map, keyed by Expense_Activity's constants, into a recycled row view
 * whose lookups are cached in MyHolderView. Most fields are copied as text. The date goes through
 * ConvertDate.yyTOdd2 and the amount gets a rupee sign. IsActive picks the approved or unapproved
 * status. On unapproved night-stay rows not yet edited, an edit icon calls
 * Expense_Activity.callEdit. Admins, checked once in the constructor, get an approval icon that
 * calls callApproved with the row position. Both clicks cast the activity, so the host must be an
 * Expense_Activity. The row image is loaded through Picasso.
 */
package com.pelvevo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetResources;
import com.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class Expense_List_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public static String Key_Name = "Name";
	public static String Key_Text = "Text";
	/**
	 * Read once at construction, so a role change shows only in a new adapter.
	 */
	boolean isAdmin = false;

	public Expense_List_Adapter(Activity a, ArrayList<HashMap<String, String>> dataAll) {

		activity = a;
		// The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
		data = dataAll;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (MySession.isAdmin(activity)) {
			isAdmin = true;
		}
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// The position is returned, not the row map; callers get the row from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyHolderView holder;

		// A row view is inflated only when none is recycled; the holder sits in the tag so later
		// binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expense_list_adapter, null);

			holder = new MyHolderView(convertView);
			convertView.setTag(holder);

		} else {

			holder = (MyHolderView) convertView.getTag();

		}

		HashMap<String, String> dataItem = data.get(position);

		// The "" + prefix turns an absent key into the text "null" instead of throwing.
		String sExpenseTypeName = "" + dataItem.get(Expense_Activity.Key_ExpenseTypeName);
		String sDate = "" + dataItem.get(Expense_Activity.Key_Date);
		String sCityName = "" + dataItem.get(Expense_Activity.Key_CityName);
		String sAreaName = "" + dataItem.get(Expense_Activity.Key_AreaName);
		String sRemarks = "" + dataItem.get(Expense_Activity.Key_Remarks);
		String sAmount = "" + dataItem.get(Expense_Activity.Key_Amount);
		String sIsActive = "" + dataItem.get(Expense_Activity.Key_IsActive);
		String sEntryBy = "" + dataItem.get(Expense_Activity.Key_EntryBy);
		String sApprovedBy = "" + dataItem.get(Expense_Activity.Key_ApprovedBy);
		String sTAAmount = "" + dataItem.get(Expense_Activity.Key_TAAmount);
		String sDAAmount = "" + dataItem.get(Expense_Activity.Key_DAAmount);
		String sNightAmount = "" + dataItem.get(Expense_Activity.Key_NightAmount);
		String sNightStay = "" + dataItem.get(Expense_Activity.Key_NightStay);
		String sIsEdited = "" + dataItem.get(Expense_Activity.Key_IsEdited);

		holder.txtDate.setText(ConvertDate.yyTOdd2(sDate));
		holder.txtTravelType.setText(sExpenseTypeName);
		holder.txtCity.setText(sCityName);
		holder.txtArea.setText(sAreaName);
		holder.txtAmount.setText("" + '\u20B9' + sAmount);
		holder.txtRemark.setText(sRemarks);
		holder.txtEntryBy.setText(sEntryBy);
		holder.txtApprovedBy.setText(sApprovedBy);
		holder.txtTAAmount.setText(sTAAmount);
		holder.txtDAAmount.setText(sDAAmount);
		holder.txtNightAmount.setText(sNightAmount);

		// Flags match "true" in any case or "1"; any other value, "null" included, counts as
		// unapproved.
		if (sIsActive.toLowerCase().equals("true") || sIsActive.toLowerCase().equals("1")) {
			// Is Approved
			holder.imgEdit.setVisibility(View.GONE);

			holder.txtStatus.setText("Approved");
			holder.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_green));
			holder.imgApproved.setImageResource(R.drawable.unapprove_hand);

		} else {
			// Not Approved

			if (sNightStay.equals("1") || sNightStay.toLowerCase().equals("true")) {
				// Night Stay Exp
				if (sIsEdited.equals("1") || sIsEdited.toLowerCase().equals("true")) {
					// Rows are recycled, so each branch sets imgEdit's visibility explicitly;
					// otherwise a VISIBLE icon left by an earlier row would show here.
					holder.imgEdit.setVisibility(View.GONE);

				} else {
					holder.imgEdit.setVisibility(View.VISIBLE);
					// The listener captures this bind's final position, so it is set again on
					// every bind to point at the current row.
					holder.imgEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							((Expense_Activity) activity).callEdit(position);

						}
					});
				}
			} else {
				holder.imgEdit.setVisibility(View.GONE);
			}

			holder.txtStatus.setText("Unapproved");
			holder.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_read));
			holder.imgApproved.setImageResource(R.drawable.approve_hand);

		}

		// The same recycling rule applies to imgApproved: both branches set its visibility.
		if (isAdmin) {
			holder.imgApproved.setVisibility(View.VISIBLE);
			holder.imgApproved.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((Expense_Activity) activity).callApproved(position);

				}
			});
		} else {
			holder.imgApproved.setVisibility(View.GONE);
		}

		// Even positions get clr_Gray and odd ones clr_Gray2, so rows 0 and 2 match and rows 1 and
		// 3 match.
		if (position % 2 == 0) {
			holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
		} else {
			holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));
		}

		String sImagePath = "" + dataItem.get(Expense_Activity.Key_ImagePath);
		String sImagePathReal = GetDataFromSVC.onService("https://images.example" + sImagePath);
		// Only spaces are encoded: "a b.jpg" becomes "a%20b.jpg".
		sImagePathReal = sImagePathReal.replaceAll(" ", "%20");

		// Picasso drops an earlier request for the same ImageView, so a recycled row shows
		// temp_image, not the old row's picture, until the load finishes or fails.
		Picasso.get().load(sImagePathReal).centerCrop().fit().placeholder(R.drawable.temp_image).error(R.drawable.temp_image).into(holder.img);

		return convertView;
	}

	class MyHolderView {

		ImageView img;
		ImageView imgApproved;
		ImageView imgEdit;
		TextView txtEntryBy;
		TextView txtApprovedBy;
		TextView txtDate;
		TextView txtTravelType;
		TextView txtTAAmount;
		TextView txtDAAmount;
		TextView txtNightAmount;
		TextView txtCity;
		TextView txtArea;
		TextView txtAmount;
		TextView txtStatus;
		TextView txtRemark;
		LinearLayout lay;

		/**
		 * Each view is looked up once per inflated row.
		 */
		MyHolderView(View view) {

			lay = view.findViewById(R.id.lay);
			img = view.findViewById(R.id.img);
			imgApproved = view.findViewById(R.id.imgApproved);
			imgEdit = view.findViewById(R.id.imgEdit);
			txtEntryBy = view.findViewById(R.id.txtEntryBy);
			txtApprovedBy = view.findViewById(R.id.txtApprovedBy);
			txtDate = view.findViewById(R.id.txtDate);
			txtTravelType = view.findViewById(R.id.txtTravelType);
			txtTAAmount = view.findViewById(R.id.txtTAAmount);
			txtDAAmount = view.findViewById(R.id.txtDAAmount);
			txtNightAmount = view.findViewById(R.id.txtNightAmount);
			txtCity = view.findViewById(R.id.txtCity);
			txtArea = view.findViewById(R.id.txtArea);
			txtAmount = view.findViewById(R.id.txtAmount);
			txtStatus = view.findViewById(R.id.txtStatus);
			txtRemark = view.findViewById(R.id.txtRemark);

		}
	}
}
