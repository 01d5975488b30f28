/*
 * Lets the user pick a photo from the gallery or take one with the camera, crops it to a square,
 * and returns the result to the caller. A button click stores the chosen source in pickMode and
 * then asks for storage and camera permissions. Once they are granted, the shared callback opens
 * the album picker or the camera. The returned image becomes a content Uri and goes to the system
 * crop activity, which writes to a fixed temp file. When cropping succeeds, the activity finishes
 * and passes that file's Uri in the "imageUri" extra. Request codes 1000 (album), 1001 (camera)
 * and 1002 (crop) route each result to its branch in onActivityResult.
 */
package com.alrolio.tftc.newadd.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPhotoActivity extends Activity implements View.OnClickListener {
    /**
     * Fixed output path for the cropped image. Every crop overwrites the same temp.jpg at the root
     * of external storage, and this same string is what goes back to the caller.
     */
    private static final String TEMP_IMAGE_URI = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
    private Button btnTakePhoto;
    private Button btnAlbum;
    private Button btnCancel;
    private Uri tempImageUri = Uri.parse(TEMP_IMAGE_URI);
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private PermissionHelper.PermissionCallback permissionCallback;
    /**
     * Tells the permission callback which source to open: 0 opens the album (the default) and 1
     * opens the camera. onClick sets it before each permission request.
     */
    private int pickMode = 0;
    /**
     * Camera target file, kept in a field so onActivityResult can find it after the camera app
     * returns.
     */
    private File photoFile;
    private String photoPath;
    private Uri photoUri;

    private Uri getMediaUri(File path) {
        String filePath = path.getAbsolutePath();

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{
                filePath
        }, null);

        // Only the first matching row is read, and the cursor is closed on both branches before
        // returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, +id + "");
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (path.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private void initViews() {
        btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
        btnAlbum = (Button) findViewById(R.id.btn_album);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnTakePhoto.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // One callback serves both buttons and reads pickMode only when permission is granted. The
        // click handler must therefore set pickMode before it requests permissions.
        permissionCallback = new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                if (pickMode == 0) {
                    startAlbumPick();
                } else if (pickMode == 1) {
                    startCamera();
                }
            }

            @Override
            public void onDenied() {
                ToastUtil.show(SelectPhotoActivity.this, getResources().getString(R.string.string_permission_by_user));
            }
        };
    }

    private void startCrop(Uri uri) {
        // A null uri covers two cases: the camera file had no media entry, or this is the pass
        // after a finished crop (request 1002).
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // Exact, case-sensitive match on the manufacturer string; every other device gets a 1:1
        // aspect ratio.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // Output is scaled to 300x300 and written to tempImageUri rather than returned as bitmap
        // data, so the crop result carries no image in its Intent.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 1002);
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If createImageFile throws, photoFile keeps whatever it held before; when that is
            // null, no camera is launched.
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            if (Build.VERSION.SDK_INT < 24) {
                photoUri = Uri.fromFile(photoFile);
            } else {
                photoUri = FileProvider.getUriForFile(this, "com.alrolio.tftc.fileprovider", photoFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1001);
        }
    }

    private void startAlbumPick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1000);
    }

    /**
     * The name is "HomePic_" plus a second-resolution time stamp. createTempFile adds random
     * characters before ".jpg", so two shots taken within the same second still get separate
     * files. The path is also saved in photoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        // The mkdirs result is not checked. If the folder can't be created, createTempFile throws
        // an IOException, which startCamera catches.
        if (!storageDir.exists()) {
            boolean mkdir = storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick or crop leaves this screen open for
        // another try.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case 1000:
                    uri = data.getData();
                    break;
                case 1001:
                    // The camera writes to photoFile. Here the file is turned into a MediaStore
                    // content Uri before it is handed to the crop activity.
                    uri = getMediaUri(photoFile);
                    break;
                case 1002:
                    // After the crop succeeds, the result is returned and the activity finishes.
                    // uri stays null, so the startCrop call below returns at once.
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUri", String.valueOf(tempImageUri));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
            // The album (1000) and camera (1001) cases fall through to here, so both sources end
            // in the same crop step.
            startCrop(uri);

        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // The mode is set before the request because the shared callback reads it when
                // permission is granted.
                pickMode = 1;
                PermissionHelper.getInstance().requestPermissions(this, permissions, permissionCallback);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_album:
                pickMode = 0;
                PermissionHelper.getInstance().requestPermissions(this, permissions, permissionCallback);
                break;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result, with this activity, to the helper that was given the
        // callback in onClick.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        // Runs after setContentView so that findViewById can resolve the buttons.
        initViews();
    }
}
