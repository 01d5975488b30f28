/*
 * Feeds a vertical scrolling notice banner from a list of notice models. The banner library calls
 * getView for an empty row, then setItem fills that row with the notice text and a fixed logo.
 * Tapping a row opens the notice detail screen and passes the notice id as an extra named "id".
 */
package com.alrolio.tftc.hallcoin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.NoticeDetailActivity;
import com.alrolio.tftc.newadd.model.NoticeModel;
import com.taobao.library.VerticalBannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends com.taobao.library.BaseBannerAdapter<NoticeModel>  {

    private List<NoticeModel> items = new ArrayList<>();
    public BannerAdapter(List<NoticeModel> list) {
        super(list);
        items = list;
    }

    @Override
    public View getView(VerticalBannerView view) {
        // The row is inflated with no parent, so the root layout parameters in the XML are not
        // applied from a parent at this point. setItem binds its content later.
        return LayoutInflater.from(view.getContext()).inflate(R.layout.item_vertical_banner, null);
    }

    @Override
    public void setItem(View view, final NoticeModel notice) {
        TextView tv = (TextView) view.findViewById(R.id.tv_notice_content);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);
        iv.setImageResource(R.mipmap.notice);
        tv.setText(notice.getContent());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), NoticeDetailActivity.class);
                // Adding the id to an empty string stores the extra as a String, not a number, so
                // the detail screen has to read it as a string.
                intent.putExtra("id",""+ notice.getId());
                v.getContext().startActivity(intent);
            }
        });
    }
}
