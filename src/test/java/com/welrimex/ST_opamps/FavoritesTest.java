/*
 * Checks favorites in two ways. The first test drives the screens: it stars WXA202 from its detail
 * screen and passes the detail's result back to the list so that the row's star can be checked. It
 * then long-clicks WXA304 and clicks WXA451 to star both in bulk. Finally it opens the favorites
 * screen from home, which must show the three favorites on its first tab. The second test calls
 * STFavoriteProductDAO directly, covering add, delete, the bulk toggle and which tab holds the
 * first favorite.
 */
package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.CatalogueSteps.cell;
import static com.welrimex.ST_opamps.CatalogueSteps.partNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.welrimex.ST_opamps.activity.MultipleProductListActivity;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STPowerAmplifier;
import com.welrimex.ST_opamps.model.STProduct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Favorites set on a detail and in bulk, then the favorites screen of the home. */
public class FavoritesTest extends AppTestCase {

    @Test
    public void starsOnDetailAndInBulkShowOnTheListAndTheFavoritesScreen() throws Exception {
        Activity home = AppHost.startApp();
        Activity list = CatalogueSteps.openCategory(home, R.id.operational_amplifier_block);
        // The latest dialog, shown when the category list opens, is dismissed before the table is
        // used.
        ShadowDialog.getLatestDialog().dismiss();
        TableFixHeaders table = CatalogueSteps.table(list);
        cell(table, "WXA202").performClick();
        Activity detail = AppHost.next(list);
        AppHost.idle(100);
        shadowOf(detail).clickMenuItem(R.id.action_favorite);
        assertEquals(detail.getString(R.string.added_to_favorite), ShadowToast.getTextOfLatestToast());
        AppHost.show(detail, "catalogue_detail_favorite");
        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Robolectric does not pass a finished activity's result back by itself. Handing the
        // detail's result code and intent to the list here is what the star check below depends
        // on.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppHost.close(detail);
        assertEquals(View.VISIBLE, star(table, "WXA202"));

        // The long click starts a multiple selection with WXA304 and the plain click adds WXA451.
        // WXA101 is never touched, so its star must stay GONE.
        cell(table, "WXA304").performLongClick();
        cell(table, "WXA451").performClick();
        shadowOf(list).clickMenuItem(R.id.action_multiple_favorite);
        AppHost.idle(50);
        assertEquals(View.VISIBLE, star(table, "WXA304"));
        assertEquals(View.VISIBLE, star(table, "WXA451"));
        assertEquals(View.GONE, star(table, "WXA101"));
        AppHost.show(list, "catalogue_list_favorites");
        // Up leaves the selection, Up again leaves the list
        shadowOf(list).clickMenuItem(android.R.id.home);
        // The first Up only leaves the selection mode and the second closes the list. A single Up
        // would leave the list open.
        shadowOf(list).clickMenuItem(android.R.id.home);
        AppHost.close(list);

        home.findViewById(R.id.home_favorites_button).performClick();
        Activity favorites = AppHost.next(home);
        assertEquals(MultipleProductListActivity.class, favorites.getClass());
        AppHost.idle(200);
        AppHost.show(favorites, "catalogue_favorites");
        // Every favorite is an op amp, so the pager is expected to open on tab 0.
        assertEquals(0, ((ViewPager) favorites.findViewById(R.id.multiple_product_list_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("WXA202", "WXA304", "WXA451"), partNumbers(CatalogueSteps.table(favorites)));
    }

    private static int star(TableFixHeaders table, String partNumber) {
        // Returns the favorite icon's visibility in the row of the given part number: VISIBLE when
        // starred and GONE otherwise.
        return cell(table, partNumber).findViewById(R.id.table_item_favorite_icon).getVisibility();
    }

    @Test
    public void daoAddsRemovesTogglesInBulkAndFindsTheFirstTab() {
        STFavoriteProductDAO dao = new STFavoriteProductDAO(RuntimeEnvironment.getApplication());
        STProduct power = product(new STPowerAmplifier(), "WXP10");
        STProduct comparator = product(new STComparator(), "WXC220");
        STProduct opAmp = product(new STOperationalAmplifier(), "WXA101");
        // The asserts below trace the tab choice. With no favorites it is 0. With a power
        // amplifier and a comparator it is 1. With only the power amplifier it is 3. With an op
        // amp it is 0 again.
        assertEquals(0, dao.getFirstFavoriteTab());
        dao.addValue(power);
        dao.addValue(comparator);
        assertEquals(1, dao.getFirstFavoriteTab());
        dao.deleteValue(comparator);
        assertFalse(dao.isFavorite("WXC220"));
        assertEquals(3, dao.getFirstFavoriteTab());

        // A selection with one product missing adds it; a selection all favorite is removed
        dao.handleMultipleFavorite(Arrays.asList(power, opAmp));
        assertTrue(dao.isFavorite("WXA101") && dao.isFavorite("WXP10"));
        assertEquals(0, dao.getFirstFavoriteTab());
        dao.handleMultipleFavorite(Arrays.asList(power, opAmp));
        assertEquals(0, dao.selectAllFavoriteProducts().size());
        dao.close();
    }

    /**
     * Sets the part number on the given empty product and returns it, so that each line above can
     * build a product of one category.
     */
    private static STProduct product(STProduct product, String partNumber) {
        product.setPartNumber(partNumber);
        return product;
    }
}
