/*
 * Builds each row of the non-doctor list from a string map keyed by Non_Doctore's constants. A row
 * has five text fields, a background that alternates between two shades, an image loaded with
 * Picasso, and three tap targets that call back into the host activity with the row position.
 * Every click listener casts the activity to Non_Doctore, so the adapter must be created with that
 * activity. The adapter keeps the list reference it is given and reads rows from it on each bind.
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
import com.utils.GetDataFromSVC;
import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Non_Doctor_list_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    MyHolderView holderView;

    public Non_Doctor_list_Adapter(Activity a, ArrayList<HashMap<String, String>> z) {
        activity = a;
        data = z;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflation and the holder lookup happen only when no recycled view is passed in. Every other
     * step below runs on each bind, so a recycled row never keeps values from its earlier
     * position.
     */
    public View getView(final int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.non_doctor_list_adapter, null);
            holderView = new MyHolderView(vi);
            vi.setTag(holderView);
        } else
            holderView = (MyHolderView) vi.getTag();

        HashMap<String, String> map = data.get(position);
        holderView.txtName.setText(map.get(Non_Doctore.Key_Name));
        holderView.txtBusinessName.setText(map.get(Non_Doctore.Key_BusinessName));
        holderView.txtCity.setText(map.get(Non_Doctore.Key_CityName));
        holderView.txtArea.setText(map.get(Non_Doctore.Key_AreaName));
        holderView.txtMobile.setText(map.get(Non_Doctore.Key_MobileNo));
        // Even positions get clr_Gray and odd ones clr_Gray2, so rows 0, 2 and 4 share one shade
        // and rows 1 and 3 share the other.
        if (position % 2 == 0) {
            holderView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray));
        } else {
            holderView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_Gray2));
        }

        // The listeners are replaced on every bind because the old ones capture the earlier
        // position. Replacing them makes a tap report the position the row shows now.
        holderView.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Non_Doctore) activity).preCall(position);
            }
        });
        holderView.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Non_Doctore) activity).callEdit(position);
            }
        });
        holderView.layMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Non_Doctore) activity).callMobile(position);
            }
        });
        // The "" prefix turns a missing path into the text "null" before it is joined to the base
        // address. If the load fails, Picasso shows temp_image.
        String sImg = "" + map.get(Doctor_Activity.Key_ImagePath);
        sImg = GetDataFromSVC.onService("https://app.clinic.example" + sImg);
        // Spaces left after the service call are percent-encoded, so "my photo.jpg" becomes
        // "my%20photo.jpg" before Picasso parses the string as a URI.
        sImg = sImg.replaceAll(" ", "%20");
        // fit() makes Picasso wait until the ImageView has been measured and then size the image
        // to it. centerCrop() depends on that target size.
        Picasso.get().load(sImg)
                .centerCrop()
                .fit().placeholder(R.drawable.temp_image).error(R.drawable.temp_image)
                .into(holderView.img);
        return vi;
    }

    /**
     * Holds the row's ten view references, looked up once when the row is inflated.
     */
    class MyHolderView {
        ImageView img, imgCall, imgEdit;
        TextView txtName, txtBusinessName, txtMobile, txtCity, txtArea;
        LinearLayout lay, layMobile;

        MyHolderView(View v) {
            img = (ImageView) v.findViewById(R.id.img);
            lay = (LinearLayout) v.findViewById(R.id.lay);
            layMobile = (LinearLayout) v.findViewById(R.id.layMobile);
            imgCall = (ImageView) v.findViewById(R.id.imgCall);
            imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtBusinessName = (TextView) v.findViewById(R.id.txtBusinessName);
            txtMobile = (TextView) v.findViewById(R.id.txtMobile);
            txtCity = (TextView) v.findViewById(R.id.txtCity);
            txtArea = (TextView) v.findViewById(R.id.txtArea);
        }
    }
}
