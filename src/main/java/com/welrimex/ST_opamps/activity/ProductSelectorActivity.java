package com.welrimex.ST_opamps.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.manager.PreferenceManager;

/**
 * Landing screen for product categories. Each of the five category blocks opens
 * ProductListActivity with its own title and selected product table.
 */
public class ProductSelectorActivity extends STBaseActivity implements View.OnClickListener {

    private ViewGroup operationalAmplifierCategory;             //  category button which display operational amplifier list
    private ViewGroup comparatorCategory;                       //  category button which display comparator list
    private ViewGroup powerAmplifierCategory;                   //  category button which display power amplifier list
    private ViewGroup currentSensingCategory;                   //  category button which display current sensing list
    private ViewGroup highSpeedAmplifierCategory;               //  category button which display high speed amplifier list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to landscape only when the resource flag is set. Otherwise the system
        // decides the orientation.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Applies the stored language before setContentView, so the inflated layout and the title
        // below use the chosen locale.
        STApplication.updateLanguage(this);
        initUI();
    }

    private void initUI() {

        setContentView(R.layout.activity_product_selector);
        // getSupportActionBar() is used without a null check, so the theme must provide an action
        // bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.product_selector));

        // Initialize all category views
        operationalAmplifierCategory = (ViewGroup) findViewById(R.id.operational_amplifier_block);
        comparatorCategory = (ViewGroup) findViewById(R.id.comparator_block);
        currentSensingCategory = (ViewGroup) findViewById(R.id.current_sensing_block);
        powerAmplifierCategory = (ViewGroup) findViewById(R.id.power_amplifier_block);
        highSpeedAmplifierCategory = (ViewGroup) findViewById(R.id.high_speed_amplifier_block);

        // Set the onclick listener to each category buttons
        operationalAmplifierCategory.setOnClickListener(this);
        comparatorCategory.setOnClickListener(this);
        currentSensingCategory.setOnClickListener(this);
        powerAmplifierCategory.setOnClickListener(this);
        highSpeedAmplifierCategory.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Each case saves the table name before starting the list, so the name is already stored
        // when ProductListActivity opens. Only the title travels in the intent, under the
        // "activityTitle" key.
        switch (v.getId()) {

            //  start a new activity to display comparator list
            //  and change the preference manager selected product table value
            case R.id.comparator_block:
                Intent comparatorIntent = new Intent(this, ProductListActivity.class);
                comparatorIntent.putExtra("activityTitle", getString(R.string.comparators));
                PreferenceManager.getInstance(this).setSelectedProductTable("Comparator");
                startActivity(comparatorIntent);
                break;

            //  start a new activity to display operational amplifier list
            //  and change the preference manager selected product table value
            case R.id.operational_amplifier_block:
                Intent operationalAmplifierIntent = new Intent(this, ProductListActivity.class);
                operationalAmplifierIntent.putExtra("activityTitle", getString(R.string.operational_amplifiers));
                PreferenceManager.getInstance(this).setSelectedProductTable("OpAmp");
                startActivity(operationalAmplifierIntent);
                break;

            //  start a new activity to display power amplifier list
            //  and change the preference manager selected product table value
            case R.id.power_amplifier_block:
                Intent powerAmplifierIntent = new Intent(this, ProductListActivity.class);
                powerAmplifierIntent.putExtra("activityTitle", getString(R.string.power_amplifier));
                PreferenceManager.getInstance(this).setSelectedProductTable("PowerAmplifier");
                startActivity(powerAmplifierIntent);
                break;

            //  start a new activity to display high speed amplifier list
            //  and change the preference manager selected product table value
            case R.id.high_speed_amplifier_block:
                Intent highSpeedAmplifierIntent = new Intent(this, ProductListActivity.class);
                highSpeedAmplifierIntent.putExtra("activityTitle", getString(R.string.high_speed_amplifier));
                // The high speed amplifier block selects the "VideoAmplifier" table, a name that
                // differs from the block's.
                PreferenceManager.getInstance(this).setSelectedProductTable("VideoAmplifier");
                startActivity(highSpeedAmplifierIntent);
                break;

            //  start a new activity to display current sensing list
            //  and change the preference manager selected product table value
            case R.id.current_sensing_block:
                Intent currentSensingIntent = new Intent(this, ProductListActivity.class);
                currentSensingIntent.putExtra("activityTitle", getString(R.string.current_sensing));
                PreferenceManager.getInstance(this).setSelectedProductTable("CurrentSensing");
                startActivity(currentSensingIntent);
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //  home button pressed: close the activity
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
