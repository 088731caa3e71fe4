/*
 * Shows the cross-reference entry that was chosen earlier and stored in GlobalDataManager, titled
 * with its competitor part name. onCreate reads the selection once, before initUI, so the title
 * and feedback both use that one value. The menu either closes the screen, sends the part name to
 * the feedback popup, or opens a zoom popup with this activity's support fragment manager.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;
import com.welrimex.ST_opamps.utils.Utils;

public class CrossReferenceResultActivity extends STBaseActivity {

    private STCompetitorCrossReference competitorProduct;
    private FragmentManager fragmentManager;
    private Context mContext;


    //**********************************************************************************************
    //                                 Activity creation
    //**********************************************************************************************


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            // Landscape is forced only where the landscape_only resource is true.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mContext = this;
        STApplication.updateLanguage(this);

        fragmentManager = getSupportFragmentManager();

        // May be null when nothing was selected; initUI then keeps the default title, and feedback
        // receives null.
        competitorProduct = GlobalDataManager.getInstance().getCrossReferenceSelected();

        initUI();
    }

    /**
     * Initialize the UI components
     */
    private void initUI() {
        setContentView(R.layout.activity_cross_reference_result);
        // Dereferenced without a check, so this relies on the activity theme providing an action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (competitorProduct != null) {
            setTitle(competitorProduct.getCompetitorPart());
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cross_reference_result, menu);
        return super.onCreateOptionsMenu(menu);
    }


    //**********************************************************************************************
    //                                       User interaction
    //**********************************************************************************************


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_feedback: {
                // Sends the selected part name, or null when there is no selection, so the popup
                // is still shown.
                Utils.displayFeedbackPopup(mContext, competitorProduct != null ? competitorProduct.getCompetitorPart() : null);
                break;
            }
            case R.id.action_zoom: {
                // The zoom popup is given this activity's support fragment manager.
                Utils.displayPopupZoom(mContext, fragmentManager);
                break;
            }
        }
        // The superclass is called for every item, including the handled ones.
        return super.onOptionsItemSelected(item);
    }



}
