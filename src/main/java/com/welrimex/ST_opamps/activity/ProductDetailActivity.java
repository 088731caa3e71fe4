/*
 * Shows one product, found by part number in the database table named after its category. onCreate
 * reads both keys from the intent and calls initProductGeneral only when both are present.
 * initProductGeneral keeps the query synced and listens for matching children; each match builds
 * the product, publishes it through GlobalDataManager and inflates the layout. onStop clears the
 * shared selection when the screen finishes, and onDestroy detaches the listener.
 * onRequestPermissionsResult downloads the datasheet of the product that GlobalDataManager holds.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.network.DatasheetDownloader;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

public class ProductDetailActivity extends STBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    public static final String PRODUCT_PART_NUMBER = "productPartNumber";
    public static final String PRODUCT_CATEGORY = "productCategory";
    public static final String PRODUCT_FAVORITE = "productFavorite";

    private Context mContext;
    private String productPartNumber;
    private String productCategory;
    private STProduct product;
    /**
     * Set true in onCreate and false in onStop once finishing, so a match that arrives while the
     * screen is closing does not inflate the layout.
     */
    private boolean isActive;
    private Query query;
    private ChildEventListener productListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this);
        mContext = this;
        isActive = true;

        if (getIntent().getExtras() != null) {
            productPartNumber = getIntent().getStringExtra(PRODUCT_PART_NUMBER);
            productCategory = getIntent().getStringExtra(PRODUCT_CATEGORY);
        }

        // If either key is missing, no query starts and no content view is ever set, so the screen
        // stays blank.
        if (productPartNumber != null && productCategory != null) {
            initProductGeneral();
        }
    }

    private void initProductGeneral() {
        // Get realtime product general data
        query = STFirebaseDatabase.getInstance(mContext).getReferenceForTable(productCategory).orderByChild("partNumber").equalTo(productPartNumber);
        // keepSynced(true) keeps this query's data cached and refreshed locally; onDestroy turns
        // it off again.
        query.keepSynced(true);
        // onChildAdded runs once for each matching child. With duplicate part numbers, every match
        // rebuilds the product and reruns initUI, and the last one wins.
        productListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //get the product object according to the current category
                product = STFirebaseDatabase.getInstance(mContext).buildProductObject(dataSnapshot, productCategory);
                // The selection is stored even when it is null, so a failed build clears any
                // earlier selection before the screen finishes.
                GlobalDataManager.getInstance().setSelectedRPN(product);
                if (product != null) {
                    if (isActive) {
                        initUI();
                    }
                } else {
                    // A product that cannot be built for this category ends the screen with a
                    // short error message.
                    Toast.makeText(mContext, R.string.failed_to_retrieve_product, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied query also closes the screen with the same message.
                Toast.makeText(mContext, R.string.failed_to_retrieve_product, Toast.LENGTH_SHORT).show();
                finish();
            }
        });


    }

    private void initUI() {
        setContentView(R.layout.activity_product_detail);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the part number in the intent, not from the loaded product.
        setTitle(productPartNumber);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing separates leaving the screen from being merely hidden; the shared selection
        // is cleared only in the first case.
        if (isFinishing()) {
            // Reset selected product
            GlobalDataManager.getInstance().setSelectedRPN(null);
            isActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener and the synced query live as long as the screen.
        if (productListener != null) {
            // Detaches the listener and stops syncing, undoing both steps of initProductGeneral.
            query.removeEventListener(productListener);
            query.keepSynced(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. The download uses the product stored in
        // GlobalDataManager before the request, which must be non-null here or getUrlDatasheet
        // throws. It is then cleared so a later grant does not repeat the download.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DatasheetDownloader downloader = new DatasheetDownloader(mContext, GlobalDataManager.getInstance().getProductSelectedForDatasheetDownload());
            downloader.download(GlobalDataManager.getInstance().getProductSelectedForDatasheetDownload().getUrlDatasheet());

            // Reset selected part number
            GlobalDataManager.getInstance().setProductSelectedForDatasheetDownload(null);
        }
    }

}
