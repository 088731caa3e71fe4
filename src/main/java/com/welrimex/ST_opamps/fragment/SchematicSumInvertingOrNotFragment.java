/*
 * Runs a calculator for an op-amp circuit that sums three weighted input voltages, in an inverting
 * or a non-inverting form chosen once by the boolean argument. Each numeric field has its own
 * TextWatcher that waits Constants.SCHEMATICS_DELAY after the last edit and parses the text. It
 * then stores the converted value in the matching BigDecimal field and runs calculateVout,
 * findSuggestedOpAmp, refreshValues and checkSaturation in that order. The calculations run on
 * Timer threads, while every view update is posted to the UI thread. The blockCalculation flag
 * keeps those programmatic text rewrites from starting the cycle again, and tapping the suggested
 * part opens its product detail screen.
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
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps each quantity in two forms: an EditText with its TextInputLayout for display, and a
 * BigDecimal holding the value the formulas use. The watchers move data from text to BigDecimal,
 * and refreshValues moves it back.
 */
public class SchematicSumInvertingOrNotFragment extends Fragment {

	/**
	 * Bundle key for the mode flag; newInstance writes it and onCreateView reads it.
	 */
	private static final String IS_INVERTING_KEY = "inverting";
	/**
	 * vioField is shown only in inverting mode and vioOutField only in non-inverting mode, but
	 * both feed the single vio value.
	 */
	private EditText v1Field, v2Field, v3Field, r1Field, r2Field, r3Field, rfField, rgField, vccpField, vccnField, vioField, voutField, fmaxField, vioOutField;
	private TextInputLayout v1TextInput, v2TextInput, v3TextInput, r1TextInput, r2TextInput, r3TextInput, rfTextInput, rgTextInput, vccpTextInput, vccnTextInput, vioTextInput, voutTextInput, fmaxTextInput, vioOutTextInput;
	/**
	 * Values in the form calculateVout uses. The defaults differ from the texts loadTextViews puts
	 * in the fields (0.2 against "200", 10000 against "10"), so text and stored value are related
	 * by a unit factor that SchematicsCalculationManager applies.
	 */
	private BigDecimal v1, v2, v3, r1, r2, r3, rf, rg, vccp, vccn, vio, vout, fmax;
	/**
	 * Last part returned by GlobalDataManager for the current gain, fmax and supply span; null
	 * when none matched, which hides the suggestion and disables the click.
	 */
	private STOperationalAmplifier selectedOpAmp;
	private TextView suggestedProductTextview;
	private ViewGroup suggestedProductLayout;
	/**
	 * blockCalculation is true while this class rewrites field text itself. isActive is true only
	 * between onStart and onStop, and isInverting is copied from the arguments once per view
	 * creation.
	 */
	private boolean blockCalculation, isActive, isInverting;
	/**
	 * The host activity, captured in onCreateView so the timer tasks can reach
	 * SchematicsCalculationManager after the watchers fire.
	 */
	private Context mContext;

	public SchematicSumInvertingOrNotFragment() {}

	/**
	 * The only path that sets the arguments bundle, which onCreateView reads without a null check,
	 * so instances should be created here and not with the bare constructor.
	 */
	public static SchematicSumInvertingOrNotFragment newInstance(boolean isInverting) {
		Bundle args = new Bundle();

		SchematicSumInvertingOrNotFragment fragment = new SchematicSumInvertingOrNotFragment();
		args.putBoolean(IS_INVERTING_KEY, isInverting);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schematic_sum_inverting_or_not, container, false);

		mContext = getActivity();
		// Fixes the mode for this view: it picks the default vout, which fields are visible, and
		// both formula branches used later.
		isInverting = getArguments().getBoolean(IS_INVERTING_KEY);

		v1Field = (EditText) view.findViewById(R.id.schematic_v1_field);
		v1 = new BigDecimal("0.2");
		v1TextInput = (TextInputLayout) view.findViewById(R.id.v1_text_input_layout);

		v2Field = (EditText) view.findViewById(R.id.schematic_v2_field);
		v2 = new BigDecimal("0.2");
		v2TextInput = (TextInputLayout) view.findViewById(R.id.v2_text_input_layout);

		v3Field = (EditText) view.findViewById(R.id.schematic_v3_field);
		v3 = new BigDecimal("0.2");
		v3TextInput = (TextInputLayout) view.findViewById(R.id.v3_text_input_layout);

		r1Field = (EditText) view.findViewById(R.id.schematic_r1_field);
		r1 = new BigDecimal("10000");
		r1TextInput = (TextInputLayout) view.findViewById(R.id.r1_text_input_layout);

		r2Field = (EditText) view.findViewById(R.id.schematic_r2_field);
		r2 = new BigDecimal("10000");
		r2TextInput = (TextInputLayout) view.findViewById(R.id.r2_text_input_layout);

		r3Field = (EditText) view.findViewById(R.id.schematic_r3_field);
		r3 = new BigDecimal("10000");
		r3TextInput = (TextInputLayout) view.findViewById(R.id.r3_text_input_layout);

		rfField = (EditText) view.findViewById(R.id.schematic_rf_field);
		rf = new BigDecimal("10000");
		rfTextInput = (TextInputLayout) view.findViewById(R.id.rf_text_input_layout);

		rgField = (EditText) view.findViewById(R.id.schematic_rg_field);
		rg = new BigDecimal("10000");
		rgTextInput = (TextInputLayout) view.findViewById(R.id.rg_text_input_layout);

		vccpField = (EditText) view.findViewById(R.id.schematic_vccp_field);
		vccp = new BigDecimal("2.5");
		vccpTextInput = (TextInputLayout) view.findViewById(R.id.vccp_text_input_layout);

		vccnField = (EditText) view.findViewById(R.id.schematic_vccn_field);
		vccn = new BigDecimal("-2.5");
		vccnTextInput = (TextInputLayout) view.findViewById(R.id.vccn_text_input_layout);

		vioField = (EditText) view.findViewById(R.id.schematic_vio_field);
		vioTextInput = (TextInputLayout) view.findViewById(R.id.vio_text_input_layout);

		vioOutField = (EditText) view.findViewById(R.id.schematic_vio_out_field);
		vioOutTextInput = (TextInputLayout) view.findViewById(R.id.vio_out_text_layout);

		vio = new BigDecimal("0");

		voutField = (EditText) view.findViewById(R.id.schematic_vout_field);
		// These defaults equal what calculateVout yields for the default inputs. Inverting: -10000
		// × (3 × 0.2 / 10000) = -0.6. Non-inverting: (1 + 1) × (0.6/10000) / (3/10000) = 0.4, with
		// vio at 0 in both.
		if (isInverting) {
			vout = new BigDecimal("0.6").negate();
		} else {
			vout = new BigDecimal("0.4");
		}
		voutTextInput = (TextInputLayout) view.findViewById(R.id.vout_text_input_layout);

		fmaxField = (EditText) view.findViewById(R.id.schematic_fc_field);
		fmax = new BigDecimal("10000");
		fmaxTextInput = (TextInputLayout) view.findViewById(R.id.fcmax_text_input_layout);

		suggestedProductLayout = (ViewGroup) view.findViewById(R.id.suggested_product_layout);
		suggestedProductTextview = (TextView) view.findViewById(R.id.suggested_product_textview);
		// Passes the part number and category of the current suggestion to ProductDetailActivity;
		// a tap does nothing while no part is selected.
		suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedOpAmp != null) {
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					intent.putExtra("productPartNumber", selectedOpAmp.getPartNumber());
					intent.putExtra("productCategory", selectedOpAmp.getCategory());
					startActivity(intent);
				}
			}
		});

		// Rg enters only the non-inverting formula, so it is hidden in inverting mode. Each mode
		// shows exactly one of the two offset fields, and both write the same vio.
		if (isInverting) {
			rgTextInput.setVisibility(View.GONE);
			vioTextInput.setVisibility(View.VISIBLE);
			vioOutTextInput.setVisibility(View.GONE);
		} else {
			vioTextInput.setVisibility(View.GONE);
			rgTextInput.setVisibility(View.VISIBLE);
			vioOutTextInput.setVisibility(View.VISIBLE);
		}

		// loadTextViews runs before setupListeners so that its setText calls find no watchers yet
		// and start no timers. findSuggestedOpAmp then fills the suggestion from the defaults
		// before any edit.
		loadTextViews();
		setupListeners();
		findSuggestedOpAmp();
		return view;
	}

	/**
	 * Writes the starting texts in display units that match the BigDecimal defaults from
	 * onCreateView; the supply and offset fields are formatted from those defaults through
	 * Utils.removeDecimalZeros.
	 */
	private void loadTextViews() {
		v1Field.setText("200");
		v2Field.setText("200");
		v3Field.setText("200");
		r1Field.setText("10");
		r2Field.setText("10");
		r3Field.setText("10");
		rfField.setText("10");
		rgField.setText("10");

		vccpField.setText(Utils.removeDecimalZeros(vccp.floatValue()));
		vccnField.setText(Utils.removeDecimalZeros(vccn.floatValue()));
		vioField.setText(Utils.removeDecimalZeros(vio.floatValue()));
		vioOutField.setText(Utils.removeDecimalZeros(vio.floatValue()));

		if (isInverting) {
			voutField.setText("-600");
		} else {
			voutField.setText("400");
		}
		// Vout is a computed output, so the field cannot be edited. Its text is forced to black so
		// a disabled field stays readable.
		voutField.setEnabled(false);
		voutField.setTextColor(Color.BLACK);

		fmaxField.setText("10");
	}

	/**
	 * Adds one watcher per input field. The watchers differ only in the value they write, its unit
	 * kind, a positive-only check on resistances, and which follow-up steps they run.
	 */
	private void setupListeners() {
		v1Field.addTextChangedListener(new TextWatcher() {
			// One Timer per watcher, used as a debounce: each edit cancels the pending task and
			// schedules a new one, so only the last edit within the delay is calculated. A
			// cancelled Timer cannot schedule again, hence the new Timer each time.
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				// Ignores text changes made by refreshValues and checkSaturation, which set the
				// flag while they format fields.
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							// Empty or unparseable text counts as 0, which is accepted for
							// voltages. The last argument picks the unit kind and must match the
							// one passed to formatTextField for the same field.
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							// Stores the input, then recomputes in this order. refreshValues is
							// posted before checkSaturation, so a saturation clamp written to the
							// vout field is queued after the plain value and replaces it.
							v1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, v1TextInput, Constants.VOLTAGE_FIELD);

							calculateVout();
							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
						}
					}, Constants.SCHEMATICS_DELAY);
				}
			}
		});
		// Same flow as the V1 watcher, writing v2.
		v2Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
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
		// Same flow as the V1 watcher, writing v3.
		v3Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							v3 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, v3TextInput, Constants.VOLTAGE_FIELD);

							calculateVout();
							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
						}
					}, Constants.SCHEMATICS_DELAY);
				}
			}
		});
		// Resistance watchers differ from the voltage ones by the positive-only check below.
		r1Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							// A typed zero, a negative, an empty or an unparseable resistance is
							// ignored. The previous r1 is kept and nothing is recalculated,
							// because calculateVout and findSuggestedOpAmp divide by each
							// resistance.
							if (newValue.floatValue() > 0) {
								r1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, r1TextInput, Constants.RESISTANCE_FIELD);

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
		// Same positive-only flow as the R1 watcher, writing r2.
		r2Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							if (newValue.floatValue() > 0) {
								r2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, r2TextInput, Constants.RESISTANCE_FIELD);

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
		// Same positive-only flow as the R1 watcher, writing r3.
		r3Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							if (newValue.floatValue() > 0) {
								r3 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, r3TextInput, Constants.RESISTANCE_FIELD);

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
		// Same positive-only flow as the R1 watcher, writing rf, which sets the gain in both
		// modes.
		rfField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							if (newValue.floatValue() > 0) {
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
		// Rg appears only in the non-inverting formula and gain, yet a change still recomputes in
		// either mode.
		rgField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							if (newValue.floatValue() > 0) {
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
		// Supply rails do not enter calculateVout, so this watcher skips it. A new rail still
		// changes the supply span used for the part choice and the limits in checkSaturation.
		vccpField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							// A typed value of 0 is accepted here, unlike for resistances.
							vccp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccpTextInput, Constants.VOLTAGE_FIELD);

							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
						}
					}, Constants.SCHEMATICS_DELAY);
				}
			}
		});
		// Same flow as the Vcc+ watcher, writing the negative rail.
		vccnField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							vccn = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vccnTextInput, Constants.VOLTAGE_FIELD);

							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
						}
					}, Constants.SCHEMATICS_DELAY);
				}
			}
		});
		// Offset watcher for inverting mode; the value is subtracted in calculateVout.
		vioField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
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
		// Offset watcher for non-inverting mode. It writes the same vio as vioField, and
		// refreshValues redraws both fields from it, so they stay in step.
		vioOutField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
							vio = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(newValue, vioOutTextInput, Constants.VOLTAGE_FIELD);

							calculateVout();
							findSuggestedOpAmp();
							refreshValues();
							checkSaturation();
						}
					}, Constants.SCHEMATICS_DELAY);
				}
			}
		});
		// Fmax affects only the part choice, so this watcher runs neither calculateVout nor
		// checkSaturation.
		fmaxField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal newValue;
							if (s.length() > 0) {
								try {
									newValue = new BigDecimal(s.toString());
								} catch (NumberFormatException e) {
									newValue = new BigDecimal("0");
								}
							} else {
								newValue = new BigDecimal("0");
							}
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
	 * Recomputes vout from the stored fields only and touches no views, so it can run on the timer
	 * thread. Every division is rounded half-up to 15 decimal places.
	 */
	private void calculateVout() {
		BigDecimal one = new BigDecimal("1");

		if (isInverting) {
			// Inverting: Vout = -Rf × (V1/R1 + V2/R2 + V3/R3) - Vio × Rf × (1/Rf + 1/R1 + 1/R2 +
			// 1/R3). With the defaults and Vio = 1 mV, the offset term is 0.001 × 10000 ×
			// (4/10000) = 0.004, giving -0.604.
			vout = rf.negate().multiply(v1.divide(r1, 15, BigDecimal.ROUND_HALF_UP).add(v2.divide(r2, 15, BigDecimal.ROUND_HALF_UP)).add(v3.divide(r3, 15, BigDecimal.ROUND_HALF_UP))).subtract(vio.multiply(rf).multiply(one.divide(rf, 15, BigDecimal.ROUND_HALF_UP).add(one.divide(r1, 15, BigDecimal.ROUND_HALF_UP)).add(one.divide(r2, 15, BigDecimal.ROUND_HALF_UP)).add(one.divide(r3, 15, BigDecimal.ROUND_HALF_UP))));
		} else {
			// Non-inverting: Vout = (1 + Rf/Rg) × (V1/R1 + V2/R2 + V3/R3) / (1/R1 + 1/R2 + 1/R3) -
			// Vio × (1 + Rf/Rg). With the defaults this gives 2 × 0.2 = 0.4; with Rf = 30 k it
			// gives 4 × 0.2 = 0.8.
			vout = one.add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)).multiply(v1.divide(r1, 15, BigDecimal.ROUND_HALF_UP).add(v2.divide(r2, 15, BigDecimal.ROUND_HALF_UP)).add(v3.divide(r3, 15, BigDecimal.ROUND_HALF_UP))).divide(one.divide(r1, 15, BigDecimal.ROUND_HALF_UP).add(one.divide(r2, 15, BigDecimal.ROUND_HALF_UP)).add(one.divide(r3, 15, BigDecimal.ROUND_HALF_UP)), 15, BigDecimal.ROUND_HALF_UP).subtract(vio.multiply(one.add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))));
		}
	}

	/**
	 * Works out a gain for the current mode and asks GlobalDataManager for a part that fits it
	 * along with fmax and the supply span. It then shows or hides the suggestion on the UI thread,
	 * and skips everything once the fragment is detached.
	 */
	private void findSuggestedOpAmp() {
		if (isAdded() && getActivity() != null) {
			BigDecimal gain;
			if (isInverting) {
				// The smallest input resistor gives the largest gain among the three inputs. With
				// R1 = 10 k, R2 = 4.7 k and R3 = 10 k, r becomes 4.7 k and the gain is Rf/4.7 k.
				BigDecimal r = r1;
				if (r2.floatValue() < r.floatValue()) {
					r = r2;
				}
				if (r3.floatValue() < r.floatValue()) {
					r = r3;
				}
				gain = rf.divide(r, 15, BigDecimal.ROUND_HALF_UP);
			} else {
				// Non-inverting gain 1 + Rf/Rg; with the defaults 1 + 10000/10000 = 2.
				gain = new BigDecimal("1").add(rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP));
			}

			// The third argument is the total supply span; with the defaults 2.5 - (-2.5) = 5.
			selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGainAndFmax(gain.floatValue(), fmax.floatValue(), vccp.subtract(vccn).floatValue(), 0);
			// This method is also called from timer threads, so the view changes are posted to the
			// UI thread.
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
	}

	/**
	 * Redraws every field from its stored value, formatted by unit kind. Nothing happens while the
	 * fragment is stopped, since isActive is false outside onStart and onStop.
	 */
	private void refreshValues() {
		if (isAdded() && getActivity() != null) {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isActive) {
						// formatTextField rewrites the field text, which fires the TextWatchers.
						// The flag makes those watchers ignore it, so a refresh never schedules
						// another calculation and loops.
						blockCalculation = true;
						SchematicsCalculationManager.getInstance(mContext).formatTextField(v1Field, v1TextInput, v1, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(v2Field, v2TextInput, v2, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(v3Field, v3TextInput, v3, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(r1Field, r1TextInput, r1, Constants.RESISTANCE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(r2Field, r2TextInput, r2, Constants.RESISTANCE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(r3Field, r3TextInput, r3, Constants.RESISTANCE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(vccpField, vccpTextInput, vccp, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(vccnField, vccnTextInput, vccn, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(vioField, vioTextInput, vio, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(vioOutField, vioOutTextInput, vio, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).formatTextField(fmaxField, fmaxTextInput, fmax, Constants.HERTZ_FIELD, true);
						blockCalculation = false;
						// Runs after each refresh, so the soft keyboard is hidden once the
						// reformatted values are shown.
						closeKeyboard();
					}
				}
			});
		}
	}

	/**
	 * Compares vout with each rail on the UI thread. Where vout reaches or passes a rail, it shows
	 * a toast, writes that rail into the vout field in place of the computed value, and highlights
	 * the rail field. The stored vout is left as computed.
	 */
	private void checkSaturation() {
		if (isAdded() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The vout field is rewritten below, and the flag keeps that rewrite from
					// being handled as an edit.
					blockCalculation = true;
					boolean saturated = false;
					// Example: in inverting mode with all three inputs at 2 V and 10 k resistors,
					// vout = -6 V. That is at or below Vcc- = -2.5 V, so the field shows -2.5 V
					// and Vcc- is highlighted.
					if (vout.floatValue() >= vccp.floatValue()) {
						Toast.makeText(mContext, getString(R.string.vout_saturated_vccp), Toast.LENGTH_SHORT).show();
						SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vccp, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccpField, true);
						saturated = true;
					} else {
						SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccpField, false);
					}

					// Checked independently of the Vcc+ test. If both tests hold, the Vcc- value
					// is the one left in the field.
					if (vout.floatValue() <= vccn.floatValue()) {
						Toast.makeText(mContext, getString(R.string.vout_saturated_vccn), Toast.LENGTH_SHORT).show();
						SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vccn, Constants.VOLTAGE_FIELD, true);
						SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccnField, true);
						saturated = true;
					} else {
						SchematicsCalculationManager.getInstance(mContext).updateFieldColor(vccnField, false);
					}
					blockCalculation = false;
					// The vout field is highlighted when either rail limit was hit, and its
					// highlight is cleared otherwise.
					SchematicsCalculationManager.getInstance(mContext).updateFieldColor(voutField, saturated);
				}
			});
		}
	}

	/**
	 * Enables refreshValues; the flag is read on the UI thread inside the posted runnables.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}

	/**
	 * Refreshes posted after this point write nothing, though timers that are still pending keep
	 * updating the stored values.
	 */
	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	/**
	 * Hides the soft keyboard using the window token of the focused view.
	 */
	private void closeKeyboard() {
		View view = getActivity().getCurrentFocus();
		// With no focused view (none gets focus by default in touch mode) there is no keyboard to hide.
		if (view == null) {
			return;
		}
		// The InputMethodManager comes from the activity context stored in mContext.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
