/*
 * Lists the packages of one category, read from the "packages" table of the database. onCreate
 * reads the category from the intent, and initUI picks a localized title for it. Only when a
 * category was given does initUI call loadPackageData, which attaches a live value listener. Each
 * delivery refills mPackageList, sorts it and installs a fresh adapter through initRecyclerview.
 * onDestroy detaches the listener.
 */
package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.PackageListAdapter;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.model.STPackage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageListActivity extends STBaseActivity {

    /**
     * Intent extra key whose values are the CATEGORY_ strings below; they must equal the
     * "category" field stored for each package, because the query compares them exactly.
     */
    public static final String PACKAGE_CATEGORY = "packageCategory";
    private List<STPackage> mPackageList;
    private RecyclerView packageRecyclerView;
    private String packageCategory;
    private Query packageQuery;
    private ValueEventListener packageListener;
    public static final String CATEGORY_SC70 = "SC70";
    /**
     * The stored value is "SOT", not "SOT23", and the query matches this exact string.
     */
    public static final String CATEGORY_SOT23 = "SOT";
    public static final String CATEGORY_TSSOP = "TSSOP";
    public static final String CATEGORY_DFN = "DFN";
    public static final String CATEGORY_SO = "SO";
    public static final String CATEGORY_DIP = "DIP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this);

        if (getIntent() != null) {
            packageCategory = getIntent().getStringExtra(PACKAGE_CATEGORY);
        }
        // Initialize UI
        initUI();
    }




    private void initUI() {
        setContentView(R.layout.activity_package_list);

        // The title stays empty when the category is null or matches no case. The null check is
        // needed because a switch on a null String throws NullPointerException.
        String title = "";
        if (packageCategory != null) {
            switch (packageCategory) {
                case CATEGORY_SC70:
                    title = getString(R.string.sc70_packages);
                    break;
                case CATEGORY_SOT23:
                    title = getString(R.string.sot23_packages);
                    break;
                case CATEGORY_DFN:
                    title = getString(R.string.dfn_and_qfn_packages);
                    break;
                case CATEGORY_TSSOP:
                    title = getString(R.string.tssop_packages);
                    break;
                case CATEGORY_SO:
                    title = getString(R.string.so_packages);
                    break;
                case CATEGORY_DIP:
                    title = getString(R.string.dip_packages);
                    break;
            }
        }
        setTitle(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageRecyclerView = findViewById(R.id.package_list_activity_recyclerview);

        // Without a category no query is made, so packageQuery and packageListener stay null;
        // onDestroy checks for that.
        if (packageCategory != null) {
            loadPackageData();
        }
    }

    private void loadPackageData() {
        packageQuery = STFirebaseDatabase.getInstance(this).getReferenceForTable("packages").orderByChild("category").equalTo(packageCategory);
        // Unlike a single-value listener, addValueEventListener fires again on every change to the
        // matching rows until it is removed, so the list refreshes while the screen is open.
        packageListener = packageQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            // The same list object is reused and cleared, so each delivery
                            // replaces the contents instead of appending duplicates.
                            if (mPackageList == null) {
                                mPackageList = new ArrayList<>();
                            } else {
                                mPackageList.clear();
                            }
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                mPackageList.add(child.getValue(STPackage.class));
                            }
                            // Collections.sort uses STPackage's natural ordering, so STPackage
                            // must be Comparable.
                            Collections.sort(mPackageList);
                            // Every delivery builds a new adapter and layout manager, rebuilding
                            // the list from scratch.
                            initRecyclerview();
                        }
                    }

                    // A failed or cancelled query is ignored: the list stays as last loaded, or
                    // absent if nothing arrived.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void initRecyclerview() {
        PackageListAdapter packageListAdapter = new PackageListAdapter(this, mPackageList);
        packageRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        packageRecyclerView.setAdapter(packageListAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The live listener is removed with the screen.
        if (packageListener != null) {
            // Removing the listener stops further callbacks into the destroyed activity.
            packageQuery.removeEventListener(packageListener);
        }
    }

    /**
     * Handle action bar item clicks here. The Home/Up button closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
