package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.PagerAdapter;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.fragment.ProductListFragment;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.network.DatasheetDownloader;
import com.google.android.material.tabs.TabLayout;

/**
 * Products in one tab per category: the part-number search results (GlobalDataManager search
 * lists), or the favorites when started with EXTRA_FAVORITES. Items of the menu are handled by
 * the ProductListFragment of the current tab.
 */
public class MultipleProductListActivity extends STBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String EXTRA_FAVORITES = "favoritesMode";

    private Context mContext;
    private boolean isFavoriteDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this);
        mContext = this;

        isFavoriteDisplay = getIntent().getBooleanExtra(EXTRA_FAVORITES, false);

        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_multiple_product_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(isFavoriteDisplay ? R.string.home_favorites : R.string.part_number_search));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.multiple_product_list_tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.multiple_product_list_viewpager);

        // The titles are the ones PagerAdapter matches, in the tab order of getFirstTabWithData
        // and getFirstFavoriteTab
        PagerAdapter adapter = new PagerAdapter(mContext, getSupportFragmentManager(), 5, isFavoriteDisplay);
        adapter.addFragment(new ProductListFragment(), getString(R.string.operational_amplifiers));
        adapter.addFragment(new ProductListFragment(), getString(R.string.comparators));
        adapter.addFragment(new ProductListFragment(), getString(R.string.current_sensing));
        adapter.addFragment(new ProductListFragment(), getString(R.string.power_amplifier));
        adapter.addFragment(new ProductListFragment(), getString(R.string.video_amplifier));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        int firstTab;
        if (isFavoriteDisplay) {
            STFavoriteProductDAO favoriteProductDAO = new STFavoriteProductDAO(mContext);
            firstTab = favoriteProductDAO.getFirstFavoriteTab();
            favoriteProductDAO.close();
        } else {
            firstTab = GlobalDataManager.getInstance().getFirstTabWithData();
        }
        viewPager.setCurrentItem(firstTab);
        // Each tab is a table of its own: a column choice applies to the tab it was made on
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PreferenceManager.getInstance(mContext).resetPreferences();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment of the current tab hides the items it does not use in this mode
        getMenuInflater().inflate(R.menu.menu_product_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            PreferenceManager.getInstance(mContext).setMultipleTabsMode(false);
            PreferenceManager.getInstance(mContext).resetPreferences();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DatasheetDownloader downloader = new DatasheetDownloader(mContext, GlobalDataManager.getInstance().getProductSelectedForDatasheetDownload());
            downloader.download(GlobalDataManager.getInstance().getProductSelectedForDatasheetDownload().getUrlDatasheet());

            // Reset selected part number
            GlobalDataManager.getInstance().setProductSelectedForDatasheetDownload(null);
        }
    }
}
