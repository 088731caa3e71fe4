/*
 * Shows a menu of package families and opens PackageListActivity for the family that is tapped.
 * onCreate locks landscape when the landscape_only resource is set and applies the app language.
 * It then calls initUI, which registers this activity as the click listener of six category rows.
 * onClick maps the tapped row's id to a CATEGORY_ constant and sends it under PACKAGE_CATEGORY.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.welrimex.ST_opamps.R;

public class PackageCategoryListActivity extends STBaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation request and language update both run before initUI, so the content view
        // is set only after them.
        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this);

        // Initialize UI
        initUI();
    }


    private void initUI() {
        setContentView(R.layout.activity_package_category_list);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.packagesChecked));

        // All six rows share this one listener, and onClick tells them apart by view id, so a new
        // row needs both a registration here and a case there.
        findViewById(R.id.package_dfn_layout).setOnClickListener(this);
        findViewById(R.id.package_sc70_layout).setOnClickListener(this);
        findViewById(R.id.package_sot_layout).setOnClickListener(this);
        findViewById(R.id.package_tssop_layout).setOnClickListener(this);
        findViewById(R.id.package_so_layout).setOnClickListener(this);
        findViewById(R.id.package_dip_layout).setOnClickListener(this);
    }

    /**
     * Handle action bar item clicks here. The Home/Up button closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // finish closes the screen, but the call still falls through to the superclass, and
            // its return value is passed back.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PackageListActivity.class);

        // A view id that matches no case leaves the intent without PACKAGE_CATEGORY;
        // PackageListActivity then reads a null category, shows an empty title and runs no query.
        switch (v.getId()) {
            case R.id.package_sc70_layout:
                // Example: tapping the SC70 row sends "SC70", which PackageListActivity compares
                // directly with each package's "category" field.
                intent.putExtra(PackageListActivity.PACKAGE_CATEGORY, PackageListActivity.CATEGORY_SC70);
                break;
            case R.id.package_sot_layout:
                intent.putExtra(PackageListActivity.PACKAGE_CATEGORY, PackageListActivity.CATEGORY_SOT23);
                break;
            case R.id.package_tssop_layout:
                intent.putExtra(PackageListActivity.PACKAGE_CATEGORY, PackageListActivity.CATEGORY_TSSOP);
                break;
            case R.id.package_dfn_layout:
                intent.putExtra(PackageListActivity.PACKAGE_CATEGORY, PackageListActivity.CATEGORY_DFN);
                break;
            case R.id.package_so_layout:
                intent.putExtra(PackageListActivity.PACKAGE_CATEGORY, PackageListActivity.CATEGORY_SO);
                break;
            case R.id.package_dip_layout:
                intent.putExtra(PackageListActivity.PACKAGE_CATEGORY, PackageListActivity.CATEGORY_DIP);
                break;
        }

        startActivity(intent);
    }
}
