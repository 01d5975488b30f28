/*
 * Splits a list of market entries into pages of three and builds each page for a ViewPager.
 * getCount works out the page count from the list size. instantiateItem inflates layout_big_gain
 * and fills one slot per entry with its name, truncated price, signed percentage and a CNY value,
 * then hides the slots that a short last page does not use. Each filled slot gets a click handler
 * that opens KLineActivity for that entry when UserSession reports a login and calls
 * LoginRedirect.logoutAndRedirect otherwise. Pages are never reused: getItemPosition returns
 * POSITION_NONE, so every refresh rebuilds all pages from the shared list, and destroyItem only
 * detaches the view.
 */
package com.alrolio.tftc.tftc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BigGainPagerAdapter extends PagerAdapter {
    /**
     * Read again on every getCount and instantiateItem call, so an edit to the list shows only on
     * pages built after it. Indices are derived from the page position, so the size must match the
     * count the pager last saw.
     */
    private ArrayList<Index_Market> items;
    /**
     * Used to resolve color resources and to start activities from the click handlers, and kept
     * for as long as the adapter lives.
     */
    private Context context;

    /**
     * The list is held by reference, not copied. After changing it, the caller has to call
     * notifyDataSetChanged so the page count and content are recomputed (getItemPosition makes the
     * pager build every page anew).
     */
    public BigGainPagerAdapter(ArrayList<Index_Market> items, Context context) {
        this.items = items;
        this.context = context;
    }

    // Each page shows up to three items; a partial last page counts as a page.
    @Override
    public int getCount() {
        // Integer division gives the number of full pages. For example, 7 items gives 7/3 = 2, and
        // since 7 > 6 one more page is added, making 3. Exactly 6 items gives 2 pages, and an
        // empty list gives 0 pages, so instantiateItem is never asked for anything.
        int count = items.size()/3;
        return items.size()>(3*count)?count+1:count;
    }

    /**
     * Returning POSITION_NONE for every page tells ViewPager that no existing page survives
     * notifyDataSetChanged, so it destroys them all and calls instantiateItem again. Nothing else
     * rebinds a built page, so without this a page would keep the values it got when first built.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * instantiateItem returns the inflated view itself as the page key, so an identity comparison
     * is enough to match them.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Builds the page at position. Full pages bind three consecutive entries starting at
     * position*3. The last page binds however many entries remain and hides the empty slots.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the layout params come from the container, while the
        // view itself is added at the end. A fresh view is inflated for every page, and no view is
        // recycled.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_big_gain, container, false);
        // The holder only gathers the looked-up views for use within this call; it is not stored
        // on the view, so later code cannot reach it.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.gainLayout1 = view.findViewById(R.id.bg_gain1);
        viewHolder.gainLayout2 = view.findViewById(R.id.bg_gain2);
        viewHolder.gainLayout3 = view.findViewById(R.id.bg_gain3);
        viewHolder.name1 = view.findViewById(R.id.tv_name1);
        viewHolder.pointNum1 = view.findViewById(R.id.tv_point_num1);
        viewHolder.upOrDown1 = view.findViewById(R.id.tv_up_or_down1);
        viewHolder.money1 = view.findViewById(R.id.tv_money1);
        viewHolder.name2 = view.findViewById(R.id.tv_name2);
        viewHolder.pointNum2 = view.findViewById(R.id.tv_point_num2);
        viewHolder.upOrDown2 = view.findViewById(R.id.tv_up_or_down2);
        viewHolder.money2 = view.findViewById(R.id.tv_money2);
        viewHolder.name3 = view.findViewById(R.id.tv_name3);
        viewHolder.pointNum3 = view.findViewById(R.id.tv_point_num3);
        viewHolder.upOrDown3 = view.findViewById(R.id.tv_up_or_down3);
        viewHolder.money3 = view.findViewById(R.id.tv_money3);
        viewHolder.line1 = view.findViewById(R.id.view_line1);
        viewHolder.line2 = view.findViewById(R.id.view_line2);

        // Only the last page can hold fewer than three entries, so the check on how many remain is
        // done only here. getCount guarantees that every earlier page is full.
        if (position==getCount()-1){
            // This branch handles a full last page. For example, 6 items gives getCount 2 and 2*3
            // == 6, so page 1 shows items 3, 4 and 5, bound exactly as in the final else branch.
            if (getCount()*3==items.size()){
                // An entry's index is position*3 plus its slot offset: slot one takes position*3,
                // slot two the next index and slot three the one after.
                Index_Market item1 = items.get(position*3);
                Index_Market item2 = items.get(position*3+1);
                Index_Market item3 = items.get(position*3+2);

                // Appending an empty string turns a null coin name into the text null, instead of
                // passing null to setText.
                viewHolder.name1.setText(item1.getCoin_name()+"");
                // The price is cut, not rounded, to getCnyDigit decimal places. With ROUND_DOWN,
                // 1.23789 at 2 digits shows as 1.23, and -0.456 at 1 digit shows as -0.4, because
                // the truncation goes toward zero.
                viewHolder.pointNum1.setText(item1.getPrice().setScale(item1.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
                // The sign of the percentage picks the color for both the percentage and the
                // price. Below zero uses color_tftc_green, while above zero and exactly zero both
                // use color_tftc_red. compareTo is used rather than equals, so 0.00 and 0 both
                // count as zero.
                if (item1.getRose().compareTo(BigDecimal.ZERO) < 0){
                    viewHolder.upOrDown1.setText(item1.getRose() + "%");
                    viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                    viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                }else if (item1.getRose().compareTo(BigDecimal.ZERO) > 0){
                    // Only positive values get an explicit plus sign; toString already supplies
                    // the minus for negatives. So 2.5 shows as +2.5% and -1.2 as -1.2%.
                    viewHolder.upOrDown1.setText("+" + item1.getRose() + "%");
                    viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                }else if (item1.getRose().compareTo(BigDecimal.ZERO) == 0){
                    // Zero is shown with no sign, for example 0.00% when the value has two
                    // decimals, and takes the same color as a rise.
                    viewHolder.upOrDown1.setText(item1.getRose() + "%");
                    viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                }
                // The CNY value is getPrice multiplied by getPriceCNY. For example, 2.5 times 6.9
                // gives 17.25, shown as ≈¥17.25 CNY, and 0.1234 times 7 gives 0.8638, shown as
                // ≈¥0.86 CNY.
                BigDecimal tempItem1MoneyCNY = item1.getPrice().multiply(item1.getPriceCNY());
                // The scale here is always two decimals, cut with ROUND_DOWN, whatever getCnyDigit
                // is. This is unlike the price text, which uses getCnyDigit.
                viewHolder.money1.setText("≈¥" + tempItem1MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
                // The anonymous listener captures item1, so a tap uses the entry object that sat
                // at this index when the page was built.
                viewHolder.gainLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login is checked when the tap happens, not when the page is built. A
                        // session that ends while the page is on screen therefore sends the next
                        // tap to the redirect.
                        if (UserSession.getInstance().getRecord().isLoggedIn()){
                            Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                            // Only two extras are passed: the entry's trade id under the key
                            // coinid and its coin name under the key name.
                            gotoCoinDetail.putExtra("coinid", item1.getTradeId());
                            gotoCoinDetail.putExtra("name", item1.getCoin_name());
                            context.startActivity(gotoCoinDetail);
                        }else{
                            // Without a login the detail screen is not opened;
                            // LoginRedirect.logoutAndRedirect receives the adapter's context
                            // instead.
                            LoginRedirect.logoutAndRedirect(context);
                        }
                    }
                });
                // Slot two repeats slot one's binding using item2. A change to formatting, colors
                // or the click behavior has to be made in every copy across all three branches.
                viewHolder.name2.setText(item2.getCoin_name()+"");
                viewHolder.pointNum2.setText(item2.getPrice().setScale(item2.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
                if (item2.getRose().compareTo(BigDecimal.ZERO) < 0){
                    viewHolder.upOrDown2.setText(item2.getRose() + "%");
                    viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                    viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                }else if (item2.getRose().compareTo(BigDecimal.ZERO) > 0){
                    viewHolder.upOrDown2.setText("+" + item2.getRose() + "%");
                    viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                }else if (item2.getRose().compareTo(BigDecimal.ZERO) == 0){
                    viewHolder.upOrDown2.setText(item2.getRose() + "%");
                    viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                }
                BigDecimal tempItem2MoneyCNY= item2.getPrice().multiply(item2.getPriceCNY());
                viewHolder.money2.setText("≈¥" + tempItem2MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
                viewHolder.gainLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserSession.getInstance().getRecord().isLoggedIn()){
                            Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                            gotoCoinDetail.putExtra("coinid", item2.getTradeId());
                            gotoCoinDetail.putExtra("name", item2.getCoin_name());
                            context.startActivity(gotoCoinDetail);
                        }else{
                            LoginRedirect.logoutAndRedirect(context);
                        }
                    }
                });
                // Slot three is bound only in branches where the page has a third entry, which
                // this branch guarantees.
                viewHolder.name3.setText(item3.getCoin_name()+"");
                viewHolder.pointNum3.setText(item3.getPrice().setScale(item3.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
                if (item3.getRose().compareTo(BigDecimal.ZERO) < 0){
                    viewHolder.upOrDown3.setText(item3.getRose() + "%");
                    viewHolder.upOrDown3.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                    viewHolder.pointNum3.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                }else if (item3.getRose().compareTo(BigDecimal.ZERO) > 0){
                    viewHolder.upOrDown3.setText("+" + item3.getRose() + "%");
                    viewHolder.upOrDown3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    viewHolder.pointNum3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                }else if (item3.getRose().compareTo(BigDecimal.ZERO) == 0){
                    viewHolder.upOrDown3.setText(item3.getRose() + "%");
                    viewHolder.upOrDown3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    viewHolder.pointNum3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                }
                BigDecimal tempItem3MoneyCNY= item3.getPrice().multiply(item3.getPriceCNY());
                viewHolder.money3.setText("≈¥" + tempItem3MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY");
                viewHolder.gainLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserSession.getInstance().getRecord().isLoggedIn()){
                            Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                            gotoCoinDetail.putExtra("coinid", item3.getTradeId());
                            gotoCoinDetail.putExtra("name", item3.getCoin_name());
                            context.startActivity(gotoCoinDetail);
                        }else{
                            LoginRedirect.logoutAndRedirect(context);
                        }
                    }
                });
            }else{
                // Last page holds only one or two items; hide the unused slots.
                if (getCount()*3-items.size()==1){
                    // Here getCount*3 minus the size is 1, so two entries remain. For example, 5
                    // items gives 2 pages, 6 - 5 = 1, and page 1 shows items 3 and 4 in slots one
                    // and two.
                    Index_Market item1 = items.get(position*3);
                    Index_Market item2 = items.get(position*3+1);

                    viewHolder.name1.setText(item1.getCoin_name()+"");
                    viewHolder.pointNum1.setText(item1.getPrice().setScale(item1.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
                    if (item1.getRose().compareTo(BigDecimal.ZERO) < 0){
                        viewHolder.upOrDown1.setText(item1.getRose() + "%");
                        viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                        viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                    }else if (item1.getRose().compareTo(BigDecimal.ZERO) > 0){
                        viewHolder.upOrDown1.setText("+" + item1.getRose() + "%");
                        viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    }else if (item1.getRose().compareTo(BigDecimal.ZERO) == 0){
                        viewHolder.upOrDown1.setText(item1.getRose() + "%");
                        viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    }
                    BigDecimal tempItem1MoneyCNY = item1.getPrice().multiply(item1.getPriceCNY());
                    viewHolder.money1.setText("≈¥" + tempItem1MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
                    viewHolder.gainLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (UserSession.getInstance().getRecord().isLoggedIn()){
                                Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                                gotoCoinDetail.putExtra("coinid", item1.getTradeId());
                                gotoCoinDetail.putExtra("name", item1.getCoin_name());
                                context.startActivity(gotoCoinDetail);
                            }else{
                                LoginRedirect.logoutAndRedirect(context);
                            }
                        }
                    });
                    viewHolder.name2.setText(item2.getCoin_name()+"");
                    viewHolder.pointNum2.setText(item2.getPrice().setScale(item2.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
                    if (item2.getRose().compareTo(BigDecimal.ZERO) < 0){
                        viewHolder.upOrDown2.setText(item2.getRose() + "%");
                        viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                        viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                    }else if (item2.getRose().compareTo(BigDecimal.ZERO) > 0){
                        viewHolder.upOrDown2.setText("+" + item2.getRose() + "%");
                        viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    }else if (item2.getRose().compareTo(BigDecimal.ZERO) == 0){
                        viewHolder.upOrDown2.setText(item2.getRose() + "%");
                        viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    }
                    BigDecimal tempItem2MoneyCNY= item2.getPrice().multiply(item2.getPriceCNY());
                    viewHolder.money2.setText("≈¥" + tempItem2MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
                    viewHolder.gainLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (UserSession.getInstance().getRecord().isLoggedIn()){
                                Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                                gotoCoinDetail.putExtra("coinid", item2.getTradeId());
                                gotoCoinDetail.putExtra("name", item2.getCoin_name());
                                context.startActivity(gotoCoinDetail);
                            }else{
                                LoginRedirect.logoutAndRedirect(context);
                            }
                        }
                    });

                    // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining
                    // slots keep the same size and place they have on full pages. line2 is hidden
                    // together with slot three.
                    viewHolder.gainLayout3.setVisibility(View.INVISIBLE);
                    viewHolder.line2.setVisibility(View.INVISIBLE);

                }else if (getCount()*3-items.size()==2){
                    // A difference of 2 means a single entry remains. For example, 4 items gives 2
                    // pages, 6 - 4 = 2, and page 1 shows only item 3.
                    Index_Market item1 = items.get(position*3);
                    viewHolder.name1.setText(item1.getCoin_name()+"");
                    viewHolder.pointNum1.setText(item1.getPrice().setScale(item1.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
                    if (item1.getRose().compareTo(BigDecimal.ZERO) < 0){
                        viewHolder.upOrDown1.setText(item1.getRose() + "%");
                        viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                        viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                    }else if (item1.getRose().compareTo(BigDecimal.ZERO) > 0){
                        viewHolder.upOrDown1.setText("+" + item1.getRose() + "%");
                        viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    }else if (item1.getRose().compareTo(BigDecimal.ZERO) == 0){
                        viewHolder.upOrDown1.setText(item1.getRose() + "%");
                        viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                    }
                    BigDecimal tempItem1MoneyCNY = item1.getPrice().multiply(item1.getPriceCNY());
                    viewHolder.money1.setText("≈¥" + tempItem1MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
                    viewHolder.gainLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (UserSession.getInstance().getRecord().isLoggedIn()){
                                Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                                gotoCoinDetail.putExtra("coinid", item1.getTradeId());
                                gotoCoinDetail.putExtra("name", item1.getCoin_name());
                                context.startActivity(gotoCoinDetail);
                            }else{
                                LoginRedirect.logoutAndRedirect(context);
                            }
                        }
                    });

                    // Both unused slots and both lines are hidden, leaving slot one alone in its
                    // usual spot. No click listener is set on the hidden slots.
                    viewHolder.gainLayout2.setVisibility(View.INVISIBLE);
                    viewHolder.gainLayout3.setVisibility(View.INVISIBLE);
                    viewHolder.line2.setVisibility(View.INVISIBLE);
                    viewHolder.line1.setVisibility(View.INVISIBLE);
                }
            }
        }else {
            // Every page before the last is full, so indices position*3 through position*3+2 lie
            // inside the list as long as it matches the last count. For example, page 0 of a
            // 7-item list binds items 0, 1 and 2.
            Index_Market item1 = items.get(position*3);
            Index_Market item2 = items.get(position*3+1);
            Index_Market item3 = items.get(position*3+2);

            viewHolder.name1.setText(item1.getCoin_name()+"");
            viewHolder.pointNum1.setText(item1.getPrice().setScale(item1.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
            if (item1.getRose().compareTo(BigDecimal.ZERO) < 0){
                viewHolder.upOrDown1.setText(item1.getRose() + "%");
                viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
            }else if (item1.getRose().compareTo(BigDecimal.ZERO) > 0){
                viewHolder.upOrDown1.setText("+" + item1.getRose() + "%");
                viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            }else if (item1.getRose().compareTo(BigDecimal.ZERO) == 0){
                viewHolder.upOrDown1.setText(item1.getRose() + "%");
                viewHolder.upOrDown1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                viewHolder.pointNum1.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            }
            // The same truncated product as on the last page, so full and partial pages show CNY
            // values in one format.
            BigDecimal tempItem1MoneyCNY = item1.getPrice().multiply(item1.getPriceCNY());
            viewHolder.money1.setText("≈¥" + tempItem1MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
            viewHolder.gainLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserSession.getInstance().getRecord().isLoggedIn()){
                        Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                        gotoCoinDetail.putExtra("coinid", item1.getTradeId());
                        gotoCoinDetail.putExtra("name", item1.getCoin_name());
                        context.startActivity(gotoCoinDetail);
                    }else{
                        LoginRedirect.logoutAndRedirect(context);
                    }
                }
            });
            viewHolder.name2.setText(item2.getCoin_name()+"");
            viewHolder.pointNum2.setText(item2.getPrice().setScale(item2.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
            if (item2.getRose().compareTo(BigDecimal.ZERO) < 0){
                viewHolder.upOrDown2.setText(item2.getRose() + "%");
                viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
            }else if (item2.getRose().compareTo(BigDecimal.ZERO) > 0){
                viewHolder.upOrDown2.setText("+" + item2.getRose() + "%");
                viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            }else if (item2.getRose().compareTo(BigDecimal.ZERO) == 0){
                viewHolder.upOrDown2.setText(item2.getRose() + "%");
                viewHolder.upOrDown2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                viewHolder.pointNum2.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            }
            BigDecimal tempItem2MoneyCNY= item2.getPrice().multiply(item2.getPriceCNY());
            viewHolder.money2.setText("≈¥" + tempItem2MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY" );
            viewHolder.gainLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserSession.getInstance().getRecord().isLoggedIn()){
                        Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                        gotoCoinDetail.putExtra("coinid", item2.getTradeId());
                        gotoCoinDetail.putExtra("name", item2.getCoin_name());
                        context.startActivity(gotoCoinDetail);
                    }else{
                        LoginRedirect.logoutAndRedirect(context);
                    }
                }
            });
            viewHolder.name3.setText(item3.getCoin_name()+"");
            viewHolder.pointNum3.setText(item3.getPrice().setScale(item3.getCnyDigit(), BigDecimal.ROUND_DOWN) + "");
            if (item3.getRose().compareTo(BigDecimal.ZERO) < 0){
                viewHolder.upOrDown3.setText(item3.getRose() + "%");
                viewHolder.upOrDown3.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                viewHolder.pointNum3.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
            }else if (item3.getRose().compareTo(BigDecimal.ZERO) > 0){
                viewHolder.upOrDown3.setText("+" + item3.getRose() + "%");
                viewHolder.upOrDown3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                viewHolder.pointNum3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            }else if (item3.getRose().compareTo(BigDecimal.ZERO) == 0){
                viewHolder.upOrDown3.setText(item3.getRose() + "%");
                viewHolder.upOrDown3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                viewHolder.pointNum3.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            }
            BigDecimal tempItem3MoneyCNY= item3.getPrice().multiply(item3.getPriceCNY());
            viewHolder.money3.setText("≈¥" + tempItem3MoneyCNY.setScale(2, BigDecimal.ROUND_DOWN) + " CNY");
            viewHolder.gainLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserSession.getInstance().getRecord().isLoggedIn()){
                        Intent gotoCoinDetail = new Intent(context, KLineActivity.class);
                        gotoCoinDetail.putExtra("coinid", item3.getTradeId());
                        gotoCoinDetail.putExtra("name", item3.getCoin_name());
                        context.startActivity(gotoCoinDetail);
                    }else{
                        LoginRedirect.logoutAndRedirect(context);
                    }
                }
            });
        }
        // The view is added here because it was inflated unattached. The same view is returned as
        // the key that isViewFromObject compares against.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the addView.
        // No other cleanup is done, and the slot listeners are dropped along with the view.
        container.removeView((View) object);
    }

    /**
     * Holds the three slot containers, the two lines that are hidden on short pages, and four text
     * views per slot. These show, in order, the coin name, the truncated price, the signed
     * percentage and the CNY value.
     */
    class ViewHolder{
        LinearLayout gainLayout1;
        LinearLayout gainLayout2;
        LinearLayout gainLayout3;
        View line1;
        View line2;

        TextView name1;
        TextView pointNum1;
        TextView upOrDown1;
        TextView money1;

        TextView name2;
        TextView pointNum2;
        TextView upOrDown2;
        TextView money2;

        TextView name3;
        TextView pointNum3;
        TextView upOrDown3;
        TextView money3;
    }
}
