package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.activity.SchematicMoreActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Each schematic calculator run from the app's start (home, schematics, category, schematic):
 * values typed into its fields, the delay let pass, then the outputs, the drawing, the saturation
 * marks, the warnings and the suggested part read from the screen. Expected values are worked out
 * by hand from the schematic's formula (see the comment on each test).
 */
public class SchematicsTest extends AppTestCase {

    static final int OP_AMP_STANDARD = R.id.operational_amplifier_standard_schematics_block;
    static final int OP_AMP_APPLICATION = R.id.operational_amplifier_application_schematics_block;
    static final int COMPARATOR_STANDARD = R.id.comparator_standard_schematics_block;

    /** Home, schematics, the category block, then the schematic's row: the screen it opens. */
    static Activity open(int categoryBlock, int row) {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_schematics_button).performClick();
        Activity categories = AppHost.next(home);
        categories.findViewById(categoryBlock).performClick();
        Activity list = AppHost.next(categories);
        list.findViewById(row).performClick();
        return AppHost.next(list);
    }

    /** Types a value into a field, then lets the calculator's delay pass on its timer thread. */
    static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
        letDelayPass();
    }

    /** Types a value, then leaves the screen (back) before the calculator's delay ends. */
    static void leave(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
        AppHost.close(screen);
        letDelayPass();
    }

    /** True when another thread is still inside a calculator, i.e. a calculation never ended. */
    static boolean calculating() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().contains(".fragment.Schematic")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void letDelayPass() {
        long end = System.currentTimeMillis() + Constants.SCHEMATICS_DELAY + 700;
        while (System.currentTimeMillis() < end) {
            AppHost.idle(10);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppHost.idle(50);
    }

    /** A field's text and the unit its hint shows, e.g. "-1.5 V" for a hint "Vout (V)". */
    static String value(Activity screen, int field) {
        EditText editText = (EditText) screen.findViewById(field);
        ViewParent parent = editText.getParent();
        while (!(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        String hint = ((TextInputLayout) parent).getHint().toString();
        int unit = hint.lastIndexOf('(');
        return editText.getText() + (unit < 0 ? "" : " " + hint.substring(unit + 1, hint.length() - 1));
    }

    /** Writes the screen scrolled down to its results and suggested part. */
    static void showResults(Activity screen, String name) {
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppHost.show(screen, name);
    }

    static boolean red(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getCurrentTextColor() == Color.RED;
    }

    static String drawing(Activity screen) {
        ImageView image = (ImageView) screen.findViewById(R.id.schematic_imageview);
        return screen.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    static boolean shown(Activity screen, int view) {
        return screen.findViewById(view).isShown();
    }

    static void assertToast(Activity screen, int message, int toastsBefore) {
        assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** The suggested part shows, and tapping it opens that part's detail screen. */
    static void assertSuggestionOpens(Activity screen, int layout, int text, String partNumber) {
        assertTrue(shown(screen, layout));
        assertEquals(partNumber, ((TextView) screen.findViewById(text)).getText().toString());
        screen.findViewById(layout).performClick();
        Activity detail = AppHost.next(screen);
        assertTrue(detail instanceof ProductDetailActivity);
        AppHost.idle(200);
        assertEquals(partNumber, detail.getTitle().toString());
        assertEquals(partNumber, GlobalDataManager.getInstance().getSelectedRPN().getPartNumber());
    }

    static void assertSuggestionOpens(Activity screen, String partNumber) {
        assertSuggestionOpens(screen, R.id.suggested_product_layout, R.id.suggested_product_textview, partNumber);
    }

    // Inverting: Vout = -Vin*Rf/Rg. 0.5 V, Rg 2k, Rf 6k: gain -3, Vout -1.5 V. Asking Vout 2 V:
    // Vin turns to -0.5 V, gain 2/-0.5 = -4, Rg 1k and Rf 4k. GBP 4*4*10 kHz = 160 kHz: WXA202.
    @Test
    public void invertingAmplifier() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_inverting);
        assertEquals("inverting", drawing(screen));
        type(screen, R.id.schematic_vin_field, "0.5");
        type(screen, R.id.schematic_rg_field, "2");
        type(screen, R.id.schematic_rf_field, "6");
        assertEquals("-3", value(screen, R.id.schematic_gain_field));
        assertEquals("-1.5 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vout_field, "2");
        assertEquals("-500 mV", value(screen, R.id.schematic_vin_field));
        assertEquals("-4", value(screen, R.id.schematic_gain_field));
        assertEquals("1 kΩ", value(screen, R.id.schematic_rg_field));
        assertEquals("4 kΩ", value(screen, R.id.schematic_rf_field));
        showResults(screen, "schematic_inverting");
        assertSuggestionOpens(screen, "WXA202");
        // Gain 2000: Rg halves from 1k down to 100 Ohm, Rf = 2000*100 = 200k.
        type(screen, R.id.schematic_gain_field, "2000");
        assertEquals("100 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals("200 kΩ", value(screen, R.id.schematic_rf_field));
    }

    // Non-inverting: Vout = Vin*(1+Rf/Rg). 0.3 V, Rf 4.7k, Rg 1k: gain 5.7, Vout 1.71 V. Asking
    // Vout 1.5 V: gain 1.5/0.3 = 5, Rf 4k. Vcc+ 5 V makes the span 7.5 V: only WXA451 (to 36 V).
    @Test
    public void nonInvertingAmplifier() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic__non_inverting);
        assertEquals("non_inverting", drawing(screen));
        type(screen, R.id.schematic_vin_field, "0.3");
        type(screen, R.id.schematic_rf_field, "4.7");
        assertEquals("5.7", value(screen, R.id.schematic_gain_field));
        assertEquals("1.71 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vout_field, "1.5");
        assertEquals("5", value(screen, R.id.schematic_gain_field));
        assertEquals("4 kΩ", value(screen, R.id.schematic_rf_field));
        assertEquals("1 kΩ", value(screen, R.id.schematic_rg_field));
        type(screen, R.id.schematic_vccp_field, "5");
        showResults(screen, "schematic_non_inverting");
        assertSuggestionOpens(screen, "WXA451");
        // Gain 2000: Rg halves from 1k down to 100 Ohm, Rf = 1999*100 = 199.9k. Vin 1 mV and Vout
        // 1.9 V: gain 1900, Rf 189.9k.
        type(screen, R.id.schematic_gain_field, "2000");
        assertEquals("100 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals("199.9 kΩ", value(screen, R.id.schematic_rf_field));
        type(screen, R.id.schematic_vin_field, "1");
        type(screen, R.id.schematic_vout_field, "1.9");
        assertEquals("1900", value(screen, R.id.schematic_gain_field));
        assertEquals("189.9 kΩ", value(screen, R.id.schematic_rf_field));
        // Vref 1 mV, equal to Vin: no gain gives Vout 1 V (1000 in the field's mV); refused.
        type(screen, R.id.schematic_vref_field, "0.001");
        assertTrue(AppHost.thrown(() -> type(screen, R.id.schematic_vout_field, "1000")).isEmpty());
        assertEquals("1900", value(screen, R.id.schematic_gain_field));
    }

    // Differential: Vout = (V2-V1)*Rf/Rg - Vio*(1+Rf/Rg). V2 1.15: 0.15*10 = 1.5 V; Vio 2 mV:
    // 1.5 - 0.022 = 1.478 V; V2 1.35: 3.478 V, above Vcc+, shown as 2.5 V in red.
    @Test
    public void differentialAmplifier() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_differential);
        assertEquals("differential", drawing(screen));
        type(screen, R.id.schematic_v2_field, "1.15");
        assertEquals("1.5 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vio_field, "2");
        assertEquals("1.478 V", value(screen, R.id.schematic_vout_field));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_v2_field, "1.35");
        assertEquals("2.5 V", value(screen, R.id.schematic_vout_field));
        assertTrue(red(screen, R.id.schematic_vout_field) && red(screen, R.id.schematic_vccp_field));
        assertToast(screen, R.string.vout_saturated_vccp, toasts);
        showResults(screen, "schematic_differential");
        assertSuggestionOpens(screen, "WXA202");
    }

    // Inverting sum: Vout = -Rf*(V1/R1+V2/R2+V3/R3). 100, 200, 300 mV over 10k each: -600 mV; R2
    // 5k: -(0.1+0.4+0.3) = -800 mV. Gain from the smallest input resistor: 10k/5k = 2.
    @Test
    public void invertingSummingAmplifier() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_summing_inverting);
        assertEquals("sum_inverting", drawing(screen));
        type(screen, R.id.schematic_v1_field, "100");
        type(screen, R.id.schematic_v3_field, "300");
        assertEquals("-600 mV", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_r2_field, "5");
        assertEquals("-800 mV", value(screen, R.id.schematic_vout_field));
        showResults(screen, "schematic_sum_inverting");
        assertSuggestionOpens(screen, "WXA202");
    }

    // Non-inverting sum: Vout = (1+Rf/Rg)*mean(V). 500, 200, 200 mV: 2*0.3 = 600 mV; Rf 30k: 4*0.3
    // = 1.2 V.
    @Test
    public void nonInvertingSummingAmplifier() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_summing_non_inverting);
        assertEquals("sum_non_inverting", drawing(screen));
        type(screen, R.id.schematic_v1_field, "500");
        assertEquals("600 mV", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_rf_field, "30");
        assertEquals("1.2 V", value(screen, R.id.schematic_vout_field));
        showResults(screen, "schematic_sum_non_inverting");
        assertSuggestionOpens(screen, "WXA202");
    }

    // Sallen-Key low-pass, C1 10 nF: R2 = 1.4142/(4*pi*fc*C1), R1 = R2*(4(G-1)+2)/2, C2 =
    // 4*C1/(4(G-1)+2). Fc 2 kHz, G 10: R2 5.627k, R1 106.913k, C2 1.05 nF, and
    // 1/(2*pi*sqrt(R1*R2*C1*C2)) = 2.00 kHz. G 200: R1 2.245M, C2 50.125 pF, Rf/Rg = 199 with Rg
    // 1.25k and Rf 248.75k (Rf at most 300k). G 2000: Rg halves down to 100 Ohm, Rf 199.9k. G 1:
    // the drawing without gain resistors. G 4, C1 4.7 nF, then Fc 30 kHz: R1 =
    // 14/(4*pi*30k*1.4142*4.7n) = 5.587k, R2 = 798.145 Ohm. Leaving within the delay of a gain
    // edit throws nothing.
    @Test
    public void lowPassFilter() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_low_pass_filter);
        assertEquals("filter_low_pass_gain", drawing(screen));
        type(screen, R.id.schematic_frequency_field, "2");
        assertEquals("106.913 kΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("5.627 kΩ", value(screen, R.id.schematic_r2_field));
        assertEquals("1.05 nF", value(screen, R.id.schematic_c2_field));
        type(screen, R.id.schematic_gain_field, "200");
        assertEquals("2.245 MΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("50.125 pF", value(screen, R.id.schematic_c2_field));
        assertEquals("1.25 kΩ", value(screen, R.id.schematic_rg_field));
        assertEquals("248.75 kΩ", value(screen, R.id.schematic_rf_field));
        type(screen, R.id.schematic_gain_field, "2000");
        assertEquals("100 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals("199.9 kΩ", value(screen, R.id.schematic_rf_field));
        type(screen, R.id.schematic_gain_field, "1");
        assertEquals("filter_low_pass", drawing(screen));
        assertFalse(shown(screen, R.id.rg_text_input_layout) || shown(screen, R.id.rf_text_input_layout));
        assertEquals("5.627 kΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("20 nF", value(screen, R.id.schematic_c2_field));
        type(screen, R.id.schematic_gain_field, "4");
        type(screen, R.id.schematic_c1_field, "4.7");
        type(screen, R.id.schematic_frequency_field, "30");
        assertEquals("5.587 kΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("798.145 Ω", value(screen, R.id.schematic_r2_field));
        showResults(screen, "schematic_low_pass");
        assertSuggestionOpens(screen, "WXA202");
        assertTrue(AppHost.thrown(() -> leave(screen, R.id.schematic_gain_field, "5")).isEmpty());
    }

    // Sallen-Key high-pass, C1 10 nF: R2 = 1.4142/(4*pi*fc*C1) = 5.627k at 2 kHz, R1 = 4*R2/38 =
    // 592.3 Ohm. Fmax is kept at least 2*Fc: 1 kHz becomes 4 kHz. G 1: R1 = 2*R2, C2 = C1. C1
    // 4.7 nF, then Fc 20 kHz: R2 = 1.4142/(4*pi*20k*4.7n) = 1.197k, R1 2.394k.
    @Test
    public void highPassFilter() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_high_pass_filter);
        assertEquals("filter_high_pass_gain", drawing(screen));
        type(screen, R.id.schematic_frequency_field, "2");
        assertEquals("592.308 Ω", value(screen, R.id.schematic_r1_field));
        assertEquals("5.627 kΩ", value(screen, R.id.schematic_r2_field));
        type(screen, R.id.schematic_fc_field, "1");
        assertEquals("4 kHz", value(screen, R.id.schematic_fc_field));
        type(screen, R.id.schematic_gain_field, "1");
        assertEquals("filter_high_pass", drawing(screen));
        assertEquals("11.254 kΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("10 nF", value(screen, R.id.schematic_c2_field));
        type(screen, R.id.schematic_c1_field, "4.7");
        type(screen, R.id.schematic_frequency_field, "20");
        assertEquals("1.197 kΩ", value(screen, R.id.schematic_r2_field));
        assertEquals("2.394 kΩ", value(screen, R.id.schematic_r1_field));
        showResults(screen, "schematic_high_pass");
        assertSuggestionOpens(screen, "WXA202");
    }

    // Inverting comparator, R1 to Vcc, R2 to ground, R3 from the output. Vth+ 3, Vth- 2, Vcc 5:
    // R1 = R2 = 50k with R3 100k (output high: 5*50/(50+33.3) = 3 V; low: 5*33.3/83.3 = 2 V).
    // A Vcc at or below Vth+ is refused as Vth+ above Vcc is. Settling time 10 us admits WXC110
    // (8 us), which outranks WXC330.
    @Test
    public void invertingComparator() {
        Activity screen = open(COMPARATOR_STANDARD, R.id.layout_schematic_inverting_comparator);
        assertEquals("comparator_inverting", drawing(screen));
        type(screen, R.id.schematic_vth_plus_field, "3");
        type(screen, R.id.schematic_vth_minus_field, "2");
        assertEquals("50 kΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("50 kΩ", value(screen, R.id.schematic_r2_field));
        assertEquals("100 kΩ", value(screen, R.id.schematic_r3_field));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_vth_plus_field, "1.5");
        assertToast(screen, R.string.vthp_lower_than_vthm, toasts);
        assertEquals("3 V", value(screen, R.id.schematic_vth_plus_field));
        toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_vcc_field, "2.5");
        assertToast(screen, R.string.vthp_bigge_than_vcc, toasts);
        assertEquals("5 V", value(screen, R.id.schematic_vcc_field));
        assertEquals("50 kΩ", value(screen, R.id.schematic_r2_field));
        type(screen, R.id.schematic_settling_time_field, "10");
        showResults(screen, "schematic_comparator_inverting");
        assertSuggestionOpens(screen, "WXC110");
    }

    // Non-inverting comparator: Vth+ - Vth- = Vcc*R1/R2 and Vth+ = Vref*(1+R1/R2). 3 V, 2 V, 5 V:
    // R1 = 100k/5 = 20k, Vref = 3/1.2 = 2.5 V. Vcc 5 mV typed, then back within the delay (no check
    // then): R1 = 1/0.005 x R2 takes R2 halved to 50k for 10M, and the calculation ends.
    @Test
    public void nonInvertingComparator() {
        Activity screen = open(COMPARATOR_STANDARD, R.id.layout_schematic_non_inverting_comparator);
        assertEquals("comparator_non_inverting", drawing(screen));
        type(screen, R.id.schematic_vth_plus_field, "3");
        type(screen, R.id.schematic_vth_minus_field, "2");
        assertEquals("20 kΩ", value(screen, R.id.schematic_r1_field));
        assertEquals("2.5 V", value(screen, R.id.schematic_vref_field));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_vth_plus_field, "6");
        assertToast(screen, R.string.vthp_bigge_than_vcc, toasts);
        showResults(screen, "schematic_comparator_non_inverting");
        assertSuggestionOpens(screen, "WXC330");
        leave(screen, R.id.schematic_vcc_field, "0.005");
        assertFalse(calculating());
    }

    // Instrumentation: first stage 1+R5/Rg on each side, then R2/R1 = 10/11. V1 2.5, V2 2.55, Rg
    // 1k: 0.05*11*10/11 + 2.5 = 3.455 V; Rg 500: 0.05*21*10/11 + 2.5 = 4.364 V; V2 2.7: the first
    // stage clips at the rails and Vout reaches Vcc+ (5 V). Four channels: WXA304.
    @Test
    public void instrumentationAmplifier() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_instrumentation);
        assertEquals("instrumentation", drawing(screen));
        type(screen, R.id.schematic_v2_field, "2.55");
        assertEquals("3.455 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_rg_field, "0.5");
        assertEquals("4.364 V", value(screen, R.id.schematic_vout_field));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_v2_field, "2.7");
        assertEquals("5 V", value(screen, R.id.schematic_vout_field));
        assertToast(screen, R.string.vout_saturated_equals_vccp, toasts);
        showResults(screen, "schematic_instrumentation");
        assertSuggestionOpens(screen, "WXA304");
    }

    // Electrochemical, two electrodes: Rt = (Vcc-0.3-Vref)/Imax. Imax 2 uA: 2.35M, Vout = Rt*I:
    // 2.35 V at 1 uA; Vref 0.6 V: Rt 2.05M, Vout still at I: 2.65 V; Imax 0.1 uA: 41M, above 22M. Galvanic: Rg 100, Rf = Rg*(4.7/(RL*Imax)-1)
    // = 46.9k; RL 200: 23.4k, Vout = (RL*I-Vio)*(1+Rf/Rg) = (0.02-0.00015)*235 = 4.665 V. Vio 1 mV
    // admits WXA451 again, whose 150 uV replaces it, and Vout stays 4.665 V.
    @Test
    public void electrochemicalSensor() {
        Activity screen = open(OP_AMP_APPLICATION, R.id.layout_schematic_electrochemical_sensor);
        assertEquals("electrochemical_2electrode", drawing(screen));
        type(screen, R.id.max_current_field, "2");
        type(screen, R.id.schematic_intensity_field, "1");
        assertEquals("2.35 MΩ", value(screen, R.id.schematic_rt_field));
        assertEquals("2.35 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vref_field, "0.6");
        assertEquals("2.05 MΩ", value(screen, R.id.schematic_rt_field));
        assertEquals("2.65 V", value(screen, R.id.schematic_vout_field));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.max_current_field, "0.1");
        assertEquals("41 MΩ", value(screen, R.id.schematic_rt_field));
        assertToast(screen, R.string.rt_resistor_value_recommandation, toasts);
        Spinner configuration = (Spinner) screen.findViewById(R.id.configuration_spinner);
        configuration.setSelection(1);
        AppHost.idle(100);
        assertEquals("electrochemical_3electrode", drawing(screen));
        assertEquals("4.7 MΩ", value(screen, R.id.schematic_rt_field));
        configuration.setSelection(2);
        AppHost.idle(100);
        assertEquals("electrochemical_galvanic", drawing(screen));
        assertEquals("46.9 kΩ", value(screen, R.id.schematic_rf_field));
        type(screen, R.id.schematic_rl_field, "200");
        assertEquals("23.4 kΩ", value(screen, R.id.schematic_rf_field));
        assertEquals("4.665 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vio_field, "1000");
        assertEquals("150 µV", value(screen, R.id.schematic_vio_field));
        assertEquals("4.665 V", value(screen, R.id.schematic_vout_field));
        showResults(screen, "schematic_electrochemical");
        assertSuggestionOpens(screen, "WXA451");
    }

    // Input translation: the line through (100 mV, 300 mV) and (200 mV, 0.1 V) is Vout = -2*Vin +
    // 0.5: inverting, Rf 20k, Rg = 20k/2 = 10k, Vref = 0.5/(1+2) = 166.667 mV. GBP 8*2*1 MHz = 16 MHz:
    // only WXA520 (50 MHz). Vout max 375 mV makes the slope 0.75: refused, the values stay.
    @Test
    public void inputVoltageTranslation() {
        Activity screen = open(OP_AMP_APPLICATION, R.id.layout_schematic_input_voltage);
        assertEquals("24", value(screen, R.id.schematic_gain_field));
        type(screen, R.id.schematic_vout_max_field, "0.1");
        assertEquals("-2", value(screen, R.id.schematic_gain_field));
        assertEquals("10 kΩ", value(screen, R.id.schematic_rg_field));
        assertEquals("166.667 mV", value(screen, R.id.schematic_vref_field));
        assertEquals("inverting_high_impedance", drawing(screen));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_vout_max_field, "375");
        assertToast(screen, R.string.gain_must_be_negative, toasts);
        assertEquals("-2", value(screen, R.id.schematic_gain_field));
        assertEquals("10 kΩ", value(screen, R.id.schematic_rg_field));
        assertEquals("166.667 mV", value(screen, R.id.schematic_vref_field));
        type(screen, R.id.schematic_vout_max_field, "100");
        screen.findViewById(R.id.highImpedanceNoRadio).performClick();
        AppHost.idle(500);
        assertEquals("inverting", drawing(screen));
        toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_vout_min_field, "6000");
        assertToast(screen, R.string.vout_min_greater_than_vccp, toasts);
        type(screen, R.id.schematic_bandwidth_field, "1000");
        showResults(screen, "schematic_input_translation");
        assertSuggestionOpens(screen, "WXA520");
        // Both outputs at 100 mV: slope and gain 0, which no inverting stage gives; the values stay.
        assertTrue(AppHost.thrown(() -> type(screen, R.id.schematic_vout_min_field, "100")).isEmpty());
        assertEquals("-2", value(screen, R.id.schematic_gain_field));
        assertEquals("10 kΩ", value(screen, R.id.schematic_rg_field));
        // Leaving within the delay: the calculation runs with no screen to show it on.
        assertTrue(AppHost.thrown(() -> leave(screen, R.id.schematic_vout_max_field, "50")).isEmpty());
    }

    // Low-side sensing: Rshunt = 1% of 12 V / Imax = 60 mOhm at 2 A, gain = 4.8/(0.06*2) = 40, Rg =
    // 22k/40 = 550, power 0.06*4 = 0.24 W. Vio 5 mV admits WXA202, whose 1.5 mV then sets Vout =
    // 4.8 - 0.0015*41 = 4.739 V. Vcc 0.2 V (0.2 V above Vref) would make the gain zero: ignored, and
    // Imax 4 A then gives Rshunt 30 mOhm at Vcc 5 V.
    @Test
    public void lowSideCurrentSensing() {
        Activity screen = open(OP_AMP_APPLICATION, R.id.layout_schematic_low_side_current_sensing);
        assertEquals("low_side_current_sensing", drawing(screen));
        type(screen, R.id.schematic_imax_field, "2");
        assertEquals("60 mΩ", value(screen, R.id.schematic_rshunt_field));
        assertEquals("40", value(screen, R.id.schematic_gain_field));
        assertEquals("550 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals(screen.getString(R.string.low_side_current_sensing_calculation_result, "0.24"),
                ((TextView) screen.findViewById(R.id.calculation_result_text)).getText().toString());
        assertFalse(shown(screen, R.id.suggested_product_layout));
        type(screen, R.id.schematic_vio_field, "5");
        assertEquals("1.5 mV", value(screen, R.id.schematic_vio_field));
        assertEquals("4.739 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vcc_field, "0.2");
        type(screen, R.id.schematic_imax_field, "4");
        assertEquals("5 V", value(screen, R.id.schematic_vcc_field));
        assertEquals("30 mΩ", value(screen, R.id.schematic_rshunt_field));
        showResults(screen, "schematic_low_side");
        assertSuggestionOpens(screen, "WXA202");
    }

    // Photodiode: Rf = (Vcc-0.3-Vref)/Imax with Vref 0.1 V when Imin*Rf < 0.1 V: Vcc 5 gives 46M
    // (case 1), Vout = 100 nA*46M + 0.1 = 4.7 V. Imax 10 nA would need 470M: Rf 10M and a second
    // stage of gain 4.4/0.09 = 48.89, Rg2 = 10k/47.89 = 208.8 Ohm (case 4); I 5 nA: 2.256 V. Vcc
    // 0.3 V would leave Rf negative: ignored. An Imin above Imax typed just before the screen
    // closes crashes nothing.
    @Test
    public void photodiode() {
        Activity screen = open(OP_AMP_APPLICATION, R.id.layout_schematic_photodiode);
        assertEquals("photodiode_case_1", drawing(screen));
        type(screen, R.id.schematic_vcc_field, "5");
        assertEquals("46 MΩ", value(screen, R.id.schematic_rf_field));
        assertEquals("4.7 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_vcc_field, "0.3");
        type(screen, R.id.max_current_field, "10");
        type(screen, R.id.schematic_intensity_field, "5");
        assertEquals("photodiode_case_4", drawing(screen));
        assertEquals("10 MΩ", value(screen, R.id.schematic_rf_field));
        assertEquals("208.817 Ω", value(screen, R.id.schematic_rg2_field));
        assertEquals("2.256 V", value(screen, R.id.schematic_vout_field));
        assertEquals("5 V", value(screen, R.id.schematic_vcc_field));
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.min_current_field, "20");
        assertToast(screen, R.string.imin_must_be_inferior_to_imax, toasts);
        assertEquals("1 nA", value(screen, R.id.min_current_field));
        screen.findViewById(R.id.vref_equals_gnd_button).performClick();
        AppHost.idle(500);
        assertEquals("photodiode_case_3", drawing(screen));
        showResults(screen, "schematic_photodiode");
        assertSuggestionOpens(screen, "WXA451");
        assertTrue(AppHost.thrown(() -> leave(screen, R.id.min_current_field, "20")).isEmpty());
    }

    @Test
    public void moreSchematicsListsTitlesAndOpensTheUrl() {
        Activity screen = open(OP_AMP_APPLICATION, R.id.layout_schematic_more);
        assertTrue(screen instanceof SchematicMoreActivity);
        AppHost.idle(200);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.schematics_more_recyclerview);
        assertEquals(3, list.getChildCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.schematic_more_item);
        assertEquals("Window comparator", first.getText().toString());
        AppHost.show(screen, "schematic_more");
        first.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8765/schematics/window_comparator.html", intent.getDataString());

        // Closed and opened again, then the table is emptied: the open list shows no row and the
        // closed one is no longer updated
        AppHost.close(screen);
        Activity again = AppHost.start(SchematicMoreActivity.class, new Intent(screen, SchematicMoreActivity.class));
        AppHost.idle(200);
        FirebaseDatabase.getInstance().getReference("schematicMore").setValue(null);
        AppHost.idle(200);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.schematics_more_recyclerview)).getChildCount());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
