/*
 * Collects an appeal against an order: the user picks one of five appeal types, types a reason,
 * attaches up to five images and submits them to the server. Tapping a grid cell opens the photo
 * picker, and its result is decoded in onActivityResult, saved to a file and uploaded. Only a
 * successful upload writes the bitmap and the returned URL into two parallel lists at the same
 * index. On submit, the URLs are joined with commas and posted with the order id, type and reason;
 * response code 200 opens the appeal detail screen and closes this one.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.ImageFilterAdapter;
import com.alrolio.tftc.newadd.utils.FullyGridLayoutManager;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.BitmapSaver;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class Otc_create_appeal_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The five appeal-type buttons; onClick highlights exactly one of them at a time and greys the
     * rest.
     */
    private TextView appealStatus0, appealStatus1, appealStatus2, appealStatus3, appealStatus4;
    private EditText appealString;
    /**
     * Rebuilt as a new TreeMap before each request, so keys from an earlier request never carry
     * over; TreeMap keeps the keys in sorted order.
     */
    private SortedMap<String, String> params;
    private TextView otcOrderAppeal;
    /**
     * Type code "0" to "4", set by whichever type button was tapped last and sent as ftype. It
     * starts as "0", so the blank check on submit passes even before any button is tapped.
     */
    private String appealType = "0";
    /**
     * Order id read from the launching intent's "fid" extra; it is sent as forderid and forwarded
     * to the detail screen.
     */
    private String fid = "";
    private String createAppealUrl = "";
    private RecyclerView recyclerView;
    /**
     * Upper bound given to the adapter, and also the list size at which an upload replaces an
     * image instead of adding one.
     */
    private int maxImageCount = 5;
    private ImageFilterAdapter adapter;
    /**
     * Grid position of the last tapped cell; it is set before the picker opens and read later when
     * the upload succeeds.
     */
    private int selectedPosition;
    /**
     * Bitmaps shown in the grid. They stay index-aligned with url_s because both lists are changed
     * with the same index rules in the same callback.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Server URLs of the uploaded images, in grid order, joined into one string at submit.
     */
    private List<String> url_s = new ArrayList<>();

    private ImageFilterAdapter.ImageActions adapterListener = new ImageFilterAdapter.ImageActions() {
    };

    //上传图片
    private void uploadImage(String fileAddress, final Bitmap bitmap) {
        // Sends the saved image file to the upload endpoint with no extra parameters. The lists
        // and the grid change only in onSuccess, so a failed or unauthorized upload leaves them as
        // they were.
        showLoading(R.string.string_loading);

        params = new TreeMap<>();
        HttpRequestHelper.uploadImageWithState("/app/v1/otc/upload", fileAddress, params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                dismissLoading();
                //将bitmap添加进集合
                if (bitmaps.size() == maxImageCount) {
                    // With five images already held, selectedPosition is used directly as the list
                    // index; tapping position 3 replaces the fourth bitmap.
                    bitmaps.remove(selectedPosition);
                    bitmaps.add(selectedPosition, bitmap);
                } else {
                    // Below the limit, position 0 appends a new bitmap and any other position p
                    // replaces index p - 1. For example, with two images, tapping position 2
                    // replaces the bitmap at index 1.
                    if (selectedPosition == 0) {
                        bitmaps.add(bitmap);
                    } else {
                        bitmaps.remove(selectedPosition - 1);
                        bitmaps.add(selectedPosition - 1, bitmap);//重复代码有时间优化
                    }

                }
                // The URL list applies the same index rules as the bitmaps, so each URL stays at
                // the index of its bitmap.
                if (url_s.size() == maxImageCount) {
                    url_s.remove(selectedPosition);
                    url_s.add(selectedPosition, MapUtil.getStringOrEmpty(result, "url"));
                } else {
                    if (selectedPosition == 0) {
                        url_s.add(MapUtil.getStringOrEmpty(result, "url"));
                    } else {
                        url_s.remove(selectedPosition - 1);
                        url_s.add(selectedPosition - 1, MapUtil.getStringOrEmpty(result, "url"));//重复代码有时间优化
                    }

                }
                // Redraws the grid after both lists are updated.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String responseStr) {
                dismissLoading();
                // Shows the server's failure text as a toast.
                ToastUtil.show(Otc_create_appeal_Activity.this.context, responseStr);
            }

            @Override
            public void onUnauthorized() {
                dismissLoading();
                // On an expired session, leaves through the login redirect with request code 1005;
                // onActivityResult here acts only on 1000.
                LoginRedirect.logoutForResult(Otc_create_appeal_Activity.this.context, 1005);
            }
        });
    }

    private void initImageGrid() {
        // Three-column vertical grid. Nested scrolling is turned off below so the RecyclerView
        // does not scroll separately from its parent.
        FullyGridLayoutManager gridManager = new FullyGridLayoutManager(Otc_create_appeal_Activity.this, 3,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridManager);
        adapter = new ImageFilterAdapter(Otc_create_appeal_Activity.this, adapterListener);
        // The adapter receives the bitmap list and the five-image limit.
        adapter.setBitmaps(this.bitmaps);
        adapter.setMaxCount(maxImageCount);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.setClickListener(new ImageFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                //记录当前被点击的图片的位置
                selectedPosition = position;
                Intent intent = new Intent(context, SelectPhotoActivity.class);
                // Request code 1000 is the one onActivityResult checks for to pick up the chosen
                // image.
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_create_appeal;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Binds the views, wires the five type buttons to onClick and the submit button to its
        // handler, reads the order id, and builds the image grid last.
        setActionBarTitleRes(R.string.text_otc_order_appeal);
        appealStatus0 = (TextView) findViewById(R.id.appeal_status0);
        appealStatus1 = (TextView) findViewById(R.id.appeal_status1);
        appealStatus2 = (TextView) findViewById(R.id.appeal_status2);
        appealStatus3 = (TextView) findViewById(R.id.appeal_status3);
        appealStatus4 = (TextView) findViewById(R.id.appeal_status4);
        appealString = (EditText) findViewById(R.id.appeal_string);
        otcOrderAppeal = (TextView) findViewById(R.id.otc_order_appeal);
        appealStatus0.setOnClickListener(this);
        appealStatus1.setOnClickListener(this);
        appealStatus2.setOnClickListener(this);
        appealStatus3.setOnClickListener(this);
        appealStatus4.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        //获取订单id
        fid = getIntent().getStringExtra("fid");
        //提交申诉
        otcOrderAppeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is checked in this order: a type is set, at least one image is held,
                // and then submitAppeal checks the reason text.
                if (StringUtil.isBlank(appealType)) {
                    Toast.makeText(Otc_create_appeal_Activity.this, getResources().getString(R.string.string_please_select_type), Toast.LENGTH_SHORT).show();
                } else {
                    if (bitmaps.size() == 0) {
                        Toast.makeText(Otc_create_appeal_Activity.this, getResources().getString(R.string.string_please_update_phone), Toast.LENGTH_SHORT).show();
                    } else {
                        StringBuilder stringBuilderFileName = new StringBuilder();
                        // Joins the URLs with commas and no trailing comma: ["a","b","c"] becomes
                        // "a,b,c", and a single URL is used alone.
                        if (url_s.size() == 1) {
                            stringBuilderFileName.append(url_s.get(0));
                        } else {
                            for (int i = 0; i < url_s.size(); i++) {
                                if (i == url_s.size() - 1) {
                                    stringBuilderFileName.append(url_s.get(i));
                                } else {
                                    stringBuilderFileName.append(url_s.get(i));
                                    stringBuilderFileName.append(",");
                                }
                            }
                        }
                        // Appending "" turns the builder into the String that submitAppeal
                        // expects.
                        submitAppeal(stringBuilderFileName + "");
                    }
                }
            }
        });
        // The grid has to be set up here, because the upload success path calls
        // adapter.notifyDataSetChanged once images are picked.
        initImageGrid();
    }

    //提交申诉
    public void submitAppeal(String url) {
        //拼接接口地址
        createAppealUrl = ServerConfig.getApiUrl("/app/v1/createAppeal");
        // Reads the reason text; a blank reason stops with a toast and no request is sent.
        String appealStringInput = appealString.getText().toString();
        if (StringUtil.isBlank(appealStringInput)) {
            Toast.makeText(Otc_create_appeal_Activity.this, getResources().getString(R.string.string_input_reason), Toast.LENGTH_SHORT).show();
        } else {
            // Four fields go to the server: order id, type code, reason text and the comma-joined
            // image URLs.
            params = new TreeMap<>();
            params.put("forderid", fid);
            params.put("ftype", appealType);
            params.put("fappealdes", appealStringInput);
            params.put("imageAdd", url);
            HttpRequestHelper.post("/app/v1/createAppeal", params, new ApiCallback() {
                @Override
                public void onUnauthorized() {

                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    try {
                        // Wraps the result map in a JSONObject to read "code" as an int; only 200
                        // leads to any action.
                        JSONObject jsonObject = new JSONObject((Map) result);
                        int code = jsonObject.getInt("code");
                        if (200 == code) {
                            //跳转到申诉详情
                            Intent intent = new Intent(Otc_create_appeal_Activity.this, Otc_ad_appeal_Activity.class);
                            // Passes the same order id to the detail screen, reports RESULT_OK to
                            // the caller, and finishes so this form leaves the back stack.
                            intent.putExtra("fid", fid);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(String responseCallback) {
                    // Shows the server's failure text as a toast.
                    ToastUtil.show(Otc_create_appeal_Activity.this.context, responseCallback);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code with RESULT_OK; a cancelled pick changes nothing.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The picker returns the chosen image's URI as a string under "imageUri", which is
                // parsed and opened through the content resolver.
                String imagePath = bundle.getString("imageUri");

                Uri uri = Uri.parse(imagePath);
                Bitmap bitmap = null;
                // Try-with-resources closes the stream after decoding; on an IOException the
                // bitmap stays null.
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //获取图片的截图地址
                String fileAddress = BitmapSaver.saveBitmap(this, "crop.jpg", bitmap);
                // The saved file path is what gets uploaded, while the decoded bitmap is what the
                // grid shows after success.
                com.nostra13.universalimageloader.utils.L.d("裁剪图片地址->" + fileAddress);

                //调用接口上传图片
                uploadImage(fileAddress, bitmap);

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch gives the tapped button the blue shape and white text, resets the other four
        // to the grey input shape, and sets appealType to the matching code; tapping
        // appeal_status2 sets "2".
        if (view.getId() == R.id.appeal_status0) {
            appealStatus0.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
            appealStatus0.setTextColor(getResources().getColor(R.color.white));

            appealStatus1.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus1.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus2.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus2.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus3.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus3.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus4.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus4.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealType = "0";
        }
        // Same pattern for the second type button, which sets appealType to "1".
        if (view.getId() == R.id.appeal_status1) {
            appealStatus0.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus0.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus1.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
            appealStatus1.setTextColor(getResources().getColor(R.color.white));

            appealStatus2.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus2.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus3.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus3.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus4.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus4.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealType = "1";
        }
        // Same pattern for the third type button, which sets appealType to "2".
        if (view.getId() == R.id.appeal_status2) {
            appealStatus0.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus0.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus1.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus1.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus2.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
            appealStatus2.setTextColor(getResources().getColor(R.color.white));

            appealStatus3.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus3.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus4.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus4.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealType = "2";
        }
        // Same pattern for the fourth type button, which sets appealType to "3".
        if (view.getId() == R.id.appeal_status3) {
            appealStatus0.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus0.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus1.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus1.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus2.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus2.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus3.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
            appealStatus3.setTextColor(getResources().getColor(R.color.white));

            appealStatus4.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus4.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealType = "3";
        }
        // Same pattern for the fifth type button, which sets appealType to "4"; a view id matching
        // none of the five branches changes nothing.
        if (view.getId() == R.id.appeal_status4) {
            appealStatus0.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus0.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus1.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus1.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus2.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus2.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus3.setBackground(getResources().getDrawable(R.drawable.shape_input_trade_pwd));
            appealStatus3.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));

            appealStatus4.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
            appealStatus4.setTextColor(getResources().getColor(R.color.white));

            appealType = "4";
        }


    }
}
