package com.alrolio.tftc.zxing.encoding;

import android.graphics.Bitmap;

import com.alrolio.tftc.newadd.utils.QrCodeUtils;
import com.google.zxing.WriterException;

/**
 * Makes a square QR code picture of a text; QrCodeUtils does the encoding.
 */
public final class Create2DCode {

    private Create2DCode() {
    }

    public static Bitmap createQRImage(String content, int size) throws WriterException {
        return QrCodeUtils.createQrCode(content, size);
    }
}
