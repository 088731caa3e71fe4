package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.SchematicsTest.OP_AMP_STANDARD;
import static com.welrimex.ST_opamps.SchematicsTest.open;
import static com.welrimex.ST_opamps.SchematicsTest.red;
import static com.welrimex.ST_opamps.SchematicsTest.type;
import static com.welrimex.ST_opamps.SchematicsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.welrimex.ST_opamps.activity.SchematicDetailActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.SchematicsCalculationManager;
import com.welrimex.ST_opamps.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * The rules the schematic calculators rest on: units read from and written to the field hints,
 * empty or bad text, the saturation limits, the bounds on the gain resistors and the part
 * suggestion rules.
 */
public class SchematicsRulesTest extends AppTestCase {

    private static BigDecimal read(SchematicsCalculationManager manager, TextInputLayout field, String hint, int unit) {
        field.setHint(hint);
        return manager.calculateValueWithUnit(new BigDecimal("4.7"), field, unit);
    }

    private static String written(SchematicsCalculationManager manager, EditText text, TextInputLayout field, String value, int unit, boolean zeroAccepted) {
        manager.formatTextField(text, field, new BigDecimal(value), unit, zeroAccepted);
        return text.getText() + " " + field.getHint();
    }

    @Test
    public void unitsAreReadFromAndWrittenToTheFieldHints() {
        Activity screen = AppHost.start(SchematicDetailActivity.class,
                new Intent().putExtra(SchematicDetailActivity.SCHEMATIC_TYPE, SchematicDetailActivity.SCHEMATIC_INVERTER));
        SchematicsCalculationManager manager = SchematicsCalculationManager.getInstance(screen);
        TextInputLayout field = new TextInputLayout(screen);
        EditText text = new EditText(screen);

        String[] hints = {"Rg (pΩ)", "Rg (nΩ)", "Rg (µΩ)", "Rg (mΩ)", "Rg (Ω)", "Rg (kΩ)", "Rg (MΩ)"};
        String[] values = {"4.7E-12", "4.7E-9", "4.7E-6", "0.0047", "4.7", "4700", "4700000"};
        for (int i = 0; i < hints.length; i++) {
            assertEquals(hints[i], 0, new BigDecimal(values[i]).compareTo(read(manager, field, hints[i], Constants.RESISTANCE_FIELD)));
        }
        assertEquals(0, new BigDecimal("4.7E-9").compareTo(read(manager, field, "C1 (nF)", Constants.FARAD_FIELD)));
        assertEquals(0, new BigDecimal("4.7E-6").compareTo(read(manager, field, "Settling time (µs)", Constants.TIME_FIELD)));
        // A hint of another unit, no unit, or an unknown kind of field reads as zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(read(manager, field, "Fc (kHz)", Constants.RESISTANCE_FIELD)));
        assertEquals(0, BigDecimal.ZERO.compareTo(read(manager, field, "Gain", Constants.VOLTAGE_FIELD)));
        assertEquals(0, BigDecimal.ZERO.compareTo(read(manager, field, "Rg (kΩ)", 9)));

        // Written back with the prefix its size calls for, and the hint rewritten to match.
        text.setId(R.id.schematic_rg_field);
        assertEquals("4.7 Rg (kΩ)", written(manager, text, field, "4700", Constants.RESISTANCE_FIELD, false));
        assertEquals("5000 Rg (MΩ)", written(manager, text, field, "5E9", Constants.RESISTANCE_FIELD, false));
        assertEquals("1 Rg (nΩ)", written(manager, text, field, "0", Constants.RESISTANCE_FIELD, false));
        text.setId(R.id.schematic_cf_field);
        assertEquals("2.2 Cf (pF)", written(manager, text, field, "2.2E-12", Constants.FARAD_FIELD, true));
        text.setId(R.id.schematic_vout_field);
        assertEquals("-2 Vout (mV)", written(manager, text, field, "-0.002", Constants.VOLTAGE_FIELD, true));
        assertEquals("0 Vout (V)", written(manager, text, field, "0", Constants.VOLTAGE_FIELD, true));
        text.setId(R.id.schematic_vio_field);
        assertEquals("0 " + screen.getString(R.string.vio_hint), written(manager, text, field, "0", Constants.VOLTAGE_FIELD, true));
    }

    // Inverting amplifier: empty Vin reads as 0 V; a resistor that does not parse is ignored and
    // the previous one kept (Rg 1k, so Rf 2k gives gain -2).
    @Test
    public void emptyTextReadsAsZeroAndABadResistorIsIgnored() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_inverting);
        type(screen, R.id.schematic_vin_field, "");
        assertEquals("0 V", value(screen, R.id.schematic_vin_field));
        assertEquals("0 V", value(screen, R.id.schematic_vout_field));
        type(screen, R.id.schematic_rg_field, "abc");
        type(screen, R.id.schematic_rf_field, "2");
        assertEquals("1 kΩ", value(screen, R.id.schematic_rg_field));
        assertEquals("-2", value(screen, R.id.schematic_gain_field));
    }

    // Differential, gain 10 around V1 = 1 V: V2 1.25 puts Vout exactly on Vcc+ (2.5 V), which
    // counts as saturated; 1.249 (2.49 V) does not; 0.75 puts it on Vcc-.
    @Test
    public void outputOnARailIsSaturated() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_differential);
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.schematic_v2_field, "1.25");
        assertTrue(red(screen, R.id.schematic_vout_field) && red(screen, R.id.schematic_vccp_field));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        type(screen, R.id.schematic_v2_field, "1.249");
        assertEquals("2.49 V", value(screen, R.id.schematic_vout_field));
        assertFalse(red(screen, R.id.schematic_vout_field) || red(screen, R.id.schematic_vccp_field));
        type(screen, R.id.schematic_v2_field, "0.75");
        assertEquals("-2.5 V", value(screen, R.id.schematic_vout_field));
        assertTrue(red(screen, R.id.schematic_vout_field) && red(screen, R.id.schematic_vccn_field));
        assertEquals(screen.getString(R.string.vout_saturated_vccn), ShadowToast.getTextOfLatestToast());
    }

    // Rg starts at 1k and is halved while Rf would pass 200k: gain -500 gives 250 and 125k;
    // Vout 2.4 V from 10 mV (gain -240) gives 500 and 120k; Vout 2 V (gain -200) keeps 1k with Rf
    // exactly 200k. Non-inverting gain 1000: Rg 125, Rf 999*125 = 124.875k.
    @Test
    public void gainResistorsKeepRgAtLeast100AndRfAtMost200k() {
        Activity screen = open(OP_AMP_STANDARD, R.id.layout_schematic_inverting);
        type(screen, R.id.schematic_gain_field, "500");
        assertEquals("-500", value(screen, R.id.schematic_gain_field));
        assertEquals("250 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals("125 kΩ", value(screen, R.id.schematic_rf_field));
        type(screen, R.id.schematic_vin_field, "0.01");
        type(screen, R.id.schematic_vout_field, "2.4");
        assertEquals("500 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals("120 kΩ", value(screen, R.id.schematic_rf_field));
        type(screen, R.id.schematic_vout_field, "2");
        assertEquals("1 kΩ", value(screen, R.id.schematic_rg_field));
        assertEquals("200 kΩ", value(screen, R.id.schematic_rf_field));
        screen.finish();

        screen = open(OP_AMP_STANDARD, R.id.layout_schematic__non_inverting);
        type(screen, R.id.schematic_gain_field, "1000");
        assertEquals("125 Ω", value(screen, R.id.schematic_rg_field));
        assertEquals("124.875 kΩ", value(screen, R.id.schematic_rf_field));
    }

    // Sample catalogue: WXA101 1.2 MHz, WXA202 10 MHz (rank 8), WXA520 50 MHz (rank 1), all to
    // 5.5 V with one or two channels; WXA451 0.4 MHz to 36 V; WXA304 3 MHz, four channels.
    @Test
    public void suggestedPartNeedsMoreGbpThanTheGainAndBandwidthAsk() {
        AppHost.startApp();
        GlobalDataManager data = GlobalDataManager.getInstance();
        // GBP above 4 * |gain| * fmax: 4 MHz, then exactly 10 MHz (WXA202 no longer passes).
        assertEquals("WXA202", data.selectOpAmpForGainAndFmax(-10f, 100000f, 5f, 0).getPartNumber());
        assertEquals("WXA520", data.selectOpAmpForGainAndFmax(10f, 250000f, 5f, 0).getPartNumber());
        assertNull(data.selectOpAmpForGainAndFmax(10f, 2000000f, 5f, 0));
        // A 12 V span falls back to a part rated far above it; a channel count must match.
        assertEquals("WXA451", data.selectOpAmpForGainAndFmax(1f, 1000f, 12f, 0).getPartNumber());
        assertEquals("WXA304", data.selectOpAmpForGainAndFmax(1f, 1000f, 5f, 4).getPartNumber());
        // Filters and translation: GBP above what they ask (8 * gain * f).
        assertEquals("WXA520", data.selectOpAmpForGbpAndVcc(16000000f, 5f, GlobalDataManager.MODE_ONE_OR_TWO_CHANNELS).getPartNumber());
        // Comparators: response time below the settling time, highest rank first.
        assertEquals("WXC330", data.selectComparator(0.000001f, 5f).getPartNumber());
        assertEquals("WXC110", data.selectComparator(0.00001f, 5f).getPartNumber());
    }
}
