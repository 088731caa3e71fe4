/*
 * Calculates the output voltage of a three-op-amp instrumentation amplifier and suggests an op-amp
 * part for the circuit. The inputs are two input voltages, a reference voltage, seven resistors,
 * an input offset voltage and the supply rails. Each input field feeds a BigDecimal field through
 * calculateValueWithUnit. Then calculate derives the two first-stage outputs and vout with rail
 * clamping, findSuggestedOpAmp queries GlobalDataManager, and refreshValues writes every value
 * back into its field on the UI thread. Text edits are debounced by a per-field Timer and handled
 * on that timer's thread, so the shared BigDecimal fields are written off the UI thread while all
 * view changes are posted with runOnUiThread. The blockCalculation flag keeps the rewrite done by
 * refreshValues from feeding back into the text watchers.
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
 * Hosts the calculator screen. It also implements OnEditorActionListener, so onEditorAction can
 * recompute a single field at once, without the debounce used by the text watchers.
 */
public class SchematicInstrumentationFragment extends Fragment implements TextView.OnEditorActionListener {
	
	// Matched resistor
	private RadioButton matchedResistorYes;
	private RadioButton matchedResistorNo;

	// Variables and corresponding Edittext
	private EditText v1Field;
	/**
	 * Each parameter has three members. The EditText is where the value is typed. The
	 * TextInputLayout is passed with the value to calculateValueWithUnit and formatTextField. The
	 * BigDecimal is the working value that calculate and findSuggestedOpAmp read and that
	 * refreshValues writes back as text.
	 */
	private TextInputLayout v1TextInput;
	private BigDecimal v1;

	private EditText v2Field;
	private TextInputLayout v2TextInput;
	private BigDecimal v2;

	private EditText vrefField;
	private TextInputLayout vrefTextInput;
	private BigDecimal vref;

	/**
	 * Resistor values are divisors in calculate (r1, r3, rg) and in findSuggestedOpAmp, which is
	 * why every resistor input path accepts only positive values.
	 */
	private EditText r1Field;
	private TextInputLayout r1TextInput;
	private BigDecimal r1;

	private EditText r2Field;
	private TextInputLayout r2TextInput;
	private BigDecimal r2;

	private EditText r3Field;
	private TextInputLayout r3TextInput;
	private BigDecimal r3;

	private EditText r4Field;
	private TextInputLayout r4TextInput;
	private BigDecimal r4;

	private EditText r5Field;
	private TextInputLayout r5TextInput;
	private BigDecimal r5;

	private EditText r6Field;
	private TextInputLayout r6TextInput;
	private BigDecimal r6;

	private EditText rgField;
	private TextInputLayout rgTextInput;
	private BigDecimal rg;

	private EditText vioField;
	private TextInputLayout vioTextInput;
	private BigDecimal vio;

	private EditText vccpField;
	private TextInputLayout vccpTextInput;
	private BigDecimal vccp;

	private EditText vccnField;
	private TextInputLayout vccnTextInput;
	private BigDecimal vccn;

	/**
	 * Output only: the field is disabled in onCreateView and vout is written by calculate, not by
	 * any input handler.
	 */
	private EditText voutField;
	private TextInputLayout voutTextInput;
	private BigDecimal vout;

	/**
	 * Read only by findSuggestedOpAmp, so edits to it skip calculate.
	 */
	private EditText fmaxField;
	private TextInputLayout fmaxTextInput;
	private BigDecimal fmax;
	
	/**
	 * Shows the part number of selectedOpAmp. findSuggestedOpAmp hides it when no part is found,
	 * and clicking it opens ProductDetailActivity.
	 */
	private ViewGroup suggestedProductLayout;
	private TextView suggestedProductTextview;

	private EditText gainMcField;
	private EditText gainDiffField;
	private EditText bandwidthField;
	
	private TextInputLayout bandwidthTextInput;
	
	// Variable
	private BigDecimal one = new BigDecimal("1");
	private BigDecimal two = new BigDecimal("2");
	/**
	 * Set by calculate when a first-stage output or vout is clamped to a rail, and reset to false
	 * at the start of each calculate. The vout clamp runs in a posted runnable, so the flag can
	 * turn true after calculate has returned.
	 */
	private boolean saturation;
	/**
	 * True between onStart and onStop, and also from onCreateView so the first refresh runs before
	 * onStart. refreshValues skips all field rewrites while it is false.
	 */
	private boolean isActive;

	/**
	 * Set by refreshValues while it rewrites the fields on the UI thread. Every text watcher
	 * checks it in afterTextChanged, so text changed during that rewrite schedules no new
	 * recalculation, which would otherwise loop back into refreshValues.
	 */
	private boolean blockCalculation;

	/**
	 * The hosting activity, captured in onCreateView. It is used for the calculation manager
	 * singleton, toasts, the detail intent and the input method service.
	 */
	private Context mContext;

	// Opamp that correspond to the parameters
	private STOperationalAmplifier selectedOpAmp;

	/**
	 * Binds every view and seeds the default circuit: V1 2.5, V2 2.6, Vref 2.5, R1 and R3 11000,
	 * R2, R4, R5 and R6 10000, Rg 1000, Vio 0, Vcc+ 5, Vcc- 0, fmax 10000. It then attaches the
	 * listeners and runs one calculate, refresh and suggestion pass, so the screen opens with
	 * computed results.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_schematic_instrumentation, container, false);
		mContext = getActivity();
		// Set here as well as in onStart, because onCreateView runs first and its own
		// refreshValues call needs the flag true.
		isActive = true;
		
		// Matched resistor
		matchedResistorYes = (RadioButton) rootView.findViewById(R.id.matched_resistor_yes_radio);
		matchedResistorYes.setChecked(true);
		matchedResistorNo = (RadioButton) rootView.findViewById(R.id.matched_resistor_no_radio);

		// Setup all variable textView and EditTExt
		v1Field = (EditText) rootView.findViewById(R.id.schematic_v1_field);
		v1 = new BigDecimal("2.5");
		v1TextInput = (TextInputLayout) rootView.findViewById(R.id.v1_text_input_layout);
		
		v2Field = (EditText) rootView.findViewById(R.id.schematic_v2_field);
		v2 = new BigDecimal("2.6");
		v2TextInput = (TextInputLayout) rootView.findViewById(R.id.v2_text_input_layout);
		
		vrefField = (EditText) rootView.findViewById(R.id.schematic_vref_field);
		vref = new BigDecimal("2.5");
		vrefTextInput = (TextInputLayout) rootView.findViewById(R.id.vref_text_input_layout);
		
		r1Field = (EditText) rootView.findViewById(R.id.schematic_r1_field);
		r1 = new BigDecimal("11000");
		r1TextInput = (TextInputLayout) rootView.findViewById(R.id.r1_text_input_layout);
		
		r2Field = (EditText) rootView.findViewById(R.id.schematic_r2_field);
		r2 = new BigDecimal("10000");
		r2TextInput = (TextInputLayout) rootView.findViewById(R.id.r2_text_input_layout);

		r3Field = (EditText) rootView.findViewById(R.id.schematic_r3_field);
		r3 = new BigDecimal("11000");
		r3TextInput = (TextInputLayout) rootView.findViewById(R.id.r3_text_input_layout);

		r4Field = (EditText) rootView.findViewById(R.id.schematic_r4_field);
		r4 = new BigDecimal("10000");
		r4TextInput = (TextInputLayout) rootView.findViewById(R.id.r4_text_input_layout);

		r5Field = (EditText) rootView.findViewById(R.id.schematic_r5_field);
		r5 = new BigDecimal("10000");
		r5TextInput = (TextInputLayout) rootView.findViewById(R.id.r5_text_input_layout);

		r6Field = (EditText) rootView.findViewById(R.id.schematic_r6_field);
		r6 = new BigDecimal("10000");
		r6TextInput = (TextInputLayout) rootView.findViewById(R.id.r6_text_input_layout);
		
		rgField = (EditText) rootView.findViewById(R.id.schematic_rg_field);
		rg = new BigDecimal("1000");
		rgTextInput = (TextInputLayout) rootView.findViewById(R.id.rg_text_input_layout);
		
		vioField = (EditText) rootView.findViewById(R.id.schematic_vio_field);
		vio = new BigDecimal("0");
		vioTextInput = (TextInputLayout) rootView.findViewById(R.id.vio_text_input_layout);
		
		vccpField = (EditText) rootView.findViewById(R.id.schematic_vccp_field);
		vccp = new BigDecimal("5");
		vccpTextInput = (TextInputLayout) rootView.findViewById(R.id.vccp_text_input_layout);
		
		vccnField = (EditText) rootView.findViewById(R.id.schematic_vccn_field);
		vccn = new BigDecimal("0");
		vccnTextInput = (TextInputLayout) rootView.findViewById(R.id.vccn_text_input_layout);
		
		voutField = (EditText) rootView.findViewById(R.id.schematic_vout_field);
		// Vout is a result, so its field cannot be edited. The fixed black text color replaces the
		// color state list, so the disabled field does not switch to a disabled text color.
		voutField.setEnabled(false);
		voutField.setTextColor(Color.BLACK);
		vout = new BigDecimal("0");
		voutTextInput = (TextInputLayout) rootView.findViewById(R.id.vout_text_input_layout);
		
		fmaxField = (EditText) rootView.findViewById(R.id.schematic_fc_field);
		fmax = new BigDecimal("10000");
		fmaxTextInput = (TextInputLayout) rootView.findViewById(R.id.fcmax_text_input_layout);
		
		suggestedProductLayout = (ViewGroup) rootView.findViewById(R.id.suggested_product_layout);
		suggestedProductTextview = (TextView) rootView.findViewById(R.id.suggested_product_textview);
		// Opens the detail screen only when a suggestion exists, passing its part number and
		// category as extras.
		suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedOpAmp != null) {
					Intent intent = new Intent(mContext,ProductDetailActivity.class);
					intent.putExtra("productPartNumber",selectedOpAmp.getPartNumber());
					intent.putExtra("productCategory",selectedOpAmp.getCategory());
					startActivity(intent);
				}
			}
		});
		
		// loadTextViews must run before setupListeners. Texts set before any watcher is attached
		// start no debounced recalculation.
		loadTextViews();
		setupListeners();
		
		// calculate must come before refreshValues so vout is computed before it is written to its
		// field. All three calls run on the UI thread here, so their runOnUiThread blocks execute
		// immediately and in this order.
		calculate();
		refreshValues();
		findSuggestedOpAmp();
		
		return rootView;
	}
	
	/**
	 * Writes the initial field texts. Voltage fields are formatted from their BigDecimal with
	 * Utils.removeDecimalZeros. Resistor and fmax texts are fixed literals 1000 times smaller than
	 * the stored numbers: 11 for r1 = 11000, 1 for rg = 1000, 10 for fmax = 10000. The
	 * refreshValues call in onCreateView then hands every field to formatTextField with its stored
	 * value.
	 */
	private void loadTextViews(){
		v1Field.setText(Utils.removeDecimalZeros(v1.floatValue()));
		v2Field.setText(Utils.removeDecimalZeros(v2.floatValue()));
		vrefField.setText(Utils.removeDecimalZeros(vref.floatValue()));
		r1Field.setText("11");
		r2Field.setText("10");
		r3Field.setText("11");
		r4Field.setText("10");
		r5Field.setText("10");
		r6Field.setText("10");
		rgField.setText("1");
		vioField.setText(Utils.removeDecimalZeros(vio.floatValue()));
		vccpField.setText(Utils.removeDecimalZeros(vccp.floatValue()));
		vccnField.setText(Utils.removeDecimalZeros(vccn.floatValue()));
		voutField.setText(Utils.removeDecimalZeros(vout.floatValue()));
		fmaxField.setText("10");	
	}
	
	/**
	 * Attaches one TextWatcher to each input field, all on the same pattern. Unless
	 * blockCalculation is set, a watcher restarts its own Timer so that only the last edit within
	 * Constants.SCHEMATICS_DELAY is handled. On the timer's background thread it parses the text,
	 * stores the converted value and reruns the steps that depend on it.
	 */
	private void setupListeners() {
		// Variables  -------------------------------------------
		v1Field.addTextChangedListener(new TextWatcher() {
			// Each watcher owns its Timer, so typing in one field does not cancel a pending update
			// from another field.
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					// Cancelling discards the task scheduled by the previous keystroke. A
					// cancelled Timer accepts no new tasks, so it is replaced before scheduling.
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							// Empty text and text BigDecimal cannot parse, such as a lone minus
							// sign or a dot, both become 0. A partially typed voltage is therefore
							// calculated as 0 until more is typed.
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							// Kind code 2 matches what refreshValues passes to formatTextField
							// for this field. Resistors use 1 and fmax uses 3.
							v1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, v1TextInput, Constants.VOLTAGE_FIELD);
							// Runs on the Timer thread. calculate and findSuggestedOpAmp post
							// their UI work before refreshValues posts its own, and the main
							// thread runs posts in order, so the vout clamp is applied before the
							// fields are rewritten.
							calculate();
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		v2Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							v2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, v2TextInput, Constants.VOLTAGE_FIELD);
							calculate();
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		vrefField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vrefTextInput, Constants.VOLTAGE_FIELD);
							calculate();
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

		});
		// Resistors  ---------------------------------------
		r1Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							// Resistor watchers ignore zero, negative, empty and unparsable input
							// entirely: the stored value and the results stay as before and the
							// field is not reformatted, which keeps every divisor positive. The
							// test uses floatValue, so a positive value too small for a float,
							// such as 1e-50, rounds to 0 and is rejected too.
							if(tempBigDecimal.floatValue()>0){
								r1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r1TextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		r2Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							if(tempBigDecimal.floatValue()>0){
								r2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r2TextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});


		r3Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							if(tempBigDecimal.floatValue()>0){
								r3 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r3TextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		r4Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							if(tempBigDecimal.floatValue()>0){
								r4 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r4TextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		r5Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							if(tempBigDecimal.floatValue()>0){
								r5 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r5TextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		r6Field.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							if(tempBigDecimal.floatValue()>0){
								r6 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r6TextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		rgField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							if(tempBigDecimal.floatValue()>0){
								rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, rgTextInput, Constants.RESISTANCE_FIELD);
								calculate();
								findSuggestedOpAmp();
								refreshValues();
							}
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		// Operation  -----------------
		vioField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							// Vio may be zero or negative. In calculate it only scales the 1 +
							// R/Rg and 1 + R2/R1 offset terms and is never a divisor.
							vio = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vioTextInput, Constants.VOLTAGE_FIELD);
							calculate();
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});

		vccpField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							// The rails feed calculate's clamps and also the vccp - vccn supply
							// span passed to the op-amp search, so both steps rerun.
							vccp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vccpTextInput, Constants.VOLTAGE_FIELD);
							calculate();
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		vccnField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							vccn = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vccnTextInput, Constants.VOLTAGE_FIELD);
							calculate();
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
		fmaxField.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			public void afterTextChanged(final Editable s) {
				if (!blockCalculation) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							BigDecimal tempBigDecimal;
							if (s.length() > 0) {
								try {
									tempBigDecimal = new BigDecimal(s.toString());
								} catch (NumberFormatException nfe) {
									tempBigDecimal = new BigDecimal("0");
								}
							} else
								tempBigDecimal = new BigDecimal("0");
							// fmax does not enter calculate, so this watcher reruns only the
							// op-amp search and the field refresh.
							fmax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, fmaxTextInput, Constants.HERTZ_FIELD);
							findSuggestedOpAmp();
							refreshValues();
						}
					},Constants.SCHEMATICS_DELAY);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});
	}

	/**
	 * Rewrites every field from its BigDecimal on the UI thread, including the read-only vout. It
	 * returns early when the fragment is detached, and the posted block does nothing after onStop.
	 * Voltage and frequency fields pass true as the last formatTextField argument, and the
	 * resistor fields pass false.
	 */
	private void refreshValues() {
		if (!isAdded()  || getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (isActive) {
					// Raised before the first write so that text changes made in this block are
					// ignored by the watchers.
					blockCalculation = true;
					SchematicsCalculationManager.getInstance(mContext).formatTextField(v1Field, v1TextInput, v1, Constants.VOLTAGE_FIELD,true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(v2Field, v2TextInput, v2, Constants.VOLTAGE_FIELD,true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vrefField, vrefTextInput, vref, Constants.VOLTAGE_FIELD,true);
					
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r1Field, r1TextInput, r1, Constants.RESISTANCE_FIELD,false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r2Field, r2TextInput, r2, Constants.RESISTANCE_FIELD,false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r3Field, r3TextInput, r3, Constants.RESISTANCE_FIELD,false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r4Field, r4TextInput, r4, Constants.RESISTANCE_FIELD,false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r5Field, r5TextInput, r5, Constants.RESISTANCE_FIELD,false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r6Field, r6TextInput, r6, Constants.RESISTANCE_FIELD,false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD,false);

					SchematicsCalculationManager.getInstance(mContext).formatTextField(vioField, vioTextInput, vio, Constants.VOLTAGE_FIELD,true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vccpField, vccpTextInput, vccp, Constants.VOLTAGE_FIELD,true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vccnField, vccnTextInput, vccn, Constants.VOLTAGE_FIELD,true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(voutField, voutTextInput, vout, Constants.VOLTAGE_FIELD,true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(fmaxField, fmaxTextInput, fmax, Constants.HERTZ_FIELD,true);
					
					// Cleared only after all fields are handled. Clearing it earlier would let any
					// later text change in this block start a debounced recalculation.
					blockCalculation = false;
					// The keyboard is hidden after every refresh, including those triggered by
					// typing once the debounce delay has passed.
					closeKeyboard();
				}
			}
		});
	}

	/**
	 * Handles an editor action on one input field at once, on the calling thread. The text is
	 * parsed as in the watchers, with empty or unparsable text becoming 0, then the matching value
	 * is updated and the dependent steps rerun. Returning false leaves the action unconsumed, so
	 * the default handling of the action still applies.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		BigDecimal tempBigDecimal;
		if (v.getText() == null || v.getText().length() <= 0) tempBigDecimal = new BigDecimal("0");
		else {
			try {
				tempBigDecimal = new BigDecimal(v.getText().toString());
			} catch (NumberFormatException nfe) {
				tempBigDecimal = new BigDecimal("0");
			}
		}

		// The branches differ in follow-up work. v1, v2, vref, vio, r3 and r4 rerun calculate
		// only. r1, r2, r5, r6, rg and both rails also rerun findSuggestedOpAmp. fmax reruns only
		// the search.
		switch (v.getId()) {
			case R.id.schematic_v1_field:
				v1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, v1TextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_v2_field:
				v2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, v2TextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_vref_field:
				vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vrefTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_r1_field:
				// Unlike in the watchers, a rejected non-positive resistor still reaches
				// refreshValues below. The field is then passed to formatTextField with the
				// previous stored value rather than left as typed.
				if(tempBigDecimal.floatValue()>0){
					r1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r1TextInput, Constants.RESISTANCE_FIELD);
					calculate();
					findSuggestedOpAmp();
				}
				refreshValues();
				break;
			case R.id.schematic_r2_field:
				if(tempBigDecimal.floatValue()>0){
					r2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r2TextInput, Constants.RESISTANCE_FIELD);
					calculate();
					findSuggestedOpAmp();
				}
				refreshValues();
				break;
			case R.id.schematic_r3_field:
				if(tempBigDecimal.floatValue()>0){
					r3 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r3TextInput, Constants.RESISTANCE_FIELD);
					calculate();				
				}
				refreshValues();
				break;
			case R.id.schematic_r4_field:
				if(tempBigDecimal.floatValue()>0){
					r4 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r4TextInput, Constants.RESISTANCE_FIELD);
					calculate();
				}
				refreshValues();
				break;
			case R.id.schematic_r5_field:
				if(tempBigDecimal.floatValue()>0){
					r5 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r5TextInput, Constants.RESISTANCE_FIELD);
					calculate();
					findSuggestedOpAmp();
				}
				refreshValues();
				break;
			case R.id.schematic_r6_field:
				if(tempBigDecimal.floatValue()>0){
					r6 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, r6TextInput, Constants.RESISTANCE_FIELD);
					calculate();
					findSuggestedOpAmp();
				}
				refreshValues();
				break;
			case R.id.schematic_rg_field:
				if(tempBigDecimal.floatValue()>0){
					rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, rgTextInput, Constants.RESISTANCE_FIELD);
					calculate();
					findSuggestedOpAmp();
				}
				refreshValues();
				break;
			case R.id.schematic_vio_field:
				vio = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vioTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_vccp_field:
				vccp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vccpTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				findSuggestedOpAmp();
				refreshValues();
				break;
			case R.id.schematic_vccn_field:
				vccn = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, vccnTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				findSuggestedOpAmp();
				refreshValues();
				break;
			case R.id.schematic_fc_field:
				fmax = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempBigDecimal, fmaxTextInput, Constants.HERTZ_FIELD);
				findSuggestedOpAmp();
				refreshValues();
				break;
		}
		return false;
	}

	/**
	 * Computes vout from the current values in two stages. Stage one derives the first-stage
	 * outputs in1 and in2 and clamps each to a rail when, with its offset term, it reaches Vcc+ or
	 * Vcc-. Stage two combines vneg, in1, Vio and Vref through the R1 to R4 ratios into vout,
	 * which is then clamped to the rails on the UI thread. The method returns early when the
	 * fragment is detached.
	 */
	private void calculate() {
		if (!isAdded() || getActivity() == null) return;
        // Reset here so the flag reflects only this run of calculate.
        saturation = false;
		BigDecimal in1;
		BigDecimal in2;
		BigDecimal vneg;
		BigDecimal vpos;
		boolean in2Saturation = false;
		
		// in1 = V1 - (V2 - V1)·R5/Rg. With the defaults, (V2 - V1)·R5/Rg = 0.1·10 = 1.0, so in1 =
		// 2.5 - 1.0 = 1.5 and in2 below is 2.6 + 1.0 = 3.6. With Vio = 0 neither reaches the 0 and
		// 5 V rails. Every quotient uses scale 15 with HALF_UP rounding, which avoids the
		// ArithmeticException an unscaled divide throws for non-terminating results such as
		// 10000/11000.
		in1 = v1.subtract(v2.subtract(v1).multiply(r5).divide(rg,15,BigDecimal.ROUND_HALF_UP));
		// Check saturation
		if (in1.add(vio.multiply(one.add(r5.divide(rg,15,BigDecimal.ROUND_HALF_UP)))).floatValue() >= vccp.floatValue()){
			// The rail tests compare floatValue copies with >= and <=, so a value exactly at a
			// rail counts as saturated. The lower test below runs on the possibly clamped value.
			in1 = vccp;
			saturation = true;
		}
		if (in1.subtract(vio.multiply(one.add(r5.divide(rg,15,BigDecimal.ROUND_HALF_UP)))).floatValue() <= vccn.floatValue()){
			in1 = vccn;
			saturation = true;
		}
			
		// Calculation for in2
		in2 = v2.add(v2.subtract(v1).multiply(r6).divide(rg,15,BigDecimal.ROUND_HALF_UP));
		// Check saturation
		if (in2.add(vio.multiply(one.add(r6.divide(rg,15,BigDecimal.ROUND_HALF_UP)))).floatValue() >= vccp.floatValue()){
			// in2Saturation records that in2 is already a rail value, so vneg below takes it as is
			// instead of also subtracting the offset term.
			in2 = vccp;
			saturation = true;
			in2Saturation = true;
		}
		if (in2.subtract(vio.multiply(one.add(r6.divide(rg,15,BigDecimal.ROUND_HALF_UP)))).floatValue() <= vccn.floatValue()){
			in2 = vccn;
			saturation = true;	
			in2Saturation = true;
		}			

		// Calculation for Vneg
		if(in2Saturation){
			vneg = in2;
		}
		else{
			// vneg is in2 less the offset Vio·(1 + R6/Rg). With Vio = 0 it equals in2, which is
			// 3.6 in the default example.
			vneg = in2.subtract(vio.multiply(one.add(r6.divide(rg,15,BigDecimal.ROUND_HALF_UP))));
		}
		// vpos = vneg·(R4/R3)·(1 + R2/R1)/(1 + R4/R3). With the defaults, R4/R3 = R2/R1 =
		// 10000/11000 ≈ 0.90909, so the last factor is 1 and vpos = 3.6·0.90909 ≈ 3.27273. The
		// divisor 1 + R4/R3 is always above 1 because resistors are kept positive.
		vpos = vneg.multiply(r4.divide(r3,15,BigDecimal.ROUND_HALF_UP)).multiply(one.add(r2.divide(r1,15,BigDecimal.ROUND_HALF_UP))).divide(one.add(r4.divide(r3,15,BigDecimal.ROUND_HALF_UP)),15,BigDecimal.ROUND_HALF_UP);
		
		// vout = vpos - in1·R2/R1 - Vio·(1 + R2/R1) + Vref·(1 + R2/R1)/(1 + R4/R3). With the
		// defaults, vout = 3.27273 - 1.5·0.90909 - 0 + 2.5·1 ≈ 3.27273 - 1.36364 + 2.5 ≈ 4.40909.
		// That lies inside the 0 to 5 V rails, so no clamp applies.
		vout = vpos.subtract(in1.multiply(r2.divide(r1,15,BigDecimal.ROUND_HALF_UP))).subtract(vio.multiply(one.add(r2.divide(r1,15,BigDecimal.ROUND_HALF_UP)))).add(vref.multiply(one.add(r2.divide(r1,15,BigDecimal.ROUND_HALF_UP)).divide(one.add(r4.divide(r3,15,BigDecimal.ROUND_HALF_UP)),15,BigDecimal.ROUND_HALF_UP)));

		// Check saturation
		getActivity().runOnUiThread(new Runnable() {
			// The output clamp and its toast run on the UI thread, because Toast needs a Looper
			// thread and calculate may run on a Timer thread. Called from the UI thread,
			// runOnUiThread runs the block immediately; from a Timer thread it is queued ahead of
			// the later refreshValues post.
			public void run() {
				if(vout.floatValue() >= vccp.floatValue()){
					vout = vccp;
					saturation = true;
					Toast.makeText(mContext, R.string.vout_saturated_equals_vccp, Toast.LENGTH_SHORT).show();
				}				
				// This test sees the already clamped value. If Vcc+ is not above Vcc-, a vout
				// clamped to Vcc+ is clamped again to Vcc- and both toasts appear.
				if(vout.floatValue() <= vccn.floatValue()){
					vout = vccn;
					saturation = true;
					Toast.makeText(mContext, R.string.vout_saturated_equals_vccn, Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
	}
	/**
	 * Picks the largest of the first-stage gains 1 + R5/Rg and 1 + R6/Rg and the second-stage
	 * ratio R2/R1, compared as floats. It then asks GlobalDataManager for a part matching that
	 * gain, fmax and the span vccp - vccn. The defaults give 11 for both first-stage gains and
	 * 10000/11000 ≈ 0.909 for the ratio, so the search gets gain 11, fmax 10000 and span 5.
	 */
	private void findSuggestedOpAmp(){
		if (!isAdded() || getActivity() == null) return;
		BigDecimal desiredGain;
		BigDecimal desiredGain1 = new BigDecimal("1").add(r5.divide(rg,15,BigDecimal.ROUND_HALF_UP));
		BigDecimal desiredGain2 = new BigDecimal("1").add(r6.divide(rg,15,BigDecimal.ROUND_HALF_UP));
		desiredGain = desiredGain1;
		if(desiredGain2.floatValue()>desiredGain1.floatValue()){
			desiredGain = desiredGain2;
		}
		
		// desiredGain2 is reused for the second-stage ratio, while desiredGain already holds the
		// larger first-stage gain.
		desiredGain2 = r2.divide(r1,15,BigDecimal.ROUND_HALF_UP);
		if(desiredGain2.floatValue()>desiredGain.floatValue()){
			desiredGain = desiredGain2;
		}
		
		// The result always replaces selectedOpAmp. A null result hides the suggestion, and the
		// click listener then does nothing.
		selectedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGainAndFmax(desiredGain.floatValue(),fmax.floatValue(),vccp.subtract(vccn).floatValue(),4);
		// View text and visibility must change on the UI thread, while this method may run on a
		// Timer thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(selectedOpAmp!=null)  {
					suggestedProductTextview.setText(selectedOpAmp.getPartNumber());
					suggestedProductLayout.setVisibility(View.VISIBLE);
				}
				else{
					suggestedProductLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-enables field rewrites in refreshValues once the fragment is started again.
		isActive = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// While stopped, refreshValues skips its whole UI block: blockCalculation is neither set
		// nor cleared and the keyboard is left alone.
		isActive = false;
	}

	/**
	 * Hides the soft keyboard for the view that holds focus in the activity. With no focused view
	 * there is no window token to pass, so nothing is done.
	 */
	private void closeKeyboard(){
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}		
	}	

}
