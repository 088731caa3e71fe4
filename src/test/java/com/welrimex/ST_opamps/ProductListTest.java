/*
 * Browses a category as a table and checks what it shows and how it reacts: headers built from
 * three string arrays, favourite icons, GBP sorting both ways, a column toggled off and on, zoom
 * in and out, and a help popup shown automatically only the first time but again on request. A
 * second test changes a record through the database while the detail screen covers the list, then
 * checks the list after it restarts. The last test calls ProductComparatorHelper directly to pin
 * down text and numeric column order.
 */
package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.CatalogueSteps.cell;
import static com.welrimex.ST_opamps.CatalogueSteps.headers;
import static com.welrimex.ST_opamps.CatalogueSteps.numbers;
import static com.welrimex.ST_opamps.CatalogueSteps.partNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.FirebaseDatabase;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.ProductComparatorHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A category browsed as a table (sort, columns, zoom, help once). */
public class ProductListTest extends AppTestCase {

    @Test
    public void categoryTableSortsChoosesColumnsZoomsAndShowsHelpOnceThenOnAsk() {
        Activity home = AppHost.startApp();
        // WXA202 is stored as a favourite before the list opens, so its row is drawn with the
        // favourite icon.
        STOperationalAmplifier favorite = new STOperationalAmplifier();
        favorite.setPartNumber("WXA202");
        STFavoriteProductDAO favorites = new STFavoriteProductDAO(home);
        favorites.addValue(favorite);
        favorites.close();

        Activity list = CatalogueSteps.openCategory(home, R.id.operational_amplifier_block);
        // The first list opened shows the help popup, whose informations text is among the texts
        // show returns; its positive button closes it.
        List<String> texts = AppHost.show(list, "catalogue_list");
        assertTrue(texts.contains(list.getString(R.string.informations)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Operational amplifiers", ((Toolbar) list.findViewById(R.id.product_list_toolbar)).getTitle());
        assertEquals("5 results", ((TextView) list.findViewById(R.id.result_count_textview)).getText().toString());
        TableFixHeaders table = CatalogueSteps.table(list);
        List<String> expected = new ArrayList<>();
        // Expected headers are the common first headers, then the op amp headers, then the common
        // end headers, in that order.
        for (int array : new int[]{R.array.product_common_headers_first, R.array.operational_amplifier_headers,
                R.array.product_common_headers_end}) {
            expected.addAll(Arrays.asList(list.getResources().getStringArray(array)));
        }
        assertEquals(expected, headers(table));
        assertEquals(Arrays.asList("WXA101", "WXA202", "WXA304", "WXA451", "WXA520"), partNumbers(table));
        // Only the stored favourite shows the icon; on WXA101 it is gone, not just invisible.
        assertEquals(View.VISIBLE, cell(table, "WXA202").findViewById(R.id.table_item_favorite_icon).getVisibility());
        assertEquals(View.GONE, cell(table, "WXA101").findViewById(R.id.table_item_favorite_icon).getVisibility());

        // GBP ascending, then descending; the datasheet column does not sort
        cell(table, "GBP (MHz)").performClick();
        AppHost.idle(50);
        // Ascending GBP puts WXA451 first and WXA520 last; the second click reverses the whole
        // order.
        assertEquals(Arrays.asList("WXA451", "WXA101", "WXA304", "WXA202", "WXA520"), partNumbers(table));
        cell(table, "GBP (MHz)").performClick();
        AppHost.idle(50);
        assertEquals(Arrays.asList("WXA520", "WXA202", "WXA304", "WXA101", "WXA451"), partNumbers(table));
        cell(table, "Datasheet").performClick();
        AppHost.idle(50);
        assertEquals(Arrays.asList("WXA520", "WXA202", "WXA304", "WXA101", "WXA451"), partNumbers(table));
        AppHost.show(list, "catalogue_list_sorted");

        // The column chooser hides the marketing status, then shows it again
        CatalogueSteps.toggleColumn(list, 0);
        assertFalse(headers(table).contains("Marketing status"));
        AppHost.show(list, "catalogue_list_columns");
        CatalogueSteps.toggleColumn(list, 0);
        assertTrue(headers(table).contains("Marketing status"));

        // Width of a data cell before zooming; one zoom in must widen it, and two zoom outs from
        // there must leave it narrower than this starting width.
        int width = cell(table, "WXA101").getWidth();
        shadowOf(list).clickMenuItem(R.id.action_zoom);
        Dialog zoom = ShadowDialog.getLatestDialog();
        zoom.findViewById(R.id.button_zoom_in).performClick();
        AppHost.idle(50);
        assertTrue(cell(table, "WXA101").getWidth() > width);
        AppHost.show(list, "catalogue_list_zoom");
        zoom.findViewById(R.id.button_zoom_out).performClick();
        zoom.findViewById(R.id.button_zoom_out).performClick();
        AppHost.idle(50);
        assertTrue(cell(table, "WXA101").getWidth() < width);
        zoom.dismiss();

        // The help popup shows once: not again on the next list
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity comparators = CatalogueSteps.openCategory(home, R.id.comparator_block);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("WXC110", "WXC220", "WXC330"), partNumbers(CatalogueSteps.table(comparators)));
        // ... but the help item of the menu shows it again
        shadowOf(comparators).clickMenuItem(R.id.action_help);
        // One more dialog shown means the help item opened it again.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tableChangedWhileTheDetailIsOpenShowsOnReturn() {
        Activity list = CatalogueSteps.openCategory(AppHost.startApp(), R.id.operational_amplifier_block);
        // The op amp list is stopped behind the detail screen while the unit price of OpAmp/1
        // changes in the database; after the detail closes and the list restarts, it still lists
        // all five parts in their default order.
        cell(CatalogueSteps.table(list), "WXA202").performClick();
        Activity detail = AppHost.next(list);
        AppHost.stop(list);
        FirebaseDatabase.getInstance().getReference("OpAmp/1/unitPrice").setValue(0.99);
        AppHost.idle(50);
        AppHost.close(detail);
        AppHost.restart(list);
        assertEquals(Arrays.asList("WXA101", "WXA202", "WXA304", "WXA451", "WXA520"), partNumbers(CatalogueSteps.table(list)));
    }

    @Test
    public void comparatorHelperOrdersTextAndNumberColumns() {
        List<STProduct> comparators = Arrays.<STProduct>asList(comparator("C1", "Push-pull"),
                comparator("C2", "Open drain"), comparator("C3", "Push-pull"));
        // Column 10 with true sorts comparators by output text ascending: Open drain before
        // Push-pull, with the two Push-pull parts kept in their order C1, C3; false puts Push-pull
        // first, again C1 before C3.
        ProductComparatorHelper.sortProductListByColumn(comparators, true, 10);
        assertEquals(Arrays.asList("C2", "C1", "C3"), numbers(comparators));
        ProductComparatorHelper.sortProductListByColumn(comparators, false, 10);
        assertEquals(Arrays.asList("C1", "C3", "C2"), numbers(comparators));

        // Fractions order as numbers: 0.4 < 1.2 < 3 < 10
        List<STProduct> opAmps = Arrays.<STProduct>asList(opAmp("A10", 10f), opAmp("A04", 0.4f),
                opAmp("A3", 3f), opAmp("A12", 1.2f));
        // The same column index sorts op amps by GBP as numbers; as text, 10 would sort before 3.
        ProductComparatorHelper.sortProductListByColumn(opAmps, true, 10);
        assertEquals(Arrays.asList("A04", "A12", "A3", "A10"), numbers(opAmps));
        ProductComparatorHelper.sortProductListByColumn(opAmps, false, 10);
        assertEquals(Arrays.asList("A10", "A3", "A12", "A04"), numbers(opAmps));
    }

    /**
     * Builds a comparator with only a part number and an output type, the two fields this test
     * reads.
     */
    private static STComparator comparator(String partNumber, String output) {
        STComparator comparator = new STComparator();
        comparator.setPartNumber(partNumber);
        comparator.setOutput(output);
        return comparator;
    }

    /**
     * Builds an op amp with only a part number and a GBP, the two fields the numeric sort check
     * reads.
     */
    private static STOperationalAmplifier opAmp(String partNumber, float gbp) {
        STOperationalAmplifier opAmp = new STOperationalAmplifier();
        opAmp.setPartNumber(partNumber);
        opAmp.setGbp(gbp);
        return opAmp;
    }
}
