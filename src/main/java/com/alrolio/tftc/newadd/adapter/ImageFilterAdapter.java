/*
 * Shows a strip of picked bitmaps and, while fewer than maxCount are held, an add tile at position
 * 0. getItemCount and bindItem share that rule: below the limit, every bitmap sits one position
 * after its list index. A tap on any tile reports the holder's current adapter position to the
 * OnItemClickListener, so the listener must treat position 0 as the add tile when the list is
 * below the limit. setBitmaps and setMaxCount do not notify the RecyclerView, so new values appear
 * only after the caller triggers a refresh.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterAdapter extends RecyclerView.Adapter {

  protected OnItemClickListener clickListener;
  /**
   * Starts empty, so before setBitmaps the strip shows only the add tile.
   */
  private List<Bitmap> bitmaps=new ArrayList<>();
  private Context context;
  /**
   * Upper limit on images; once reached, the add tile disappears.
   */
  private int maxCount = 5;
  private ImageFilterAdapter.ImageActions callbacks;
  private LayoutInflater inflater;

  public ImageFilterAdapter(Context context, ImageActions callbacks) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.callbacks = callbacks;
  }

  @Override
  public int getItemCount() {

    // One extra slot for the add button while below the limit
    if (bitmaps.size() < maxCount) {
      // For example, with 3 bitmaps and a limit of 5 this gives 4 tiles; with 5 bitmaps it gives 5
      // tiles and no add tile.
      return bitmaps.size() + 1;
    }else{
      return bitmaps.size();
    }

  }

  public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.item_filter_image, parent, false);
    return new ImageViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ImageViewHolder) holder, position);
  }

  public void setClickListener(OnItemClickListener clickListener){

    this.clickListener=clickListener;
  }

  public void bindItem(ImageViewHolder holder, int position) {
    // Below the limit, position 0 is the add tile and position n shows bitmaps[n - 1], so position
    // 2 shows the second bitmap.
    if (bitmaps.size() < maxCount) {
      if (position == 0) {
        holder.imageView.setImageResource(R.drawable.add_img);
      } else {

        holder.imageView.setImageBitmap(bitmaps.get(position - 1));
      }
    } else {

      // At or above the limit, positions map straight to list indices.
      holder.imageView.setImageBitmap(bitmaps.get(position));

    }

    // The delete overlay is hidden on every tile.
    holder.deleteLayout.setVisibility(View.GONE);

    // A listener is attached only if one was set before this bind; rows bound earlier get it on
    // their next rebind.
    if(clickListener!=null){

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The position is read at tap time rather than captured at bind time, so it follows any
          // moves since binding.
          int adapterPosition=holder.getAdapterPosition();
          clickListener.onItemClick(adapterPosition,v);

        }
      });


    }

  }

  public void setBitmaps(List<Bitmap> bitmaps) {
    // Keeps the caller's list object and does not refresh the RecyclerView.
    this.bitmaps = bitmaps;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public void setMaxCount(int maxCount) {
    // Changing the limit also shifts which position holds the add tile, so the rows need a rebind
    // to match.
    this.maxCount = maxCount;
  }



  public interface ImageActions {
  }

  /**
   * Looks up the tile's views once per inflated tile.
   */
  public class ImageViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    LinearLayout deleteLayout;
    TextView durationText;


    public ImageViewHolder(View view) {
      super(view);
      imageView = (ImageView) view.findViewById(R.id.fiv);
      deleteLayout = (LinearLayout) view.findViewById(R.id.ll_del);
      durationText = (TextView) view.findViewById(R.id.tv_duration);
    }
  }


  /**
   * 为了外部实现的
   */
  public interface OnItemClickListener {

    /**
     * The position counts the add tile when it is present, so a bitmap's list index is the
     * position minus one in that case.
     */
    void onItemClick(int postion, View view);
  }
}
