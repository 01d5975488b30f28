/*
 * Shows a user's real-name details, passed in the "msg" extra as a RealMsgModel: the name, a
 * document-type label and a masked card number. onCreate sets the layout before initViews, which
 * looks up the views and fills them, and the title is set last.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.model.RealMsgModel;
import com.alrolio.tftc.util.StringUtil;

public class HaveRealActivity extends BaseActivity {
    private Context hostContext;
    private String maskedCardNo = null;
    private TextView realNameView, idCardTypeView, idNumView;
    private RealMsgModel realMsg;

    private void initViews() {
        realNameView = (TextView) findViewById(R.id.text_real_name);
        idCardTypeView = (TextView) findViewById(R.id.text_id_card);
        idNumView = (TextView) findViewById(R.id.text_id_num);
        // Null when the extra is missing; then only the title is set.
        realMsg = (RealMsgModel) getIntent().getSerializableExtra("msg");
        // Any exception, such as a non-numeric type or a card number shorter than six characters,
        // is swallowed. The views not yet filled stay empty, while the title is still set.
        try {
            if (realMsg != null) {
                realNameView.setText(realMsg.getName());
                String cardType = "身份证";
                // Types 1 and 2 choose their own labels; any other number keeps the default label
                // set just above.
                switch (Integer.parseInt(realMsg.getType())) {
                    case 1:
                        cardType = "护照";
                        break;
                    case 2:
                        cardType = "通行证";
                }
                idCardTypeView.setText(cardType);
                String cardNo = realMsg.getCardNo();
                if (!StringUtil.isBlank(cardNo)) {
                    // Keeps the first six and last four characters around eight asterisks, e.g.
                    // ABCDEFGHIJKLMNOPQR becomes ABCDEF********OPQR.
                    maskedCardNo = cardNo.substring(0, 6) + "********" + cardNo.substring(cardNo.length() - 4);
                    idNumView.setText(maskedCardNo);
                }
            }
        } catch (Exception e) {
        }

        setTitle(getResources().getString(R.string.user_center_modify_nn));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_real);
        hostContext = this;
        initViews();
    }
}
