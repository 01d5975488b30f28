/*
 * Builds a tabbed news screen whose four pages are three News_list_fragment instances with
 * different type arguments plus a NewsFragment. setupPages fills the fragment list and the title
 * list in the same order, hands both to PagerFragmentAdapter and links the TabLayout to the
 * ViewPager, so a tab's label is the title at its page's index. onCreate styles the title bar and
 * then calls setupPages.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.fragment.News_list_fragment;
import com.alrolio.tftc.news.newslist.NewsFragment;

import java.util.ArrayList;

/**
 * Pager of three news lists and the news feed, one per tab.
 */
public class News_Center_Activity extends BaseActivity implements View.OnClickListener {

    News_list_fragment announcementFragment,hotTopicFragment,mediaFragment;
    ArrayList<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;

    @Override
    public void onClick(View v) {
    }

    /**
     * fragments and titles are matched by index, so a page added or moved here needs its title at
     * the same position below.
     */
    private void setupPages() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        announcementFragment = new News_list_fragment("2");
        fragments.add(announcementFragment);

        hotTopicFragment = new News_list_fragment("1");
        fragments.add(hotTopicFragment);

        mediaFragment = new News_list_fragment("3");
        fragments.add(mediaFragment);

        // The news feed with likes, which no other screen hosts, is the last tab.
        fragments.add(new NewsFragment());

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        titles.add(getResources().getString(R.string.text_official_announcement));
        titles.add(getResources().getString(R.string.text_hot_topic));
        titles.add(getResources().getString(R.string.text_media_coverage));
        titles.add(getResources().getString(R.string.title_news));
        PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates tabs from the adapter's page titles and links tab selection
        // to paging; setTabsFromPagerAdapter then rebuilds the tabs from the same adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news__center_);
        setContainerBackground(R.color.white);
        setTitleTextColor(R.color.black);
        setLogoResource(R.mipmap.icon_arrow_left);
        setTitle(getResources().getString(R.string.text_news_center));
        // Called after setContentView, because setupPages looks up the pager and tab views.
        setupPages();

    }

}
