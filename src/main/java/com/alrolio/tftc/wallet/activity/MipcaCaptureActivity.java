/*
 * Scans a QR code, either from the live camera preview or from a picture the user picks, and
 * returns the decoded text to the caller as the "result" extra with RESULT_OK before finishing.
 * Camera start depends on two events that can come in either order: onResume opens the camera at
 * once if the surface already exists, and otherwise registers this class as the SurfaceHolder
 * callback so that surfaceCreated opens it. initCamera opens the CameraManager driver and builds
 * the CaptureActivityHandler, which onPause stops and drops before the driver is closed.
 * handleDecode takes a decoded Result, beeps or vibrates and returns its text, while gallery picks
 * come back through onActivityResult and are decoded by scanImage.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alrolio.tftc.R;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.zxing.camera.CameraManager;
import com.alrolio.tftc.zxing.decoding.CaptureActivityHandler;
import com.alrolio.tftc.zxing.decoding.CaptureTimer;
import com.alrolio.tftc.zxing.decoding.BitmapLuminanceSource;
import com.alrolio.tftc.zxing.decoding.UriPathResolver;
import com.alrolio.tftc.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MipcaCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Created by initCamera only when it is null, and cleared in onPause, so it is null whenever
     * the camera is not running, including after a failed open; getHandler returns this field.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every onResume and passed, together with characterSet, to each new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private CaptureTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Decided in onResume from the ringer mode; when it is false, initBeepSound builds no player
     * and no beep is played.
     */
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderView viewfinderView;
    /**
     * Holds the last bitmap that scanImage decoded from a picked picture.
     */
    private Bitmap scanBitmap;
    private String photoPath;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Opens the camera on the given surface and builds the decode handler. If the driver throws
     * IOException or RuntimeException, the method returns before the handler is built, so
     * captureHandler stays null and nothing is decoded until the next resume.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }


    /**
     * Init Data
     */
    private void initData() {}

    /**
     * Builds the beep player at most once per activity: it is skipped when beeps are off or a
     * player already exists. The raw beep resource is loaded at one tenth volume and prepared
     * synchronously; an IOException leaves mediaPlayer null, which makes playBeepSoundAndVibrate
     * skip the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Plays the prepared beep when a player exists, and vibrates for 200 ms while vibrate is set,
     * which onResume always sets to true.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * Decodes a QR code from an image file; returns null when the path is empty, when the file
     * cannot be decoded as a bitmap, or when no readable QR code is found.
     */
    protected Result scanImage(String photo_path){

        Result result = null;

        if(TextUtils.isEmpty(photo_path)){
            return null;
        }

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();

        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        // The first decode only reads the dimensions, and the bitmap it returns is not used; the
        // second decode reads the pixels, scaled down by a factor derived from the height.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//get size
        scanBitmap = BitmapFactory.decodeFile(photo_path, options);

        options.inJustDecodeBounds = false;
        // Aims for about 200 rows. A 1000-pixel-high photo gives 1000 / 200 = 5, while anything
        // under 200 rows gives 0, which is raised to 1 (no scaling). The decoder may round the
        // factor down to a power of two, so 5 acts as 4.
        int sampleSize = (int) (options.outHeight / 200f);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(photo_path, options);
        if (scanBitmap == null) {
            return null;
        }

        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // Only QR codes are tried; each of the three ZXing failures is logged and leaves result
        // null.
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();

        try {
            result = reader.decode(bitmap,hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e ){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets up the camera manager, the viewfinder and the album button; CameraManager.get() is used
     * later by initCamera and onPause, so the init comes first here.
     */
    @Override
    public void initData(Bundle arg0) {
        // initialise the camera manager
        CameraManager.init(getApplication());

        // initialise the scan view
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        setActionBarTitle(getResources().getString(R.string.scan_qr));


        //Click the button to open the album
        Button mButton = (Button) this.findViewById(R.id.button_openfiles);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                /* open the photo file */
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                Intent wrapperIntent = Intent.createChooser(intent, "相册");
                // Request code 234 is matched in onActivityResult, which decodes the chosen
                // picture.
                startActivityForResult(wrapperIntent, 234);
            }
        });

        // hasSurface starts false, so the first onResume waits for surfaceCreated.
        initData();
        hasSurface = false;
        inactivityTimer = new CaptureTimer(this);
    }

    /**
     * Handles a scan result
     *
     * @param result
     * @param bitmap
     */
    public void handleDecode(Result result, Bitmap bitmap) {
        // Every call ends the activity: an empty text shows a toast and leaves no result set,
        // otherwise the text goes back under the "result" key with RESULT_OK.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        if (resultString.equals("")) {
            Toast.makeText(MipcaCaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }


    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while the camera is not running, so callers have to check before posting to it.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the album request (234) with RESULT_OK is handled; cancelled picks fall through and
        // the scanner stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 234:
                    //获取选中图片的路径
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // The picked URI is queried for the DATA column. If that value is null,
                    // UriPathResolver is asked for a path instead; if the cursor has no row,
                    // photoPath keeps its previous value.
                    Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);

                    if (cursor.moveToFirst()) {
                        photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (photoPath == null) {
                            photoPath = UriPathResolver.getPath(getApplicationContext(), data.getData());
                        }

                    }
                    cursor.close();

                    //scan the photo after conversion
                    Result result = scanImage(photoPath);

                    //Judgment results
                    if(result==null){
                        // When no QR code is found, the method returns without finishing, so the
                        // user stays on the scanner and can pick again.
                        return;
                    }

                    // The Result's toString form is what is sent back under "result" for a picked
                    // picture.
                    String resultString = result.toString();
                    if (resultString.equals("")) {
                        Toast.makeText(MipcaCaptureActivity.this, "Scan failed!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", resultString);
                        resultIntent.putExtras(bundle);
                        this.setResult(RESULT_OK, resultIntent);
                    }
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
    	// Stops the inactivity timer and releases the beep player before the base class tears
    	// down.
    	inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // The decode handler is stopped and dropped before the camera driver is closed; nulling it
        // makes the next initCamera build a fresh handler.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }

        CameraManager.get().closeDriver();
    }



    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // If the SurfaceView is reloaded, call the init camera method because the Surface callback will not be called
            initCamera(surfaceHolder);
        } else {
            // Reinstall the callback, then wait for the surfaceCreated () method to init the camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Decode settings and beep and vibrate choices are refreshed on every resume; the beep
        // stays on only in normal ringer mode, so silent or vibrate mode mutes it.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    /**
     * Refresh the canvas
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second open if the callback fires while a surface is already recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback again instead of opening
        // the camera on a surface that is gone.
        hasSurface = false;
    }



}
