/*
 * Supplies the product tabs of a ViewPager, where each page is a new ProductListFragment whose
 * arguments are derived from that tab's title. Titles come from addFragment calls, and getItem
 * maps a title to a category key by comparing it with localized string resources. A constructor
 * flag chooses between search and favorites display. FragmentStatePagerAdapter may destroy pages
 * and recreate them by calling getItem again.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.fragment.ProductListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for products : TabLayout Operational amplifier/comparator/current sensing/power amplifier/video amplifier.
 */

public class PagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    int mNumOfTabs;
    private Context mContext;

    private boolean isFavoriteDisplay;

    /**
     * numOfTabs alone sets getCount. addFragment must have been called at least that many times
     * before the pager asks for pages, or getItem and getPageTitle index past the title list.
     */
    public PagerAdapter(Context context, FragmentManager fm, int numOfTabs, boolean isFavoriteDisplay) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.mContext = context;
        this.isFavoriteDisplay = isFavoriteDisplay;
    }

    @Override
    public Fragment getItem(int position) {
        ProductListFragment productListFragment = new ProductListFragment();
        // The tab is identified by its visible title, so the titles passed to addFragment must be
        // exactly the localized resource strings compared below, or no category key is set.
        String selectedTab = mFragmentTitleList.get(position);

        Bundle extras = new Bundle();
        // Outside favorites mode the fragment is flagged as a search list; in favorites mode the
        // key is left out entirely rather than set to false.
        if (!isFavoriteDisplay) {
            extras.putBoolean("searchList", true);
        }

        if (selectedTab.equals(mContext.getString(R.string.operational_amplifiers))) {
            extras.putString("productCategoryList", "OpAmp");
        } else if (selectedTab.equals(mContext.getString(R.string.comparators))) {
            extras.putString("productCategoryList", "Comparator");
        }

        else if (selectedTab.equals(mContext.getString(R.string.current_sensing))) {
            extras.putString("productCategoryList", "CurrentSensing");
        }
        else if (selectedTab.equals(mContext.getString(R.string.power_amplifier))) {
            extras.putString("productCategoryList", "PowerAmplifier");
        }
        else if (selectedTab.equals(mContext.getString(R.string.video_amplifier))){
            extras.putString("productCategoryList", "VideoAmplifier");
        }

        // In favorites mode, a title that matches no resource leaves the bundle empty, so no
        // arguments are set and the fragment's getArguments returns null.
        if (extras.size() > 0) {
            productListFragment.setArguments(extras);
        }

        return productListFragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public void addFragment(Fragment fragment, String fragmentTitle) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(fragmentTitle);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
