package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.DoubleTabPagerAdapter;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.fragment.PackageThreeDimensionalTab;
import com.welrimex.ST_opamps.fragment.PackageTwoDimensionalTab;
import com.welrimex.ST_opamps.model.STPackage;
import com.welrimex.ST_opamps.modelviewer.services.SceneLoader;
import com.welrimex.ST_opamps.views.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one package. It uses a single 2D schematic fragment, or 2D and 3D tabs in a ViewPager when
 * the model named by MODEL_TO_LOAD exists at the top level of the assets.
 */
public class PackageDetailActivity extends STBaseActivity {

    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_DATA = "packageData";
    public static final String MODEL_TO_LOAD = "modelToLoad";
    private TabLayout packageTabLayout;
    private CustomViewPager packageViewPager;
    private List<String> tabTitleList;
    private String packageName;
    private String packageData;
    private String paramAssetDir;
    private String paramAssetFilename;
    private String paramFilename;
    private boolean load3DView;
    private DoubleTabPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this);

        // Extras are read only when the intent carries some; otherwise the name, data and model
        // file all stay null.
        if (getIntent().getExtras() != null) {
            packageName = getIntent().getStringExtra(PACKAGE_NAME);
            packageData = getIntent().getStringExtra(PACKAGE_DATA);
            paramFilename = getIntent().getStringExtra(MODEL_TO_LOAD);
        }

        try {
            // Only the root of the asset folder is listed, so a model in a subfolder is not found
            // and the 2D-only layout is used. A null model name or a failure to list assets also
            // leaves load3DView false.
            if (Arrays.asList(this.getResources().getAssets().list("")).contains(paramFilename)) {
                load3DView = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize UI
        initUI();
    }

    /**
     * Initialize the UI
     */
    private void initUI() {
        setContentView(R.layout.activity_package_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.package_view_toolbar);
        if (packageName != null) {
            toolbar.setTitle(packageName);
        }
        // getSupportActionBar() returns this toolbar only after it has been installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Find TabLayout and ViewPager
        packageTabLayout = (TabLayout) findViewById(R.id.package_tab_layout);
        packageViewPager = (CustomViewPager) findViewById(R.id.package_viewpager);

        if (load3DView) {
            initUIWithViewpager();
        } else {
            initClassicUI();
        }
    }

    private void initClassicUI() {
        // The classic mode hides the tabs and the pager and shows the plain fragment container
        // instead.
        packageTabLayout.setVisibility(View.GONE);
        packageViewPager.setVisibility(View.GONE);
        findViewById(R.id.fragment_two_dimensional).setVisibility(View.VISIBLE);
        PackageTwoDimensionalTab tab = PackageTwoDimensionalTab.newInstance(packageData);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two_dimensional, tab).commit();

        // Without data from the intent (e.g. from a product's CPN list), it is fetched by name.
        if (packageData == null) {
            loadPackageData();
        }
    }

    /**
     * Initialize the UI with viewpager
     */
    private void initUIWithViewpager() {
        // Initialize tab titles
        tabTitleList = new ArrayList<>();
        tabTitleList.add(getString(R.string.schematics));
        tabTitleList.add(getString(R.string.three_dimensional_visualization));

        // Without data from the intent, a one-shot query by package name fetches it. The pager is
        // still built just below with null data, and it is built again once the query returns.
        if (packageData == null) {
            loadPackageData();
        }

        // Set up the view pager with the sections adapter.
        setupViewPager(packageViewPager);
        packageTabLayout.setupWithViewPager(packageViewPager);
    }

    private void loadPackageData() {
        // Matches on the "name" child and fires once. If several records share the name, only the
        // first one is used.
        STFirebaseDatabase.getInstance(this).getReferenceForTable("packages").orderByChild("name").equalTo(packageName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An empty result leaves the pager or 2D tab as first built with null
                        // data. A cancelled query is ignored.
                        if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {
                            packageData = dataSnapshot.getChildren().iterator().next().getValue(STPackage.class).getData();

                            if (!load3DView) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two_dimensional, PackageTwoDimensionalTab.newInstance(packageData)).commit();
                                return;
                            }
                            // Set up the view pager with the sections adapter.
                            setupViewPager(packageViewPager);
                            packageTabLayout.setupWithViewPager(packageViewPager);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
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

    /**
     * Setup the viewpager
     *
     * @param pager ViewPager
     */
    private void setupViewPager(ViewPager pager) {
        // Instantiate the ViewPager with sections adapter
        adapter = new DoubleTabPagerAdapter(getSupportFragmentManager(), tabTitleList.size(), DoubleTabPagerAdapter.TYPE_PACKAGE, packageData);

        adapter.addFragment(new PackageTwoDimensionalTab(), tabTitleList.get(0));
        adapter.addFragment(new PackageThreeDimensionalTab(), tabTitleList.get(1));
        pager.setAdapter(adapter);

        // Setup the tabs listeners
        packageViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(packageTabLayout));
        packageTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // when a tab is clicked, display the appropriate view
                packageViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Disable swipe gestures between views
        packageViewPager.setPagingEnabled(false);
    }

    /**
     * @return The file pointed by the incoming Intent.
     */
    public File getParamFile() {
        // Returns null when no model name came with the intent. The name is wrapped as given, so a
        // bare asset name gives a relative path.
        return getParamFilename() != null ? new File(getParamFilename()) : null;
    }

    /**
     * @return Returns the String URI leading to assets.
     */
    public String getParamAssetDir() {
        return paramAssetDir;
    }

    /**
     * @return Returns the name of the file contained in assets.
     */
    public String getParamAssetFilename() {
        return paramAssetFilename;
    }

    /**
     * @return Returns the name of the model to load.
     */
    public String getParamFilename() {
        return paramFilename;
    }

    /**
     * @return The SceneLoader instance used for parsing the object to display.
     */
    public SceneLoader getScene() {
        // Null while the adapter has no fragment registered at position 1.
        PackageThreeDimensionalTab tab = (PackageThreeDimensionalTab) adapter.getRegisteredFragment(1);
        if (tab != null) {
            return tab.getScene();
        } else return null;
    }

    /**
     * @return The GLSurfaceView used for displaying the drawn object.
     */
    public GLSurfaceView getGLView() {
        return ((PackageThreeDimensionalTab) adapter.getRegisteredFragment(1)).getgLView();
    }
}
