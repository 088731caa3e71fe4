/*
 * Sizes a second-order active RC filter, high-pass or low-pass as chosen through newInstance, and
 * suggests an op-amp for it. onCreateView sets default values and writes them into the fields. It
 * then attaches one debounced TextWatcher per input and makes a first suggestion. Each watcher
 * parses its field on a Timer thread, stores the value and recomputes the dependent parts from
 * shared BigDecimal fields. refreshValues writes every value back on the UI thread while
 * blockCalculation keeps those writes from starting new calculations. findSuggestedOpAmp reselects
 * the op-amp whenever fc, gain, fmax or vcc change.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
 * The host activity must be a SchematicDetailActivity, because the gain watcher casts mContext to
 * that type to swap the schematic image. All design state lives in the fields below and is shared
 * by every watcher, so a value typed into one field changes what later edits to other fields
 * compute from.
 */
public class SchematicHighAndLowPassFilterFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the mode and onCreateView reads it back. Keeping
     * the mode in the fragment arguments, rather than in a constructor, lets Android restore it
     * when it recreates the fragment.
     */
    private static final String FILTER_MODE_KEY = "filter";

    /**
     * Callers pass one of these two values. Branches test for LOW_MODE in some places and for
     * HIGH_MODE in others, so any other value would take the high-pass formulas but skip some
     * high-pass steps, such as showing the fmax input.
     */
    public static final int HIGH_MODE = 1;
    public static final int LOW_MODE = 2;

    /**
     * Read once in onCreateView from the arguments. Every later choice between the two formula
     * sets reads this copy.
     */
    private int filterMode;

    /**
     * Field views and their TextInputLayouts go in pairs with the same prefix. The watchers pass a
     * field's typed number together with its layout to calculateValueWithUnit, and refreshValues
     * passes field, layout and value to formatTextField, so a field and its layout must stay
     * matched.
     */
    private EditText fcField;
    private EditText gainField;

    private EditText r1Field;
    private EditText r2Field;

    private EditText rgField;
    private EditText rfField;

    private EditText c1Field;
    private EditText c2Field;

    private EditText vccField;
    private EditText vccnField;

    private EditText fmaxField;

    private TextInputLayout fcTextInput;
    private TextInputLayout gainTextInput;

    private TextInputLayout r1TextInput;
    private TextInputLayout r2TextInput;

    private TextInputLayout rgTextInput;
    private TextInputLayout rfTextInput;

    private TextInputLayout c1TextInput;
    private TextInputLayout c2TextInput;

    private TextInputLayout vccTextInput;
    private TextInputLayout vccnTextInput;

    private TextInputLayout fmaxTextInput;

    /**
     * Working values shared by all watchers. They are written on Timer threads and read by the
     * runnables that refreshValues posts. fc is in hertz. gain is the plain ratio used in Rf =
     * (G−1)·Rg, and only the gain watcher changes it, always to a value of 1 or more.
     */
    private BigDecimal fc;
    private BigDecimal gain;
    /**
     * Constants for the formulas. one and unity both equal 1; unity appears as an extra factor in
     * many products and leaves them unchanged. sqrtTwo is √2 cut to four decimals, so
     * sqrtTwo.pow(2) is 1.99996164 rather than 2, and 4(G−1)+sqrtTwo² at gain 10 is 37.99996164.
     * PI is built from the double Math.PI, so it carries that double's full binary expansion.
     */
    private BigDecimal four = new BigDecimal("4");
    private BigDecimal one = new BigDecimal("1");
    private BigDecimal PI = new BigDecimal(Math.PI);
    private BigDecimal sqrtTwo = new BigDecimal("1.4142");
    private BigDecimal unity = new BigDecimal("1");

    /**
     * Resistances are in ohms and capacitances in farads, as the defaults in onCreateView show (r2
     * 11250 Ω, c1 1e-8 F). r1, r2, c1 and c2 are always recomputed together, so they describe one
     * consistent design at the current fc and gain.
     */
    private BigDecimal r1;
    private BigDecimal r2;

    /**
     * Gain-setting pair kept in the relation Rf = (G−1)·Rg. The rg and rf watchers keep this
     * relation, and the gain watcher searches a fitting pair for each new gain.
     */
    private BigDecimal rg;
    private BigDecimal rf;

    private BigDecimal c1;
    private BigDecimal c2;

    /**
     * Supply voltage from the vcc field. It is used only when choosing the op-amp, where it is
     * passed with the gain-bandwidth figure to selectOpAmpForGbpAndVcc.
     */
    private BigDecimal vcc;
    private BigDecimal vccn;

    /**
     * Highest frequency of interest in high-pass mode, where findSuggestedOpAmp builds its
     * gain-bandwidth figure from this value instead of fc. The fc watcher raises it to four times
     * fc when fc exceeds it. The fmax watcher keeps it at twice fc or more.
     */
    private BigDecimal fmax;

    /**
     * The suggestion row is shown only while selectedOpAmp is non-null. findSuggestedOpAmp toggles
     * its visibility.
     */
    private TextView suggestedProductTextview;
    private ViewGroup suggestedProductLayout;

    /**
     * Last result of findSuggestedOpAmp, or null when no op-amp matched. It is written on
     * whichever thread made the call and read by the click listener on the UI thread.
     */
    private STOperationalAmplifier selectedOpAmp;

    /**
     * blockCalculation is true only while refreshValues writes fields on the UI thread. The
     * watchers fire during those writes and skip scheduling while it is set, so refreshed values
     * start no further round of calculation. isActive is true between onStart and onStop.
     */
    private boolean blockCalculation;
    private boolean isActive;

    /**
     * The host activity, captured in onCreateView. Timer tasks and refreshValues pass it to
     * SchematicsCalculationManager.getInstance, closeKeyboard gets the input service from it, and
     * the gain watcher casts it to SchematicDetailActivity.
     */
    private Context mContext;

    /**
     * onCreateView reads getArguments() without a null check. The fragment must therefore be
     * created here, or be given equivalent arguments holding the mode under FILTER_MODE_KEY.
     */
    public static SchematicHighAndLowPassFilterFragment newInstance(int filterMode) {
        Bundle args = new Bundle();
        SchematicHighAndLowPassFilterFragment fragment = new SchematicHighAndLowPassFilterFragment();
        args.putInt(FILTER_MODE_KEY, filterMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order here matters. Defaults are assigned first. loadTextViews then writes them into the
     * fields before setupListeners attaches the watchers, so the initial texts start no
     * calculation. findSuggestedOpAmp runs last, once gain, fc, fmax and vcc hold their defaults.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schematic_high_and_low_pass_filter, container, false);
        mContext = getActivity();

        filterMode = getArguments().getInt(FILTER_MODE_KEY);

        fcField = view.findViewById(R.id.schematic_frequency_field);

        // The defaults describe a 1000 Hz filter with gain 10 and c1 = 1e-8 F. For high-pass, r2 =
        // 1.4142/(4π·1000·1e-8) ≈ 11254 Ω and r1 = 4·11254/37.99996164 ≈ 1184.6 Ω, which appears
        // here rounded as 1180.
        fc = new BigDecimal("1000");
        fcTextInput = view.findViewById(R.id.fc_text_input_layout);

        gainField = view.findViewById(R.id.schematic_gain_field);

        gain = new BigDecimal("10");
        gainTextInput = view.findViewById(R.id.gain_text_input_field);

        r1Field = view.findViewById(R.id.schematic_r1_field);

        if (filterMode == LOW_MODE) {
            r1 = new BigDecimal("213800");
        } else {
            r1 = new BigDecimal("1180");
        }
        r1TextInput = view.findViewById(R.id.r1_text_input_layout);

        r2Field = view.findViewById(R.id.schematic_r2_field);
        r2 = new BigDecimal("11250");
        r2TextInput = view.findViewById(R.id.r2_text_input_layout);

        rgField = view.findViewById(R.id.schematic_rg_field);
        rg = new BigDecimal("2400");
        rgTextInput = view.findViewById(R.id.rg_text_input_layout);

        rfField = view.findViewById(R.id.schematic_rf_field);
        rf = new BigDecimal("21600");
        rfTextInput = view.findViewById(R.id.rf_text_input_layout);

        c1Field = view.findViewById(R.id.schematic_c1_field);

        c1 = new BigDecimal("0.00000001");
        c1TextInput = view.findViewById(R.id.c1_text_input_layout);

        c2Field = view.findViewById(R.id.schematic_c2_field);

        // The c2 default also depends on the mode. The gain watcher's formulas give low-pass c2 =
        // 4·1e-8/37.99996164 ≈ 1.05e-9 F, and high-pass c2 = 1e-8·37.99996164/1.99996164 ≈ 1.9e-7
        // F.
        if (filterMode == LOW_MODE) {
            c2 = new BigDecimal("0.00000000105");
        } else {
            c2 = new BigDecimal("0.00000019");
        }
        c2TextInput = view.findViewById(R.id.c2_text_input_layout);

        fmaxField = view.findViewById(R.id.schematic_fc_field);

        // The default fmax of 10000 Hz is ten times the default fc, above the floor of twice fc
        // that the fmax watcher keeps in high-pass mode.
        fmax = new BigDecimal("10000");
        fmaxTextInput = view.findViewById(R.id.fcmax_text_input_layout);

        // Only this line changes the visibility of the fmax input; in low-pass mode it keeps
        // whatever visibility the layout gives it.
        if (filterMode == HIGH_MODE) {
            fmaxTextInput.setVisibility(View.VISIBLE);
        }

        vccField = view.findViewById(R.id.schematic_vcc_field);
        vcc = new BigDecimal("5");
        vccTextInput = view.findViewById(R.id.vcc_text_input_layout);

        suggestedProductLayout = view.findViewById(R.id.suggested_product_layout);
        suggestedProductTextview = view.findViewById(R.id.suggested_product_textview);

        // Opens the product page for the current suggestion; a tap while no op-amp is selected
        // does nothing. The part number and category travel as the extras productPartNumber and
        // productCategory.
        suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedOpAmp != null) {
                    Intent productIntent = new Intent(mContext, ProductDetailActivity.class);
                    productIntent.putExtra("productPartNumber", selectedOpAmp.getPartNumber());
                    productIntent.putExtra("productCategory", selectedOpAmp.getCategory());
                    startActivity(productIntent);
                }
            }
        });

        loadTextViews();

        setupListeners();

        findSuggestedOpAmp();

        return view;
    }

    /**
     * Writes the defaults as display text in a scaled form: fc 1000 Hz appears as "1", r1 213800 Ω
     * as "213.8", c1 1e-8 F as "10" and fmax 10000 Hz as "10". gain and vcc go through
     * Utils.removeDecimalZeros of their float values. The texts must match the values set in
     * onCreateView, since no calculation runs for them; this method runs before the watchers
     * exist.
     */
    private void loadTextViews() {
        fcField.setText("1");
        gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));
        if (filterMode == LOW_MODE) {
            r1Field.setText("213.8");
            c2Field.setText("1.05");
        } else {
            r1Field.setText("1.18");
            c2Field.setText("190");
        }
        r2Field.setText("11.25");
        rgField.setText("2.4");
        rfField.setText("21.6");
        c1Field.setText("10");
        fmaxField.setText("10");

        vccField.setText(Utils.removeDecimalZeros(vcc.floatValue()));

    }

    /**
     * Every watcher follows one pattern. Unless blockCalculation is set, afterTextChanged cancels
     * its own pending Timer and schedules a new task after Constants.SCHEMATICS_DELAY, so a burst
     * of keystrokes yields one calculation for the last text. The task runs on that Timer's
     * background thread. It parses the text as a BigDecimal, treating empty or unparsable text as
     * 0, stores the value, recomputes the dependent values and calls refreshValues.
     */
    private void setupListeners() {

        fcField.addTextChangedListener(new TextWatcher() {
            // Each watcher owns its Timer. A cancelled Timer cannot schedule again, which is why
            // afterTextChanged replaces it with a new one after cancelling.
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!blockCalculation) {
                    // Cancelling drops the task still waiting from the previous keystroke, so only
                    // the newest text is calculated.
                    timer.cancel();

                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // new BigDecimal(String) rejects text such as "." or "-" with
                                    // NumberFormatException. That text, like empty text, becomes
                                    // 0, fails the check below, and leaves every stored value as
                                    // it was.
                                    BigDecimal inputFc = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputFc = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputFc = new BigDecimal("0");
                                        }
                                    }

                                    // The positive check applies to the typed number before
                                    // calculateValueWithUnit turns it into the stored fc.
                                    if (inputFc.floatValue() > 0) {
                                        fc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputFc, fcTextInput, Constants.HERTZ_FIELD);

                                        // High-pass only: when the new fc exceeds fmax, fmax
                                        // becomes four times fc. For example, fc 20000 Hz over
                                        // fmax 10000 Hz sets fmax to 80000 Hz, and the
                                        // gain-bandwidth figure in findSuggestedOpAmp follows.
                                        if (fc.floatValue() > fmax.floatValue() && filterMode == HIGH_MODE) {
                                            fmax = fc.multiply(new BigDecimal("4"));
                                        }

                                        // Resistors are sized for the current c1. This watcher
                                        // leaves c1 and c2 as they are.
                                        if (filterMode == LOW_MODE) {
                                            // Low-pass R1 = (4(G−1)+√2²)/(4π·fc·√2·C). With G 10,
                                            // fc 1000 Hz and a 1e-8 F capacitor this is
                                            // 37.99996164 / 1.77714e-4 ≈ 213.8 kΩ. divide(x, 3,
                                            // ROUND_HALF_UP) keeps 3 decimal places.
                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(gain.subtract(new BigDecimal(1)))
                                                    .add(sqrtTwo.pow(2))
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(c1),
                                                            3,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // Low-pass r2 = √2/(4π·fc·c1), which does not depend
                                            // on gain. At fc 1000 Hz and c1 1e-8 F this is
                                            // 1.4142/1.2566e-4 ≈ 11254 Ω. Three decimal places
                                            // keep the result to the milliohm.
                                            r2 = sqrtTwo
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(c1),
                                                            3,
                                                            BigDecimal.ROUND_HALF_UP);
                                        } else {

                                            // High-pass r2 uses the same formula as the low-pass
                                            // r2, rounded to 15 places. r1 is derived from this r2
                                            // in the next statement, so r2 has to be computed
                                            // first.
                                            r2 = sqrtTwo
                                                    .divide((four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(unity)
                                                                    .multiply(c1))
                                                            , 15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // High-pass r1 = 4·r2/(4(G−1)+√2²). At gain 10 and r2
                                            // ≈ 11254 Ω this is 45016/37.99996164 ≈ 1184.6 Ω. The
                                            // divisor is at least 1.99996164 because gain never
                                            // drops below 1.
                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(r2)
                                                    .divide(four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2)),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);
                                        }

                                        // checkResistances may raise both resistors and lower both
                                        // capacitors tenfold. It runs before the refresh, so the
                                        // rescaled set is what gets shown.
                                        if (filterMode == HIGH_MODE) {
                                            checkResistances();
                                        }

                                        // fc enters the low-pass gain-bandwidth figure, and fmax
                                        // may have just moved in high-pass mode, so the suggestion
                                        // is reselected before the refresh.
                                        findSuggestedOpAmp();

                                        refreshValues();
                                    }

                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        gainField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputGain = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputGain = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputGain = new BigDecimal("0");
                                        }
                                    }

                                    // Gains below 1, including the 0 from empty or bad text, are
                                    // ignored. Keeping gain at 1 or more keeps 4(G−1)+√2² at
                                    // 1.99996164 or above, which is the divisor of most formulas
                                    // here, and keeps Rf = (G−1)·Rg non-negative. Gain is stored
                                    // as typed, without unit conversion.
                                    if (inputGain.floatValue() >= 1) {
                                        gain = inputGain;

                                        if (filterMode == LOW_MODE) {

                                            // Views may only be touched on the UI thread, and this
                                            // task runs on the Timer thread. It may run after the
                                            // fragment is detached, when getActivity() is null, so
                                            // the host activity kept in mContext is used.
                                            ((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // At gain 1 the plain low-pass schematic is shown
                                                    // and the Rg and Rf inputs are hidden. Any other
                                                    // gain shows the gain variant with both inputs
                                                    // visible.
                                                    if (gain.floatValue() == 1) {
                                                        ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.filter_low_pass);
                                                        rgTextInput.setVisibility(View.GONE);
                                                        rfTextInput.setVisibility(View.GONE);
                                                    } else {
                                                        ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.filter_low_pass_gain);
                                                        rgTextInput.setVisibility(View.VISIBLE);
                                                        rfTextInput.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });

                                            // Low-pass keeps c1 and derives c2 =
                                            // 4·c1/(4(G−1)+√2²). At gain 10 and c1 1e-8 F this is
                                            // 4e-8/37.99996164 ≈ 1.0526e-9 F. At gain 1 the
                                            // divisor is 1.99996164, so c2 is about twice c1.
                                            // Fifteen places keep values near 1e-9 F to about
                                            // seven significant digits.
                                            c2 = four
                                                    .multiply(unity)
                                                    .multiply(c1)
                                                    .divide(four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2)),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // r1 and r2 follow from the new gain with c1
                                            // unchanged, using the fc watcher's formulas. Only r1
                                            // moves with gain; r2 depends on fc and c1 alone.
                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(gain.subtract(new BigDecimal(1)))
                                                    .add(sqrtTwo.pow(2))
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(c1),
                                                            3,
                                                            BigDecimal.ROUND_HALF_UP);

                                            r2 = sqrtTwo
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(c1),
                                                            3,
                                                            BigDecimal.ROUND_HALF_UP);
                                        } else {

                                            // High-pass picks its schematic the same way: the
                                            // plain image at gain 1 and the gain variant
                                            // otherwise. refreshValues later sets Rg and Rf
                                            // visibility for both modes.
                                            if (gain.floatValue() == 1) {
                                                ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.filter_high_pass);
                                            } else {
                                                ((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.filter_high_pass_gain);
                                            }

                                            // High-pass keeps c1 and derives c2 =
                                            // c1·(4(G−1)+√2²)/√2². At gain 10 this is
                                            // 1e-8·37.99996164/1.99996164 ≈ 1.9e-7 F, and at gain
                                            // 1 c2 equals c1.
                                            c2 = c1
                                                    .multiply((four
                                                            .multiply(unity)
                                                            .multiply(gain.subtract(one))
                                                            .add(sqrtTwo.pow(2))))
                                                    .divide(sqrtTwo.pow(2), 15, BigDecimal.ROUND_HALF_UP);

                                            // As in the fc watcher, r2 comes from fc and c1 alone,
                                            // and r1 is then scaled from r2 by the new gain.
                                            r2 = sqrtTwo
                                                    .divide((four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(unity)
                                                                    .multiply(c1)),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(r2)
                                                    .divide(four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2)),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);
                                        }

                                        // search rg and rf values within the usable resistance range
                                        BigDecimal rgTemp = new BigDecimal("2500");
                                        BigDecimal rfTemp = rgTemp.multiply(gain.subtract(one));
                                        // Search bounds are Rg at least 100 Ω and Rf at most 300
                                        // kΩ. Rg is halved no lower than 100 Ω, and the loop stops
                                        // there when Rf is still over (gain above 3001, where no
                                        // pair fits). At gain 10 the start point, Rg 2500 and Rf
                                        // 22500, already fits and the body is skipped. At gain 1,
                                        // Rf is 0.
                                        while ((rgTemp.doubleValue() < 100 || rfTemp.doubleValue() > 300000) && !(rgTemp.doubleValue() <= 100 && rfTemp.doubleValue() > 300000)) {

                                            if (rgTemp.doubleValue() < 100) {
                                                rgTemp = rgTemp.multiply(new BigDecimal("2"));
                                            } else {
                                                // Halving rounds to three places and is floored at
                                                // 100 Ω. At gain 200 the start point gives Rf =
                                                // 2500·199 = 497500 Ω, over the limit. One halving
                                                // gives Rg 1250 Ω and Rf 248750 Ω, which fits.
                                                rgTemp = rgTemp.divide(new BigDecimal("2"), 3, BigDecimal.ROUND_HALF_UP).max(new BigDecimal("100"));
                                            }
                                            rfTemp = rgTemp.multiply(gain.subtract(one));
                                        }
                                        // The search result replaces any Rg and Rf typed earlier,
                                        // every time gain changes.
                                        rg = rgTemp;
                                        rf = rfTemp;

                                        if (filterMode == HIGH_MODE) {
                                            checkResistances();
                                        }

                                        // Gain multiplies the gain-bandwidth figure in both modes,
                                        // so the suggestion is reselected.
                                        findSuggestedOpAmp();

                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        r1Field.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputR = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputR = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputR = new BigDecimal("0");
                                        }
                                    }

                                    if (inputR.floatValue() > 0) {
                                        // The stored r1 comes from the typed number and the r1
                                        // input layout. The rest of the design is then rebuilt
                                        // around it, with fc and gain held fixed.
                                        r1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputR, r1TextInput, Constants.RESISTANCE_FIELD);

                                        if (filterMode == LOW_MODE) {

                                            // Low-pass c1 = (4(G−1)+√2²)/(4π·fc·√2·r1), which is
                                            // the fc watcher's r1 formula solved for c1. At r1
                                            // 213800 Ω, fc 1000 Hz and gain 10 this is
                                            // 37.99996164/(17771.4·213800) ≈ 1.0e-8 F. Twenty
                                            // places keep values near 1e-8 F to about twelve
                                            // significant digits.
                                            c1 = four
                                                    .multiply(unity)
                                                    .multiply(gain.subtract(new BigDecimal(1)))
                                                    .add(sqrtTwo.pow(2))
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(r1),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // Low-pass c2 = 1/(π·fc·√2·r1). With the same values
                                            // this is 1/(4442.9·213800) ≈ 1.05e-9 F.
                                            c2 = unity
                                                    .divide(PI
                                                                    .multiply(fc)
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(r1),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // Low-pass r2 = √2²·r1/(4(G−1)+√2²), here
                                            // 1.99996164·213800/37.99996164 ≈ 11252 Ω. The
                                            // low-pass branch does not call checkResistances.
                                            r2 = sqrtTwo
                                                    .pow(2)
                                                    .multiply(r1)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);


                                        } else {
                                            // High-pass c2 = 1/(√2·π·r1·fc). r1 1180 Ω at 1000 Hz
                                            // gives 1/(4.4429·1.18e6) ≈ 1.907e-7 F. c1 is derived
                                            // from this c2 in the next statement, so the order
                                            // matters.
                                            c2 = one
                                                    .divide(sqrtTwo
                                                                    .multiply(PI)
                                                                    .multiply(r1)
                                                                    .multiply(fc),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            c1 = sqrtTwo
                                                    .pow(2)
                                                    .multiply(c2)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // High-pass r2 = r1·(4(G−1)+√2²)/4, the inverse of the
                                            // fc watcher's r1 formula. For example,
                                            // 1180·37.99996164/4 ≈ 11209.99 Ω.
                                            r2 = r1
                                                    .multiply((four
                                                            .multiply(unity)
                                                            .multiply(gain.subtract(one))
                                                            .add(sqrtTwo.pow(2))))
                                                    .divide(four
                                                                    .multiply(unity),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // This runs after all four values exist, so a tenfold
                                            // rescale keeps their ratios and R·C products
                                            // consistent.
                                            checkResistances();

                                        }
                                        // No findSuggestedOpAmp call here: the gain-bandwidth
                                        // figure uses only gain, fc and fmax, and this watcher
                                        // changes none of them.
                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        r2Field.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputR = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputR = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputR = new BigDecimal("0");
                                        }
                                    }

                                    if (inputR.floatValue() > 0) {
                                        // The typed r2 becomes the fixed point of the design, with
                                        // fc and gain unchanged.
                                        r2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputR, r2TextInput, Constants.RESISTANCE_FIELD);

                                        if (filterMode == LOW_MODE) {

                                            // Low-pass c1 = √2/(4π·fc·r2), which is the fc
                                            // watcher's r2 formula solved for c1. r2 11250 Ω at
                                            // 1000 Hz gives 1.4142/(12566.37·11250) ≈ 1.0003e-8 F.
                                            c1 = sqrtTwo
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(r2),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // Low-pass c2 = √2/(π·fc·(4(G−1)+√2²)·r2). This equals
                                            // 4·c1/(4(G−1)+√2²) for the c1 just computed, about
                                            // 1.053e-9 F here.
                                            c2 = sqrtTwo
                                                    .multiply(unity)
                                                    .divide((PI
                                                                    .multiply(fc))
                                                                    .multiply(four
                                                                            .multiply(unity)
                                                                            .multiply(gain.subtract(one))
                                                                            .add(sqrtTwo.pow(2)))
                                                                    .multiply(r2),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // Low-pass r1 = r2·(4(G−1)+√2²)/√2². With the values
                                            // above this is 11250·37.99996164/1.99996164 ≈ 213754
                                            // Ω.
                                            r1 = r2
                                                    .multiply(four
                                                            .multiply(unity)
                                                            .multiply(gain.subtract(one))
                                                            .add(sqrtTwo.pow(2)))
                                                    .divide(sqrtTwo.pow(2),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                        } else {
                                            // High-pass c2 = (4(G−1)+√2²)/(4π·fc·√2·r2). At r2
                                            // 11250 Ω, fc 1000 Hz and gain 10 this is
                                            // 37.99996164/(17771.4·11250) ≈ 1.9e-7 F.
                                            c2 = four
                                                    .multiply(unity)
                                                    .multiply(gain.subtract(one))
                                                    .add(sqrtTwo.pow(2))
                                                    .divide((four
                                                                    .multiply(PI)
                                                                    .multiply(fc))
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(unity)
                                                                    .multiply(r2),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // c1 = √2²·c2/(4(G−1)+√2²) and r1 = 4·r2/(4(G−1)+√2²)
                                            // follow from c2 and r2. At gain 10 they give about
                                            // 1.0e-8 F and 1184.2 Ω.
                                            c1 = sqrtTwo.pow(2)
                                                    .multiply(c2)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            r1 = r2
                                                    .multiply(four)
                                                    .multiply(unity)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);
                                            // A typed r2 above 100 Ω can still yield an r1 below
                                            // it. At gain 10, r2 300 Ω gives r1 = 1200/37.99996164
                                            // ≈ 31.6 Ω, which triggers the tenfold rescale.
                                            checkResistances();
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

        c1Field.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputC = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputC = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputC = new BigDecimal("0");
                                        }
                                    }

                                    if (inputC.floatValue() > 0) {
                                        c1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputC, c1TextInput, Constants.FARAD_FIELD);

                                        if (filterMode == LOW_MODE) {

                                            // Low-pass r1 and r2 use the fc watcher's formulas
                                            // with the new c1. Both scale inversely with it: c1
                                            // 2e-8 F gives about 106.9 kΩ and 5627 Ω.
                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(gain.subtract(new BigDecimal(1)))
                                                    .add(sqrtTwo.pow(2))
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(c1),
                                                            3,
                                                            BigDecimal.ROUND_HALF_UP);

                                            r2 = sqrtTwo
                                                    .divide(four
                                                                    .multiply(PI)
                                                                    .multiply(fc)
                                                                    .multiply(c1),
                                                            3,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // Low-pass c2 = 4·c1/(4(G−1)+√2²), as in the gain
                                            // watcher but with 20 places. c1 2e-8 F at gain 10
                                            // gives ≈ 2.105e-9 F.
                                            c2 = four
                                                    .multiply(unity)
                                                    .multiply(c1)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                        } else {
                                            // High-pass r2 = √2/(4π·fc·c1), computed before r1
                                            // because r1 is scaled from it. c1 1e-7 F at 1000 Hz
                                            // gives r2 ≈ 1125.4 Ω and, at gain 10, r1 ≈ 118.5 Ω.
                                            r2 = sqrtTwo
                                                    .divide((four
                                                                    .multiply(PI)
                                                                    .multiply(fc))
                                                                    .multiply(unity)
                                                                    .multiply(c1),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(r2)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // High-pass c2 = c1·(4(G−1)+√2²)/√2². At gain 10, c1
                                            // 1e-7 F gives ≈ 1.9e-6 F.
                                            c2 = c1
                                                    .multiply((four
                                                            .multiply(unity)
                                                            .multiply(gain.subtract(one))
                                                            .add(sqrtTwo.pow(2))))
                                                    .divide(sqrtTwo.pow(2),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);
                                            // With c1 1e-6 F at 1000 Hz, r2 ≈ 112.5 Ω and r1 ≈
                                            // 11.8 Ω, so r1 is below 100 Ω. The rescale gives r1 ≈
                                            // 118 Ω, r2 ≈ 1125 Ω, c1 1e-7 F and c2 ≈ 1.9e-6 F.
                                            checkResistances();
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

        c2Field.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputC = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputC = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputC = new BigDecimal("0");
                                        }
                                    }

                                    if (inputC.floatValue() > 0) {
                                        c2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputC, c2TextInput, Constants.FARAD_FIELD);

                                        if (filterMode == LOW_MODE) {

                                            // Low-pass r1 = 1/(π·fc·√2·c2), which is the r1
                                            // watcher's c2 formula solved for r1. c2 1.05e-9 F at
                                            // 1000 Hz gives 1/(4442.9·1.05e-9) ≈ 214.4 kΩ.
                                            r1 = unity
                                                    .divide(PI
                                                                    .multiply(fc)
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(c2),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);


                                            // Low-pass r2 = √2/(π·fc·(4(G−1)+√2²)·c2). At gain 10
                                            // this is 1.4142/(3141.59·37.99996164·1.05e-9) ≈ 11282
                                            // Ω.
                                            r2 = sqrtTwo
                                                    .multiply(unity)
                                                    .divide((PI
                                                                    .multiply(fc))
                                                                    .multiply(four
                                                                            .multiply(unity)
                                                                            .multiply(gain.subtract(one))
                                                                            .add(sqrtTwo.pow(2)))
                                                                    .multiply(c2),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);


                                            // Low-pass c1 = c2·(4(G−1)+√2²)/4, the inverse of the
                                            // gain watcher's c2 formula. For example,
                                            // 1.05e-9·37.99996164/4 ≈ 9.97e-9 F.
                                            c1 = c2
                                                    .multiply(four
                                                            .multiply(unity)
                                                            .multiply(gain.subtract(one))
                                                            .add(sqrtTwo.pow(2)))
                                                    .divide(four
                                                                    .multiply(unity),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                        } else {


                                            // High-pass r2 = (4(G−1)+√2²)/(4·√2·c2·π·fc). c2
                                            // 1.9e-7 F at 1000 Hz and gain 10 gives
                                            // 37.99996164/(17771.4·1.9e-7) ≈ 11254 Ω.
                                            r2 = four
                                                    .multiply(unity)
                                                    .multiply(gain.subtract(one))
                                                    .add(sqrtTwo.pow(2))
                                                    .divide((four
                                                                    .multiply(sqrtTwo)
                                                                    .multiply(unity)
                                                                    .multiply(c2)
                                                                    .multiply(PI)
                                                                    .multiply(fc)),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // r1 and then c1 follow from r2 and c2 at the current
                                            // gain: about 1184.6 Ω and 1.0e-8 F for the values
                                            // above.
                                            r1 = four
                                                    .multiply(unity)
                                                    .multiply(r2)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            15,
                                                            BigDecimal.ROUND_HALF_UP);

                                            c1 = sqrtTwo
                                                    .pow(2)
                                                    .multiply(c2)
                                                    .divide((four
                                                                    .multiply(unity)
                                                                    .multiply(gain.subtract(one))
                                                                    .add(sqrtTwo.pow(2))),
                                                            20,
                                                            BigDecimal.ROUND_HALF_UP);

                                            // A large c2 such as 1.9e-5 F gives r2 ≈ 112.5 Ω and
                                            // r1 ≈ 11.8 Ω, so the rescale applies here too.
                                            checkResistances();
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

        rgField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputR = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputR = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputR = new BigDecimal("0");
                                        }
                                    }

                                    if (inputR.floatValue() > 0) {
                                        rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputR, rgTextInput, Constants.RESISTANCE_FIELD);

                                        // Rf = (G−1)·Rg, left unrounded. Rg 2400 Ω at gain 10
                                        // gives 21600 Ω. Only Rg and Rf change; the filter parts
                                        // and the suggestion stay as they are.
                                        rf = gain
                                                .subtract(one)
                                                .multiply(rg);

                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        rfField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputR = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputR = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputR = new BigDecimal("0");
                                        }
                                    }

                                    if (inputR.floatValue() > 0) {
                                        rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputR, rfTextInput, Constants.RESISTANCE_FIELD);

                                        // Rg = Rf/(G−1), rounded to 15 places. Rf 21600 Ω at gain
                                        // 10 gives 2400 Ω. At gain 1 the divisor is zero, and
                                        // refreshValues hides both the Rg and Rf inputs at that
                                        // gain.
                                        rg = rf
                                                .divide(gain
                                                        .subtract(one), 15,
                                                        BigDecimal.ROUND_HALF_UP);


                                        refreshValues();
                                    }
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });


        fmaxField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputFmax = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputFmax = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputFmax = new BigDecimal("0");
                                        }
                                    }

                                    // This watcher has no positive check. Empty or bad text passes
                                    // 0 to calculateValueWithUnit, and the result is stored as
                                    // fmax in low-pass mode or replaced by the floor below in
                                    // high-pass mode.
                                    BigDecimal fmaxTemp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputFmax, fmaxTextInput, Constants.HERTZ_FIELD);

                                    // In high-pass mode fmax is held at twice fc or more. A result
                                    // of 1500 Hz with fc 1000 Hz becomes 2000 Hz, while 5000 Hz is
                                    // kept. This floor is lower than the fourfold value the fc
                                    // watcher sets when fc overtakes fmax.
                                    if (filterMode == HIGH_MODE && fmaxTemp.floatValue() <= fc.multiply(new BigDecimal("2")).floatValue()) {
                                        fmax = fc.multiply(new BigDecimal("2"));
                                    } else {
                                        fmax = fmaxTemp;
                                    }

                                    // fmax sets the gain-bandwidth figure in high-pass mode, so
                                    // the suggestion is reselected before the refresh.
                                    findSuggestedOpAmp();

                                    refreshValues();
                                }
                            },
                            Constants.SCHEMATICS_DELAY
                    );
                }
            }
        });

        vccField.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                                    BigDecimal inputVcc = new BigDecimal("0");
                                    if (editable.length() > 0) {
                                        try {
                                            inputVcc = new BigDecimal(editable.toString());
                                        } catch (NumberFormatException e) {
                                            inputVcc = new BigDecimal("0");
                                        }
                                    }

                                    // vcc is stored whatever its value, including the 0 from empty
                                    // or bad text. It only affects the op-amp choice, so no
                                    // component is recalculated.
                                    vcc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(inputVcc, vccTextInput, Constants.VOLTAGE_FIELD);

                                    findSuggestedOpAmp();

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
     * Posts one UI-thread pass that writes every stored value back into its field. Nothing is
     * posted while the fragment is not added or has no activity. The posted runnable does nothing
     * while the fragment is stopped, so values computed then appear only at the next refresh.
     * blockCalculation wraps all writes, so the watchers do not schedule new tasks for them.
     */
    private void refreshValues() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isActive) {
                        blockCalculation = true;
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(fcField, fcTextInput, fc, Constants.HERTZ_FIELD, false);

                        // Gain is written as plain text; every other value goes through
                        // formatTextField with its input layout.
                        gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));

                        SchematicsCalculationManager.getInstance(mContext).formatTextField(r1Field, r1TextInput, r1, Constants.RESISTANCE_FIELD, false);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(r2Field, r2TextInput, r2, Constants.RESISTANCE_FIELD, false);

                        // At gain 1, Rg and Rf are hidden and their fields are not written.
                        // Otherwise they are formatted and shown, which also brings them back once
                        // gain leaves 1.
                        if (gain.floatValue() == 1) {
                            rgTextInput.setVisibility(View.GONE);
                            rfTextInput.setVisibility(View.GONE);
                        } else {
                            SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
                            SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
                            rgTextInput.setVisibility(View.VISIBLE);
                            rfTextInput.setVisibility(View.VISIBLE);
                        }

                        SchematicsCalculationManager.getInstance(mContext).formatTextField(c1Field, c1TextInput, c1, Constants.FARAD_FIELD, false);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(c2Field, c2TextInput, c2, Constants.FARAD_FIELD, false);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(fmaxField, fmaxTextInput, fmax, Constants.HERTZ_FIELD, true);
                        SchematicsCalculationManager.getInstance(mContext).formatTextField(vccField, vccTextInput, vcc, Constants.VOLTAGE_FIELD, true);

                        // The keyboard closes after every refresh, including those that follow the
                        // user's own typing once the delay has passed.
                        closeKeyboard();
                        // Cleared at the end of the same runnable that set it, so user edits after
                        // the refresh are calculated again.
                        blockCalculation = false;
                    }
                }
            });
        }
    }

    /**
     * Computes a gain-bandwidth figure as 8·gain times fmax for high-pass or times fc for
     * low-pass, then asks GlobalDataManager for an op-amp matching it and vcc. With the defaults,
     * low-pass gives 8·10·1000 = 80000 and high-pass gives 8·10·10000 = 800000. The result is
     * stored before the view update is posted. This may run on the UI thread from onCreateView or
     * on a Timer thread from a watcher.
     */
    private void findSuggestedOpAmp() {
        if (isAdded() && getActivity() != null) {

            BigDecimal gbp;

            if (filterMode == HIGH_MODE) {
                gbp = gain.multiply(fmax).multiply(new BigDecimal("8"));
            } else {
                gbp = gain.multiply(fc).multiply(new BigDecimal("8"));
            }

            selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGbpAndVcc(gbp.floatValue(), vcc.floatValue(), GlobalDataManager.MODE_ONE_OR_TWO_CHANNELS);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result hides the suggestion row; a non-null one shows its part
                    // number.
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

    /**
     * isActive gates only the field writes in refreshValues. Calculations and op-amp selection
     * still run while the fragment is stopped.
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
     * Called only from the runnable posted by refreshValues. getActivity() was non-null when that
     * runnable was posted.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        // With no focused view (none gets focus by default in touch mode) there is no keyboard to hide.
        if (view == null) {
            return;
        }
        // The keyboard is hidden through the focused view's window token, whichever field holds
        // focus. Flag 0 asks for no special hiding behaviour.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Called only from high-pass branches. When r1 or r2 is under 100 Ω, both resistors are
     * multiplied by 10 and both capacitors divided by 10. This keeps every R·C product and the
     * r1:r2 and c1:c2 ratios, so the formulas' cutoff is unchanged. The scaling happens once: r1
     * 11.8 Ω becomes 118 Ω, but r1 5 Ω becomes only 50 Ω. Capacitors are rounded to 15 places.
     */
    private void checkResistances() {
        if (r1.floatValue() < 100 || r2.floatValue() < 100) {
            final BigDecimal correction = new BigDecimal("10");

            r1 = r1.multiply(correction);
            r2 = r2.multiply(correction);
            c1 = c1.divide(correction, 15, BigDecimal.ROUND_HALF_UP);
            c2 = c2.divide(correction, 15, BigDecimal.ROUND_HALF_UP);
        }
    }
}
