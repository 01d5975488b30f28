/*
 * Shows one news article chosen by the id in the launching intent. onCreate clears the views,
 * queues a Volley POST for that id on the shared request queue, and shows a loading indicator.
 * When the response has code 200, its msg field is parsed as a nested JSON string, and the title,
 * date, content and header image are filled in. Every path through the response or error listener
 * dismisses the indicator, and failures are shown as toasts through NetworkErrors.
 */
package com.alrolio.tftc.news.newsdetail;

import com.android.volley.Request;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.news.NetworkErrors;
import com.alrolio.tftc.util.ImageLoaderHelper;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {
	
	private Context context;
	
	private ImageView headImage;
	
	private TextView titleView;
	
	private TextView dateView;
	
	private TextView contentView;
	
	private int newsId;
	
	private boolean loaded = true;
	
	private String cacheKey = "CACHE_KEY_HOME_DATA";
	
	private JsonObjectRequest request;
	
	private String url;
	
	/**
	 * A TreeMap keeps the query keys sorted, so buildQueryString receives created before id.
	 */
	private SortedMap<String, String> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		super.setTitle((String) getResources().getText(R.string.news_detail_title));
		context = this;
		loaded = true;
		
		initViews();

	    // When the intent has no id extra, 0 is requested.
	    newsId = getIntent().getIntExtra("id", 0);
	    // Volley sends the request asynchronously, so showLoading runs before any listener can
	    // dismiss it.
	    BaseApplication.getRequestQueue().add(loadNews(newsId));
	    showLoading("");
	}
	
	private void initViews() {
		headImage = (ImageView) findViewById(R.id.home_fragment_head);
		titleView = (TextView) findViewById(R.id.home_fragment_title);
		dateView = (TextView) findViewById(R.id.home_fragment_date);
		contentView = (TextView) findViewById(R.id.home_fragment_content);
		
		// The text views start empty so no layout placeholder text shows before the response
		// arrives.
		titleView.setText("");
		dateView.setText("");
		contentView.setText("");
	}
	
	private JsonObjectRequest loadNews(int id) {
	    params = new TreeMap<String, String>();
	    params.put("id", NumberUtil.intToString(id));
	    params.put("created", NumberUtil.currentTimeSeconds());
	    // Both parameters travel in the URL's query string even though the method is POST.
	    url = ServerConfig.getInstance().getApiHost() + String.format("/app/v1/get_news.shtml?%s", NumberUtil.buildQueryString(params));
		
		// 1 = POST
		request = new JsonObjectRequest(
	            Request.Method.POST,
	            url,
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject response) {
	                	Log.d("TAG", response.toString());
	                	try {
							// A missing code field throws and goes to the catch block.
							int code = response.getInt("code");	
							// Any code other than 200 leaves the views empty and only dismisses
							// the loader.
							if (code == 200) {
								// msg holds the article as a JSON string, so it is parsed a second
								// time; a missing title, content, contentimg or date field throws.
								JSONObject jArry = new JSONObject(response.getString("msg"));								
								
								String title = jArry.getString("title");
								String content = jArry.getString("content");
								String contentImg = jArry.getString("contentimg");
								String date = jArry.getString("date");
								
								showDetail(title, content, contentImg, date);
							} 
							
							// Runs for any code, but is skipped if a field lookup above throws;
							// the catch block dismisses the loader in that case.
							dismissLoading();
						} catch (Exception e) {
							e.printStackTrace();
							dismissLoading();
							// Wrapping the exception in a ParseError makes showVolleyError fall
							// through to code 31, the generic error message.
							NetworkErrors.showVolleyError(context, new ParseError(e));
						}	              
	                }
	            }, 
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	// Network, timeout, server and auth failures come here, and the loader is
	                	// dismissed before the toast is shown.
	                	dismissLoading();
	                	NetworkErrors.showVolleyError(context, error);
	                }
	            }
			);
		
		// The retry policy is applied before the request is returned and queued, so each load
		// makes a single 30-second attempt.
		NetworkErrors.setRetryPolicy(request);
		return request;
	}
	
	
	private void showDetail(String title, String content, String contentImg, String date) {
		titleView.setText(title);
		dateView.setText(date);
	    contentView.setText(content);
		// The detail placeholder image shows until the content image has loaded, or stays if
		// loading fails.
		ImageLoaderHelper.displayImage(context, contentImg, headImage, R.mipmap.icon_news_default_detali);
	}
}
