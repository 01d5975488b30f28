/*
 * Writes a bitmap as a JPEG into a fixed folder under external storage, then asks the media
 * scanner to index the new file. It returns the result of the compress call, or false on an
 * IOException.
 */
package com.alrolio.tftc.newadd.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static boolean saveImage(Context context , Bitmap img) {
        boolean isDone = false;

        // The folder sits directly under the external storage root, and mkdir creates only this
        // one level.
        String baseFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +  "充币二维码";
        File dir = new File(baseFolder);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file is named by the current millisecond clock, so a reading of 123456789 gives
        // 123456789.jpg.
        String imageName = System.currentTimeMillis() + ".jpg" ;

        File imageFile = new File(dir, imageName);

        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // Quality is 60 of 100, and isDone keeps compress's own result; the finally block
                // closes the stream even if compress or flush throws.
                isDone = img.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
            } finally {
                out.close();
            }

            Uri uri = Uri.fromFile(imageFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
       if(isDone) {
           return true;
       } else {
           return false;
       }
    }
}
