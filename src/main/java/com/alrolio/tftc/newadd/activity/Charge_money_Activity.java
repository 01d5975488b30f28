/*
 * Shows the deposit address for one coin as text and as a QR code generated on the device,
 * together with a memo for XRP, EOS, BTS and XLM and the minimum deposit amount. Both the address
 * and the minimum come from the server, keyed by coinId. Tapping the title opens a coin list, and
 * the chosen coin reloads both. The address and the memo can be copied to the clipboard. The QR
 * image can be saved to storage, asking through EasyPermissions for storage access on Android M
 * and later.
 */
package com.alrolio.tftc.newadd.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.AssetRecord;
import com.alrolio.tftc.newadd.utils.ImageSaver;
import com.alrolio.tftc.newadd.utils.QrCodeUtils;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Charge_money_Activity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    /**
     * Set at the start of initViews and used by the network callbacks and the permission check.
     */
    private Context activityContext;
    TextView addressView;
    TextView memoView;
    TextView memoCopyView;
    TextView minChargeView;
    TextView copyAddressView;
    TextView saveImageView;
    ImageView qrImageView;
    /**
     * Comes first from the "coinid" extra and is replaced when another coin is picked; both
     * requests send it as "coinid".
     */
    String coinId;
    LinearLayout memoLayout;
    private ArrayList<AssetRecord> coinTypes = new ArrayList<>();
    private String address;
    private SortedMap<String, String> params;
    /**
     * Stays null until an address has loaded, and Save is refused while it is null.
     */
    private Bitmap qrBitmap = null;

    /**
     * Reports success or failure with a toast, based on the boolean from ImageSaver.saveImage.
     */
    private void saveQrImage(Bitmap bitmap) {
        boolean isSaved = ImageSaver.saveImage(activityContext, bitmap);
        if (isSaved) {
            ToastUtil.show(activityContext, "保存图片成功");
        } else {
            ToastUtil.show(activityContext, "保存图片失败，请稍后重试");
        }
    }

    private void initViews() {
        String coinName = this.getIntent().getStringExtra("coinname");
        coinId = this.getIntent().getStringExtra("coinid");
        activityContext = this;
        saveImageView = (TextView) findViewById(R.id.tv_save_img);
        saveImageView.setOnClickListener(this);
        copyAddressView = (TextView) findViewById(R.id.tv_clip_address);
        copyAddressView.setOnClickListener(this);
        qrImageView = (ImageView) findViewById(R.id.iv_qr_img);
        addressView = (TextView) findViewById(R.id.charge_coin_address);
        memoView = (TextView) findViewById(R.id.charge_memo);
        memoCopyView = (TextView) findViewById(R.id.tv_charge_memo);
        memoCopyView.setOnClickListener(this);
        memoLayout = (LinearLayout) findViewById(R.id.memo_div);
        minChargeView = (TextView) findViewById(R.id.text_min_charge);
        ll_title.setOnClickListener(this);

        // Only these four coins show the memo row; every other coin leaves the layout's own
        // visibility as it is.
        if (coinName.equals("XRP") || coinName.equals("EOS") || coinName.equals("BTS") || coinName.equals("XLM")) {
            memoLayout.setVisibility(View.VISIBLE);
        }

        this.setActionBarTitle(coinName + this.getResources().getString(R.string.trade_charge));
        this.setTitleImageVisible(true);
        // Both requests start together and each rebuilds the shared params map before posting.
        this.loadAddress(coinId);
        this.loadMinCharge();
    }


    /**
     * Fills the minimum-deposit notice from data.userSetting.rechargeMin. An unauthorized reply
     * does nothing here, so the logout comes only from loadAddress.
     */
    private void loadMinCharge() {
        params = new TreeMap();
        params.put("coinid", coinId);
        HttpRequestHelper.post("/app/v1/getUserSetting", params, new ApiCallback() {

            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(activityContext, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Map<String, Object> data = (Map) response.get("data");
                Map<String, Object> userSetting = (Map) data.get("userSetting");
                // An absent rechargeMin shows as an empty value inside the fixed sentence.
                minChargeView.setText("1.最小充值金额：" + MapUtil.getStringOrEmpty(userSetting, "rechargeMin") + ",小于最小金额的充值将不会上账且无法赎回");
            }
        });
    }

    /**
     * 检查sd卡读取权限
     */
    private void checkStoragePermission() {

        // Below Android M the storage permissions are granted at install, so the image is saved
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activityContext, perms)) {
                saveQrImage(qrBitmap);
            } else {
                // Uses request code 10; the answer reaches onPermissionsGranted or
                // onPermissionsDenied through onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this, "保存图片需要读取sd卡的权限", 10, perms);
            }
        } else {
            saveQrImage(qrBitmap);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("Charge_money_Activity", "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The save the user asked for continues once access is granted.
        saveQrImage(qrBitmap);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("Charge_money_Activity", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // A plain denial only logs; the settings dialog opens only after a permanent denial.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 复制到粘贴板
     */
    public void copyToClipboard(Context context, String content) {
        // Always shows the copy_address toast, whether the address or the memo was copied.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text copy", content);
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(this, this.getResources().getString(R.string.copy_address));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        this.initViews();
    }

    /**
     * Fills the address, memo and QR code; the address is read from "fadderess" and the memo from
     * "fuid" in the response data.
     */
    public void loadAddress(String coinId) {
        params = new TreeMap();
        params.put("coinid", coinId);
        HttpRequestHelper.post("/app/v1/GetVCAddress", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(activityContext, 10005);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(activityContext, message);
                // Clears the texts and shows the error image, but qrBitmap keeps any QR from an
                // earlier coin.
                addressView.setText("");
                memoView.setText("");
                qrImageView.setImageResource(R.mipmap.img_error);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Map<String, Object> data = (Map<String, Object>) response.get("data");
                address = MapUtil.getStringOrEmpty(data, "fadderess");
                // The QR bitmap is built on the device from the address string, and the same
                // bitmap is kept for saving.
                Bitmap bitmap = QrCodeUtils.createQrCode(address, 500);
                qrImageView.setImageBitmap(bitmap);
                qrBitmap = bitmap;
                addressView.setText(address);
                memoView.setText(MapUtil.getStringOrEmpty(data, "fuid"));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_money;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with request code 16061 tries the save again without checking the permission
        // first.
        if (requestCode == 16061) {
            Log.i("Charge_money_Activity", "onPermissionsDenied:------>自定义设置授权后返回APP");
            saveQrImage(qrBitmap);
        }
        // 1000 matches the coin picker opened from the title; the data returned must carry
        // "coinname" and "coinid".
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String coinName = data.getStringExtra("coinname");
            coinId = data.getStringExtra("coinid");

            this.setTitleText(coinName + this.getResources().getString(R.string.trade_charge));
            // Unlike initViews, this sets the memo row in both directions, so switching from XRP
            // to another coin hides it again.
            memoLayout.setVisibility(coinName.equals("XRP") || coinName.equals("EOS") || coinName.equals("BTS") || coinName.equals("XLM") ? View.VISIBLE : View.GONE);
            this.loadAddress(coinId);
            this.loadMinCharge();
        }

    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs, but a view has only one id, so at most
        // one branch runs.
        if (v.getId() == R.id.tv_clip_address) {
            copyToClipboard(this, addressView.getText().toString());
        }
        if (v.getId() == R.id.tv_save_img) {

            if (qrBitmap == null) {
                ToastUtil.show(this, "暂无二维码");
            } else {
                checkStoragePermission();
            }
        }
        if (v.getId() == R.id.tv_charge_memo) {
            copyToClipboard(this, memoView.getText().toString());
        }
        if (v.getId() == R.id.ll_title) {
            Intent intent = new Intent(activityContext, All_Coin_Type_Activity.class);
            // Type 1 is passed to the coin list, and its result comes back under request code
            // 1000.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to EasyPermissions, which calls the granted or denied callback
        // above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
