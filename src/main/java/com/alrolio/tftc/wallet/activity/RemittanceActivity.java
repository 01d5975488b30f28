/*
 * Shows the payee details for a remittance from the BankMessageModel passed under CARD_MSG, either
 * a bank account or a ZFB account depending on the CARD_TYPE extra. initViews fills the text views
 * and picks the step and notice texts for that type. initListeners wires the commit button to open
 * SubmitRemittanceActivity with the same card type and the trade id. A static instance field
 * points at the live activity from onCreate until its own onDestroy.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.wallet.model.BankMessageModel;

public class RemittanceActivity extends BaseActivity {

    private TextView nameView;
    private TextView accountView;
    private TextView bankNameView;
    private TextView moneyView;
    private TextView remindView;
    private LinearLayout bankLayout;
    private Button commitButton;
    private TextView bankTypeView;
    private TextView stepView;
    private TextView attentionView;
    private Context context;
    private BankMessageModel bankModel;
    private String tradeId;
    /**
     * Read from CARD_TYPE in initViews; a missing extra gives 0, which equals TYPE_BANK.
     */
    private int cardType = 0;
    /**
     * The value compared against cardType; any value other than TYPE_BANK takes the ZFB layout.
     */
    public int TYPE_BANK = 0;
    public int TYPE_ZFB = 1;
    public String cardTypeKey = "CARD_TYPE";
    public String cardMsgKey = "CARD_MSG";
    private Intent submitIntent;

    public static RemittanceActivity instance;

    public static String TRADE_ID_EXTRA = "TRADE_ID";

    private void initViews() {

        nameView = (TextView) findViewById(R.id.text_receivables_people);
        accountView = (TextView) findViewById(R.id.text_receivables_account);
        bankNameView = (TextView) findViewById(R.id.text_receivables_bank);
        moneyView = (TextView) findViewById(R.id.text_receivables_money);
        remindView = (TextView) findViewById(R.id.text_receivables_remind);
        bankLayout = (LinearLayout) findViewById(R.id.bank_lay);
        commitButton = (Button) findViewById(R.id.commit);
        bankTypeView = (TextView) findViewById(R.id.bank_type);
        stepView = (TextView) findViewById(R.id.deal_step);
        attentionView = (TextView) findViewById(R.id.attention);

        setTitle(context.getResources().getString(R.string.string_rmb_zz));

        cardType = getIntent().getIntExtra(cardTypeKey, 0);

        bankModel = new BankMessageModel();
        // The caller has to supply a BankMessageModel under CARD_MSG, because the trade id is read
        // from it straight away.
        bankModel = (BankMessageModel) getIntent().getSerializableExtra(cardMsgKey);
        // Kept as a string so it can be passed on as the TRADE_ID extra.
        tradeId = "" + bankModel.getTradeId();

        UserSession.getInstance().getRecord();

        // The bank address row shows only for bank cards; both branches end the notice text with
        // the trade id.
        if (cardType == TYPE_BANK) {

            bankTypeView.setText(context.getResources().getString(R.string.text_getmoney_usernum));
            stepView.setText(context.getString(R.string.text_operation_steps_bank));
            bankLayout.setVisibility(View.VISIBLE);
            accountView.setText(bankModel.getFbankNumber());
            nameView.setText(bankModel.getFownerName());
            bankNameView.setText(bankModel.getFbankAddress());
            moneyView.setText(bankModel.getMoney());
            remindView.setText("" + bankModel.getTradeId());

            context.getResources().getString(R.string.text_pmoney_content1);

            attentionView.setText(getResources().getString(R.string.text_charge_2step_remind) + bankModel.getTradeId());
        } else {

            bankTypeView.setText(getResources().getString(R.string.text_getmoney_zfbnum));
            stepView.setText(context.getResources().getString(R.string.text_operation_steps_zfb));
            bankLayout.setVisibility(View.GONE);
            accountView.setText(bankModel.getFbankNumber());
            nameView.setText(bankModel.getFownerName());
            moneyView.setText(bankModel.getMoney());
            remindView.setText("" + bankModel.getTradeId());

            context.getResources().getString(R.string.text_pmoney_content2);

            attentionView.setText(getResources().getString(R.string.text_charge_2step_zfb_remind) + bankModel.getTradeId());
        }

    }

    private void initListeners() {

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen gets the card type under the same CARD_TYPE key and the trade id
                // under TRADE_ID.
                submitIntent = new Intent(context, SubmitRemittanceActivity.class);
                submitIntent.putExtra(cardTypeKey, cardType);
                submitIntent.putExtra(TRADE_ID_EXTRA, tradeId);
                startActivity(submitIntent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance);

        instance = this;
        this.context = this;
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this activity, so an older copy being destroyed
        // after a newer one was created does not clear the newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
