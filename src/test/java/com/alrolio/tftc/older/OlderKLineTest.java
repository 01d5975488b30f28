/*
 * Exercises the older K-line screens against the stub server: the portrait chart with its period
 * tabs, touch readout and hand-off to the landscape screen, the landscape screen on an unknown
 * market, and New_Kline_Activity drawn into bitmaps. Touches are built as MotionEvents and
 * dispatched straight to the chart views. The candle under a touch is checked through the title
 * text, which ends with that candle's close divided by 100 to four decimals. Results between the
 * portrait and landscape screens are delivered by hand with receiveResult. The bundled daily,
 * weekly and monthly candle files are also read directly through KlineDataLoader.
 */
package com.alrolio.tftc.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.limc.androidcharts.XXViews.XXMAColoredSlipStickChart;
import cn.limc.androidcharts.XXViews.XXMASlipCandleStickChart;
import cn.limc.androidcharts.entity.OHLCEntity;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.trade.KLineHorNewActivity;
import com.alrolio.tftc.hallcoin.trade.KLineNewActivity;
import com.alrolio.tftc.newadd.activity.New_Kline_Activity;
import com.alrolio.tftc.newadd.utils.KlineDataLoader;
import com.alrolio.tftc.util.NumberUtil;
import com.vinsonguo.klinelib.model.HisData;


import java.util.List;


/**
 * The older K-line screens: KLineNewActivity with its landscape KLineHorNewActivity, and
 * New_Kline_Activity with the bundled candles (drawn for real, to see what it shows).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderKLineTest extends AppTest {

    @Before
    public void started() {
        // Reset before each test so that no test inherits another test's value of this static.
        BaseApplication.initState = 1;
    }

    private static XXMASlipCandleStickChart candles(Activity activity) {
        return (XXMASlipCandleStickChart) activity.findViewById(R.id.maslipcandlestickchart);
    }

    /**
     * Sends one event with the same down and event time and no meta state; dispatching it to the
     * view itself bypasses the activity's own dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawsAMarketSwitchesPeriodReportsTheTouchedCandleAndRotates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KLineNewActivity.class)
                .putExtra("coinid", 4).putExtra("name", "BTC");
        KLineNewActivity activity = Robolectric.buildActivity(KLineNewActivity.class, intent).setup().get();
        XXMASlipCandleStickChart candles = candles(activity);
        TextView price = (TextView) activity.findViewById(R.id.kline_cur_price);
        // Waits until both the candle data and the price text are filled.
        waitFor(() -> candles.getStickData().size() > 0 && price.getText().length() > 0);

        // five-minute candles of BTC/USDT, the last closing at the pair's last price (x100)
        XXMAColoredSlipStickChart volumes = (XXMAColoredSlipStickChart) activity.findViewById(R.id.mastickchart);
        int count = candles.getStickData().size();
        // 100 candles are loaded, with one volume stick for each.
        assertEquals(100, count);
        assertEquals(count, volumes.getStickData().size());
        // 6500000 divided by 100 is 65000, which the price label shows as 65000.0000.
        assertEquals(6500000, ((OHLCEntity) candles.getStickData().get(count - 1)).getClose(), 0.001);
        assertEquals("MA5", candles.getLinesData().get(0).getTitle());
        // The second moving-average line has as many points as there are candles.
        assertEquals(count, candles.getLinesData().get(1).getLineData().size());
        assertTrue(price.getText().toString().contains("65000.0000"));
        // the day's change takes the colour of its direction, as the price does: red up, green down
        Spanned rate = (Spanned) ((TextView) activity.findViewById(R.id.kline_cur_rate)).getText();
        ForegroundColorSpan[] colours = rate.getSpans(0, rate.length(), ForegroundColorSpan.class);
        // The coin's change result picks the expected colour, the up colour for zero or more and
        // the down colour below zero; the last span on the rate text must carry it.
        assertEquals(HallCoinStorage.getInstance().findCoin(4).getResult() >= 0 ? 0xFFFD2D21 : 0xFF0A9955,
                colours[colours.length - 1].getForegroundColor());

        // the candle under a touch at the left edge is the first of the 50 shown
        touch(candles, MotionEvent.ACTION_DOWN, 2, candles.getHeight() / 2f);
        // With 100 candles and 50 of them shown, the leftmost is index count - 50, that is 50; the
        // readout ends with its close over 100.
        OHLCEntity touched = (OHLCEntity) candles.getStickData().get(count - 50);
        assertTrue(((TextView) activity.findViewById(R.id.candle_title4)).getText().toString()
                .endsWith(NumberUtil.formatFourDecimals(touched.getClose() / 100)));
        // Releases the touch so that the next gesture starts from a fresh down.
        touch(candles, MotionEvent.ACTION_UP, 2, candles.getHeight() / 2f);

        // a quick swipe to the right by ten and a half sticks brings ten earlier candles into both charts
        float stick = (candles.getWidth() - 80) / 50f;
        touch(candles, MotionEvent.ACTION_DOWN, 100, 50);
        touch(candles, MotionEvent.ACTION_UP, 100 + 10.5f * stick, 50);
        // The left edge of the volume chart now reads candle count - 60, so the swipe moved both
        // charts back by ten sticks.
        touch(volumes, MotionEvent.ACTION_DOWN, 2, 10);
        touched = (OHLCEntity) candles.getStickData().get(count - 60);
        assertTrue(((TextView) activity.findViewById(R.id.candle_title4)).getText().toString()
                .endsWith(NumberUtil.formatFourDecimals(touched.getClose() / 100)));
        touch(volumes, MotionEvent.ACTION_UP, 2, 10);

        // daily candles: the day tab asks for another step, and the seeded trades span two days or so
        activity.findViewById(R.id.kline_date_6).performClick();
        // Waits for the day period's candles to replace the 100 five-minute ones; there are at
        // most three of them.
        waitFor(() -> candles.getStickData().size() <= 3);
        assertTrue(activity.findViewById(R.id.kline_date_6).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kline_line_6).getVisibility());
        assertTrue(candles.getStickData().size() <= 3);

        // the landscape screen opens on the same market and period, and hands its period back
        activity.findViewById(R.id.kline_scale).performClick();
        // The scale button starts the landscape screen for a result, and passes the selected
        // period 6 as check.
        Intent landscape = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(6, landscape.getIntExtra("check", 0));
        // Built from the very intent the portrait screen sent, so it opens on the same market and
        // period.
        KLineHorNewActivity horizontal = Robolectric.buildActivity(KLineHorNewActivity.class, landscape).setup().get();
        waitFor(() -> candles(horizontal).getStickData().size() > 0);
        assertEquals(candles.getStickData().size(), candles(horizontal).getStickData().size());
        horizontal.findViewById(R.id.kline_date_5).performClick();
        // Tab 5 loads more than three candles there, a different period from the day view.
        waitFor(() -> candles(horizontal).getStickData().size() > 3);
        horizontal.findViewById(R.id.kline_scale).performClick();
        // The scale button on the landscape screen finishes it, with its period in the result
        // intent.
        assertTrue(horizontal.isFinishing());
        // The result is delivered by hand with RESULT_OK; once it has settled, the portrait
        // screen's tab 5 is selected.
        shadowOf(activity).receiveResult(landscape, Activity.RESULT_OK, shadowOf(horizontal).getResultIntent());
        settle();
        assertTrue(activity.findViewById(R.id.kline_date_5).isSelected());
    }

    @Test
    public void landscapeKLineOutlivesAFirstLoadWithoutCandles() {
        // a market the server doesn't know: the first load is refused and brings no candle
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KLineHorNewActivity.class)
                .putExtra("coinid", 99).putExtra("name", "XYZ").putExtra("check", 2);
        // Coin 99 is refused, so the screen must get through setup and settling with an empty
        // chart.
        KLineHorNewActivity horizontal = Robolectric.buildActivity(KLineHorNewActivity.class, intent).setup().get();
        settle();
        assertEquals(0, candles(horizontal).getStickData().size());
    }

    /** How many pixels of the view, as drawn, have the colour. */
    private static int pixels(View view, int color) {
        // Draws the whole view into an ARGB_8888 bitmap and counts exact colour matches, so
        // blended edge pixels don't count; the pixels are real only because the class runs in
        // native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void newKLineDrawsTheBundledWeeksAndTheDepthCurvesOfItsMarket() {
        New_Kline_Activity activity = Robolectric.buildActivity(New_Kline_Activity.class).setup().get();
        // The depth list filling up shows that the market's data has arrived, and the drawings are
        // checked after that.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rl_depth)).getAdapter().getItemCount() > 0);

        // Both the up and the down colour appear in the candle drawing, so the bundled data has
        // both rising and falling candles.
        assertTrue(pixels(activity.findViewById(R.id.kline), 0xFFFD2D21) > 0);
        assertTrue(pixels(activity.findViewById(R.id.kline), 0xFF0A9955) > 0);
        // Both depth curves are drawn in the accent colour.
        int accent = activity.getResources().getColor(R.color.colorAccent);
        assertTrue(pixels(activity.findViewById(R.id.lineChart), accent) > 0);
        assertTrue(pixels(activity.findViewById(R.id.lineChart_left), accent) > 0);
        // the market the screen names (id 23): the seed's ETH/BTC, three levels a side
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rl_depth)).getAdapter().getItemCount());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Selecting the second tab hides the first panel and shows the second.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_first).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_second).getVisibility());
    }

    @Test
    public void loaderReadsTheDailyWeeklyOrMonthlyFileWithOpenAndCloseInPlace() {
        // Period 1 reads the daily file: 182 candles, the first opening at 0.08 and closing at
        // 0.08036, which shows that open and close are not swapped.
        List<HisData> days = KlineDataLoader.loadKline(RuntimeEnvironment.getApplication(), 1);
        assertEquals(182, days.size());
        assertEquals(0.08, days.get(0).getOpen(), 1e-9);
        assertEquals(0.08036, days.get(0).getClose(), 1e-9);
        // Period 7 gives 26 candles, and period 30 gives 7 whose first closes at 0.08523.
        assertEquals(26, KlineDataLoader.loadKline(RuntimeEnvironment.getApplication(), 7).size());
        List<HisData> months = KlineDataLoader.loadKline(RuntimeEnvironment.getApplication(), 30);
        assertEquals(7, months.size());
        assertEquals(0.08523, months.get(0).getClose(), 1e-9);
    }
}
