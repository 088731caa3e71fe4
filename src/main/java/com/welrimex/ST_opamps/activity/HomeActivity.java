package com.welrimex.ST_opamps.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.manager.NewsManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;

/**
 * Home screen: one button per part of the app, and the latest news of the regions chosen in the
 * settings.
 */
public class HomeActivity extends STBaseActivity implements View.OnClickListener {

    private final int REQUEST_SETTINGS = 3000;

    private View lastNewsLayout;
    private TextView lastNewsTitle;
    private TextView lastNewsTime;
    private TextView lastNewsDescription;
    private STNews lastNews;

    private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayLastNews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this); // We update the current locale

        Utils.isFirebaseAnalyticsPermissionRelatedGranted(this);

        // Registered here and unregistered in onDestroy
        registerReceiver(newsReceiver, new IntentFilter("com.welrimex.ST_opaps.NEWS_LOADING_FINISHED"));

        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_home);
        setTitle(getString(R.string.app_name));

        lastNewsLayout = findViewById(R.id.home_last_news_layout);
        lastNewsTitle = (TextView) findViewById(R.id.home_last_news_title);
        lastNewsTime = (TextView) findViewById(R.id.home_last_news_time);
        lastNewsDescription = (TextView) findViewById(R.id.home_last_news_description);
        lastNewsLayout.setOnClickListener(this);

        findViewById(R.id.home_product_selector_button).setOnClickListener(this);
        findViewById(R.id.home_part_number_search_button).setOnClickListener(this);
        findViewById(R.id.home_cross_reference_button).setOnClickListener(this);
        findViewById(R.id.home_schematics_button).setOnClickListener(this);
        findViewById(R.id.home_technical_information_button).setOnClickListener(this);
        findViewById(R.id.home_news_button).setOnClickListener(this);
        findViewById(R.id.home_favorites_button).setOnClickListener(this);
        findViewById(R.id.home_settings_button).setOnClickListener(this);
    }

    /**
     * Shows the newest news of the chosen regions, or hides the block when there is none.
     */
    private void displayLastNews() {
        lastNews = NewsManager.getInstance().getLastNews(
                NewsListActivity.isRegionChosen(this, Constants.REGION_EUROPE),
                NewsListActivity.isRegionChosen(this, Constants.REGION_AMERICA),
                NewsListActivity.isRegionChosen(this, Constants.REGION_ASIA));

        if (lastNews != null) {
            lastNewsTitle.setText(lastNews.getTitle());
            lastNewsTime.setText(Utils.getTimeString(this, lastNews.getFormattedDate()));
            lastNewsDescription.setText(lastNews.getDescription());
            lastNewsLayout.setVisibility(View.VISIBLE);
        } else {
            lastNewsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_last_news_layout:
                // The detail screen reads the selected news from the NewsManager
                NewsManager.getInstance().setSelectedNews(lastNews);
                startActivity(new Intent(this, NewsDetailActivity.class));
                break;
            case R.id.home_product_selector_button:
                startActivity(new Intent(this, ProductSelectorActivity.class));
                break;
            case R.id.home_part_number_search_button:
                startActivity(new Intent(this, SearchPartNumberActivity.class));
                break;
            case R.id.home_cross_reference_button:
                startActivity(new Intent(this, CrossReferenceActivity.class));
                break;
            case R.id.home_schematics_button:
                startActivity(new Intent(this, SchematicCategoryListActivity.class));
                break;
            case R.id.home_technical_information_button:
                startActivity(new Intent(this, TechnicalInformationActivity.class));
                break;
            case R.id.home_news_button:
                startActivity(new Intent(this, NewsListActivity.class));
                break;
            case R.id.home_favorites_button:
                PreferenceManager.getInstance(this).setMultipleTabsMode(true);
                Intent favoritesIntent = new Intent(this, MultipleProductListActivity.class);
                favoritesIntent.putExtra(MultipleProductListActivity.EXTRA_FAVORITES, true);
                startActivity(favoritesIntent);
                break;
            case R.id.home_settings_button:
                startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the language was changed in the settings
        if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chosen regions may have changed in the settings
        displayLastNews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newsReceiver);
    }
}
