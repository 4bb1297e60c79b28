/*
 * Renders a view into an image file and registers it with the media scanner. screenshot draws the
 * view onto an ARGB_8888 bitmap and writes it as PNG under the external storage DCIM/Camera
 * folder. Only when compression reports success does it broadcast a scan request through the given
 * activity, so the file shows up for media apps.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jaltano.sdk.statistics.BnLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static Boolean screenshot(Activity activity, View view, String filename) {
        String path = (Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
        int iWidth = view.getWidth();
        int iHeight = view.getHeight();

        // A view that has not been laid out yet reports zero size, and createBitmap rejects a zero
        // dimension, so it returns false before allocating anything.
        if (iHeight == 0 || iWidth == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // ".png" is appended, so "shot1" becomes DCIM/Camera/shot1.png; an existing file with that
        // name is overwritten.
        File file = new File(path, filename + ".png");
        File filepath = new File(path);
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            if (b) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
                return true;
            }
        } catch (FileNotFoundException e) {
            BnLog.catchLog(e);
        } catch (IOException e) {
            BnLog.catchLog(e);
        }
        // Reached on a write error or when compress returns false; no broadcast is sent then.
        return false;
    }
}
