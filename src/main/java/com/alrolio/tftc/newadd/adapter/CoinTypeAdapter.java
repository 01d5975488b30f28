/*
 * Lists wallet coins with name, total, frozen and CNY amounts, and acts on a tap according to the
 * mode fixed at construction. In mode 0 a tap opens the asset detail screen with the coin's ids,
 * name and the three amounts as shown in the row. In any other mode a tap hands the coin id, name
 * and total back as an OK result and finishes the host, so the context must then be an Activity
 * started for a result. RecyclerView reaches createHolder and bindHolder through its create and
 * bind callbacks.
 */
package com.alrolio.tftc.newadd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Asset_detail_Activity;
import com.alrolio.tftc.newadd.model.CoinWalletModel;

import java.util.ArrayList;

public class CoinTypeAdapter extends RecyclerView.Adapter {

    /**
     * 0 selects browse-to-detail behaviour, and every other value selects pick-and-return
     * behaviour.
     */
    private int mode;
    private Context context;
    private ArrayList<CoinWalletModel> coinList;

    public CoinTypeAdapter(Context context, ArrayList<CoinWalletModel> coinList, int mode) {
        this.context = context;
        this.coinList = coinList;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return coinList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CoinTypeHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_all_coin_type_list, parent, false);

        return new CoinTypeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CoinTypeHolder) holder, position);
    }

    public void bindHolder(CoinTypeHolder holder, int position) {
        final CoinWalletModel coin = coinList.get(position);
        // Concatenating with "" turns each value into text, so a null field shows as the word null
        // instead of throwing.
        holder.nameView.setText(coin.getName() + "");
        holder.totalView.setText(coin.getTotal() + "");
        holder.frozenView.setText(coin.getFrozen() + "");
        holder.cnyView.setText(coin.getCny() + "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    Intent intent = new Intent(context, Asset_detail_Activity.class);
                    // Ids are sent as strings, so the detail screen reads them as string extras.
                    intent.putExtra("tradeid", coin.getTradeId() + "");
                    intent.putExtra("coinid", coin.getCoinId() + "");
                    intent.putExtra("coinname", coin.getName());
                    // These three extras are copied from the row's visible text, so the detail
                    // screen receives exactly what the row displays.
                    intent.putExtra("used", holder.totalView.getText() + "");
                    intent.putExtra("frozen", holder.frozenView.getText() + "");
                    intent.putExtra("cny", holder.cnyView.getText() + "");
                    // symbol carries the coin id again, the same value as the coinid extra.
                    intent.putExtra("symbol", coin.getCoinId() + "");
                    context.startActivity(intent);
                } else {
                    // This intent names no target; it only carries extras back to whichever
                    // activity started the host for a result.
                    Intent intent = new Intent();
                    intent.putExtra("coinid", coin.getCoinId() + "");
                    intent.putExtra("coinname", coin.getName());
                    // Unlike mode 0, the total comes straight from the model rather than from the
                    // row's text.
                    intent.putExtra("used", coin.getTotal() + "");

                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Caches the four text views of one row so binding only sets their text.
     */
    class CoinTypeHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView totalView;
        TextView frozenView;
        TextView cnyView;
        public CoinTypeHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.coin_type_name);
            totalView = (TextView) itemView.findViewById(R.id.coin_type_total);
            frozenView = (TextView) itemView.findViewById(R.id.coin_type_frozen);
            cnyView = (TextView) itemView.findViewById(R.id.coin_type_cny);
        }
    }
}
