package com.welrimex.ST_opamps.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.NewsAdapter;
import com.welrimex.ST_opamps.fragment.NewsDetailFragment;
import com.welrimex.ST_opamps.manager.NewsManager;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * News of the regions chosen in the settings, newest first. On tablets the selected news is shown
 * beside the list.
 */
public class NewsListActivity extends STBaseActivity {

    private List<STNews> newsList = new ArrayList<>();
    private NewsAdapter newsAdapter;

    private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNews();
        }
    };

    /**
     * Region flag saved by the settings (RegionSettingsAdapter); only EMEA is on by default.
     */
    static boolean isRegionChosen(Context context, String regionName) {
        return context.getSharedPreferences(context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE)
                .getBoolean(Utils.getFullRegionCode(regionName), regionName.equals(Constants.REGION_EUROPE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this); // We update the current locale

        // Registered here and unregistered in onDestroy
        registerReceiver(newsReceiver, new IntentFilter("com.welrimex.ST_opaps.NEWS_LOADING_FINISHED"));

        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_news_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.home_news));

        RecyclerView newsRecyclerview = (RecyclerView) findViewById(R.id.news_recyclerview);
        newsRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        newsAdapter = new NewsAdapter(this, newsList);
        newsRecyclerview.setAdapter(newsAdapter);

        loadNews();
    }

    private void loadNews() {
        boolean showNewsEMEA = isRegionChosen(this, Constants.REGION_EUROPE);
        boolean showNewsAmerica = isRegionChosen(this, Constants.REGION_AMERICA);
        boolean showNewsAsia = isRegionChosen(this, Constants.REGION_ASIA);

        newsList.clear();
        if (NewsManager.getInstance().getNewsList() != null) {
            // Same region test as NewsManager.getLastNews
            for (STNews news : NewsManager.getInstance().getNewsList()) {
                if ((news.getRegion().contains(STNews.REGION_CODE_EUR) && showNewsEMEA)
                        || (news.getRegion().contains(STNews.REGION_CODE_AMERICA) && showNewsAmerica)
                        || (news.getRegion().contains(STNews.REGION_CODE_ASIA) && showNewsAsia)) {
                    newsList.add(news);
                }
            }
            Collections.sort(newsList);
        }
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Tablets: shows the news selected in the NewsManager beside the list.
     */
    public void displayNews() {
        findViewById(R.id.news_detail_fragment_layout).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.news_detail_fragment_layout, NewsDetailFragment.newInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newsReceiver);
    }
}
