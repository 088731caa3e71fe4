/*
 * Drives the cross-reference screen through its search view and opens the result screen for a
 * chosen competitor part. It then checks that screen's table, its green marks, the zoom popup and
 * the tap on a part row, and reads back the query log that the screen writes to the Firebase
 * database. Two more tests call GlobalDataManager's prefix match and
 * CrossReferenceResultTableAdapter directly, with no screen. The helpers type into the search view
 * and let the main looper run. They find a table cell where the left edge of a header meets the
 * top edge of a part-number cell.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.welrimex.ST_opamps.activity.CrossReferenceActivity;
import com.welrimex.ST_opamps.activity.CrossReferenceResultActivity;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.adapter.CrossReferenceResultTableAdapter;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCompetitor;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;
import com.welrimex.ST_opamps.model.STCrossQuery;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cross reference: the competitor parts matching what is typed, the result table against the
 * matching parts of the catalogue, zoom, the query log; and the rules under them.
 */
public class CrossReferenceTest extends AppTestCase {

    @Test
    public void searchPickResultTableZoomDetailAndQueryLog() {
        Activity cross = openCrossReference();
        View explanation = cross.findViewById(R.id.cross_reference_explanation);
        RecyclerView competitors = (RecyclerView) cross.findViewById(R.id.competitor_product_recyclerview);

        // With one letter the explanation stays shown and the competitor list stays hidden. From
        // two letters on, the matching parts are listed as "part (vendor)".
        type(cross, "A");
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals(View.GONE, competitors.getVisibility());
        type(cross, "AA");
        assertEquals(Arrays.asList("AA1001 (Acme Analog)", "AA1002 (Acme Analog)"), texts(competitors, R.id.competitor_part_name));
        assertEquals(View.GONE, explanation.getVisibility());
        AppHost.show(cross, "cross_reference_search");
        // Going back to one letter shows the explanation again and hides the list.
        type(cross, "A");
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals(View.GONE, competitors.getVisibility());

        // Of the listed parts, only AA1001 starts with the full query, so child 0 of the list is
        // that part.
        type(cross, "AA1001");
        competitors.getChildAt(0).performClick();
        Activity result = AppHost.next(cross);
        assertTrue(result instanceof CrossReferenceResultActivity);
        assertEquals("AA1001", result.getTitle().toString());
        // Idling lets the result screen fill its table before the screenshot and the cell lookups.
        AppHost.idle(100);
        AppHost.show(result, "cross_reference_result");
        TableFixHeaders table = (TableFixHeaders) result.findViewById(R.id.table_cross_reference_results);
        List<String> headers = Arrays.asList(result.getResources().getStringArray(R.array.cross_reference_result_headers));
        List<String> shown = texts(table, R.id.table_header);
        // Checking equal size plus containsAll tests the set of headers without fixing their order
        // on screen.
        assertEquals(headers.size(), shown.size());
        assertTrue(shown.containsAll(headers));
        assertEquals("Acme Analog", cell(table, "AA1001", "Vendor").getText().toString());
        // WXA101 meets or beats AA1001 on Vcc min (1.8 <= 2); WXA202 does not (2.7), both on Vcc max (5.5).
        int green = ContextCompat.getColor(result, R.color.green);
        assertEquals(green, cell(table, "WXA101", "Vcc min (V)").getCurrentTextColor());
        assertFalse(green == cell(table, "WXA202", "Vcc min (V)").getCurrentTextColor());
        assertEquals(green, cell(table, "WXA202", "Vcc max (V)").getCurrentTextColor());
        // Exactly one log entry is expected for AA1001 today, and it is flagged as found.
        assertEquals(List.of(true), loggedQueries("AA1001"));

        // Zoom popup: each step resizes the table's cells.
        View vendorCell = (View) cell(table, "AA1001", "Vendor").getParent();
        // cell returns the text view, and its parent is the table cell whose width the zoom
        // changes. The xhdpi qualifier gives a density of 2, so 98 dp is 196 px at the starting
        // scale.
        assertEquals(dp(result, 98), vendorCell.getWidth());
        shadowOf(result).clickMenuItem(R.id.action_zoom);
        Dialog zoom = ShadowDialog.getLatestDialog();
        TextView percent = (TextView) zoom.findViewById(R.id.textview_zoom_scale_percent);
        // The popup opens at scale_2, the level of the 98 dp width just measured.
        assertEquals(result.getString(R.string.scale_2), percent.getText().toString());
        zoom.findViewById(R.id.button_zoom_in).performClick();
        AppHost.idle(100);
        // One step in moves to scale_3 and widens the cell to 126 dp, which is 252 px here.
        assertEquals(result.getString(R.string.scale_3), percent.getText().toString());
        assertEquals(dp(result, 126), ((View) cell(table, "AA1001", "Vendor").getParent()).getWidth());
        AppHost.show(result, "cross_reference_zoom_in");
        // Two steps out move from scale_3 through scale_2 to scale_1, where the cell is 84 dp
        // wide.
        zoom.findViewById(R.id.button_zoom_out).performClick();
        zoom.findViewById(R.id.button_zoom_out).performClick();
        AppHost.idle(100);
        assertEquals(result.getString(R.string.scale_1), percent.getText().toString());
        assertEquals(dp(result, 84), ((View) cell(table, "AA1001", "Vendor").getParent()).getWidth());
        zoom.dismiss();

        // A part row opens that product's detail.
        ((View) cell(table, "WXA202", "Vendor").getParent()).performClick();
        // peekNextStartedActivity reads the intent without removing it, so AppHost.next can still
        // start the detail screen from it. Tapping the WXA202 row puts the category "OpAmp" under
        // ProductDetailActivity.PRODUCT_CATEGORY.
        Intent detailIntent = shadowOf(result).peekNextStartedActivity();
        assertEquals("OpAmp", detailIntent.getStringExtra(ProductDetailActivity.PRODUCT_CATEGORY));
        Activity detail = AppHost.next(result);
        AppHost.idle(100);
        assertEquals("WXA202", detail.getTitle().toString());
        AppHost.show(detail, "cross_reference_detail");
    }

    @Test
    public void competitorMissingFromCompetitorsSaysParametersUnavailable() {
        Activity cross = openCrossReference();
        // For CD770 the result screen ends with the product_parameters_unavailable toast. Its
        // progress bar is hidden, its table holds no cells, and the query is logged once as not
        // found.
        type(cross, "CD");
        RecyclerView competitors = (RecyclerView) cross.findViewById(R.id.competitor_product_recyclerview);
        assertEquals(List.of("CD770 (Corvid Devices)"), texts(competitors, R.id.competitor_part_name));
        competitors.getChildAt(0).performClick();
        Activity result = AppHost.next(cross);
        AppHost.idle(100);
        assertEquals(result.getString(R.string.product_parameters_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, result.findViewById(R.id.cross_reference_result_progressbar).getVisibility());
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.table_cross_reference_results)).getChildCount());
        assertEquals(List.of(false), loggedQueries("CD770"));
        AppHost.show(result, "cross_reference_unavailable");
    }

    @Test
    public void competitorPartsMatchByPrefixOfTheQueryAsTyped() {
        // The list mixes a true prefix match, a part with "AA" not at its start, a lower-case
        // part, a different prefix and a second true match.
        GlobalDataManager.getInstance().setCrossReferenceList(Arrays.asList(
                reference("AA1001"), reference("XAA1"), reference("aa100"), reference("AB1"), reference("AA2")));
        List<String> found = new ArrayList<>();
        for (STCompetitorCrossReference reference : GlobalDataManager.getInstance().getCrossReferenceMatchingQuery("AA")) {
            found.add(reference.getCompetitorPart());
        }
        // Only AA1001 and AA2 match, because matching is case-sensitive and works from the start
        // of the part. Results keep the order of the list.
        assertEquals(Arrays.asList("AA1001", "AA2"), found);
        assertTrue(GlobalDataManager.getInstance().getCrossReferenceMatchingQuery("ZZ").isEmpty());
        // With no list set, a query returns an empty list instead of failing.
        GlobalDataManager.getInstance().setCrossReferenceList(null);
        assertTrue(GlobalDataManager.getInstance().getCrossReferenceMatchingQuery("AA").isEmpty());
    }

    @Test
    public void cellsMeetingOrBeatingTheCompetitorAreMarkedPerColumn() {
        Context context = RuntimeEnvironment.getApplication();
        STCompetitor competitor = new STCompetitor();
        competitor.setPartNumber("C1");
        competitor.setVendor("Acme");
        competitor.setVccMin(2);
        competitor.setVccMax(5.5f);
        competitor.setIccTyp(60);
        competitor.setVioMax(4);
        competitor.setChannels(2);
        competitor.setR2r(false);
        // gbw is missing from the competitor's data: 0, which every part meets.
        STOperationalAmplifier better = opAmp(2, 6, 60, 1, 0.1f, true, 2);
        // Against C1, better has an equal Vcc min (2), a higher Vcc max (6 > 5.5), an equal Icc
        // typ, a lower Vio max (1 < 4), rail-to-rail and the same 2 channels. worse loses on each
        // of these except GBW.
        STOperationalAmplifier worse = opAmp(2.7f, 5, 61, 5, 0.05f, false, 1);
        // A part whose values are all missing (0, no).
        STOperationalAmplifier missing = new STOperationalAmplifier();
        // Only three of the six part slots are filled, and the nulls add no rows, so the count is
        // the competitor row plus three parts.
        CrossReferenceResultTableAdapter adapter = new CrossReferenceResultTableAdapter(context, competitor,
                better, worse, missing, null, null, null);
        assertEquals(4, adapter.getRowCount());

        // Columns 1 to 8: Vcc min, Vcc max, Icc typ, Vio max, GBW, rail-to-rail, channels, price.
        assertEquals("11111110", marks(adapter, 1));
        // Row 1 (better) is marked on all seven compared columns. Price, column 8, gets no mark in
        // any row here. Row 2 (worse) is marked only on GBW, because 0.05 is at least the
        // competitor's 0. Its false rail-to-rail is not marked, even though C1 is also false.
        assertEquals("00001000", marks(adapter, 2));
        // Row 3 holds only zeros. Its 0 passes the upper limits Vcc min, Icc typ and Vio max and
        // meets GBW 0. It fails Vcc max 5.5 and channels 2, and its false rail-to-rail is not
        // marked.
        assertEquals("10111000", marks(adapter, 3));
        // Row 0 is the competitor itself and gets no marks.
        assertEquals("00000000", marks(adapter, 0));
        // Rail-to-rail, column 6, reads Yes or No, and the competitor row shows No. A part with no
        // price shows "-" in column 8, and GBW keeps its decimals, as in "0.05".
        assertEquals(Arrays.asList("Yes", "No"), Arrays.asList(info(adapter, 1, 6).getText().toString(), info(adapter, 2, 6).getText().toString()));
        assertEquals("No", info(adapter, 0, 6).getText().toString());
        assertEquals("-", info(adapter, 0, 8).getText().toString());
        assertEquals("0.05", info(adapter, 2, 5).getText().toString());

        // A slot holding a part of another kind leaves its cells empty and says so once.
        STComparator comparator = new STComparator();
        // A comparator in the first slot stands where an op-amp is expected.
        comparator.setPartNumber("WXC110");
        CrossReferenceResultTableAdapter mixed = new CrossReferenceResultTableAdapter(context, competitor,
                comparator, null, null, null, null, null);
        // Column -1 is the fixed part-number column, which still shows the comparator's number
        // while the op-amp columns stay empty.
        assertEquals("WXC110", info(mixed, 1, -1).getText().toString());
        assertEquals("", info(mixed, 1, 1).getText().toString());
        assertEquals("", info(mixed, 1, 2).getText().toString());
        assertEquals(context.getString(R.string.cross_reference_database_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Each call starts a fresh app and taps the home entry, so the returned screen has an empty
     * search view.
     */
    static Activity openCrossReference() {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_cross_reference_button).performClick();
        Activity cross = AppHost.next(home);
        assertTrue(cross instanceof CrossReferenceActivity);
        return cross;
    }

    static void type(Activity cross, String text) {
        SearchView searchView = (SearchView) cross.findViewById(R.id.cross_reference_searchview);
        // Expanding the view first lets setQuery put the text into the query field. Passing false
        // fires only the text-change listener, not a submit.
        searchView.setIconified(false);
        searchView.setQuery(text, false);
        // Idling runs the work posted by the query change, so the list and the explanation are up
        // to date before the assertions.
        AppHost.idle(100);
    }

    /** The crossReferenceQuery entries of today for a part: whether a result was found, in order. */
    private static List<Boolean> loggedQueries(String part) {
        // The day key is formatted as dd-MM-yyyy in the default locale. It has to equal the key
        // the app wrote its entry under.
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        final List<Boolean> found = new ArrayList<>();
        // The listener fills found only when the database answers on the main looper. The 50 ms
        // idle below gives it that chance, and an answer arriving later leaves the returned list
        // empty.
        FirebaseDatabase.getInstance().getReference("crossReferenceQuery/" + day).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    STCrossQuery query = child.getValue(STCrossQuery.class);
                    // Only entries whose query equals part exactly are kept, in the order of the
                    // snapshot's children.
                    if (part.equals(query.getQuery())) {
                        found.add(query.isResultFound());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        AppHost.idle(50);
        return found;
    }

    /** The text of the table cell in the row of {@code part} and the column headed {@code header}. */
    private static TextView cell(TableFixHeaders table, String part, String header) {
        // left and top stay -1 when the header or the part is not found, so no child matches below
        // and the AssertionError is thrown.
        int left = -1;
        int top = -1;
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            TextView headerText = (TextView) child.findViewById(R.id.table_header);
            TextView info = (TextView) child.findViewById(R.id.table_item_element_info);
            // A header cell gives the column's left edge, and a data cell showing the part number
            // gives the row's top edge.
            if (headerText != null && header.contentEquals(headerText.getText())) {
                left = child.getLeft();
            } else if (info != null && part.contentEquals(info.getText())) {
                top = child.getTop();
            }
        }
        // The wanted cell is the child at that column's left and that row's top.
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child.getLeft() == left && child.getTop() == top) {
                return (TextView) child.findViewById(R.id.table_item_element_info);
            }
        }
        throw new AssertionError("no cell " + part + " / " + header);
    }

    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Children that have no view with this id are skipped, so mixed rows of headers and
            // data can be read by id.
            TextView text = (TextView) group.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static int dp(Context context, int dp) {
        // Rounds dp times the display density. For example, 84 dp at density 2 gives 168 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static STCompetitorCrossReference reference(String part) {
        STCompetitorCrossReference reference = new STCompetitorCrossReference();
        reference.setCompetitorPart(part);
        return reference;
    }

    private static STOperationalAmplifier opAmp(float vccMin, float vccMax, float iccTyp, float vioMax, float gbp, boolean r2rIn, int channel) {
        STOperationalAmplifier opAmp = new STOperationalAmplifier();
        opAmp.setVccMin(vccMin);
        opAmp.setVccMax(vccMax);
        opAmp.setIccTyp(iccTyp);
        opAmp.setVioMax(vioMax);
        opAmp.setGbp(gbp);
        opAmp.setR2rIn(r2rIn);
        opAmp.setChannel(channel);
        // Every part built here has a price of 0.1, which still gets no green mark in column 8.
        opAmp.setUnitPrice(0.1f);
        return opAmp;
    }

    private static TextView info(CrossReferenceResultTableAdapter adapter, int row, int column) {
        // getView gets no recycled view and a throwaway parent, so each call builds a new cell and
        // applies its color and text again.
        View cell = adapter.getView(row, column, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return (TextView) cell.findViewById(R.id.table_item_element_info);
    }

    /** 1 where the row's cell of columns 1 to 8 is marked green, else 0. */
    private static String marks(CrossReferenceResultTableAdapter adapter, int row) {
        // Compares each cell's current text color with the app's green and writes one character
        // per column. For example, row 3 gives "10111000".
        int green = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.green);
        StringBuilder marks = new StringBuilder();
        for (int column = 1; column <= 8; column++) {
            marks.append(info(adapter, row, column).getCurrentTextColor() == green ? '1' : '0');
        }
        return marks.toString();
    }
}
