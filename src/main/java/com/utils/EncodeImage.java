package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads picked image files: as a Bitmap to show, or as base64 text to upload.
 */
public class EncodeImage {
    /** The file's bytes as base64 (no line breaks), or "" if it can't be read. */
    public static String Encode(Context context, String path) {
        try {
            File file = new File(path);
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            in.close();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("EncodeImage", e.toString());
            return "";
        }
    }

    /** The decoded image, or null if the file is missing or not an image. */
    public static Bitmap getBitmap(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
