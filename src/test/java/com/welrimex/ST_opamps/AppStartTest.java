/*
 * Starts the app with AppHost.startApp, checks that it ends on the home screen, then taps each of
 * the eight home buttons in turn, checks the class of the activity each tap starts, and saves a
 * screenshot of every screen reached.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welrimex.ST_opamps.activity.CrossReferenceActivity;
import com.welrimex.ST_opamps.activity.HomeActivity;
import com.welrimex.ST_opamps.activity.MultipleProductListActivity;
import com.welrimex.ST_opamps.activity.NewsListActivity;
import com.welrimex.ST_opamps.activity.ProductSelectorActivity;
import com.welrimex.ST_opamps.activity.SchematicCategoryListActivity;
import com.welrimex.ST_opamps.activity.SearchPartNumberActivity;
import com.welrimex.ST_opamps.activity.SettingsActivity;
import com.welrimex.ST_opamps.activity.TechnicalInformationActivity;

import org.junit.Test;

/**
 * The README's start: launches the app as Android does, lets the splash screen hand over to the
 * home screen, then opens each entry of the home screen; each screen is written to target/screens/.
 */
public class AppStartTest extends AppTestCase {

    @Test
    public void splashHandsOverToHomeAndEachEntryOpensItsScreen() {
        Activity home = AppHost.startApp();
        assertTrue(home instanceof HomeActivity);
        AppHost.show(home, "home");

        // The two arrays run in parallel: buttons[i] must open screens[i], so a new home entry
        // needs an entry in both arrays at the same index.
        int[] buttons = {R.id.home_product_selector_button, R.id.home_part_number_search_button,
                R.id.home_cross_reference_button, R.id.home_schematics_button,
                R.id.home_technical_information_button, R.id.home_news_button,
                R.id.home_favorites_button, R.id.home_settings_button};
        Class<?>[] screens = {ProductSelectorActivity.class, SearchPartNumberActivity.class,
                CrossReferenceActivity.class, SchematicCategoryListActivity.class,
                TechnicalInformationActivity.class, NewsListActivity.class,
                MultipleProductListActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Every click is made on the home activity; AppHost.next(home) should then give the
            // screen that click started, and the class check below fails when a button opens the
            // wrong one.
            home.findViewById(buttons[i]).performClick();
            Activity screen = AppHost.next(home);
            assertEquals(screens[i], screen.getClass());
            // Each screenshot is named after the screen's class, such as SettingsActivity.
            AppHost.show(screen, screens[i].getSimpleName());
        }
    }
}
