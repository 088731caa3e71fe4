/*
 * Drives the app through a part-number search under Robolectric and checks what each screen shows.
 * The first test waits out a product download, narrows the match count by typing, opens the tabbed
 * results and checks that leaving them turns tab mode off. The second checks that column and sort
 * choices stay with the one table they were made on, across result tabs, favourites tabs and a
 * later category list. The third holds the data manager's monitor so loading cannot finish early.
 * All three read the global product list held by GlobalDataManager.
 */
package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.CatalogueSteps.partNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrimex.ST_opamps.activity.MultipleProductListActivity;
import com.welrimex.ST_opamps.activity.SplashScreen;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Part-number search, its result tabs, and a plain list after leaving them. */
public class PartNumberSearchTest extends AppTestCase {

    @Test
    public void prefixSearchOpensResultTabsAndLeavingThemRestoresPlainLists() throws Exception {
        Activity home = AppHost.startApp();
        // Products still loading: a toast and no results until the download broadcast
        GlobalDataManager.getInstance().setSynchronizing(true);
        // The search screen opens while the flag is set, so it starts with nothing to match.
        home.findViewById(R.id.home_part_number_search_button).performClick();
        Activity search = AppHost.next(home);
        assertEquals(search.getString(R.string.still_downloading_products_data), ShadowToast.getTextOfLatestToast());
        // Zero matches: the button reads See the 0 results and stays disabled.
        assertCount(search, 0);
        GlobalDataManager.getInstance().setSynchronizing(false);
        // Clearing the flag alone does not fill the screen; the broadcast plus a short idle makes
        // it reload, after which every product in the global list counts as a match.
        search.sendBroadcast(new Intent("com.welrimex.ST_opaps.DOWNLOAD_FINISHED"));
        AppHost.idle(50);
        assertCount(search, GlobalDataManager.getInstance().getGlobalProductList().size());

        // Matching is by prefix and ignores case: wxc finds the three comparators WXC110, WXC220
        // and WXC330, zz finds none, and WXS2 finds one.
        CatalogueSteps.type(search, "wxc");
        assertCount(search, 3);
        CatalogueSteps.type(search, "zz");
        assertCount(search, 0);
        CatalogueSteps.type(search, "WXS2");
        assertCount(search, 1);
        AppHost.show(search, "catalogue_search");
        search.findViewById(R.id.button_search_part_number).performClick();
        Activity results = AppHost.next(search);
        assertEquals(MultipleProductListActivity.class, results.getClass());
        AppHost.idle(200);
        AppHost.show(results, "catalogue_search_results");
        // There is one tab per entry of product_categories, in that order, even though only one
        // part matches.
        TabLayout tabs = results.findViewById(R.id.multiple_product_list_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList(results.getResources().getStringArray(R.array.product_categories)), titles);
        // The pager opens on the tab at index 2, the one holding the single match WXS240, rather
        // than on the first tab.
        assertEquals(2, ((ViewPager) results.findViewById(R.id.multiple_product_list_viewpager)).getCurrentItem());
        assertEquals(Collections.singletonList("WXS240"), partNumbers(CatalogueSteps.table(results)));

        // Up from the results clears multi-tab mode in the preferences, which is checked right
        // after the screen closes.
        shadowOf(results).clickMenuItem(android.R.id.home);
        AppHost.close(results);
        assertFalse(PreferenceManager.getInstance(home).isMultiTabsMode());
        shadowOf(search).clickMenuItem(android.R.id.home);
        AppHost.close(search);
        // The comparator list shows its own title and all three rows, so the WXS2 search does not
        // carry over into it.
        Activity list = CatalogueSteps.openCategory(home, R.id.comparator_block);
        AppHost.show(list, "catalogue_list_after_search");
        assertEquals("Comparators", ((Toolbar) list.findViewById(R.id.product_list_toolbar)).getTitle());
        assertEquals("3 results", ((TextView) list.findViewById(R.id.result_count_textview)).getText().toString());
        assertEquals(Arrays.asList("WXC110", "WXC220", "WXC330"), partNumbers(CatalogueSteps.table(list)));
    }

    // A column choice applies to the table it was made on: tabs of other categories and the
    // lists opened afterwards have other columns.
    @Test
    public void aColumnChoiceStaysWithTheTableItWasMadeOn() throws Exception {
        Activity home = AppHost.startApp();
        Activity search = CatalogueSteps.search(home, "WX");
        search.findViewById(R.id.button_search_part_number).performClick();
        Activity results = AppHost.next(search);
        ViewPager pager = results.findViewById(R.id.multiple_product_list_viewpager);
        pager.setCurrentItem(1);
        AppHost.idle(200);
        // Tab 1 loses its Channels column; tab 0 later still has Channels, so the choice stayed on
        // tab 1.
        CatalogueSteps.toggleColumn(results, 1);
        assertFalse(CatalogueSteps.headers(CatalogueSteps.table(results)).contains("Channels"));
        pager.setCurrentItem(0);
        AppHost.idle(200);
        CatalogueSteps.toggleColumn(results, -1);
        // One click on the GBP header sorts tab 0 by GBP ascending, the same order the plain op
        // amp list gets from one click.
        CatalogueSteps.cell(CatalogueSteps.table(results), "GBP (MHz)").performClick();
        AppHost.idle(50);
        assertEquals(Arrays.asList("WXA451", "WXA101", "WXA304", "WXA202", "WXA520"), partNumbers(CatalogueSteps.table(results)));
        assertTrue(CatalogueSteps.headers(CatalogueSteps.table(results)).contains("Channels"));
        results.finish();
        AppHost.close(results);
        search.finish();
        AppHost.close(search);

        // Every product is stored as a favourite so the favourites screen opens with filled tabs;
        // the DAO is closed before that screen reads it.
        STFavoriteProductDAO favorites = new STFavoriteProductDAO(home);
        for (STProduct product : GlobalDataManager.getInstance().getGlobalProductList()) {
            favorites.addValue(product);
        }
        favorites.close();
        home.findViewById(R.id.home_favorites_button).performClick();
        Activity favoriteTabs = AppHost.next(home);
        ((ViewPager) favoriteTabs.findViewById(R.id.multiple_product_list_viewpager)).setCurrentItem(4);
        AppHost.idle(200);
        CatalogueSteps.toggleColumn(favoriteTabs, 1);
        assertFalse(CatalogueSteps.headers(CatalogueSteps.table(favoriteTabs)).contains("Inputs"));
        favoriteTabs.finish();
        AppHost.close(favoriteTabs);
        // The op amp list opened last is in its unsorted order WXA101 to WXA520, so the GBP sort
        // made on the result tab did not carry over.
        Activity list = CatalogueSteps.openCategory(home, R.id.operational_amplifier_block);
        assertEquals(Arrays.asList("WXA101", "WXA202", "WXA304", "WXA451", "WXA520"), partNumbers(CatalogueSteps.table(list)));
    }

    // The products reach the list on a worker thread: loading ends only once all 17 are in it,
    // here with the worker held back while every table reports.
    @Test
    public void loadingEndsOnlyOnceEveryProductIsInTheList() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        // While this thread holds the manager's monitor, any code synchronizing on the same object
        // blocks, so the splash screen has started loading but cannot finish and the flag must
        // still read true.
        synchronized (GlobalDataManager.getInstance()) {
            AppHost.start(SplashScreen.class, launch);
            AppHost.idle(200);
            assertTrue(GlobalDataManager.getInstance().isSynchronizing());
        }
        // Leaving the block lets loading finish; after waitForData the flag is cleared and all 17
        // catalogue products are in the list.
        AppHost.waitForData();
        assertFalse(GlobalDataManager.getInstance().isSynchronizing());
        assertEquals(17, GlobalDataManager.getInstance().getGlobalProductList().size());
    }

    /**
     * Checks label and enabled state together: for count 3 the label is See the 3 results and the
     * button is enabled; for 0 it is disabled.
     */
    private static void assertCount(Activity search, int count) {
        Button button = search.findViewById(R.id.button_search_part_number);
        assertEquals("See the " + count + " results", button.getText().toString());
        assertTrue(button.isEnabled() == (count > 0));
    }
}
