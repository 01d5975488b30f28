/*
 * Shows one notice, fetched by the id passed in the launching intent, and renders its HTML body
 * with inline images. The base class drives the screen through getLayoutId and initData, and
 * initData calls initViews, which sends the request and looks up the views. The response handler
 * fills the title, time and body and shows the content layout. A network error, a non-200 code or
 * a JSON failure shows the no-message layout instead. Images in the body are fetched
 * asynchronously by HtmlImageGetter into ImageDrawable placeholders, which draw nothing until
 * their bitmap arrives.
 */
package com.alrolio.tftc.newadd.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoticeDetailActivity extends BaseActivity {
    private TextView timeView;
    private TextView bodyView;
    private TextView titleView;
    private SortedMap<String, String> params;
    private LinearLayout haveMessageLayout;
    private LinearLayout noMessageLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();

    }

    private void initViews() {
        setActionBarTitleRes(R.string.text_notice);
        // The request is sent before the views below are looked up; the handler reads those fields
        // only when a response or error arrives.
        loadDetail(getIntent().getStringExtra("id"));
        bodyView = (TextView)findViewById(R.id.tv_body);
        timeView = (TextView)findViewById(R.id.tv_time);
        titleView = (TextView)findViewById(R.id.tv_title);
        haveMessageLayout = (LinearLayout) findViewById(R.id.ll_have_message);
        noMessageLayout = (LinearLayout)findViewById(R.id.ll_no_message);

    }

    /**
     * Fetches a notice by id with the id as a body parameter of a GET. Every outcome except
     * cancellation ends by showing exactly one of the content and no-message layouts; cancellation
     * changes neither.
     */
    public void loadDetail(String id){
        String wallUrl = ServerConfig.getApiUrl("/app/v2/notice/noticeDetail");
        params = new TreeMap<>();
        final RequestParams request = new RequestParams(wallUrl);
        request.addBodyParameter("id", id);

        Log.e("NoticeDetailActivity", "onSuccess: "+ request.toString());

        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("NoticeDetailActivity", "getlist: "+ "网络错误" + ex.toString());
                haveMessageLayout.setVisibility(View.GONE);
                noMessageLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    Log.e("NoticeDetailActivity", "onSuccess: "+ request.toString());

                    JSONObject res = new JSONObject(s);
                    int code = res.getInt("code");
                    if (code==200){
                        JSONObject data = res.getJSONObject("data");
                        JSONObject farticle = data.getJSONObject("farticle");
                        // getString throws JSONException when a key is missing, so a notice
                        // without a title, time or body falls into the catch and shows the
                        // no-message layout, even if earlier fields were already set.
                        String ftitle = farticle.getString("ftitle");
                        titleView.setText(ftitle);
                        String updatetime = farticle.getString("fupdatetime");
                        // fupdatetime is read as a string and handed to DateUtil.formatMillis for
                        // display.
                        timeView.setText(DateUtil.formatMillis(updatetime));
                        String fcontent = farticle.getString("fcontent");

                        ImageLoader imageLoader = ImageLoader.getInstance();
                        // The image loader is initialized before the body is parsed, because
                        // Html.fromHtml calls htmlImageGetter for each img tag while it parses,
                        // and that starts image loads.
                        imageLoader.init(ImageLoaderConfiguration.createDefault(NoticeDetailActivity.this));

                        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(bodyView);

                        // The tag handler is null, so only the tags that Html supports itself are
                        // styled, and each img tag goes through htmlImageGetter.
                        bodyView.setText(Html.fromHtml(fcontent, htmlImageGetter, null));

                        Log.e("NoticeDetailActivity", "结果: "+ s);
                        haveMessageLayout.setVisibility(View.VISIBLE);
                        noMessageLayout.setVisibility(View.GONE);

                    }else {
                        Log.e("NoticeDetailActivity", "getlist: "+s );
                        haveMessageLayout.setVisibility(View.GONE);
                        noMessageLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("NoticeDetailActivity", "getlist: "+e.toString() );
                    haveMessageLayout.setVisibility(View.GONE);
                    noMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Supplies a placeholder drawable for each img tag and fills it in once Universal Image Loader
     * delivers the bitmap.
     */
    class HtmlImageGetter implements Html.ImageGetter {

        TextView textView;

        public HtmlImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String url) {
            // Returned at once with empty bounds, so the image takes no space in the text until
            // its load completes.
            final ImageDrawable drawable = new ImageDrawable();
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        drawable.bitmap = loadedImage;
                        // The bounds take the bitmap's own pixel size with no scaling to the
                        // view's width; a 300x200 image occupies 300x200.
                        drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                        textView.invalidate();
                        // Setting the same text again makes the TextView lay out its spans anew,
                        // so the new bounds take effect; invalidate alone only redraws.
                        textView.setText(textView.getText());
                    }
                });
            return drawable;
        }
    }

    /**
     * A placeholder whose bitmap field is filled in later by HtmlImageGetter; draw paints the
     * bitmap at the canvas origin and paints nothing while the bitmap is null.
     */
    class ImageDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
