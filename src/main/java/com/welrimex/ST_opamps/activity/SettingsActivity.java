/*
 * Shows the settings screen as two swipeable tabs, parameters and about, under a toolbar with an
 * up arrow. onCreate may lock the orientation to landscape, then applies the saved locale before
 * building the views, so the tab titles are read in the current language. Leaving by the back key
 * or by the up arrow sets RESULT_OK only when the preferences mark the language as modified, and
 * then clears that mark. refreshView recreates the activity, so the same steps run again under a
 * new locale.
 */
package com.welrimex.ST_opamps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.DoubleTabPagerAdapter;
import com.welrimex.ST_opamps.fragment.SettingsAboutTab;
import com.welrimex.ST_opamps.fragment.SettingsParametersTab;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends STBaseActivity {

    private TabLayout settingsTabLayout;
    private ViewPager settingsViewPager;
    private List<String> tabTitleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this); // We update the current locale
        // initUI runs after the locale update, so the toolbar title and both tab titles are read
        // in the chosen language.
        initUI();
    }

    @Override
    public void onBackPressed() {
        if(PreferenceManager.getInstance(this).isLanguageModified()){
            setResult(Activity.RESULT_OK);
            // The flag is cleared once it has been reported, so a later exit without a new change
            // leaves the result unset.
            PreferenceManager.getInstance(this).setLanguageModified(false);
        }
        super.onBackPressed();
    }

    /**
     * Build the UI
     */
    @SuppressLint("RestrictedApi")
    private void initUI() {
        setContentView(R.layout.activity_settings);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tabs
        settingsTabLayout = findViewById(R.id.settings_tab_layout);
        settingsViewPager = findViewById(R.id.settings_viewpager);

        // The order of these titles sets the tab order: index 0 is parameters and index 1 is
        // about, and setupViewPager pairs each fragment with its title by these indexes.
        tabTitleList = new ArrayList<>();
        tabTitleList.add(getString(R.string.parameters));
        tabTitleList.add(getString(R.string.about));

        setupViewPager(settingsViewPager);
        settingsTabLayout.setupWithViewPager(settingsViewPager);

    }

    /**
     * prepare fragment
     *
     * @param viewPager Viewpager
     */
    private void setupViewPager(ViewPager viewPager) {
        // The page count passed to the adapter is the title count, 2, which matches the two
        // fragments added next.
        DoubleTabPagerAdapter adapter = new DoubleTabPagerAdapter(getSupportFragmentManager(), tabTitleList.size(), DoubleTabPagerAdapter.TYPE_SETTINGS, null);
        adapter.addFragment(new SettingsParametersTab(), tabTitleList.get(0));
        adapter.addFragment(new SettingsAboutTab(), tabTitleList.get(1));

        viewPager.setAdapter(adapter);

        // Both directions are wired here. A swipe moves the tab indicator through this listener,
        // and a tap on a tab moves the pager in onTabSelected.
        settingsViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(settingsTabLayout));
        settingsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                settingsViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if(PreferenceManager.getInstance(this).isLanguageModified()){
                    setResult(Activity.RESULT_OK);
                    PreferenceManager.getInstance(this).setLanguageModified(false);
                }
                // After finishing, control still reaches the superclass handler, and its result is
                // returned for every item.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * refresh view to apply new language
     */

    public void refreshView() {
        // recreate runs onCreate again, so updateLanguage and initUI rebuild every view and title.
        recreate(); // The simplest way to refresh all UI after locale has changed
    }

}
