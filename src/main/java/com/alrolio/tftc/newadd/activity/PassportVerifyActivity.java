/*
 * Collects the identity photos for a real-name check and submits them with the holder details
 * passed in the launching Intent. Tapping an image slot records its index in clickedImageIndex and
 * opens a bottom sheet. The chosen source sets pendingAction, storage and camera permissions are
 * requested, and the permission callback starts either the gallery picker (1000) or the camera
 * (1001). Both results go through the system crop activity (1002), whose JPEG output at
 * cropOutputUri is decoded, saved and uploaded, and the returned URL is stored in that slot's
 * field. The confirm button checks each required URL before posting them with the holder details.
 */
package com.alrolio.tftc.newadd.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.BitmapSaver;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 护照/ID 认证界面
 */
public class PassportVerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Crop output location, a file: Uri to temp.jpg at the root of external storage; every crop
     * writes here and the 1002 result reads it back, so each new crop overwrites the previous one.
     */
    private static final String TEMP_PHOTO_URI = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";

    private ImageView insideImageView, handheldImageView, negativeImageView;
    private Dialog imageTypeDialog;
    private Button confirmButton;
    private TextView descText;

    /**
     * Camera target file made by createImageFile; it is read again when the 1001 result arrives,
     * to find its media Uri.
     */
    private File tempImageFile;
    private int certType;  // 证件类型:身份证 0,护照 1
    private String handheldImageUrl;  // 手持图片的URL
    private String insideImageUrl;    // 护照内页/身份证正面的URL
    private String negativeImageUrl;  // ID 的反面URL
    private Uri imageUri;  //用作存放拍照后完整照片
    private String imagePath;  //用作存放拍照后完整照片路径
    /**
     * Which slot the current pick belongs to: 0 inside or front page, 1 handheld, 2 reverse side.
     * It is set in onClick before the dialog opens and read only when the upload succeeds, so a
     * pick lands in whichever slot was tapped last.
     */
    private int clickedImageIndex = 0;
    private Uri cropOutputUri = Uri.parse(TEMP_PHOTO_URI);

    //申请摄像头和存储卡权限
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Built in initViews; once permissions are granted it runs the action chosen in pendingAction.
     */
    private PermissionHelper.PermissionCallback permissionCallback;
    private int pendingAction = 0; //0:从相册取图  1：拍照

    /**
     * Rebuilt as a new TreeMap for each request, so parameters never carry over between an upload
     * and the final submit.
     */
    private SortedMap<String, String> requestParams;
    private String holderName;  // 证件持有人姓名
    private String passportNo;  // 证件号
    private String countryName;  // 签发国家名称
    private String birthDate;    // 出生日期

    // 查找文件对应的媒体库 Uri，没有则插入
    private Uri findOrInsertMediaUri(File file) {
        String absolutePath = file.getAbsolutePath();
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{absolutePath};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else if (file.exists()) {
                // 如果图片不在手机的共享图片数据库，就先把它插入
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                // Registers the file with the media store so it can be handed to the crop activity
                // through a content Uri; whatever insert returns is passed back.
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            // The file is neither indexed nor on disk: null, which cropImage treats as nothing to
            // crop.
            return null;
        } finally {
            // Closing in finally releases the cursor on every path out, including both early
            // returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 裁剪图片方法
    private void cropImage(Uri uri) {
        // A null Uri, such as a failed media lookup, ends the pick silently without launching the
        // crop.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Devices whose manufacturer string equals "HUAWEI" get a different aspectX/aspectY pair;
        // all others get a 1:1 ratio.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        // The cropped image is requested at 800 by 800 pixels with scaling on.
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        //将剪切的图片保存到目标Uri中
        intent.putExtra("return-data", false);
        // Because return-data is false, the crop result carries no bitmap in its Intent; the image
        // is written to cropOutputUri, which the 1002 branch of onActivityResult opens.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 1002);
    }

    /**
     * 上传图片
     *
     * @param imagePath 图片路径
     * @param bitmap    图片
     */
    private void uploadImage(String imagePath, final Bitmap bitmap) {
        // The loading indicator is dismissed in onFailure and onSuccess; onUnauthorized only
        // redirects to login with request code 1005.
        showLoading(R.string.string_loading);
        requestParams = new TreeMap<>();
        // An empty parameter map is passed alongside the file path.
        HttpRequestHelper.uploadImage("/app/v1/user/upload", imagePath, requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 1005);
            }

            @Override
            public void onFailure(String errorEvent) {
                dismissLoading();
                ToastUtil.show(context, errorEvent);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();
                // clickedImageIndex is read when the response arrives, not when the upload
                // started; the preview bitmap is shown only after the server returns data.url.
                switch (clickedImageIndex) {
                    case 0:
                        insideImageView.setImageBitmap(bitmap);
                        insideImageUrl = ((Map) response.get("data")).get("url").toString();
                        break;
                    case 1:
                        handheldImageView.setImageBitmap(bitmap);
                        handheldImageUrl = ((Map) response.get("data")).get("url").toString();
                        break;
                    case 2:
                        negativeImageView.setImageBitmap(bitmap);
                        negativeImageUrl = ((Map) response.get("data")).get("url").toString();
                        break;
                }
            }
        });
    }

    // 初始化控件
    private void initViews() {
        insideImageView = (ImageView) findViewById(R.id.iv_passport_inside);
        handheldImageView = (ImageView) findViewById(R.id.iv_passport_handheld);
        negativeImageView = (ImageView) findViewById(R.id.iv_passport_negative);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        descText = (TextView) findViewById(R.id.tv_desc);
        insideImageView.setOnClickListener(this);
        handheldImageView.setOnClickListener(this);
        negativeImageView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // 根据证件类型显示不同图片和描述信息
        if (certType == 0) {  // 身份证
            insideImageView.setImageResource(R.mipmap.img_idcard_inside);
            handheldImageView.setImageResource(R.mipmap.img_idcard_handed);
            negativeImageView.setImageResource(R.mipmap.img_idcard_negative);
            negativeImageView.setVisibility(View.VISIBLE);
            descText.setText(R.string.string_idcard_photo_des);
        } else {  // 护照
            insideImageView.setImageResource(R.mipmap.img_passport_inside);
            handheldImageView.setImageResource(R.mipmap.img_passport_outside);
            negativeImageView.setVisibility(View.GONE);
            descText.setText(R.string.string_passport_photo_des);
        }

        permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {  //具备权限后，做你想做的事情
                // pendingAction was set by the dialog button just before the permission request;
                // values other than 0 or 1 do nothing.
                if (pendingAction == 0) {
                    pickFromAlbum();
                } else if (pendingAction == 1) {
                    takePhoto();
                }
            }

            @Override
            public void onDenied() {   //权限被拒绝之后，提示用户
                ToastUtil.show(PassportVerifyActivity.this, getResources().getString(R.string.string_permission_by_user));
            }
        };
    }

    // 显示从相册选择还是拍照
    private void showImageTypeDialog() {
        // A new dialog is built on every slot tap and kept in imageTypeDialog; it stays open while
        // the camera, gallery and crop run, and onActivityResult cancels it when the crop result
        // arrives.
        imageTypeDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selecet_img_type, null);
        Button takePhotoButton = (Button) dialogView.findViewById(R.id.btn_take_photo);
        Button albumButton = (Button) dialogView.findViewById(R.id.btn_album);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 1;
                PermissionHelper.getInstance().requestPermissions(PassportVerifyActivity.this, permissions, permissionCallback);
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 0;
                PermissionHelper.getInstance().requestPermissions(PassportVerifyActivity.this, permissions, permissionCallback);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageTypeDialog.cancel();
            }
        });

        imageTypeDialog.setContentView(dialogView);

        Window dialogWindow = imageTypeDialog.getWindow();
        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width sheet along the
        // bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);  // 设置对话框底部显示
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();//获取对话框当前的参数值
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        dialogWindow.setAttributes(layoutParams);
        imageTypeDialog.show();
    }

    //提交数据到后台进行审核
    private void submitVerification() {
        // Holder details come from the launching Intent's extras; ftype sends certType as text,
        // e.g. "1" for a passport.
        requestParams = new TreeMap<>();
        requestParams.put("name", holderName);
        requestParams.put("dateOfBirth", birthDate);
        requestParams.put("fcountry", countryName);
        requestParams.put("code", passportNo);
        requestParams.put("ftype", certType + "");
        // imageAdd joins the uploaded URLs with commas in a fixed order. An ID card sends front,
        // reverse, handheld (e.g. "a,b,c"); a passport sends inside page then handheld ("a,c").
        if (certType == 0) {
            requestParams.put("imageAdd", insideImageUrl + "," + negativeImageUrl + "," + handheldImageUrl);
        } else {
            requestParams.put("imageAdd", insideImageUrl + "," + handheldImageUrl);
        }

        showLoading(R.string.string_loading);
        HttpRequestHelper.post("/app/v1/user/identityByPassport", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 1005);
            }

            @Override
            public void onFailure(String errorEvent) {
                dismissLoading();
                ToastUtil.show(context, errorEvent);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();
                ToastUtil.show(context, getResources().getString(R.string.string_passpport_verifying));
                // After a successful submit, the cached user record's identity status is set to 0
                // and persisted via MapUtil.saveUserData; RESULT_OK then goes back to the caller
                // and this screen closes.
                UserSession.getInstance().getRecord().setIdentityStatus(0);
                MapUtil.saveUserData();

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    //获取摄像头照片
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If the file cannot be created, the error is toasted and no camera is launched, since
            // tempImageFile stays null.
            tempImageFile = createImageFile();
        } catch (IOException e) {
            tempImageFile = null;
            e.printStackTrace();
            ToastUtil.show(context, getResources().getString(R.string.text_failed));
        }

        if (tempImageFile != null) {
            // Before Android 7.0 a raw file: Uri is passed. From N onward a FileProvider content
            // Uri under authority com.alrolio.tftc.fileprovider is used, because handing a file:
            // Uri to another app fails there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES. N)  {
                imageUri = Uri.fromFile(tempImageFile);
            } else {
                imageUri = FileProvider.getUriForFile(this, "com.alrolio.tftc.fileprovider", tempImageFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, 1001);
        }
    }

    // 从相册选图片
    private void pickFromAlbum() {
        // ACTION_PICK over external images; the chosen item's Uri comes back in data.getData()
        // under request code 1000.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1000);
    }

    // 创建临时文件存放拍照图片
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name prefix is HomePic_ plus a yyyyMMdd_HHmmss timestamp; createTempFile adds its
        // own unique characters before .jpg, so two shots in the same second still get different
        // files.
        String imageFileName = "HomePic_" + timeStamp;
        // Files go in an OriPicture folder under the app's own Pictures directory, created on
        // demand.
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Records the path in the imagePath field; onActivityResult declares a local of the same
        // name, so the path that gets uploaded is the saved crop, not this one.
        imagePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle(context.getResources().getString(R.string.string_real_name_verfied));
        // When the "type" extra is absent it defaults to 0, the ID-card layout.
        certType = getIntent().getIntExtra("type", 0);
        holderName = getIntent().getStringExtra("name");
        passportNo = getIntent().getStringExtra("passport");
        countryName = getIntent().getStringExtra("country");
        birthDate = getIntent().getStringExtra("birth");
        // initViews reads certType, so it must run after the extras are loaded.
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passport_verify;
    }

    // 图像选取回调结果
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored, and the
        // slot keeps its previous image and URL.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            String imagePath;
            Uri selectedImage;
            switch (requestCode) {
                case 1000:  // 从相册取图片
                    selectedImage = data.getData();  //获取系统返回的照片的Uri
                    cropImage(selectedImage);  //剪切图片
                    break;
                case 1001:  // 拍照获取图片
                    // The camera writes to tempImageFile rather than into the result Intent, so
                    // the file is looked up or inserted in the media store to get a Uri for
                    // cropping.
                    selectedImage = findOrInsertMediaUri(tempImageFile);
                    cropImage(selectedImage);  //剪切图片
                    break;
                case 1002:
                    try {
                        // Closes the source sheet now that the pick has produced a crop.
                        imageTypeDialog.cancel();
                        // Reads the crop output back; the stream is closed in finally even if
                        // decoding fails. A missing file lands in the FileNotFoundException
                        // handler, which prints the trace and skips the upload.
                        InputStream cropStream = getContentResolver().openInputStream(cropOutputUri);
                        try {
                            bitmap = BitmapFactory.decodeStream(cropStream);
                        } finally {
                            if (cropStream != null) {
                                try {
                                    cropStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        // The decoded bitmap is saved as crop.jpg through BitmapSaver, and that
                        // saved path is the one uploaded.
                        imagePath = BitmapSaver.saveBitmap(this, "crop.jpg", bitmap);
                        com.nostra13.universalimageloader.utils.L.d("裁剪图片地址->" + imagePath);
                        uploadImage(imagePath, bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each image tap records its slot index before showing the source dialog, so the later
        // upload knows which preview and URL to fill.
        switch (v.getId()) {
            case R.id.iv_passport_inside:
                clickedImageIndex = 0;
                showImageTypeDialog();
                break;
            case R.id.iv_passport_handheld:
                clickedImageIndex = 1;
                showImageTypeDialog();
                break;
            case R.id.iv_passport_negative:
                clickedImageIndex = 2;
                showImageTypeDialog();
                break;
            case R.id.btn_confirm:
                // Required URLs are checked in display order, and the first blank one shows its
                // own toast and stops. ID cards need front, reverse and handheld; passports need
                // inside page and handheld.
                if (certType == 0) {
                    if (StringUtil.isBlank(insideImageUrl)) {
                        ToastUtil.show(context, getResources().getString(R.string.string_upload_idcard_positive));
                        return;
                    }
                    if (StringUtil.isBlank(negativeImageUrl)) {
                        ToastUtil.show(context, getResources().getString(R.string.string_upload_idcard_negative));
                        return;
                    }
                    if (StringUtil.isBlank(handheldImageUrl)) {
                        ToastUtil.show(context, getResources().getString(R.string.string_upload_idcard_handed));
                        return;
                    }
                } else {
                    if (StringUtil.isBlank(insideImageUrl)) {
                        ToastUtil.show(context, getResources().getString(R.string.string_upload_passport_inside));
                        return;
                    }
                    if (StringUtil.isBlank(handheldImageUrl)) {
                        ToastUtil.show(context, getResources().getString(R.string.string_upload_passport_hand));
                        return;
                    }
                }
                submitVerification();
            default:
                break;
        }
    }
}
