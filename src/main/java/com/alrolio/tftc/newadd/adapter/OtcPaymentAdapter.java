/*
 * Lists OtcPayment methods in a RecyclerView, each row showing account name and number plus the
 * icon and label for its pay type. bindPayment hides every type-specific view and then shows those
 * for payType 0 (bank, with a bank/branch line), 1 (wechat icon and QR image) or 2 (ali icon and
 * QR image). Tapping the QR image calls showQrDialog, which loads the payment's QR code URL into a
 * full-width dialog anchored to the bottom of the screen.
 */
package com.alrolio.tftc.newadd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.OtcPayment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class OtcPaymentAdapter extends RecyclerView.Adapter{
    private ArrayList<OtcPayment> payments;
    private int pageSize = 10;
    private Context context;

    /**
     * Holds the row's views; the three icons, the QR image and the bank line are toggled per pay
     * type during binding.
     */
    class OtcPaymentViewHolder extends RecyclerView.ViewHolder {
        ImageView bankIcon;
        ImageView aliIcon;
        ImageView wechatIcon;
        TextView paymentTypeText;
        TextView accountText;

        ImageView qrCodeImage;

        TextView bankDetailText;
        LinearLayout bankLine;

        public OtcPaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            bankIcon = (ImageView) itemView.findViewById(R.id.otc_payment_bank);
            aliIcon = (ImageView) itemView.findViewById(R.id.otc_payment_ali);
            wechatIcon = (ImageView) itemView.findViewById(R.id.otc_payment_wechat);
            paymentTypeText = (TextView) itemView.findViewById(R.id.otc_payment_text);
            accountText = (TextView) itemView.findViewById(R.id.otc_payment_account);
            qrCodeImage = (ImageView) itemView.findViewById(R.id.payment_qrcode);
            bankDetailText = (TextView) itemView.findViewById(R.id.otc_bank_detail);
            bankLine = (LinearLayout) itemView.findViewById(R.id.otc_bank_line);
        }
    }

    public OtcPaymentAdapter(ArrayList<OtcPayment> payments, Context context) {
        this.payments = payments;
        this.context = context;
    }

    /**
     * Builds a new dialog on every call and keeps no reference to it, so each tap creates and
     * shows a separate instance.
     */
    private void showQrDialog(OtcPayment payment){
        Dialog qrcodeDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // Inflated with no parent because the view is handed to the dialog through setContentView.
        View qrcode = LayoutInflater.from(context).inflate(R.layout.otc_order_payment, null);
        ImageView codeIconImage = (ImageView) qrcode.findViewById(R.id.iv_code);

        RequestOptions options = new RequestOptions()
                .centerCrop().dontAnimate();
        // Glide loads the QR image asynchronously, so the dialog may appear before the image is
        // filled in.
        Glide.with(context).load(payment.getQrCodeUrl()).apply(options).into(codeIconImage);
        qrcodeDialog.setContentView(qrcode);
        Window window = qrcodeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window attributes are read, changed and written back with setAttributes so the
        // window applies the new width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        window.setAttributes(lp);
        qrcodeDialog.show();
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return  inflateViewHolder(viewGroup, viewType);
    }

    public OtcPaymentViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_payment_item, viewGroup, false);
        return new OtcPaymentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPayment((OtcPaymentViewHolder)holder, position);
    }

    public void bindPayment(@NonNull OtcPaymentViewHolder holder, int position) {
        final OtcPayment payment = payments.get(position);
        // Joins account name and account number with one space.
        holder.accountText.setText(payment.getAccountName() + " " + payment.getAccount());
        // The payType checks are independent ifs. All type views are hidden first, so
        // a type's views appear only when its branch matches.
        holder.bankIcon.setVisibility(View.GONE);
        holder.bankLine.setVisibility(View.GONE);
        holder.wechatIcon.setVisibility(View.GONE);
        holder.aliIcon.setVisibility(View.GONE);
        holder.qrCodeImage.setVisibility(View.GONE);
        if (payment.getPayType() == 0){
            holder.bankIcon.setVisibility(View.VISIBLE);
            holder.bankLine.setVisibility(View.VISIBLE);
            holder.paymentTypeText.setText(context.getResources().getString(R.string.text_otc_payment_bank));
            // Shows bank and branch separated by a slash, so bank "A" with branch "B" reads "A/B".
            holder.bankDetailText.setText(payment.getBankName() + "/" + payment.getBranchName());
        }
        if (payment.getPayType() == 1){
            holder.wechatIcon.setVisibility(View.VISIBLE);
            holder.qrCodeImage.setVisibility(View.VISIBLE);
            holder.paymentTypeText.setText(context.getResources().getString(R.string.text_otc_payment_wechat));
        }
        if (payment.getPayType() == 2){
            holder.aliIcon.setVisibility(View.VISIBLE);
            holder.qrCodeImage.setVisibility(View.VISIBLE);
            holder.paymentTypeText.setText(context.getResources().getString(R.string.text_otc_payment_ali));
        }
        // The listener is set on every row, but the QR image is only visible for payType 1 and 2,
        // so only those rows can be tapped to open the dialog.
        holder.qrCodeImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQrDialog(payment);
                    }
                }
        );
    }
}
