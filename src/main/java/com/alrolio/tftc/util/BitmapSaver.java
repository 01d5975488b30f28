package com.alrolio.tftc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    // Writes the bitmap as a JPEG into the app's cache folder and returns the file's path.
    public static String saveBitmap(Context context, String fileName, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("BitmapSaver", "save failed", e);
        }
        return file.getAbsolutePath();
    }
}
