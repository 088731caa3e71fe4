/*
 * Converts numbers typed into schematic text fields to base-unit values and back, using unit
 * prefixes from p to M. calculateValueWithUnit reads a prefix and unit from the end of a
 * TextInputLayout hint and scales the entered number to base units. formatTextField does the
 * reverse: it picks a prefix from the value's magnitude, rewrites the hint with the field's label
 * and that prefix, and writes the scaled number into the EditText. calculateValueWithUnit works
 * only while the hint ends in "(" + prefix + unit + ")". One shared instance holds the Context
 * used to load every string resource.
 */
package com.welrimex.ST_opamps.manager;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SchematicsCalculationManager {
    private Context mContext;
    /**
     * Created on the first getInstance call and reused after that, so it keeps the Context from
     * that first call.
     */
    private static SchematicsCalculationManager schematicsCalculationManager;

    public static SchematicsCalculationManager getInstance(Context context)
    {
        // Later calls ignore their context argument and return the instance built on the first
        // call.
        if(schematicsCalculationManager==null)
            schematicsCalculationManager = new SchematicsCalculationManager(context);

        return schematicsCalculationManager;
    }

    private SchematicsCalculationManager(Context context){
        this.mContext = context;
    }

    /**
     * Returns value scaled by the prefix in the hint. For example, with a hint ending in "(k" +
     * unit + ")" and value 4.7, the result is 4.7 times the thousand constant, which is 4700. It
     * returns zero when fieldType is not one of the six known types or when no suffix matches.
     */
    public BigDecimal calculateValueWithUnit(BigDecimal value, TextInputLayout textField, int fieldType)
    {
        // Stays zero and is returned as is if none of the suffix checks below matches.
        BigDecimal valueWithUnit = new BigDecimal("0");
        String unit = "";
        if(fieldType == Constants.RESISTANCE_FIELD)
            unit = mContext.getString(R.string.ohm);
        else if(fieldType == Constants.VOLTAGE_FIELD)
            unit = mContext.getString(R.string.volt);
        else if(fieldType == Constants.HERTZ_FIELD)
            unit = mContext.getString(R.string.hertz);
        else if(fieldType == Constants.FARAD_FIELD)
            unit = mContext.getString(R.string.farad);
        else if(fieldType == Constants.INTENSITY_FIELD)
            unit = mContext.getString(R.string.ampere);
        else if(fieldType == Constants.TIME_FIELD)
            unit = "s";

        // An empty unit means fieldType matched none of the branches above, so no suffix is
        // tested.
        if(unit.length()>0)
        {
            // Each suffix includes the opening parenthesis, so a hint ending in "(k" + unit + ")"
            // does not also match the bare "(" + unit + ")" test. At most one of these independent
            // ifs therefore fires.
            if(textField.getHint().toString().endsWith("(p"+unit+")"))
            {
                // Division without a scale gives an exact quotient. It throws ArithmeticException
                // only when the quotient has no finite decimal expansion.
                valueWithUnit = value.divide(Constants.getThousandBillionBigDecimal());
            }
            if(textField.getHint().toString().endsWith("(n"+unit+")"))
            {
                valueWithUnit = value.divide(Constants.getBillionBigDecimal());
            }
            if(textField.getHint().toString().endsWith("(µ"+unit+")"))
            {
                valueWithUnit = value.divide(Constants.getMillionBigDecimal());
            }
            if(textField.getHint().toString().endsWith("(m"+unit+")"))
            {
                valueWithUnit = value.divide(Constants.getThousandBigDecimal());
            }
            if(textField.getHint().toString().endsWith("("+unit+")"))
            {
                valueWithUnit = value;
            }
            if(textField.getHint().toString().endsWith("(k"+unit+")"))
            {
                valueWithUnit = value.multiply(Constants.getThousandBigDecimal());
            }
            if(textField.getHint().toString().endsWith("(M"+unit+")"))
            {
                valueWithUnit = value.multiply(Constants.getMillionBigDecimal());
            }
        }

        return valueWithUnit;
    }

    /**
     * Steps, in order: strip the sign, replace a disallowed zero, choose one magnitude range,
     * scale into it, restore the sign, round, then set the hint and the text. For example, 0.0047
     * falls in the milli range, is multiplied by the thousand constant to give 4.7, and gets
     * prefix "m". A value of 12345 falls in the kilo range and becomes 12.345 with prefix "k".
     */
    public void formatTextField(EditText textField, TextInputLayout textInputLayout, BigDecimal value, int fieldType, boolean isZeroAcceptable)
    {
        BigDecimal valueWithUnit = new BigDecimal("0");
        String unit = "";
        String unit_prefix = "";
        if(fieldType == Constants.RESISTANCE_FIELD)
            unit = mContext.getString(R.string.ohm);
        else if(fieldType == Constants.VOLTAGE_FIELD)
            unit = mContext.getString(R.string.volt);
        else if(fieldType == Constants.HERTZ_FIELD)
            unit = mContext.getString(R.string.hertz);
        else if(fieldType == Constants.FARAD_FIELD)
            unit = mContext.getString(R.string.farad);
        else if(fieldType == Constants.INTENSITY_FIELD)
            unit = mContext.getString(R.string.ampere);
        else if(fieldType == Constants.TIME_FIELD)
            unit = "s";

        boolean isNegative = false;
        // The range tests below work on the magnitude only. The sign is put back once the value
        // has been scaled.
        if(value.doubleValue()<0)
        {
            value = value.abs();
            isNegative = true;
        }

        // A zero that is not accepted becomes the nano constant, so it lands in the nano range
        // below. An accepted zero matches no range, keeps an empty prefix and displays as 0.
        if(value.doubleValue()==0 && !isZeroAcceptable)
            value = Constants.getNano();
        // The ranges are contiguous half-open intervals, so any positive value enters exactly one
        // block and unit_prefix gets at most one letter. Every comparison is done on doubleValue.
        if(value.doubleValue()<Constants.getNano().doubleValue() && value.doubleValue()>0)
        {
            valueWithUnit = value.multiply(Constants.getThousandBillionBigDecimal());
            unit_prefix+="p";
        }
        if(value.doubleValue()>=Constants.getNano().doubleValue() && value.doubleValue()<Constants.getMicro().doubleValue())
        {
            valueWithUnit = value.multiply(Constants.getBillionBigDecimal());
            unit_prefix+="n";
        }
        if(value.doubleValue()>=Constants.getMicro().doubleValue() && value.doubleValue()<Constants.getMilli().doubleValue())
        {
            valueWithUnit = value.multiply(Constants.getMillionBigDecimal());
            unit_prefix+="µ";
        }
        if(value.doubleValue()>=Constants.getMilli().doubleValue() && value.doubleValue()<1)
        {
            valueWithUnit = value.multiply(Constants.getThousandBigDecimal());
            unit_prefix+="m";
        }
        if(value.doubleValue()>=1 && value.doubleValue()<Constants.getThousandBigDecimal().doubleValue())
        {
            valueWithUnit = value;
        }
        if(value.doubleValue()>=Constants.getThousandBigDecimal().doubleValue() && value.doubleValue()<Constants.getMillionBigDecimal().doubleValue())
        {
            // The explicit scale of 3 with HALF_UP means the division cannot throw. For example,
            // 12345.6789 becomes 12.346.
            valueWithUnit = value.divide(Constants.getThousandBigDecimal(),3, BigDecimal.ROUND_HALF_UP);
            unit_prefix+="k";
        }
        if(value.doubleValue()>=Constants.getMillionBigDecimal().doubleValue())
        {
            valueWithUnit = value.divide(Constants.getMillionBigDecimal(),3, BigDecimal.ROUND_HALF_UP);
            unit_prefix+="M";
        }

        if(isNegative)
            valueWithUnit = valueWithUnit.negate();

        // Values under 0.01 in magnitude keep their full scale, so a small scaled number is not
        // shown as 0.000.
        if(valueWithUnit.abs().floatValue()>=0.01)
            valueWithUnit = valueWithUnit.setScale(3, RoundingMode.HALF_UP);

        unit_prefix+=unit;

        // For these three fields, a displayed zero swaps the label-and-unit hint for a fixed hint
        // string. The test compares the already rounded value converted to float.
        if(textField.getId()==R.id.schematic_vio_field && valueWithUnit.floatValue()==0)
            textInputLayout.setHint(mContext.getString(R.string.vio_hint));
        else if(textField.getId()==R.id.schematic_settling_time_field && valueWithUnit.floatValue()==0)
            textInputLayout.setHint(mContext.getString(R.string.settling_time_hint));
        else if(textField.getId()==R.id.schematic_intensity_field && valueWithUnit.floatValue()==0)
            textInputLayout.setHint(mContext.getString(R.string.intensity_mili_hint));
        else
            textInputLayout.setHint(String.format(mContext.getString(R.string.schematic_parameter_unit),getLabelForParameterId(textField.getId()), unit_prefix));
        // The text is built from the float form of the value, so precision is limited to float.
        textField.setText(String.format(mContext.getString(R.string.schematics_edit_text_field), Utils.removeDecimalZeros(valueWithUnit.floatValue())));
    }

    /**
     * Unknown ids give an empty label. The intensity field returns the literal "I", and both
     * max_current_field and schematic_imax_field map to the imax string.
     */
    private String getLabelForParameterId(int id){
        switch (id){
            case R.id.schematic_vin_min_field:
                return mContext.getString(R.string.vin_min);
            case R.id.schematic_vin_field:
                return mContext.getString(R.string.vin);
            case R.id.schematic_vin_max_field:
                return mContext.getString(R.string.vin_max);
            case R.id.schematic_r1_field:
                return mContext.getString(R.string.r1);
            case R.id.schematic_r2_field:
                return mContext.getString(R.string.r2);
            case R.id.schematic_bandwidth_field:
                return mContext.getString(R.string.bw);
            case R.id.schematic_fc_field:
                return mContext.getString(R.string.fmax);
            case R.id.schematic_frequency_field:
                return mContext.getString(R.string.fc);
            case R.id.schematic_vout_max_field:
                return mContext.getString(R.string.vout_max);
            case R.id.schematic_vout_min_field:
                return mContext.getString(R.string.vout_min);
            case R.id.schematic_settling_time_field:
                return mContext.getString(R.string.settling_time);
            case R.id.schematic_r3_field:
                return mContext.getString(R.string.r3);
            case R.id.schematic_r4_field:
                return mContext.getString(R.string.r4);
            case R.id.schematic_cf_field:
                return mContext.getString(R.string.cf);
            case R.id.schematic_v1_field:
                return mContext.getString(R.string.v1);
            case R.id.schematic_r5_field:
                return mContext.getString(R.string.r5);
            case R.id.schematic_v2_field:
                return mContext.getString(R.string.v2);
            case R.id.schematic_r6_field:
                return mContext.getString(R.string.r6);
            case R.id.schematic_rl_field:
                return mContext.getString(R.string.rl);
            case R.id.schematic_rt_field:
                return mContext.getString(R.string.rt);
            case R.id.schematic_v3_field:
                return mContext.getString(R.string.v3);
            case R.id.schematic_c1_field:
                return mContext.getString(R.string.c1);
            case R.id.schematic_c2_field:
                return mContext.getString(R.string.c2);
            case R.id.schematic_vref_field:
                return mContext.getString(R.string.vref);
            case R.id.schematic_rf_field:
                return mContext.getString(R.string.rf);
            case R.id.schematic_rg_field:
                return mContext.getString(R.string.rg);
            case R.id.schematic_rg2_field:
                return mContext.getString(R.string.rg2);
            case R.id.schematic_rf2_field:
                return mContext.getString(R.string.rf2);
            case R.id.schematic_vcc_field:
                return mContext.getString(R.string.vcc);
            case R.id.schematic_vout_field:
                return mContext.getString(R.string.vout);
            case R.id.schematic_vout2_field:
                return mContext.getString(R.string.vout2);
            case R.id.schematic_vio_field:
                return mContext.getString(R.string.vio);
            case R.id.schematic_gbp_field:
                return mContext.getString(R.string.gbp);
            case R.id.max_current_field:
                return mContext.getString(R.string.imax);
            case R.id.min_current_field:
                return mContext.getString(R.string.imin);
            case R.id.schematic_rshunt_field:
                return mContext.getString(R.string.rshunt);
            case R.id.schematic_vccn_field:
                return mContext.getString(R.string.vccn);
            case R.id.schematic_vccp_field:
                return mContext.getString(R.string.vccp);
            case R.id.schematic_intensity_field:
                return "I";
            case R.id.schematic_imax_field:
                return mContext.getString(R.string.imax);
            case R.id.schematic_vth_plus_field:
                return mContext.getString(R.string.vth_plus);
            case R.id.schematic_vth_minus_field:
                return mContext.getString(R.string.vth_minus);
            case R.id.schematic_app_voltage_field:
                return mContext.getString(R.string.app_voltage);
            default:
                return "";
        }
    }

    /**
     * Every call sets the color explicitly, so clearing an error needs a call with false to bring
     * the text back to black.
     */
    public void updateFieldColor(EditText editText, boolean isErrorDetected)
    {
        if(isErrorDetected)
            editText.setTextColor(Color.RED);
        else
            editText.setTextColor(Color.BLACK);
    }
}
