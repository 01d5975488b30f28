/*
 * Shows a completed OTC order from the starting intent's string extras, in the same way as the
 * cancel screen, plus a remark line and a side label. initData empties the action bar title and
 * calls initViews, which looks up the views and writes the order fields. It then chooses the
 * heading, remark and label from the type extra, held in lat, and from whether the signed-in
 * user's id text equals the uid or the busId extra. The uid match is tried before busId, and type
 * 0 under uid reads the same as type 1 under busId.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.tftc.base.BaseActivity;

public class Otc_ad_complete_Activity extends BaseActivity  {


    private TextView remarkView;
    private TextView amountView;
    private TextView priceView;
    private TextView countView;
    private TextView numView;
    private TextView codeView;
    private TextView timeView;
    private TextView accountView;
    private TextView typeView;

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle("");
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_ad_complete;
    }



    /**
     * lat must be present, since equals is always called on it. uid is dereferenced only when lat
     * is 0 or 1, and busiId only after the uid test fails. With no branch matching, the heading,
     * remark and label keep whatever the layout sets.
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
        final String lat =  getIntent().getStringExtra("type");
        final String uid =  getIntent().getStringExtra("uid");
        final String busiId =  getIntent().getStringExtra("busId");

        // These are the otc_order_cancel ids, so activity_otc_ad_complete must declare them; a
        // missing one leaves its field null, and the setText below then throws.
        amountView=findViewById(R.id.otc_order_cancel_amount);
        priceView=findViewById(R.id.otc_order_cancel_price);
        countView=findViewById(R.id.otc_order_cancel_count);
        numView=findViewById(R.id.otc_order_cancel_num);
        codeView=findViewById(R.id.otc_order_cancel_code);
        timeView=findViewById(R.id.otc_order_cancel_time);
        accountView=findViewById(R.id.otc_order_cancel_account);
        remarkView=findViewById(R.id.otc_complete_remark);
        typeView=findViewById(R.id.otc_complete_type);

        codeView.setText(code);
        // Amount and currency join with no space, so 10 and CNY give 10CNY; an absent extra is
        // written as the text null.
        amountView.setText(amount+currency);
        priceView.setText(price+" "+currency+"/"+coin);
        countView.setText(count+ " "+coin);
        numView.setText(number);
        if(DateUtil.isValidDateTime(time)){
            timeView.setText(time);
        }else{
            timeView.setText(DateUtil.formatShortTime(time));
        }
        accountView.setText(accounts);

        // 根据订单类型和当前用户设置标题
        if(lat.equals("0") && uid.equals(UserSession.getInstance().getRecord().getUid()+"")){
            setTitleText(getResources().getText(R.string.text_from)+" "+accounts+" "+getResources().getText(R.string.trade_detail_buy_text)+" "+coin);
            // Example: count 2 and coin BTC give the text_otc_complete string followed by 2 BTC;
            // the sell branches build the remark the same way from string_otc_sell_complet.
            remarkView.setText(getResources().getText(R.string.text_otc_complete)+" "+count+" "+coin);
            typeView.setText(getResources().getText(R.string.text_otc_order_account));
        }else if(lat.equals("1") && uid.equals(UserSession.getInstance().getRecord().getUid()+"")) {
            setTitleText(getResources().getText(R.string.text_otc_to)+" "+accounts+" "+getResources().getText(R.string.trade_detail_sale_text)+" "+coin);
            remarkView.setText(getResources().getString(R.string.string_otc_sell_complet)+" "+count+" "+coin);
            typeView.setText(getResources().getText(R.string.text_buyer));
        }else if(lat.equals("0") && busiId.equals(UserSession.getInstance().getRecord().getUid()+"")){
            setTitleText(getResources().getText(R.string.text_otc_to)+" "+accounts+" "+getResources().getText(R.string.trade_detail_sale_text)+" "+coin);
            remarkView.setText(getResources().getString(R.string.string_otc_sell_complet)+" "+count+" "+coin);
            typeView.setText(getResources().getText(R.string.text_buyer));
        }else if(lat.equals("1") && busiId.equals(UserSession.getInstance().getRecord().getUid()+"")) {
            setTitleText(getResources().getText(R.string.text_from)+" "+accounts+" "+getResources().getText(R.string.trade_detail_buy_text)+" "+coin);
            remarkView.setText(getResources().getText(R.string.text_otc_complete)+" "+count+" "+coin);
            typeView.setText(getResources().getText(R.string.text_otc_order_account));
        }
    }
}
