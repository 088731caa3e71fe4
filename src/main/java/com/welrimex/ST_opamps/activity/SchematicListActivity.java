/*
 * Shows one of three lists of circuit schematics, chosen by the category string in the launching
 * intent, and opens a detail screen for the row the user taps. onCreate reads the extra, and
 * initUI switches on it to inflate the matching layout and make this activity the click listener
 * of each row. onClick maps the tapped row's id to a schematic type constant and passes it to
 * SchematicDetailActivity under the "schematicType" key. The "more" row of the application list is
 * the one row not routed through onClick: it opens SchematicMoreActivity. Home/Up in the action
 * bar finishes the activity.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welrimex.ST_opamps.R;

public class SchematicListActivity extends STBaseActivity implements View.OnClickListener{

    /**
     * Intent extra key that callers set to one of the three category values below; onCreate reads
     * it.
     */
    public static final String CATEGORY = "schematicCategory";
    public static final String CATEGORY_OP_AMP_STANDARD = "opAmpStandard";
    public static final String CATEGORY_COMPARATOR_STANDARD = "comparatorStandard";
    public static final String CATEGORY_OP_AMP_APPLICATION = "opAmpApplication";

    /**
     * Category read from the intent; it stays null when the extra is absent, and then no layout is
     * set at all.
     */
    private String mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean resource picked by resource qualifiers; when true the screen is locked to
        // landscape before any layout is inflated.
        if(getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Runs before any layout is inflated or title is set, so those steps happen after the
        // language update.
        STApplication.updateLanguage(SchematicListActivity.this);

        if(getIntent()!=null)
            mCategory = getIntent().getStringExtra(CATEGORY);
        // With no category nothing is inflated, and the screen stays without content.
        if(mCategory!=null)
            initUI();
    }

    private void initUI(){
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A switch on String compares with equals, so the extra must match a constant exactly; an
        // unknown value matches no case and leaves the activity with no content view, although Up
        // is already enabled.
        switch(mCategory){
            case CATEGORY_OP_AMP_STANDARD:
                initUIForOpAmpStandard();
                break;
            case CATEGORY_OP_AMP_APPLICATION:
                initUIForOpAmpApplication();
                break;
            case CATEGORY_COMPARATOR_STANDARD:
                initUIForComparatorStandard();
                break;
        }
    }

    /**
     * Standard op-amp list: eight rows, each sending its click to onClick, where its id picks the
     * schematic type.
     */
    private void initUIForOpAmpStandard(){
        setContentView(R.layout.op_amp_standard_schematic_list);
        setTitle(getString(R.string.operational_amplifiers_standard_schematics));
        ((ViewGroup) findViewById(R.id.layout_schematic_inverting)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic__non_inverting)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_differential)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_summing_inverting)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_summing_non_inverting)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_low_pass_filter)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_high_pass_filter)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_instrumentation)).setOnClickListener(SchematicListActivity.this);
    }

    /**
     * Application list: four rows go through onClick, and the fifth row gets its own listener.
     */
    private void initUIForOpAmpApplication(){
        setContentView(R.layout.op_amp_application_schematic_list);
        setTitle(getString(R.string.operational_amplifiers_application_schematics));
        ((ViewGroup) findViewById(R.id.layout_schematic_electrochemical_sensor)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_input_voltage)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_low_side_current_sensing)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_photodiode)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_more)).setOnClickListener(new View.OnClickListener() {
            // The "more" row opens a list screen rather than a detail, so it sends no schematic
            // type and bypasses onClick.
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SchematicListActivity.this, SchematicMoreActivity.class));
            }
        });
    }

    /**
     * Comparator list: two rows, both handled by onClick.
     */
    private void initUIForComparatorStandard(){
        setContentView(R.layout.comparator_standard_schematic_list);
        setTitle(getString(R.string.comparator_standard_schematics));
        ((ViewGroup) findViewById(R.id.layout_schematic_inverting_comparator)).setOnClickListener(SchematicListActivity.this);
        ((ViewGroup) findViewById(R.id.layout_schematic_non_inverting_comparator)).setOnClickListener(SchematicListActivity.this);
    }

    @Override
    public void onClick(View view) {
        // The intent is built before the id is checked; a view id that matches no case still
        // starts the detail activity, but without a "schematicType" extra.
        Intent intent = new Intent(SchematicListActivity.this, SchematicDetailActivity.class);
        switch (view.getId()) {
            case R.id.layout_schematic_inverting:
                // For example, tapping the inverting row sends SCHEMATIC_INVERTER under
                // "schematicType", which the detail screen receives.
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_INVERTER);
                break;
            case R.id.layout_schematic__non_inverting:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_NON_INVERTER);
                break;
            case R.id.layout_schematic_differential:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_DIFFERENTIAL);
                break;
            case R.id.layout_schematic_summing_inverting:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_SUMMING_INVERTER);
                break;
            case R.id.layout_schematic_summing_non_inverting:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_SUMMING_NON_INVERTER);
                break;
            case R.id.layout_schematic_low_pass_filter:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_LOW_PASS);
                break;
            case R.id.layout_schematic_high_pass_filter:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_HIGH_PASS);
                break;
            case R.id.layout_schematic_instrumentation:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_INSTRUMENTATION);
                break;
            case R.id.layout_schematic_electrochemical_sensor:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_ELECTROCHEMICAL);
                break;
            case R.id.layout_schematic_input_voltage:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_INPUT_TRANSLATION);
                break;
            case R.id.layout_schematic_low_side_current_sensing:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_LOW_SIDE_CURRENT_SENSING);
                break;
            case R.id.layout_schematic_photodiode:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_PHOTODIODE);
                break;
            case R.id.layout_schematic_inverting_comparator:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_INVERTER_COMPARATOR);
                break;
            case R.id.layout_schematic_non_inverting_comparator:
                intent.putExtra("schematicType", SchematicDetailActivity.SCHEMATIC_NON_INVERTER_COMPARATOR);
                break;
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up closes the activity
        if (item.getItemId() == android.R.id.home) {
            // The call still falls through to the superclass after finish, and its result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



}
