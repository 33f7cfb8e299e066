/*
 * Loads an image into an ImageView with Picasso, preferring a copy already saved under the hidden
 * image folder, then the web server, then a drawable resource. Each String overload strips the web
 * base URL to get a relative path and checks it. It then hands off to the matching File overload
 * if that path exists locally, or loads the rebuilt URL. The round variants use
 * RoundedTransformation(100,0), the curv variants (10,0), and the plain variants apply no
 * transform, crop or fit.
 */
package com.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SetImage {
    /**
     * ImageS must be non-null, since replaceAll is called on it directly. For example, WebURL plus
     * "/Upload/a b.jpg" gives the Path "/Upload/a b.jpg". That is checked as RootImagePathHide +
     * "/Upload/a b.jpg" on disk, and if absent it is fetched as WebURL + "/Upload/a%20b.jpg".
     */
    public static void setRoundImage(Context context,String ImageS, ImageView imageView, int image){
        String Path=ImageS.replaceAll(URLString.WebURL,"");
        // The literal text "null" is rejected alongside the empty string. The extension test uses
        // contains rather than endsWith and ignores case, so "/x.PNG?v=2" also passes.
        if (!Path.equals("") && !Path.equals("null") && (Path.toLowerCase().contains(".jpg") || Path.toLowerCase().contains(".jpeg") || Path.toLowerCase().contains(".png"))) {
            File file=new File(URLString.RootImagePathHide +Path);
            if (file.exists()) {
                setRoundImage(context,file,imageView);
            } else {
                String url=URLString.WebURL+Path;
                // Only spaces are percent-encoded; other characters in the path go to Picasso
                // unchanged.
                url=url.replaceAll(" ","%20");
                Picasso.get()
                        .load(url)
                        .transform(new RoundedTransformation(100,0))
                        .centerCrop()
                        .fit()
                        .into(imageView);
            }
        } else {
            // An empty, "null" or non-image path shows the drawable resource id passed as image
            // instead.
            Picasso.get()
                    .load(image)
                    .transform(new RoundedTransformation(100,0))
                    .centerCrop()
                    .fit()
                    .into(imageView);
        }
    }
    /**
     * Same flow as setRoundImage, but uses RoundedTransformation(10,0) for the remote and fallback
     * loads.
     */
    public static void setCurvImage(Context context,String ImageS, ImageView imageView, int image){
        String Path=ImageS.replaceAll(URLString.WebURL,"");
        if (!Path.equals("") && !Path.equals("null") && (Path.toLowerCase().contains(".jpg") || Path.toLowerCase().contains(".jpeg") || Path.toLowerCase().contains(".png"))) {
            File file=new File(URLString.RootImagePathHide +Path);
            if (file.exists()) {
                setCurvImage(context,file,imageView);
            } else {
                String url=URLString.WebURL+Path;
                url=url.replaceAll(" ","%20");
                Picasso.get()
                        .load(url)
                        .transform(new RoundedTransformation(10,0))
                        .centerCrop()
                        .fit()
                        .into(imageView);
            }
        } else {
            Picasso.get()
                    .load(image)
                    .transform(new RoundedTransformation(10,0))
                    .centerCrop()
                    .fit()
                    .into(imageView);
        }
    }
    /**
     * Same lookup order, but the image is loaded without transformation, centerCrop or fit.
     */
    public static void setImage(Context context,String ImageS, ImageView imageView, int image){
        String Path=ImageS.replaceAll(URLString.WebURL,"");
        if (!Path.equals("") && !Path.equals("null") && (Path.toLowerCase().contains(".jpg") || Path.toLowerCase().contains(".jpeg") || Path.toLowerCase().contains(".png"))) {
            File file=new File(URLString.RootImagePathHide +Path);
            if (file.exists()) {
                setImage(context,file,imageView);
            } else {
                String url=URLString.WebURL+Path;
                url=url.replaceAll(" ","%20");
                Picasso.get()
                        .load(url)
                        .into(imageView);
            }
        } else {
            Picasso.get()
                    .load(image)
                    .into(imageView);
        }
    }

    /**
     * Called by the String overload once the local file is known to exist; the context argument is
     * not used.
     */
    public static void setRoundImage(Context context,File file, ImageView imageView){
        Picasso.get()
                .load(file)
                .transform(new RoundedTransformation(100,0))
                .centerCrop()
                .fit()
                .into(imageView);
    }
    public static void setCurvImage(Context context,File file, ImageView imageView){
        Picasso.get()
                .load(file)
                .transform(new RoundedTransformation(10,0))
                .centerCrop()
                .fit()
                .into(imageView);
    }
    public static void setImage(Context context,File file, ImageView imageView){
        Picasso.get()
                .load(file)
                .into(imageView);
    }
}
