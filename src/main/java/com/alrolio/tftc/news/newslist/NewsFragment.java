/*
 * Shows the news screen: a pull-to-refresh list over the cached news items, with a header holding
 * an image pager and page indicator. onCreateView creates a NewsListPresenterImpl with this
 * fragment as its view, builds the views and starts a load. The presenter's network results come
 * back through onNewsLoaded, onNewsError and onNewsRejected, which end the refresh and redraw the
 * adapter. Rows reach the presenter's like action through NewsActions and the static current
 * field.
 */
package com.alrolio.tftc.news.newslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.news.adapter.NewsAdapter;
import com.alrolio.tftc.news.newsdetail.NewsDetailActivity;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.widget.CycleIndicator;
import com.alrolio.tftc.widget.ImagePager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewsFragment extends Fragment implements NewsListView {
    private PullToRefreshListView listView;
    private View noDataView;
    private View clickView;
    private ImagePager imagePager;
    private Bitmap defaultBitmap;
    private NewsListPresenter presenter;
    private NewsAdapter adapter;
    private Context context;
    /**
     * Drawables for the header pager; the array's length also sets the indicator's page count,
     * here 2.
     */
    final int[] pagerImages = new int[]{
            R.mipmap.icon_news_default_detali
            , R.mipmap.icon_news_default_detali
    };
    /**
     * Built anew on each row tap, carrying the tapped row's id to NewsDetailActivity.
     */
    private Intent detailIntent = null;
    private View rootView;
    /**
     * Assigned in onCreateView, so it points at the most recently created instance; NewsActions
     * reads it.
     */
    public static NewsFragment current;

    @Override
    public void onNewsLoaded(Bundle bundle) {
        // Called after both a list load and a like. The pull indicator stops first, then the
        // adapter redraws from the cache list the presenter has just changed, and the empty view
        // shows only when that list has no items.
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
        noDataView.setVisibility(presenter.getNewsItems().size() <= 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onNewsError(VolleyError error) {
        // The cache keeps whatever items it already held, and they are redrawn before the error is
        // shown.
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        ErrorHandler.showVolleyError(context, error);
    }

    @Override
    public void onNewsRejected(Bundle bundle) {
        // Redraws after a rejected list load, which emptied the cache, or a rejected like, which
        // reset one item's liked flag.
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    public NewsListPresenter getPresenter() {
        return presenter;
    }

    /**
     * What the list rows ask of the news screen: a like goes to the presenter of the view now
     * shown (current).
     */
    public static class NewsActions {
        private static final NewsActions instance = new NewsActions();

        public static NewsActions getInstance() {
            return instance;
        }

        /**
         * Needs onCreateView to have run at least once, because current is only assigned there;
         * the like goes to the presenter of the last created fragment.
         */
        public void sendLike(int newsId) {
            current.getPresenter().likeNews(newsId);
        }
    }

    /**
     * Must run after presenter is set, since it reads the presenter's item list at once;
     * onCreateView keeps that order. It ends by starting a list load.
     */
    private void initViews() {
        noDataView = rootView.findViewById(R.id.view_no_data);
        noDataView.setVisibility(
                presenter.getNewsItems().size() <= 0
                        ? View.VISIBLE : View.INVISIBLE);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.view_list1);
        clickView = rootView.findViewById(R.id.view_click);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.site.example");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // The adapter gets the cache's own list object. The presenter clears and refills that same
        // list in place, so notifyDataSetChanged is enough to show new data.
        adapter = new NewsAdapter(context, presenter.getNewsItems());
        listView.setAdapter(adapter);

        // Only pull-down from the top is enabled, which is why onPullUpToRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // getLoadingLayoutProxy(includeStart, includeEnd): these three lines label the bottom,
        // pull-up layout, and the next three label the top, pull-down one.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.load_more));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.loading));
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pull_refresh));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.refreshing));

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> iPullToRefreshBase) {
                // A pull-down reloads the whole list; the result arrives later through one of the
                // three view callbacks, and each of them ends the refresh.
                presenter.loadNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> iPullToRefreshBase) {

            }
        });

        // register callback
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the row id l rather than the position i: ListView positions count the
                // header rows, while the id comes from the adapter's getItemId for the tapped row.
                detailIntent = new Intent(context, NewsDetailActivity.class);
                detailIntent.putExtra("id", (int) l);
                startActivity(detailIntent);
            }
        });

        // imagepager
        inflater = LayoutInflater.from(getActivity());
        // only add header if header is not added yet
        if (listView.getRefreshableView().getHeaderViewsCount() <= 1) {
            // The header is inflated without a parent and is handed to the list further down
            // through addHeaderView.
            final View header = inflater.inflate(R.layout.news_head, null);
            imagePager = (ImagePager) header.findViewById(R.id.imagepager0);
            final RelativeLayout pager_bg = (RelativeLayout) header.findViewById(R.id.pager_bg);
            pager_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.site.example/activity/info.html");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
            imagePager.setViews(pagerImages);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The default image is decoded only to read its size and is recycled right after; its
            // aspect ratio sets the header height.
            defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_news_default_detali);
            int bwidth = defaultBitmap.getWidth();
            int bheight = defaultBitmap.getHeight();
            defaultBitmap.recycle();
            // Scales the image to the full screen width while keeping its ratio: a 720x360 image
            // on a screen 1080 pixels wide gives 360 * 1080 / 720 = 540. Multiplying before
            // dividing stops integer division from dropping the fraction early.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, bheight * width / bwidth);
            params.gravity = Gravity.CENTER;
            pager_bg.setLayoutParams(params);
            final CycleIndicator indicator = (CycleIndicator) header
                    .findViewById(R.id.indicator0);
            // Matching the pager's image count lets the indices from onPageSelected map straight
            // onto the indicator's pages.
            indicator.setPageCount(pagerImages.length);
            imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int arg0, float v, int i1) {

                }

                @Override
                public void onPageSelected(int arg0) {
                    // Keeps the indicator on the page the pager has just selected.
                    indicator.setCurrentPage(arg0);
                }
            });
            ((ListView) listView.getRefreshableView()).addHeaderView(header);

            // Tapping the pager opens the same page as tapping its background, in whatever app
            // handles ACTION_VIEW for that link.
            imagePager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.site.example/activity/info.html");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
        }
        // Starts a load each time the view is built; the list shows the items already cached until
        // the response arrives.
        presenter.loadNewsList();
    }

    /**
     * Set inside initViews from the activity; inside onCreateView, the parameter with the same
     * name hides this field.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching it; the fragment system adds the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_news_page, container, false);
        // Order matters here: context is read before the presenter is built with it, and both
        // presenter and current are set before initViews, which uses the presenter and starts a
        // load.
        this.context = getContext();
        this.presenter = new NewsListPresenterImpl(this, context);
        current = this;
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
