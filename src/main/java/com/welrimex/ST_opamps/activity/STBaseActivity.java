/*
 * Base for the app's screens. If GlobalDataManager reports its data is not loaded, it restarts the
 * app at SplashScreen without animation.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrimex.ST_opamps.manager.GlobalDataManager;

public class STBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!GlobalDataManager.getInstance().isDataSet()) {
            Intent intent = new Intent(this, SplashScreen.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to a
            // screen without data.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

}
