/*
 * Shows a chart screen for one coin: a candlestick chart with MA5 and MA10 lines above a volume
 * chart, plus a header with last price, change rate, volume, low and high. onCreate reads coinid
 * and name, builds the quote presenter and the two series lists, then initViews wires the tabs,
 * styles both charts and sends the first K-line request at step 300. A response with code 200
 * refills mAryCandle and mAryStick row by row, and every parsed response posts message 1 to
 * klineDataHandler, which redraws both charts. The header is refreshed through coinQuoteLoader at
 * start and then every 5000 ms by quoteRefresherTask until onDestroy. Touches on either chart are
 * mirrored to the other, and touch state, tab and segment go to and come back from the landscape
 * screen under request code 1000.
 */
package com.alrolio.tftc.hallcoin.trade;

import com.android.volley.Request;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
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
import cn.limc.androidcharts.event.OnTouchGestureListener;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.BaseNoSlideActivity;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.coins.CoinListPresenter;
import com.alrolio.tftc.hallcoin.coins.CoinListSource;
import com.alrolio.tftc.hallcoin.coins.CoinListView;
import com.alrolio.tftc.hallcoin.entry.HallCoinInfo;
import com.alrolio.tftc.hallcoin.entry.PriceQuote;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.view.SegmentControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLineNewActivity extends BaseNoSlideActivity implements
		View.OnClickListener, CoinListView {
	/**
	 * GREEN_COLOR marks a rise (close above open) and RED_COLOR a fall or an unchanged candle,
	 * both for volume sticks and as the positive and negative candle fills.
	 */
	private static final int RED_COLOR = Color.argb(255, 205, 41, 51);
	private static final int GREEN_COLOR = Color.argb(255, 41, 232, 122);
	private static final int BACKGROUND_COLOR = Color.argb(255, 44, 40, 52);
	private static final int CYAN_COLOR = Color.argb(255, 0, 255, 255);
	private static final int MAGENTA_COLOR = Color.argb(255, 255, 0, 255);

	/**
	 * Last touch position on either chart, updated by touchListener on down, move and up, and
	 * handed to the landscape screen as getX and getY.
	 */
	private float touchX = 0;
	private float touchY = 0;
	/**
	 * Index last selected on either chart; both selection listeners set it, and it is sent to the
	 * landscape screen as getLocate.
	 */
	private int touchedIndex = 0;

	private XXMASlipCandleStickChart candleStickChart;
	private XXMAColoredSlipStickChart volumeStickChart;

	private TextView tvOpen;
	private TextView tvHigh;
	private TextView tvLow;
	private TextView tvClose;
	private TextView tvStickTitle;
	private int coinId;
	private String coinName;
	/**
	 * Candle and volume series for the current step. They are cleared together and grow by one
	 * entry each per response row, so one index names the same period in both; each redraw wraps
	 * them in a new ListChartData.
	 */
	private List<IStickEntity> mAryCandle;
	private List<IStickEntity> mAryStick;
	private JsonObjectRequest request;
	private String requestUrl;
	/**
	 * request, requestUrl and map are overwritten by every requestKLineData call, so they only
	 * describe the latest request.
	 */
	private SortedMap<String, String> map;

	private SegmentControl segmentControl;
	/**
	 * Written only from the landscape screen's result, not by segment clicks here, and sent back
	 * to that screen as the index extra.
	 */
	private int segmentIndex = 0;

	private String str5 = "005";
	private String str60 = "060";
	private String str100 = "100";
	private String str200 = "200";

	/**
	 * Step used by reloadKLineData; the default 300 matches tab 2, which initViews selects at
	 * start, and the first request sent from setupVolumeChart.
	 */
	private String selectedStep = "300";
	private String str = "005";
	/**
	 * 1 for BTC, 2 for LTC and 3 for any other name, set in onCreate; reloadKLineData requests
	 * data for all three.
	 */
	private int marketType;
    private TextView textTab1;
    private View imgTab1;
    private TextView textTab2;
    private View imgTab2;
    private TextView textTab3;
    private View imgTab3;
    private TextView textTab4;
    private View imgTab4;
    private TextView textTab5;
    private View imgTab5;
    private TextView textTab6;
    private View imgTab6;
    private TextView textTab7;
    private View imgTab7;

	/**
	 * Both wrappers call coinQuoteLoader.refresh(), and initViews calls them one after the other,
	 * so start-up refreshes twice. coinQuoteLoader must exist first, which onCreate ensures by
	 * building it before initViews.
	 */
	private void refreshCoinQuote() {
		coinQuoteLoader.refresh();
	}

	private void initCoinQuote() {
		coinQuoteLoader.refresh();
	}

	/**
	 * Created in initViews; onDestroy uses it to cancel quoteRefresherTask.
	 */
	private Handler mHandler;
	/**
	 * Self-rescheduling loop: each run refreshes the quote and posts itself again 5000 ms later,
	 * so it keeps going until onDestroy removes it.
	 */
	private Runnable quoteRefresherTask = new Runnable() {
		void refreshQuote() {
			refreshCoinQuote();
		}

		@Override
		public void run() {
			refreshQuote();
			mHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * Builds, but does not queue, a POST request for the K-line rows of symbol at step; callers
	 * add it to BaseApplication's request queue. The outcome reaches handler as message 1 with the
	 * server code in the bundle, while network errors go to VolleyErrorHandler.dispatchVolleyError
	 * with the same handler.
	 */
	private JsonObjectRequest requestKLineData(final Handler handler,
			final String step,
			final int symbol) {
		// A TreeMap keeps the keys sorted, so step always comes before symbol when
		// buildQueryString walks the map.
		map = new TreeMap<String, String>();
		map.put("step", NumberUtil.identity(step));
		map.put("symbol", NumberUtil.identity(symbol + ""));

		// The parameters travel in the URL query even though the method is POST.
		requestUrl = ServerConfig.getInstance().getApiUrl(
				String.format("/app/v1/getKLine.shtml?%s",
						NumberUtil.buildQueryString(map)));

		LogUtil.debug("getkdata url:", requestUrl.toString());

		request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, requestUrl,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject result) {

						LogUtil.debug("getkdata:", result.toString());

						try {
							// what is 1 for every response that parses, whatever its code; only
							// code 200 replaces the lists, so any other code redraws the charts
							// with the data already held.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("code", result.getInt("code"));
							if (bundle.getInt("code") == 200) {
								// The lists are emptied before parsing, so a 200 response whose
								// data array is empty leaves both charts with nothing to draw.
								mAryCandle.clear();
								mAryStick.clear();
								JSONArray array = null;
								// data is read as text and parsed into an array of rows; each row
								// is read by position, with 0 the time, 1 open, 2 low, 3 high, 4
								// close and 5 volume, going by the labels beside them.
								String json = result.getString("data");
								array = new JSONArray(json);
								if (array != null && array.length() != 0) {
									for (int i = 0; i < array.length(); i++) {
										array.get(i).toString();
										JSONArray jsonArray = array
												.getJSONArray(i);
										// Prices and volume are multiplied by dataMultiple (100),
										// matching setDataMultiple(100) on both charts; an open of
										// 1.2345 is stored as 123.45.
										double open = parseDecimal(jsonArray
												.get(1) + "")
												* dataMultiple; // 开
										double close = parseDecimal(jsonArray
												.get(4) + "")
												* dataMultiple; // 闭
										double low = parseDecimal(jsonArray
												.get(2) + "")
												* dataMultiple; // 低
										double amt = parseDecimal(jsonArray
												.get(5) + "")
												* dataMultiple; // 量
										double high = Double
												.parseDouble(jsonArray.get(3)
														+ "") // 高
												* dataMultiple;

										// Integer division drops the last three digits of the time
										// field, so 1500000000999 becomes 1500000000.
										long date = Long.parseLong(jsonArray
												.get(0) + "") / 1000;
										// Each candle takes columns 1, 2, 3 and 4, each times
										// dataMultiple, with the divided time as its date.
										mAryCandle
												.add(new cn.limc.androidcharts.entity.OHLCEntity(
														parseDecimal(jsonArray
																.get(1) + "")
																* dataMultiple,
														parseDecimal(jsonArray
																.get(2) + "")
																* dataMultiple,
														parseDecimal(jsonArray
																.get(3) + "")
																* dataMultiple,
														parseDecimal(jsonArray
																.get(4) + "")
																* dataMultiple,
														date));

										// Volume colour follows the candle's direction: close
										// above open gives green, while a fall and an unchanged
										// candle both give red.
										if (open < close) {
											mAryStick.add(new cn.limc.androidcharts.entity.ColoredStickEntity(amt, 0.0,
													date, GREEN_COLOR));
										} else if (open > close) {
											mAryStick.add(new cn.limc.androidcharts.entity.ColoredStickEntity(amt, 0.0,
													date, RED_COLOR));
										} else
											mAryStick.add(new cn.limc.androidcharts.entity.ColoredStickEntity(amt, 0.0,
													date, RED_COLOR));

									}
								}
							}
							// Any parse error above jumps to the catch, so no message is sent for
							// that response and the lists can be left empty or half filled until
							// the next one arrives.
							msg.setData(bundle);
							handler.sendMessage(msg);

						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						VolleyErrorHandler.dispatchVolleyError(handler, error);
					}
				});

		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	/**
	 * Returns a moving average of the values read by getClose() over a window of days candles. There is
	 * one entry per candle, so its indexes line up with mAryCandle. A window under 2 yields null.
	 * Until days candles have been seen, the average covers all of them so far. With days 5 and
	 * values 1,2,3,4,5,6 the output is 1, 1.5, 2, 2.5, 3, then 4.
	 */
	private List<cn.limc.androidcharts.entity.DateValueEntity> calculateMAData(int days) {
		if (days < 2) {
			return null;
		}
		List<cn.limc.androidcharts.entity.DateValueEntity> maAry = new ArrayList<cn.limc.androidcharts.entity.DateValueEntity>();
		cn.limc.androidcharts.entity.DateValueEntity maData;
		float sum = 0;
		// sum is kept in float, so rounding error carries forward through the whole series.
		float c = 0;
		for (int i = 0; i < mAryCandle.size(); i++) {
			c = (float) ((cn.limc.androidcharts.entity.OHLCEntity) mAryCandle
					.get(i)).getClose(); // 当 日 收盘
			// For the first days candles the divisor is the count so far; at i = 2 the sum of
			// three closes is divided by 3.
			if (i < days) {
				sum += c;
				maData = new cn.limc.androidcharts.entity.DateValueEntity(sum
						/ (i + 1.0f), mAryCandle.get(i).getDate());
				maAry.add(maData);
				continue;
			}
			// Sliding window: add today's close and drop the one days positions back. With days 5
			// and closes 1 to 6, at i = 5 the sum goes from 15 to 15 + 6 - 1 = 20, and 20 / 5
			// gives 4.
			sum = sum
					+ c
					- (float) ((cn.limc.androidcharts.entity.OHLCEntity) mAryCandle
							.get(i - days)).getClose(); // 和 + 当日收盘 - 窗口外的收盘
			maData = new cn.limc.androidcharts.entity.DateValueEntity(sum / days,
					mAryCandle.get(i).getDate());
			maAry.add(maData);
		}
		return maAry;
	}

	private CoinListSource coinQuoteLoader;

	private PriceQuote quoteInfo;

	/**
	 * Marks tab which (1 to 7) as selected and shows only its underline; any other value selects
	 * no tab and hides every underline through hideTabLines.
	 */
	private void selectTab(int which) {
        textTab1.setSelected(which == 1);
        textTab2.setSelected(which == 2);
        textTab3.setSelected(which == 3);
        textTab4.setSelected(which == 4);
        textTab5.setSelected(which == 5);
        textTab6.setSelected(which == 6);
        textTab7.setSelected(which == 7);
		switch (which) {
		case 1:
            imgTab1.setVisibility(View.VISIBLE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.GONE);
            imgTab4.setVisibility(View.GONE);
            imgTab5.setVisibility(View.GONE);
			imgTab6.setVisibility(View.GONE);
			imgTab7.setVisibility(View.GONE);
			break;
		case 2:
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.VISIBLE);
            imgTab3.setVisibility(View.GONE);
            imgTab4.setVisibility(View.GONE);
			imgTab5.setVisibility(View.GONE);
			imgTab6.setVisibility(View.GONE);
			imgTab7.setVisibility(View.GONE);
			break;
		case 3:
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.VISIBLE);
            imgTab4.setVisibility(View.GONE);
			imgTab5.setVisibility(View.GONE);
			imgTab6.setVisibility(View.GONE);
			imgTab7.setVisibility(View.GONE);
			break;
		case 4:
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.GONE);
            imgTab4.setVisibility(View.VISIBLE);
			imgTab5.setVisibility(View.GONE);
			imgTab6.setVisibility(View.GONE);
			imgTab7.setVisibility(View.GONE);
			break;
		case 5:
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.GONE);
            imgTab4.setVisibility(View.GONE);
			imgTab5.setVisibility(View.VISIBLE);
			imgTab6.setVisibility(View.GONE);
			imgTab7.setVisibility(View.GONE);
			break;
		case 6:
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.GONE);
            imgTab4.setVisibility(View.GONE);
			imgTab6.setVisibility(View.VISIBLE);
			imgTab5.setVisibility(View.GONE);
			imgTab7.setVisibility(View.GONE);
			break;
		case 7:
            imgTab1.setVisibility(View.GONE);
            imgTab2.setVisibility(View.GONE);
            imgTab3.setVisibility(View.GONE);
            imgTab4.setVisibility(View.GONE);
			imgTab7.setVisibility(View.VISIBLE);
			imgTab5.setVisibility(View.GONE);
			imgTab6.setVisibility(View.GONE);
			break;
		default:
			hideTabLines();
			break;
		}
	}

	private void hideTabLines() {
		imgTab1.setVisibility(View.GONE);
		imgTab2.setVisibility(View.GONE);
		imgTab3.setVisibility(View.GONE);
		imgTab4.setVisibility(View.GONE);
		imgTab5.setVisibility(View.GONE);
		imgTab6.setVisibility(View.GONE);
		imgTab7.setVisibility(View.GONE);
	}

    private Context context;
    private TextView curPrice;
    private TextView curRate;
    private TextView curAmount;
    private TextView curLow;
    private TextView curHigh;
    private ImageView rightImage;
    private ImageView kArrowFlag;

	/**
	 * Looks up every view, then sets things up in an order that matters: tab 2 and its date
	 * format, the locale before any label is read, the quote refresh, the candle chart before the
	 * volume chart (whose setup sends the first request), and last the quote loop and the segment
	 * listener.
	 */
	private void initViews() {
        textTab1 = (TextView) findViewById(R.id.kline_date_1);
        imgTab1 = findViewById(R.id.kline_line_1);
        textTab2 = (TextView) findViewById(R.id.kline_date_2);
        imgTab2 = findViewById(R.id.kline_line_2);
        textTab3 = (TextView) findViewById(R.id.kline_date_3);
        imgTab3 = findViewById(R.id.kline_line_3);
        textTab4 = (TextView) findViewById(R.id.kline_date_4);
        imgTab4 = findViewById(R.id.kline_line_4);
        textTab5 = (TextView) findViewById(R.id.kline_date_5);
        imgTab5 = findViewById(R.id.kline_line_5);
        textTab6 = (TextView) findViewById(R.id.kline_date_6);
        imgTab6 = findViewById(R.id.kline_line_6);
        textTab7 = (TextView) findViewById(R.id.kline_date_7);
        imgTab7 = findViewById(R.id.kline_line_7);
        textTab1.setOnClickListener(this);
        textTab2.setOnClickListener(this);
        textTab3.setOnClickListener(this);
        textTab4.setOnClickListener(this);
        textTab5.setOnClickListener(this);
        textTab6.setOnClickListener(this);
        textTab7.setOnClickListener(this);
		applyStatusBarTint();
		candleStickChart = (XXMASlipCandleStickChart) findViewById(R.id.maslipcandlestickchart);
		volumeStickChart = (XXMAColoredSlipStickChart) findViewById(R.id.mastickchart);
		tvOpen = (TextView) findViewById(R.id.candle_title1);
		tvHigh = (TextView) findViewById(R.id.candle_title2);
		tvLow = (TextView) findViewById(R.id.candle_title3);
		tvClose = (TextView) findViewById(R.id.candle_title4);
		tvStickTitle = (TextView) findViewById(R.id.stick_title);
		segmentControl = (SegmentControl) findViewById(R.id.segment_control);
        curPrice = (TextView) findViewById(R.id.kline_cur_price);
        curRate = (TextView) findViewById(R.id.kline_cur_rate);
        curAmount = (TextView) findViewById(R.id.kline_cur_amount);
        curLow = (TextView) findViewById(R.id.kline_cur_low);
        curHigh = (TextView) findViewById(R.id.kline_cur_high);
        rightImage = (ImageView) findViewById(R.id.kline_scale);
        rightImage.setOnClickListener(this);
        kArrowFlag = (ImageView) findViewById(R.id.kline_arrow_flag);

        // Tab 2 agrees with the defaults selectedTab 2 and selectedStep 300.
        selectTab(2);

		candleStickChart.setAxisXDateTargetFormat("dd HH:mm");
		volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");

		// Runs before any header or chart label is filled, so later getString calls in this screen
		// read strings for the chosen locale.
		applyLocale();

		initCoinQuote();

		refreshCoinQuote();

		setupCandleChart();
		setupVolumeChart();
			
		// 开启更新
		mHandler = new Handler();
		// The first loop run waits 5000 ms, since the quote has just been refreshed above.
		mHandler.postDelayed(quoteRefresherTask, 5000);

		// Segment 0 is step 300, the same step the first request uses.
		segmentControl.setSelectedIndex(0);
		segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			@Override
			public void onSegmentControlClick(int index) {
				// Segment clicks send a fixed step straight away but do not change selectedStep or
				// selectedTab. The next tab reload, or the return from the landscape screen, uses
				// the tab's step again.
				switch (index) {
				// Indexes 0 to 3 send 300, 3600, 86400 and 604800; any other index sends nothing.
				// Unlike reloadKLineData, no loading dialog is shown here.
				case 0:
					BaseApplication.getRequestQueue().add(
							requestKLineData(klineDataHandler,
									"300",
									coinId));
					break;
				case 1:
					BaseApplication.getRequestQueue().add(
							requestKLineData(klineDataHandler,
									"3600",
									coinId));
					break;
				case 2:
					BaseApplication.getRequestQueue().add(
							requestKLineData(klineDataHandler,
									"86400",
									coinId));
					break;
				case 3:
					BaseApplication.getRequestQueue().add(
							requestKLineData(klineDataHandler,
									"604800",
									coinId));
					break;

				default:

					break;
				}

			}
		});

	}

	/**
	 * Redraws the header from HallCoinStorage. The current entry against the previous one picks
	 * the price colour and arrow: red with the rise arrow when last went up, green with the fall
	 * arrow when it went down, white with no arrow when equal or when there is no previous entry.
	 * Nothing changes if the coin is not found.
	 */
	private void refreshQuoteDisplay() {
		HallCoinInfo mHallCoinInfo1 = HallCoinStorage.getInstance()
				.findCoin(coinId);
		HallCoinInfo mHallCoinInfo = HallCoinStorage.getInstance()
				.findPreviousCoin(coinId);
		if (mHallCoinInfo1 != null) {
			if (mHallCoinInfo != null) {
				if (mHallCoinInfo1.getLast() > mHallCoinInfo.getLast()) { // 涨
					curPrice.setText(Html.fromHtml(String.format(
							"<font color=\"#fd2d21\">%s</font>", ""
									+ NumberUtil.formatFourDecimals(mHallCoinInfo1.getLast().doubleValue()))));
					kArrowFlag.setVisibility(View.VISIBLE);
					kArrowFlag.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.arrow_rise));
				} else if (mHallCoinInfo1.getLast() < mHallCoinInfo.getLast()) { // 跌
					curPrice.setText(Html.fromHtml(String.format(
							"<font color=\"#109c0b\">%s</font>", ""
									+ NumberUtil.formatFourDecimals(mHallCoinInfo1.getLast().doubleValue()))));
					kArrowFlag.setVisibility(View.VISIBLE);
					kArrowFlag.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.arrow_fall));
				} else {
					curPrice.setText(Html.fromHtml(String.format(
							"<font color=\"#ffffff\">%s</font>", ""
									+ NumberUtil.formatFourDecimals(mHallCoinInfo1.getLast().doubleValue()))));
					kArrowFlag.setVisibility(View.INVISIBLE);
				}
			} else { // 初始化
				curPrice.setText(Html.fromHtml(String.format(
						"<font color=\"#ffffff\">%s</font>", ""
								+ NumberUtil.formatFourDecimals(mHallCoinInfo1.getLast().doubleValue()))));
				kArrowFlag.setVisibility(View.INVISIBLE);
			}

			// Zero counts as a rise here, so a 0.00% change is shown in red.
			if (mHallCoinInfo1.getResult() >= 0) { // 涨
                curRate.setText(Html.fromHtml(String.format(
                        "<font color=\"#4d5052\">%s\t</font><font color=\"#fd2d21\">%s</font>",
                        context.getResources().getString(R.string.kline_fu),
                        NumberUtil.toTwoDecimals(mHallCoinInfo1.getResult()) + "%")));
			} else {
                curRate.setText(Html.fromHtml(String.format(
                        "<font color=\"#4d5052\">%s\t</font><font color=\"#0A9955\">%s</font>",
                        context.getResources().getString(R.string.kline_fu),
                        NumberUtil.toTwoDecimals(mHallCoinInfo1.getResult()) + "%")));
			}

            // Labels come from resources, so they follow the locale set by applyLocale; volume
            // goes through formatWithWanUnit, low and high through formatFourDecimals.
            curAmount.setText(Html.fromHtml(String.format(
                    "<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
                    context.getResources().getString(R.string.kline_liang),
                    "" + NumberUtil.formatWithWanUnit(mHallCoinInfo1.getVol().doubleValue()))));

            curLow.setText(Html.fromHtml(String.format(
                    "<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
                    context.getResources().getString(R.string.kline_low),
                    "" + NumberUtil.formatFourDecimals(mHallCoinInfo1.getLow().doubleValue()))));

            curHigh.setText(Html.fromHtml(String.format(
                    "<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
                    context.getResources().getString(R.string.kline_gao),
                    "" + NumberUtil.formatFourDecimals(mHallCoinInfo1.getHigh().doubleValue()))));
		}
	}

	/**
	 * Reloads using the step held in selectedStep for the selected tab. onCreate only ever sets
	 * marketType to 1, 2 or 3, so the request is always made.
	 */
	private void reloadKLineData() {
		// The dialog shown here is closed by klineDataHandler when message 1 or 111 arrives.
		showLoading(context.getResources().getString(
				R.string.loading));
		switch (marketType) {
		case 1:
		case 2:
		case 3:
			BaseApplication.getRequestQueue().add(
					requestKLineData(klineDataHandler, selectedStep,
							coinId));
			break;
		default:
			break;
		}
	}

    /**
     * Tab (1 to 7) last chosen; starts at 2, is set by onClick and by the landscape result, and is
     * sent to that screen as check.
     */
    private int selectedTab = 2;

	/**
	 * Styles the candle chart and binds it to mAryCandle. It starts with an empty line list;
	 * updateCandleChart adds MA5 and MA10 once data has arrived.
	 */
	private void setupCandleChart() {
		candleStickChart.setAxisXColor(Color.argb(100, 204, 204, 204));
		candleStickChart.setAxisYColor(Color.argb(100, 204, 204, 204));
		candleStickChart.setLatitudeColor(Color.argb(10, 204, 204, 204));
		candleStickChart.setLongitudeColor(Color.argb(10, 204, 204, 204));
		candleStickChart.setBorderColor(Color.GRAY);
		candleStickChart.setLongitudeFontColor(Color.argb(100, 204, 204, 204));
		candleStickChart.setLatitudeFontColor(Color.argb(100, 204, 204, 204));
		candleStickChart.setLongitudeFontSize(20);
		candleStickChart.setLatitudeFontSize(20);
		candleStickChart.setMaxValue(3000.0);
		candleStickChart.setMinValue(0.0);
		// Matches dataMultiple, since every stored value is 100 times the raw one.
		candleStickChart.setDataMultiple(100);
		candleStickChart.setDisplayLongitudeTitle(true);
		candleStickChart.setDisplayLatitudeTitle(true);
		candleStickChart.setDisplayLatitude(true);
		candleStickChart.setDisplayLongitude(true);

		candleStickChart.setBackgroundColor(BACKGROUND_COLOR);
		candleStickChart.setDataQuadrantPaddingTop(5);
		candleStickChart.setDataQuadrantPaddingBottom(5);
		candleStickChart.setDataQuadrantPaddingLeft(0);
		// Left and right padding are the same as the volume chart's, so both plot areas have the
		// same width.
		candleStickChart.setDataQuadrantPaddingRight(80);
		candleStickChart.setCrossLinesColor(Color.GRAY);
		candleStickChart.setNegativeStickFillColor(RED_COLOR);
		candleStickChart.setPositiveStickFillColor(GREEN_COLOR);
		candleStickChart.setNegativeStickBorderColor(RED_COLOR);
		candleStickChart.setPositiveStickBorderColor(GREEN_COLOR);
		candleStickChart.setCrossStarColor(GREEN_COLOR);
		candleStickChart.setAxisXDateTargetFormat("dd HH:mm");

		candleStickChart.setLinesData(new ArrayList<>());
		candleStickChart.setStickData(new cn.limc.androidcharts.entity.ListChartData<>(mAryCandle));
		// Keeps the volume chart on the same window: when the candle chart scrolls or zooms, its
		// start and length are copied across and the volume chart redraws. setupVolumeChart does
		// the reverse.
		candleStickChart.setOnDisplayCursorListener(new cn.limc.androidcharts.event.IDisplayCursorListener() {

			@Override
			public void onCursorChanged(cn.limc.androidcharts.common.IDataCursor chart, int start,
					int length) {
				volumeStickChart.setDisplayFrom(start);
				volumeStickChart.setDisplayNumber(length);
				volumeStickChart.postInvalidate();
			}
		});
		candleStickChart.setOnTouchGestureListener(touchListener);

		// Selecting a candle fills the OHLC labels and the volume title for that index, then moves
		// the volume chart's cross to the same x.
		candleStickChart.setTouchedIndexListener(new cn.limc.androidcharts.event.ITouchedIndexListener() {
			@Override
			public void onSelectedIndexChanged(cn.limc.androidcharts.event.ITouchable chart, int index) {
				cn.limc.androidcharts.entity.OHLCEntity data = (cn.limc.androidcharts.entity.OHLCEntity) candleStickChart
						.getStickData().get(index);
				String MA5 = "";
				if (candleStickChart.getLinesData().get(0)
						.getLineData().size() > index)
					MA5 = candleStickChart.getLinesData()
							.get(0).getTitle()
							+ ":"
							+ NumberUtil.formatFourDecimals(candleStickChart
									.getLinesData().get(0).getLineData()
									.get(index).getValue() / 100.0f);
				String MA10 = "";
				if (candleStickChart.getLinesData().get(1)
						.getLineData().size() > index)
					MA10 = candleStickChart.getLinesData()
							.get(1).getTitle()
							+ ":"
							+ NumberUtil.formatFourDecimals(candleStickChart
									.getLinesData().get(1).getLineData()
									.get(index).getValue() / 100.0f);

				tvOpen.setText(context
                        .getResources().getString(R.string.kline_open) +
						" " + NumberUtil.formatFourDecimals(NumberUtil.centsToYuan(data.getOpen())));
				tvHigh.setText(context
                        .getResources().getString(R.string.kline_high) +
						" " + NumberUtil.formatFourDecimals(NumberUtil.centsToYuan(data.getHigh())));
				tvLow.setText(context
                        .getResources().getString(R.string.kline_di) +
						" " + NumberUtil.formatFourDecimals(NumberUtil.centsToYuan(data.getLow())));
				tvClose.setText(context
                        .getResources().getString(R.string.kline_close) +
						" " + NumberUtil.formatFourDecimals(NumberUtil.centsToYuan(data.getClose())));

				// Title line: the volume stick's getHigh() divided by dataMultiple to two
				// decimals, then MA5 in cyan and MA10 in magenta, rendered through Html.fromHtml.
				String stickText = ("VOL")
						+ String.format(
								":%s\t\t\t<font color=\"%s\">%s</font>\t\t\t<font color=\"%s\">%s</font>",
								NumberUtil.toTwoDecimals(((IStickEntity) volumeStickChart
										.getStickData().get(index))
										.getHigh() / dataMultiple), "#00ffff", MA5, "#ff00ff", MA10);
				tvStickTitle.setText(Html.fromHtml(stickText));
				// y is taken modulo the volume chart's height so the point lands inside it; a y of
				// 450 on a chart 300 high becomes 150. Only the vertical cross line is shown
				// there.
				volumeStickChart.setTouchPoint(new PointF(candleStickChart
						.getTouchPoint().x,
						candleStickChart.getTouchPoint().y
								% volumeStickChart.getHeight()));
				volumeStickChart.setDisplayCrossXOnTouch(true);
				volumeStickChart.setDisplayCrossYOnTouch(false);
				volumeStickChart.postInvalidate();
				// Kept so the landscape screen can open at the same candle.
				touchedIndex = index;
			}
		});

	}

	/**
	 * Rebuilds MA5 and MA10 from mAryCandle, then shows the last 50 candles, or all of them when
	 * there are 50 or fewer. With 120 candles displayFrom is 70 and displayNumber 50; with 30 they
	 * are 0 and 30. It reads the lists, so klineDataHandler calls it only after a response.
	 */
	private void updateCandleChart() {

		List<LineEntity<cn.limc.androidcharts.entity.DateValueEntity>> lineData = new ArrayList<>();
		LineEntity<cn.limc.androidcharts.entity.DateValueEntity> ma5 = new LineEntity<>();
		ma5.setTitle("MA5");
		ma5.setLineColor(CYAN_COLOR);
		ma5.setLineData(this.calculateMAData(5));
		lineData.add(ma5);

		LineEntity<cn.limc.androidcharts.entity.DateValueEntity> ma10 = new LineEntity<>();
		ma10.setTitle("MA10");
		ma10.setLineColor(MAGENTA_COLOR);
		ma10.setLineData(this.calculateMAData(10));
		lineData.add(ma10);

		candleStickChart.setLinesData(lineData);

		// 显示与数据源无关，为了显示效果
		if (mAryCandle.size() > 50) {
			this.candleStickChart.setDisplayFrom(mAryCandle.size()
					- 50);
			this.candleStickChart.setDisplayNumber(50);
		} else {
			this.candleStickChart.setDisplayFrom(0);
			this.candleStickChart.setDisplayNumber(mAryCandle.size());
		}
		candleStickChart.setMinDisplayNumber(10);
		candleStickChart.setStickData(new cn.limc.androidcharts.entity.ListChartData<>(mAryCandle));
		candleStickChart.postInvalidate();
	}

	/**
	 * Styles the volume chart, links its window to the candle chart, then shows the loading dialog
	 * and queues the first request. initViews calls setupCandleChart first, so both charts are
	 * styled and bound before that request can be answered.
	 */
	private void setupVolumeChart() {

		volumeStickChart.setAxisXColor(Color.argb(100, 204, 204, 204));
		volumeStickChart.setAxisYColor(Color.argb(100, 204, 204, 204));
		volumeStickChart.setLatitudeColor(Color.argb(10, 204, 204, 204));
		volumeStickChart.setLongitudeColor(Color.argb(10, 204, 204, 204));
		volumeStickChart.setBorderColor(Color.GRAY);
		volumeStickChart.setLongitudeFontColor(Color.argb(100, 204, 204, 204));
		volumeStickChart.setLatitudeFontColor(Color.argb(100, 204, 204, 204));
		volumeStickChart.setLongitudeFontSize(20);
		volumeStickChart.setLatitudeFontSize(20);
		volumeStickChart.setMaxValue(100.0);
		volumeStickChart.setMinValue(0);
		volumeStickChart.setMinValue(0);
		volumeStickChart.setDataMultiple(100);
		volumeStickChart.setDisplayLongitudeTitle(true);
		volumeStickChart.setDisplayLatitudeTitle(true);
		volumeStickChart.setDisplayLatitude(true);
		volumeStickChart.setDisplayLongitude(true);
		volumeStickChart.setBackgroundColor(BACKGROUND_COLOR);
		volumeStickChart.setDataQuadrantPaddingTop(0);
		volumeStickChart.setDataQuadrantPaddingBottom(0);
		volumeStickChart.setDataQuadrantPaddingLeft(0);
		volumeStickChart.setDataQuadrantPaddingRight(80);
		volumeStickChart.setCrossLinesColor(Color.GRAY);
		volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");

		volumeStickChart.setLineData(new ArrayList<>());

		volumeStickChart.setStickData(new cn.limc.androidcharts.entity.ListChartData<>(mAryStick));
		// Mirror of the candle chart's cursor listener, so scrolling either chart moves both.
		volumeStickChart.setOnDisplayCursorListener(new cn.limc.androidcharts.event.IDisplayCursorListener() {
			@Override
			public void onCursorChanged(cn.limc.androidcharts.common.IDataCursor chart, int start,
					int length) {
				candleStickChart.setDisplayFrom(start);
				candleStickChart.setDisplayNumber(length);
				candleStickChart.postInvalidate();
			}
		});
		volumeStickChart.setOnTouchGestureListener(touchListener);

		// Selecting a volume stick fills the same labels from the candle at that index and moves
		// the candle chart's cross there, showing both of its cross lines.
		volumeStickChart.setTouchedIndexListener(new cn.limc.androidcharts.event.ITouchedIndexListener() {
			@Override
			public void onSelectedIndexChanged(cn.limc.androidcharts.event.ITouchable chart, int index) {
				// The two lists are cleared and filled together, so an index valid in one is valid
				// in the other.
				IStickEntity data = (IStickEntity) volumeStickChart
						.getStickData().get(index);
				cn.limc.androidcharts.entity.OHLCEntity data2 = (cn.limc.androidcharts.entity.OHLCEntity) candleStickChart
						.getStickData().get(index);
				String MA5 = "";
				if (candleStickChart.getLinesData().get(0)
						.getLineData().size() > index)
					MA5 = candleStickChart.getLinesData()
							.get(0).getTitle()
							+ ":"
							+ NumberUtil.formatFourDecimals(candleStickChart
									.getLinesData().get(0).getLineData()
									.get(index).getValue() / 100.0f);
				String MA10 = "";
				if (candleStickChart.getLinesData().get(1)
						.getLineData().size() > index)
					MA10 = candleStickChart.getLinesData()
							.get(1).getTitle()
							+ ":"
							+ NumberUtil.formatFourDecimals(candleStickChart
									.getLinesData().get(1).getLineData()
									.get(index).getValue() / 100.0f);

				// 文字显示
				String detail = String.format(
						"%s:%s\t%s:%s\t%s:%s\t%s:%s",
                        context.getResources()
								.getString(R.string.kline_open),
						NumberUtil.formatFourDecimals(NumberUtil
								.centsToYuan(data2.getOpen())) + "  ",
                        context.getResources()
								.getString(R.string.kline_high),
						NumberUtil.formatFourDecimals(NumberUtil
								.centsToYuan(data2.getHigh())) + "  ",
                        context.getResources()
								.getString(R.string.kline_di),
						NumberUtil.formatFourDecimals(NumberUtil
								.centsToYuan(data2.getLow())) + "  ",
                        context.getResources()
								.getString(R.string.kline_close),
						NumberUtil.formatFourDecimals(NumberUtil
								.centsToYuan(data2.getClose())) + "  ");
				tvOpen.setText(context
                        .getResources().getString(R.string.kline_open) +
						NumberUtil.formatFourDecimals(NumberUtil
								.centsToYuan(data2.getOpen())));
				tvHigh.setText(context
                        .getResources().getString(R.string.kline_high) +
						NumberUtil.formatFourDecimals(
								NumberUtil.centsToYuan(data2.getHigh())));
				tvLow.setText(context
                        .getResources().getString(R.string.kline_di) +
						NumberUtil.formatFourDecimals(NumberUtil
								.centsToYuan(data2.getLow())));
				tvClose.setText(context
                        .getResources().getString(R.string.kline_close)
						+ NumberUtil
								.formatFourDecimals(NumberUtil
										.centsToYuan(data2.getClose())));

				String stickText = ("VOL")
						+ String.format(
								":%s\t\t\t<font color=\"%s\">%s</font>\t\t\t<font color=\"%s\">%s</font>",
								NumberUtil.toTwoDecimals(data.getHigh() / dataMultiple), "#00ffff",
								MA5, "#ff00ff",  MA10);
				tvStickTitle.setText(Html.fromHtml(stickText));
				// Same modulo mapping as in the candle listener, using the candle chart's height.
				candleStickChart.setTouchPoint(new PointF(volumeStickChart
						.getTouchPoint().x, volumeStickChart.getTouchPoint().y
						% candleStickChart.getHeight()));
				candleStickChart.setDisplayCrossXOnTouch(true);
				candleStickChart.setDisplayCrossYOnTouch(true);
				candleStickChart.postInvalidate();
				touchedIndex = index;
			}
		});

		showLoading(context.getResources().getString(R.string.loading));
		candleStickChart.setAxisXDateTargetFormat("dd HH:mm");
		volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");
		// Step 300 is written out here rather than read from selectedStep, but both are 300 when
		// this runs.
		BaseApplication.getRequestQueue().add(
				requestKLineData(klineDataHandler, "300", coinId));
	}

	/**
	 * Same window rule as updateCandleChart; the test counts mAryCandle and the offsets count
	 * mAryStick, which are filled together and so equal in size, keeping both charts on the same
	 * candles.
	 */
	private void updateVolumeChart() {
		// 数据显示与数据源无关，为了显示效果

		if (mAryCandle.size() > 50) {
			this.volumeStickChart.setDisplayFrom(mAryStick.size()
					- 50);
			this.volumeStickChart.setDisplayNumber(50);
		} else {
			this.volumeStickChart.setDisplayFrom(0);
			this.volumeStickChart.setDisplayNumber(mAryStick.size());
		}
		volumeStickChart.setMinDisplayNumber(10);
		volumeStickChart.setStickData(new cn.limc.androidcharts.entity.ListChartData<>(mAryStick));
		volumeStickChart.postInvalidate();

	}

	/**
	 * Double.valueOf throws NumberFormatException for text that is not a number, and the response
	 * listener catches it.
	 */
	public double parseDecimal(String fmt) {
		return Double.valueOf(fmt).doubleValue();
	}

	/**
	 * CoinListView callback; the bundle is ignored and the header is rebuilt from HallCoinStorage.
	 */
	@Override
	public void onLoaded(Bundle bundle) {
		refreshQuoteDisplay();
	}

	/**
	 * Presenter errors and messages are ignored, so the header keeps its last values.
	 */
	@Override
	public void onError(VolleyError error) {
	}

	@Override
	public void onMessage(Bundle bundle) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of the landscape screen started from kline_scale with request code
		// 1000. "check" restores the tab (default 2) and "index" the segment (default 0). The
		// reload still uses selectedStep, which is not changed here.
		if(resultCode == RESULT_OK && requestCode == 1000) {
			int techval = data.getIntExtra("index", 0);
			this.selectedTab = data.getIntExtra("check", 2);
			segmentIndex = techval;
			selectTab(this.selectedTab);
			segmentControl.setSelectedIndex(techval);
			reloadKLineData();
		}
		// super runs for every result, including request code 201 from the title tap.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.kline_date_1:
			selectedTab = 1;
			selectTab(1);

			// selectedStep carries the step sent with the request for tabs 1 to 7: 60, 300, 900, 1800,
			// 3600, 86400 (24 × 3600) and 604800 (7 × 86400). The axis date format is coarsened to
			// match each step.
			selectedStep = "60";
			str = "001";

			// Tab 1 shows hours and minutes only; tabs 2 to 5 add the day, and tabs 6 and 7 show
			// month and day.
			candleStickChart.setAxisXDateTargetFormat("HH:mm");
			volumeStickChart.setAxisXDateTargetFormat("HH:mm");

			reloadKLineData();

			break;

		case R.id.kline_date_2:
		    selectedTab = 2;
			selectTab(2);

			selectedStep = "300";
			str = "005";

			candleStickChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");

			reloadKLineData();

			break;

		case R.id.kline_date_3:
            selectedTab = 3;
			selectTab(3);

			selectedStep = "900";
			str = "015";

			candleStickChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");

			reloadKLineData();
			break;

		case R.id.kline_date_4:
            selectedTab = 4;
			selectTab(4);

			selectedStep = "1800";
			str = "030";

			candleStickChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");

			reloadKLineData();
			break;

		case R.id.kline_date_5:
            selectedTab = 5;
			selectTab(5);
			selectedStep = "3600";
			str = "060";
			
			candleStickChart.setAxisXDateTargetFormat("dd HH:mm");
			volumeStickChart.setAxisXDateTargetFormat("dd HH:mm");

			reloadKLineData();

			break;
		case R.id.kline_date_6:
            selectedTab = 6;
			selectTab(6);
			
			selectedStep = "86400";
			str = "100";
			
			candleStickChart.setAxisXDateTargetFormat("MM/dd");
			volumeStickChart.setAxisXDateTargetFormat("MM/dd");

			reloadKLineData();
			break;
		case R.id.kline_date_7:
            selectedTab = 7;
			selectTab(7);
			
			selectedStep = "604800";
			str = "200";

			candleStickChart.setAxisXDateTargetFormat("MM/dd");
			volumeStickChart.setAxisXDateTargetFormat("MM/dd");

			reloadKLineData();
			break;
		// Opens the landscape chart under request code 1000, which onActivityResult handles,
		// passing coinid, name, touch point, touched index, segment and tab.
		case R.id.kline_scale:
			Intent intent = new Intent(context,KLineHorNewActivity.class);
			intent.putExtra("coinid", coinId);
			intent.putExtra("name", coinName);
			intent.putExtra("getX", touchX);
			intent.putExtra("getY", touchY);
			intent.putExtra("getLocate", touchedIndex);
			intent.putExtra("index", segmentIndex);
			intent.putExtra("index", segmentIndex);
			intent.putExtra("check", selectedTab);
			startActivityForResult(intent,1000);
			break;
		default:
			break;
		}
	}

	/**
	 * One listener shared by both charts: each touch is forwarded to both, so moving in one moves
	 * the cross in the other, and the last coordinates are kept for the landscape screen.
	 */
	private OnTouchGestureListener touchListener = new OnTouchGestureListener() {
		@Override
		public void onTouchDown(cn.limc.androidcharts.event.ITouchable chart, MotionEvent event) {
			super.onTouchDown(chart, event);
			candleStickChart.touchDown(new PointF(event.getX(), event.getY()));
			volumeStickChart.touchDown(new PointF(event.getX(), event.getY()));
			touchX = event.getX();
			touchY = event.getY();
		}
		
		@Override
		public void onTouchMoved(cn.limc.androidcharts.event.ITouchable chart,MotionEvent event) {
				super.onTouchMoved(chart, event);
				candleStickChart.touchMoved(new PointF(event.getX(), event.getY()));
				volumeStickChart.touchMoved(new PointF(event.getX(), event.getY()));
				touchX = event.getX();
				touchY = event.getY();
			}
		
		@Override
		public void onTouchUp(cn.limc.androidcharts.event.ITouchable chart,
				MotionEvent event) {
			super.onTouchUp(chart, event);
			candleStickChart.touchUp(new PointF(event.getX(), event.getY()));
			volumeStickChart.touchUp(new PointF(event.getX(), event.getY()));
			touchX = event.getX();
			touchY = event.getY();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before the presenter and initViews, which read resources through
		// it.
		this.context = this;

		setContentView(R.layout.activity_kline);
		
		setBackVisible(true);
		setOptionVisible(false);
		// Built before initViews, which refreshes through it at once.
		this.coinQuoteLoader = new CoinListPresenter(this, context);

		// Did user pass some parameters?
		coinId = getIntent().getIntExtra("coinid",-1);
		coinName = getIntent().getStringExtra("name");
		if(coinName.equals("BTC")) {
			marketType =  1;
		} else if(coinName.equals("LTC")){
			marketType = 2;
		} else {
			marketType = 3;
		}
		// Tapping the title opens QuotesDetailActivity with request code 201; onActivityResult
		// acts only on 1000, so that result just reaches super.
		setTitleText(coinName, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(KLineNewActivity.this,
						QuotesDetailActivity.class);
				intent.putExtra("type", "kline");
				startActivityForResult(intent, 201);
			}
		});
		setTitleImageMode(1);
		// Create data holders
		mAryCandle = new ArrayList<IStickEntity>();
		mAryStick = new ArrayList<IStickEntity>();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 5000 ms loop; without this the task keeps posting itself after the screen is
		// gone.
		mHandler.removeCallbacks(quoteRefresherTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Message 1, sent for each parsed K-line response, and message 111 both close the loading
	 * dialog and redraw the candle chart, then the volume chart; other codes are ignored.
	 */
	private Handler klineDataHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
			case 111:
				dismissLoading();
				updateCandleChart();
				updateVolumeChart();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reacts only to message 12, and only when quoteInfo is set. A positive change rate is
	 * coloured red, a negative one green, and zero uses the home text colour. An unchanged price
	 * removes the arrow entirely (GONE). As in HomePageFragment, the bid slot holds the change rate
	 * and the ask slot the previous price.
	 */
	private Handler quoteHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what != 12) {
				return;
			}
			// quoteInfo is read into a local once, so the null check and every line below use the
			// same quote.
			PriceQuote quote = quoteInfo;
			if (quote != null) {
				curHigh.setText(Html.fromHtml("" + String.format(
						"<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
						context.getResources().getString(R.string.kline_gao),
						NumberUtil.formatFourDecimals(quote.getHighPrice()))));
				curLow.setText(Html.fromHtml(String.format(
						"<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
						context.getResources().getString(R.string.kline_low),
						"" + NumberUtil.formatFourDecimals(quote.getLowPrice()))));
				curAmount.setText(Html.fromHtml(String.format(
						"<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
						context.getResources().getString(R.string.kline_liang),
						"" + NumberUtil.formatWithWanUnit(quote.getVolume()))));
				curRate.setText(Html.fromHtml(String.format(
						"<font color=\"#4d5052\">%s\t</font><font color=\"#ffffff\">%s</font>",
						context.getResources().getString(R.string.kline_fu),
						NumberUtil.toTwoDecimals(quote.getBidPrice()) + "%")));
				if (quote.getBidPrice() > 0.0) {
					curRate.setTextColor(context.getResources().getColor(R.color.red));
				} else if (quote.getBidPrice() < 0.0) {
					curRate.setTextColor(context.getResources().getColor(R.color.green));
				} else {
					curRate.setTextColor(context.getResources().getColor(R.color.home_text_color));
				}
				// With a last price of 10.5 against an ask of 10.2 the price turns red with the
				// rise arrow; 10.2 against 10.5 gives green with the fall arrow.
				if (quote.getLastPrice() > quote.getAskPrice()) { // 涨
					kArrowFlag.setVisibility(View.VISIBLE);
					curPrice.setText(Html.fromHtml(String.format(
							"<font color=\"#fd2d21\">%s</font>",
							"" + NumberUtil.formatFourDecimals(quote.getLastPrice()))));
					kArrowFlag.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.arrow_rise));
				} else if (quote.getLastPrice() < quote.getAskPrice()) { // 跌
					kArrowFlag.setVisibility(View.VISIBLE);
					curPrice.setText(Html.fromHtml(String.format(
							"<font color=\"#109c0b\">%s</font>",
							"" + NumberUtil.formatFourDecimals(quote.getLastPrice()))));
					kArrowFlag.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.arrow_fall));
				} else {
					curPrice.setText(Html.fromHtml(String.format(
							"<font color=\"#ffffff\">%s</font>",
							"" + NumberUtil.formatFourDecimals(quote.getLastPrice()))));
					kArrowFlag.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Scale applied to every price and volume when parsing; it matches setDataMultiple(100) on
	 * both charts, and the listeners divide by it to show raw values.
	 */
	private int dataMultiple = 100;

	/**
	 * Stores the saved language_choice in IntValues.LANGUAGE_CHOICE and switches the resources to the
	 * matching locale. 0 follows the device country (China gives simplified, Taiwan gives Taiwan,
	 * anything else US), 1 gives simplified, 2 gives Taiwan, and any other value gives US.
	 */
	private void applyLocale() {
		// The default 0 means that with nothing saved the device country picks the locale.
		IntValues.LANGUAGE_CHOICE = (int) PrefsUtil.load(this,
				"language_choice", 0);
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		String productCountry = Locale.getDefault().getCountry();

		Locale locale = Locale.US;
		switch (IntValues.LANGUAGE_CHOICE) {
		case 0:
			if (productCountry.equals(Locale.SIMPLIFIED_CHINESE
					.getCountry()))
				locale = Locale.SIMPLIFIED_CHINESE;
			else if (productCountry.equals(Locale.TAIWAN.getCountry()))
				locale = Locale.TAIWAN;
			else
				locale = Locale.US;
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
		// Changes this activity's Resources in place; views whose text is already set keep it, and
		// only later lookups use the new locale.
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
	}
}
