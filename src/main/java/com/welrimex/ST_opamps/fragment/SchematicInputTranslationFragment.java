/*
 * Turns a linear input-to-output voltage mapping into an op-amp stage and suggests a part for it.
 * The mapping is two input points (vinMin1, vinMax1) sent to two output points (vout1, vout2)
 * within the supply rails vccn and vccp. Each editable field has a TextWatcher that waits for a
 * pause in typing using its own Timer. It then parses the text into a BigDecimal, scales it by
 * unit through SchematicsCalculationManager, checks it against related fields and calls calculate,
 * findSuggestedProduct and refreshValues in that order. calculate picks a topology and sets gain,
 * rf, rg and vref in shared fields, which refreshValues writes back into the widgets on the UI
 * thread while blockCalculation is set.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SchematicInputTranslationFragment extends Fragment implements TextView.OnEditorActionListener
{

	/**
	 * Host activity, set in onCreateView. It is cast to SchematicDetailActivity in several places,
	 * so the fragment only works inside that activity.
	 */
	private Context mContext;
	/**
	 * True from onCreateView and onStart until onStop. refreshValues leaves the widgets untouched
	 * while it is false, so timers that fire after the fragment stops do not rewrite fields.
	 */
	private boolean isActive;

	/**
	 * Topology code chosen by calculate from the slope of the mapping. calculate's switch reads it
	 * to pick the resistor formulas, and findSuggestedProduct reads it to pick the selection mode.
	 */
	private int calculationMode;
	/**
	 * Mode codes stored in calculationMode; calculate's switch handles the first three.
	 */
	private final int CALCULATION_NON_INVERTING = 1;
	private final int CALCULATION_INVERTING = 2;
	private final int CALCULATION_INVERTING_BUFFER = 3;
	private final int CALCULATION_DIFFERENTIAL = 4;
	private final int CALCULATION_INSTRUMENTATION = 5;

	/**
	 * Only highImpedanceTrue is read by the calculation. It separates the two inverting topologies
	 * when the slope is zero or negative.
	 */
	private RadioButton differentialTrue, differentialFalse;
	private RadioButton highImpedanceTrue, highImpedanceFalse;
	private RadioGroup highImpedanceRadiogroup;

	private EditText vinMin1Field, vinMax1Field, vinMin2Field, vinMax2Field, vout1Field, vout2Field;
	private TextInputLayout vinMin1TextInput, vinMax1TextInput, vinMin2TextInput, vinMax2TextInput, vout1TextInput, vout2TextInput;
	private EditText vccpField, vccnField;
	private TextInputLayout vccpTextInput, vccnTextInput;
	private EditText bwField, gainField, rfField, r1Field, r2Field, rgField, vrefField, fcField;
	private TextInputLayout bwTextInput, rfTextInput, r1TextInput, r2TextInput, rgTextInput, vrefTextInput, fcTextInput;

	private ViewGroup suggestedProductLayout;
	private TextView suggestedProductTextview;
	private STOperationalAmplifier suggestedOpAmp;

	/**
	 * Working values behind the text fields, in the form returned by calculateValueWithUnit.
	 * calculate and the watchers read and write these from Timer threads and from the UI thread.
	 */
	private BigDecimal vinMin1, vinMax1, vinMin2, vinMax2, vout1, vout2;
	private BigDecimal vccp, vccn, bw, gain, vref, rf, r1, r2, rg, fc;

	/**
	 * Set only while refreshValues rewrites the fields. Each afterTextChanged returns at once
	 * while it is true, so the fragment's own setText calls do not schedule another calculation
	 * and loop forever.
	 */
	private boolean blockCalculation;

	/**
	 * Binds the widgets and seeds every value. It then runs loadTextviews before setupListeners,
	 * so the seeded texts do not fire any watcher. Finally it runs calculate, refreshValues and
	 * findSuggestedProduct, so the first screen already shows computed resistors and a suggestion.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_schematic_input_translation, container, false);
		mContext = getActivity();
		isActive = true;

		differentialTrue = (RadioButton) root.findViewById(R.id.differentialYesRadio);
		differentialFalse = (RadioButton) root.findViewById(R.id.differentialNoRadio);
		highImpedanceTrue = (RadioButton) root.findViewById(R.id.highImpedanceYesRadio);
		highImpedanceFalse = (RadioButton) root.findViewById(R.id.highImpedanceNoRadio);
		// With highImpedanceTrue checked, a falling mapping starts in CALCULATION_INVERTING_BUFFER
		// rather than CALCULATION_INVERTING.
		differentialTrue.setChecked(true);
		highImpedanceTrue.setChecked(true);

		// Input/Output voltages
		vinMin1Field = (EditText) root.findViewById(R.id.schematic_vin_min_field);
		// The defaults describe a rising line: input 0.1 to 0.2 maps to output 0.3 to 2.7, on a
		// supply from 0 to 5. The trace at the slope calculation in calculate turns these into
		// gain 24.
		vinMin1        = new BigDecimal("0.1");
		vinMin1TextInput = (TextInputLayout) root.findViewById(R.id.vin_min1_text_input_layout);
		vinMax1Field = (EditText) root.findViewById(R.id.schematic_vin_max_field);
		vinMax1        = new BigDecimal("0.2");
		vinMax1TextInput = (TextInputLayout) root.findViewById(R.id.vin_max1_text_input_layout);
		vout1Field = (EditText) root.findViewById(R.id.schematic_vout_min_field);
		vout1        = new BigDecimal("0.3");
		vout1TextInput = (TextInputLayout) root.findViewById(R.id.vout1_text_input_layout);
		vout2Field = (EditText) root.findViewById(R.id.schematic_vout_max_field);
		vout2        = new BigDecimal("2.7");
		vout2TextInput = (TextInputLayout) root.findViewById(R.id.vout2_text_input_layout);
		vccpField = (EditText) root.findViewById(R.id.schematic_vccp_field);
		vccp          = new BigDecimal("5");
		vccpTextInput = (TextInputLayout) root.findViewById(R.id.vccp_text_input_layout);
		vccnField = (EditText) root.findViewById(R.id.schematic_vccn_field);
		vccn            = new BigDecimal("0");
		vccnTextInput   = (TextInputLayout) root.findViewById(R.id.vccn_text_input_layout);
		bwField  = (EditText) root.findViewById(R.id.schematic_bandwidth_field);
		bw         = new BigDecimal("10000");
		bwTextInput= (TextInputLayout) root.findViewById(R.id.bandwidth_text_input_layout);
		gainField     = (EditText) root.findViewById(R.id.schematic_gain_field);
		// Gain, vref and the resistor fields are outputs of calculate, so they are disabled for
		// typing. The text colour is forced to black so the disabled fields keep the same look as
		// the editable ones.
		gainField.setEnabled(false);
		gainField.setTextColor(Color.BLACK);
		gain = new BigDecimal("6");
		vrefField    = (EditText) root.findViewById(R.id.schematic_vref_field);
		vrefField.setEnabled(false);
		vrefField.setTextColor(Color.BLACK);
		vref = new BigDecimal("-0.3");
		vrefTextInput= (TextInputLayout) root.findViewById(R.id.vref_text_input_layout);

		// Values calculated
		rfField     = (EditText) root.findViewById(R.id.schematic_rf_field);
		rfField.setEnabled(false);
		rfField.setTextColor(Color.BLACK);
		rf = new BigDecimal("10000");
		rfTextInput= (TextInputLayout) root.findViewById(R.id.rf_text_input_layout);
		rgField    = (EditText) root.findViewById(R.id.schematic_rg_field);
		rgField.setEnabled(false);
		rgField.setTextColor(Color.BLACK);
		rg = new BigDecimal("100000");
		rgTextInput= (TextInputLayout) root.findViewById(R.id.rg_text_input_layout);
		r1Field    = (EditText) root.findViewById(R.id.schematic_r1_field);
		r1Field.setEnabled(false);
		r1Field.setTextColor(Color.BLACK);
		r1 = new BigDecimal("10000");
		r1TextInput= (TextInputLayout) root.findViewById(R.id.r1_text_input_layout);
		r2Field    = (EditText) root.findViewById(R.id.schematic_r2_field);
		r2Field.setEnabled(false);
		r2Field.setTextColor(Color.BLACK);
		r2 = new BigDecimal("2000");
		r2TextInput= (TextInputLayout) root.findViewById(R.id.r2_text_input_layout);
		fcField    = (EditText) root.findViewById(R.id.schematic_fc_field);
		fc = new BigDecimal("0");
		fcTextInput= (TextInputLayout) root.findViewById(R.id.fc_text_input_layout);

		// Suggested product
		suggestedProductLayout = (ViewGroup) root.findViewById(R.id.suggested_product_layout);
		suggestedProductTextview = (TextView) root.findViewById(R.id.suggested_product_textview);

		// Opens the detail screen for the current suggestion, passing its part number and category
		// as extras. The tap does nothing while findSuggestedProduct has found no part.
		suggestedProductLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (suggestedOpAmp != null) {
					Intent openProductOpAmp = new Intent(mContext, ProductDetailActivity.class);
					openProductOpAmp.putExtra("productPartNumber", suggestedOpAmp.getPartNumber());
					openProductOpAmp.putExtra("productCategory", suggestedOpAmp.getCategory());
					startActivity(openProductOpAmp);
				}
			}
		});

		// The listener for this group is attached inside refreshValues, not here.
		highImpedanceRadiogroup = (RadioGroup) root.findViewById(R.id.high_impedance_radiogroup);

		// calculate must run before refreshValues so the fields show computed values rather than
		// the seeds. findSuggestedProduct runs last because it reads the gain that calculate
		// produced.
		loadTextviews();
		setupListeners();
		calculate();
		refreshValues();
		findSuggestedProduct();

		return root;
	}

	/**
	 * Writes the starting texts before any watcher exists. Once the refreshValues posted from
	 * onCreateView runs, formatTextField replaces every one of these texts except fcField's, which
	 * refreshValues never touches.
	 */
	private void loadTextviews() {
		vinMin1Field.setText("100");
		vinMax1Field.setText("200");
		vout1Field.setText("300");
		vout2Field.setText(Utils.removeDecimalZeros(vout2.floatValue()));
		vccpField.setText(Utils.removeDecimalZeros(vccp.floatValue()));
		vccnField.setText(Utils.removeDecimalZeros(vccn.floatValue()));
		bwField.setText("10");
		gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));
		vrefField.setText("-300");
		rfField.setText("10");
		rgField.setText("100");
		r2Field.setText("10");
		r1Field.setText("2");
		fcField.setText(Utils.removeDecimalZeros(fc.floatValue()));
	}

	/**
	 * Each watcher follows the same pattern. The text is parsed with empty or unparsable input
	 * read as 0, the number is scaled by calculateValueWithUnit for its field type, a
	 * field-specific check is applied, and on success the shared value is stored before the
	 * recalculation chain runs. The work runs in a TimerTask, off the UI thread, so each toast is
	 * posted through runOnUiThread.
	 */
	private void setupListeners() {

		vinMin1Field.addTextChangedListener(new TextWatcher() {

			// One Timer per watcher, so a pending calculation for one field never cancels a
			// pending calculation for another.
			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				// A cancelled Timer cannot schedule again, so every keystroke discards the old
				// Timer and its pending task and starts a new one. Only the last edit within
				// Constants.SCHEMATICS_DELAY of the previous one is processed.
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The Editable is read when the task runs, not when the watcher fired, so
						// the task sees the latest text.
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						// Only a nonzero entry is scaled by unit and compared; a zero entry falls
						// to the else branch below.
						if(tempValue.floatValue() != 0) {
							tempValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vinMin1TextInput, Constants.VOLTAGE_FIELD);
							// calculate divides by vinMax1 - vinMin1 when it computes the slope,
							// so an input equal to vinMax1 is rejected with a toast. The old
							// vinMin1 is kept, and refreshValues then writes it back into the
							// field.
							if (tempValue.floatValue() != vinMax1.floatValue()) {
								vinMin1 = tempValue;
								calculate();
								findSuggestedProduct();
							} else {
								((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, R.string.vinmax_equals_vinmin, Toast.LENGTH_LONG).show();
									}
								});
							}
							refreshValues();
						}
						else {
							// calculate also divides by vinMin1 itself, so a zero or empty entry
							// is stored as Constants.getMicro() instead of 0.
							vinMin1 = Constants.getMicro();
							calculate();
							findSuggestedProduct();
							refreshValues();
						}
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		vinMax1Field.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}

						// Unlike vinMin1 there is no zero branch here: the parsed number is always
						// scaled, and only equality with vinMin1 is refused, with a shorter toast.
						tempValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vinMax1TextInput, Constants.VOLTAGE_FIELD);
						if (tempValue.floatValue() != vinMin1.floatValue()) {
							vinMax1 = tempValue;
							calculate();
							findSuggestedProduct();
						}
						else {
							((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, R.string.vinmax_equals_vinmin, Toast.LENGTH_SHORT).show();
								}
							});
						}
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		vout1Field.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						tempValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vout1TextInput, Constants.VOLTAGE_FIELD);
						// The lower output is accepted only inside the supply range, with both
						// ends included. With vccn = 0 and vccp = 5, an entry of 6 is refused and
						// 5 is accepted.
						if (tempValue.floatValue() <= vccp.floatValue() && tempValue.floatValue() >= vccn.floatValue()) {
							vout1 = tempValue;
							calculate();
							findSuggestedProduct();
						}
						else {
							final float finalTempValue = tempValue.floatValue();
							((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Picks which rail was crossed: a value above vccp gets the
									// vccp message, and anything else that reached this branch
									// lies below vccn.
									String tempString = finalTempValue > vccp.floatValue() ? mContext.getString(R.string.vout_min_greater_than_vccp) : mContext.getString(R.string.vout_min_smaller_than_vccn);
									Toast.makeText(mContext, tempString, Toast.LENGTH_SHORT).show();
								}
							});
						}
						// Runs on both branches, so a refused entry is replaced in the field by
						// the vout1 still stored.
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});
		// Shows a hint toast each time the field gains focus; losing focus does nothing.
		vout1Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					Toast.makeText(mContext, R.string.vout_min_focus_detail, Toast.LENGTH_SHORT).show();
				}
			}
		});

		vout2Field.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						tempValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vout2TextInput, Constants.VOLTAGE_FIELD);
						// The same rail range check as vout1, applied to the upper output point.
						if (tempValue.floatValue() <= vccp.floatValue() && tempValue.floatValue() >= vccn.floatValue()) {
							vout2 = tempValue;
							calculate();
							findSuggestedProduct();
						}
						else {
							final float finalTempValue = tempValue.floatValue();
							((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String tempString = finalTempValue > vccp.floatValue() ? mContext.getString(R.string.vout_max_greater_than_vccp) : mContext.getString(R.string.vout_max_smaller_than_vccn);
									Toast.makeText(mContext, tempString, Toast.LENGTH_SHORT).show();
								}
							});
						}
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});
		vout2Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					Toast.makeText(mContext, R.string.vout_max_focus_detail, Toast.LENGTH_SHORT).show();
				}
			}
		});

		vccpField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						tempValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vccpTextInput, Constants.VOLTAGE_FIELD);

						// The positive rail is accepted only if it is at or above both output
						// points. With vout1 = 0.3 and vout2 = 2.7, an entry of 2 is refused and
						// 2.7 is accepted.
						if (tempValue.floatValue() >= vout2.floatValue() && tempValue.floatValue() >= vout1.floatValue()) {
							vccp = tempValue;
							calculate();
							findSuggestedProduct();
						}
						else {
							final float finalTempValue = tempValue.floatValue();
							((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Blames the lower output when the entry is below vout1,
									// otherwise the upper one. For the entry 2 above, 2 is not
									// below 0.3, so the vout_max message is shown.
									String tempString = finalTempValue < vout1.floatValue() ? mContext.getString(R.string.vout_min_greater_than_vccp) : mContext.getString(R.string.vout_max_greater_than_vccp);
									Toast.makeText(mContext, tempString, Toast.LENGTH_SHORT).show();
								}
							});
						}
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		vccnField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						tempValue = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vccnTextInput, Constants.VOLTAGE_FIELD);

						// Mirror of the vccp check: the negative rail must be at or below both
						// output points.
						if (tempValue.floatValue() <= vout1.floatValue() && tempValue.floatValue() <= vout2.floatValue()) {
							vccn = tempValue;
							calculate();
							findSuggestedProduct();
						}
						else {
							final float finalTempValue = tempValue.floatValue();
							((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An entry above vout1 blames the lower output; otherwise it
									// must be above vout2 only, which blames the upper output.
									String tempString = finalTempValue > vout1.floatValue() ? mContext.getString(R.string.vout_min_smaller_than_vccn) : mContext.getString(R.string.vout_max_smaller_than_vccn);
									Toast.makeText(mContext, tempString, Toast.LENGTH_SHORT).show();
								}
							});
						}
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});


		bwField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						// Only a positive raw number is taken. Zero, negative, empty or unparsable
						// input leaves bw unchanged and skips refreshValues, so the field keeps
						// whatever was typed.
						if (tempValue.floatValue() > 0) {
							bw = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, bwTextInput, Constants.HERTZ_FIELD);
							calculate();
							findSuggestedProduct();
							refreshValues();
						}
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		gainField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						// Gain is dimensionless, so it is stored without unit scaling. calculate
						// overwrites gain whenever it completes, so this value only survives when
						// calculate leaves gain unchanged.
						gain = tempValue;
						calculate();
						findSuggestedProduct();
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		vrefField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						// Every completed calculate path assigns vref again, so this entry is
						// replaced unless calculate leaves the values unchanged.
						vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vrefTextInput, Constants.VOLTAGE_FIELD);
						calculate();
						findSuggestedProduct();
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		rfField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						// The non-inverting and inverting formulas both reset rf to 20000, so a
						// value stored here is replaced whenever the calculate call just below
						// completes.
						if (tempValue.floatValue() > 0) {
							rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, rfTextInput, Constants.RESISTANCE_FIELD);
							calculate();
							findSuggestedProduct();
							refreshValues();
						}
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		rgField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						if (tempValue.floatValue() > 0) {
							// Both topology formulas recompute rg, so this value lasts only while
							// calculate leaves the values unchanged.
							rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, rgTextInput, Constants.RESISTANCE_FIELD);
							calculate();
							findSuggestedProduct();
							refreshValues();
						}
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		r1Field.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						if (tempValue.floatValue() > 0) {
							// None of the three modes handled in calculate writes r1, so a
							// positive entry here persists across recalculations.
							r1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, r1TextInput, Constants.RESISTANCE_FIELD);
							calculate();
							findSuggestedProduct();
							refreshValues();
						}
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		r2Field.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						if (tempValue.floatValue() > 0) {
							// r2 is likewise never written by the three modes handled in
							// calculate, so the entry persists.
							r2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, r2TextInput, Constants.RESISTANCE_FIELD);
							calculate();
							findSuggestedProduct();
							refreshValues();
						}
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});

		fcField.addTextChangedListener(new TextWatcher() {

			private Timer timer=new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				if (blockCalculation) {
					return;
				}
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BigDecimal tempValue;
						if(editable.length() > 0) {
							try {
								tempValue = new BigDecimal(editable.toString());
							} catch (NumberFormatException ex ) {
								tempValue = new BigDecimal("0");
							}
						}
						else {
							tempValue = new BigDecimal("0");
						}
						// calculate is not called here. refreshValues does not rewrite fcField, so
						// the typed text stays exactly as entered.
						fc = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, fcTextInput, Constants.HERTZ_FIELD);
						findSuggestedProduct();
						refreshValues();
					}
				}, Constants.SCHEMATICS_DELAY);
			}
		});
	}

	/**
	 * Writes every working value back into its field, then attaches the listener for the impedance
	 * radio group. It may be called from a Timer thread, so the widget writes are posted to the UI
	 * thread.
	 */
	private void refreshValues() {
		// A Timer can fire after the fragment is detached, when there is no activity to post to.
		if (!isAdded() || getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stopped fragments keep their values but do not touch their views.
				if (isActive) {
					// The flag is raised and lowered inside the same UI-thread runnable, and
					// afterTextChanged also runs on the UI thread. Every setText below therefore
					// sees the flag raised and is ignored by its watcher.
					blockCalculation = true;
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vinMin1Field, vinMin1TextInput, vinMin1, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vinMax1Field, vinMax1TextInput, vinMax1, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vout1Field, vout1TextInput, vout1, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vout2Field, vout2TextInput, vout2, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vccpField, vccpTextInput, vccp, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vccnField, vccnTextInput, vccn, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(bwField, bwTextInput, bw, Constants.HERTZ_FIELD, false);
					// Gain has no unit field, so it is shown through removeDecimalZeros instead of
					// formatTextField.
					gainField.setText(Utils.removeDecimalZeros(gain.floatValue()));
					SchematicsCalculationManager.getInstance(mContext).formatTextField(vrefField, vrefTextInput, vref, Constants.VOLTAGE_FIELD, true);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(rfField, rfTextInput, rf, Constants.RESISTANCE_FIELD, false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(rgField, rgTextInput, rg, Constants.RESISTANCE_FIELD, false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r2Field, r2TextInput, r2, Constants.RESISTANCE_FIELD, false);
					SchematicsCalculationManager.getInstance(mContext).formatTextField(r1Field, r1TextInput, r1, Constants.RESISTANCE_FIELD, false);
					blockCalculation = false;
					// Hides the keyboard after each refresh, so it closes once an entry has been
					// applied or refused.
					closeKeyboard();
				}
			}
		});

		// setOnCheckedChangeListener keeps one listener, so repeated calls replace it rather than
		// stacking. Switching the impedance choice only changes the result when the slope is zero
		// or negative; it recalculates and refreshes but does not pick a new part.
		highImpedanceRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				calculate();
				refreshValues();
			}
		});
	}

	/**
	 * Fits the line vout = gain·vin + offset through (vinMin1, vout1) and (vinMax1, vout2). It
	 * chooses the topology from the slope and hands the offset to that topology's resistor
	 * formula. Every division keeps 15 decimal places with half-up rounding. It needs vinMin1 ≠ 0
	 * and vinMax1 ≠ vinMin1, which the watchers enforce. When it gives up, gain, rf, rg and vref
	 * keep their previous values.
	 */
	private void calculate() {

		boolean calculationDone = true;

		// Pick the amplifier topology from the slope of the transfer line
		BigDecimal slope = (vout2.subtract(vout1)).divide((vinMax1.subtract(vinMin1)), 15, BigDecimal.ROUND_HALF_UP);
		if (slope.floatValue() > 1) {
			calculationMode = CALCULATION_NON_INVERTING;
		}
		else {
			// Zero is included here, for example when vout1 equals vout2. The zero-gain check
			// below then stops the calculation.
			if (slope.floatValue() <= 0) {
				if (highImpedanceTrue.isChecked()) {
					calculationMode = CALCULATION_INVERTING_BUFFER;
				}
				else {
					calculationMode = CALCULATION_INVERTING;
				}
			} else {
				// A slope in (0, 1] matches no topology: gain and the resistor values keep their
				// previous values.
				calculationDone = false;
				((SchematicDetailActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.gain_must_be_negative, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		// Some common variables used
		BigDecimal tempVariable1 = (vout1.multiply(vinMax1
				.divide(vinMin1, 15, BigDecimal.ROUND_HALF_UP)));
		// With r = vinMax1 / vinMin1, offset = (vout2 − vout1·r) / (1 − r), which is the line's
		// intercept. For the defaults: r = 2, tempVariable1 = 0.6, tempVariable2 = −1, offset =
		// (2.7 − 0.6) / −1 = −2.1.
		BigDecimal tempVariable2 = new BigDecimal("1")
				.subtract(vinMax1.divide(vinMin1, 15, BigDecimal.ROUND_HALF_UP));
		BigDecimal offset = (vout2.subtract(tempVariable1)).divide(tempVariable2, 15, BigDecimal.ROUND_HALF_UP);
		// Solving vout1 = gain·vinMin1 + offset for the gain gives (0.3 − (−2.1)) / 0.1 = 24 with
		// the defaults, the same value as the slope.
		BigDecimal calculatedGain = (vout1.subtract(offset)).divide(vinMin1, 15, BigDecimal.ROUND_HALF_UP);

		// A zero gain in either inverting mode would divide by zero in calculateForInverting. In
		// that case gain and the resistor values keep their previous values.
		if (calculatedGain.floatValue() == 0 && (calculationMode == CALCULATION_INVERTING_BUFFER || calculationMode == CALCULATION_INVERTING)) {
			// For example vout1 = vout2 = 1 gives slope 0 and calculated gain 0 in an inverting
			// mode, so the resistor formulas are skipped.
			calculationDone = false;
		}
		else if (calculationDone) {
			gain = calculatedGain;
		}

		if (calculationDone) {
			// Modes 4 and 5 have no case here, so for them nothing is recalculated and no image
			// changes.
			switch (calculationMode) {
				case CALCULATION_NON_INVERTING:
					calculateForNonInverting(offset);
					((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.non_inverting);
					break;
				case CALCULATION_INVERTING:
					((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.inverting);
					calculateForInverting(offset);
					break;
				case CALCULATION_INVERTING_BUFFER:
					((SchematicDetailActivity) mContext).changeSchematicImage(R.drawable.inverting_high_impedance);
					calculateForInverting(offset);
					break;
			}
		}
	}

	/**
	 * Uses gain = 1 + rf/rg with a fixed rf of 20000, and vref = −offset·rg/rf, which comes from
	 * offset = −vref·rf/rg.
	 */
	private void calculateForNonInverting(BigDecimal offset) {
		rf = new BigDecimal("20000");
		// Unity gain would make gain − 1 zero in the rg division. Instead rf is 0, rg is ten times
		// Constants.getMillionBigDecimal() and vref is 0.
		if (gain.floatValue() == 1) {
			rf = new BigDecimal("0");
			rg = Constants.getMillionBigDecimal().multiply(new BigDecimal("10"));
			vref = new BigDecimal("0");
		}
		else {
			// Defaults: rg = 20000 / (24 − 1) ≈ 869.565.
			rg = rf.divide(gain.subtract(new BigDecimal("1")), 15, BigDecimal.ROUND_HALF_UP);
			// Defaults: vref = 2.1 · 869.565 / 20000 ≈ 0.0913, which equals −offset / (gain − 1).
			vref = (offset.negate().multiply(rg)).divide(rf, 15, BigDecimal.ROUND_HALF_UP);
		}
	}

	/**
	 * Uses gain = −rf/rg with a fixed rf of 20000, and a reference chosen so that offset = vref·(1
	 * − gain). calculate has already excluded a zero gain, so the division by gain below has a
	 * nonzero divisor.
	 */
	private void calculateForInverting(BigDecimal offset) {
		rf = new BigDecimal("20000");
		// Example: inputs 0.1 and 0.2 mapped to outputs 2.7 and 0.3 give gain −24 and offset 5.1,
		// so rg = −20000 / −24 ≈ 833.33.
		rg = rf.negate().divide(gain, 15, BigDecimal.ROUND_HALF_UP);
		// For the same example, vref = 5.1 / (1 − (−24)) = 5.1 / 25 = 0.204.
		vref = offset.divide(new BigDecimal("1").subtract(gain), 15, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Sets rg = rf / gain with rf unchanged and stores Vcm as the reference. It then posts a toast
	 * if that reference lies outside the supply rails.
	 */
	private void calculateForDifferential(BigDecimal Vcm) {
		rg = rf.divide(gain, 15, BigDecimal.ROUND_HALF_UP);
		vref = Vcm;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (vref.floatValue() < vccn.floatValue()) {
					Toast.makeText(mContext, R.string.vref_less_than_vccn, Toast.LENGTH_SHORT).show();
				}

				if (vref.floatValue() > vccp.floatValue()) {
					Toast.makeText(mContext, R.string.vref_greater_than_vccp, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Sizes a three-op-amp stage whose first-stage gain is 1 + 2·rf/rg and whose second stage
	 * multiplies by r2/r1. It checks each first-stage node voltage against the rails. If a node
	 * leaves them, it lowers the first-stage share and moves the rest of the gain into r1. It then
	 * predicts vout1 and vout2 and clamps them to the rails. It reads vinMin2 and vinMax2 as the
	 * second input of each pair.
	 */
	private void calculateForInstrumentation(BigDecimal vrefValue) {

		// Solving gain = 1 + 2·rf/rg gives rg = 2·rf / (gain − 1). For example rf = 20000 and gain
		// 5 give rg = 10000.
		rg = (new BigDecimal("2")).multiply(rf.divide(gain.subtract(new BigDecimal("1")), 15, BigDecimal.ROUND_HALF_UP));

		vref = vrefValue;

		// Node voltages of the first stage for the two input pairs: each input moves away from its
		// partner by (difference)·rf/rg. The lower input of the pair drops and the higher one
		// rises.
		BigDecimal va1 = vinMin1
				.subtract(vinMin2.subtract(vinMin1).multiply(
						rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)));
		BigDecimal va2 = vinMin2
				.add(vinMin2.subtract(vinMin1).multiply(
						rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)));
		BigDecimal va3 = vinMax1
				.subtract(vinMax2.subtract(vinMax1).multiply(
						rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)));
		BigDecimal va4 = vinMax2
				.add(vinMax2.subtract(vinMax1).multiply(
						rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP)));

		// Rails are compared as floats. Any one of the eight overshoots switches to the redesign
		// branch below.
		boolean warning = (va1.floatValue() > vccp.floatValue())
				|| (va2.floatValue() > vccp.floatValue())
				|| (va1.floatValue() < vccn.floatValue())
				|| (va2.floatValue() < vccn.floatValue())
				|| (va3.floatValue() > vccp.floatValue())
				|| (va4.floatValue() > vccp.floatValue())
				|| (va3.floatValue() < vccn.floatValue())
				|| (va4.floatValue() < vccn.floatValue());

		if (!warning) {
			// All nodes fit, so the second stage gets unity gain, r2/r1 = 1.
			r1 = r2;
		} else {
			// Each entry is positive exactly when its node crosses a rail, and its size is how
			// far. The order fixes the case numbers 1 to 8 used below: va1 and va2 above vccp,
			// then below vccn, then the same for va3 and va4.
			List<BigDecimal> power = new ArrayList<BigDecimal>();
			power.add(va1.subtract(vccp));
			power.add(va2.subtract(vccp));
			power.add(vccn.subtract(va1));
			power.add(vccn.subtract(va2));
			power.add(va3.subtract(vccp));
			power.add(va4.subtract(vccp));
			power.add(vccn.subtract(va3));
			power.add(vccn.subtract(va4));

			final int deltaMax = getMaximumDelta(power);

			// Margin kept between the worst node and the rail it crosses.
			BigDecimal delta = new BigDecimal("0.1");
			BigDecimal gainMaximum = new BigDecimal("0");

			switch (deltaMax) {
				// Each case rearranges the expression of the node that crosses a rail by the most.
				// It sets that node to 0.1 inside the rail and solves for the rf/rg factor; the
				// result is then used as gainMaximum in the rg formula below.
				case 1:
					gainMaximum = ((vccp.subtract(delta)).subtract(vinMin1))
							.divide((vinMin2.subtract(vinMin1).negate()), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 2:
					gainMaximum = ((vccp.subtract(delta)).subtract(vinMin2))
							.divide(vinMin2.subtract(vinMin1), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 3:
					gainMaximum = ((vccn.add(delta)).subtract(vinMin1))
							.divide((vinMin2.subtract(vinMin1).negate()), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 4:
					gainMaximum = ((vccn.add(delta)).subtract(vinMin2))
							.divide(vinMin2.subtract(vinMin1), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 5:
					gainMaximum = ((vccp.subtract(delta)).subtract(vinMax1))
							.divide((vinMax2.subtract(vinMax1).negate()), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 6:
					gainMaximum = ((vccp.subtract(delta)).subtract(vinMax2))
							.divide(vinMax2.subtract(vinMax1), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 7:
					gainMaximum = ((vccn.add(delta)).subtract(vinMax1))
							.divide((vinMax2.subtract(vinMax1).negate()), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
				case 8:
					gainMaximum = ((vccn.add(delta)).subtract(vinMax2))
							.divide(vinMax2.subtract(vinMax2), 15,
									BigDecimal.ROUND_HALF_UP);
					break;
			}

			final BigDecimal finalGainMaximum = gainMaximum;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only one of the four blocks can match deltaMax. The toast names the input
					// pair whose rail has to move, but only when gainMaximum is below 1.
					if (finalGainMaximum.floatValue() < 1) {
						if (deltaMax == 1 || deltaMax == 2) {
							Toast.makeText(mContext, String.format(getString(R.string.increase_vccp_for_vin_min), Utils.removeDecimalZeros(vinMin1.floatValue()), Utils.removeDecimalZeros(vinMin2.floatValue())), Toast.LENGTH_SHORT).show();
						}
					}

					if (finalGainMaximum.floatValue() < 1) {
						if (deltaMax == 3 || deltaMax == 4) {
							Toast.makeText(mContext, String.format(getString(R.string.lower_vccn_for_vin_min), Utils.removeDecimalZeros(vinMin1.floatValue()), Utils.removeDecimalZeros(vinMin2.floatValue())), Toast.LENGTH_SHORT).show();
						}
					}

					if (finalGainMaximum.floatValue() < 1) {
						if (deltaMax == 5 || deltaMax == 6) {
							Toast.makeText(mContext, String.format(getString(R.string.increase_vccp_for_vin_max), Utils.removeDecimalZeros(vinMax1.floatValue()), Utils.removeDecimalZeros(vinMax2.floatValue())), Toast.LENGTH_SHORT).show();
						}
					}

					if (finalGainMaximum.floatValue() < 1) {
						if (deltaMax == 7 || deltaMax == 8) {
							Toast.makeText(mContext, String.format(getString(R.string.lower_vccn_for_vin_max), Utils.removeDecimalZeros(vinMax1.floatValue()), Utils.removeDecimalZeros(vinMax2.floatValue())), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			// Rebuilds rg from gainMaximum with the same 2·rf / (G − 1) formula used at the start.
			rg = (new BigDecimal("2")).multiply(rf.divide(gainMaximum.subtract(new BigDecimal("1")), 15, BigDecimal.ROUND_HALF_UP));

			BigDecimal secondStageGain = gain.divide(gainMaximum, 15,
					BigDecimal.ROUND_HALF_UP);
			// The second stage carries the rest of the gain: r2/r1 = gain / gainMaximum. For
			// example gain 10 and gainMaximum 4 give r1 = r2 / 2.5.
			r1 = r2.divide(secondStageGain, 15, BigDecimal.ROUND_HALF_UP);
		}

		// Now the output voltage saturation part
		vout1 = (vinMin2.subtract(vinMin1))
				.multiply(new BigDecimal("1").add(new BigDecimal("2").multiply(
						rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))))
				.multiply(r2.divide(r1, 15, BigDecimal.ROUND_HALF_UP)).add(vref);

		// Predicted outputs: the input-pair difference times (1 + 2·rf/rg) times r2/r1, plus vref.
		// vout1 is computed the same way from the vinMin pair.
		vout2 = (vinMax2.subtract(vinMax1))
				.multiply(new BigDecimal("1").add(new BigDecimal("2").multiply(
						rf.divide(rg, 15, BigDecimal.ROUND_HALF_UP))))
				.multiply(r2.divide(r1, 15, BigDecimal.ROUND_HALF_UP)).add(vref);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the prediction passes vccp, the higher of the two outputs is pinned to
				// vccp. For example vccp = 5, vout1 = 0.3 and vout2 = 6 give vout2 = 5.
				if (vout1.floatValue() > vccp.floatValue()
						|| vout2.floatValue() > vccp.floatValue()) {

					if (vout2.floatValue() > vout1.floatValue()) {
						vout2 = vccp;
					}
					else {
						vout1 = vccp;
					}
					Toast.makeText(mContext, getString(R.string.vout_saturated), Toast.LENGTH_SHORT).show();
				}

				// When the prediction passes vccn, the lower of the two outputs is pinned to vccn.
				// This test runs after the vccp clamp, so both clamps can apply.
				if (vout1.floatValue() < vccn.floatValue()
						|| vout2.floatValue() < vccn.floatValue()) {

					if (vout2.floatValue() > vout1.floatValue()) {
						vout1 = vccn;
					}
					else {
						vout2 = vccn;
					}
					Toast.makeText(mContext, getString(R.string.vout_saturated), Toast.LENGTH_SHORT).show();
				}

				// The reference is only reported when it lies outside the rails; it is not
				// clamped.
				if (vref.floatValue() < vccn.floatValue()) {
					Toast.makeText(mContext, getString(R.string.vref_less_than_vccn), Toast.LENGTH_SHORT).show();
				}

				if (vref.floatValue() > vccp.floatValue()) {
					Toast.makeText(mContext, getString(R.string.vref_greater_than_vccp), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns the 1-based position of the largest entry, matching the case numbers in
	 * calculateForInstrumentation. Ties keep the earlier position, and an empty list returns 1.
	 */
	private int getMaximumDelta(List<BigDecimal> power) {

		// The first entry seeds max whatever its sign, so a list where every entry is negative
		// still picks the least negative. For example [−1, −0.5, −2] selects index 1.
		BigDecimal max = new BigDecimal("0");
		int index = 0;

		for (int i = 0; i < power.size(); i++) {
			if (i == 0) {
				max = power.get(i);
			} else {
				// Strictly greater, so a tie keeps the earlier position.
				if (power.get(i).floatValue() > max.floatValue()) {
					max = power.get(i);
					index = i;
				}
			}
		}
		// Converts the 0-based index to the 1-based case numbers, so index 1 in the example above
		// returns 2.
		return ++index;
	}

	/**
	 * Handles the editor action key on a field. It parses and scales the text like the watchers,
	 * then dispatches by view id. Unlike the watchers, it skips the rail and vin equality checks
	 * and the part search, and it calls refreshValues both inside the matched case and again after
	 * the switch.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

		BigDecimal tempValue;
		// Null, empty or unparsable text becomes 0.
		if(textView.getText() != null && textView.getText().length() > 0) {
			try {
				tempValue = new BigDecimal(textView.getText().toString());
			} catch (NumberFormatException ex ) {
				tempValue = new BigDecimal("0");
			}
		}
		else {
			tempValue = new BigDecimal("0");
		}

		// Bandwidth and the resistors still require a positive raw number. Gain is stored
		// unscaled, and the voltage fields are taken as typed after unit scaling.
		switch(textView.getId())
		{
			case R.id.schematic_bandwidth_field:
				if (tempValue.floatValue() > 0) {
					bw = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, bwTextInput, Constants.HERTZ_FIELD);
					calculate();
				}
				refreshValues();
				break;
			case R.id.schematic_gain_field:
				gain = tempValue;
				calculate();
				refreshValues();
				break;
			case R.id.schematic_vref_field:
				vref = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vrefTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_rf_field:
				if (tempValue.floatValue() > 0) {
					rf = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, rfTextInput, Constants.RESISTANCE_FIELD);
					calculate();
				}
				refreshValues();
				break;
			case R.id.schematic_rg_field:
				if (tempValue.floatValue() > 0) {
					rg = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, rgTextInput, Constants.RESISTANCE_FIELD);
					calculate();
				}
				refreshValues();
				break;
			case R.id.schematic_r1_field:
				if (tempValue.floatValue() > 0) {
					r1 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, r1TextInput, Constants.RESISTANCE_FIELD);
					calculate();
				}
				refreshValues();
				break;
			case R.id.schematic_r2_field:
				if (tempValue.floatValue() > 0) {
					r2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, r2TextInput, Constants.RESISTANCE_FIELD);
					calculate();
				}
				refreshValues();
				break;
			case R.id.schematic_vin_max2_field:
				vinMax2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vinMax2TextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_vout2_field:
				vout2 = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vout2TextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_vccp_field:
				vccp = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vccpTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
			case R.id.schematic_vccn_field:
				vccn = SchematicsCalculationManager.getInstance(mContext).calculateValueWithUnit(tempValue, vccnTextInput, Constants.VOLTAGE_FIELD);
				calculate();
				refreshValues();
				break;
		}
		refreshValues();
		// Returning false leaves the action unconsumed, so the platform's default handling of the
		// action still happens.
		return false;
	}

	/**
	 * Chooses a part from the gain-bandwidth it needs and the supply span, then shows or hides the
	 * suggestion row. It reads gain and calculationMode, so it must run after calculate.
	 */
	private void findSuggestedProduct() {
		// A timer can fire after the fragment is detached, when there is no activity to post to.
		if (!isAdded() || getActivity() == null) {
			return;
		}
		// The required gain-bandwidth product is |gain| × bw × 8. With the defaults, 24 × 10000 ×
		// 8 = 1,920,000.
		BigDecimal gbpNecessary = gain.abs().multiply(bw).multiply(new BigDecimal("8"));
		// The supply span passed is vccp − vccn, 5 with the defaults. Only
		// CALCULATION_INSTRUMENTATION selects MODE_INPUT_TRANSLATION; every other mode uses
		// MODE_ONE_OR_TWO_CHANNELS.
		suggestedOpAmp = GlobalDataManager.getInstance().selectOpAmpForGbpAndVcc(
				gbpNecessary.floatValue(),
				vccp.subtract(vccn).floatValue(),
				calculationMode == CALCULATION_INSTRUMENTATION ? GlobalDataManager.MODE_INPUT_TRANSLATION : GlobalDataManager.MODE_ONE_OR_TWO_CHANNELS);

		// The search may run on a Timer thread, so the row is updated on the UI thread. The click
		// handler then reads the same suggestedOpAmp.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (suggestedOpAmp != null) {
					suggestedProductTextview.setText(suggestedOpAmp.getPartNumber());
					suggestedProductLayout.setVisibility(View.VISIBLE);
				}
				else {
					suggestedProductLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Lets refreshValues update the widgets again after the fragment returns to the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();

		isActive = true;
	}

	/**
	 * Stops refreshValues from writing to views while the fragment is not visible. Pending timers
	 * still run their calculations.
	 */
	@Override
	public void onStop() {
		super.onStop();

		isActive = false;
	}

	/**
	 * Hides the soft keyboard for whichever view holds focus; when nothing is focused there is
	 * nothing to hide.
	 */
	private void closeKeyboard(){
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
