/*
 * Actions the news screen asks of its presenter: load, like and read items.
 */
package com.alrolio.tftc.news.newslist;

import java.util.List;

public interface NewsListPresenter {
    void loadNewsList();
    void likeNews(int id);
    List getNewsItems();
}
