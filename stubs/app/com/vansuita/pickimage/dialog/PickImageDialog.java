// Stand-in for the image-picker library's PickImageDialog: that library can't be had here.
// Instead of its own dialog, show() opens the system image picker from a headless fragment;
// the picked content is copied into the app's cache dir, decoded, and handed to the activity
// (which implements IPickResult). A cancelled pick or an unreadable image calls nothing back.
package com.vansuita.pickimage.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageDialog extends Fragment {
    private static final String TAG = "PickImageDialog";

    // Registered before the fragment is created, as the result API requires; the result comes
    // back through the activity's ActivityResultRegistry, also after the activity is recreated.
    private final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    /** Used by build() and by the FragmentManager when it restores this fragment. */
    public PickImageDialog() {
    }

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    /** Opens the system image picker (ACTION_GET_CONTENT, image/*) on behalf of the activity. */
    public PickImageDialog show(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitNow();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            picker.launch("image/*");
        }
    }

    private void onPicked(Uri uri) {
        FragmentActivity activity = getActivity();
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (uri == null || activity == null) {
            return; // cancelled
        }
        File file;
        try {
            file = copyToCache(activity, uri);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read picked image " + uri, e);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (activity instanceof IPickResult) {
            ((IPickResult) activity).onPickResult(new PickResult(file.getAbsolutePath(), bitmap));
        }
    }

    private static File copyToCache(FragmentActivity activity, Uri uri) throws IOException {
        File file = File.createTempFile("pick_", ".jpg", activity.getCacheDir());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no content");
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
