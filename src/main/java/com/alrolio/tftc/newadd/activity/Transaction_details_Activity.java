/*
 * Shows the details of a single order, read entirely from the launching Intent's extras. onCreate
 * sets the layout and title bar, then initViews binds the text views and fills them. The order
 * type picks the buy or sell label and the fee's coin, while the match type decides whether price,
 * count and total are shown or replaced by "-". A numeric status is mapped to one of four status
 * strings.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.util.DateUtil;

public class Transaction_details_Activity extends BaseActivity implements View.OnClickListener {
    private TextView typeText;
    private TextView timeText;
    private TextView priceText;
    private TextView countText;
    private TextView successCountText;
    private TextView successAmountText;
    private TextView avgText;
    private TextView totalCountText;
    private TextView feeText;
    private TextView statusText;
    private TextView stopLimitText;

    /**
     * The layout must be set before initViews, because initViews looks up its text views with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        setContainerBackground(R.color.white);
        setTitleTextColor(R.color.black);
        setTitle(getResources().getString(R.string.text_trade_detail));
        setLogoResource(R.mipmap.icon_arrow_left);
        initViews();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each string extra is appended directly to a coin symbol with no space, so a fee of "0.5" and
     * a sell coin "A" show as "0.5A". A missing string extra is null and concatenates as the text
     * "null".
     */
    private void initViews() {
        typeText = (TextView) findViewById(R.id.order_detail_type);
        timeText = (TextView) findViewById(R.id.order_detail_time);
        priceText = (TextView) findViewById(R.id.order_detail_price);
        countText = (TextView) findViewById(R.id.order_detail_count);
        totalCountText = (TextView) findViewById(R.id.order_total_count);
        successCountText = (TextView) findViewById(R.id.order_detail_successcount);
        feeText = (TextView) findViewById(R.id.order_detail_fee);
        statusText = (TextView) findViewById(R.id.order_detail_status);
        successAmountText = (TextView) findViewById(R.id.order_detail_successamount);
        avgText = (TextView) findViewById(R.id.order_detail_avg);
        stopLimitText = (TextView) findViewById(R.id.tv_stop_limit);
        // With no "type" extra the default 0 selects the buy branch below.
        int type = getIntent().getIntExtra("type", 0);
        String time = getIntent().getStringExtra("time");
        String price = getIntent().getStringExtra("price");
        String buyCoin = getIntent().getStringExtra("buycoin");
        String sellCoin = getIntent().getStringExtra("sellcoin");
        String count = getIntent().getStringExtra("count");
        String successCount = getIntent().getStringExtra("successcount");
        String fee = getIntent().getStringExtra("fee");
        // With no "status" extra the default 5 falls into the 4-or-5 branch and shows the same
        // text as status 4.
        int status = getIntent().getIntExtra("status", 5);
        String successAmount = getIntent().getStringExtra("successamount");
        String avg = getIntent().getStringExtra("last");
        String amount = getIntent().getStringExtra("amount");
        String stopPrice = getIntent().getStringExtra("stopPrice");
        int matchtype = getIntent().getIntExtra("matchtype", 0);
        // Type 0 labels the pair as a buy and charges the fee in the sell coin. Any other type
        // labels it a sale and charges the fee in the buy coin. Both show the pair as
        // sellCoin/buyCoin.
        if (type == 0) {
            typeText.setText(getResources().getString(R.string.trade_detail_buy_text)

                    + " " + sellCoin + "/" + buyCoin);
            feeText.setText(fee + sellCoin);
        } else {
            typeText.setText(getResources().getString(R.string.trade_detail_sale_text)
                    + " " + sellCoin + "/" + buyCoin);
            feeText.setText(fee + buyCoin);
        }
        timeText.setText(DateUtil.formatMillis(time));
        // For match type 1 the price is always "-". A sell (type not 0) shows only the count, in
        // the sell coin. A buy (type 0) shows only the total amount, in the buy coin. Every other
        // match type shows price, count and total.
        if (matchtype == 1) {
            if (type != 0) {
                priceText.setText("-");
                countText.setText(count + sellCoin);
                totalCountText.setText("-");
            } else {
                priceText.setText("-");
                countText.setText("-");
                totalCountText.setText(amount + buyCoin);
            }
        } else {
            priceText.setText(price + buyCoin);
            countText.setText(count + sellCoin);
            totalCountText.setText(amount + buyCoin);
        }
        // Filled quantity is in the sell coin, while filled amount, average (from the "last"
        // extra) and stop price are in the buy coin.
        successCountText.setText(successCount + sellCoin);
        successAmountText.setText(successAmount + buyCoin);
        avgText.setText(avg + buyCoin);
        // A status outside 1 to 5 matches no branch, so the status view keeps its layout text.
        if (1 == status) {
            statusText.setText(getResources().getString(R.string.trade_detail_entrust_current));
        } else if (2 == status) {
            statusText.setText(getResources().getString(R.string.trade_bfcj));
        } else if (3 == status) {
            statusText.setText(getResources().getString(R.string.trade_wqcj));
        } else if (4 == status || 5 == status) {
            statusText.setText(getResources().getString(R.string.string_ycd));

        }
        stopLimitText.setText(stopPrice + buyCoin);
    }

}
