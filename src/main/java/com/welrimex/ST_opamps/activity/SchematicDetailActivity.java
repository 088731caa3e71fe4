/*
 * Shows one circuit schematic, chosen by an int extra. Each case sets the title, puts a drawable
 * into the image view and places a matching values fragment into the fragment_schematic_values
 * container. Fragments can swap the drawing later through changeSchematicImage. The image padding
 * follows the current orientation and is set again on each configuration change.
 */
package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.fragment.SchematicComparatorInvertingOrNotFragment;
import com.welrimex.ST_opamps.fragment.SchematicDifferentialFragment;
import com.welrimex.ST_opamps.fragment.SchematicElectroChemicalFragment;
import com.welrimex.ST_opamps.fragment.SchematicHighAndLowPassFilterFragment;
import com.welrimex.ST_opamps.fragment.SchematicInputTranslationFragment;
import com.welrimex.ST_opamps.fragment.SchematicInstrumentationFragment;
import com.welrimex.ST_opamps.fragment.SchematicInvertingOrNotFragment;
import com.welrimex.ST_opamps.fragment.SchematicLowSideCurrentSensingFragment;
import com.welrimex.ST_opamps.fragment.SchematicPhotodiodeFragment;
import com.welrimex.ST_opamps.fragment.SchematicSumInvertingOrNotFragment;
import com.welrimex.ST_opamps.utils.Utils;

public class SchematicDetailActivity extends STBaseActivity {
    /**
     * Intent extra key under which callers pass one of the SCHEMATIC_ constants below.
     */
    public static final String SCHEMATIC_TYPE = "schematicType";
    /**
     * Codes run from 1 to 14; the value 0 means no schematic was given.
     */
    public static final int SCHEMATIC_INVERTER = 1;
    public static final int SCHEMATIC_NON_INVERTER = 2;
    public static final int SCHEMATIC_DIFFERENTIAL = 3;
    public static final int SCHEMATIC_SUMMING_INVERTER = 4;
    public static final int SCHEMATIC_SUMMING_NON_INVERTER = 5;
    public static final int SCHEMATIC_LOW_PASS = 6;
    public static final int SCHEMATIC_HIGH_PASS = 7;
    public static final int SCHEMATIC_INVERTER_COMPARATOR = 8;
    public static final int SCHEMATIC_NON_INVERTER_COMPARATOR = 9;
    public static final int SCHEMATIC_INSTRUMENTATION = 10;
    public static final int SCHEMATIC_ELECTROCHEMICAL = 11;
    public static final int SCHEMATIC_INPUT_TRANSLATION = 12;
    public static final int SCHEMATIC_LOW_SIDE_CURRENT_SENSING = 13;
    public static final int SCHEMATIC_PHOTODIODE = 14;
    /**
     * Stays 0 when the intent has no extras or lacks the key, and initUI then skips all schematic
     * setup.
     */
    private int schematicType;
    private ImageView schematicImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the category screens, this one is also fixed to portrait when landscape_only is
        // false.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        STApplication.updateLanguage(this);

        // Retrieve schematic type from intent
        if (getIntent().getExtras() != null) {
            // getIntExtra returns the default 0 when the key is absent.
            schematicType = getIntent().getIntExtra(SCHEMATIC_TYPE, 0);
        }

        initUI();
    }

    private void initUI() {

        setContentView(R.layout.activity_schematic_detail);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        schematicImage = (ImageView) findViewById(R.id.schematic_imageview);
        // Padding must be set after findViewById, because the method dereferences schematicImage.
        setImagePaddingForOrientationMode();

        // Update UI in function of the schematic type
        if (schematicType > 0) {
            initUIForSchematicType();
        }

    }

    private void initUIForSchematicType() {

        // Every case uses replace on the same container, so only one values fragment is shown at a
        // time.
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (schematicType) {
            case SCHEMATIC_INVERTER:
                setTitle(getString(R.string.inverting_assembly));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.inverting));
                // The boolean picks the inverting (true) or non-inverting (false) form of the same
                // fragment class. The summing and comparator cases follow the same pattern.
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicInvertingOrNotFragment.newInstance(true)).commit();
                break;

            case SCHEMATIC_NON_INVERTER:
                setTitle(getString(R.string.non_inverting_assembly));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_inverting));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicInvertingOrNotFragment.newInstance(false)).commit();
                break;

            case SCHEMATIC_DIFFERENTIAL:
                setTitle(getString(R.string.differential_assembly));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.differential));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, new SchematicDifferentialFragment()).commit();
                break;

            case SCHEMATIC_SUMMING_INVERTER:
                setTitle(getString(R.string.inverting_summing_amplifier));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sum_inverting));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicSumInvertingOrNotFragment.newInstance(true)).commit();
                break;

            case SCHEMATIC_SUMMING_NON_INVERTER:
                setTitle(getString(R.string.non_inverting_summing_amplifier));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sum_non_inverting));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicSumInvertingOrNotFragment.newInstance(false)).commit();
                break;

            case SCHEMATIC_LOW_PASS:
                setTitle(getString(R.string.second_order_low_pass_filter));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.filter_low_pass_gain));
                // LOW_MODE and HIGH_MODE select which second-order filter the shared fragment
                // handles.
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicHighAndLowPassFilterFragment.newInstance(SchematicHighAndLowPassFilterFragment.LOW_MODE)).commit();
                break;

            case SCHEMATIC_HIGH_PASS:
                setTitle(getString(R.string.second_order_high_pass_filter));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.filter_high_pass_gain));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicHighAndLowPassFilterFragment.newInstance(SchematicHighAndLowPassFilterFragment.HIGH_MODE)).commit();
                break;

            case SCHEMATIC_INVERTER_COMPARATOR:
                setTitle(getString(R.string.inverting_comparator));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.comparator_inverting));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicComparatorInvertingOrNotFragment.newInstance(true)).commit();
                break;

            case SCHEMATIC_NON_INVERTER_COMPARATOR:
                setTitle(getString(R.string.non_inverting_comparator));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.comparator_non_inverting));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, SchematicComparatorInvertingOrNotFragment.newInstance(false)).commit();
                break;

            case SCHEMATIC_INSTRUMENTATION:
                setTitle(getString(R.string.instrumentation));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instrumentation));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, new SchematicInstrumentationFragment()).commit();
                break;

            case SCHEMATIC_ELECTROCHEMICAL:
                setTitle(getString(R.string.electrochemical_sensor));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.electrochemical_2electrode));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, new SchematicElectroChemicalFragment()).commit();
                break;

            case SCHEMATIC_PHOTODIODE:
                setTitle(getString(R.string.photodiode_uv_sensor));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.photodiode_case_1));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, new SchematicPhotodiodeFragment()).commit();
                break;

            case SCHEMATIC_INPUT_TRANSLATION:
                setTitle(getString(R.string.input_voltage_transducer));
                // Input translation reuses the non-inverting drawing with its own fragment.
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_inverting));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, new SchematicInputTranslationFragment()).commit();
                break;

            case SCHEMATIC_LOW_SIDE_CURRENT_SENSING:
                setTitle(getString(R.string.low_side_current_sensing));
                schematicImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.low_side_current_sensing));
                fragmentManager.beginTransaction().replace(R.id.fragment_schematic_values, new SchematicLowSideCurrentSensingFragment()).commit();
                break;

        }

    }

    /**
     * Swaps the drawing for the drawable resource id given. runOnUiThread runs the change at once
     * on the UI thread, or posts it from any other thread.
     */
    public void changeSchematicImage(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                schematicImage.setImageDrawable(ContextCompat.getDrawable(SchematicDetailActivity.this, id));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the padding for the new orientation when the activity is kept rather than
        // recreated.
        setImagePaddingForOrientationMode();

    }

    /**
     * Landscape gets 150dp of left and right padding to narrow the drawing on a wide screen;
     * portrait uses 8dp on every side. Top and bottom are 8dp in both.
     */
    private void setImagePaddingForOrientationMode() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            schematicImage.setPadding(Utils.dpToPx(150, this), Utils.dpToPx(8, this), Utils.dpToPx(150, this), Utils.dpToPx(8, this));
        } else {
            schematicImage.setPadding(Utils.dpToPx(8, this), Utils.dpToPx(8, this), Utils.dpToPx(8, this), Utils.dpToPx(8, this));
        }

    }
}
