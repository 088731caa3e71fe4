/*
 * Works out a low-side current-sensing op-amp circuit from the values typed into a form, then
 * shows the derived values, the shunt power and a suggested op-amp part. Each input field has a
 * debounced text watcher that parses the text, stores a BigDecimal and then calls calculate
 * followed by refreshValues. calculate derives the shunt resistance, gain, gain resistor and a
 * minimum gain-bandwidth, asks GlobalDataManager for a matching part and computes the output
 * voltage. refreshValues then writes every stored value back into the fields. Timer tasks run on
 * background threads, all view changes are posted to the UI thread, and the blockCalculation flag
 * keeps the write-back from starting the watchers again.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
 * Each quantity lives twice, as text in an EditText and as a BigDecimal field. The BigDecimal
 * fields are what calculate reads and writes, and the text is rebuilt from them by refreshValues,
 * so a typed value matters only once a watcher or onEditorAction has stored it.
 */
public class SchematicLowSideCurrentSensingFragment extends Fragment implements TextView.OnEditorActionListener {
    private Context mContext;
    /**
     * Set in onCreateView and onStart and cleared in onStop. refreshValues writes to the fields
     * only while it is set, so a timer firing after onStop still changes the stored values but
     * leaves the input fields alone.
     */
    private boolean isActive;
    private TextView calculationResult;
    private EditText imaxField;
    /**
     * Full-scale current. With appVoltage it sets rshunt, and with rshunt it sets gain, so
     * calculate divides by it twice; the imax watcher skips zero for that reason.
     */
    private BigDecimal imax;
    private TextInputLayout imaxTextInput;
    private EditText appVoltageField;
    private BigDecimal appVoltage;
    private TextInputLayout appVoltageTextInput;
    private EditText vrefField;
    /**
     * Output offset: added to vout, and taken off the usable output span vcc − 0.2 when gain is
     * derived.
     */
    private BigDecimal vref;
    private TextInputLayout vrefTextInput;
    private EditText vccField;
    /**
     * Supply voltage: the top of the span that sets gain, the upper clamp for vout, and one of the
     * op-amp selection criteria.
     */
    private BigDecimal vcc;
    private TextInputLayout vccTextInput;
    private EditText vioMaxField;
    /**
     * Offset limit passed to the op-amp selection. Once a part is chosen, calculate overwrites it
     * with that part's own figure, so the next refresh shows the part's value and not the typed
     * one.
     */
    private BigDecimal vioMax;
    private TextInputLayout vioMaxTextInput;
    private EditText fcMaxField;
    /**
     * Used only to size gbpMin, never as a divisor, so zero is harmless here.
     */
    private BigDecimal fcMax;
    private TextInputLayout fcMaxTextInput;
    private EditText rfField;
    private BigDecimal rf;
    private TextInputLayout rfTextInput;
    private EditText rgField;
    /**
     * Derived in calculate as rf / gain, so rf / rg equals gain.
     */
    private BigDecimal rg;
    private TextInputLayout rgTextInput;
    private EditText rshuntField;
    /**
     * Derived in calculate from appVoltage and imax on every call.
     */
    private BigDecimal rshunt;
    private TextInputLayout rshuntTextInput;
    private EditText gainField;
    /**
     * Plain ratio with no unit; it is derived in calculate from the voltages and rshunt.
     */
    private BigDecimal gain;
    private EditText voutField;
    private BigDecimal vout;
    private TextInputLayout voutTextInput;
    private EditText intensityField;
    /**
     * Current at which the intensity watcher evaluates vout. calculate itself always uses imax,
     * and the imax watcher copies imax into this field.
     */
    private BigDecimal intensity;
    private TextInputLayout intensityTextInput;
    private ViewGroup suggestedProductLayout;
    private TextView suggestedProductTextview;
    /**
     * Null when the last selection found no part; the tap handler and the visibility switch in
     * calculate both test for null.
     */
    private STOperationalAmplifier selectedOpAmp;
    private BigDecimal PI = new BigDecimal(Math.PI);
    /**
     * True only while refreshValues is writing the fields, so the watchers that those writes fire
     * do not schedule another round.
     */
    private boolean blockCalculation;
    private RadioGroup autogradeRadiogroup;
    /**
     * Checked means autograde is off; calculate passes the inverse of its state as the autograde
     * flag.
     */
    private RadioButton autogradeNo;

    public SchematicLowSideCurrentSensingFragment() {
        // Required empty public constructor
    }

    /**
     * The order of steps matters here. Defaults are stored and loadTextviews fills the fields
     * before setupListeners attaches any watcher, so the first setText calls schedule no timers.
     * calculate and refreshValues then run on the UI thread to replace the defaults with the
     * derived values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_schematic_low_side_current_sensing, container, false);

        // The host activity, kept for the manager lookups, the system keyboard service and the
        // detail Intent.
        this.mContext = getActivity();
        // Set here because onStart has not run yet, and the refreshValues call at the end of this
        // method only writes the fields while this flag is true.
        this.isActive = true;

        this.calculationResult = v.findViewById(R.id.calculation_result_text);

        this.imaxField = v.findViewById(R.id.schematic_imax_field);
        this.imax = new BigDecimal("5");
        this.imaxTextInput = v.findViewById(R.id.imax_text_input_layout);

        this.appVoltageField = v.findViewById(R.id.schematic_app_voltage_field);
        this.appVoltage = new BigDecimal("12");
        this.appVoltageTextInput = v.findViewById(R.id.app_voltage_text_input_layout);

        this.vrefField = v.findViewById(R.id.schematic_vref_field);
        this.vref = new BigDecimal("0");
        this.vrefTextInput = v.findViewById(R.id.vref_text_input_layout);

        this.vccField = v.findViewById(R.id.schematic_vcc_field);
        this.vcc = new BigDecimal("5");
        this.vccTextInput = v.findViewById(R.id.vcc_text_input_layout);

        this.vioMaxField = v.findViewById(R.id.schematic_vio_field);
        this.vioMax = Constants.getMilli();
        this.vioMaxTextInput = v.findViewById(R.id.vio_text_input_layout);

        this.fcMaxField = v.findViewById(R.id.schematic_fc_field);
        this.fcMax = new BigDecimal("10000");
        this.fcMaxTextInput = v.findViewById(R.id.frequency_text_input_layout);

        this.rfField = v.findViewById(R.id.schematic_rf_field);
        // rf, rg, rshunt, gain and vout are results: they are disabled so they can't be edited,
        // and their text is set to black so they don't look greyed out.
        this.rfField.setEnabled(false);
        this.rfField.setTextColor(Color.BLACK);
        this.rf = new BigDecimal("22000");
        this.rfTextInput = v.findViewById(R.id.rf_text_input_layout);

        this.rgField = v.findViewById(R.id.schematic_rg_field);
        this.rgField.setEnabled(false);
        this.rgField.setTextColor(Color.BLACK);
        this.rg = new BigDecimal("550");
        this.rgTextInput = v.findViewById(R.id.rg_text_input_layout);

        this.rshuntField = v.findViewById(R.id.schematic_rshunt_field);
        this.rshuntField.setEnabled(false);
        this.rshuntField.setTextColor(Color.BLACK);
        // These defaults match what calculate derives from the default inputs: 12 / 100 / 5 =
        // 0.024 Ω, (5 − 0.2 − 0) / (0.024 × 5) = 40, and 22000 / 40 = 550.
        this.rshunt = new BigDecimal("0.024");
        this.rshuntTextInput = v.findViewById(R.id.rshunt_text_input_layout);

        this.gainField = v.findViewById(R.id.schematic_gain_field);
        this.gainField.setEnabled(false);
        this.gainField.setTextColor(Color.BLACK);
        this.gain = new BigDecimal("40");

        this.voutField = v.findViewById(R.id.schematic_vout_field);
        this.voutField.setEnabled(false);
        this.voutField.setTextColor(Color.BLACK);
        this.vout = new BigDecimal("4.8");
        this.voutTextInput = v.findViewById(R.id.vout_text_input_layout);

        this.intensityField = v.findViewById(R.id.schematic_intensity_field);
        this.intensity = new BigDecimal("5");
        this.intensityTextInput = v.findViewById(R.id.intensity_text_input_layout);

        this.suggestedProductLayout = v.findViewById(R.id.suggested_product_layout);
        this.suggestedProductTextview = v.findViewById(R.id.suggested_product_textview);
        // Tapping the suggestion opens the product detail screen for the selected part.
        this.suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no part is selected; otherwise the part number and category
                // are passed as extras.
                if (selectedOpAmp != null) {
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    intent.putExtra("productPartNumber", selectedOpAmp.getPartNumber());
                    intent.putExtra("productCategory", selectedOpAmp.getCategory());
                    startActivity(intent);
                }
            }
        });

        this.autogradeRadiogroup = v.findViewById(R.id.autograde_radiogroup);
        this.autogradeNo = v.findViewById(R.id.autograde_no_button);

        // Checked before setupListeners registers the radio-group listener, so this initial state
        // does not start a calculation.
        this.autogradeNo.setChecked(true);


        loadTextviews();

        setupListeners();

        // On the UI thread the runOnUiThread body inside calculate runs at once, so vout and
        // vioMax are already final when refreshValues reads them.
        calculate();
        refreshValues();

        return v;
    }

    /**
     * Puts the first text into every field. Some fields get literal strings rather than a format
     * of the stored value (fcMax holds 10000 but "10" is written). refreshValues, which runs at
     * the end of onCreateView, rewrites all fields through formatTextField anyway.
     */
    private void loadTextviews() {
        this.imaxField.setText(Utils.removeDecimalZeros(this.imax.floatValue()));
        this.appVoltageField.setText(Utils.removeDecimalZeros(this.appVoltage.floatValue()));
        this.vrefField.setText(Utils.removeDecimalZeros(this.vref.floatValue()));
        this.vccField.setText(Utils.removeDecimalZeros(this.vcc.floatValue()));
        this.vioMaxField.setText("1");
        this.fcMaxField.setText("10");
        this.rfField.setText("22");
        this.rgField.setText(Utils.removeDecimalZeros(this.rg.floatValue()));
        this.rshuntField.setText("24");
        this.gainField.setText(Utils.removeDecimalZeros(this.gain.floatValue()));
        this.voutField.setText(Utils.removeDecimalZeros(this.vout.floatValue()));
        this.intensityField.setText("5");
    }

    /**
     * Every input field gets the same debounced watcher. Only the last edit within
     * Constants.SCHEMATICS_DELAY is handled; its text is parsed on the Timer's thread, with empty
     * or unparsable text read as zero. A guard specific to the field then decides whether the
     * value is stored and the form recalculated.
     */
    private void setupListeners() {
        imaxField.addTextChangedListener(new TextWatcher() {

            // One Timer per watcher. A cancelled Timer throws if asked to schedule again, which is
            // why a new one is created after each cancel.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Edits made by refreshValues arrive while this flag is set and are ignored;
                // without the check each write-back would schedule yet another calculation.
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            // Text such as "-" or "." throws NumberFormatException and, like empty
                            // text, falls through to zero.
                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // Zero, including empty or unparsable text, is ignored because
                            // calculate divides by imax. The field keeps the typed text until a
                            // later refresh replaces it.
                            if (newValue.floatValue() != 0) {
                                imax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, imaxTextInput, Constants.INTENSITY_FIELD);
                                // intensity follows imax, so the intensity field then shows the
                                // full-scale current.
                                intensity = imax;
                                calculate();
                                refreshValues();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        appVoltageField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // A zero appVoltage would make rshunt zero, and the gain division by
                            // rshunt × imax would then throw ArithmeticException.
                            if (newValue.floatValue() != 0) {
                                appVoltage = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, appVoltageTextInput, Constants.VOLTAGE_FIELD);
                                calculate();
                                refreshValues();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vccField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // Converted through calculateValueWithUnit before the check below, so
                            // the comparison works on the converted value; compareTo ignores
                            // scale, so 5.2 and 5.20 count as equal.
                            BigDecimal newVcc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccTextInput, Constants.VOLTAGE_FIELD);
                            // A vcc exactly 0.2 V above vref would make the gain zero and the rg
                            // division in calculate throw, so it is ignored.
                            if (newVcc.subtract(new BigDecimal("0.2")).compareTo(vref) != 0) {
                                // When the check fails, the stored vcc stays as it was and the
                                // field keeps the rejected text.
                                vcc = newVcc;
                                calculate();
                                refreshValues();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vioMaxField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // There is no guard, and zero is accepted. The value feeds the
                            // selection limit and the offset term in vout, and calculate may
                            // replace it with the chosen part's figure.
                            vioMax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vioMaxTextInput, Constants.VOLTAGE_FIELD);
                            calculate();
                            refreshValues();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        fcMaxField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // There is no guard: zero only makes gbpMin zero, because fcMax is
                            // never a divisor.
                            fcMax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, fcMaxTextInput, Constants.HERTZ_FIELD);
                            calculate();
                            refreshValues();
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
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            BigDecimal newVref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vrefTextInput, Constants.VOLTAGE_FIELD);
                            // As in the vcc watcher, a vref exactly 0.2 V below vcc is ignored.
                            if (vcc.subtract(new BigDecimal("0.2")).compareTo(newVref) != 0) {
                                // vref is stored and recalculated only when the check above
                                // passes.
                                vref = newVref;
                                calculate();
                                refreshValues();
                            }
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
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // Only positive values are stored. A zero rf would make rg = rf / gain
                            // zero, and the later rf / rg division would throw.
                            if (newValue.floatValue() > 0) {
                                rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rfTextInput, Constants.RESISTANCE_FIELD);
                                calculate();
                                refreshValues();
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
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // Only positive values are stored; calculate then sets rg again from
                            // rf and gain.
                            if (newValue.floatValue() > 0) {
                                rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rgTextInput, Constants.RESISTANCE_FIELD);
                                calculate();
                                refreshValues();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        rshuntField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // Only positive values are stored; calculate then sets rshunt again
                            // from appVoltage and imax.
                            if (newValue.floatValue() > 0) {
                                rshunt = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rshuntTextInput, Constants.RESISTANCE_FIELD);
                                calculate();
                                refreshValues();
                            }
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        gainField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // Stored as parsed, without unit conversion, since gain has no unit.
                            gain = newValue;
                            calculate();
                            refreshValues();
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
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // calculate recomputes vout on the UI thread right after this, so
                            // refreshValues shows the computed value.
                            vout = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, voutTextInput, Constants.VOLTAGE_FIELD);
                            calculate();
                            refreshValues();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        intensityField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    //restart the delay on each change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal newValue;

                            if (editable.length() > 0) {
                                try {
                                    newValue = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    newValue = new BigDecimal("0");
                                }
                            } else {
                                newValue = new BigDecimal("0");
                            }

                            // This watcher does not call calculate. It keeps rshunt, rf, rg and
                            // the current part, and only works out vout for the given current.
                            intensity = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, intensityTextInput, Constants.INTENSITY_FIELD);

                            // vout = rshunt · I · rf / rg + vref − vioMax · (1 + rf / rg), with
                            // each division carried to 15 decimal places and rounded half-up. With
                            // the derived defaults and I = 2.5 A: 0.024 × 2.5 × 22000 / 550 = 2.4
                            // V, minus 41 × vioMax.
                            vout = rshunt.multiply(intensity).multiply(rf).divide(rg, 15, BigDecimal.ROUND_HALF_UP).add(vref).subtract(vioMax.multiply(new BigDecimal("1").add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))));

                            // Clamps vout to the range 0 to vcc, comparing as floats. For example,
                            // I = 10 A gives 9.6 V before the offset term, which is cut to vcc = 5
                            // V.
                            if (vout.floatValue() > vcc.floatValue()) {
                                vout = vcc;
                            }

                            if (vout.floatValue() < 0) {
                                vout = new BigDecimal("0");
                            }

                            // Only refreshValues runs here, so the suggested part and the
                            // shunt-power text stay as last computed from imax.
                            refreshValues();
                        }
                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        // A change of autograde reruns the part selection. This listener is called on the UI
        // thread, so the body posted by calculate runs at once.
        autogradeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                calculate();
                refreshValues();
            }
        });
    }

    /**
     * Recomputes all derived values from imax, appVoltage, vcc, vref, rf, fcMax and vioMax. The
     * resistor and gain steps run on the caller's thread, while the part selection and vout are
     * posted to the UI thread. Callers post refreshValues next from the same thread, so its
     * write-back runs after this work and sees the new vout and vioMax.
     */
    private void calculate() {
        // Timers can still fire after the fragment is detached; this check stops the work before
        // getActivity is used.
        if (!this.isAdded() || getActivity() == null)
            return;

        // The shunt drops 1% of the application voltage at full current: 12 V / 100 = 0.12 V, and
        // 0.12 V / 5 A = 0.024 Ω.
        rshunt = appVoltage.divide(new BigDecimal("100"), 15, BigDecimal.ROUND_HALF_UP).divide(imax, 15, BigDecimal.ROUND_HALF_UP);

        // Scales the full-scale shunt voltage rshunt × imax up to the output span vcc − 0.2 −
        // vref: 4.8 / 0.12 = 40. If vref is above vcc − 0.2 the gain comes out negative, and so
        // does rg.
        gain = vcc.subtract(new BigDecimal("0.2")).subtract(vref).divide(rshunt.multiply(imax), 15, BigDecimal.ROUND_HALF_UP);

        // 22000 / 40 = 550 Ω with the defaults.
        rg = rf.divide(gain, 15, BigDecimal.ROUND_HALF_UP);

        // gbpMin = 4 · fcMax · (gain + 1); with the defaults this is 4 × 10000 × 41 = 1,640,000.
        BigDecimal gbpMin = fcMax.multiply(gain.add(new BigDecimal("1"))).multiply(new BigDecimal("4"));

        // Posted because it touches views and reads the radio button, and calculate may be called
        // from a Timer thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selection takes the minimum gain-bandwidth, the supply, the autograde flag
                // and the current offset limit, all as floats.
                selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpWithAutograde(gbpMin.floatValue(), vcc.floatValue(), !autogradeNo.isChecked(), vioMax.floatValue());

                // The suggestion row is shown only when a part matched, and hidden otherwise.
                if (selectedOpAmp != null) {
                    // Replaces vioMax with the part's figure divided by 1000, parsed back from the
                    // string made by Utils.removeDecimalZeros. The new value is used in vout just
                    // below, shown by refreshValues, and sent as the limit in the next selection.
                    vioMax = new BigDecimal(Utils.removeDecimalZeros(selectedOpAmp.getVioMax() / 1000.0f));
                    suggestedProductTextview.setText(selectedOpAmp.getPartNumber());
                    suggestedProductLayout.setVisibility(View.VISIBLE);
                } else {
                    suggestedProductLayout.setVisibility(View.GONE);
                }

                // vout = vref + rshunt · imax · (rf / rg) − vioMax · (1 + rf / rg). With the
                // defaults this is 0 + 0.12 × 40 = 4.8 V, minus 41 × vioMax.
                vout = vref.add(rshunt.multiply(imax).multiply(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))).subtract(vioMax.multiply(new BigDecimal("1").add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))));

                // The same clamp to the range 0 to vcc as in the intensity watcher.
                if (vout.floatValue() > vcc.floatValue()) {
                    vout = vcc;
                }

                if (vout.floatValue() < 0) {
                    vout = new BigDecimal("0");
                }

                // Power dissipated in the shunt at full current, R · I²: 0.024 × 5² = 0.6 W,
                // formatted into the result string.
                BigDecimal pRshunt = rshunt.multiply(imax.pow(2));

                calculationResult.setText(String.format(getString(R.string.low_side_current_sensing_calculation_result), Utils.removeDecimalZeros(pRshunt.floatValue())));
            }
        });
    }

    /**
     * Writes every stored value into its field on the UI thread. It does nothing when detached,
     * and while stopped the posted body skips the writes.
     */
    private void refreshValues() {
        if (!this.isAdded() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isActive is checked inside the posted body, so it is read when the writes
                // happen, not when they are posted.
                if (isActive) {
                    // Set and cleared on the UI thread, the same thread on which the watchers'
                    // afterTextChanged runs during each write, so the watchers see it as set.
                    blockCalculation = true;

                    SchematicsCalculationManager.getInstance(mContext).formatTextField(imaxField, imaxTextInput, imax, Constants.INTENSITY_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(appVoltageField, appVoltageTextInput, appVoltage, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(vrefField, vrefTextInput, vref, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(vccField, vccTextInput, vcc, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(vioMaxField, vioMaxTextInput, vioMax, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(fcMaxField, fcMaxTextInput, fcMax, Constants.HERTZ_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rshuntField, rshuntTextInput, rshunt, Constants.RESISTANCE_FIELD, false);
                    // gain has no TextInputLayout, so it is written as a plain number rather than
                    // through formatTextField.
                    gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(intensityField, intensityTextInput, intensity, Constants.INTENSITY_FIELD, true);

                    // Cleared only after all fields are written, so later edits by the user are
                    // debounced again.
                    blockCalculation = false;

                    // The soft keyboard is hidden after every refresh, including those started by
                    // typing once the debounce delay has passed.
                    closeKeyboard();
                }
            }
        });
    }

    /**
     * Handles a keyboard action on a field at once, without the debounce. The text is parsed as in
     * the watchers (null, empty or unparsable becomes zero), the value matching the view id is
     * updated, and the form is recalculated.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        BigDecimal newValue;

        // Unlike the watchers, which get a non-null Editable, the text here is checked for null
        // first.
        if (textView.getText() != null && textView.getText().length() > 0) {
            try {
                newValue = new BigDecimal(textView.getText().toString());
            } catch (NumberFormatException e) {
                newValue = new BigDecimal("0");
            }
        } else {
            newValue = new BigDecimal("0");
        }

        // Selects the value to update by the id of the view that raised the action; an id not
        // listed here changes nothing and triggers no refresh.
        switch (textView.getId()) {
            case R.id.schematic_app_voltage_field:
                appVoltage = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, appVoltageTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_frequency_field:
                fcMax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, fcMaxTextInput, Constants.HERTZ_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_gain_field:
                // Stored as parsed with no unit conversion, as in the gain watcher.
                gain = newValue;
                calculate();
                refreshValues();
                break;
            case R.id.schematic_imax_field:
                imax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, imaxTextInput, Constants.INTENSITY_FIELD);
                calculate();
                refreshValues();
                break;
            // Unlike the intensity watcher, this path runs calculate, so vout comes from imax and
            // the typed intensity only shows in its own field.
            case R.id.schematic_intensity_field:
                intensity = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, intensityTextInput, Constants.INTENSITY_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_rf_field:
                // Non-positive values for rf, rg and rshunt are not stored, but refreshValues
                // still runs and rewrites the field with the previous value.
                if (newValue.floatValue() > 0) {
                    rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rfTextInput, Constants.RESISTANCE_FIELD);
                    calculate();
                }
                refreshValues();
                break;
            case R.id.schematic_rg_field:
                if (newValue.floatValue() > 0) {
                    rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rgTextInput, Constants.RESISTANCE_FIELD);
                    calculate();
                }
                refreshValues();
                break;
            case R.id.schematic_rshunt_field:
                if (newValue.floatValue() > 0) {
                    rshunt = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rshuntTextInput, Constants.RESISTANCE_FIELD);
                    calculate();
                }
                refreshValues();
                break;
            case R.id.schematic_vcc_field:
                vcc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_vio_field:
                vioMax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vioMaxTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_vout_field:
                vout = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, voutTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_vref_field:
                vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vrefTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
        }
        // Returning false leaves the action unconsumed, so the default handling for the action
        // still runs.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables the field write-back in refreshValues after a stop.
        this.isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, timers that still fire update the stored values but do not write the input
        // fields.
        this.isActive = false;
    }

    /**
     * Hides the soft keyboard for whichever view has focus. It is called only from the body that
     * refreshValues posts, after the activity was checked when that body was posted.
     */
    private void closeKeyboard() {
        // Nothing is done when no view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            // hideSoftInputFromWindow needs the focused view's window token; flag 0 asks for no
            // special hiding behaviour.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
