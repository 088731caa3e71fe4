/*
 * Supplies the fragments for a two-tab pager, showing either package views or settings pages
 * depending on the type given at construction. FragmentStatePagerAdapter calls getItem for a
 * position, and a fresh fragment is built each time. Page titles come from a list filled by
 * addFragment. Every fragment the pager instantiates is recorded by position, so callers can reach
 * it through getRegisteredFragment.
 */
package com.welrimex.ST_opamps.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrimex.ST_opamps.fragment.PackageThreeDimensionalTab;
import com.welrimex.ST_opamps.fragment.PackageTwoDimensionalTab;
import com.welrimex.ST_opamps.fragment.SettingsAboutTab;
import com.welrimex.ST_opamps.fragment.SettingsParametersTab;

import java.util.ArrayList;
import java.util.List;

public class DoubleTabPagerAdapter extends FragmentStatePagerAdapter {
    public static final int TYPE_PACKAGE = 1;
    public static final int TYPE_SETTINGS = 2;
    /**
     * Tab count returned by getCount. The caller sets it, and it is not tied to the number of
     * addFragment calls.
     */
    private int mNumberOfTab;
    private int mType;
    /**
     * Passed only to the 2D package tab at position 0.
     */
    private String mData;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public DoubleTabPagerAdapter(FragmentManager fm, int numOfTab, int type, String data) {
        super(fm);
        this.mNumberOfTab = numOfTab;
        this.mType = type;
        this.mData = data;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 1 fall back to a default tab, and a type other than the two constants
        // returns null.
        if (mType == TYPE_PACKAGE) {
            switch (position) {
                case 0:
                    return PackageTwoDimensionalTab.newInstance(mData);
                case 1:
                    return new PackageThreeDimensionalTab();
                default:
                    return new PackageTwoDimensionalTab();
            }
        } else if (mType == TYPE_SETTINGS) {
            switch (position) {
                case 0:
                    return new SettingsParametersTab();
                case 1:
                    return new SettingsAboutTab();
                default:
                    return new SettingsParametersTab();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumberOfTab;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the titles added by addFragment, so each position below getCount needs a title or
        // this throws IndexOutOfBoundsException.
        return mFragmentTitleList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super either builds the fragment through getItem or returns the one already held or
        // restored for this position. Recording it here keeps getRegisteredFragment pointing at
        // the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for a position that has not been instantiated.
        return mRegisteredFragments.get(position);
    }
}
