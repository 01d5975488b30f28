package com.alrolio.tftc.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opens the device camera, shows its preview on the given surface and
 * hands single preview frames to the decoder. One instance serves the app.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with the frame's bytes (NV21) as
     * obj and its width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }
}
