/*
 * Hosts the product list, with an optional filter panel beside it. initUI picks a compare layout
 * when PreferenceManager holds comparator products. In multi-tab mode it puts a product count in
 * the toolbar instead of the header and result count. A static counter tracks open instances, and
 * when the last one finishes, stored preferences and filter parameters are reset. Fragments call
 * back through refreshProductList, refreshResultCount, setResultCountToDisplay and
 * displayResultCount, and a granted permission starts the pending datasheet download.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.fragment.ProductFilterFragment;
import com.welrimex.ST_opamps.fragment.ProductListFragment;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.ParametricsManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.network.DatasheetDownloader;
import com.welrimex.ST_opamps.utils.ActionFilter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ProductListActivity extends STBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ActionFilter {

    public static final String EXTRA_TITLE = "activityTitle";
    /**
     * Static, so every instance in the process shares it: it is incremented on each fresh creation
     * and decremented in onStop when finishing. Example: list A opens list B, giving 2; finishing
     * B gives 1, and finishing A gives 0, which triggers the reset.
     */
    private static AtomicInteger activityStack = new AtomicInteger(0);
    private FragmentManager fragmentManager;
    private boolean displayFilters = false;
    private TextView resultCountTextview;
    private TextView titleTextview;
    private String title;
    private Context mContext;
    private int resultCountToDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mContext = this;
        STApplication.updateLanguage(this);

        fragmentManager = getSupportFragmentManager();

        // A recreated instance, such as after rotation, has a saved state and is not counted
        // again. Its predecessor was not finishing, so it was never decremented, and the count
        // stays balanced.
        if (savedInstanceState == null) {
            activityStack.incrementAndGet();

        }

        if (getIntent().getExtras() != null) {
            title = getIntent().getStringExtra(EXTRA_TITLE);

        }

        // Initialize UI
        initUI();
    }


    private void initUI() {
        List<STProduct> comparatorProductList = PreferenceManager.getInstance(mContext).getComparatorProductList();
        // Any comparator product, even one, switches to the compare layout.
        boolean isComparing = comparatorProductList != null && comparatorProductList.size() > 0;
        if (!isComparing) {
            setContentView(R.layout.activity_product_list);
        } else {
            setContentView(R.layout.activity_product_list_compare);
        }

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.product_list_toolbar);
        setSupportActionBar(mainToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (PreferenceManager.getInstance(mContext).isMultiTabsMode()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            findViewById(R.id.product_list_header).setVisibility(View.GONE);
            // Multi-tab mode assumes the comparator list is non-null, since its size is read
            // directly.
            mainToolbar.setTitle(String.format(getString(R.string.product_amount), PreferenceManager.getInstance(mContext).getComparatorProductList().size()));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            resultCountTextview = (TextView) findViewById(R.id.result_count_textview);
            // A count stored through setResultCountToDisplay before this point is shown once the
            // TextView is found; the default 0 shows nothing.
            if (resultCountToDisplay > 0) {
                displayResultCount(resultCountToDisplay);
            }


            if (title != null) {
                getSupportActionBar().setTitle(title);
            } else {
                getSupportActionBar().setTitle(getString(R.string.product_list));
            }
        }
    }

    public void loadFilters() {
        // The filter fragment is placed only in the landscape-only configuration; otherwise its
        // container stays empty and refreshResultCount finds no fragment.
        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            fragmentManager.beginTransaction().replace(R.id.parametrics_fragment_layout, ProductFilterFragment.newInstance()).commit();
        }
    }

    public String getCategoryTitle() {
        return title;
    }

    /**
     * Requires initUI to have run outside multi-tab mode, the only path that assigns
     * resultCountTextview.
     */
    public void displayResultCount(long resultCount) {
        // The long is cast to int for the format string, so counts above Integer.MAX_VALUE would
        // wrap.
        resultCountTextview.setText(String.format(getString(R.string.product_list_count_text), (int) resultCount));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Rotation stops the activity without finishing it, so the counter drops only when the
        // screen is really left.
        if (isFinishing()) {
            // Decrement activity counter
            if (activityStack.decrementAndGet() == 0) {
                // Reset preferences
                PreferenceManager.getInstance(mContext).resetPreferences();

                // Reset filters
                ParametricsManager.getInstance().resetParameters();
            }
        }
    }

    public void setResultCountToDisplay(int resultCountToDisplay) {
        this.resultCountToDisplay = resultCountToDisplay;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. The stored product must be non-null here, and it is
        // cleared after the download starts so a later grant does not repeat it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DatasheetDownloader downloader = new DatasheetDownloader(mContext, GlobalDataManager.getInstance().getProductSelectedForDatasheetDownload());
            downloader.download(GlobalDataManager.getInstance().getProductSelectedForDatasheetDownload().getUrlDatasheet());

            // Reset selected part number
            GlobalDataManager.getInstance().setProductSelectedForDatasheetDownload(null);
        }
    }

    @Override
    public void refreshProductList() {
        ((ProductListFragment) fragmentManager.findFragmentById(R.id.fragment_product_list)).refreshListWithFilteredResults();
    }

    public void refreshResultCount() {
        // This returns null unless loadFilters has placed the filter fragment, and
        // updateResultCount would then throw.
        ProductFilterFragment filterFragment = (ProductFilterFragment) fragmentManager.findFragmentById(R.id.parametrics_fragment_layout);
        filterFragment.updateResultCount();
    }

    public void toggleProductFilterFragment() {
        // Show or hide the filters fragment beside the product list fragment.
        FrameLayout filtersLayout = (FrameLayout) findViewById(R.id.parametrics_fragment_layout);
        View fragmentProductList = findViewById(R.id.fragment_product_list);

        // displayFilters starts false, so the first call shows the panel. Weights split the row:
        // panel 65 and list 35 when shown, and the list alone at 100 when hidden.
        if (!displayFilters) {
            filtersLayout.setVisibility(View.VISIBLE);
            filtersLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 65));
            fragmentProductList.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 35));
        } else {
            filtersLayout.setVisibility(View.GONE);
            fragmentProductList.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        }

        // The flag is flipped last so it records the state just applied.
        displayFilters = !displayFilters;
    }
}
