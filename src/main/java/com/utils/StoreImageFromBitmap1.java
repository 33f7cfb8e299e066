/*
 * Saves a Bitmap as a file under the hidden image folder, creating any missing directories, and
 * reports success as a boolean. The folder and file name come from splitting the full path at its
 * last slash. The format comes from the extension: exactly ".png" selects PNG, anything else JPEG,
 * both at quality 100.
 */
package com.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreImageFromBitmap1 {
    /**
     * filename is appended directly to RootImagePathHide, so it should start with "/". For
     * example, "/Upload/a.jpg" writes a.jpg inside RootImagePathHide/Upload. A name without a dot
     * makes the extension substring throw.
     */
    public static boolean storeImage(Bitmap imageData, String filename) {
        //get path to external storage (SD card)
        String iconsStoragePath = URLString.RootImagePathHide + filename;
        int index=iconsStoragePath.lastIndexOf("/");
        String filePath=iconsStoragePath.substring(0,index);
        String fileName=iconsStoragePath.substring(index+1,iconsStoragePath.length());
        // The extension keeps its dot and is compared case-sensitively, so "x.PNG" is written as
        // JPEG.
        String extantion=fileName.substring(fileName.lastIndexOf("."),fileName.length());
        File sdIconStorageDir = new File(filePath);

        //create storage directories, if they don't exist
        if(!sdIconStorageDir.exists())
            sdIconStorageDir.mkdirs();

        try {
            filePath = sdIconStorageDir.toString() + "/" + fileName;
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            if(!extantion.equals(".png")){
                imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }else{
                imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }

            // close runs in finally so the stream is released even when flush throws; that
            // IOException then reaches the outer catch.
            try {
                bos.flush();
            } finally {
                bos.close();
            }

        } catch (FileNotFoundException e) {
            // If mkdirs failed, opening the output stream throws here and the method returns
            // false.
            Log.e("Error", e.toString());
            return false;
        } catch (IOException e) {
            Log.e("Error", e.toString());
            return false;
        }
        return true;
    }
}
