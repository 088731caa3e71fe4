/*
 * Hosts the parametric search screen. onCreate locks landscape when landscape_only is set and
 * applies the app language. initUI then sets the filter layout with an Up button and a title, and
 * onCreateOptionsMenu adds the parametrics menu.
 */
package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import com.welrimex.ST_opamps.R;

public class ProductFilterActivity extends STBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this);

        // Initialize UI
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_product_filter);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.parametric_search));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parametrics, menu);
        // The superclass result decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }


}
