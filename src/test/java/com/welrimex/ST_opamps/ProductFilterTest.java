/*
 * Checks parameter filtering of the product lists in two ways. The first test drives the filter
 * screen for operational amplifiers, reading the live count on its results button, sending the
 * chosen filter back to the list, and checking that leaving by Up drops unsaved changes. The other
 * two call ParametricsManager directly on hand-built products to pin down range ends, empty
 * choices, package matching, snapshots, auto grade and video output counts. The manager is a
 * shared singleton, so each direct test calls resetParameters before setting a product list.
 */
package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.CatalogueSteps.numbers;
import static com.welrimex.ST_opamps.CatalogueSteps.partNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.welrimex.ST_opamps.manager.ParametricsManager;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCurrentSensing;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STPowerAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.model.STVideoAmplifier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Filtering a category by its parameters. */
public class ProductFilterTest extends AppTestCase {

    @Test
    public void filterCountsResultsFiltersTheListAndUpRestoresIt() throws Exception {
        Activity list = CatalogueSteps.openCategory(AppHost.startApp(), R.id.operational_amplifier_block);
        // Dismisses the help dialog the list shows when it first opens.
        ShadowDialog.getLatestDialog().dismiss();
        Activity filter = openFilter(list);
        assertEquals("See the 5 results", button(filter).getText().toString());
        // Checking Active drops the count from 5 to 3, so two of the five op amps have another
        // status.
        checkBox(filter, "Active").performClick();
        assertEquals("See the 3 results", button(filter).getText().toString());
        // GBP list 0.4, 1.2, 3, 10, 50: the ends chosen are kept
        filter.findViewById(R.id.gbp_layout_title).performClick();
        AppHost.idle(50);
        RangeBar gbp = filter.findViewById(R.id.gbp_rangebar);
        // Both thumbs on tick 4 select GBP 50 only; none of the three Active parts has it, so the
        // count is 0 and the button is disabled. Ticks 1 to 3 then select 1.2 to 10 MHz, and two
        // Active parts fall in that range.
        release(gbp, 4, 4);
        assertEquals("See the 0 results", button(filter).getText().toString());
        assertFalse(button(filter).isEnabled());
        release(gbp, 1, 3);
        assertEquals("See the 2 results", button(filter).getText().toString());
        assertTrue(button(filter).isEnabled());
        AppHost.show(filter, "catalogue_filter");
        button(filter).performClick();
        // Passes the filter's result code and intent to the list explicitly, so the list applies
        // the filter before the filter activity is closed.
        shadowOf(list).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppHost.close(filter);
        // The list now shows the two matching parts, and its count line agrees.
        assertEquals(Arrays.asList("WXA101", "WXA202"), partNumbers(CatalogueSteps.table(list)));
        assertEquals("2 results", ((TextView) list.findViewById(R.id.result_count_textview)).getText().toString());
        AppHost.show(list, "catalogue_filtered_list");

        // Changes left through Up are dropped: the filter opens again as it was
        filter = openFilter(list);
        // Unchecking Active raises the count to 3 inside the open filter; Up then closes it
        // without applying that change.
        checkBox(filter, "Active").performClick();
        assertEquals("See the 3 results", button(filter).getText().toString());
        shadowOf(filter).clickMenuItem(android.R.id.home);
        assertTrue(filter.isFinishing());
        AppHost.close(filter);
        filter = openFilter(list);
        // Reopened, the filter shows Active checked again with 2 results, and the list was never
        // touched.
        assertTrue(checkBox(filter, "Active").isChecked());
        assertEquals("See the 2 results", button(filter).getText().toString());
        assertEquals(Arrays.asList("WXA101", "WXA202"), partNumbers(CatalogueSteps.table(list)));

        // A part number typed just before leaving starts no search once the screen is gone
        final Activity shown = filter;
        // AppHost.thrown collects what the block throws and must return an empty list: typing a
        // part number, closing the screen at once, then letting half a second of real time pass
        // must raise nothing.
        assertEquals(new ArrayList<Throwable>(), AppHost.thrown(() -> {
            ((TextView) shown.findViewById(R.id.part_number_edit_text)).setText("WXA1");
            shadowOf(shown).clickMenuItem(android.R.id.home);
            AppHost.close(shown);
            DatasheetTest.waitRealTime(500);
        }));
    }

    /**
     * Opens the filter through the list's menu and expands the marketing status section so
     * checkBox can find its rows.
     */
    private static Activity openFilter(Activity list) {
        shadowOf(list).clickMenuItem(R.id.action_filter);
        Activity filter = AppHost.next(list);
        filter.findViewById(R.id.marketing_status_layout_title).performClick();
        AppHost.idle(50);
        return filter;
    }

    private static TextView button(Activity filter) {
        return filter.findViewById(R.id.see_results_button);
    }

    /**
     * Scans the marketing status rows for a check box with exactly this label; an unknown label
     * fails the test with an AssertionError rather than returning null.
     */
    private static CheckBox checkBox(Activity filter, String text) {
        ViewGroup checks = filter.findViewById(R.id.marketing_status_recyclerview);
        for (int i = 0; i < checks.getChildCount(); i++) {
            CheckBox checkBox = checks.getChildAt(i).findViewById(R.id.parametrics_search_checkbox);
            if (text.equals(checkBox.getText().toString())) {
                return checkBox;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    /** Thumbs moved to the given ticks, then the finger lifted. */
    private static void release(RangeBar bar, int left, int right) {
        // setThumbIndices only places the thumbs; the ACTION_UP then ends the touch, and the idle
        // lets queued work run before the caller reads the count.
        bar.setThumbIndices(left, right);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.idle(50);
    }

    @Test
    public void parametersFilterAtRangeEndsAndIgnoreEmptyChoices() {
        // Four parts with GBP 0.4, 1.2, 10 and 50; A4 has an empty package string.
        List<STProduct> products = Arrays.<STProduct>asList(opAmp("A1", "SO8;DIP8", 0.4f),
                opAmp("A2", "DIP8;SO8;TSSOP8", 1.2f), opAmp("A3", "SOT23-5", 10f), opAmp("A4", "", 50f));
        ParametricsManager manager = ParametricsManager.getInstance();
        manager.resetParameters();
        manager.setProductList(products);
        // Built with flag 0 and no choices made, the filter keeps all four parts.
        manager.initiateParametersDependingOnProductList(products, 0);
        assertEquals(Arrays.asList("A1", "A2", "A3", "A4"), numbers(manager.filter(0)));

        // A rebuild that leaves a parameter out keeps that parameter's values
        manager.initiateParametersDependingOnProductList(products, ParametricsManager.EXCLUDE_MARKETING_STATUS);
        // Each list matches what the parts carry: status Active, temperature -40 and 125, Vcc 2.7
        // and 5.5.
        assertEquals(Arrays.asList("Active"), manager.getMarketingStatusList());
        manager.initiateParametersDependingOnProductList(products, ParametricsManager.EXCLUDE_TEMPERATURE);
        assertEquals(Arrays.asList(-40, 125), manager.getTemperatureList());
        manager.initiateParametersDependingOnProductList(products, ParametricsManager.EXCLUDE_VCC);
        assertEquals(Arrays.asList(2.7f, 5.5f), manager.getVccList());

        // Range 1.2 to 10 keeps A2 at exactly 1.2 and A3 at exactly 10, so both ends are
        // inclusive; A1 at 0.4 and A4 at 50 fall out.
        manager.setGbpMin(1.2f);
        manager.setGbpMax(10f);
        assertEquals(Arrays.asList("A2", "A3"), numbers(manager.filter(0)));

        // A choice checked then unchecked leaves no constraint
        manager.setGbpMin(0.4f);
        manager.setGbpMax(50f);
        // All parts are Active, so requiring NRND leaves none.
        manager.addMarketingStatus("NRND");
        assertEquals(new ArrayList<String>(), numbers(manager.filter(0)));
        manager.removeMarketingStatus("NRND");
        assertEquals(Arrays.asList("A1", "A2", "A3", "A4"), numbers(manager.filter(0)));

        // A part is kept when any of its packages is checked; one without packages is kept
        manager.addPackage("SO8");
        // SO8 matches A1 and A2 as one entry of their semicolon lists; A3 with only SOT23-5 drops
        // out, and A4 with an empty package string stays.
        assertEquals(Arrays.asList("A1", "A2", "A4"), numbers(manager.filter(0)));

        // Restoring a snapshot gives back the products, the value lists and the choices saved
        manager.saveCurrentInstanceBeforeModification();
        manager.removePackage("SO8");
        manager.restorePreviousInstance();
        manager = ParametricsManager.getInstance();
        assertEquals(Arrays.asList("Active"), manager.getMarketingStatusList());
        assertEquals(Arrays.asList("A1", "A2", "A4"), numbers(manager.filter(0)));
    }

    @Test
    public void partsWithoutAutoGradeTextAndVideoOutputCountsFilter() {
        STCurrentSensing sensing = new STCurrentSensing();
        sensing.setPackages("");
        STPowerAmplifier power = new STPowerAmplifier();
        power.setPackages("");
        STComparator comparator = new STComparator();
        comparator.setPackages("");
        ParametricsManager manager = ParametricsManager.getInstance();
        manager.resetParameters();
        // The list mixes one op amp with a current-sensing, a power and a comparator part, each
        // with an empty package string; with auto grade required the result is empty for every
        // kind.
        manager.setProductList(Arrays.<STProduct>asList(opAmp("A1", "", 1f), sensing, power, comparator));
        // Parts without auto-grade text are not auto grade
        manager.setUnitPriceMax(1f);
        manager.setAutograde(true);
        assertEquals(new ArrayList<String>(), numbers(manager.filter(0)));

        // Output counts 2 and 10: both parts are in the default range
        List<STProduct> videos = Arrays.<STProduct>asList(video("V1", 2), video("V2", 10));
        manager.resetParameters();
        manager.setProductList(videos);
        manager.initiateParametersDependingOnProductList(videos, 0);
        // Output counts are listed as text in numeric order, 2 before 10, where a plain string
        // sort would put 10 first.
        assertEquals(Arrays.asList("2", "10"), manager.getNbOutputList());
        assertEquals(Arrays.asList("V1", "V2"), numbers(manager.filter(0)));
    }

    /**
     * Builds an Active video amplifier priced 1 with CVBS input and no packages; only the part
     * number and output count vary.
     */
    private static STVideoAmplifier video(String partNumber, int outputs) {
        STVideoAmplifier video = new STVideoAmplifier();
        video.setPartNumber(partNumber);
        video.setMarketingStatus("Active");
        video.setPackages("");
        video.setUnitPrice(1f);
        video.setInput("CVBS");
        video.setNumberOutputs(outputs);
        return video;
    }

    /**
     * Builds an Active op amp priced 1, rated -40 to 125 and Vcc 2.7 to 5.5, so between test parts
     * only the packages and GBP differ.
     */
    private static STOperationalAmplifier opAmp(String partNumber, String packages, float gbp) {
        STOperationalAmplifier opAmp = new STOperationalAmplifier();
        opAmp.setPartNumber(partNumber);
        opAmp.setMarketingStatus("Active");
        opAmp.setPackages(packages);
        opAmp.setUnitPrice(1f);
        opAmp.setGbp(gbp);
        opAmp.setTemperatureMin(-40);
        opAmp.setTemperatureMax(125);
        opAmp.setVccMin(2.7f);
        opAmp.setVccMax(5.5f);
        return opAmp;
    }
}
