package com.alrolio.tftc.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alrolio.tftc.wallet.activity.MipcaCaptureActivity;
import com.alrolio.tftc.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan: a decode thread reads camera preview frames one at a time until one holds a code,
 * and the result goes to the activity's handleDecode. It lives on the thread that makes it, the
 * activity's.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final MipcaCaptureActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    /**
     * @param decodeFormats the formats to look for; null for all
     * @param characterSet  the text encoding of the codes; null to guess
     */
    public CaptureActivityHandler(MipcaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                try {
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    CaptureActivityHandler.this.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
                } catch (ReaderException e) {
                    CaptureActivityHandler.this.sendEmptyMessage(DECODE_FAILED);
                } finally {
                    reader.reset();
                }
            }
        };
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Stops the decode thread and waits for it, then drops results not yet handled.
     */
    public void quitSynchronously() {
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
