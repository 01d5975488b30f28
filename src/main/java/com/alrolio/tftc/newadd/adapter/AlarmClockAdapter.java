/*
 * Binds a list of AlarmClockModel entries to rows that each show a coin logo and name, an on/off
 * switch and high and low price fields. getView inflates or reuses a row, fills it from the model
 * at that position and attaches a fresh switch listener. When the model's open flag is 1 the
 * fields show the stored prices and lose focus; otherwise they are cleared and made editable.
 * Toggling the switch validates the typed prices and, only if they pass and a listener was set
 * through setOnSwitchListener, forwards the request to the OnAlarmSwitchListener.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.AlarmClockModel;
import com.alrolio.tftc.user.safe.SwitchButton;
import com.alrolio.tftc.util.ImageLoaderHelper;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.util.List;

public class AlarmClockAdapter extends BaseAdapter{
    private List<AlarmClockModel> alarmClocks;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnSwitchListener is called; while it is null the switch listener skips
     * validation and reports nothing.
     */
    private OnAlarmSwitchListener switchListener = null;

    /**
     * Receives the toggled switch, the row position, the requested new state, the typed high price
     * as max, the typed low price as min and the row's coin id.
     */
    public interface OnAlarmSwitchListener {
        void onAlarmSwitch(View view, int position, boolean isOn, double max, double min, int coinid);
    }

    class AlarmViewHolder{
        ImageView coinLogo;
        TextView coinName;
        SwitchButton switchButton;
        EditText highPriceEdit;
        EditText lowPriceEdit;
    }

    public  AlarmClockAdapter(Context context, List<AlarmClockModel> alarmClocks) {
        this.context = context;
        this.alarmClocks = alarmClocks;
        inflater = LayoutInflater.from(context);
    }

    public void setOnSwitchListener(OnAlarmSwitchListener listener){
        switchListener = listener;
    }

    @Override
    public int getCount() {
        return alarmClocks.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmClocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as the view tag, so the findViewById lookups run only
        // when a row is first inflated.
        AlarmViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_arlarm_clock_remind, null);
            holder = new AlarmViewHolder();
            holder.coinLogo = (ImageView) convertView.findViewById(R.id.btc_icon);
            holder.coinName = (TextView) convertView.findViewById(R.id.coin_name);
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.switchbutton);
            holder.highPriceEdit = (EditText) convertView.findViewById(R.id.edit_remidn_high_price);
            holder.lowPriceEdit = (EditText) convertView.findViewById(R.id.edit_remidn_low_price);
            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }
        final AlarmClockModel alarmClockModel = alarmClocks.get(position);
        ImageLoaderHelper.displayImage(context, alarmClockModel.getCoinlogo(), holder.coinLogo, R.mipmap.btc);
        holder.coinName.setText("" + alarmClockModel.getCoinname());
        // Both branches set text, focus and switch state because a reused row may still show the
        // other state from the position it held before.
        if (alarmClockModel.getIsopen() == 1){
            holder.highPriceEdit.setText(alarmClockModel.getFmaxprice() + "");
            holder.lowPriceEdit.setText(alarmClockModel.getFminprice() + "");
            holder.highPriceEdit.setFocusable(false);
            holder.highPriceEdit.setFocusableInTouchMode(false);
            holder.lowPriceEdit.setFocusable(false);
            holder.switchButton.setSwitch(true);
        } else {
            holder.highPriceEdit.setText("");
            holder.lowPriceEdit.setText("");
            holder.highPriceEdit.setFocusable(true);
            holder.highPriceEdit.setFocusableInTouchMode(true);
            holder.lowPriceEdit.setFocusable(true);
            holder.lowPriceEdit.setFocusableInTouchMode(true);
            holder.switchButton.setSwitch(false);
        }
        // A final copy of the holder, so the anonymous listener below can reach this row's fields
        // and switch.
        final AlarmViewHolder capturedHolder = holder;
        // A new listener is attached on every bind, replacing the one a recycled row carried for
        // its previous position.
        holder.switchButton.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChanged(final SwitchButton switchButton, boolean on) {
                if (switchListener != null){
                    final String lowStr = capturedHolder.lowPriceEdit.getText().toString();
                    final String highStr = capturedHolder.highPriceEdit.getText().toString();
                    // Checks run in order (low price, then high price, then their relation) and
                    // each failure shows a toast and turns the switch back off, so only the first
                    // problem is reported.
                    if (StringUtil.isBlank(lowStr) || !NumberUtil.isNumber(lowStr)){
                        ToastUtil.show(context, "请输入最低价");
                        capturedHolder.switchButton.setSwitch(false);
                    } else if (StringUtil.isBlank(highStr) || !NumberUtil.isNumber(highStr)){
                        ToastUtil.show(context, "请输入最高价");
                        capturedHolder.switchButton.setSwitch(false);
                    } else if (Double.parseDouble(highStr) < Double.parseDouble(lowStr)){
                        ToastUtil.show(context, "最高价不能小于最低价");
                        capturedHolder.switchButton.setSwitch(false);
                    } else {
                        // The requested state comes from the model's open flag, not from the on
                        // argument: a stored flag of 1 sends false and any other value sends true.
                        switchListener.onAlarmSwitch(switchButton, position, alarmClocks.get(position).getIsopen() == 1? false:true,
                                Double.parseDouble(highStr), Double.parseDouble(lowStr), alarmClocks.get(position).getCoinid());

                    }
                }
            }
        });

        return convertView;
    }
}
