/*
 * Acts as the start screen. Each time it starts, and again after a permission request returns,
 * Check asks checkPermission whether to continue. If it may continue, it creates the two image
 * folders when they are absent. It then opens Login when no login is stored, or Home otherwise,
 * and finishes itself. checkPermission requests storage and location permissions at most once per
 * instance, using the isAsked flag, so the second Check goes ahead whatever the user chose.
 */
package com.pelvevo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.URLString;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    /**
     * Set when the request is sent. After that, checkPermission returns true even if permissions
     * are still denied, which stops Check from asking again in a loop.
     */
    boolean isAsked=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TempData.Activity_Array.add(MainActivity.this);
    }

    public void Check()
    {
        if(checkPermission())
        {
            try {
                // Each folder has its own try block, so a failure creating one still lets the
                // other be created and navigation go ahead.
                File fImagePath = new File(URLString.RootImagePath);
                if (!fImagePath.exists()) {
                    fImagePath.mkdirs();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                File fImagePathHide = new File(URLString.RootImagePathHide);
                if (!fImagePathHide.exists()) {
                    fImagePathHide.mkdirs();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // An empty stored login string means no user is logged in.
            if (MySession.getLogin(getApplicationContext()).equals("")) {
                MyIntent.Goto(MainActivity.this, Login.class);
            } else {
                MyIntent.Goto(MainActivity.this, Home.class);
            }

            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Check();
    }

    public boolean checkPermission() {
        // Below API 23, permissions are granted at install time, so no runtime check is made.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int bWroteStorage = 0,bLocation = 0;


            try {
                int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                    bWroteStorage = 0;
                }
                else
                {
                    bWroteStorage = 1;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                // An exception from the check is treated as granted, so it cannot block startup.
                bWroteStorage = 1;
            }

            try {
                int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                    bLocation = 0;
                }
                else
                {
                    bLocation = 1;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                bLocation = 1;
            }

            // Example: on first start with storage granted and location denied, bLocation is 0 and
            // isAsked is false, so the request is sent and false is returned. The result callback
            // then runs Check again, and isAsked makes this method return true.
            if ((bWroteStorage == 0 || bLocation == 0) && !isAsked) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.MANAGE_DOCUMENTS,
                        Manifest.permission.ACCESS_FINE_LOCATION};

                isAsked=true;
                requestPermissions(permissions, 7);

                return false;
            }

            return  true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Check();
    }
}
