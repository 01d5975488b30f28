/*
 * Shows a cancelled OTC order from string extras on the starting intent. initData empties the
 * action bar title and calls initViews, which looks up the text views, writes the order fields
 * into them, then picks a heading and a side label. The choice depends on the type extra and on
 * whether the signed-in user's id equals the uid or the busId extra; matching busId flips the
 * side, so the same type reads as a buy in one case and a sale in the other.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.tftc.base.BaseActivity;

public class Otc_ad_cancel_Activity extends BaseActivity implements View.OnClickListener {


    /**
     * Each view field is null until initViews looks it up in the layout returned by getLayoutId.
     */
    private TextView amountView;
    private TextView priceView;
    private TextView countView;
    private TextView numView;
    private TextView codeView;
    private TextView timeView;
    private TextView accountView;
    private TextView buyOrSellView;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Leaves the action bar title empty; a heading is set only by setTitleText in initViews,
        // and only when one of its branches matches.
        setActionBarTitle("");
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_ad_cancel;
    }



    /**
     * Fills the views from the extras. type, uid and busId must be set, because equals is called
     * on them and a missing extra is null. The current user's id is compared as the text of
     * getUid(), so the extras must carry it in the same form. uid is tested before busId, so a user
     * matching both gets the uid branches. With no match, the title and label keep their layout
     * values.
     */
    private void initViews() {
        final String amount = getIntent().getStringExtra("amount");
        final String count = getIntent().getStringExtra("count");
        final String price =  getIntent().getStringExtra("price");
        final String number =  getIntent().getStringExtra("num");
        final String code =  getIntent().getStringExtra("code");
        final String time =  getIntent().getStringExtra("time");
        final String accounts =  getIntent().getStringExtra("account");
        final String currency =  getIntent().getStringExtra("currency");
        final String coin =  getIntent().getStringExtra("coin");
        final String type =  getIntent().getStringExtra("type");
        final String uid =  getIntent().getStringExtra("uid");
        final String busiId =  getIntent().getStringExtra("busId");

        amountView=findViewById(R.id.otc_order_cancel_amount);
        priceView=findViewById(R.id.otc_order_cancel_price);
        countView=findViewById(R.id.otc_order_cancel_count);
        numView=findViewById(R.id.otc_order_cancel_num);
        codeView=findViewById(R.id.otc_order_cancel_code);
        timeView=findViewById(R.id.otc_order_cancel_time);
        buyOrSellView=findViewById(R.id.tv_buyorsell);
        accountView=findViewById(R.id.otc_order_cancel_account);

        // Amount and currency join with no space, so 10 and CNY show as 10CNY, while price 5 with
        // CNY and BTC shows as 5 CNY/BTC. An absent extra is concatenated as the text null, e.g.
        // nullCNY.
        amountView.setText(amount+currency);
        priceView.setText(price+" "+currency+"/"+coin);
        countView.setText(count+" "+coin);
        numView.setText(number);
        codeView.setText(code);
        // A time that DateUtil.isValidDateTime accepts is shown as given; any other value is
        // passed to DateUtil.formatShortTime and its result is shown.
        if(DateUtil.isValidDateTime(time)){
            timeView.setText(time);
        }else{
            timeView.setText(DateUtil.formatShortTime(time));
        }
        accountView.setText(accounts);
        // 根据订单类型和当前用户设置标题
        if(type.equals("0") && uid.equals(UserSession.getInstance().getRecord().getUid()+"")){
            setTitleText(getResources().getText(R.string.text_from)+" "+accounts+" "+getResources().getText(R.string.trade_detail_buy_text)+" "+coin);
            buyOrSellView.setText(R.string.text_otc_order_account);
        }else if(type.equals("1") && uid.equals(UserSession.getInstance().getRecord().getUid()+"")) {
            setTitleText(getResources().getText(R.string.text_otc_to)+" "+accounts+" "+getResources().getText(R.string.trade_detail_sale_text)+" "+coin);
            buyOrSellView.setText(R.string.text_otc_order_account_buy);
        }else if(type.equals("0") && busiId.equals(UserSession.getInstance().getRecord().getUid()+"")){
            setTitleText(getResources().getText(R.string.text_otc_to)+" "+accounts+" "+getResources().getText(R.string.trade_detail_sale_text)+" "+coin);
            buyOrSellView.setText(R.string.text_otc_order_account_buy);
        }else if(type.equals("1") && busiId.equals(UserSession.getInstance().getRecord().getUid()+"")) {
            setTitleText(getResources().getText(R.string.text_from)+" "+accounts+" "+getResources().getText(R.string.trade_detail_buy_text)+" "+coin);
            buyOrSellView.setText(R.string.text_otc_order_account);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
