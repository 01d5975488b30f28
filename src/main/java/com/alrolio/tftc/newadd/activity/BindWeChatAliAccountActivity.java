/*
 * Lets the user bind a new WeChat or Alipay payment account, or edit one, from a name, an account,
 * a trade password and an uploaded QR code image. Tapping the QR area opens SelectPhotoActivity.
 * The picked image comes back through onActivityResult, is saved as crop.jpg and uploaded, and the
 * URL the server returns is kept in qrCodeUrl. Save checks the form, then posts to the update
 * endpoint when the intent carried a "data" record and to the create endpoint when it did not. A
 * successful post sets RESULT_OK and finishes the activity.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.BitmapSaver;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BindWeChatAliAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 selects WeChat and any other value selects Alipay; this one value picks the labels, the
     * hint and toast text, and the fpayid sent ("1" or "2").
     */
    private int payType;
    private EditText nameInput;
    private TextView typeLabel;
    private ImageView qrCodeImage;
    private RelativeLayout qrCodeLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private Button saveButton;
    /**
     * Replaced by a new TreeMap before every request, so the upload's map and the save payload
     * never share entries; keys are kept in sorted order.
     */
    private SortedMap<String, String> params;
    private String accountName;
    private String account;
    private String tradePassword;
    /**
     * Filled either from the existing record's fqrcodeaddress or from a successful upload; Save
     * refuses to post while it is blank.
     */
    private String qrCodeUrl;
    /**
     * The record passed in the "data" extra when editing; null means a fresh binding, which makes
     * Save call createPayment instead of updatePayment.
     */
    private Map<String, Object> payData;

    /**
     * Posts the image file with an empty parameter map behind a loading dialog. The preview bitmap
     * and the stored URL change only in onSuccess, so a failed upload keeps the previous image and
     * URL.
     */
    private void uploadQrCode(String imagePath, final Bitmap qrCode) {
        this.showLoading(R.string.string_loading);
        this.params = new TreeMap();
        HttpRequestHelper.uploadImage("/app/v1/user/upload", imagePath, this.params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                BindWeChatAliAccountActivity.this.dismissLoading();
                LoginRedirect.logoutForResult(BindWeChatAliAccountActivity.this.context, 1005);
            }

            @Override
            public void onFailure(String message) {
                BindWeChatAliAccountActivity.this.dismissLoading();
                ToastUtil.show(BindWeChatAliAccountActivity.this.context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                BindWeChatAliAccountActivity.this.dismissLoading();
                BindWeChatAliAccountActivity.this.qrCodeImage.setImageBitmap(qrCode);
                Map<String, Object> data = (Map)response.get("data");
                // The server URL overwrites any qrCodeUrl loaded from the existing record, so the
                // new image is what gets saved.
                BindWeChatAliAccountActivity.this.qrCodeUrl = data.get("url").toString();
            }
        });
    }

    private void initViews() {
        this.typeLabel = (TextView)this.findViewById(R.id.tv_bind_type);
        this.accountInput = (EditText)this.findViewById(R.id.et_bind_num);
        this.nameInput = (EditText)this.findViewById(R.id.et_name);
        this.passwordInput = (EditText)this.findViewById(R.id.et_trade_password);
        this.qrCodeImage = (ImageView)this.findViewById(R.id.iv_code);
        this.qrCodeLayout = (RelativeLayout)this.findViewById(R.id.rl_code);
        this.saveButton = (Button)this.findViewById(R.id.btn_save);
        // Must run after payType is read in initData, because the label and hint depend on it.
        if (this.payType == 0) {
            this.typeLabel.setText(R.string.text_account_wxstr);
            this.accountInput.setHint(R.string.text_account_wx);
        } else {
            this.typeLabel.setText(R.string.text_account_zfbstr);
            this.accountInput.setHint(R.string.text_account_zfb);
        }

        this.qrCodeLayout.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    /**
     * Sends the same fields as createPayment plus the existing record's fid and fstatus "0", and
     * posts them to the update endpoint instead of the create one.
     */
    private void updatePayment() {
        this.params = new TreeMap();
        this.params.put("fid", MapUtil.getStringOrEmpty(this.payData, "fid"));
        this.params.put("fname", this.accountName);
        if (this.payType == 0) {
            this.params.put("fpayid", "1");
        } else {
            this.params.put("fpayid", "2");
        }

        this.params.put("account", this.account);
        this.params.put("fstatus", "0");
        // The trade password goes through NumberUtil.identity and then PasswordEncoder.encode, and
        // only the result is sent.
        this.params.put("tradepass", PasswordEncoder.encode(NumberUtil.identity(tradePassword)));
        // The QR address is cut down by normalizeHkAddress before sending, here and in
        // createPayment alike.
        this.params.put("fqrcodeaddress", this.normalizeHkAddress());
        HttpRequestHelper.post("/app/v1/otc/updatePayment", this.params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(BindWeChatAliAccountActivity.this.context, 10005);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(BindWeChatAliAccountActivity.this.context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                ToastUtil.show(BindWeChatAliAccountActivity.this.context, BindWeChatAliAccountActivity.this.getResources().getString(R.string.string_update_success));
                // RESULT_OK tells the launching screen that the binding changed before this screen
                // closes.
                BindWeChatAliAccountActivity.this.setResult(RESULT_OK);
                BindWeChatAliAccountActivity.this.finish();
            }
        });
    }

    /**
     * Builds the payload from the fields read in onClick, so it is only reached after every
     * validation check has passed.
     */
    private void createPayment() {
        this.params = new TreeMap();
        this.params.put("fname", this.accountName);
        if (this.payType == 0) {
            this.params.put("fpayid", "1");
        } else {
            this.params.put("fpayid", "2");
        }

        this.params.put("account", this.account);
        this.params.put("tradepass", PasswordEncoder.encode(NumberUtil.identity(tradePassword)));
        this.params.put("fqrcodeaddress", this.normalizeHkAddress());
        HttpRequestHelper.post("/app/v1/otc/create_payment", this.params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(BindWeChatAliAccountActivity.this.context, 10005);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(BindWeChatAliAccountActivity.this.context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                ToastUtil.show(BindWeChatAliAccountActivity.this.context, BindWeChatAliAccountActivity.this.getResources().getString(R.string.string_bind_success));
                BindWeChatAliAccountActivity.this.setResult(RESULT_OK);
                BindWeChatAliAccountActivity.this.finish();
            }
        });
    }

    private String normalizeHkAddress() {
        // A limit of -1 keeps trailing empty pieces, so "a/hk" splits into ["a/", ""] and yields
        // "hk" rather than returning the URL whole.
        String[] items = this.qrCodeUrl.split("hk", -1);
        if (items.length < 2) {
            return this.qrCodeUrl;
        }
        StringBuilder newUrl = new StringBuilder();
        newUrl.append("hk");

        for(int i = 1; i < items.length; ++i) {
            if (i > 1) {
                newUrl.append("hk");
            }
            newUrl.append(items[i]);
        }

        return newUrl.toString();
    }

    /**
     * Must run after initViews because it writes into those views; the preview is loaded by Glide
     * from the stored URL, center-cropped and without animation.
     */
    private void fillPayData() {
        this.payData = (Map)this.getIntent().getSerializableExtra("data");
        if (this.payData != null) {
            this.nameInput.setText(MapUtil.getStringOrEmpty(this.payData, "fname"));
            this.accountInput.setText(MapUtil.getStringOrEmpty(this.payData, "faccount"));
            this.qrCodeUrl = MapUtil.getStringOrEmpty(this.payData, "fqrcodeaddress");
            RequestOptions options = (new RequestOptions()).centerCrop().dontAnimate();
            Glide.with(this.context).load(this.qrCodeUrl).apply(options).into(this.qrCodeImage);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing "type" extra defaults to 0, which is WeChat.
        this.payType = this.getIntent().getIntExtra("type", 0);
        if (this.payType == 0) {
            this.setActionBarTitle(this.getResources().getString(R.string.string_bind_wechat));
        } else {
            this.setActionBarTitle(this.getResources().getString(R.string.string_bind_alipay));
        }

        this.initViews();
        this.fillPayData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_wechat_ali;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when the QR area opens SelectPhotoActivity.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The picker returns the image location as a string extra, "imageUri", which is
                // parsed back into a Uri.
                Uri imagePath = Uri.parse(extras.getString("imageUri"));

                Bitmap qrCode = null;
                // try-with-resources closes the stream; on an IOException qrCode stays null and
                // the save and upload still go ahead.
                try (InputStream in = this.getContentResolver().openInputStream(imagePath)) {
                    qrCode = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The decoded bitmap is written to crop.jpg, that file is what gets uploaded, and
                // the same bitmap becomes the preview once the upload succeeds.
                String cropImagePath = BitmapSaver.saveBitmap(this, "crop.jpg", qrCode);
                com.nostra13.universalimageloader.utils.L.d("裁剪图片地址->" + cropImagePath);
                this.uploadQrCode(cropImagePath, qrCode);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_save:
                this.accountName = this.nameInput.getText().toString();
                this.account = this.accountInput.getText().toString();
                this.tradePassword = this.passwordInput.getText().toString();
                // Checks run in this order: name, account, trade password, QR URL. The first blank
                // one shows its toast and stops the save; an empty account shows the WeChat or
                // Alipay hint text as the message.
                if (StringUtil.isBlank(this.accountName)) {
                    ToastUtil.show(this.context, this.getResources().getString(R.string.string_please_input_name));
                    return;
                } else if (StringUtil.isBlank(this.account)) {
                    if (this.payType == 0) {
                        ToastUtil.show(this.context, this.getResources().getString(R.string.text_account_wx));
                    } else {
                        ToastUtil.show(this.context, this.getResources().getString(R.string.text_account_zfb));
                    }

                    return;
                } else if (StringUtil.isBlank(this.tradePassword)) {
                    ToastUtil.show(this.context, this.getResources().getString(R.string.string_please_input_tradepwd));
                    return;
                } else if (StringUtil.isBlank(this.qrCodeUrl)) {
                    ToastUtil.show(this.context, this.getResources().getString(R.string.string_upload_code_address));
                    return;
                } else {
                    // A record passed in the intent means an edit.
                    if (this.payData != null) {
                        this.updatePayment();
                    } else {
                        this.createPayment();
                    }

                    return;
                }
            case R.id.rl_code:
                // Opens the photo picker; its answer arrives in onActivityResult under request
                // code 100.
                intent.setClass(this.context, SelectPhotoActivity.class);
                this.startActivityForResult(intent, 100);
            default:
        }
    }
}
