package com.welrimex.ST_opamps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.welrimex.ST_opamps.model.STProduct;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Steps the catalogue tests share: open a category from the home screen, read and touch the
 * product table as a person sees it, and let Android finish an activity that called finish().
 */
class CatalogueSteps {

    /** Home, product selector, then the category block {@code blockId}. */
    static Activity openCategory(Activity home, int blockId) {
        home.findViewById(R.id.home_product_selector_button).performClick();
        Activity selector = AppHost.next(home);
        selector.findViewById(blockId).performClick();
        Activity list = AppHost.next(selector);
        AppHost.idle(200);
        return list;
    }

    /** Home, part-number search, then {@code text} typed; waits for the autocomplete filter. */
    static Activity search(Activity home, String text) throws InterruptedException {
        home.findViewById(R.id.home_part_number_search_button).performClick();
        Activity search = AppHost.next(home);
        type(search, text);
        return search;
    }

    static void type(Activity search, String text) throws InterruptedException {
        ((TextView) search.findViewById(R.id.auto_complete_part_number_textview)).setText(text);
        // The filter runs on its own thread and posts the result to the main looper
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            AppHost.idle(20);
        }
    }

    /**
     * Menu Columns, a tap on the column at {@code index} (0 is the first after the part number;
     * none when negative), OK.
     */
    static void toggleColumn(Activity list, int index) {
        shadowOf(list).clickMenuItem(R.id.action_view_list);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView columns = chooser.findViewById(R.id.columnSelectorListview);
        if (index >= 0) {
            columns.getAdapter().getView(index, null, columns).findViewById(R.id.column_name).performClick();
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
    }

    /** The table of a list screen, or of the tab shown by a screen with tabs. */
    static TableFixHeaders table(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isMenuVisible() && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.table) != null) {
                return fragment.getView().findViewById(R.id.table);
            }
        }
        return null;
    }

    /** Texts of the header row, left to right, the corner first. */
    static List<String> headers(TableFixHeaders table) {
        return texts(cells(table, false));
    }

    /** Part numbers (the fixed column), top to bottom. */
    static List<String> partNumbers(TableFixHeaders table) {
        List<String> texts = texts(cells(table, true));
        texts.remove(0);
        return texts;
    }

    /** The cell showing {@code text} (a header or a part number). */
    static View cell(TableFixHeaders table, String text) {
        for (int i = 0; i < table.getChildCount(); i++) {
            if (text.equals(text(table.getChildAt(i)))) {
                return table.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** The part numbers of a list of products. */
    static List<String> numbers(List<STProduct> products) {
        List<String> numbers = new ArrayList<>();
        for (STProduct product : products) {
            numbers.add(product.getPartNumber());
        }
        return numbers;
    }

    static String text(View cell) {
        TextView textView = cell.findViewById(R.id.table_item_element_info);
        return (textView != null ? textView : (TextView) cell.findViewById(R.id.table_header)).getText().toString();
    }

    // Header row cells (top 0) or fixed column cells (left 0), in screen order
    private static List<View> cells(TableFixHeaders table, final boolean column) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            if ((column ? cell.getLeft() : cell.getTop()) == 0) {
                cells.add(cell);
            }
        }
        Collections.sort(cells, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return column ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft();
            }
        });
        return cells;
    }

    private static List<String> texts(List<View> cells) {
        List<String> texts = new ArrayList<>();
        for (View cell : cells) {
            texts.add(text(cell));
        }
        return texts;
    }
}
