/*
 * Shows one notice fetched by the intent's id extra and renders its HTML body as styled text
 * without an image getter. onCreate sets the layout and title bar, finds the views and only then
 * calls loadNotice, so the view fields are assigned before any callback runs. On a 200 response
 * the handler fills the title, update time and body and shows the content layout. A network error,
 * any other code or a JSON failure shows the no-message layout.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.ServerConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Notice_into_activity extends BaseActivity {

    private LinearLayout haveMessageLayout;
    private LinearLayout noMessageLayout;
    private TextView timeView;
    private TextView bodyView;
    private TextView titleView;
    private SortedMap<String, String> params;

    /**
     * Sends a GET with id as a body parameter. Cancellation is the only outcome that changes
     * neither layout.
     */
    public void loadNotice(String id){
        String wallUrl = ServerConfig.getApiUrl("/app/v2/notice/noticeDetail");
        params = new TreeMap<>();
        final RequestParams request = new RequestParams(wallUrl);
        request.addBodyParameter("id", id);

        Log.e("Notice_into_activity", "onSuccess: "+ request.toString());

        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("Notice_into_activity", "getlist: "+ "网络错误" + ex.toString());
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
                    Log.e("Notice_into_activity", "onSuccess: "+ request.toString());

                    JSONObject res = new JSONObject(s);
                    int code = res.getInt("code");
                    if (code==200){
                        JSONObject data = res.getJSONObject("data");
                        JSONObject farticle = data.getJSONObject("farticle");
                        // Each getString throws if its key is absent, which sends control to the
                        // catch, possibly after earlier fields have already been set on screen.
                        String ftitle = farticle.getString("ftitle");
                        titleView.setText(ftitle);
                        String updatetime = farticle.getString("fupdatetime");
                        // The time arrives as a string and is formatted by DateUtil.formatMillis.
                        timeView.setText(DateUtil.formatMillis(updatetime));
                        String fcontent = farticle.getString("fcontent");
                        // With no image getter passed, Html.fromHtml does not fetch the images
                        // referenced in the body.
                        bodyView.setText(Html.fromHtml(fcontent));
                        Log.e("Notice_into_activity", "结果: "+ s);
                        haveMessageLayout.setVisibility(View.VISIBLE);
                        noMessageLayout.setVisibility(View.GONE);

                    }else {
                        Log.e("Notice_into_activity", "getlist: "+s );
                        haveMessageLayout.setVisibility(View.GONE);
                        noMessageLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Notice_into_activity", "getlist: "+e.toString() );
                    haveMessageLayout.setVisibility(View.GONE);
                    noMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        setTitle(getResources().getString(R.string.text_notice));
        setBackButtonVisible(true);
        setContainerBackground(R.color.white);
        setTitleTextColor(R.color.black);
        setLogoResource(R.mipmap.arrow_back_left_crude);
        // The extra is passed to loadNotice unchanged and becomes the request's id parameter.
        String intent = getIntent().getStringExtra("id");

        bodyView = (TextView)findViewById(R.id.tv_body);
        timeView = (TextView)findViewById(R.id.tv_time);
        titleView = (TextView)findViewById(R.id.tv_title);
        haveMessageLayout = (LinearLayout) findViewById(R.id.ll_have_message);
        noMessageLayout = (LinearLayout)findViewById(R.id.ll_no_message);
        // Called last, so every view field the callbacks touch is already assigned.
        loadNotice(intent);

    }
}
