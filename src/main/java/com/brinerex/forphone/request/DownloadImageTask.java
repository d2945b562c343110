/*
 * Loads an image on a background thread and shows it on the view described by a LoadImageInfo.
 * doInBackground first looks in the app's images cache directory for a file named after the URL's
 * last path segment. It downloads only when that file is missing, the device is online and the URL
 * starts with http, and it saves the download there for next time. onPostExecute, on the UI
 * thread, puts the bitmap into an ImageView or sets it as a background or compound drawable; a
 * null bitmap falls back to a default cached file and then to a default URI.
 */
package com.brinerex.forphone.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.forphone.CheckNet;
import com.brinerex.forphone.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private LoadImageInfo dlImageInfo;
    private DownloadImageTask(LoadImageInfo dlImageInfo) {
        this.dlImageInfo=dlImageInfo;
    }
    private static String TAG = "DownloadImageTask";
    public static DownloadImageTask newDownloadImageTask(LoadImageInfo dlImageInfo) {
        return new DownloadImageTask(dlImageInfo);
    }


    private static final String DIR_IMAGE = "images";
    @Override
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmapImg = null;
        try {
            String fileName = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
            File cache = fileImage(dlImageInfo.getContext(), fileName);
            if (cache.exists()) {
                bitmapImg = getBitmapFromLocalPath(cache.getPath());
            }else if (CheckNet.isOnline(dlImageInfo.getContext())&&urldisplay.indexOf("http")==0)  {
                try (InputStream in = new URL(urldisplay).openStream()) {
                    bitmapImg = BitmapFactory.decodeStream(in);
                }
                Bitmap.CompressFormat compressFormat=Bitmap.CompressFormat.JPEG;
                // A .png anywhere after the first character picks PNG and keeps transparency;
                // everything else is written as JPEG, which has no alpha channel.
                if(urldisplay.indexOf(".png")>0) {
                    compressFormat=Bitmap.CompressFormat.PNG;

                    bitmapImg.setHasAlpha(true);
                }
                cache.createNewFile();
                // A bitmap that could not be decoded or saved leaves no empty file to be read later.
                if (!saveBitmap(bitmapImg, compressFormat, cache.getPath())) {
                    cache.delete();
                }
            }

        } catch (Exception e) {
            Utils.LOG("Error 1", e.getMessage(), e);
        }
        // Null when there was no cache file and no download, or when decoding failed;
        // onPostExecute then shows the defaults.
        return bitmapImg;
    }

    /**
     * Does nothing without a default URI. ImageViews load the URI directly, and other views get a
     * Drawable read through the content resolver.
     */
    private void setByUri(){
        if(dlImageInfo.getDefautlImgUri()!=null)
            if (dlImageInfo.getView() instanceof ImageView) {
                ((ImageView) dlImageInfo.getView()).setImageURI(dlImageInfo.getDefautlImgUri());
            } else {

                try (InputStream inputStream = dlImageInfo.getContext().getContentResolver().openInputStream(dlImageInfo.getDefautlImgUri())) {
                    Drawable d = Drawable.createFromStream(inputStream, dlImageInfo.getDefautlImgUri().toString());
                    setDrawableToView(d);
                }catch (Exception ex){
                    Utils.LOG("SetDefault Error 1", ex.getMessage(), ex);
                }

            }
    }
    /**
     * Background mode applies the configured alpha after the drawable is set. The other modes cast
     * the view to TextView, which LoadImageInfo checks when the mode is chosen, and DRBOTTOM falls
     * to the last branch.
     */
    private void setDrawableToView(Drawable d){

        if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.BACKGROUD) {
            dlImageInfo.getView().setBackground(d);
            dlImageInfo.getView().getBackground().setAlpha(dlImageInfo.getAlpha());
        } else {
            TextView textView = ((TextView) dlImageInfo.getView());
            if(dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRLEFT)
                textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            else if(dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRTOP)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            else if(dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRRIGHT)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            else textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,d);

        }

    }
    /**
     * A default file name is preferred when its cached file exists and decodes, and the URI is
     * used otherwise.
     */
    private void setDefault(){
        try {
            if(isEmpty(dlImageInfo.getDefautlFileName())){
                setByUri();
            }else {
                File cache = fileImage(dlImageInfo.getContext(), dlImageInfo.getDefautlFileName());
                Bitmap bitmap = cache.exists() ? getBitmapFromLocalPath(cache.getPath()) : null;
                if (bitmap != null) {
                    // Only a non-null bitmap is passed here, so onPostExecute never loops back
                    // into setDefault.
                    onPostExecute(bitmap);
                } else {
                    setByUri();
                }
            }
        } catch (Exception e2) {
            Utils.LOG("SetDefault Error 2", e2.getMessage(), e2);
        }
    }
    private boolean isEmpty(String str){
        return str==null||str.trim().isEmpty();
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        if (result == null) {
            setDefault();
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(dlImageInfo.getContext().getResources(), result);
            if (dlImageInfo.getView() instanceof ImageView) ((ImageView) dlImageInfo.getView()).setImageDrawable(bitmapDrawable);
            else{
                setDrawableToView(bitmapDrawable);
            }
        }
    }


    /**
     * A null bitmap returns false without opening the file; otherwise the stream is closed after
     * writing, and an IOException is logged and gives false.
     */
    public static boolean saveBitmap(Bitmap original, Bitmap.CompressFormat format, String outputLocation) {
        boolean saved = false;
        if (original != null)
            try (FileOutputStream out = new FileOutputStream(outputLocation)) {
                saved = saveBitmap(original, format, out);

            } catch (IOException e) {
                Utils.LOG(e, TAG, "saveBitmap Error");
            }
        return saved;
    }

    /**
     * A null format means JPEG, and 100 is the highest quality setting. The result is what
     * compress reports, or false for a null bitmap or an exception.
     */
    public static boolean saveBitmap(Bitmap original, Bitmap.CompressFormat format, FileOutputStream out) {
        boolean saved = false;

        if (original != null) {
            if (format == null) format = Bitmap.CompressFormat.JPEG;
            try {

                saved = original.compress(format, 100, out);

            } catch (Exception e) {

                Utils.LOG(e, TAG, "saveBitmap Error");
            }
        }
        return saved;
    }

    public static Bitmap getBitmapFromLocalPath(String path) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution; the result is null when the file
            // cannot be decoded.
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(path, options);

        } catch (Exception e) {

            Utils.LOG(e, TAG, "saveBitmap Error");
        }
        return bitmap;
    }

    /**
     * Builds the path only; the file may not exist yet.
     */
    public static File fileImage(Context context, String fileName) {
        return new File(Utils.dirCache(context, DIR_IMAGE), fileName);
    }

}
