/*
 * Converts a bitmap to one grey byte per pixel once, at construction, and serves rows or the whole
 * array to the zxing decoder.
 */
package com.alrolio.tftc.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The grey levels of a picture, for reading a code from a photo.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[getWidth() * getHeight()];
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        luminances = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int red = (pixels[i] >> 16) & 0xff;
            int green = (pixels[i] >> 8) & 0xff;
            int blue = pixels[i] & 0xff;
            // Green counts twice and alpha is dropped. For example, red 200, green 100 and blue 0
            // give (200 + 200 + 0) / 4 = 100.
            luminances[i] = (byte) ((red + 2 * green + blue) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // A row buffer that is null or too short is replaced. A longer one is reused, with only
        // its first width bytes filled.
        if (row == null || row.length < getWidth()) {
            row = new byte[getWidth()];
        }
        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Hands out the internal array itself, so writes to it change what later getRow calls
        // copy.
        return luminances;
    }
}
