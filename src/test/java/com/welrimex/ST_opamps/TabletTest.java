/*
 * Runs every test on a 1280×800 dp landscape configuration, where screens lock to landscape and
 * two-pane layouts host fragments beside or in place of a list. The tests cover a filter pane
 * beside the product list, part-number results and their detail swapped within one container,
 * column choices kept per category, and a cross-reference result shown next to its matches. Each
 * test starts the app and reaches its screen from a home button; open does this and also waits for
 * data. closeHelp must follow the first appearance of a product list before anything else is
 * clicked. fragmentIn identifies which fragment a container currently holds, and click with find
 * reach views by their visible text.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.activity.CrossReferenceActivity;
import com.welrimex.ST_opamps.activity.ProductListActivity;
import com.welrimex.ST_opamps.activity.SearchPartNumberActivity;
import com.welrimex.ST_opamps.fragment.CrossReferenceResultFragment;
import com.welrimex.ST_opamps.fragment.ProductDetailFragment;
import com.welrimex.ST_opamps.fragment.ProductFilterFragment;
import com.welrimex.ST_opamps.fragment.ProductListFragment;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Large screens: R.bool.landscape_only (values-sw600dp) locks the screens to landscape and turns on
 * the two-pane forms (layout-sw600dp), each reached here from the app's start. The news beside its
 * list is NewsTest's.
 */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletTest extends AppTestCase {

    /** Starts the app and opens the home entry of the given button. */
    private static Activity open(int homeButton) {
        Activity home = AppHost.startApp();
        home.findViewById(homeButton).performClick();
        Activity screen = AppHost.next(home);
        // Returns only after data loading, so the caller can read lists at once; the filter test
        // skips this by going through CatalogueSteps.
        AppHost.waitForData();
        return screen;
    }

    private static Fragment fragmentIn(Activity activity, int containerId) {
        // Every screen passed in must be a FragmentActivity, or the cast throws.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The help popup a product list shows the first time. */
    private static void closeHelp() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's dismissal finish before the list underneath is used.
        AppHost.idle(50);
    }

    /** Clicks the view showing text, or the nearest of its parents that listens to clicks. */
    private static void click(View root, String text) {
        // find returns null when no visible view shows the text, and the loop then throws, failing
        // the test.
        View view = find(root, text);
        // Walks up from a label to the row or button that owns the listener, so clicking a row's
        // caption reaches the row's own action.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle(100);
    }

    private static View find(View view, String text) {
        // Invisible or gone subtrees are skipped entirely, so text inside a hidden pane never
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; a view that only contains the text, such as "NRND
        // (2)", does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the first visible match wins when a text appears
                // twice.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void filterBesideTheListRefreshesTheList() {
        Activity home = AppHost.startApp();
        // On this screen size the landscape_only flag locks the orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        ProductListActivity list = (ProductListActivity) CatalogueSteps.openCategory(home, R.id.operational_amplifier_block);
        closeHelp();
        View pane = list.findViewById(R.id.parametrics_fragment_layout);
        assertTrue(fragmentIn(list, R.id.parametrics_fragment_layout) instanceof ProductFilterFragment);
        // The filter fragment is already attached but its pane stays hidden until the filter menu
        // item is used.
        assertEquals(View.GONE, pane.getVisibility());

        shadowOf(list).clickMenuItem(R.id.action_filter);
        AppHost.idle(100);
        assertEquals(View.VISIBLE, pane.getVisibility());
        click(pane, "Marketing status");
        click(pane, "NRND");
        TextView seeResults = pane.findViewById(R.id.see_results_button);
        // The button counts matches before they are applied: only one part is NRND.
        assertEquals("See the 1 results", seeResults.getText().toString());

        seeResults.performClick();
        AppHost.idle(100);
        AppHost.show(list, "tablet_product_list_filtered");
        assertEquals("1 results", ((TextView) list.findViewById(R.id.result_count_textview)).getText().toString());
        assertEquals(Arrays.asList("WXA304"), CatalogueSteps.partNumbers(CatalogueSteps.table(list)));
    }

    @Test
    public void partSearchShowsResultsAndDetailInPlace() throws InterruptedException {
        SearchPartNumberActivity search = (SearchPartNumberActivity) open(R.id.home_part_number_search_button);
        ((Spinner) search.findViewById(R.id.product_category_spinner)).setSelection(1);
        AppHost.idle(100);
        TextView button = search.findViewById(R.id.button_search_part_number);
        assertEquals("See the 3 results", button.getText().toString());

        // The results of the category in place, a row's detail over them, Up back to the results
        button.performClick();
        AppHost.idle(100);
        closeHelp();
        // The results replace the search form's result container in place rather than opening a
        // new screen.
        assertTrue(fragmentIn(search, R.id.fragment_product_search_result) instanceof ProductListFragment);
        TableFixHeaders table = CatalogueSteps.table(search);
        assertEquals(Arrays.asList("WXC110", "WXC220", "WXC330"), CatalogueSteps.partNumbers(table));
        CatalogueSteps.cell(table, "WXC330").performClick();
        AppHost.idle(100);
        assertTrue(fragmentIn(search, R.id.fragment_product_search_result) instanceof ProductDetailFragment);
        // Showing a detail sets the title to its part number; Up restores the list and the search
        // title.
        assertEquals("WXC330", search.getTitle().toString());
        AppHost.show(search, "tablet_search_detail");

        shadowOf(search).clickMenuItem(android.R.id.home);
        AppHost.idle(100);
        assertTrue(fragmentIn(search, R.id.fragment_product_search_result) instanceof ProductListFragment);
        assertEquals(search.getString(R.string.part_number_search), search.getTitle().toString());

        // A suggestion of the chosen category opens its detail in place too
        CatalogueSteps.type(search, "WXC2");
        AutoCompleteTextView field = search.findViewById(R.id.auto_complete_part_number_textview);
        ListAdapter suggestions = field.getAdapter();
        assertEquals(1, suggestions.getCount());
        // The suggestion row is built straight from the adapter and its name view clicked, opening
        // the detail in the same container.
        suggestions.getView(0, null, (ViewGroup) field.getParent()).findViewById(R.id.part_number_name).performClick();
        AppHost.idle(100);
        assertTrue(fragmentIn(search, R.id.fragment_product_search_result) instanceof ProductDetailFragment);
        assertEquals("WXC220", search.getTitle().toString());
    }

    // A column choice stays with the category it was made on: the spinner switches tables, and
    // a list opened after the search has its own columns.
    @Test
    public void partSearchColumnChoiceStaysWithItsCategory() {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_part_number_search_button).performClick();
        Activity search = AppHost.next(home);
        Spinner categories = search.findViewById(R.id.product_category_spinner);
        categories.setSelection(1);
        AppHost.idle(100);
        search.findViewById(R.id.button_search_part_number).performClick();
        AppHost.idle(100);
        closeHelp();
        // Column 1 is Channels here, hidden only in this category's table.
        CatalogueSteps.toggleColumn(search, 1);
        assertFalse(CatalogueSteps.headers(CatalogueSteps.table(search)).contains("Channels"));

        categories.setSelection(0);
        AppHost.idle(100);
        search.findViewById(R.id.button_search_part_number).performClick();
        AppHost.idle(100);
        // Clicking the GBP header sorts the rows, giving the order checked next.
        CatalogueSteps.cell(CatalogueSteps.table(search), "GBP (MHz)").performClick();
        AppHost.idle(50);
        assertEquals(Arrays.asList("WXA451", "WXA101", "WXA304", "WXA202", "WXA520"), CatalogueSteps.partNumbers(CatalogueSteps.table(search)));
        // Channels is still shown for category 0, so the choice made on category 1 did not carry
        // over.
        assertTrue(CatalogueSteps.headers(CatalogueSteps.table(search)).contains("Channels"));
        CatalogueSteps.toggleColumn(search, 1);

        search.finish();
        AppHost.close(search);
        // The comparator list opened from home afterwards still shows Channels although it was
        // hidden in the search's category-1 table.
        Activity list = CatalogueSteps.openCategory(home, R.id.comparator_block);
        assertTrue(CatalogueSteps.headers(CatalogueSteps.table(list)).contains("Channels"));
    }

    @Test
    public void crossReferenceResultBesideTheMatches() {
        CrossReferenceActivity cross = (CrossReferenceActivity) open(R.id.home_cross_reference_button);
        SearchView searchView = cross.findViewById(R.id.cross_reference_searchview);
        searchView.performClick();
        // The query is set without submitting; typing alone filters the competitor matches.
        searchView.setQuery("AA1", false);
        AppHost.idle(100);
        RecyclerView matches = cross.findViewById(R.id.competitor_product_recyclerview);
        click(matches, "AA1002 (Acme Analog)");

        Fragment result = fragmentIn(cross, R.id.cross_reference_result_fragment);
        assertTrue(result instanceof CrossReferenceResultFragment);
        AppHost.show(cross, "tablet_cross_reference");
        for (String part : new String[]{"AA1002", "WXA202", "WXA520", "WXA101"}) {
            // The result names the competitor part and the WX parts it maps to, each found as
            // visible text in the result fragment.
            assertNotNull(part, find(result.getView(), part));
        }
        // The matches stay on screen beside the result rather than being replaced by it.
        assertEquals(View.VISIBLE, matches.getVisibility());
    }
}
