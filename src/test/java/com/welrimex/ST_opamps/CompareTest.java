/*
 * Checks comparison from two places: a category table and a search-result tab. In the category
 * table a long press starts the selection and compare needs at least two parts. From the search
 * tab the compare screen takes the columns of the category the parts belong to. Both tests read
 * and touch the table through the CatalogueSteps helpers and expect the comparison to open as a
 * ProductListActivity.
 */
package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.CatalogueSteps.cell;
import static com.welrimex.ST_opamps.CatalogueSteps.headers;
import static com.welrimex.ST_opamps.CatalogueSteps.partNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.welrimex.ST_opamps.activity.ProductListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Comparing the products selected in a table. */
public class CompareTest extends AppTestCase {

    @Test
    public void longPressSelectsAndCompareNeedsTwoProducts() {
        Activity list = CatalogueSteps.openCategory(AppHost.startApp(), R.id.operational_amplifier_block);
        TableFixHeaders table = CatalogueSteps.table(list);
        // A long press selects the first product. With only one selected, compare shows the
        // choose_at_least_two_rpn toast and starts nothing, so AppHost.next returns null.
        cell(table, "WXA101").performLongClick();
        shadowOf(list).clickMenuItem(R.id.action_compare);
        assertEquals(list.getString(R.string.choose_at_least_two_rpn), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.next(list));

        // Once a selection exists, a plain click adds a product, which gives the two needed for
        // compare.
        cell(table, "WXA304").performClick();
        shadowOf(list).clickMenuItem(R.id.action_compare);
        Activity compare = AppHost.next(list);
        assertEquals(ProductListActivity.class, compare.getClass());
        AppHost.show(compare, "catalogue_compare");
        // The comparison lists exactly the two selected parts and counts them as "2 results". Its
        // toolbar keeps the category's name and hides the filter action.
        assertEquals(Arrays.asList("WXA101", "WXA304"), partNumbers(CatalogueSteps.table(compare)));
        assertEquals("2 results", ((TextView) compare.findViewById(R.id.result_count_textview)).getText().toString());
        Toolbar toolbar = compare.findViewById(R.id.product_list_toolbar);
        assertEquals("Operational amplifiers", toolbar.getTitle());
        assertFalse(toolbar.getMenu().findItem(R.id.action_filter).isVisible());
    }

    @Test
    public void comparisonFromASearchTabShowsThatCategorysColumns() throws Exception {
        Activity search = CatalogueSteps.search(AppHost.startApp(), "WXC");
        search.findViewById(R.id.button_search_part_number).performClick();
        Activity results = AppHost.next(search);
        AppHost.idle(200);
        TableFixHeaders table = CatalogueSteps.table(results);
        cell(table, "WXC110").performLongClick();
        cell(table, "WXC330").performClick();
        shadowOf(results).clickMenuItem(R.id.action_compare);
        Activity compare = AppHost.next(results);
        AppHost.show(compare, "catalogue_compare_search");
        List<String> expected = new ArrayList<>();
        // The expected headers join three arrays in this order: the common leading columns, the
        // comparator columns, then the common trailing columns. The WXC parts come from the
        // comparator category.
        for (int array : new int[]{R.array.product_common_headers_first, R.array.comparator_headers,
                R.array.product_common_headers_end}) {
            expected.addAll(Arrays.asList(compare.getResources().getStringArray(array)));
        }
        assertEquals(expected, headers(CatalogueSteps.table(compare)));
        assertEquals(Arrays.asList("WXC110", "WXC330"), partNumbers(CatalogueSteps.table(compare)));
        // When the comparison comes from search, the title is a product count ("2 products")
        // rather than a category name.
        assertEquals("2 products", ((Toolbar) compare.findViewById(R.id.product_list_toolbar)).getTitle());
    }
}
