/*
 * Encodes a string as a square QR code and returns it as an ARGB_8888 bitmap. Each module of the
 * matrix becomes an opaque black pixel and each gap an opaque white one. It returns null when
 * ZXing cannot encode the content.
 */
package com.alrolio.tftc.newadd.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {

     private static int defaultSize = 50;

    /**
     * @param content 需要生成二维码的内容
     * @param size    二维码的大小
     * @return 二维码Bitmap
     */
    public static Bitmap createQrCode(String content, int size) {
        Hashtable<EncodeHintType, Object> options = new Hashtable<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII content encode correctly.
        options.put(EncodeHintType.CHARACTER_SET,"utf-8");
        options.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//指定纠错等级,纠错级别（L 7%、M 15%、Q 25%、H 30%）
        BitMatrix matrix = null;
        try {
            // The matrix is size by size; on a WriterException the method returns null, so callers
            // must check for null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,options);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        // 生成二维码
        int[] pixels = new int[size * size];
        // i is the row and j the column, while matrix.get takes x then y, so it is called as
        // get(j, i); with size 50, row 2 column 3 lands at index 2*50+3 = 103.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (matrix.get(j, i)) {
                    pixels[i * size + j] = 0xff000000;
                } else {
                    pixels[i * size + j] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        // The stride equals size because each row of the array holds exactly size pixels.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

}
