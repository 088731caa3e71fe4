/*
 * Computes the resistor network of a comparator with hysteresis from the upper and lower
 * thresholds and the supply voltage, and suggests a comparator part from the supply voltage and a
 * settling time. A fragment argument picks the inverting or the non-inverting layout. Each
 * editable field has a debounced text watcher. On a Timer thread the watcher parses the text,
 * applies the field's unit, validates the value with checkVoltage, recalculates the resistors and
 * then calls refreshValues. All view updates are posted to the UI thread. The blockCalculation
 * flag stops rewritten text from starting the watchers again, and isActive, true between onStart
 * and onStop, gates validation and refreshing.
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

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.SchematicsCalculationManager;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The stored BigDecimal values, not the field texts, hold the state that the calculations use and
 * that refreshValues writes back into the fields.
 */
public class SchematicComparatorInvertingOrNotFragment extends Fragment {
    /**
     * Argument key for the layout choice, written by newInstance and read in onCreateView.
     */
    private final static String IS_INVERTING_KEY = "inverting";

    private Context mContext;

    private EditText vthPlusField;
    /**
     * Values are kept in base units, as the defaults 4, 300000 and 0.000001 show. Each EditText is
     * paired with the TextInputLayout that is passed to the unit conversion and formatting calls.
     */
    private BigDecimal vthPlus;
    private TextInputLayout vthPlusTextInput;
    private EditText vthMinusField;
    private BigDecimal vthMinus;
    private TextInputLayout vthMinusTextInput;
    private EditText vccField;
    private BigDecimal vcc;
    private TextInputLayout vccTextInput;
    private EditText vrefField;
    private BigDecimal vref;
    private TextInputLayout vrefTextInput;
    private EditText r1Field;
    private BigDecimal r1;
    private TextInputLayout r1TextInput;
    private EditText r2Field;
    private BigDecimal r2;
    private TextInputLayout r2TextInput;
    private EditText r3Field;
    private BigDecimal r3;
    private TextInputLayout r3TextInput;
    private EditText settlingTimeField;
    private BigDecimal settlingTime;
    private TextInputLayout settlingTimeInput;

    private ViewGroup suggestedProductLayout;
    private TextView suggestedProductTextview;
    /**
     * Last comparator chosen by findComparator; null when none is returned, which hides the
     * suggestion and makes a click on it do nothing.
     */
    private STComparator selectedComparator;

    /**
     * Chooses the formulas in calculateResistance, and which of the Vref and R3 rows is hidden.
     */
    private boolean isInverting;
    /**
     * While false, checkVoltage accepts any value without a message and refreshValues leaves the
     * fields as they are.
     */
    private boolean isActive;
    /**
     * True only while refreshValues rewrites the fields, so the afterTextChanged calls caused by
     * those writes schedule no new calculation.
     */
    private boolean blockCalculation;


    /**
     * Stores the layout choice in the argument bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static SchematicComparatorInvertingOrNotFragment newInstance(boolean isInverting) {
        Bundle args = new Bundle();
        SchematicComparatorInvertingOrNotFragment fragment = new SchematicComparatorInvertingOrNotFragment();
        args.putBoolean(IS_INVERTING_KEY, isInverting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_schematic_comparator_inverting_or_not, container, false);
        mContext = getActivity();

        // Relies on the fragment having been built through newInstance; otherwise getArguments()
        // returns null.
        isInverting = getArguments().getBoolean(IS_INVERTING_KEY);

        vthPlusField = fragment.findViewById(R.id.schematic_vth_plus_field);
        // The defaults 4 V, 1 V and 5 V are the inputs of the worked examples in
        // calculateResistance. Those examples give exactly the R1, R2, R3 and Vref defaults set
        // below, so the first screen is consistent without running the calculation.
        vthPlus = new BigDecimal("4");
        vthPlusTextInput = fragment.findViewById(R.id.vth_plus_text_input_layout);

        vthMinusField = fragment.findViewById(R.id.schematic_vth_minus_field);
        vthMinus = new BigDecimal("1");
        vthMinusTextInput = fragment.findViewById(R.id.vth_minus_text_input_layout);

        vccField = fragment.findViewById(R.id.schematic_vcc_field);
        vcc = new BigDecimal("5");
        vccTextInput = fragment.findViewById(R.id.vcc_text_input_layout);

        vrefField = fragment.findViewById(R.id.schematic_vref_field);
        // Vref and the resistors are outputs: they are disabled, have no watcher, and are drawn in
        // black instead of the disabled colour.
        vrefField.setEnabled(false);
        vrefField.setTextColor(Color.BLACK);
        vref = new BigDecimal("2.5");
        vrefTextInput = fragment.findViewById(R.id.vref_text_input_layout);
        // The inverting layout has no Vref row and the non-inverting layout has no R3 row.
        if (isInverting) {
            vrefTextInput.setVisibility(View.GONE);
        }

        r1Field = fragment.findViewById(R.id.schematic_r1_field);
        r1Field.setEnabled(false);
        r1Field.setTextColor(Color.BLACK);
        if (isInverting) {
            r1 = new BigDecimal("300000");
        } else {
            r1 = new BigDecimal("60000");
        }
        r1TextInput = fragment.findViewById(R.id.r1_text_input_layout);

        r2Field = fragment.findViewById(R.id.schematic_r2_field);
        r2Field.setEnabled(false);
        r2Field.setTextColor(Color.BLACK);
        if (isInverting) {
            r2 = new BigDecimal("300000");
        } else {
            r2 = new BigDecimal("100000");
        }
        r2TextInput = fragment.findViewById(R.id.r2_text_input_layout);

        r3Field = fragment.findViewById(R.id.schematic_r3_field);
        r3Field.setEnabled(false);
        r3Field.setTextColor(Color.BLACK);
        r3 = new BigDecimal("100000");
        r3TextInput = fragment.findViewById(R.id.r3_text_input_layout);
        if (!isInverting) {
            r3TextInput.setVisibility(View.GONE);
        }

        settlingTimeField = fragment.findViewById(R.id.schematic_settling_time_field);
        settlingTime = new BigDecimal("0.000001");
        settlingTimeInput = fragment.findViewById(R.id.settling_time_text_input_layout);

        // product suggestion
        suggestedProductLayout = fragment.findViewById(R.id.suggested_product_layout);
        suggestedProductTextview = fragment.findViewById(R.id.suggested_product_textview);
        // Opens the product details of the suggested comparator, passing its part number and
        // category as extras; a click with no selection does nothing.
        suggestedProductLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedComparator != null) {
                            Intent productDetailIntent = new Intent(mContext, ProductDetailActivity.class);
                            productDetailIntent.putExtra("productPartNumber", selectedComparator.getPartNumber());
                            productDetailIntent.putExtra("productCategory", selectedComparator.getCategory());
                            startActivity(productDetailIntent);
                        }
                    }
                }
        );

        // Display default value
        loadTextViews();

        // Setup listener
        setupListeners();

        // Get suitable comparator
        findComparator();

        return fragment;
    }

    /**
     * Called from onCreateView before setupListeners, so these setText calls reach no watcher and
     * start no calculation.
     */
    private void loadTextViews() {
        vthPlusField.setText(Utils.removeDecimalZeros(vthPlus.floatValue()));
        vthMinusField.setText(Utils.removeDecimalZeros(vthMinus.floatValue()));
        vccField.setText(Utils.removeDecimalZeros(vcc.floatValue()));
        vrefField.setText(Utils.removeDecimalZeros(vref.floatValue()));
        // These texts are the defaults written with a unit prefix (1 for 0.000001 s, 300 for
        // 300000 ohm), not converted from the stored values.
        settlingTimeField.setText("1");
        if (isInverting) {
            r1Field.setText("300");
            r2Field.setText("300");
        } else {
            r1Field.setText("60");
            r2Field.setText("100");
        }
        r3Field.setText("100");
    }

    /**
     * Attaches one watcher to each of the four input fields, all following the same pattern. Vth+,
     * Vth- and Vcc recalculate the resistors; Vcc and settling time run the comparator choice
     * again.
     */
    private void setupListeners() {

        // vth plus field
        vthPlusField.addTextChangedListener(new TextWatcher() {
            // Each watcher owns its own Timer. A cancelled Timer cannot schedule again, so every
            // edit replaces it with a new one.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    // Cancelling the pending task before scheduling restarts the delay. Typing 4
                    // then 4.5 within Constants.SCHEMATICS_DELAY therefore runs one calculation,
                    // using the last text only.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal valueTyped = new BigDecimal("0");
                                    // Empty or unparsable text becomes 0. A zero or negative value
                                    // is then ignored without a message, so the old value and the
                                    // field text stay until the next edit.
                                    if (editable.length() > 0) {
                                        try {
                                            valueTyped = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            // invalid input counts as zero
                                        }
                                    }
                                    if (valueTyped.floatValue() > 0) {
                                        // Combines the typed number with the unit state of
                                        // vthPlusTextInput to give the value that is checked and
                                        // stored below.
                                        BigDecimal newVthPlusValue = SchematicsCalculationManager.getInstance(mContext)
                                                .calculateValueWithUnit(
                                                        valueTyped,
                                                        vthPlusTextInput,
                                                        Constants.VOLTAGE_FIELD);
                                        // checkVoltage returns true for an invalid value. The
                                        // candidate is checked against the current Vth- and Vcc,
                                        // and only a passing value is stored and passed to
                                        // calculateResistance.
                                        boolean invalidVoltage = checkVoltage(newVthPlusValue, vthMinus, vcc);
                                        if (!invalidVoltage) {
                                            vthPlus = newVthPlusValue;
                                            calculateResistance();
                                        }
                                        // Runs even when the value is rejected, so the field is
                                        // rewritten with the Vth+ actually in use.
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY);
                }

            }
        });

        // vth minus field
        vthMinusField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal valueTyped = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            valueTyped = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            // invalid input counts as zero
                                        }
                                    }
                                    if (valueTyped.floatValue() > 0) {
                                        BigDecimal newVthMinusValue = SchematicsCalculationManager.getInstance(mContext)
                                                .calculateValueWithUnit(
                                                        valueTyped,
                                                        vthMinusTextInput,
                                                        Constants.VOLTAGE_FIELD);
                                        // Same flow as Vth+, checking the candidate Vth- against
                                        // the stored Vth+ and Vcc. Vth- plays no part in the
                                        // comparator choice, so findComparator is not called.
                                        boolean invalidVoltage = checkVoltage(vthPlus, newVthMinusValue, vcc);
                                        if (!invalidVoltage) {
                                            vthMinus = newVthMinusValue;
                                            calculateResistance();
                                        }
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY);
                }

            }
        });

        // vcc field
        vccField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal valueTyped = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            valueTyped = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            // invalid input counts as zero
                                        }
                                    }
                                    if (valueTyped.floatValue() > 0) {
                                        // Vcc feeds both the resistor math and the comparator
                                        // choice, so both are redone. Same rule as Vth+: a
                                        // rejected Vcc keeps the old value.
                                        BigDecimal newVcc = SchematicsCalculationManager.getInstance(mContext)
                                                .calculateValueWithUnit(
                                                        valueTyped,
                                                        vccTextInput,
                                                        Constants.VOLTAGE_FIELD);
                                        if (!checkVoltage(vthPlus, vthMinus, newVcc)) {
                                            vcc = newVcc;
                                            calculateResistance();
                                            findComparator();
                                        }
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY);
                }

            }
        });

        // settling time field
        settlingTimeField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal valueTyped = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            valueTyped = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            // invalid input counts as zero
                                        }
                                    }
                                    // Settling time has no positive-value guard, so empty or
                                    // invalid text is passed on as 0. It affects only the
                                    // comparator choice, so no voltage check runs and no resistor
                                    // is recalculated.
                                    settlingTime = SchematicsCalculationManager.getInstance(mContext)
                                            .calculateValueWithUnit(
                                                    valueTyped,
                                                    settlingTimeInput,
                                                    Constants.TIME_FIELD);
                                    findComparator();
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY);
                }

            }
        });
    }

    /**
     * Asks GlobalDataManager for a comparator given the settling time and Vcc as floats, stores
     * the result, and shows or hides the suggestion. It is called on the UI thread from
     * onCreateView and on Timer threads from the Vcc and settling time watchers. When the fragment
     * is not added, nothing changes and the previous selection stays.
     */
    private void findComparator() {
        if (isAdded() && getActivity() != null) {
            selectedComparator = GlobalDataManager.getInstance().selectComparator(
                    settlingTime.floatValue(),
                    vcc.floatValue());
            // The posted Runnable reads selectedComparator when it runs, not when it is posted.
            getActivity().runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (selectedComparator != null) {
                                suggestedProductTextview.setText(selectedComparator.getPartNumber());
                                suggestedProductLayout.setVisibility(View.VISIBLE);
                            } else {
                                suggestedProductLayout.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        }
    }


    /**
     * Recomputes R1, R2 and R3 (inverting) or R1, R2 and Vref (non-inverting) from the stored
     * Vth+, Vth- and Vcc. Every quotient is kept at 15 decimal places with half-up rounding. The
     * watchers call it only after checkVoltage has accepted the new value.
     */
    private void calculateResistance() {
        if (isInverting) {
            // vthMinusRatio = (Vcc - Vth-)/Vth- and vthPlusRatio = (Vcc - Vth+)/Vth+. divide
            // throws ArithmeticException when Vth-, Vth+ or vthPlusRatio is zero, which happens
            // when Vth+ equals Vcc.
            BigDecimal vthMinusRatio = vcc.subtract(vthMinus).divide(vthMinus, 15, BigDecimal.ROUND_HALF_UP);
            BigDecimal vthPlusRatio = vcc.subtract(vthPlus).divide(vthPlus, 15, BigDecimal.ROUND_HALF_UP);

            // Starts from the current R3, not from 100 kOhm. The loop below only lowers R3, so R3
            // keeps any halving from earlier calculations.
            BigDecimal rtmpR3 = r3;
            // R1 = (vthMinusRatio - vthPlusRatio) x R3 / (1 + vthPlusRatio), and R2 = (R1
            // parallel R3) / vthPlusRatio. With 4 V, 1 V and 5 V, vthMinusRatio = 4 and
            // vthPlusRatio = 0.25, so R1 = 3.75 x 100000 / 1.25 = 300000 and R2 = 75000 / 0.25 =
            // 300000.
            BigDecimal rtmpR1 = vthMinusRatio.subtract(vthPlusRatio).multiply(rtmpR3).divide(new BigDecimal("1").add(vthPlusRatio), 15, BigDecimal.ROUND_HALF_UP);
            BigDecimal rtmpR2 = rtmpR1.multiply(rtmpR3).divide(rtmpR1.add(rtmpR3), 15, BigDecimal.ROUND_HALF_UP).divide(vthPlusRatio, 15, BigDecimal.ROUND_HALF_UP);

            // halve R3 until R1 and R2 stay at or below 10 MOhm
            while (rtmpR1.doubleValue() > 10000000 || rtmpR2.doubleValue() > 10000000) {
                rtmpR3 = rtmpR3.divide(new BigDecimal("2"), 15, BigDecimal.ROUND_HALF_UP);
                rtmpR1 = vthMinusRatio.subtract(vthPlusRatio).multiply(rtmpR3).divide(new BigDecimal("1").add(vthPlusRatio), 15, BigDecimal.ROUND_HALF_UP);
                rtmpR2 = rtmpR1.multiply(rtmpR3).divide(rtmpR1.add(rtmpR3), 15, BigDecimal.ROUND_HALF_UP).divide(vthPlusRatio, 15, BigDecimal.ROUND_HALF_UP);
            }


            r1 = rtmpR1;
            r2 = rtmpR2;
            // R3 is written back because the loop may have lowered it.
            r3 = rtmpR3;

        } else {
            // R2 starts at 100 kOhm. R1 = (Vth+ - Vth-)/Vcc x R2 and Vref = Vth+/(1 + R1/R2). With
            // 4 V, 1 V and 5 V, R1 = 0.6 x 100000 = 60000 and Vref = 4/1.6 = 2.5.
            BigDecimal rtmpR2 = new BigDecimal(Double.valueOf(100000));
            BigDecimal rtmpR1 = vthPlus.subtract(vthMinus).divide(vcc, 15, BigDecimal.ROUND_HALF_UP).multiply(rtmpR2);
            BigDecimal rtmpVref = vthPlus.divide(new BigDecimal("1").add(rtmpR1.divide(rtmpR2, 15, BigDecimal.ROUND_HALF_UP)), 15, BigDecimal.ROUND_HALF_UP);

            // halve R2 until R1, which is proportional to it, stays at or below 10 MOhm
            while (rtmpR1.doubleValue() > 10000000 || rtmpR2.doubleValue() > 10000000) {
                // For values accepted by checkVoltage, Vth+ is below Vcc and Vth- is above zero,
                // so R1 stays below the 100 kOhm R2 and this loop does not run. It runs only when
                // (Vth+ - Vth-)/Vcc exceeds 100. Halving R2 then halves R1 too, and Vref stays the
                // same because R1/R2 does not change.
                rtmpR2 = rtmpR2.divide(new BigDecimal("2"), 15, BigDecimal.ROUND_HALF_UP);
                rtmpR1 = vthPlus.subtract(vthMinus).divide(vcc, 15, BigDecimal.ROUND_HALF_UP).multiply(rtmpR2);
                rtmpVref = vthPlus.divide(new BigDecimal("1").add(rtmpR1.divide(rtmpR2, 15, BigDecimal.ROUND_HALF_UP)), 20, BigDecimal.ROUND_HALF_UP);
            }

            // R3 is left as it was; its row is hidden in this layout.
            r1 = rtmpR1;
            r2 = rtmpR2;
            vref = rtmpVref;
        }

    }

    /**
     * Returns true when the candidates break a rule: Vth+ above Vth-, Vth+ below Vcc, and Vth-
     * above zero. All broken rules are joined with newlines into one short Toast; for example, 6
     * V, 1 V and 5 V breaks only the Vcc rule. When the fragment is not added or not started, it
     * checks nothing and returns false.
     */
    private boolean checkVoltage(BigDecimal newVthPlus, BigDecimal newVthMinus, BigDecimal newVcc) {
        boolean invalidVoltage = false;
        if (isAdded() && isActive) {
            String invalidVoltageSetting = "";
            if (newVthPlus.doubleValue() <= newVthMinus.doubleValue()) {
                invalidVoltageSetting += getString(R.string.vthp_lower_than_vthm);
                invalidVoltage = true;
            }
            if (newVthPlus.doubleValue() >= newVcc.doubleValue()) {
                if (invalidVoltageSetting.length() > 0) {
                    invalidVoltageSetting += "\n";
                }
                invalidVoltageSetting += getString(R.string.vthp_bigge_than_vcc);
                invalidVoltage = true;

            }

            if (newVthMinus.doubleValue() <= 0) {
                if (invalidVoltageSetting.length() > 0) {
                    invalidVoltageSetting += "\n";
                }
                invalidVoltageSetting += getString(R.string.vthn_must_be_bigger_than_zero);
                invalidVoltage = true;
            }

            // The Toast is posted to the UI thread because this method runs on the watchers' Timer
            // threads.
            if (invalidVoltageSetting.length() > 0 && getActivity() != null) {
                final String errorMessageFinal = invalidVoltageSetting;
                getActivity().runOnUiThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, errorMessageFinal, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }
        }
        return invalidVoltage;
    }


    /**
     * Rewrites every field from the stored values on the UI thread, each with its unit kind
     * (voltage, resistance or time).
     */
    private void refreshValues() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            // isActive is checked again when the Runnable runs, because the
                            // fragment may have stopped since it was posted.
                            if (isActive) {
                                // Each field write fires its watcher, and this flag makes that
                                // watcher ignore it. It is cleared only after all eight fields are
                                // written and the keyboard is handled.
                                blockCalculation = true;
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        vthPlusField,
                                        vthPlusTextInput,
                                        vthPlus,
                                        Constants.VOLTAGE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        vthMinusField,
                                        vthMinusTextInput,
                                        vthMinus,
                                        Constants.VOLTAGE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        vccField,
                                        vccTextInput,
                                        vcc,
                                        Constants.VOLTAGE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        vrefField,
                                        vrefTextInput,
                                        vref,
                                        Constants.VOLTAGE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        r1Field,
                                        r1TextInput,
                                        r1,
                                        Constants.RESISTANCE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        r2Field,
                                        r2TextInput,
                                        r2,
                                        Constants.RESISTANCE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        r3Field,
                                        r3TextInput,
                                        r3,
                                        Constants.RESISTANCE_FIELD,
                                        false);
                                SchematicsCalculationManager.getInstance(mContext).formatTextField(
                                        settlingTimeField,
                                        settlingTimeInput,
                                        settlingTime,
                                        Constants.TIME_FIELD,
                                        true);
                                // Hides the soft keyboard after every refresh.
                                closeKeyboard();
                                blockCalculation = false;
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, a Timer task that is still pending stores its value without any check and
        // skips the refresh.
        isActive = false;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; called on the UI thread
     * from refreshValues.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        // With no focused view (none gets focus by default in touch mode) there is no keyboard to hide.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
