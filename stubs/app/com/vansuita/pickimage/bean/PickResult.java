// Stand-in for the image-picker library's PickResult: that library can't be had here. Holds
// the picked image as a file copied into the app's cache dir and its decoded bitmap.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

public class PickResult {
    private final String path;
    private final Bitmap bitmap;

    public PickResult(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    /** Absolute path of the copy of the picked image in the app's cache dir. */
    public String getPath() {
        return path;
    }

    /** The picked image decoded, or null if it could not be decoded. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
