/*
 * Shows the home page: a coin list fed by a CoinListPresenter, plus three header rows where BTC
 * and LTC come from the Huobi ticker endpoints and ETC comes from the presenter's coin list.
 * onCreateView builds the presenter and calls initViews, which wires the views, requests once and
 * starts a one-second loop on refreshHandler that requests only while MainActivity's page 0 is
 * current and refreshEnabled is true. Each request starts a thread that parses both tickers in
 * synchronized methods, stores them in volatile fields and sends message 12 or 13 to dataHandler,
 * which writes them into the views. The presenter reports back through onLoaded, onError and
 * onMessage, and onDestroyView ends the loop.
 */
package com.alrolio.tftc.hallcoin.coins;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.NetworkErrorToast;
import com.alrolio.tftc.hallcoin.adapter.CoinListAdapter;
import com.alrolio.tftc.hallcoin.entry.HallCoinInfo;
import com.alrolio.tftc.hallcoin.entry.PriceQuote;
import com.alrolio.tftc.util.HttpUtil;
import com.alrolio.tftc.util.ListViewHelper;
import com.alrolio.tftc.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements CoinListView {
    /**
     * Presenter created anew in every onCreateView with this fragment as its callback; the adapter
     * is built over the list its getCoins() returns.
     */
    private CoinListSource coinData;
    private ListView tradeList;
    private CoinListAdapter coinAdapter;
    private View noDataView;
    private Context context;
    private List<HallCoinInfo> coinList;
    private View rootView;
    private NotificationManager notificationManager;
    /**
     * Cleared by onDestroyView and by any load error. While false, the periodic loop keeps running but
     * requests nothing, until onCreateView sets it true again.
     */
    private boolean refreshEnabled = true;
    private Handler refreshHandler;

    private MainActivity mainActivity;
    private int pageIndex = 1;

    int counter = 0;
    /**
     * Written by the fetch thread in updateBtcTicker and read by dataHandler, so volatile makes
     * the newest quote visible across threads; null until the first successful parse.
     */
    private volatile PriceQuote btcTicker;

    private volatile PriceQuote ltcTicker;

    private TextView btcLastPrice;

    private TextView btcHighPrice;
    private TextView ltcLastPrice;
    private TextView ltcHighPrice;

    private TextView ltcLowPrice;
    private TextView ltcRate;
    private TextView ltcVolume;
    private TextView btcLowPrice;
    private TextView btcRate;
    private TextView btcVolume;
    /**
     * Last price of the previous BTC quote, copied before each new quote replaces it; 0 means no
     * earlier quote, and it becomes the new quote's ask price, the baseline for the rise and fall
     * arrow.
     */
    private double lastBtcPrice = 0;
    /**
     * Same role as lastBtcPrice, for the LTC quote.
     */
    private double lastLtcPrice = 0;

    private ListView tradeListTwo;

    private LinearLayout btcLayout;
    private LinearLayout ltcLayout;
    private LinearLayout etcLayout;

    private TextView etcLastPrice;
    private TextView etcHighPrice;
    private TextView etcLowPrice;
    private TextView etcRate;
    private TextView etcVolume;

    private ImageView btcArrow;
    private ImageView ltcArrow;
    private ImageView etcArrow;

    private TextView btcVolumeLabel;
    private TextView ltcVolumeLabel;
    private TextView etcVolumeLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_home_page, null);
        context = getContext();
        mainActivity = (MainActivity) getActivity();
        coinData = new CoinListPresenter(this, context);
        // Re-enables refreshing that onError or an earlier onDestroyView turned off.
        refreshEnabled = true;
        // initViews reads context and coinData, so both must be assigned before this call.
        initViews(rootView);
        initData();
        return rootView;
    }

    private void initData() {
    }

    /**
     * Called after a successful load: takes the presenter's current coins, fills the ETC row from
     * them, refreshes the adapter and recomputes the list height so the new rows fit.
     */
    @Override
    public void onLoaded(Bundle args) {
        coinList = coinData.getCoins();
        updateEtcTicker(coinList);
        coinAdapter.notifyDataSetChanged();
        ListViewHelper.setListViewHeightBasedOnChildren(tradeList);

        // The first coin's id is bundled only once, after the first successful load.
        if (firstLoad) {
            mainActivity.bundleFirstCoinId();
            firstLoad = false;
        }
        hideNoDataView();
    }

    /**
     * Picks the last entry whose short name is "ETC" and compares its last price with the previous
     * copy HallCoinStorage keeps for that id. Rate color follows the sign of getResult(): positive
     * red, negative green, zero textColor. Example: a last price of 12.5 against a previous 12.0
     * gives red text and the rise arrow; equal prices hide the arrow and use home_text_color.
     */
    private void updateEtcTicker(List<HallCoinInfo> coinList) {
        HallCoinInfo currentCoin = null;
        for(int i = 0;i < coinList.size();i++){
            if(coinList.get(i).getShortname().equals("ETC")){
                currentCoin = coinList.get(i);
            }
        }

        HallCoinInfo coinInfo = currentCoin == null ? null : HallCoinStorage.getInstance().findPreviousCoin(currentCoin.getId());
        // The row is made visible even when no ETC coin is found; its texts then keep whatever
        // they showed before.
        etcLayout.setVisibility(View.VISIBLE);
       if(currentCoin != null) {
           etcLayout.setVisibility(View.VISIBLE);
           etcLastPrice.setText("" + currentCoin.getLast());
           etcHighPrice.setText("" + currentCoin.getHigh());
           etcLowPrice.setText("" + currentCoin.getLow());
           if (currentCoin.getResult() > 0) {
               etcRate.setTextColor(context.getResources().getColor(R.color.red));
           } else if (currentCoin.getResult() < 0) {

               etcRate.setTextColor(context.getResources().getColor(R.color.green));
           } else {

               etcRate.setTextColor(context.getResources().getColor(R.color.textColor));
           }

           etcRate.setText(currentCoin.getResult() + "%");
           etcVolume.setText(NumberUtil.formatWithWanUnit(currentCoin.getVol()));


           if (currentCoin.getLast() > coinInfo.getLast()) {
               etcArrow.setVisibility(View.VISIBLE);
               etcLastPrice.setTextColor(context.getResources().getColor(R.color.red));
               etcArrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_rise));
           } else if (currentCoin.getLast() < coinInfo.getLast()) {
               etcArrow.setVisibility(View.VISIBLE);
               etcLastPrice.setTextColor(context.getResources().getColor(R.color.green));
               etcArrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_fall));
           } else {
               etcArrow.setVisibility(View.GONE);
               etcLastPrice.setTextColor(context.getResources().getColor(R.color.home_text_color));
           }
       }
        // The label is set on every call, whether or not an ETC coin was found.
        etcVolumeLabel.setText(context.getResources().getString(R.string.trade_mount_label));


    }


    /**
     * Clearing the flag and removing every pending post on refreshHandler ends the self-reposting
     * loop.
     */
    @Override
    public void onDestroyView() {
        refreshEnabled = false;
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Reports the failure, hides the empty view only if coins are already loaded, and pauses
     * periodic requests until the view is created again.
     */
    @Override
    public void onError(VolleyError err) {
        NetworkErrorToast.showNetworkError(context, err);
        hideNoDataView();
        refreshEnabled = false;
    }

    @Override
    public void onMessage(Bundle args) {
        hideNoDataView();
    }

    /**
     * Held per fragment instance and never reset in onCreateView, so a recreated view does not
     * call bundleFirstCoinId again.
     */
    private boolean firstLoad = true;

    /**
     * Only ever hides the empty view: it returns early before initViews has found it or while the
     * list is empty, and nothing here makes it visible again.
     */
    private void hideNoDataView() {
        if (noDataView == null) return;
        if (coinData.getCoins().size() <= 0) return;
        noDataView.setVisibility(View.INVISIBLE);
    }

    /**
     * Most lookups go through the rootView field and the empty view goes through the parameter;
     * onCreateView passes rootView, so both refer to the same tree.
     */
    private void initViews(View view) {
        btcLayout = (LinearLayout) rootView.findViewById(R.id.btc_lay);
        btcLastPrice = (TextView) rootView.findViewById(R.id.home_btc_last_price);
        btcHighPrice = (TextView) rootView.findViewById(R.id.home_btc_high_price);
        btcLowPrice = (TextView) rootView.findViewById(R.id.home_btc_low_price);
        btcRate = (TextView) rootView.findViewById(R.id.home_btc_rate);
        btcVolume = (TextView) rootView.findViewById(R.id.home_btc_vloume);
        btcArrow = (ImageView) rootView.findViewById(R.id.btc_arrow);
        btcVolumeLabel = (TextView) rootView.findViewById(R.id.btc_vloume_text);


        ltcLayout = (LinearLayout) rootView.findViewById(R.id.ltc_lay);
        ltcLastPrice = (TextView) rootView.findViewById(R.id.home_ltc_last_price);
        ltcHighPrice = (TextView) rootView.findViewById(R.id.home_ltc_high_price);
        ltcLowPrice = (TextView) rootView.findViewById(R.id.home_ltc_low_price);
        ltcRate = (TextView) rootView.findViewById(R.id.home_ltc_rate);
        ltcVolume = (TextView) rootView.findViewById(R.id.home_ltc_volume);
        ltcArrow = (ImageView) rootView.findViewById(R.id.ltc_arrow);
        ltcVolumeLabel = (TextView) rootView.findViewById(R.id.ltc_vloume_text);

        etcLayout = (LinearLayout) rootView.findViewById(R.id.etc_lay);
        etcLastPrice = (TextView) rootView.findViewById(R.id.home_etc_last_price);
        etcHighPrice = (TextView) rootView.findViewById(R.id.home_etc_high_price);
        etcLowPrice = (TextView) rootView.findViewById(R.id.home_etc_low_price);
        etcRate = (TextView) rootView.findViewById(R.id.home_etc_rate);
        etcVolume = (TextView) rootView.findViewById(R.id.home_etc_volume);
        etcArrow = (ImageView) rootView.findViewById(R.id.etc_arrow);

        etcVolumeLabel = (TextView) rootView.findViewById(R.id.etc_vloume_text);


        // Empty placeholder until onLoaded replaces it with the presenter's list.
        coinList = new ArrayList<>();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noDataView = view.findViewById(R.id.trade_coin_show_no_data11);
        tradeList = (ListView) rootView.findViewById(R.id.trade_coin_list1);
        tradeListTwo = (ListView) rootView.findViewById(R.id.trade_coin_list2);
        coinAdapter = new CoinListAdapter(context, coinData.getCoins());
        tradeList.setAdapter(coinAdapter);
        ListViewHelper.setListViewHeightBasedOnChildren(tradeList);
        // A row tap forwards the adapter's item id, narrowed to int, and the row position to
        // MainActivity's showTradeFromBundle.
        tradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("coinID", (int) id);
                bundle.putInt("position", position);
                MainActivity.instance.showTradeFromBundle(bundle);
            }
        });


        // The three header rows send fixed coinID and position pairs (4/0, 1/1, 5/2), independent
        // of what the list has loaded.
        btcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("coinID", 4);
                bundle.putInt("position", 0);
                MainActivity.instance.showTradeFromBundle(bundle);
            }
        });


        ltcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("coinID", 1);
                bundle.putInt("position", 1);
                MainActivity.instance.showTradeFromBundle(bundle);
            }
        });


        etcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("coinID", 5);
                bundle.putInt("position", 2);
                MainActivity.instance.showTradeFromBundle(bundle);
            }
        });

        // One immediate request, so data appears before the loop's first run a second later.
        requestTickers();

        // Created on the thread running onCreateView, so the loop's runs and the requests they
        // trigger start on that thread.
        refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            void tick() {
                requestTickers();
            }

            @Override
            public void run() {
                // Requests are made only while page 0 is current and refreshing is enabled. The
                // runnable reposts itself every second either way, until onDestroyView
                // removes the callbacks.
                if (MainActivity.instance.getCurrentPage() == 0 && refreshEnabled) {
                    tick();
                }
                refreshHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Asks the presenter to reload the list, then starts a new thread for the two HTTP fetches so
     * the network calls stay off the calling thread. Because the loop ticks every second, a new
     * thread starts each tick even if earlier ones are still waiting.
     */
    private void requestTickers(){
        coinData.refresh();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // BTC is fetched and applied before LTC. Any exception, network or JSON, lands in
                // the catch and skips the rest, so a failed BTC fetch also skips LTC for that
                // tick.
                try {

                    updateBtcTicker(dataHandler, HttpUtil.fetchString("http://api.huobi.com/staticmarket/ticker_btc_json.html"));
                    updateLtcTicker(dataHandler, HttpUtil.fetchString("http://api.huobi.com/staticmarket/ticker_ltc_json.html"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    // 12: BTC ticker updated, 13: LTC ticker updated
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 12:
                    // Reads the volatile field once into a local, so a quote replaced mid-update
                    // by the fetch thread cannot mix values from two quotes.
                    final PriceQuote btcTicker = HomePageFragment.this.btcTicker;
                    if (btcTicker != null) {
                        btcLayout.setVisibility(View.VISIBLE);
                        btcLastPrice.setText("" + btcTicker.getLastPrice());
                        btcHighPrice.setText("" + btcTicker.getHighPrice());
                        btcLowPrice.setText("" + btcTicker.getLowPrice());
                        // The bid price field carries the open-to-last growth rate set in
                        // updateBtcTicker, so its sign picks the color: positive red, negative
                        // green, zero home_text_color; the value is shown with "%" appended.
                        if (btcTicker.getBidPrice() > 0) {
                            btcRate.setTextColor(context.getResources().getColor(R.color.red));
                        } else if (btcTicker.getBidPrice() < 0) {
                            btcRate.setTextColor(context.getResources().getColor(R.color.green));
                        } else {
                            btcRate.setTextColor(context.getResources().getColor(R.color.home_text_color));
                        }

                        btcRate.setText(btcTicker.getBidPrice() + "%");
                        btcVolume.setText(NumberUtil.formatWithWanUnit(btcTicker.getVolume()));

                        // The ask price field carries the previous poll's last price, so the arrow
                        // shows the move since the last tick. Example: a previous 6500 and a
                        // current 6510 give red text and the rise arrow; on the first poll both
                        // are equal and the arrow is hidden.
                        if (btcTicker.getLastPrice() > btcTicker.getAskPrice()) {
                            btcArrow.setVisibility(View.VISIBLE);
                            btcLastPrice.setTextColor(context.getResources().getColor(R.color.red));
                            btcArrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_rise));
                        } else if (btcTicker.getLastPrice() < btcTicker.getAskPrice()) {
                            btcArrow.setVisibility(View.VISIBLE);
                            btcLastPrice.setTextColor(context.getResources().getColor(R.color.green));
                            btcArrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_fall));
                        } else {
                            btcArrow.setVisibility(View.GONE);
                            btcLastPrice.setTextColor(context.getResources().getColor(R.color.home_text_color));
                        }

                    }

                    // The label is set even when no quote has been parsed yet.
                    btcVolumeLabel.setText(context.getResources().getString(R.string.trade_mount_label));

                    break;
                case 13:
                    // Same mapping as the BTC case, using the LTC quote and views.
                    final PriceQuote ltcTicker = HomePageFragment.this.ltcTicker;
                    if (ltcTicker != null) {
                        ltcLayout.setVisibility(View.VISIBLE);
                        ltcLastPrice.setText("" + ltcTicker.getLastPrice());
                        ltcHighPrice.setText("" + ltcTicker.getHighPrice());
                        ltcLowPrice.setText("" + ltcTicker.getLowPrice());
                        if (ltcTicker.getBidPrice() > 0) {
                            ltcRate.setTextColor(context.getResources().getColor(R.color.red));
                        } else if (ltcTicker.getBidPrice() < 0) {
                            ltcRate.setTextColor(context.getResources().getColor(R.color.green));
                        } else {
                            ltcRate.setTextColor(context.getResources().getColor(R.color.home_text_color));
                        }
                        ltcRate.setText(ltcTicker.getBidPrice() + "%");
                        ltcVolume.setText(NumberUtil.formatWithWanUnit(ltcTicker.getVolume()));

                        if (ltcTicker.getLastPrice() > ltcTicker.getAskPrice()) {
                            ltcArrow.setVisibility(View.VISIBLE);
                            ltcLastPrice.setTextColor(context.getResources().getColor(R.color.red));
                            ltcArrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_rise));
                        } else if (ltcTicker.getLastPrice() < ltcTicker.getAskPrice()) {
                            ltcArrow.setVisibility(View.VISIBLE);
                            ltcLastPrice.setTextColor(context.getResources().getColor(R.color.green));
                            ltcArrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_fall));
                        } else {
                            ltcArrow.setVisibility(View.GONE);
                            ltcLastPrice.setTextColor(context.getResources().getColor(R.color.home_text_color));
                        }


                    }

                    ltcVolumeLabel.setText(context.getResources().getString(R.string.trade_mount_label));
                    break;

                default:
                    break;

            }
        }
    };


    /**
     * Synchronized on the fragment, so BTC and LTC updates from overlapping fetch threads run one
     * at a time and lastBtcPrice is read and written without interleaving. A body without
     * "ticker", or a ticker missing open, last, high, low or vol, throws JSONException to the
     * caller's catch and no message is sent.
     */
    private synchronized void updateBtcTicker(Handler tickerHandler, String tickerResult) throws JSONException {

        JSONObject resultObject = new JSONObject(tickerResult);
        final Message msg = tickerHandler.obtainMessage();
        msg.what = 12;

        // Saves the previous quote's last price before btcTicker is replaced, to serve as the new
        // baseline.
        if (btcTicker != null) {
            lastBtcPrice = btcTicker.getLastPrice();
        }
        // getString returns the nested object's JSON text, which is parsed again into its own
        // object.
        JSONObject tickerObject = new JSONObject(resultObject.getString("ticker"));
        if (tickerObject != null) {
            PriceQuote quote = new PriceQuote();
            double quoteOpen = tickerObject.getDouble("open");
            double quoteLast = tickerObject.getDouble("last");
            quote.setLastPrice(quoteLast);
            quote.setHighPrice(tickerObject.getDouble("high"));
            quote.setLowPrice(tickerObject.getDouble("low"));
            quote.setVolume(tickerObject.getDouble("vol"));
            // Growth from open to last is stored in the bid price slot, which dataHandler reads as
            // the change rate.
            quote.setBidPrice(NumberUtil.calcGrowthRate(quoteOpen, quoteLast));
            // With no earlier price the baseline is the current last price, so the first display
            // shows no arrow.
            if (lastBtcPrice == 0) {
                quote.setAskPrice(quoteLast);
            } else {
                quote.setAskPrice(lastBtcPrice);
            }
            btcTicker = quote;
        }

        // The message carries only its what code; dataHandler reads the quote from the field,
        // which is already assigned at this point.
        tickerHandler.sendMessage(msg);
    }


    /**
     * Same parsing and baseline rules as updateBtcTicker, applied to the LTC fields and message
     * 13.
     */
    private synchronized void updateLtcTicker(Handler tickerHandler, String tickerResult) throws JSONException {

        JSONObject resultObject = new JSONObject(tickerResult);
        final Message msg = tickerHandler.obtainMessage();
        msg.what = 13;

        if (ltcTicker != null) {
            lastLtcPrice = ltcTicker.getLastPrice();
        }
        JSONObject tickerObject = new JSONObject(resultObject.getString("ticker"));
        if (tickerObject != null) {
            PriceQuote quote = new PriceQuote();
            double quoteOpen = tickerObject.getDouble("open");
            double quoteLast = tickerObject.getDouble("last");
            quote.setLastPrice(quoteLast);
            quote.setHighPrice(tickerObject.getDouble("high"));
            quote.setLowPrice(tickerObject.getDouble("low"));
            quote.setVolume(tickerObject.getDouble("vol"));
            quote.setBidPrice(NumberUtil.calcGrowthRate(quoteOpen, quoteLast));
            if (lastLtcPrice == 0) {
                quote.setAskPrice(quoteLast);
            } else {
                quote.setAskPrice(lastLtcPrice);
            }
            ltcTicker = quote;
        }

        tickerHandler.sendMessage(msg);
    }


    @Override
    public void onDestroy() {
        // Removes any posts still queued on refreshHandler once more before the fragment is
        // destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

}
