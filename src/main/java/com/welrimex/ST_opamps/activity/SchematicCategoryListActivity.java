/*
 * Lists three schematic groups: op-amp standard, op-amp application and comparator standard.
 * Tapping one opens SchematicListActivity with a "schematicCategory" string that names the group.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.welrimex.ST_opamps.R;

public class SchematicCategoryListActivity extends STBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The landscape_only resource flag forces landscape only when it is true; otherwise the
        // system chooses the orientation.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Runs before initUI so the title from getString and the inflated layout use the saved
        // language.
        STApplication.updateLanguage(this);

        initUI();
    }

    private void initUI() {

        setContentView(R.layout.activity_schematic_category_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.schematics));

        // set onclick listener
        findViewById(R.id.operational_amplifier_standard_schematics_block).setOnClickListener(this);
        findViewById(R.id.operational_amplifier_application_schematics_block).setOnClickListener(this);
        findViewById(R.id.comparator_standard_schematics_block).setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // back button pressed
        if (item.getItemId() == android.R.id.home) {
            // The action-bar Up arrow closes this screen and returns to the previous one in the
            // stack.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // The intent is built before the switch and started after it. A click from a view with no
        // matching case would still open the list, but without a category extra.
        Intent intent = new Intent(this, SchematicListActivity.class);

        switch (v.getId()) {

            // Operational amplifier standard schematic block has been selected
            // set an intent value
            case R.id.operational_amplifier_standard_schematics_block:
                // This string is the only thing that tells SchematicListActivity which group to
                // show.
                intent.putExtra("schematicCategory", "opAmpStandard");
                break;

            // Operational amplifier application schematic block has been selected
            // set an intent value
            case R.id.operational_amplifier_application_schematics_block:
                intent.putExtra("schematicCategory", "opAmpApplication");
                break;

            // Comparator standard schematic block has been selected
            // set an intent value
            case R.id.comparator_standard_schematics_block:
                intent.putExtra("schematicCategory", "comparatorStandard");
                break;
        }

        startActivity(intent);

    }

}
