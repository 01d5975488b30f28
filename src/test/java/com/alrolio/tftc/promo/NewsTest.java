/*
 * Drives the news centre through Robolectric: each test builds the activity, pages its ViewPager
 * to a tab, then finds the lists by walking the support fragment manager's fragments by type, not
 * by tag. The notice tests read item counts straight from each tab's RecyclerView adapter. The
 * feed test reads rows through the pull-to-refresh helpers inherited from PromoTest. Taps start
 * new screens, which follow() hands back from the centre. Text that a server reply fills in is
 * awaited with waitFor before it is compared.
 */
package com.alrolio.tftc.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.News_Center_Activity;
import com.alrolio.tftc.newadd.activity.Notice_into_activity;
import com.alrolio.tftc.newadd.fragment.News_list_fragment;
import com.alrolio.tftc.news.newsdetail.NewsDetailActivity;
import com.alrolio.tftc.news.newslist.NewsFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news centre's notice tabs, and the news feed with its likes. */
public class NewsTest extends PromoTest {

    /** The news centre, paged on to the tab. */
    private static News_Center_Activity centre(int tab) {
        // setup() takes the activity through create, start and resume before the pager is touched.
        // ViewPager clamps a tab index outside its pages to the nearest page.
        News_Center_Activity centre = Robolectric.buildActivity(News_Center_Activity.class).setup().get();
        ((ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(tab);
        settle();
        return centre;
    }

    private static PullToRefreshListView feed(News_Center_Activity centre) {
        // Returns the first NewsFragment's list in the manager's order, and ignores any later one.
        // With none attached, the test fails with an AssertionError instead of going on with a
        // null.
        for (Fragment fragment : centre.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) return fragment.getView().findViewById(R.id.view_list1);
        }
        throw new AssertionError("no news feed");
    }

    @Test
    public void noticeTabsListTheirCategoriesAndOpenANotice() {
        News_Center_Activity centre = centre(2);
        // Only News_list_fragment instances are kept, in the fragment manager's order. The counts
        // below rely on that order, and the third tab's single item is the one opened.
        List<RecyclerView> tabs = new ArrayList<>();
        for (Fragment fragment : centre.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof News_list_fragment) tabs.add(fragment.getView().findViewById(R.id.rl_news_list));
        }
        // announcements (category 2), hot topics (1), media (3), as the seed has them
        assertEquals(3, tabs.size());
        // A tab that showed another category's list would give a different count here, so these
        // checks also pin each tab to its category.
        assertEquals(2, tabs.get(0).getAdapter().getItemCount());
        assertEquals(2, tabs.get(1).getAdapter().getItemCount());
        assertEquals(1, tabs.get(2).getAdapter().getItemCount());

        RecyclerView.Adapter adapter = tabs.get(2).getAdapter();
        // The holder is made and bound by hand through the adapter, with view type 0 and position
        // 0. The click therefore goes through whatever listener onBindViewHolder attaches to the
        // item view.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(tabs.get(2), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        // follow(centre) gives the screen that the click started. Its title comes from a reply, so
        // the test waits until the title is non-empty before comparing it.
        Notice_into_activity notice = follow(centre);
        waitFor(() -> ((TextView) notice.findViewById(R.id.tv_title)).getText().length() > 0);
        assertEquals("C2C: buy ACN at a fixed price", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void noticeTabsKeepTheirCategoriesWhenTheCentreIsMadeAgain() {
        ActivityController<News_Center_Activity> controller = Robolectric.buildActivity(News_Center_Activity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        // recreate() destroys the activity and rebuilds it from its saved state while the pager is
        // on the third page. The restored fragments must still map to their categories in the same
        // order, which the ordered list comparison below checks.
        controller.recreate();
        settle();
        List<Integer> counts = new ArrayList<>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof News_list_fragment) {
                counts.add(((RecyclerView) fragment.getView().findViewById(R.id.rl_news_list)).getAdapter().getItemCount());
            }
        }
        assertEquals(Arrays.asList(2, 2, 1), counts);
    }

    @Test
    public void feedListsNewsCountsALikeOnceAndOpensAnItem() {
        loggedIn();
        News_Center_Activity centre = centre(3);
        PullToRefreshListView feed = feed(centre);
        // rows() leaves out the pull-to-refresh list's header and footer views, so 3 is the number
        // of news items.
        assertEquals(3, rows(feed));
        // the newest first: the second item has no likes yet
        View item = row(feed, 1);
        assertEquals("XQG crowdfunding starts", ((TextView) item.findViewById(R.id.home_fragment_adcell_title)).getText().toString());
        item.findViewById(R.id.home_fragment_adcell_zan).performClick();
        settle();
        // The row is fetched again after the click. row() builds a fresh view from the adapter
        // with no convertView, so it shows the adapter's current data, not the clicked view's own
        // state.
        item = row(feed, 1);
        assertEquals("1", ((TextView) item.findViewById(R.id.home_fragment_adcell_zan_num)).getText().toString());
        // The like button and its count are both disabled after one like, so a second like can't
        // be given from this row.
        assertFalse(item.findViewById(R.id.home_fragment_adcell_zan).isEnabled());
        assertFalse(item.findViewById(R.id.home_fragment_adcell_zan_num).isEnabled());

        // opened again, the feed has the server's count, and the like can't be given again
        item = row(feed(centre(3)), 1);
        // feed(centre(3)) belongs to a new centre, so this count must come from the server, not
        // from the first centre's adapter.
        assertEquals("1", ((TextView) item.findViewById(R.id.home_fragment_adcell_zan_num)).getText().toString());
        assertFalse(item.findViewById(R.id.home_fragment_adcell_zan).isEnabled());
        assertFalse(item.findViewById(R.id.home_fragment_adcell_zan_num).isEnabled());

        // feed still holds the first centre's list. ListView positions count header views, so the
        // second news item sits at getHeaderViewsCount() + 1, and its id is read from the adapter
        // at that same position.
        ListView list = feed.getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount() + 1, list.getAdapter().getItemId(list.getHeaderViewsCount() + 1));
        // The detail screen is therefore followed from the first centre, whose list was the one
        // clicked.
        NewsDetailActivity detail = follow(centre);
        waitFor(() -> ((TextView) detail.findViewById(R.id.home_fragment_title)).getText().length() > 0);
        assertEquals("XQG crowdfunding starts", ((TextView) detail.findViewById(R.id.home_fragment_title)).getText().toString());
    }
}
