/*
 * Sizes an electrochemical sensor circuit from values typed by the user and suggests an op-amp for
 * it. Three spinner positions choose the circuit. In positions 0 and 1 a resistor Rt is derived
 * from supply, reference and maximum current. In position 2 an Rg/Rf gain stage is derived from
 * supply, load resistor Rl and maximum current. Each editable field's TextWatcher debounces typing
 * with a Timer, stores the converted value, then runs calculate (or calculateVout alone for the
 * intensity field) followed by refreshValues, which writes every stored value back into the fields
 * on the UI thread while blockCalculation keeps the watchers quiet.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.activity.SchematicDetailActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.SchematicsCalculationManager;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host activity must be a SchematicDetailActivity, because the spinner listener casts the
 * context to it. onEditorAction applies a field's value as soon as an editor action arrives,
 * without the Timer delay the watchers use.
 */
public class SchematicElectroChemicalFragment extends Fragment implements TextView.OnEditorActionListener {

    private Context mContext;
    /**
     * True between onStart and onStop. While it is false, refreshValues writes nothing to the
     * fields, although calculations still update the stored values.
     */
    private boolean isActive;
    /**
     * Set while the code itself writes field text (in setupDefaultValuesAndLoadTextviews and
     * refreshValues), so every TextWatcher sees the change and returns without scheduling a
     * recalculation.
     */
    private boolean blockCalculation;

    private Spinner configurationSpinner;
    /**
     * Spinner position of the active circuit: 0 and 1 share the Rt formulas, while 2 uses the
     * Rg/Rf formulas and shows Vio instead of Vref. It starts at 0, the spinner's first item.
     */
    private int selectedConfiguration;

    private EditText maxCurrentField;
    private TextInputLayout maxCurrentTextInput;
    /**
     * Holds the value returned by calculateValueWithUnit, not the typed number: the default
     * 0.000001 is shown in its field as 1. calculate divides by it, so every path that sets it
     * rejects zero.
     */
    private BigDecimal maxCurrent;

    private EditText rlField;
    private TextInputLayout rlTextInput;
    private BigDecimal rl;

    private EditText vrefField;
    private TextInputLayout vrefTextInput;
    private BigDecimal vref;

    private EditText vioField;
    private TextInputLayout vioTextInput;
    private BigDecimal vio;

    private EditText vccField;
    private TextInputLayout vccTextInput;
    private BigDecimal vcc;

    private EditText bandwidthField;
    private TextInputLayout bandwidthTextInput;
    private BigDecimal bandwidth;

    private EditText voutField;
    private TextInputLayout voutTextInput;
    private BigDecimal vout;

    private EditText rtField;
    private TextInputLayout rtTextInput;
    /**
     * Derived in positions 0 and 1. Position 2 hides its field but keeps the last value.
     */
    private BigDecimal rt;

    private EditText intensityField;
    private TextInputLayout intensityTextInput;
    /**
     * Current used for Vout. The max-current paths copy their value into it, but editing the
     * intensity field changes only this value and never maxCurrent.
     */
    private BigDecimal intensity;

    private EditText rgField;
    private TextInputLayout rgTextInput;
    private BigDecimal rg;

    private EditText rfField;
    private TextInputLayout rfTextInput;
    private BigDecimal rf;
    /**
     * Set only in position 2, where it scales the GBP. calculateVout recomputes 1 + Rf/Rg itself
     * and does not read this field.
     */
    private BigDecimal gain;

    private ViewGroup suggestedProductLayout;
    private TextView suggestedProductTextview;
    /**
     * Result of the last op-amp selection, possibly null. The suggested-product layout is hidden
     * while it is null, and its click handler then does nothing.
     */
    private STOperationalAmplifier suggestedOpAmp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schematic_electro_chemical, container, false);
        // The host activity doubles as the context for toasts, intents and the input-method
        // service, and it is cast to SchematicDetailActivity for the image changes.
        mContext = getActivity();

        configurationSpinner = view.findViewById(R.id.configuration_spinner);
        // The item list comes from a string array. The listener below handles positions 0 to 2.
        List<String> configurationList = Arrays.asList(getResources().getStringArray(R.array.schematic_eletrochemical_configuration_array));
        ArrayAdapter<String> configSpinnerAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, configurationList);
        configSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        configurationSpinner.setAdapter(configSpinnerAdapter);
        configurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The schematic picture is switched on every callback, even when the position is
                // already the stored one.
                switch (position) {
                    case 0:
                        ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.electrochemical_2electrode);
                        break;

                    case 1:
                        ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.electrochemical_3electrode);
                        break;

                    case 2:
                        ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.electrochemical_galvanic);
                        break;
                }

                // Only a real change of position resets the values. A callback that reports the
                // stored position leaves the user's entries untouched.
                if (selectedConfiguration != position) {
                    if(position == 2) {
                        vrefTextInput.setVisibility(View.GONE);
                        vioTextInput.setVisibility(View.VISIBLE);
                    } else {
                        vioTextInput.setVisibility(View.GONE);
                        vrefTextInput.setVisibility(View.VISIBLE);
                    }
                    // selectedConfiguration has to be updated before
                    // setupDefaultValuesAndLoadTextviews, which picks its defaults from it. After
                    // that, calculate runs with the fresh maxCurrent and refreshValues redraws
                    // every field.
                    selectedConfiguration = position;
                    setupDefaultValuesAndLoadTextviews();
                    calculate(maxCurrent);
                    refreshValues();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        maxCurrentField = view.findViewById(R.id.max_current_field);
        maxCurrentTextInput = view.findViewById(R.id.max_current_input_layout);

        rlField = view.findViewById(R.id.schematic_rl_field);
        rlTextInput = view.findViewById(R.id.rl_input_layout);

        vrefField = view.findViewById(R.id.schematic_vref_field);
        vrefTextInput = view.findViewById(R.id.vref_text_input_layout);

        vioField = view.findViewById(R.id.schematic_vio_field);
        vioTextInput = view.findViewById(R.id.vio_text_input_layout);

        vccField = view.findViewById(R.id.schematic_vcc_field);
        vccTextInput = view.findViewById(R.id.vcc_text_input_layout);

        bandwidthField = view.findViewById(R.id.schematic_bandwidth_field);
        bandwidthTextInput = view.findViewById(R.id.bandwidth_text_input_layout);

        voutField = view.findViewById(R.id.schematic_vout_field);
        // Vout, Rt, Rg and Rf are results. They are disabled so they can't be typed into, and
        // their text is set to black.
        voutField.setEnabled(false);
        voutField.setTextColor(Color.BLACK);
        voutTextInput = view.findViewById(R.id.vout_text_input_layout);

        rtField = view.findViewById(R.id.schematic_rt_field);
        rtField.setEnabled(false);
        rtField.setTextColor(Color.BLACK);
        rtTextInput = view.findViewById(R.id.rt_text_input_layout);

        intensityField = view.findViewById(R.id.schematic_intensity_field);
        intensityTextInput = view.findViewById(R.id.intensity_text_input_layout);

        rgField = view.findViewById(R.id.schematic_rg_field);
        rgField.setEnabled(false);
        rgField.setTextColor(Color.BLACK);
        rgTextInput = view.findViewById(R.id.rg_text_input_layout);

        rfField = view.findViewById(R.id.schematic_rf_field);
        rfField.setEnabled(false);
        rfField.setTextColor(Color.BLACK);
        rfTextInput = view.findViewById(R.id.rf_text_input_layout);

        suggestedProductLayout = view.findViewById(R.id.suggested_product_layout);
        suggestedProductTextview = view.findViewById(R.id.suggested_product_textview);
        suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Part number and category of the suggested op-amp go to ProductDetailActivity as
                // intent extras.
                if(suggestedOpAmp != null) {
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    intent.putExtra("productPartNumber", suggestedOpAmp.getPartNumber());
                    intent.putExtra("productCategory", suggestedOpAmp.getCategory());
                    startActivity(intent);
                }
            }
        });

        // Defaults must be stored before the first calculate, which divides by maxCurrent and
        // reads every stored value. The listeners are attached after the defaults' setText calls.
        setupDefaultValuesAndLoadTextviews();
        setupListeners();

        calculate(this.maxCurrent);

        return view;
    }

    /**
     * Resets every stored value to the defaults of the current configuration and fills the input
     * fields, with blockCalculation held true so the setText calls schedule nothing. Positions 0
     * and 1 start with current 0.000001 (shown as 1) and bandwidth 1000. Position 2 starts with
     * current 0.0001 (shown as 100) and bandwidth 100. Rt, Rg and Rf are starting values that the
     * next calculate overwrites.
     */
    private void setupDefaultValuesAndLoadTextviews() {
        blockCalculation = true;

        if(selectedConfiguration != 2) {
            maxCurrent = new BigDecimal("0.000001");
            maxCurrentField.setText("1");
            intensity = new BigDecimal("0.000001");
            intensityField.setText("1");
            bandwidth = new BigDecimal("1000");
            // The field shows 1 while bandwidth holds 1000. The next refreshValues rewrites the
            // field from the stored value through formatTextField.
            bandwidthField.setText("1");
        } else {
            maxCurrent = new BigDecimal("0.0001");
            maxCurrentField.setText("100");
            intensity = new BigDecimal("0.0001");
            intensityField.setText("100");
            bandwidth = new BigDecimal("100");
            // In position 2 the field text is printed straight from the stored 100.
            bandwidthField.setText(Utils.removeDecimalZeros(bandwidth.floatValue()));
        }


        rl = new BigDecimal("100");
        vref = new BigDecimal("0");
        vio = new BigDecimal("0.001");
        vcc = new BigDecimal("5");
        rl = new BigDecimal("100");
        vout = new BigDecimal("4.7");
        rt =  new BigDecimal("4700");
        rg = new BigDecimal ("0");
        rf =  new BigDecimal ("0");

        rlField.setText(Utils.removeDecimalZeros(rl.floatValue()));
        vrefField.setText(Utils.removeDecimalZeros(vref.floatValue()));
        vioField.setText(Utils.removeDecimalZeros(vio.floatValue()));
        vccField.setText(Utils.removeDecimalZeros(vcc.floatValue()));
        voutField.setText(Utils.removeDecimalZeros(vout.floatValue()));
        // rtField gets the literal text 4.7 while rt holds 4700. The Rg and Rf fields are not
        // written here at all, only by refreshValues.
        rtField.setText(("4.7"));

        blockCalculation = false;
    }

    /**
     * Attaches one debounced TextWatcher to each editable field. Each watcher owns a Timer: a
     * change cancels the pending task and schedules a new one after Constants.SCHEMATICS_DELAY, so
     * only the last edit of a burst is applied. The task runs on the Timer's own thread. It parses
     * the text, converts it with calculateValueWithUnit using that field's input layout, and
     * recalculates.
     */
    private void setupListeners() {
        maxCurrentField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    // A cancelled java.util.Timer can't schedule again, so each edit creates a new
                    // one.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            // Empty text, and text such as "-" or "." that BigDecimal can't parse,
                            // both become 0.
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            BigDecimal newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, maxCurrentTextInput, Constants.INTENSITY_FIELD);
                            // The converted current is accepted when it is nonzero. In positions 0
                            // and 1 it must also be no more than 0.01, while position 2 takes any
                            // nonzero value. For example, 0.02 is ignored in position 0 but used
                            // in position 2. Rejecting zero keeps the division in calculate
                            // defined.
                            if (newValue.floatValue() != 0 && ((selectedConfiguration != 2 && newValue.floatValue() <= 0.01) || selectedConfiguration == 2)) {
                                maxCurrent = newValue;
                                // Intensity follows the new maximum, so Vout is computed at that
                                // current.
                                intensity = maxCurrent;
                                calculate(maxCurrent);
                                refreshValues();
                            }
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        rlField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            // A zero Rl is ignored, because position 2 divides by Rl times
                            // maxCurrent.
                            if (value.floatValue() != 0) {
                                rl = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, rlTextInput, Constants.RESISTANCE_FIELD);
                                // calculate gets the current intensity, not maxCurrent, so Vout
                                // keeps using the last intensity entry.
                                calculate(intensity);
                                refreshValues();
                            }
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vrefField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            // Vref has no zero check: zero is the default, and Vref is only
                            // subtracted or added, never divided by.
                            vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, vrefTextInput, Constants.VOLTAGE_FIELD);
                            calculate(intensity);
                            refreshValues();
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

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
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            // Vcc is taken as converted, including zero. It feeds the resistor
                            // formulas, the op-amp selection and the upper clamp on Vout.
                            vcc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, vccTextInput, Constants.VOLTAGE_FIELD);
                            calculate(intensity);
                            refreshValues();
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        bandwidthField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            // A zero bandwidth is ignored, which keeps the op-amp selection from
                            // running with a zero GBP.
                            if (value.floatValue() != 0) {
                                bandwidth = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, bandwidthTextInput, Constants.HERTZ_FIELD);
                                calculate(intensity);
                                refreshValues();
                            }
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        intensityField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            // Only Vout depends on intensity, so calculateVout runs alone. Rt, Rf,
                            // Rg and the suggested op-amp stay as they are.
                            intensity = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, intensityTextInput, Constants.INTENSITY_FIELD);
                            calculateVout(intensity);
                            refreshValues();
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });

        vioField.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BigDecimal value;
                            if (editable.length() > 0) {
                                try {
                                    value = new BigDecimal(editable.toString());
                                } catch (NumberFormatException e) {
                                    value = new BigDecimal("0");
                                }
                            } else {
                                value = new BigDecimal("0");
                            }

                            // calculate passes the stored Vio to the op-amp selection in position
                            // 2. In positions 0 and 1 Vio does not enter any result.
                            vio = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, vioTextInput, Constants.VOLTAGE_FIELD);
                            calculate(intensity);
                            refreshValues();
                        }

                    }, Constants.SCHEMATICS_DELAY);
                }
            }
        });
    }

    /**
     * Derives the resistors for the active configuration, selects an op-amp, then computes Vout.
     * It may run on a Timer thread, so every view change is posted with runOnUiThread. It returns
     * at once when the fragment is not added or has no activity. The parameter shadows the
     * intensity field and is only handed to calculateVout.
     */
    private void calculate(BigDecimal intensity) {
        if(!isAdded() || getActivity() == null) {
            return;
        }
        if(selectedConfiguration != 2) {
            // Rt = (Vcc − 0.3 − Vref) / maxCurrent, rounded half-up to 15 decimals. With the
            // defaults: (5 − 0.3 − 0) / 0.000001 = 4,700,000.
            rt = (((vcc).subtract(new BigDecimal("0.3"))).subtract(vref)).divide((maxCurrent), 15, BigDecimal.ROUND_HALF_UP);

            // Above 22,000,000 only a short toast is shown, posted to the UI thread, and Rt keeps
            // its computed value.
            if(rt.floatValue() > 22000000) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.rt_resistor_value_recommandation, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // In the electrode configurations the GBP asked of the op-amp is four times the
            // bandwidth; the default 1000 gives 4000.
            BigDecimal requiredGbp = bandwidth.multiply(new BigDecimal("4"));
            int requestedNbChannels = 2;
            if(selectedConfiguration == 2) {
                requestedNbChannels = 1;
            }
            // Selection here gets the required GBP and Vcc as floats, together with a channel
            // count that is 2 in this branch.
            suggestedOpAmp = GlobalDataManager.getInstance().selectOpAmpWithRequestedChannel(requiredGbp.floatValue(), vcc.floatValue(), requestedNbChannels);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Positions 0 and 1 show Rt and hide Rg and Rf. The suggested-product row is
                    // shown only when a part was found.
                    rgTextInput.setVisibility(View.GONE);
                    rfTextInput.setVisibility(View.GONE);
                    rtTextInput.setVisibility(View.VISIBLE);

                    if(suggestedOpAmp != null) {
                        suggestedProductTextview.setText(suggestedOpAmp.getPartNumber());
                        suggestedProductLayout.setVisibility(View.VISIBLE);
                    } else {
                        suggestedProductLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Rg is fixed at 100, and Rf = Rg × ((Vcc − 0.3) / (Rl × maxCurrent) − 1). With the
            // defaults: 4.7 / (100 × 0.0001) − 1 = 469, so Rf = 46,900.
            rg = new BigDecimal("100");
            rf = rg.multiply((((vcc).subtract(new BigDecimal("0.3")).divide(rl.multiply(maxCurrent), 15, BigDecimal.ROUND_HALF_UP)).subtract(new BigDecimal("1"))));
            // Non-inverting gain 1 + Rf/Rg; with the defaults 1 + 469 = 470, so GBP = 100 * 470 =
            // 47000 and the GBP passed on is 188000.
            gain = (new BigDecimal("1").add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)));
            BigDecimal gbp = bandwidth.multiply(gain);
            BigDecimal requiredGbp = gbp.multiply(new BigDecimal("4"));

            // In this branch the selection takes Vcc and the stored Vio instead of a channel
            // count.
            suggestedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGbpVccAndVio(requiredGbp.floatValue(), vcc.floatValue(), vio.floatValue());
            // This replaces Vio with the suggested part's maximum divided by 1000, so the Vio
            // field follows the chosen op-amp. It is set here, before Vout is calculated below.
            if(suggestedOpAmp != null) {
                vio = new BigDecimal(Utils.removeDecimalZeros(suggestedOpAmp.getVioMax() / 1000.0F));
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Position 2 shows Rg and Rf and hides Rt, whose stored value is left over
                    // from the other branch.
                    rgTextInput.setVisibility(View.VISIBLE);
                    rfTextInput.setVisibility(View.VISIBLE);
                    rtTextInput.setVisibility(View.GONE);

                    if(suggestedOpAmp != null) {
                        suggestedProductTextview.setText(suggestedOpAmp.getPartNumber());
                        suggestedProductLayout.setVisibility(View.VISIBLE);
                    } else {
                        suggestedProductLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Both branches end here, with Vout computed from the resistor values just stored.
        calculateVout(intensity);
    }

    /**
     * In positions 0 and 1, Vout = Rt × I + Vref; the defaults give 4,700,000 × 0.000001 + 0 =
     * 4.7. In position 2, Vout = (Rl × I − Vio) × (1 + Rf/Rg); the defaults with Vio 0.001 give
     * (0.01 − 0.001) × 470 = 4.23. It reads the rt, rl, rf and rg left by the last calculate.
     */
    private void calculateVout(BigDecimal intensity) {
        if(selectedConfiguration != 2) {
            vout = (rt.multiply(intensity)).add(vref);
        } else {
            vout = ((rl.multiply(intensity)).multiply(new BigDecimal("1").add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)))).subtract(vio.multiply(new BigDecimal("1").add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))));
        }
        // The clamp compares floats. A Vout above Vcc becomes Vcc itself, and a negative one
        // becomes 0, so the result always lies between 0 and Vcc when Vcc is not negative.
        if(vout.floatValue() > vcc.floatValue()) {
            vout = vcc;
        }

        if(vout.floatValue() < 0) {
            vout = new BigDecimal("0");
        }
    }

    /**
     * Writes every stored value back into its field through formatTextField. The work is posted to
     * the UI thread because Timer threads call this method. blockCalculation brackets the writes
     * so the watchers ignore them. The isActive check happens when the runnable runs, so a stopped
     * fragment writes nothing.
     */
    private void refreshValues() {
        if(!isAdded() || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isActive) {
                    blockCalculation = true;
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(maxCurrentField, maxCurrentTextInput, maxCurrent, Constants.INTENSITY_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rlField, rlTextInput, rl, Constants.RESISTANCE_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(vrefField, vrefTextInput, vref, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(vioField, vioTextInput, vio, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(vccField, vccTextInput, vcc, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(bandwidthField, bandwidthTextInput, bandwidth, Constants.HERTZ_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rtField, rtTextInput, rt, Constants.RESISTANCE_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(intensityField, intensityTextInput, intensity, Constants.INTENSITY_FIELD, true);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
                    SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
                    blockCalculation = false;
                    // The keyboard is hidden after every refresh, including the ones the debounced
                    // watchers start while the user is still in a field.
                    closeKeyboard();
                }
            }
        });
    }

    /**
     * Applies the edited field's value at once, parsing it the same way the watchers do. Rl and
     * bandwidth need a positive value, max current any nonzero value, while Vref and Vcc are taken
     * as converted. Any other view id only refreshes the fields. Returning false means the event
     * is not consumed, so default editor-action handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        BigDecimal value;
        // getText is checked for null and empty text before parsing. Both cases give 0.
        if(view.getText() != null && view.getText().length() > 0) {
            try {
                value = new BigDecimal(view.getText().toString());
            } catch (NumberFormatException e) {
                value = new BigDecimal("0");
            }
        } else {
            value = new BigDecimal("0");
        }

        switch (view.getId()) {
            case R.id.max_current_field:
                if(value.floatValue() != 0) {
                    maxCurrent = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, maxCurrentTextInput, Constants.INTENSITY_FIELD);
                    intensity = maxCurrent;
                    calculate(maxCurrent);
                }
                break;
            case R.id.schematic_rl_field:
                if(value.floatValue() > 0) {
                    rl = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, rlTextInput, Constants.RESISTANCE_FIELD);
                    calculate(intensity);
                }
                refreshValues();
                break;
            case R.id.schematic_vref_field:
                vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, vrefTextInput, Constants.VOLTAGE_FIELD);
                calculate(intensity);
                break;
            case R.id.schematic_vcc_field:
                vcc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, vccTextInput, Constants.VOLTAGE_FIELD);
                calculate(intensity);
                break;
            case R.id.schematic_bandwidth_field:
                if(value.floatValue() > 0) {
                    bandwidth = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(value, bandwidthTextInput, Constants.HERTZ_FIELD);
                    calculate(intensity);
                }
                break;
        }
        refreshValues();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // After stop, calculations may still update stored values, but the fields are not
        // rewritten until a refresh runs while started.
        isActive = false;
    }

    /**
     * Hides the soft keyboard through the window token of whichever view holds focus in the
     * activity.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Nothing focused means there is no keyboard to hide
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
