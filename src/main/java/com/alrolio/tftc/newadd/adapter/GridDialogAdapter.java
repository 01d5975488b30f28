/*
 * Supplies a list of strings to an adapter-backed list or grid widget, showing each string in one
 * TextView label. getView reuses a recycled row when one is given, and keeps the label in a holder
 * stored as the view's tag so the lookup runs once per inflated row.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;

import java.util.ArrayList;

public class GridDialogAdapter extends BaseAdapter {
  private ArrayList<String> items=new ArrayList<>();
  private Context context;


  public GridDialogAdapter(ArrayList<String> items, Context context) {
    this.items = items ;
    this.context = context;
  }



  @Override
  public int getCount() {
    // A null list counts as zero rows, so the widget shows nothing.
    if(items != null){
      return items.size();
    }
    return 0;
  }

  @Override
  public Object getItem(int position) {
    // Has no null check; the widget only asks for positions below getCount.
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the stable id.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    GridViewHolder holder;

    // A new row is inflated only when the widget has none to recycle.
    if (convertView == null){

      holder = new GridViewHolder();

      convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_dialog,parent,false);

      holder.label= (TextView) convertView.findViewById(R.id.tv_text);
      // The holder travels with the view, so a recycled row comes back with its label already
      // found.
      convertView.setTag(holder);

    }else{
      holder  = (GridViewHolder)convertView.getTag();
    }

    // The text is set every time, because a recycled row still shows its last string.
    holder.label.setText(items.get(position));

    return convertView;
  }

  class GridViewHolder{

    TextView label;
  }
}
