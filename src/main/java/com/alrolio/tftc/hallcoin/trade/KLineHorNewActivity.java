/*
 * Shows a candlestick chart with MA5 and MA10 lines above a volume bar chart for one coin, loaded
 * from the server for one of seven periods. onCreate reads the intent extras and calls initViews,
 * which binds views, applies the language, maps the period to an interval and configures both
 * charts; configuring the volume chart starts the first load. The request callback rebuilds
 * candleData and volumeData in step and posts to the handler, which dismisses the dialog and
 * refreshes both charts. Touch and cursor listeners mirror each chart's crosshair and visible
 * window onto the other, and the scale button and back key return locate and period to the caller.
 */
package com.alrolio.tftc.hallcoin.trade;

import com.android.volley.Request;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.limc.androidcharts.XXViews.XXMAColoredSlipStickChart;
import cn.limc.androidcharts.XXViews.XXMASlipCandleStickChart;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.event.OnTouchGestureListener;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.view.SegmentControl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLineHorNewActivity extends Activity implements View.OnClickListener {
	/**
	 * Falling and rising colors are shared by the candle sticks and the volume bars, so a bar
	 * always matches its candle's direction color.
	 */
	private static final int colorNegative = Color.argb(255, 205, 41, 51);// 跌
	private static final int colorPositive = Color.argb(255, 41, 232, 122);// 涨
	private static final int colorBackground = Color.argb(255, 44, 40, 52);
	/**
	 * The MA5 and MA10 line colors are the same values as the "#00ffff" and "#ff00ff" font colors
	 * used in the volume title HTML.
	 */
	private static final int colorMa5 = Color.argb(255, 0, 255, 255);
	private static final int colorMa10 = Color.argb(255, 255, 0, 255);
	private Context context;
	private XXMASlipCandleStickChart candleChart;
	private XXMAColoredSlipStickChart volumeChart;
	private SegmentControl segmentControl;
	private TextView titleOpen;
	private TextView titleHigh;
	private TextView titleLow;
	private TextView titleClose;
	private TextView volumeTitle;
	private TextView dateTab1;
	private View dateIndicator1;
	private TextView dateTab2;
	private View dateIndicator2;
	private TextView dateTab3;
	private View dateIndicator3;
	private TextView dateTab4;
	private View dateIndicator4;
	private TextView dateTab5;
	private View dateIndicator5;
	private TextView dateTab6;
	private View dateIndicator6;
	private TextView dateTab7;
	private View dateIndicator7;
	private ImageView scaleButton;
	/**
	 * Read from the "coinid" extra and sent as the symbol parameter of every K-line request.
	 */
	private int coinId;
	private String coinName;
	private int marketType;
	/**
	 * Rebuilt on each requestKLine call, together with params and request, so they always describe
	 * the most recent request.
	 */
	private String requestUrl;
	private SortedMap<String, String> params;
	private JsonObjectRequest request;
	   /**
	    * Last raw touch coordinates from either chart; updateTouchInfo replays them as a
	    * touchDown, so before any touch it replays (0, 0).
	    */
	   private float touchX=0;
	    private float touchY=0;
	    /**
	     * Comes from the "getLocate" extra and is returned to the caller under the "index" key; it
	     * is also the index used for the MA values in the first header fill.
	     */
	    private int locate=0;
	    private int index=0;
	/**
	 * Parallel lists: the response parser adds exactly one candle and one volume bar per row, so
	 * index i in one always matches index i in the other. The touched-index listeners rely on
	 * this.
	 */
	private List<IStickEntity> candleData;
	private List<IStickEntity> volumeData;
	private LoadingDialog loadingDialog = null;
	/**
	 * Counts refreshes with at least two rows, so the header is filled from updateTouchInfo only
	 * on the first of them.
	 */
	private int loadCount = 0;
	private String codeFiveMinute = "005";
	private String codeHour = "060";
	private String codeDay = "100";
	private String codeWeek = "200";
	/**
	 * Seconds per bar, sent as the step parameter; initialised for the five-minute period and
	 * overwritten by initViews or onClick for periods 1 to 7.
	 */
	private String intervalSeconds = "300";
	private String periodCode = codeFiveMinute;
	/**
	 * Period number 1 to 7 matching the seven date tabs; it is replaced by the "check" extra in
	 * onCreate and returned to the caller under the same key.
	 */
	private int period = 2;
	/**
	 * Prices and volumes are multiplied by 100 while parsing, and MA and volume values are divided
	 * by 100 again before display, so 1.2345 is stored as 123.45.
	 */
	private int priceScale = 100;

	/**
	 * Shared by both charts, so a gesture on either chart is replayed on both and the crosshair
	 * stays in the same place on each.
	 */
	private OnTouchGestureListener touchListener = new OnTouchGestureListener() {
		/**
		 * [cn]当触摸时(手指按下时),点状交叉线显示<br/>
		 * [en]When touch on screen (finger on),point across lines show
		 */
		@Override
		public void onTouchDown(cn.limc.androidcharts.event.ITouchable v, MotionEvent e) {

			// The superclass call runs first so the gesture keeps its own handling before the
			// charts are driven directly.
			super.onTouchDown(v, e);
			candleChart
					.touchDown(new PointF(e.getX(), e.getY()));
			volumeChart
					.touchDown(new PointF(e.getX(), e.getY()));

			// Saved so updateTouchInfo can replay the last touch position after a data refresh.
			touchX = e.getX();
			touchY = e.getY();
		}

		/**
		 * [cn]当移动时(手指按下时),点状交叉线显示<br/>
		 * [en]When moving on screen(finger on),point across lines show
		 */
		@Override
		public void onTouchMoved(cn.limc.androidcharts.event.ITouchable v, MotionEvent e) {
			super.onTouchMoved(v, e);
			candleChart.touchMoved(new PointF(
					e.getX(), e.getY()));
			volumeChart.touchMoved(new PointF(
					e.getX(), e.getY()));
			touchX = e.getX();
			touchY = e.getY();
		}

		/**
		 * [cn]当触摸完成时(手指抬起时),点状交叉线影藏<br/>
		 * [en]
		 * When touch on screen finished(finger up),point across lines
		 * hide
		 */
		@Override
		public void onTouchUp(cn.limc.androidcharts.event.ITouchable v, MotionEvent e) {
			super.onTouchUp(v, e);
			candleChart.touchUp(new PointF(
					e.getX(), e.getY()));
			volumeChart.touchUp(new PointF(
					e.getX(), e.getY()));
			touchX = e.getX();
			touchY = e.getY();
		}

	};
	/**
	 * Built on the main thread, so its messages, and the chart updates they trigger, run on the UI
	 * thread. The request callback sends what = 1; both handled codes dismiss the loading dialog
	 * and then redraw.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 1 and 111 reach the refresh below; any other code returns early and leaves the
			// dialog and charts untouched.
			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 111:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				return;
			}
			// refresh candle chart
			updateCandleChart();

			// refresh volume chart
			updateVolumeChart();
		}
	};

	/**
	 * 请求K线数据，结果通过 handler 回传
	 */
	private JsonObjectRequest requestKLine(final android.os.Handler handler,
			String step, int symbol) {
		// A TreeMap keeps the keys sorted, so step comes before symbol whenever the map is walked
		// in order.
		params = new TreeMap<String, String>();
		params.put("step", NumberUtil.identity(
				step));
		params.put("symbol",
				NumberUtil.identity(symbol + ""));

		ServerConfig.getInstance();
		// The parameters go into the URL query string even though the request is sent as POST with
		// no JSON body.
		requestUrl = ServerConfig.getApiUrl(String.format(
				"/app/v1/getKLine.shtml?%s", NumberUtil.buildQueryString(params)));

		// Volley delivers the listener callbacks on the main thread, so the lists shared with the
		// charts are cleared and refilled there.
		request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, requestUrl,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(
							JSONObject response) {
						LogUtil.debug(
								"getkdata",
								response.toString());
						try {
							Message message = handler
									.obtainMessage();
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("code",
									response.getInt("code"));
							// Only code 200 clears and rebuilds the lists; with any other code the
							// message is still sent, so the charts redraw with the data they
							// already held.
							if (bundle.getInt("code") == 200) {
								// Both lists are cleared together so they stay the same length as
								// the rows are added below.
								candleData.clear();
								volumeData.clear();
								String data = response
										.getString("data");
								// The data field is a JSON array in text form, parsed again here.
								// An empty array leaves both lists empty, which updateVolumeChart
								// treats as fewer than two rows.
								final JSONArray jsonArray = new JSONArray(
										data);

								if (jsonArray != null
										&& jsonArray
												.length() != 0) {
									double open;
									double close;
									double high;
									double low;
									double volume;
									long date;
									for (int i = 0; i < jsonArray
											.length(); i++) {
										String objectstr = jsonArray
												.get(i)
												.toString();
										JSONArray jsonarray = jsonArray
												.getJSONArray(i);
										// Each row is read by position: 0 time in milliseconds, 1
										// open, 2 high, 3 low, 4 close, 5 volume. For example, a
										// row with open "1.2345" gives 123.45 after scaling.
										open = toDouble(""
												+ jsonarray
														.get(1))
												* priceScale;
										high = toDouble(""
												+ jsonarray
														.get(2))
												* priceScale;
										low = Double
												.parseDouble(""
														+ jsonarray
																.get(3))
												* priceScale;
										close = toDouble(""
												+ jsonarray
														.get(4))
												* priceScale;
										volume = Double
												.parseDouble(""
														+ jsonarray
																.get(5))
												* priceScale;
										// Integer division turns milliseconds into whole seconds,
										// so 5999 becomes 5.
										date = Long.parseLong(""
												+ jsonarray
														.get(0))
												/ 1000;
										// The OHLC entity parses positions 1 to 4 again rather
										// than reusing the locals, with the same scaling, so its
										// values equal open, high, low and close.
										cn.limc.androidcharts.entity.OHLCEntity entity = new cn.limc.androidcharts.entity.OHLCEntity(
												toDouble(""
														+ jsonarray
																.get(1))
														* priceScale,
												toDouble(""
														+ jsonarray
																.get(2))
														* priceScale,
												toDouble(""
														+ jsonarray
																.get(3))
														* priceScale,
												toDouble(""
														+ jsonarray
																.get(4))
														* priceScale, date);
										candleData
												.add(entity);
										// Rising bars use the positive color. An equal open and
										// close falls to the last branch and is drawn in the
										// falling color, as is a real fall.
										if (open < close) {
											volumeData
													.add(new cn.limc.androidcharts.entity.ColoredStickEntity(
															volume,
															0, date,
															colorPositive));
										} else if (open > close) {
											volumeData
													.add(new cn.limc.androidcharts.entity.ColoredStickEntity(
															volume,
															0, date,
															colorNegative));
										} else {
											volumeData
													.add(new cn.limc.androidcharts.entity.ColoredStickEntity(
															volume,
															0, date,
															colorNegative));
										}
									}
								}
							}
							// The bundle carries only the response code; the parsed rows reach the
							// charts through the shared lists, not through the message.
							message.setData(bundle);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHandler.dispatchVolleyError(
								handler, error);
					}
				});

		// Tagging with the activity lets onDestroy cancel every pending request with
		// cancelAll(this).
		request.setTag(this);
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	/**
	 * Fills the four price labels and the volume/MA title the first time data arrives, then turns
	 * the crosshair on for both charts. It needs at least two sticks and the two MA lines, which
	 * updateVolumeChart and the handler's call order guarantee.
	 */
	private void updateTouchInfo(int index) {
		this.candleChart
				.setOnTouchGestureListener(touchListener);
		// Replays the last stored touch on both charts so they have a touch point before the
		// crosshair flags are turned on below.
		this.candleChart
				.touchDown(new PointF(touchX, touchY));
		this.volumeChart
				.touchDown(new PointF(touchX, touchY));

		// The four header values come from getStickData().get(1) whatever index is passed. The index
		// argument is used only for the MA5 and MA10 lookups.
		cn.limc.androidcharts.entity.OHLCEntity temp = (cn.limc.androidcharts.entity.OHLCEntity) this.candleChart
				.getStickData().get(1);
		String ma5 = "";
		String ma10 = "";
		// The size check keeps index inside the MA5 list; when index is past its end the MA5 text
		// stays empty.
		if (this.candleChart.getLinesData().get(0).getLineData().size() > index) {
			ma5 = this.candleChart.getLinesData().get(0).getTitle()
					+ ":"
					+ NumberUtil
							.formatFourDecimals(this.candleChart
									.getLinesData().get(0).getLineData()
									.get(index).getValue()
									/ priceScale);
		}
		if (this.candleChart.getLinesData().get(1).getLineData().size() > index) {
			ma10 = this.candleChart.getLinesData().get(1).getTitle()
					+ ":"
					+ NumberUtil
							.formatFourDecimals(this.candleChart
									.getLinesData().get(1).getLineData()
									.get(index).getValue()
									/ priceScale);
		}
		String temp1 = String
				.format("%s:%s\t%s:%s\t%s:%s\t%s:%s",
						context.getResources().getString(
								R.string.kline_open),
						NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
												temp.getOpen()))
								+ "  ",
						context.getResources().getString(
								R.string.kline_high),
						NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
												temp.getHigh()))
								+ "  ",
						context.getResources().getString(
								R.string.kline_di),
						NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
												temp.getLow()))
								+ "  ",
						context.getResources().getString(
								R.string.kline_close),
						NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
												temp.getClose()))
								+ "  ");

		titleOpen.setText(context.getResources().getString(
				R.string.kline_open)
				+ NumberUtil
						.formatFourDecimals(NumberUtil
								.centsToYuan(
										temp.getOpen())));
		titleHigh.setText(context.getResources().getString(
				R.string.kline_high)
				+ NumberUtil
						.formatFourDecimals(NumberUtil
								.centsToYuan(
										temp.getHigh())));
		titleLow.setText(context.getResources().getString(
				R.string.kline_di)
				+ NumberUtil
						.formatFourDecimals(NumberUtil
								.centsToYuan(
										temp.getLow())));
		titleClose.setText(context.getResources().getString(
				R.string.kline_close)
				+ NumberUtil
						.formatFourDecimals(NumberUtil
								.centsToYuan(
										temp.getClose())));

		// Volume is divided by priceScale to undo the scaling applied while parsing; the MA texts
		// are wrapped in font tags so Html.fromHtml shows them in their line colors.
		String temp2 = "VOL"
				+ String
						.format(":%s\t\t\t<font color=\"%s\">%s</font>\t\t\t<font color=\"%s\">%s</font>",
								NumberUtil
										.toTwoDecimals(((IStickEntity) this.volumeChart
												.getStickData()
												.get(1))
												.getHigh() / priceScale),
								"#00ffff", ma5, "#ff00ff", ma10);
		volumeTitle.setText(Html.fromHtml(temp2));

		// Each chart takes the other's touch point so both crosshairs mark the same spot after the
		// refresh.
		volumeChart.setTouchPoint(this.candleChart.getTouchPoint());
		volumeChart.setDisplayCrossXOnTouch(true);
		volumeChart.postInvalidate();

		candleChart.setTouchPoint(this.volumeChart.getTouchPoint());
		candleChart.setDisplayCrossXOnTouch(true);
		candleChart.setDisplayCrossYOnTouch(true);
		candleChart.postInvalidate();

		candleChart.getCrossLines().setDisplayCrossXOnTouch(true);
		candleChart.getCrossLines().setDisplayCrossYOnTouch(true);
	}

	/**
	 * Builds a moving average over the values returned by getClose(), which is the same getter shown
	 * under the close label. Each point keeps the getDate() of its own entry. A range below 2 returns
	 * null. An empty candleData gives an empty list. For the first range entries the average
	 * covers only the i + 1 values seen so far. With range 5 and values 1, 2, 3, 4, 5, 6 the
	 * result is 1, 1.5, 2, 2.5, 3, 4.
	 */
	private List<cn.limc.androidcharts.entity.DateValueEntity> computeMovingAverage(int range) {
		if (range < 2) {
			return null;
		}
		List<cn.limc.androidcharts.entity.DateValueEntity> result = new ArrayList<cn.limc.androidcharts.entity.DateValueEntity>();
		cn.limc.androidcharts.entity.DateValueEntity tempEntity;
		// The sum is kept in float and moved as a sliding window: each step adds the newest close
		// and, once the window is full, removes the one that left it.
		float total = 0;
		float movingAverage;
		float movingCount;
		for (int i = 0; i < candleData.size(); i++) {
			total += (float) (((cn.limc.androidcharts.entity.OHLCEntity) candleData
					.get(i)).getClose());
			// 数据条目不足range条时
			if (i < range) {
				movingCount = i + 1;
				movingAverage = total / movingCount;
				tempEntity = new cn.limc.androidcharts.entity.DateValueEntity(movingAverage,
						candleData.get(i).getDate());
				result.add(tempEntity);
			}

			else {
				// Example with range 5 and values 1 to 6: at i = 5 the sum becomes 21, subtracting
				// the close at index 0 leaves 20, and 20 / 5 gives 4.
				movingCount = range;
				// 减去range日之前的收盘价，得出range天的收盘价之和
				total -= (float) ((cn.limc.androidcharts.entity.OHLCEntity) candleData
						.get(i - range)).getClose();
				movingAverage = total / movingCount;
				tempEntity = new cn.limc.androidcharts.entity.DateValueEntity(movingAverage,
						candleData.get(i).getDate());
				result.add(tempEntity);

			}

		}
		return result;
	}

	/**
	 * Views must be bound before applyLanguage, the period setup and chart setup, since those
	 * touch the tabs and charts; setupVolumeChart must come last because it starts the first load.
	 */
	private void initViews() {
		dateTab1 = (TextView) findViewById(R.id.kline_date_1);
		dateIndicator1 = findViewById(R.id.kline_line_1);
		dateTab2 = (TextView) findViewById(R.id.kline_date_2);
		dateIndicator2 = findViewById(R.id.kline_line_2);
		dateTab3 = (TextView) findViewById(R.id.kline_date_3);
		dateIndicator3 = findViewById(R.id.kline_line_3);
		dateTab4 = (TextView) findViewById(R.id.kline_date_4);
		dateIndicator4 = findViewById(R.id.kline_line_4);
		dateTab5 = (TextView) findViewById(R.id.kline_date_5);
		dateIndicator5 = findViewById(R.id.kline_line_5);
		dateTab6 = (TextView) findViewById(R.id.kline_date_6);
		dateIndicator6 = findViewById(R.id.kline_line_6);
		dateTab7 = (TextView) findViewById(R.id.kline_date_7);
		dateIndicator7 = findViewById(R.id.kline_line_7);

		dateTab1.setOnClickListener(this);
		dateTab2.setOnClickListener(this);
		dateTab3.setOnClickListener(this);
		dateTab4.setOnClickListener(this);
		dateTab5.setOnClickListener(this);
		dateTab6.setOnClickListener(this);
		dateTab7.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this,
				R.style.Transparent2);

		// The charts take their data from candleData and volumeData, which onCreate creates before
		// this method runs.
		candleChart = (XXMASlipCandleStickChart) this.findViewById(R.id.maslipcandlestickchart);
		volumeChart = (XXMAColoredSlipStickChart) this.findViewById(R.id.mastickchart);
		titleOpen = (TextView) findViewById(R.id.candle_title1);
		titleHigh = (TextView) findViewById(R.id.candle_title2);
		titleLow = (TextView) findViewById(R.id.candle_title3);
		titleClose = (TextView) findViewById(R.id.candle_title4);
		volumeTitle = (TextView) findViewById(R.id.stick_title);
		segmentControl = (SegmentControl) findViewById(R.id.segment_control);
		scaleButton = (ImageView) findViewById(R.id.kline_scale);
		scaleButton.setOnClickListener(this);

		applyLanguage();

		// "BTC" gives 1, "LTC" gives 2 and any other name gives 3. A missing "name" extra leaves
		// coinName null, and equals then throws.
		marketType = coinName.equals("BTC") ? 1 : (coinName
				.equals("LTC") ? 2 : 3);

		/**
		 * intervalSeconds 为周期对应的秒数
		 * （1分钟60，5分钟300，小时3600，天86400，周604800）
		 */
		switch (period) {
		// Periods 1 to 7 each set their own step. Any other value, including the default 0 from a
		// missing "check" extra, keeps the five-minute step and highlights no tab in selectPeriod.
		case 1:
			intervalSeconds = "60";
			periodCode = "001";
			break;
		case 2:
			intervalSeconds = "300";
			periodCode = "005";
			break;
		case 3:
			intervalSeconds = "900";
			periodCode = "015";
			break;
		case 4:
			intervalSeconds = "1800";
			periodCode = "030";
			break;
		case 5:
			intervalSeconds = "3600";
			periodCode = "060";
			break;
		case 6:
			intervalSeconds = "86400";
			periodCode = "100";
			break;
		case 7:
			intervalSeconds = "604800";
			periodCode = "200";
			break;
		default:
			break;
		}

		selectPeriod(period);

		setupCandleChart();
		setupVolumeChart();
	}

	/**
	 * Marks only the tab whose number equals ind as selected; a value outside 1 to 7 clears every
	 * tab.
	 */
	private void selectPeriod(int ind) {
		dateTab1.setSelected(ind == 1);
		dateTab2.setSelected(ind == 2);
		dateTab3.setSelected(ind == 3);
		dateTab4.setSelected(ind == 4);
		dateTab5.setSelected(ind == 5);
		dateTab6.setSelected(ind == 6);
		dateTab7.setSelected(ind == 7);

		// All indicators are hidden first so exactly one is visible afterwards, or none when ind
		// is outside 1 to 7.
		hideAllIndicators();
		switch (ind) {
		case 1:
			dateIndicator1.setVisibility(View.VISIBLE);
			break;
		case 2:
			dateIndicator2.setVisibility(View.VISIBLE);
			break;
		case 3:
			dateIndicator3.setVisibility(View.VISIBLE);
			break;
		case 4:
			dateIndicator4.setVisibility(View.VISIBLE);
			break;
		case 5:
			dateIndicator5.setVisibility(View.VISIBLE);
			break;
		case 6:
			dateIndicator6.setVisibility(View.VISIBLE);
			break;
		case 7:
			dateIndicator7.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Shows the dialog and queues one request for the current step and coin; the response path
	 * dismisses it through the handler.
	 */
	private void loadData() {
		loadingDialog.show();
		// marketType is always 1, 2 or 3 from initViews, and each case queues the same request.
		switch (marketType) {
		case 1: {
			BaseApplication.getRequestQueue().add(
					requestKLine(handler, intervalSeconds, coinId));
			break;
		}
		case 2: {
			BaseApplication.getRequestQueue().add(
					requestKLine(handler, intervalSeconds, coinId));
			break;
		}
		case 3: {
			BaseApplication.getRequestQueue().add(
					requestKLine(handler, intervalSeconds, coinId));
			break;
		}
		}
	}

	private void setupCandleChart() {
		this.candleChart.setAxisXColor(Color.argb(100, 204, 204, 204));
		this.candleChart.setAxisYColor(Color.argb(100, 204, 204, 204));
		this.candleChart.setLatitudeColor(Color.argb(10, 204, 204, 204));
		this.candleChart.setLongitudeColor(Color.argb(10, 204, 204, 204));
		this.candleChart.setBorderColor(Color.GRAY);
		this.candleChart.setLongitudeFontColor(Color.argb(100, 204, 204, 204));
		this.candleChart.setLatitudeFontColor(Color.argb(100, 204, 204, 204));
		this.candleChart.setLongitudeFontSize(20);
		this.candleChart.setLatitudeFontSize(20);

		// A fixed starting range of 0 to 3000 used until data is loaded.
		this.candleChart.setMaxValue(3000);
		this.candleChart.setMinValue(0);
		this.candleChart.setDisplayLongitudeTitle(true);
		this.candleChart.setDisplayLatitudeTitle(true);
		this.candleChart.setDisplayLatitude(true);
		this.candleChart.setDisplayLongitude(true);
		this.candleChart.setBackgroundColor(colorBackground);
		this.candleChart.setDataQuadrantPaddingTop(5);
		this.candleChart.setDataQuadrantPaddingBottom(5);
		this.candleChart.setDataQuadrantPaddingLeft(0);
		this.candleChart.setDataQuadrantPaddingRight(80);
		this.candleChart.setCrossLinesColor(Color.GRAY);

		this.candleChart.setNegativeStickFillColor(colorNegative);
		this.candleChart.setPositiveStickFillColor(colorPositive);
		this.candleChart.setNegativeStickBorderColor(colorNegative);
		this.candleChart.setPositiveStickBorderColor(colorPositive);
		this.candleChart.setCrossStarColor(colorPositive);

		candleChart.setAxisXDateTargetFormat("MM/dd");

		// Starts with no MA lines; updateCandleChart installs MA5 and MA10 once data has arrived.
		List<LineEntity<cn.limc.androidcharts.entity.DateValueEntity>> list = new ArrayList<LineEntity<cn.limc.androidcharts.entity.DateValueEntity>>();
		this.candleChart.setLinesData(list);

		// Wraps the shared candleData list, which the response parser fills later.
		this.candleChart.setStickData(new ListChartData<IStickEntity>(
				candleData));

		// Scrolling or zooming the candle chart passes its two cursor values straight to the
		// volume chart, so both show the same range of bars.
		candleChart.setOnDisplayCursorListener(new cn.limc.androidcharts.event.IDisplayCursorListener() {
			/**
			 * [cn]X轴刻度线发生移动时被调用<br/>
			 * [en]X axis move cursor
			 */
			@Override
			public void onCursorChanged(cn.limc.androidcharts.common.IDataCursor chart,
					int startIndex, int stopIndex) {
				volumeChart.setDisplayFrom(startIndex);
				volumeChart.setDisplayNumber(stopIndex);
				volumeChart.postInvalidate();
			}

		});
		candleChart.setOnTouchGestureListener(touchListener);
		// When a stick is touched, the labels show that candle's prices and the MA values at the
		// same index, and the volume value comes from the bar at the same index in the parallel
		// list.
		candleChart.setTouchedIndexListener(new cn.limc.androidcharts.event.ITouchedIndexListener() {

			@Override
			public void onSelectedIndexChanged(cn.limc.androidcharts.event.ITouchable chart,
					int index) {

				// The cast holds because the candle list only ever receives OHLC entities from the
				// parser.
				cn.limc.androidcharts.entity.OHLCEntity temp = (cn.limc.androidcharts.entity.OHLCEntity) candleChart
						.getStickData().get(index);
				String ma5 = "";
				String ma10 = "";
				if (candleChart.getLinesData().get(0).getLineData().size() > index) {
					ma5 = candleChart.getLinesData().get(0).getTitle()
							+ ":"
							+ NumberUtil
									.formatFourDecimals(candleChart
											.getLinesData().get(0).getLineData()
											.get(index).getValue()
											/ priceScale);
				}
				if (candleChart.getLinesData().get(1).getLineData().size() > index) {
					ma10 = candleChart.getLinesData().get(1).getTitle()
							+ ":"
							+ NumberUtil
									.formatFourDecimals(candleChart
											.getLinesData().get(1).getLineData()
											.get(index).getValue()
											/ priceScale);
				}
				String temp1 = String
						.format("%s:%s\t%s:%s\t%s:%s\t%s:%s",
								context.getResources().getString(
										R.string.kline_open),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getOpen()))
										+ "  ",
								context.getResources().getString(
										R.string.kline_high),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getHigh()))
										+ "  ",
								context.getResources().getString(
										R.string.kline_di),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getLow()))
										+ "  ",
								context.getResources().getString(
										R.string.kline_close),
								NumberUtil
										.formatFourDecimals((NumberUtil
												.centsToYuan(
														temp.getClose())))
										+ "  ");

				titleOpen.setText(context
						.getResources()
						.getString(
								R.string.kline_open)
						+ NumberUtil
								.formatFourDecimals((NumberUtil
										.centsToYuan(
										temp.getOpen()))));
				titleHigh.setText(context
						.getResources()
						.getString(
								R.string.kline_high)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
										temp.getHigh())));
				titleLow.setText(context
						.getResources()
						.getString(R.string.kline_di)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
										temp.getLow())));
				titleClose.setText(context
						.getResources()
						.getString(
								R.string.kline_close)
						+ NumberUtil
								.formatFourDecimals((NumberUtil
										.centsToYuan(
										temp.getClose()))));

				String temp2 = "VOL"
						+ String
								.format(":%s\t\t\t<font color=\"%s\">%s</font>\t\t\t<font color=\"%s\">%s</font>",
										NumberUtil.toTwoDecimals(((IStickEntity) volumeChart
												.getStickData().get(index))
												.getHigh() / priceScale), "#00ffff", ma5,
										"#ff00ff", ma10);
				volumeTitle.setText(Html.fromHtml(temp2));

				// The candle touch y is reduced modulo the volume chart height to keep the point
				// inside that chart; a y of 450 with a height of 200 gives 50. Only the vertical
				// line is drawn there.
				volumeChart.setTouchPoint(new PointF(candleChart
						.getTouchPoint().x, 
						candleChart.getTouchPoint().y
						% volumeChart.getHeight()));
				volumeChart.setDisplayCrossXOnTouch(true);
				volumeChart.setDisplayCrossYOnTouch(false);
				volumeChart.postInvalidate();
			}

		});
	}

	/**
	 * Rebuilds both MA lines from candleData on every refresh, replacing the previous list so
	 * stale averages never remain.
	 */
	private void updateCandleChart() {
		List<cn.limc.androidcharts.entity.DateValueEntity> moveAverageData;
		List<LineEntity<cn.limc.androidcharts.entity.DateValueEntity>> list = new ArrayList<LineEntity<cn.limc.androidcharts.entity.DateValueEntity>>();
		LineEntity<cn.limc.androidcharts.entity.DateValueEntity> maLine;
		maLine = new LineEntity<cn.limc.androidcharts.entity.DateValueEntity>();
		maLine.setTitle("MA5");
		maLine.setLineColor(colorMa5);
		moveAverageData = computeMovingAverage(5);
		maLine.setLineData(moveAverageData);
		list.add(maLine);

		maLine = new LineEntity<cn.limc.androidcharts.entity.DateValueEntity>();
		maLine.setTitle("MA10");
		maLine.setLineColor(colorMa10);
		moveAverageData = computeMovingAverage(10);
		maLine.setLineData(moveAverageData);
		list.add(maLine);

		this.candleChart.setLinesData(list);

		// Shows the newest 50 bars when there are more. With 120 rows the window starts at 70 and
		// shows 50; with 30 rows it starts at 0 and shows all 30.
		if (candleData.size() > 50) {
			candleChart.setDisplayFrom(candleData.size() - 50);
			candleChart
					.setDisplayNumber(50);
		} else {
			candleChart.setDisplayFrom(0);
			candleChart
					.setDisplayNumber(candleData.size());
		}
		candleChart.setMinDisplayNumber(10);
		// Stick data is set after the display window, so the redraw uses both the new data and the
		// new window.
		this.candleChart.setStickData(new ListChartData<IStickEntity>(
				candleData));
		this.candleChart.postInvalidate();
	}

	/**
	 * [cn]初始化柱图表<br/>
	 * [en]init stick chart and set all parameters
	 */
	private void setupVolumeChart() {
		// Mirrors setupCandleChart's styling except for a 0 to 100 starting range and no top or
		// bottom padding.
		this.volumeChart.setAxisXColor(Color.argb(100, 204, 204, 204));
		this.volumeChart.setAxisYColor(Color.argb(100, 204, 204, 204));
		this.volumeChart.setLatitudeColor(Color.argb(10, 204, 204, 204));
		this.volumeChart.setLongitudeColor(Color.argb(10, 204, 204, 204));
		this.volumeChart.setBorderColor(Color.GRAY);
		this.volumeChart.setLongitudeFontColor(Color.argb(100, 204, 204, 204));
		this.volumeChart.setLatitudeFontColor(Color.argb(100, 204, 204, 204));
		this.volumeChart.setLongitudeFontSize(20);
		this.volumeChart.setLatitudeFontSize(20);

		this.volumeChart.setMaxValue(100);
		this.volumeChart.setMinValue(0);
		this.volumeChart.setDisplayLongitudeTitle(true);
		this.volumeChart.setDisplayLatitudeTitle(true);
		this.volumeChart.setDisplayLatitude(true);
		this.volumeChart.setDisplayLongitude(true);
		this.volumeChart.setBackgroundColor(colorBackground);
		this.volumeChart.setDataQuadrantPaddingTop(0);
		this.volumeChart.setDataQuadrantPaddingBottom(0);
		this.volumeChart.setDataQuadrantPaddingLeft(0);
		this.volumeChart.setDataQuadrantPaddingRight(80);
		this.volumeChart.setCrossLinesColor(Color.GRAY);

		this.volumeChart.setAxisXDateTargetFormat("MM/dd");

		this.volumeChart.setLineData(new ArrayList<>());

		this.volumeChart.setStickData(new ListChartData<IStickEntity>(
				volumeData));

		// Scrolling the volume chart moves the candle chart's window the same way, the reverse of
		// the candle chart's cursor listener.
		volumeChart.setOnDisplayCursorListener(new cn.limc.androidcharts.event.IDisplayCursorListener() {
			/**
			 * [cn]X轴刻度线发生移动时被调用<br/>
			 * [en]X axis move cursor
			 */
			@Override
			public void onCursorChanged(cn.limc.androidcharts.common.IDataCursor chart,
					int startIndex, int stopIndex) {
				candleChart.setDisplayFrom(startIndex);
				candleChart.setDisplayNumber(stopIndex);
				candleChart.postInvalidate();
			}

		});
		volumeChart.setOnTouchGestureListener(touchListener);
		// Same label update as the candle chart's listener, but driven from the volume chart; the
		// candle crosshair gets both lines.
		volumeChart.setTouchedIndexListener(new cn.limc.androidcharts.event.ITouchedIndexListener() {

			@Override
			public void onSelectedIndexChanged(cn.limc.androidcharts.event.ITouchable chart,
					int index) {

				// The volume at the touched index is read directly from this chart, while the
				// prices come from the candle list at the same index.
				IStickEntity volume = (IStickEntity) volumeChart
						.getStickData()
						.get(
								index);

				cn.limc.androidcharts.entity.OHLCEntity temp = (cn.limc.androidcharts.entity.OHLCEntity) candleChart
						.getStickData().get(index);
				String ma5 = "";
				String ma10 = "";
				if (candleChart.getLinesData().get(0).getLineData().size() > index) {
					ma5 = candleChart.getLinesData().get(0).getTitle()
							+ ":"
							+ NumberUtil
									.formatFourDecimals(candleChart
											.getLinesData().get(0).getLineData()
											.get(index).getValue()
											/ priceScale);
				}
				if (candleChart.getLinesData().get(1).getLineData().size() > index) {
					ma10 = candleChart.getLinesData().get(1).getTitle()
							+ ":"
							+ NumberUtil
									.formatFourDecimals(candleChart
											.getLinesData().get(1).getLineData()
											.get(index).getValue()
											/ priceScale);
				}
				String temp1 = String
						.format("%s:%s\t%s:%s\t%s:%s\t%s:%s",
								context.getResources().getString(
										R.string.kline_open),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getOpen()))
										+ "  ",
								context.getResources().getString(
										R.string.kline_high),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getHigh()))
										+ "  ",
								context.getResources().getString(
										R.string.kline_di),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getLow()))
										+ "  ",
								context.getResources().getString(
										R.string.kline_close),
								NumberUtil
										.formatFourDecimals(NumberUtil
												.centsToYuan(
														temp.getClose()))
										+ "  ");

				titleOpen.setText(context
						.getResources()
						.getString(
								R.string.kline_open)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
										temp.getOpen())));
				titleHigh.setText(context
						.getResources()
						.getString(
								R.string.kline_high)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
										temp.getHigh())));
				titleLow.setText(context
						.getResources()
						.getString(R.string.kline_di)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
										temp.getLow())));
				titleClose.setText(context
						.getResources()
						.getString(
								R.string.kline_close)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(
										temp.getClose())));

				String temp2 = "VOL"
						+ String
								.format(":%s\t\t\t<font color=\"%s\">%s</font>\t\t\t<font color=\"%s\">%s</font>",
										NumberUtil.toTwoDecimals(
										volume.getHigh() / priceScale), "#00ffff", ma5,
										"#ff00ff", ma10);
				volumeTitle.setText(Html.fromHtml(temp2));

				// The volume touch y is reduced modulo the candle chart height so the point lands
				// inside that chart.
				candleChart
						.setTouchPoint(new PointF(volumeChart
								.getTouchPoint().x, volumeChart
								.getTouchPoint().y
								% candleChart.getHeight()));
				candleChart.setDisplayCrossXOnTouch(true);
				candleChart.setDisplayCrossYOnTouch(true);
				candleChart.postInvalidate();
			}

		});

		// Setting up the volume chart ends by starting the first load; loadData shows the same
		// dialog again.
		loadingDialog.show();
		loadData();
	}

	/**
	 * Sets the volume chart's window exactly as updateCandleChart does for the candles; the candle
	 * count and volume count are equal because both lists are filled together.
	 */
	private void updateVolumeChart() {
		if (candleData.size() > 50) {
			volumeChart.setDisplayFrom(volumeData.size() - 50);
			volumeChart.setDisplayNumber(50);
		} else {
			volumeChart.setDisplayFrom(0);
			volumeChart.setDisplayNumber(volumeData.size());
		}
		volumeChart.setMinDisplayNumber(10);
		this.volumeChart.setStickData(new ListChartData<IStickEntity>(
				volumeData));
		this.volumeChart.postInvalidate();

		// updateTouchInfo reads the stick at index 1, so it is skipped when there are fewer than
		// two rows.
		if (candleData.size() < 2) {
			return;
		}
		// loadCount is never reset. updateTouchInfo runs only after the first load with at least
		// two rows, not after a later period change.
		if (loadCount == 0) {
			updateTouchInfo(locate);
		}
		loadCount++;
	}

	/**
	 * Writes the stored choice into IntValues.LANGUAGE_CHOICE as well as using it here. Choice 0 follows the
	 * device country, picking simplified Chinese for the simplified Chinese country, Taiwan for
	 * the Taiwan country, and US otherwise. Choices 1 and 2 are fixed, and any other value falls
	 * back to US. Strings fetched through getResources() afterwards use the updated configuration.
	 */
	private void applyLanguage() {
		/* APPLY LANGUAGE */
		int languageChoice = IntValues.LANGUAGE_CHOICE = (Integer) PrefsUtil
				.load(KLineHorNewActivity.this,
						"language_choice", 0);

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// The device country, not the language, decides the choice 0 mapping.
		String country = Locale.getDefault().getCountry();
		Locale locale = Locale.US;

		switch (languageChoice) {
		case 0:
			if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (country.equals(Locale.TAIWAN.getCountry())) {
				locale = Locale.TAIWAN;
			} else {
				locale = Locale.US;
			}
			break;
		case 1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			locale = Locale.TAIWAN;
			break;
		default:
			locale = Locale.US;
			break;
		}

		// Changing the shared configuration means later string lookups in this activity, such as
		// the chart labels, use the chosen locale.
		configuration.locale = locale;
		resources.updateConfiguration(configuration,
				displayMetrics);
	}

	/**
	 * Called by selectPeriod before it shows the chosen indicator.
	 */
	private void hideAllIndicators() {
		dateIndicator1.setVisibility(View.GONE);
		dateIndicator2.setVisibility(View.GONE);
		dateIndicator3.setVisibility(View.GONE);
		dateIndicator4.setVisibility(View.GONE);
		dateIndicator5.setVisibility(View.GONE);
		dateIndicator6.setVisibility(View.GONE);
		dateIndicator7.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kline_horzinal);
		context = this;
		// A missing "coinid" falls back to 1, a missing "getLocate" to 0, and a missing "check" to
		// 0, which selects no tab.
		coinId = getIntent().getIntExtra("coinid", 1);
		coinName = getIntent().getStringExtra("name");
		locate=getIntent().getIntExtra("getLocate", 0);
		index=getIntent().getIntExtra("index", 0);
		period = getIntent().getIntExtra("check", 0);
		// The lists must exist before initViews, because chart setup wraps them and the first load
		// fills them.
		candleData = new ArrayList<IStickEntity>();
		volumeData = new ArrayList<IStickEntity>();

		initViews();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests tagged in requestKLine, and removing pending messages stops a
		// queued refresh from running on views being destroyed.
		BaseApplication.getRequestQueue().cancelAll(this);
		handler.removeCallbacksAndMessages(null);
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each date tab sets the period, highlight, step and axis date format together, then
		// reloads: one minute uses "HH:mm", five minutes to one hour "dd HH:mm", and day and week
		// "MM/dd".
		switch (v.getId()) {
		case R.id.kline_date_1:
			period = 1;
			selectPeriod(1);
			intervalSeconds = "60";
			periodCode = "001";
			candleChart.setAxisXDateTargetFormat("HH:mm");
			volumeChart.setAxisXDateTargetFormat("HH:mm");
			loadData();
			break;
		case R.id.kline_date_2:
			period = 2;
			selectPeriod(2);
			intervalSeconds = "300";
			periodCode = "005";
			candleChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeChart.setAxisXDateTargetFormat("dd HH:mm");
			loadData();
			break;
		case R.id.kline_date_3:
			period = 3;
			selectPeriod(3);
			intervalSeconds = "900";
			periodCode = "015";
			candleChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeChart.setAxisXDateTargetFormat("dd HH:mm");
			loadData();
			break;
		case R.id.kline_date_4:
			period = 4;
			selectPeriod(4);
			intervalSeconds = "1800";
			periodCode = "030";
			candleChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeChart.setAxisXDateTargetFormat("dd HH:mm");
			loadData();
			break;
		case R.id.kline_date_5:
			period = 5;
			selectPeriod(5);
			intervalSeconds = "3600";
			periodCode = "060";
			candleChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeChart.setAxisXDateTargetFormat("dd HH:mm");
			loadData();
			break;
		case R.id.kline_date_6:
			period = 6;
			selectPeriod(6);
			intervalSeconds = "86400";
			periodCode = "100";
			candleChart.setAxisXDateTargetFormat("MM/dd");
			volumeChart.setAxisXDateTargetFormat("MM/dd");
			loadData();
			break;
		case R.id.kline_date_7:
			period = 7;
			selectPeriod(7);
			intervalSeconds = "604800";
			periodCode = "200";
			candleChart.setAxisXDateTargetFormat("MM/dd");
			volumeChart.setAxisXDateTargetFormat("MM/dd");
			loadData();
			break;
		case R.id.kline_scale:
			
			// locate goes back under "index" and the current period under "check", so the caller
			// can restore the same tab.
			Intent intent = new Intent();
			intent.putExtra("index", locate);
			intent.putExtra("check", period);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics session calls are paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Parses text with Double.valueOf; text that is not a number throws NumberFormatException,
	 * which the response listener's catch handles.
	 */
	public double toDouble(String str) {
		return Double.valueOf(str);
	}
	 /**
	  * Returns the same extras as the scale button.
	  */
	 @Override
     public void onBackPressed() {
         // Sets the same result as the scale button before the activity closes, so the caller gets
         // the period whichever way the user leaves.
         Intent intent=new Intent();
         intent.putExtra("index",locate);
         intent.putExtra("check", period);
         setResult(RESULT_OK,intent);
         this.finish();
    
         super.onBackPressed();
    }

}
