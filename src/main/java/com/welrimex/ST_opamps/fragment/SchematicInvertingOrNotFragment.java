/*
 * Computes an inverting or non-inverting op-amp gain stage from editable fields and suggests a
 * matching part. onCreateView reads the mode flag, seeds default BigDecimal values, fills the
 * fields and attaches one watcher per field. Each watcher waits a short delay with its own Timer,
 * then parses the text on the timer's background thread and updates the shared BigDecimal state.
 * It then recomputes gain or vout, looks up a part, and posts the field refresh and saturation
 * check to the UI thread. The blockCalculation flag and isActive guard those UI writes.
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
import android.widget.Toast;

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
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

public class SchematicInvertingOrNotFragment  extends Fragment {


	/**
	 * Last part returned by the lookup; written from timer threads in findSuggestedOpAmp and read
	 * by the click listener, which does nothing while it is null.
	 */
	private STOperationalAmplifier selectedOpAmp;
	/**
	 * Arguments key under which newInstance stores the mode and onCreateView reads it back.
	 */
	private static final String IS_INVERTING_KEY = "inverting";

	// Variables for UI
	private Context mContext;

	private EditText vinField;
	private TextInputLayout vinTextInput;
	private EditText rgField;
	private TextInputLayout rgTextInput;
	private EditText rfField;
	private TextInputLayout rfTextInput;
	private EditText vioField;
	private TextInputLayout vioTextInput;
	private EditText vccpField;
	private TextInputLayout vccpTextInput;
	private EditText vccnField;
	private TextInputLayout vccnTextInput;
	private EditText vrefField;
	private TextInputLayout vrefTextInput;
	private EditText gainField;
	private EditText voutField;
	private TextInputLayout voutTextInput;
	private EditText fmaxField;
	private TextInputLayout fmaxTextInput;
	private ViewGroup suggestedProductLayout;
	private TextView suggestedProductTextview;

	// Variables for calculations
	private boolean blockCalculation;
	/**
	 * Chooses which formulas every calculation uses; read once from the arguments and not changed
	 * afterwards.
	 */
	private boolean isInverting;
	/**
	 * True between onStart and onStop; refreshValues skips rewriting the fields outside that
	 * window.
	 */
	private boolean isActive;
	/**
	 * Circuit state shared by all watchers and calculations. The fields only display these values,
	 * and every recalculation reads from here rather than from the text.
	 */
	private BigDecimal vin;
	private BigDecimal vio;
	private BigDecimal vccp;
	private BigDecimal vccn;
	private BigDecimal vout;
	private BigDecimal vref;
	private BigDecimal rg;
	private BigDecimal rf;
	private BigDecimal gain;
	private BigDecimal fmax;


	/**
	 * The mode goes into the arguments bundle rather than a constructor, so onCreateView can read
	 * it back when the system recreates the fragment.
	 */
	public static SchematicInvertingOrNotFragment newInstance(boolean isInverting) {

		Bundle args = new Bundle();
		SchematicInvertingOrNotFragment fragment = new SchematicInvertingOrNotFragment();
		args.putBoolean(IS_INVERTING_KEY, isInverting);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v =  inflater.inflate(R.layout.fragment_schematic_inverting_or_not, container, false);

		// Kept for the click intent, the calculation manager and toasts, all of which run after
		// this method returns.
		mContext = getActivity();
		isInverting = getArguments().getBoolean(IS_INVERTING_KEY);

		vinField = v.findViewById(R.id.schematic_vin_field);
		vinTextInput = v.findViewById(R.id.vin_text_input_layout);
		vin = new BigDecimal("1");

		rgField = v.findViewById(R.id.schematic_rg_field);
		rgTextInput = v.findViewById(R.id.rg_text_input_layout);
		rg = new BigDecimal("1000");
		rfField = v.findViewById(R.id.schematic_rf_field);
		rfTextInput = v.findViewById(R.id.rf_text_input_layout);
		rf = new BigDecimal("1000");

		vioField = v.findViewById(R.id.schematic_vio_field);
		vioTextInput = v.findViewById(R.id.vio_text_input_layout);
		vio = new BigDecimal("0");

		vccpField = v.findViewById(R.id.schematic_vccp_field);
		vccpTextInput = v.findViewById(R.id.vccp_text_input_layout);
		vccp = new BigDecimal("2.5");


		vccnField = v.findViewById(R.id.schematic_vccn_field);
		vccnTextInput = v.findViewById(R.id.vccn_text_input_layout);
		vccn = new BigDecimal("-2.5");

		vrefField = v.findViewById(R.id.schematic_vref_field);
		vref = new BigDecimal("0");
		vrefTextInput = v.findViewById(R.id.vref_text_input_layout);
		gainField = v.findViewById(R.id.schematic_gain_field);
		// The defaults agree with each other. With rg = rf = 1000, vin = 1 and vref = vio = 0, the
		// inverting stage has gain -1 and vout -1, and the non-inverting stage has gain 1 + 1 = 2
		// and vout 2.
		if (isInverting) {
			gain = new BigDecimal("-1");
		} else {
			gain = new BigDecimal("2");
		}
		voutField = v.findViewById(R.id.schematic_vout_field);
		voutTextInput = v.findViewById(R.id.vout_text_input_layout);
		if (isInverting) {
			vout = new BigDecimal("-1");
		} else {
			vout = new BigDecimal("2");
		}

		fmaxField = v.findViewById(R.id.schematic_fc_field);
		fmax = new BigDecimal("10000");
		fmaxTextInput = v.findViewById(R.id.fcmax_text_input_layout);

		suggestedProductLayout = v.findViewById(R.id.suggested_product_layout);
		suggestedProductTextview = v.findViewById(R.id.suggested_product_textview);
		// Opens the detail screen for the currently suggested part, passing its part number and
		// category as extras.
		suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedOpAmp != null) {
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					intent.putExtra("productPartNumber", selectedOpAmp.getPartNumber());
					intent.putExtra("productCategory", selectedOpAmp.getCategory());
					startActivity(intent);
				}
			}
		});


		// The fields are filled before any watcher exists, so these initial writes schedule no
		// calculation. findSuggestedOpAmp then shows a part for the default gain, fmax and supply
		// span.
		loadTextViews();
		setupListeners();
		findSuggestedOpAmp();
		return v;

	}

	/**
	 * The watchers share one pattern. Each edit cancels the pending task and schedules a new one
	 * after Constants.SCHEMATICS_DELAY, so only the last edit in a burst is calculated. Empty or
	 * unparsable text, such as a lone "-" typed before a negative number, is read as 0.
	 */
	private void setupListeners() {
		vinField.addTextChangedListener(new TextWatcher() {
			// Each watcher owns its Timer. A cancelled java.util.Timer refuses new tasks, so
			// afterTextChanged replaces it after every cancel.
			private Timer timer = new Timer();

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

				// afterTextChanged also fires for the setText calls in refreshValues and
				// checkSaturation; this flag keeps those programmatic writes from scheduling
				// another round.
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							// The value returned here, not the raw parsed number, is what gets
							// stored; the field's input layout is passed along with the voltage
							// field type.
							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vinTextInput, Constants.VOLTAGE_FIELD);

							vin = newValue;

							// A new vin changes only vout; gain and the resistors keep their
							// values. This task runs off the UI thread, so each helper below posts
							// its own UI work.
							calculateVout();
							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rgTextInput, Constants.RESISTANCE_FIELD);

							// A zero resistance, which includes empty or unparsable text, is
							// ignored and the previous rg is kept. This keeps rg nonzero for the
							// rf/rg divisions in calculateGain and calculateVout, which would
							// otherwise throw ArithmeticException.
							if (newValue.floatValue() != 0) {
								rg = newValue;
								// Gain is recomputed before the part lookup because the lookup
								// reads gain, not the resistors.
								calculateGain();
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

		rfField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, rfTextInput, Constants.RESISTANCE_FIELD);

							// Same zero filter as for rg, so an empty rf field leaves the last rf
							// in place.
							if (newValue.floatValue() != 0) {
								rf = newValue;
								calculateGain();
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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vioTextInput, Constants.VOLTAGE_FIELD);

							vio = newValue;

							calculateVout();

							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							// The gain field carries no unit, so unlike the other fields the
							// parsed number is used as it is.
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							// The sign is forced to match the mode. In inverting mode a typed 5
							// becomes -5; in non-inverting mode a typed -3 becomes 3.
							if (newValue.floatValue() > 0 && isInverting) {
								gain = newValue.negate();
							} else if (newValue.floatValue() < 0 && !isInverting){
								gain = newValue.negate();
							} else {
								gain = newValue;
							}

							// Resistors are derived from the gain starting from rg = 1000 and then
							// halving rg, with a floor of 100, while rf exceeds 200000.
							BigDecimal testingRg = new BigDecimal("1000");
							BigDecimal testingRf;

							if (isInverting) {
								// Worked example with gain -500: rf = 500000, rg halves to 500 (rf
								// 250000) and then to 250 (rf 125000), where the loop stops. With
								// gain -5000 the halving runs 500, 250, 125, then 62.5 is raised
								// to 100. The loop stops there with rf = 500000, so rf can stay
								// above 200000 for very large gains.
								testingRf = gain.negate().multiply(testingRg);
								// Adjust so that rg stays above 100 Ohm and rf below 200 kOhm; rg stops at 100 Ohm
								while ((testingRg.floatValue() < 100 || testingRf.floatValue() > 200000) && !(testingRg.floatValue() <= 100 && testingRf.floatValue() > 200000)) {
									if (testingRg.floatValue() < 100) {
										testingRg = testingRg.multiply(new BigDecimal("2"));
									} else {
										testingRg = testingRg.divide(new BigDecimal("2"), 3, RoundingMode.HALF_UP).max(new BigDecimal("100"));
									}
									testingRf = gain.negate().multiply(testingRg);
								}
							} else {
								// Non-inverting gain is 1 + rf/rg, so rf = (gain - 1) * rg; for
								// gain 3 that is rf = 2000 with rg = 1000.
								testingRf = gain.subtract(new BigDecimal("1")).multiply(testingRg);
								// Adjust so that rg stays above 100 Ohm and rf below 200 kOhm; rg stops at 100 Ohm
								while ((testingRg.floatValue() < 100 || testingRf.floatValue() > 200000) && !(testingRg.floatValue() <= 100 && testingRf.floatValue() > 200000)) {
									if (testingRg.floatValue() < 100) {
										testingRg = testingRg.multiply(new BigDecimal("2"));
									} else {
										testingRg = testingRg.divide(new BigDecimal("2"), 3, RoundingMode.HALF_UP).max(new BigDecimal("100"));
									}
									testingRf = gain.subtract(new BigDecimal("1")).multiply(testingRg);
								}
							}
							// Vout is recomputed from the new resistors, so it reflects rf/rg
							// rounded to three decimals, not the typed gain exactly.
							rg = testingRg;
							rf = testingRf;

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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, voutTextInput, Constants.VOLTAGE_FIELD);

							// Editing vout works backwards: it derives gain from the target,
							// adjusts vin if needed, and picks resistors with the same search as
							// the gain watcher.
							BigDecimal testingRg = new BigDecimal("1000");
							BigDecimal testingRf = new BigDecimal("0");

							boolean canReachValue = true;

							// Inverting mode: vin is given the opposite sign of the target. For a
							// target of 3 with vin = 1, vin becomes -1 and gain = (3 - 0) / (-1 -
							// 0 - 0) = -3, giving rf = 3000 with rg = 1000.
							if (isInverting) {
								if (Math.abs(newValue.floatValue()) >= 0) {
									if ((newValue.floatValue() > 0 && vin.floatValue() > 0) || (newValue.floatValue() < 0 &&vin.floatValue() < 0))
										vin = vin.negate();
									// With vin - vio equal to vref no gain reaches the output.
									canReachValue = vin.subtract(vref).subtract(vio).signum() != 0;
									if (canReachValue) {
										// Scale 15 keeps the derived gain precise; the zero check
										// above keeps this divide from throwing.
										gain = newValue.subtract(vref).divide(vin.subtract(vref).subtract(vio), 15, RoundingMode.HALF_UP);
									}
									testingRf = gain.negate().multiply(testingRg);

									// Adjust so that rg stays above 100 Ohm and rf below 200 kOhm; rg stops at 100 Ohm
									while ((testingRg.floatValue() < 100 || testingRf.floatValue() > 200000) && !(testingRg.floatValue() <= 100 && testingRf.floatValue() > 200000)) {
										if (testingRg.floatValue() < 100) {
											testingRg = testingRg.multiply(new BigDecimal("2"));
										} else {
											testingRg = testingRg.divide(new BigDecimal("2"), 3, RoundingMode.HALF_UP).max(new BigDecimal("100"));
										}
										testingRf = gain.negate().multiply(testingRg);
									}
								} else {
								 canReachValue = false;
								}
							} else {
								// Non-inverting mode: targets closer to zero than 1e-8 are
								// rejected, and vin is given the same sign as the target.
								if (Math.abs(newValue.floatValue()) >= 0.00000001) {
									if ((newValue.floatValue() > 0 && vin.floatValue() < 0) || (newValue.floatValue() < 0 &&vin.floatValue() > 0))
										vin = vin.negate();
									// If the target does not exceed vin, vin is halved from the
									// target. For a target of 0.5 with vin = 1, vin becomes 0.25
									// and gain = 2, giving rf = 1000 with rg = 1000.
									if (newValue.floatValue() <= vin.floatValue()) {
										vin = newValue.divide(new BigDecimal("2"),15, RoundingMode.HALF_UP);
									}
									// With vin - vio equal to vref no gain reaches the output.
									canReachValue = vin.subtract(vref).subtract(vio).signum() != 0;
									if (canReachValue) {
										gain = newValue.subtract(vref).divide(vin.subtract(vref).subtract(vio), 15, RoundingMode.HALF_UP);
									}
									testingRf = gain.subtract(new BigDecimal("1")).multiply(testingRg);

									// Adjust so that rg stays above 100 Ohm and rf below 200 kOhm; rg stops at 100 Ohm
									while ((testingRg.floatValue() < 100 || testingRf.floatValue() > 200000) && !(testingRg.floatValue() <= 100 && testingRf.floatValue() > 200000)) {
										if (testingRg.floatValue() < 100) {
											testingRg = testingRg.multiply(new BigDecimal("2"));
										} else {
											testingRg = testingRg.divide(new BigDecimal("2"), 3, RoundingMode.HALF_UP).max(new BigDecimal("100"));
										}
										testingRf = gain.subtract(new BigDecimal("1")).multiply(testingRg);
									}
								} else {
									canReachValue = false;
								}
							}

								// When the target is rejected, rg, rf and vout keep their old
								// values and no refresh is posted. The typed target is stored as
								// vout directly instead of being recomputed through calculateVout.
								if (canReachValue) {
									rg = testingRg;
									rf = testingRf;
									vout = newValue;
									refreshValues();
									checkSaturation();
									findSuggestedOpAmp();
								}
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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccpTextInput, Constants.VOLTAGE_FIELD);

							// The supply rails feed only the part lookup's voltage span and the
							// saturation check, so vout is not recomputed here.
							vccp = newValue;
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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccnTextInput, Constants.VOLTAGE_FIELD);

							vccn = newValue;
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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {

							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vrefTextInput, Constants.VOLTAGE_FIELD);

							// vref enters both vout formulas, so vout is recomputed; gain is
							// unaffected.
							vref = newValue;
							calculateVout();
							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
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
			public void afterTextChanged(final Editable s) {

				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.toString().length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {

									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}

							newValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, fmaxTextInput, Constants.HERTZ_FIELD);

							// fmax feeds only the part lookup.
							fmax = newValue;

							calculateVout();
							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
						}
					}, Constants.SCHEMATICS_DELAY);

				}
			}
		});

	}

	/**
	 * Writes the starting text into the fields. rg, rf and fmax show fixed text instead of their
	 * stored values until a later refreshValues rewrites them through formatTextField. vref is
	 * shown with String.valueOf, as refreshValues does.
	 */
	private void loadTextViews() {

		vinField.setText(Utils.removeDecimalZeros(vin.floatValue()));
		rgField.setText("1");
		rfField.setText("1");
		vioField.setText(Utils.removeDecimalZeros(vio.floatValue()));
		vccpField.setText(Utils.removeDecimalZeros(vccp.floatValue()));
		vccnField.setText(Utils.removeDecimalZeros(vccn.floatValue()));
		vinField.setText(Utils.removeDecimalZeros(vin.floatValue()));
		vrefField.setText(String.valueOf(vref));
		gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));
		voutField.setText(Utils.removeDecimalZeros(vout.floatValue()));
		fmaxField.setText("10");

	}

	/**
	 * Rewrites every field from the stored state on the UI thread. It is called from timer
	 * threads, which may fire after the fragment has been removed, hence the attachment check
	 * before posting.
	 */
	private void refreshValues() {

		if (!isAdded() || getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Writes are skipped while the fragment is stopped; the state stays updated and is
				// shown on the next refresh.
				if (isActive) {

					// Raised for the whole batch, so the setText calls inside formatTextField
					// reach the watchers while the flag is set and schedule nothing.
					blockCalculation = true;

					SchematicsCalculationManager.getInstance(mContext).formatTextField(vinField, vinTextInput, vin, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vioField, vioTextInput, vio, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vccpField, vccpTextInput, vccp, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vccnField, vccnTextInput, vccn, Constants.VOLTAGE_FIELD, true);
					vrefField.setText(String.valueOf(vref));
					gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));
					SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(fmaxField, fmaxTextInput, fmax, Constants.HERTZ_FIELD, true);
					// The flag is lowered only after the last write. Clearing it earlier would let
					// the remaining writes start a new calculation round.
					blockCalculation = false;
					closeKeyboard();
				}
			}
		});


	}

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
	 * Hides the soft keyboard after each refresh, using the window token of the focused view; it
	 * returns early when nothing has focus.
	 */
	private void closeKeyboard() {
		// Check if no view has focus:
		View view = getActivity().getCurrentFocus();
		if (view == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Computes vout from vin, vio, vref and the resistor ratio rf/rg, rounded to three decimals
	 * HALF_UP. Inverting: vout = -vin * rf/rg + (vref - vio) * (1 + rf/rg). Non-inverting: vout =
	 * (vin - vio) * (1 + rf/rg) - vref * rf/rg. The caller must keep rg nonzero.
	 */
	private void calculateVout() {

		if (isInverting) {
			vout = vin.negate().multiply(rf.divide(rg, 3, RoundingMode.HALF_UP)).add(vref.subtract(vio).multiply(new BigDecimal("1").add(rf.divide(rg, 3, RoundingMode.HALF_UP))));
		} else {
			// Example with vin = 1, vio = 0, vref = 0.5 and rf/rg = 1: vout = 1 * 2 - 0.5 * 1 =
			// 1.5. For rf = 1000 and rg = 3000 the ratio is taken as 0.333, so vout carries that
			// rounding.
			vout = vin.subtract(vio).multiply(new BigDecimal("1").add(rf.divide(rg, 3, RoundingMode.HALF_UP))).subtract(vref.multiply((rf.divide(rg, 3, RoundingMode.HALF_UP))));
		}
	}

	/**
	 * The part search runs on the calling thread, which is a timer thread after edits and the UI
	 * thread during onCreateView. Only the view update is posted to the UI thread.
	 */
	private void findSuggestedOpAmp() {
	
		if (!isAdded() || getActivity() == null) {
			return;
		}

		// The third argument is the supply span vccp - vccn; with the defaults of 2.5 and -2.5 it
		// is 5.
		selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGainAndFmax(gain.floatValue(), fmax.floatValue(), vccp.subtract(vccn).floatValue(), 0);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (selectedOpAmp != null) {
					suggestedProductTextview.setText(selectedOpAmp.getPartNumber());
					suggestedProductLayout.setVisibility(View.VISIBLE);
				} else {
					suggestedProductLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Derives gain from the resistors, rounding the ratio to three decimals: rf = 2200 with rg =
	 * 1000 gives -2.200 in inverting mode and 3.200 in non-inverting mode.
	 */
	private void calculateGain() {

		if (isInverting) {
			// -rf/rg
			gain = rf.negate().divide(rg, 3, RoundingMode.HALF_UP);
		} else {
			// 1+rf/rg
			gain = new BigDecimal("1").add(rf.divide(rg, 3, RoundingMode.HALF_UP));
		}
	}

	/**
	 * Compares the stored vout with each rail on the UI thread. It is posted after refreshValues,
	 * so its write to the vout field runs later and replaces the formatted vout there.
	 */
	private void checkSaturation() {

		if (!isAdded() || getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Guards the vout field rewrites below in the same way as refreshValues.
				blockCalculation = true;

				boolean saturation = false;

				// Only the displayed text is clamped. With vout = 3 and vccp = 2.5 the field shows
				// 2.5, but the stored vout stays 3 for later checks.
				if (vout.floatValue() >= vccp.floatValue()) {
					Toast.makeText(mContext, getString(R.string.vout_saturated_vccp), Toast.LENGTH_SHORT).show();
					SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vccp, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccpField, true);
					saturation = true;
				} else {
					SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccpField, false);
				}

				// Checked independently of the upper rail. If both rails are exceeded, as when
				// vccp is not above vccn, both toasts appear and this clamp's text wins.
				if (vout.floatValue() <= vccn.floatValue()) {
					Toast.makeText(mContext, getString(R.string.vout_saturated_vccn), Toast.LENGTH_SHORT).show();
					SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vccn, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccnField, true);
					saturation = true;
				} else {
					SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccnField, false);
				}
				blockCalculation = false;

				// The vout field is colored whenever either rail was hit and reset otherwise, so a
				// cleared saturation also clears the color.
				SchematicsCalculationManager.getInstance(mContext).updateFieldColor(voutField, saturation);
			}
		});
	}
}
