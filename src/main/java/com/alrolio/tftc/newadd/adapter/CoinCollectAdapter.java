/*
 * Shows a list of Index_Market coins. Each row has the coin name and a star icon that reflects
 * getIsSelf(). A tap on the row passes the position, the trade id as text and the coin name to an
 * optional OnCollectClickListener. A tap on the star posts the current state to
 * "/app/v2/coin/addself". On success the adapter flips isSelf in the list it was given, redraws
 * every row and posts an "addSelf" EventMessage on the default EventBus; an unauthorized reply
 * sends the user to login, and any other failure shows the returned message.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 数字币收藏适配器
 */
public class CoinCollectAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * The caller's own list, held by reference. toggleCollect writes back into it by the position
     * captured at bind time, so the list must keep its order while a request is pending.
     */
    private ArrayList<Index_Market> coins;

    /**
     * 条目点击接口
     */
    public interface OnCollectClickListener {
        void onCollectClick(int position,String coinId,String coinName);
    }

    /**
     * May stay null; row taps are then ignored, because the click handler checks the field when
     * the tap happens.
     */
    private OnCollectClickListener collectListener;

    public CoinCollectAdapter(Context context, ArrayList<Index_Market> coins) {
        this.context = context;
        this.coins = coins;
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    /**
     * 创建视图持有对象
     *
     * @param parent viewGroup
     * @param viewType 视图类型
     * @return 创建的视图持有对象
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public CoinViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_transaction, parent, false);
        return new CoinViewHolder(itemView);
    }

    /**
     * 视图集合Binder
     *
     * @param holder 视图持有对象
     * @param position 当前位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((CoinViewHolder) holder, position);
    }

    /**
     * 视图Binder
     * @param holder 视图持有对象
     * @param position 在视图中的位置
     */
    public void bindItem(@NonNull CoinViewHolder holder, final int position) {
        // Captured as final so that both click handlers act on the coin bound to this holder at
        // this time, not on a later reuse of the view.
        final Index_Market coin = coins.get(position);
        holder.coinNameText.setText(coin.getCoin_name() );

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(collectListener!=null){
                    // The int trade id is turned into text by concatenation, so 42 becomes "42".
                    collectListener.onCollectClick(position,""+coin.getTradeId(),coin.getCoin_name());
                }
            }
        });

        // 0 means not collected and shows the empty star; any other value shows the filled star.
        if(coin.getIsSelf() == 0)
            holder.collectIcon.setImageResource(R.mipmap.start_un_icon);
        else
            holder.collectIcon.setImageResource(R.mipmap.start_icon);



        holder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the state as it was at bind time. toggleCollect decides from it whether
                // the request adds or removes the coin.
                toggleCollect(position,coin.getTradeId(),coin.getIsSelf());
            }
        });

    }


    /**
     * 切换收藏状态
     * @param position 当前点击位置
     * @param tradeId 市场id
     * @param isSelf 是否收藏
     */
    private void toggleCollect(final int position, final int tradeId, final int isSelf) {

        // 拼接参数

        SortedMap<String, String> params = new TreeMap<>();
        // A TreeMap keeps the parameters ordered by key, so "tradeid" comes before "type".
        params.put("tradeid",tradeId+"");
        // "1" is sent when the coin is currently collected and the success branch then clears it;
        // any other isSelf sends "0" and the success branch sets it.
        params.put("type",isSelf==1?"1":"0");

        HttpRequestHelper.post("/app/v2/coin/addself", params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                // Request code 10005 is handed to the login redirect so that the result can be
                // matched when it comes back.
                LoginRedirect.logoutForResult(context, 10005);

            }

            @Override
            public void onFailure(String errMsg) {

                // Shows the error text supplied by the callback as is.
                ToastUtil.show(context, errMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // 更新本地数据并刷新列表
                if(isSelf==1){
                    ToastUtil.show(context, "取消收藏成功");
                    // Only the list entry is changed here; the star itself changes when
                    // notifyDataSetChanged below rebinds the row.
                    coins.get(position).setIsSelf(0);

                }else {
                    ToastUtil.show(context, "收藏成功");
                    coins.get(position).setIsSelf(1);

                }
                // Rebinding every row also installs new star listeners with the updated state, so
                // the next tap sends the opposite type.
                notifyDataSetChanged();

                // 发送收藏状态变化事件
                EventMessage msg = new EventMessage();
                Map<String, String> data = new HashMap<>();
                data.put("tradeId", tradeId+"");
                // Reads the value just written, so "isSelect" is "0" after a removal and "1" after
                // a collect.
                data.put("isSelect", coins.get(position).getIsSelf()+"");
                msg.setType("addSelf");
                msg.setData(data);
                EventBus.getDefault().post(msg);



            }
        });


    }



    /**
     * Holds the name text and the star icon that bindItem fills.
     */
    class  CoinViewHolder extends RecyclerView.ViewHolder{

        private TextView coinNameText;
        private ImageView collectIcon;


        public CoinViewHolder(@NonNull View view) {
            super(view);
            coinNameText = view.findViewById(R.id.tv_name);
            collectIcon = view.findViewById(R.id.iv_collect);

        }
    }


    /**
     * Can be set after rows are bound, because the click handlers read the field only when tapped.
     */
    public void setCollectListener(OnCollectClickListener collectListener) {
        this.collectListener = collectListener;
    }
}
