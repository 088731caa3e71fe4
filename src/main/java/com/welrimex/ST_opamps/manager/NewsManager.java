/*
 * Holds process-wide news state in a lazily created singleton: the current news list, a
 * synchronizing flag and the selected news item. getLastNews sorts the held list in place and
 * returns the first entry whose region is enabled.
 */
package com.welrimex.ST_opamps.manager;

import com.welrimex.ST_opamps.model.STNews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NewsManager {

    private static NewsManager newsManager;

    public static NewsManager getInstance(){
        if(newsManager == null){
            newsManager = new NewsManager();
        }
        return newsManager;
    }

    private List<STNews> newsList;
    private boolean isSynchronizing;
    private STNews selectedNews;

    public List<STNews> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<STNews> newsList) {
        this.newsList = newsList;
    }

    /**
     * Despite the name, this replaces the contents: the held list is cleared and then filled with
     * the given items.
     */
    public void addNewsToList(List<STNews> newsList){
        if(this.newsList == null){
            this.newsList = new ArrayList<>();
        }else{
            this.newsList.clear();
        }
        this.newsList.addAll(newsList);
    }

    public boolean isSynchronizing() {
        return isSynchronizing;
    }

    public void setSynchronizing(boolean synchronizing) {
        isSynchronizing = synchronizing;
    }

    public STNews getLastNews(boolean showNewsEMEA, boolean showNewsAmerica, boolean showNewsJapan){
        if(this.newsList != null && this.newsList.size()>0){
            // Sorting uses the ordering defined by STNews, so the result is the first match in
            // that order. It returns null for an empty list or when nothing matches.
            Collections.sort(this.newsList);
            for(STNews news: this.newsList){
                if((news.getRegion().contains(STNews.REGION_CODE_EUR) && showNewsEMEA)
                        || (news.getRegion().contains(STNews.REGION_CODE_AMERICA) && showNewsAmerica)
                        || (news.getRegion().contains(STNews.REGION_CODE_ASIA) && showNewsJapan)){
                    return news;
                }
            }
        }
        return null;
    }

    public STNews getSelectedNews() {
        return selectedNews;
    }

    public void setSelectedNews(STNews selectedNews) {
        this.selectedNews = selectedNews;
    }
}
