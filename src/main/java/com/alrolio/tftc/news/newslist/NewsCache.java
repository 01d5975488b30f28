/*
 * Holds one process-wide list of NewsItem objects, which the list presenter fills and updates and
 * the news fragment's adapter shows. getInstance creates the instance on its first call and
 * returns that same instance afterwards. Each update by id scans the list in order, changes only
 * the first item whose id matches, and does nothing when no item has that id.
 */
package com.alrolio.tftc.news.newslist;

import com.alrolio.tftc.news.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsCache {
    private static NewsCache instance = null;
    private List items = new ArrayList();

    private NewsCache() {
    }

    public static NewsCache getInstance() {
        if (instance == null) {
            instance = new NewsCache();
        }
        synchronized (instance) {
            return instance;
        }
    }

    public void incrementLike(int id) {
        for (NewsItem item : (List<NewsItem>) this.getItems()) {
            if (id == item.getId()) {
                item.setZanCount(item.getZanCount() + 1);
                break;
            }
        }
    }

    public void setLiked(int id, boolean isLike) {
        for (NewsItem item : (List<NewsItem>) this.getItems()) {
            if (id == item.getId()) {
                item.setLiked(isLike);
                break;
            }
        }
    }

    public void clear() {
        // Empties the list in place, so anyone holding the getItems reference sees the change.
        items.clear();
    }

    public void setDisabled(int id, boolean disabled) {
        for (NewsItem item : (List<NewsItem>) this.getItems()) {
            if (id == item.getId()) {
                item.setDisabled(disabled);
                break;
            }
        }
    }

    public List getItems() {
        return items;
    }
}
