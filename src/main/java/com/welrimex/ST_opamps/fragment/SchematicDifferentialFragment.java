/*
 * Calculates the output voltage of an op-amp differential amplifier from two input voltages, a
 * resistor pair Rf and Rg, an input offset Vio and a reference Vref, and shows an op-amp that
 * GlobalDataManager picks for the resulting gain, maximum frequency and supply span. Each numeric
 * EditText is paired with a BigDecimal that holds the working value. Edits are debounced on a
 * per-field Timer, then parsed and scaled through SchematicsCalculationManager on the Timer
 * thread. Most watchers then run calculateVout, findSuggestedOpAmp, refreshValues and
 * checkSaturation in that order, while the supply, frequency and Vout watchers run a subset or a
 * reverse path. The last two post their view writes to the UI thread, and blockCalculation is
 * raised around those writes so the watchers do not start another round.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.SchematicsCalculationManager;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every working value is reassigned in onCreateView, so each time the view is recreated the
 * calculator restarts from the default circuit rather than from the last user entries.
 */
public class SchematicDifferentialFragment extends Fragment {
    /**
     * The hosting activity, captured in onCreateView; the Timer tasks use it to reach the
     * SchematicsCalculationManager singleton and to show toasts.
     */
    private Context mContext;

    /**
     * Each input is a trio: the EditText the user types in, the BigDecimal that the calculations
     * read, and the TextInputLayout handed to SchematicsCalculationManager whenever that value is
     * parsed or formatted.
     */
    private EditText v1Field;
    private BigDecimal v1;
    private TextInputLayout v1TextInput;

    private EditText v2Field;
    private BigDecimal v2;
    private TextInputLayout v2TextInput;

    private EditText vccpField;
    private BigDecimal vccp;
    private TextInputLayout vccpTextInput;

    private EditText vccnField;
    private BigDecimal vccn;
    private TextInputLayout vccnTextInput;

    private EditText rfField;
    private BigDecimal rf;
    private TextInputLayout rfTextInput;

    private EditText rgField;
    private BigDecimal rg;
    private TextInputLayout rgTextInput;

    private EditText vioField;
    private BigDecimal vio;
    private TextInputLayout vioTextInput;

    private EditText vrefField;
    private BigDecimal vref;
    private TextInputLayout vrefTextInput;

    /**
     * Vout is normally produced by calculateVout rather than typed; its field is disabled in
     * onCreateView.
     */
    private EditText voutField;
    private BigDecimal vout;
    private TextInputLayout voutTextInput;

    private EditText fmaxField;
    private BigDecimal fmax;
    private TextInputLayout fmaxTextInput;

    private ViewGroup suggestedProductLayout;
    private TextView suggestedProductTextview;
    /**
     * Written by findSuggestedOpAmp, which may run on a Timer thread, and read by the click
     * listener on the UI thread; null means no match, and the suggestion row is then hidden.
     */
    private STOperationalAmplifier selectedOpAmp;

    /**
     * True only while refreshValues or checkSaturation write text into the fields; all ten
     * watchers skip scheduling while it is set, so those programmatic writes do not trigger a
     * recalculation loop.
     */
    private boolean blockCalculation;

    /**
     * True between onStart and onStop; refreshValues rewrites the fields only while it holds,
     * whereas checkSaturation does not check it.
     */
    private boolean isActive;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View layoutView = inflater.inflate(R.layout.fragment_schematic_differential, container, false);

        mContext = getActivity();

        v1Field = layoutView.findViewById(R.id.schematic_v1_field);
        // The defaults form a consistent circuit: (1.2 - 1) * 10000 / 1000 = 2, with Vio and Vref
        // at 0, which matches the default Vout of 2 set below.
        v1 = new BigDecimal("1");
        v1TextInput = layoutView.findViewById(R.id.v1_text_input_layout);

        v2Field = layoutView.findViewById(R.id.schematic_v2_field);
        v2 = new BigDecimal("1.2");
        v2TextInput = layoutView.findViewById(R.id.v2_text_input_layout);

        vccpField = layoutView.findViewById(R.id.schematic_vccp_field);
        vccp = new BigDecimal("2.5");
        vccpTextInput = layoutView.findViewById(R.id.vccp_text_input_layout);

        vccnField = layoutView.findViewById(R.id.schematic_vccn_field);
        vccn = new BigDecimal("-2.5");
        vccnTextInput = layoutView.findViewById(R.id.vccn_text_input_layout);

        rfField = layoutView.findViewById(R.id.schematic_rf_field);
        rf = new BigDecimal("10000");
        rfTextInput = layoutView.findViewById(R.id.rf_text_input_layout);

        rgField = layoutView.findViewById(R.id.schematic_rg_field);
        rg = new BigDecimal("1000");
        rgTextInput = layoutView.findViewById(R.id.rg_text_input_layout);

        vioField = layoutView.findViewById(R.id.schematic_vio_field);
        vio = new BigDecimal("0");
        vioTextInput = layoutView.findViewById(R.id.vio_text_input_layout);

        vrefField = layoutView.findViewById(R.id.schematic_vref_field);
        vref = new BigDecimal("0");
        vrefTextInput = layoutView.findViewById(R.id.vref_text_input_layout);

        voutField = layoutView.findViewById(R.id.schematic_vout_field);
        // Explicit black text overrides the colour the disabled state would otherwise give,
        // keeping the computed Vout readable.
        voutField.setEnabled(false);
        voutField.setTextColor(Color.BLACK);
        vout = new BigDecimal("2");
        voutTextInput = layoutView.findViewById(R.id.vout_text_input_layout);

        fmaxField = layoutView.findViewById(R.id.schematic_fc_field);
        fmax = new BigDecimal("10000");
        fmaxTextInput = layoutView.findViewById(R.id.fcmax_text_input_layout);

        suggestedProductLayout = layoutView.findViewById(R.id.suggested_product_layout);
        suggestedProductTextview = layoutView.findViewById(R.id.suggested_product_textview);

        suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for the suggested part, passing its part number and
                // category as extras; a tap while no op-amp is suggested does nothing.
                if (selectedOpAmp != null) {
                    Intent i = new Intent(mContext, ProductDetailActivity.class);
                    i.putExtra("productPartNumber", selectedOpAmp.getPartNumber());
                    i.putExtra("productCategory", selectedOpAmp.getCategory());
                    startActivity(i);
                }
            }
        });

        // Order matters: the fields are filled before any watcher is attached, so the initial
        // setText calls schedule no calculation. findSuggestedOpAmp then runs once on the UI
        // thread with the defaults: gain 10, fmax 10000 and supply span 5.
        loadTextViews();
        setupListeners();
        findSuggestedOpAmp();

        return layoutView;
    }

    /**
     * Voltages are shown via removeDecimalZeros of their float value. Rf, Rg and Fmax are given
     * the literal text "10", "1" and "10" while the held values are 10000, 1000 and 10000. Typed
     * text reaches those values only through calculateValueWithUnit, which receives the field's
     * TextInputLayout.
     */
    private void loadTextViews() {
        v1Field.setText(Utils.removeDecimalZeros(v1.floatValue()));
        v2Field.setText(Utils.removeDecimalZeros(v2.floatValue()));
        vccpField.setText(Utils.removeDecimalZeros(vccp.floatValue()));
        vccnField.setText(Utils.removeDecimalZeros(vccn.floatValue()));
        rfField.setText("10");
        rgField.setText("1");
        vioField.setText(Utils.removeDecimalZeros(vio.floatValue()));
        vrefField.setText(Utils.removeDecimalZeros(vref.floatValue()));
        voutField.setText(Utils.removeDecimalZeros(vout.floatValue()));
        fmaxField.setText("10");
    }

    /**
     * Attaches ten watchers of the same shape. They differ only in the field kind passed to the
     * manager, in input guards, and in which follow-up steps run after the value is stored.
     */
    private void setupListeners() {
        v1Field.addTextChangedListener(new TextWatcher() {
            // Each watcher owns its own Timer, so a pending task for one field is unaffected by
            // typing in another.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    // Cancelling drops a task that has not run yet, so only the last edit made
                    // within SCHEMATICS_DELAY is processed. A cancelled Timer cannot schedule
                    // again, which is why a fresh one is created before scheduling.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's background thread, not the UI thread, which
                            // is why every view update below goes through runOnUiThread.
                            BigDecimal newValue;
                            // Empty text, or text that BigDecimal cannot parse (a lone "-" or "."
                            // while typing), becomes 0 instead of throwing out of the task.
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // The raw number is passed to the manager with the field's
                            // TextInputLayout and kind, and the returned value, not the typed one,
                            // is stored in v1.
                            v1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, v1TextInput, Constants.VOLTAGE_FIELD);

                            // Vout is recomputed first, so refreshValues writes the new Vout and
                            // checkSaturation compares it against the rails.
                            calculateVout();
                            findSuggestedOpAmp();
                            refreshValues();
                            checkSaturation();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        v2Field.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // The sign of v2 - v1 sets the sign of the differential term in
                            // calculateVout, so swapping which input is larger flips Vout.
                            v2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, v2TextInput, Constants.VOLTAGE_FIELD);
                            calculateVout();
                            findSuggestedOpAmp();
                            refreshValues();
                            checkSaturation();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vccpField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // The supply does not enter calculateVout. It changes only the span
                            // passed to op-amp selection and the rail that checkSaturation
                            // compares against, so Vout is not recomputed here.
                            vccp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccpTextInput, Constants.VOLTAGE_FIELD);
                            findSuggestedOpAmp();
                            refreshValues();
                            checkSaturation();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vccnField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // With vccp 2.5 and vccn -2.5 the span given to selection is 2.5 -
                            // (-2.5) = 5; raising vccn toward Vout can also trigger the lower-rail
                            // check.
                            vccn = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccnTextInput, Constants.VOLTAGE_FIELD);
                            findSuggestedOpAmp();
                            refreshValues();
                            checkSaturation();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        rfField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }

                            // Zero, negative, empty or unparseable input leaves rf and every
                            // displayed value unchanged. The check is made on the number as typed,
                            // before unit scaling.
                            if(newValue.floatValue() > 0) {
                                rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rfTextInput, Constants.RESISTANCE_FIELD);
                                calculateVout();
                                findSuggestedOpAmp();
                                refreshValues();
                                checkSaturation();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        rgField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // Rg is the divisor in calculateVout and findSuggestedOpAmp, and
                            // BigDecimal.divide throws ArithmeticException on zero, so only a
                            // positive entry is taken; anything else leaves the circuit as it was.
                            if(newValue.floatValue() > 0) {
                                rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rgTextInput, Constants.RESISTANCE_FIELD);
                                calculateVout();
                                findSuggestedOpAmp();
                                refreshValues();
                                checkSaturation();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vioField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // Vio enters Vout as -Vio * (1 + Rf/Rg); with the default ratio of 10,
                            // a Vio of 0.001 lowers Vout by 0.011, from 2 to 1.989.
                            vio = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vioTextInput, Constants.VOLTAGE_FIELD);
                            calculateVout();
                            findSuggestedOpAmp();
                            refreshValues();
                            checkSaturation();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vrefField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // Vref is added directly to Vout; with the defaults, a Vref of 0.5
                            // gives Vout 2.5, which equals vccp and is reported as saturated
                            // because that check is inclusive.
                            vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vrefTextInput, Constants.VOLTAGE_FIELD);
                            calculateVout();
                            findSuggestedOpAmp();
                            refreshValues();
                            checkSaturation();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        voutField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // This watcher runs the reverse calculation: from a wanted Vout it
                            // derives new Rf and Rg while keeping the input voltages.
                            vout = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, voutTextInput, Constants.VOLTAGE_FIELD);

                            // A Vout that is zero or nearly zero, including empty or unparseable
                            // text, changes nothing, since it would give a gain of zero.
                            if(Math.abs(vout.floatValue()) >= 0.000000001) {
                                // The inputs are swapped so that v2 - v1 has the same sign as
                                // Vout, which makes the gain positive. Example: v1 1.2, v2 1 and
                                // Vout 2 become v1 1 and v2 1.2, so the difference is 0.2.
                                if((vout.doubleValue() > 0 && v2.subtract(v1).doubleValue() < 0) ||
                                        (vout.doubleValue() < 0 && v2.subtract(v1).doubleValue() > 0)) {
                                    BigDecimal temp;
                                    temp = v1;
                                    v1 = v2;
                                    v2 = temp;
                                }

                                // Only v1 and v2 set the gain here; Vio and Vref do not enter.
                                // Example: Vout 2 over a difference of 0.2 gives 10.000 at scale
                                // 3.
                                BigDecimal gain = vout.divide(v2.subtract(v1), 3, BigDecimal.ROUND_HALF_UP);

                                // Rg starts at 1000 and Rf is gain times Rg; for a gain of 10 that
                                // is Rf 10000, and the loop below does not run.
                                BigDecimal rgTemp = new BigDecimal("1000");
                                BigDecimal rfTemp = gain.multiply(rgTemp);

                                // Halve or double Rg until Rf stays at most 200k and Rg at least 100
                                while(rfTemp.doubleValue() > 200000 || rgTemp.doubleValue() < 100) {
                                    // Example: a gain of 400 gives Rf 400000, so Rg is halved to
                                    // 500, making Rf exactly 200000; that is not above the limit,
                                    // so the loop stops. Each halving rounds Rg to 3 decimals.
                                    if (rfTemp.doubleValue() > 200000) {
                                        rgTemp = rgTemp.divide(new BigDecimal("2"), 3, BigDecimal.ROUND_HALF_UP);
                                    }
                                    else {
                                        rgTemp = rgTemp.multiply(new BigDecimal("2"));
                                    }
                                    rfTemp = gain.multiply(rgTemp);
                                }

                                // The derived pair replaces the current resistors, and
                                // refreshValues also writes back any swap of v1 and v2 made above.
                                rf = rfTemp;
                                rg = rgTemp;

                                refreshValues();
                                checkSaturation();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        fmaxField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;
                            if(editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                }
                                catch(NumberFormatException error) {
                                    newValue = new BigDecimal("0");
                                }
                            }
                            else {
                                newValue = new BigDecimal("0");
                            }
                            // Fmax feeds only op-amp selection, so this watcher neither recomputes
                            // Vout nor checks saturation.
                            fmax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, fmaxTextInput, Constants.HERTZ_FIELD);
                            findSuggestedOpAmp();
                            refreshValues();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });
    }

    /**
     * Vout = (v2 - v1) * Rf / Rg - Vio * (1 + Rf / Rg) + Vref, with both divisions rounded half-up
     * to 3 decimals. Defaults: 0.2 * 10000 / 1000 = 2.000, minus 0 * 11, plus 0, giving 2.000. Rg
     * must be nonzero, which the Rg watcher enforces.
     */
    private void calculateVout() {
        vout = v2.subtract(v1).multiply(rf).divide(rg, 3, BigDecimal.ROUND_HALF_UP)
                .subtract(vio.multiply(new BigDecimal("1").add(rf.divide(rg, 3, BigDecimal.ROUND_HALF_UP))))
                .add(vref);
    }

    /**
     * Writes all ten working values back into their fields, formatted by the manager, so the text
     * reflects unit scaling, derived resistors and the new Vout.
     */
    private void refreshValues() {
        if(isAdded() && getActivity() != null) {
            // The caller is usually a Timer thread, and views may only be touched on the UI
            // thread, so the writes are posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the fragment is stopped the BigDecimals are still updated by the
                    // tasks, but the fields keep their old text until a later refresh.
                    if(isActive) {
                        // formatTextField changes field text, which fires the watchers; with the
                        // flag set they return without scheduling, so the refresh does not feed
                        // back into itself.
                        blockCalculation = true;

                        SchematicsCalculationManager.getInstance(mContext).formatTextField(v1Field, v1TextInput, v1, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(v2Field, v2TextInput, v2, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vccpField, vccpTextInput, vccp, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vccnField, vccnTextInput, vccn, Constants.VOLTAGE_FIELD, true);
                        // Rf and Rg are the only fields formatted with false as the final
                        // argument.
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vioField, vioTextInput, vio, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vrefField, vrefTextInput, vref, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(fmaxField, fmaxTextInput, fmax, Constants.HERTZ_FIELD, true);

                        blockCalculation = false;

                        // The soft keyboard is hidden after each applied edit, once the debounce
                        // delay has passed without further typing.
                        closeKeyboard();
                    }
                }
            });
        }
    }

    /**
     * Flags Vout at or beyond a supply rail. The displayed Vout is replaced by the rail value,
     * while the vout BigDecimal keeps the unclamped result. Because checkSaturation is posted
     * after refreshValues, its clamp overwrites the Vout text that refreshValues just wrote.
     */
    private void checkSaturation() {
        if(isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Raised because the clamped Vout is written into the Vout field, which has a
                    // watcher attached.
                    blockCalculation = true;

                    boolean saturated = false;
                    // The comparison is on float values and is inclusive. Example: v1 1, v2 1.5
                    // and a ratio of 10 give Vout 5, which is at least 2.5, so the field shows
                    // 2.5, a toast appears and the vccp field is highlighted.
                    if (vout.floatValue() >= vccp.floatValue()) {
                        saturated = true;
                        Toast.makeText(mContext, getString(R.string.vout_saturated_vccp), Toast.LENGTH_SHORT).show();
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vccp, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccpField, true);
                    } else {
                        SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccpField, false);
                    }

                    // The lower rail is checked independently. If both checks hit, for instance
                    // when vccp is not above vccn, both toasts show and the vccn value, written
                    // last, stays in the Vout field.
                    if (vout.floatValue() <= vccn.floatValue()) {
                        saturated = true;
                        Toast.makeText(mContext, getString(R.string.vout_saturated_vccn), Toast.LENGTH_SHORT).show();
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vccn, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccnField, true);
                    } else {
                        SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccnField, false);
                    }

                    blockCalculation = false;

                    // The Vout field is highlighted when either rail was hit, and cleared
                    // otherwise.
                    SchematicsCalculationManager.getInstance(mContext).updateFieldColor(voutField, saturated);
                }
            });
        }
    }

    /**
     * The selection runs on the calling thread, a Timer thread or the UI thread from onCreateView,
     * and only the visibility change is posted to the UI thread.
     */
    private void findSuggestedOpAmp() {
        if(isAdded() && getActivity() != null) {
            // The gain Rf/Rg is kept to 15 decimals before being narrowed to a float for the
            // selection call; the defaults give 10.
            BigDecimal gain = rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP);

            // The third argument is the total supply span vccp - vccn, 5 with the defaults, not
            // either rail alone.
            selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGainAndFmax(gain.floatValue(), fmax.floatValue(), vccp.subtract(vccn).floatValue(), 0);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A match shows its part number and makes the row tappable; no match hides the
                    // row, and the click listener then has nothing to open.
                    if (selectedOpAmp != null) {
                        suggestedProductTextview.setText(selectedOpAmp.getPartNumber());
                        suggestedProductLayout.setVisibility(View.VISIBLE);
                    } else {
                        suggestedProductLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Allows refreshValues to write fields again once the fragment is visible.
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next onStart, refreshValues skips its field writes.
        isActive = false;
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus; with
     * nothing focused there is no keyboard to hide and the method returns early.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
