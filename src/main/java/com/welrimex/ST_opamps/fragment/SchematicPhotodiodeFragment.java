/*
 * Sizes a photodiode transimpedance amplifier from a photocurrent range, supply voltage and
 * bandwidth, and shows the derived feedback resistor, feedback capacitor, reference voltage and
 * output voltage along with suggested op amps. Each input field has a debounced TextWatcher whose
 * TimerTask parses and unit-scales the text off the UI thread, stores it in a shared BigDecimal
 * field and calls calculate(). calculate() picks one of four schematic cases and derives rf, vref
 * and cf, plus rf2, rg2 and vref2 for the two-stage cases, then ends in calculateVout().
 * refreshValues() then writes every value back into its field on the UI thread with
 * blockCalculation set, so those rewrites do not restart the watchers. The values are instance
 * fields read and written by both the UI thread and the timer threads.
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * onEditorAction applies a field's value as soon as the IME action fires, without the debounce
 * delay the watchers use.
 */
public class SchematicPhotodiodeFragment extends Fragment implements TextView.OnEditorActionListener {

    private View mainView;
    private Context mContext;
    /**
     * gbp is rewritten by every calculate, either as four times bw or, when a part is found, as
     * that part's GBP.
     */
    private BigDecimal vio, vcc, bw = null, gbp;
    private EditText vioField;
    /**
     * rf, cf, vref and vout are results of calculate and calculateVout, while currentMin and
     * currentMax are inputs that the watchers keep with currentMin strictly below currentMax.
     */
    private BigDecimal vout, rf, cf, vref, currentMin, currentMax;
    private EditText voutField, rfField, cfField, vrefField, currentMinField, currentMaxField;
    /**
     * Second-stage feedback and gain resistors and second-stage reference; they are only assigned
     * in the two-stage cases 3 and 4 and stay null until then.
     */
    private BigDecimal rf2, rg2, vref2;
    private EditText rf2Field, rg2Field;
    private EditText bwField, vccField;
    private TextInputLayout vioTextInput, gbpTextInput;
    private TextInputLayout voutTextInput, rfTextInput, cfTextInput, vrefTextInput, currentMinTextInput, currentMaxTextInput;
    private TextInputLayout rf2TextInput, rg2TextInput;
    private TextInputLayout bwTextInput, vccTextInput;


    private RadioGroup vrefEqualsGNDRadiogroup;
    private TextView suggestedProductTextview, suggestedProductLabel;
    private ViewGroup suggestedProductLayout;
    /**
     * Parts chosen by the last calculate; selectedOpAmp2 is null unless a two-stage case found a
     * second part.
     */
    private STOperationalAmplifier selectedOpAmp, selectedOpAmp2;
    private TextView suggestedProductTextview2, suggestedProductLabel2;
    private ViewGroup suggestedProductLayout2;
    private EditText intensityField;
    private BigDecimal intensity;
    private TextInputLayout intensityTextInput;

    /**
     * True from onCreateView and between onStart and onStop; refreshValues leaves the fields
     * untouched while it is false.
     */
    private boolean isActive = false;
    /**
     * Set by refreshValues around its field rewrites and read by every watcher, so programmatic
     * text changes are not treated as user input.
     */
    private boolean blockCalculation;
    /**
     * Holds 1 to 4 after the first calculate: 1 and 2 are single-stage with and without the 0.1 V
     * reference, 3 and 4 are two-stage without and with it.
     */
    private int schematicSelected;

    private RadioButton vrefEqualsGNDRadioNo, vrefEqualsGNDRadioYes;
    /**
     * Built from the double Math.PI, so it carries that double's exact binary value rather than a
     * rounded decimal.
     */
    private BigDecimal PI = new BigDecimal(Math.PI);



    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public SchematicPhotodiodeFragment(){

    }

    /**
     * Binds every view and sets the default values in the BigDecimal fields. It then seeds the
     * text, attaches the watchers, calculates and refreshes, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_schematic_photodiode, container, false);
        // The host activity; calculateVout casts it to SchematicDetailActivity, so this fragment
        // must be hosted there or that cast throws ClassCastException.
        mContext = getActivity();

        isActive = true;

        currentMinField = mainView.findViewById(R.id.min_current_field);
        currentMin = Constants.getNano();
        currentMinTextInput = mainView.findViewById(R.id.min_current_input_layout);

        currentMaxField = mainView.findViewById(R.id.max_current_field);
        currentMax = Constants.getNano().multiply(new BigDecimal("100"));
        currentMaxTextInput = mainView.findViewById(R.id.max_current_input_layout);

        vccField = mainView.findViewById(R.id.schematic_vcc_field);
        vcc = new BigDecimal("3.3");
        vccTextInput = mainView.findViewById(R.id.vcc_text_input_layout);

        vrefEqualsGNDRadioYes = mainView.findViewById(R.id.vref_equals_gnd_button);
        vrefEqualsGNDRadioNo = mainView.findViewById(R.id.vref_not_equals_gnd_button);
        // The "not equal to GND" choice starts checked, which lets calculate add a 0.1 V reference
        // when the smallest current gives too low an output. It is set before the listener below
        // is attached, so it starts no calculation.
        vrefEqualsGNDRadioNo.setChecked(true);
        vrefEqualsGNDRadiogroup = mainView.findViewById(R.id.vref_equals_gnd_radiogroup);
        // Switching the Vref choice recalculates at once on the UI thread, with no debounce.
        vrefEqualsGNDRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int i) {
                calculate();
                refreshValues();
            }
        });

        bwField = mainView.findViewById(R.id.schematic_bandwidth_field);
        bw = new BigDecimal("5000");
        bwTextInput = mainView.findViewById(R.id.bandwidth_text_input_layout);

        rfField = mainView.findViewById(R.id.schematic_rf_field);
        // rf, cf, vref, vout, rf2 and rg2 are output fields: disabled for editing, with the text
        // forced to black so it stays readable while disabled.
        rfField.setEnabled(false);
        rfField.setTextColor(Color.BLACK);
        rf = new BigDecimal("29000000");
        rfTextInput = mainView.findViewById(R.id.rf_text_input_layout);

        cfField = mainView.findViewById(R.id.schematic_cf_field);
        cfField.setEnabled(false);
        cfField.setTextColor(Color.BLACK);
        cf = Constants.getPico().multiply(new BigDecimal("5.4"));
        cfTextInput = mainView.findViewById(R.id.cf_text_input_layout);

        vrefField = mainView.findViewById(R.id.schematic_vref_field);
        vrefField.setEnabled(false);
        vrefField.setTextColor(Color.BLACK);
        vref = new BigDecimal("100");
        vrefTextInput = mainView.findViewById(R.id.vref_text_input_layout);

        voutField = mainView.findViewById(R.id.schematic_vout_field);
        voutField.setEnabled(false);
        voutField.setTextColor(Color.BLACK);
        vout = new BigDecimal("3");
        voutTextInput = mainView.findViewById(R.id.vout_text_input_layout);

        intensityField = mainView.findViewById(R.id.schematic_intensity_field);
        intensity = Constants.getNano().multiply(new BigDecimal("100"));
        intensityTextInput = mainView.findViewById(R.id.intensity_text_input_layout);

        suggestedProductLayout = mainView.findViewById(R.id.suggested_product_layout);
        suggestedProductTextview = mainView.findViewById(R.id.suggested_product_textview);
        suggestedProductLabel = mainView.findViewById(R.id.suggested_product_label);
        // Tapping a suggestion opens the product detail screen for that part; nothing happens
        // while no part is selected.
        suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedOpAmp != null) {
                    Intent mainintent = new Intent(mContext, ProductDetailActivity.class);
                    mainintent.putExtra("productPartNumber", selectedOpAmp.getPartNumber());
                    mainintent.putExtra("productCategory", selectedOpAmp.getCategory());
                    startActivity(mainintent);
                }
            }
        });

        suggestedProductLayout2 = mainView.findViewById(R.id.suggested_product_layout2);
        suggestedProductTextview2 = mainView.findViewById(R.id.suggested_product_textview2);
        suggestedProductLabel2 = mainView.findViewById(R.id.suggested_product_label2);
        suggestedProductLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedOpAmp2 != null) {
                    Intent mainintent = new Intent(mContext, ProductDetailActivity.class);
                    mainintent.putExtra("productPartNumber", selectedOpAmp2.getPartNumber());
                    mainintent.putExtra("productCategory", selectedOpAmp2.getCategory());
                    startActivity(mainintent);
                }
            }
        });

        rf2Field = mainView.findViewById(R.id.schematic_rf2_field);
        rf2Field.setEnabled(false);
        rf2Field.setTextColor(Color.BLACK);
        rf2TextInput = mainView.findViewById(R.id.rf2_text_input_layout);

        rg2Field = mainView.findViewById(R.id.schematic_rg2_field);
        rg2Field.setEnabled(false);
        rg2Field.setTextColor(Color.BLACK);
        rg2TextInput = mainView.findViewById(R.id.rg2_text_input_layout);



        // loadTextviews must run before setupListeners, otherwise its setText calls would schedule
        // debounced tasks for every field.
        loadTextviews();
        setupListeners();
        calculate();
        refreshValues();
        return mainView;
    }

    /**
     * Attaches one debounced TextWatcher per field. Each keeps its own Timer: every edit cancels
     * the pending task and schedules a new one after Constants.SCHEMATICS_DELAY, so only the last
     * edit in a burst of typing is parsed. The tasks run on the Timer's thread, which is why UI
     * work inside them goes through runOnUiThread.
     */
    private void setupListeners() {
        currentMinField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                // Skipped while refreshValues is rewriting the fields, which prevents a loop of
                // calculate and refresh triggered by its own setText calls.
                if(!blockCalculation) {
                    // A cancelled java.util.Timer cannot schedule again and throws
                    // IllegalStateException, so a fresh Timer replaces it after each cancel.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal currentMinFromString;
                                    // Empty or unparseable text is read as zero instead of ending
                                    // the task with an exception.
                                    if(editable.length() > 0){
                                        try{
                                            currentMinFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            currentMinFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        currentMinFromString = new BigDecimal("0");
                                    }
                                    // The typed number is scaled by the unit chosen on
                                    // currentMinTextInput before it is compared with currentMax.
                                    final BigDecimal currentMinTemp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(currentMinFromString, currentMinTextInput, Constants.INTENSITY_FIELD);
                                    // currentMin must stay strictly below currentMax. An equal or
                                    // larger value is rejected with a toast, and the old value is
                                    // kept; zero is accepted because calculate treats it as a
                                    // separate case.
                                    if(currentMinTemp.floatValue() >= currentMax.floatValue()){
                                        // The fragment may have been left before the delay ran out.
                                        if(isAdded() && getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, R.string.imin_must_be_inferior_to_imax, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }else{
                                        currentMin = currentMinTemp;
                                        calculate();
                                    }
                                    // Refreshing in both branches puts the stored value back into
                                    // the field after a rejected entry.
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        currentMaxField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal currentMaxFromString;
                                    if(editable.length() > 0){
                                        try{
                                            currentMaxFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            currentMaxFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        currentMaxFromString = new BigDecimal("0");
                                    }
                                    // Text that is empty, unparseable, zero or negative is ignored
                                    // without a refresh, so the field keeps what was typed and
                                    // currentMax stays unchanged, keeping calculate's division by
                                    // currentMax away from zero.
                                    if(currentMaxFromString.floatValue() > 0) {
                                        final BigDecimal currentMaxTemp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(currentMaxFromString, currentMaxTextInput, Constants.INTENSITY_FIELD);
                                        // currentMax must stay strictly above currentMin,
                                        // mirroring the check in the currentMin watcher; a
                                        // rejected value is replaced in the field by the refresh
                                        // below.
                                        if(currentMaxTemp.floatValue() <= currentMin.floatValue()){
                                            if(isAdded() && getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(mContext, getString(R.string.imax_must_be_superior_to_imin), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }else{
                                            currentMax = currentMaxTemp;
                                            calculate();
                                        }
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        vccField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal vccFromString;
                                    if(editable.length() > 0){
                                        try{
                                            vccFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            vccFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        vccFromString = new BigDecimal("0");
                                    }
                                    // A Vcc of 0.4 V or less, zero and negative values included,
                                    // is ignored: Vcc - 0.3 less a Vref of up to 0.1 would leave Rf
                                    // zero or negative, and Cf could not be calculated.
                                    final BigDecimal vccTemp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(vccFromString, vccTextInput, Constants.VOLTAGE_FIELD);
                                    if(vccTemp.compareTo(new BigDecimal("0.4")) > 0) {
                                        vcc = vccTemp;
                                        calculate();
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        bwField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal bwFromString;
                                    if(editable.length() > 0){
                                        try{
                                            bwFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            bwFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        bwFromString = new BigDecimal("0");
                                    }
                                    // A zero bandwidth is not stored, which keeps the requested
                                    // gbp of four times bw away from zero.
                                    if(bwFromString.floatValue() != 0) {
                                        bw = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bwFromString, bwTextInput, Constants.HERTZ_FIELD);
                                        calculate();
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        // The rf, cf, vref and vout fields are disabled outputs, and their watchers follow the
        // same parse, scale, calculate and refresh pattern.
        rfField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal rfFromString;
                                    if(editable.length() > 0){
                                        try{
                                            rfFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            rfFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        rfFromString = new BigDecimal("0");
                                    }
                                    rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(rfFromString, rfTextInput, Constants.RESISTANCE_FIELD);
                                    calculate();
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        cfField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal cfFromString;
                                    if(editable.length() > 0){
                                        try{
                                            cfFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            cfFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        cfFromString = new BigDecimal("0");
                                    }
                                    cf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(cfFromString, cfTextInput, Constants.FARAD_FIELD);
                                    calculate();
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        vrefField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal vrefFromString;
                                    if(editable.length() > 0){
                                        try{
                                            vrefFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            vrefFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        vrefFromString = new BigDecimal("0");
                                    }
                                    vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(vrefFromString, vrefTextInput, Constants.VOLTAGE_FIELD);
                                    calculate();
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        voutField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal voutFromString;
                                    if(editable.length() > 0){
                                        try{
                                            voutFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            voutFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        voutFromString = new BigDecimal("0");
                                    }
                                    vout = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(voutFromString, voutTextInput, Constants.VOLTAGE_FIELD);
                                    calculate();
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        intensityField.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!blockCalculation) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    BigDecimal intensityFromString;
                                    if(editable.length() > 0){
                                        try{
                                            intensityFromString = new BigDecimal(editable.toString());
                                        }catch (NumberFormatException e){
                                            intensityFromString = new BigDecimal("0");
                                        }
                                    }else{
                                        intensityFromString = new BigDecimal("0");
                                    }
                                    intensity = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(intensityFromString, intensityTextInput, Constants.INTENSITY_FIELD);
                                    // Intensity only feeds the output voltage, so calculateVout
                                    // alone is enough here, and the component values and op amp
                                    // choice from the last calculate stay as they are.
                                    calculateVout(intensity);
                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });
    }

    /**
     * Seeds the fields with their starting text before the watchers exist, so these calls start no
     * timers; the refreshValues call in onCreateView then reformats each field from its stored
     * value.
     */
    private void loadTextviews(){

        currentMinField.setText("1");
        currentMaxField.setText("100");
        vccField.setText(Utils.removeDecimalZeros(vcc.floatValue()));
        bwField.setText("5");
        rfField.setText("29");
        cfField.setText("5.4");
        vrefField.setText(Utils.removeDecimalZeros(vref.floatValue()));
        voutField.setText(Utils.removeDecimalZeros(vout.floatValue()));
        intensityField.setText("100");
    }

    /**
     * Derives the whole design from vcc, currentMin, currentMax, bw and the Vref radio choice. It
     * sets schematicSelected, rf and vref (and rf2, rg2 and vref2 for cases 3 and 4), chooses the
     * op amps, computes cf and finally vout. It is called from both the UI thread and timer
     * threads.
     */
    private void calculate(){
        // Skipped once the fragment is detached, since each UI update below needs getActivity().
        if(isAdded() && getActivity() != null) {

            // Sizes rf so the largest current drives the output to 0.3 V below the supply. For
            // example, with vcc 3.3 and currentMax 1e-7, rf = 3.0 / 1e-7 = 3e7 ohms. Dividing by a
            // currentMax of zero would throw ArithmeticException.
            rf = (vcc.subtract(new BigDecimal("0.3"))).divide(currentMax, 15, BigDecimal.ROUND_HALF_UP);
            // Up to 47 Mohm a single stage is kept (cases 1 and 2); above it rf is fixed lower and
            // a second gain stage makes up the difference (cases 3 and 4).
            if (rf.floatValue() <= 47000000) {//Case 1 or Case 2
                // A currentMin of zero or below never needs the reference, so it always falls to
                // case 2 with vref 0.
                if (currentMin.floatValue() > 0f) {
                    BigDecimal vtest = rf.multiply(currentMin);
                    // vtest is the output at the smallest current. Below 0.1 V, and only when Vref
                    // is not tied to ground, a 0.1 V reference lifts the output, and rf is
                    // recomputed from the remaining headroom vcc - 0.3 - vref. Example: rf 3e7 and
                    // currentMin 1e-9 give vtest 0.03, so case 1 with rf = 2.9 / 1e-7 = 2.9e7.
                    if (vtest.floatValue() < 0.1 && vrefEqualsGNDRadioNo.isChecked()) {
                        vref = new BigDecimal("0.1");
                        rf = (vcc.subtract(new BigDecimal("0.3")).subtract(vref)).divide(currentMax, 15, BigDecimal.ROUND_HALF_UP);
                        schematicSelected = 1;
                    } else {
                        vref = new BigDecimal("0");
                        schematicSelected = 2;
                    }
                } else {
                    vref = new BigDecimal("0");
                    schematicSelected = 2;
                }
                // calculate can run on a timer thread, so visibility changes are posted to the UI
                // thread; single-stage cases hide the second-stage resistor fields.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rf2TextInput.setVisibility(View.GONE);
                        rg2TextInput.setVisibility(View.GONE);
                    }
                });

            } else {//Case 3 or Case 4
                // rf is fixed at ten times Constants.getMillionBigDecimal() instead of the
                // headroom-based value, and the second stage supplies the remaining gain.
                rf = Constants.getMillionBigDecimal().multiply(new BigDecimal("10"));
                if (currentMin.floatValue() > 0f) {
                    BigDecimal vtest = rf.multiply(currentMin);
                    // This is the same 0.1 V test as the single-stage branch, but here the
                    // reference case is numbered 4 and the grounded case 3, and rf is not
                    // recomputed because it is fixed.
                    if (vtest.floatValue() < 0.1 && vrefEqualsGNDRadioNo.isChecked()) {
                        vref = new BigDecimal("0.1");
                        schematicSelected = 4;
                    } else {
                        vref = new BigDecimal("0");
                        schematicSelected = 3;
                    }
                } else {
                    vref = new BigDecimal("0");
                    schematicSelected = 3;
                }
                // vinmax and vinmin are the first-stage outputs at currentMax and currentMin,
                // which form the input range the second stage has to stretch.
                BigDecimal vinmax = rf.multiply(currentMax).add(vref);
                BigDecimal vinmin = rf.multiply(currentMin).add(vref);

                BigDecimal gain;
                // With currentMin at zero, only the top is fitted, and gain maps vinmax to vcc -
                // 0.3. Otherwise the span vinmax - vinmin is stretched to vcc - 0.6, leaving 0.3 V
                // at each rail. Example: vcc 3.3, vinmax 0.2 and vinmin 0.05 give gain = 2.7 /
                // 0.15 = 18.
                if (currentMin.floatValue() == 0f) {
                    gain = (vcc.subtract(new BigDecimal("0.3"))).divide(vinmax, 15, BigDecimal.ROUND_HALF_UP);
                } else {
                    gain = (vcc.subtract(new BigDecimal("0.3")).subtract(new BigDecimal("0.3"))).divide((vinmax.subtract(vinmin)), 15, BigDecimal.ROUND_HALF_UP);
                }
                BigDecimal vrefgain2 = (vcc.subtract(new BigDecimal("0.3"))).subtract(gain.multiply(vinmax));// vrefgain2 is Vref * ( 1- AV1)

                // With rf2 fixed at 10 kohm, rg2 = rf2 / (gain - 1) makes the non-inverting gain 1
                // + rf2/rg2 equal gain. With gain 18, rg2 = 10000 / 17 ≈ 588.2 ohm. The gain must
                // differ from 1, or this division throws ArithmeticException.
                rf2 = new BigDecimal("10000");
                rg2 = rf2.divide(gain.subtract(new BigDecimal("1")), 15, BigDecimal.ROUND_HALF_UP);

                // vref2 is the second-stage reference that places vinmax at vcc - 0.3. In the
                // example, vrefgain2 = 3.0 - 18 × 0.2 = -0.6 and vref2 = 0.6 × 588.2 / 10000 ≈
                // 0.0353 V, so calculateVout gives 3.6 - 0.6 = 3.0 V at vinmax and 0.9 - 0.6 = 0.3
                // V at vinmin.
                vref2 = (vrefgain2.negate()).multiply(rg2.divide(rf2, 15, BigDecimal.ROUND_HALF_UP));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rf2TextInput.setVisibility(View.VISIBLE);
                        rg2TextInput.setVisibility(View.VISIBLE);
                    }
                });

            }

            // The first stage asks for four times the bandwidth, so bw 5000 Hz requests a 20000 Hz
            // GBP. When a part is found, gbp becomes that part's GBP scaled by 1E06, so cf below
            // is sized for the suggested part rather than for the request.
            gbp = bw.multiply(new BigDecimal("4"));
            selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGbpAndVcc(gbp.floatValue(), vcc.floatValue(), 1);
            if(selectedOpAmp != null){
                gbp = new BigDecimal(Utils.removeDecimalZeros(selectedOpAmp.getGbp() * 1E06F));
            }
            // Cleared on every run so that a second-stage suggestion from an earlier two-stage
            // result does not stay shown after a switch back to case 1 or 2.
            selectedOpAmp2 = null;

            if(schematicSelected == 3 || schematicSelected == 4){
                // The second stage needs the first-stage gbp multiplied by its own gain 1 +
                // rf2/rg2; gain 18 with gbp 20000 Hz asks for 360000 Hz. rf2 and rg2 are only set
                // in the two-stage branch, so this division must stay inside this check.
                BigDecimal secondStageGbp = gbp.multiply(new BigDecimal("1").add((rf2.divide(rg2, 15, BigDecimal.ROUND_HALF_UP))));
                selectedOpAmp2 = GlobalDataManager.getInstance().selectOpAmpForGbpAndVcc(secondStageGbp.floatValue(), vcc.floatValue(), 2);
            }

            // The 100 pF term of the Cf formula below. Cf grows with it and shrinks as gbp or rf
            // rises, because the numerator grows with the square root of gbp × rf while the
            // denominator grows linearly.
            BigDecimal inputCapacitance = Constants.getPico().multiply(new BigDecimal("100"));

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(selectedOpAmp != null){
                        suggestedProductTextview.setText(selectedOpAmp.getPartNumber());
                        suggestedProductLayout.setVisibility(View.VISIBLE);
                    }else{
                        suggestedProductLayout.setVisibility(View.GONE);
                    }
                    if(selectedOpAmp2 != null){
                        suggestedProductTextview2.setText(selectedOpAmp2.getPartNumber());
                        suggestedProductLayout2.setVisibility(View.VISIBLE);
                    }else{
                        suggestedProductLayout2.setVisibility(View.GONE);
                    }
                    // With two parts shown, the labels read left and right; with one part or none,
                    // both use the single-product text.
                    if(selectedOpAmp != null && selectedOpAmp2 != null){
                        suggestedProductLabel.setText(getString(R.string.suggested_product_text_left));
                        suggestedProductLabel2.setText(getString(R.string.suggested_product_text_right));
                    }else{
                        suggestedProductLabel.setText(getString(R.string.suggested_product_text));
                        suggestedProductLabel2.setText(getString(R.string.suggested_product_text));
                    }
                }
            });

            // Cf = (1 + sqrt(8 * PI * GBP * Rf * 100pF)) / (4 * PI * GBP * Rf)
            cf = (new BigDecimal("1").add(new BigDecimal(Math.sqrt(new BigDecimal("8").multiply(PI).multiply(gbp).multiply(rf).multiply(inputCapacitance).doubleValue())))).divide(new BigDecimal("4").multiply(PI).multiply(gbp).multiply(rf), 15, BigDecimal.ROUND_HALF_UP);
            // vout is derived last because it depends on rf and vref and, in cases 3 and 4, on
            // rf2, rg2 and vref2 set above.
            calculateVout(intensity);
        }
    }

    /**
     * Derives vout for a given current from the schematic chosen by calculate and shows that
     * case's drawing on the host activity. The intensity watcher calls it alone because intensity
     * changes no component value.
     */
    private void calculateVout(BigDecimal intensity){
        switch (schematicSelected){
            case 1:
                ((SchematicDetailActivity)mContext).changeSchematicImage(R.drawable.photodiode_case_1);
                // Example: intensity 1e-7, rf 2.9e7 and vref 0.1 give vout = 2.9 + 0.1 = 3.0 V.
                vout = intensity.multiply(rf).add(vref);
                break;
            case 2:
                ((SchematicDetailActivity)mContext).changeSchematicImage(R.drawable.photodiode_case_2);
                vout = intensity.multiply(rf).add(vref);
                break;
            case 3:
                ((SchematicDetailActivity)mContext).changeSchematicImage(R.drawable.photodiode_case_3);
                // Second-stage non-inverting amplifier: the first-stage output times 1 + rf2/rg2,
                // minus vref2 times rf2/rg2.
                vout = (intensity.multiply(rf).add(vref).multiply(new BigDecimal("1").add((rf2.divide(rg2, 15, BigDecimal.ROUND_HALF_UP)))))
                        .subtract((vref2.multiply((rf2.divide(rg2, 15, BigDecimal.ROUND_HALF_UP)))));
                break;
            case 4:
                ((SchematicDetailActivity)mContext).changeSchematicImage(R.drawable.photodiode_case_4);
                vout = (intensity.multiply(rf).add(vref).multiply(new BigDecimal("1").add((rf2.divide(rg2, 15, BigDecimal.ROUND_HALF_UP)))))
                        .subtract((vref2.multiply((rf2.divide(rg2, 15, BigDecimal.ROUND_HALF_UP)))));
                break;
        }
        // The result is clamped to the range 0 to vcc, so an intensity beyond currentMax shows vcc
        // instead of a voltage the output cannot reach.
        if(vout.floatValue() > vcc.floatValue()){
            vout = vcc;
        }
        if(vout.floatValue() < 0f){
            vout = new BigDecimal("0");
        }
    }

    /**
     * Writes every stored value back into its field. It is posted to the UI thread because timer
     * threads call it, and it is skipped while the fragment is detached or stopped.
     */
    private void refreshValues(){
        if(isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        // Must wrap all formatTextField calls so that the watchers ignore the
                        // resulting text changes.
                        blockCalculation = true;
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(currentMinField, currentMinTextInput, currentMin, Constants.INTENSITY_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(currentMaxField, currentMaxTextInput, currentMax, Constants.INTENSITY_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vccField, vccTextInput, vcc, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(bwField, bwTextInput, bw, Constants.HERTZ_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(cfField, cfTextInput, cf, Constants.FARAD_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vrefField, vrefTextInput, vref, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(intensityField, intensityTextInput, intensity, Constants.INTENSITY_FIELD, true);
                        // rf2 and rg2 stay null until calculate has taken the two-stage branch at
                        // least once; after that they keep their last values even while their
                        // fields are hidden.
                        if (rf2 != null && rg2 != null) {
                            SchematicsCalculationManager.getInstance(mContext).formatTextField(rf2Field, rf2TextInput, rf2, Constants.RESISTANCE_FIELD, false);
                            SchematicsCalculationManager.getInstance(mContext).formatTextField(rg2Field, rg2TextInput, rg2, Constants.RESISTANCE_FIELD, false);
                        }
                        blockCalculation = false;
                        // closeKeyboard reads the activity's focused view, so it runs here on the
                        // UI thread after the fields have been rewritten.
                        closeKeyboard();
                    }
                }
            });
        }
    }

    //editor on action listener for Enter key
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Parses the edited field's text the same way the watchers do: empty or unparseable text
        // becomes zero.
        BigDecimal bd;
        if(v.getText() != null && v.getText().length() > 0){
            try{
                bd = new BigDecimal(v.getText().toString());
            }catch (NumberFormatException e){
                bd = new BigDecimal("0");
            }
        }else{
            bd = new BigDecimal("0");
        }
        // Dispatches on the view id. Each case scales the number by the unit on its input layout,
        // stores it, then recalculates and refreshes.
        switch (v.getId()){
            case R.id.min_current_field:
                currentMin = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, currentMinTextInput, Constants.INTENSITY_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.max_current_field:
                // A zero currentMax is not stored, since calculate divides by it; the field is
                // still refreshed so it shows the kept value.
                if(bd.floatValue() != 0) {
                    currentMax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, currentMaxTextInput, Constants.INTENSITY_FIELD);
                    calculate();
                }
                refreshValues();
                break;
            case R.id.schematic_vio_field:
                vio = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, vioTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_vcc_field:
                // A zero vcc is not stored, and the refresh puts the kept value back into the
                // field.
                if(bd.floatValue() != 0) {
                    vcc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, vccTextInput, Constants.VOLTAGE_FIELD);
                    calculate();
                }
                refreshValues();
                break;
            case R.id.schematic_bandwidth_field:
                // Only a positive bandwidth is stored; anything else just refreshes the field to
                // the kept value.
                if(bd.floatValue() > 0 ) {
                    bw = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, bwTextInput, Constants.HERTZ_FIELD);
                    calculate();
                }
                refreshValues();
                break;
            case R.id.schematic_rf_field:
                rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, rfTextInput, Constants.RESISTANCE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_cf_field:
                cf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, cfTextInput, Constants.FARAD_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_gbp_field:
                gbp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, gbpTextInput, Constants.HERTZ_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_vref_field:
                vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, vrefTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_vout_field:
                vout = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, voutTextInput, Constants.VOLTAGE_FIELD);
                calculate();
                refreshValues();
                break;
            case R.id.schematic_intensity_field:
                intensity = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(bd, intensityTextInput, Constants.INTENSITY_FIELD);
                calculate();
                refreshValues();
                break;
        }
        // Returning false marks the action as not consumed, so the default IME handling still
        // runs.
        return false;
    }

/**
 * Together with onStop, this keeps isActive true only while the fragment is started, which
 * refreshValues checks before touching the fields.
 */
@Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Hides the soft keyboard for whichever view holds focus, and does nothing when no view is
     * focused.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
