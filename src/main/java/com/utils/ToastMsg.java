/*
 * Shows a toast pinned to the top centre, 50 pixels down, whose duration is picked by a flag.
 */
package com.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMsg {
    public static void mToastMsg(Context context,String mstrMSG,int intLen){
        Toast toast;
        // Only 1 gives LENGTH_SHORT; 0, negatives and every other value give LENGTH_LONG.
        if(intLen==1) {
            toast=Toast.makeText(context, mstrMSG,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,50);
            toast.show();
        }
        else {
            toast = Toast.makeText(context, mstrMSG, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        }
    }
}
