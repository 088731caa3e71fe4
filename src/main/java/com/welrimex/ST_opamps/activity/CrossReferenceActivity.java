/*
 * Lets the user type a competitor part name and shows matching cross-reference entries filtered
 * from data held by GlobalDataManager. On creation, if GlobalDataManager has no competitor list
 * yet, it subscribes to the Firebase "competitors" table and stores every decoded child there.
 * Then it builds the UI. Each query change of two or more characters clears the shown rows and
 * shows the progress bar. It then calls searchCompetitorProductsWithConstraint, which refills
 * competitorSearchList and lets initSearchResults choose between the result list and the
 * explanation views. Shorter text brings the explanation back. The menu sends the last search to
 * the feedback popup, and loadFragmentForSelectedCompetitor swaps a result fragment into its
 * container.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.CompetitorSearchResultListAdapter;
import com.welrimex.ST_opamps.database.STCompetitorDAO;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.fragment.CrossReferenceResultFragment;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STCompetitor;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;
import com.welrimex.ST_opamps.model.STCrossQuery;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrossReferenceActivity extends STBaseActivity {

    private SearchView searchView;
    private CompetitorSearchResultListAdapter competitorResultAdapter;
    /**
     * Once created, this object is kept and refilled in place with clear and addAll, and it is the
     * same object handed to the adapter when the adapter is built.
     */
    private List<STCompetitorCrossReference> competitorSearchList;
    private RecyclerView competitorRecyclerView;
    private ProgressBar progressBar;
    private ImageView crossReferenceExplanationImage;
    private TextView crossReferenceExplanationTextview;
    private FragmentManager fragmentManager;
    /**
     * Upper-cased text of the last query of at least two characters, used only for the feedback
     * popup; it stays null until such a query is typed.
     */
    private String lastProductSearch;
    private Context mContext;

    /**
     * Day-month-year pattern in the default locale, used to group logged queries under one child
     * node per calendar day.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());


    //**********************************************************************************************
    //                                 Activity creation
    //**********************************************************************************************


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is forced only on configurations where the landscape_only resource is true;
        // otherwise the system orientation applies.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mContext = this;
        STApplication.updateLanguage(this);

        fragmentManager = getSupportFragmentManager();

        // The competitor table is fetched only when no list is cached, so a list set during an
        // earlier visit is reused as is.
        if (GlobalDataManager.getInstance().getCompetitorList() == null) {
            loadCompetitorList();
        }
        initUI();
    }

    /**
     * Initialize the UI components
     */
    private void initUI() {
        setContentView(R.layout.activity_cross_reference);

        Toolbar toolbar = findViewById(R.id.cross_reference_toolbar);
        toolbar.setTitle(getString(R.string.cross_reference));
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.cross_reference_progressbar);
        crossReferenceExplanationImage = findViewById(R.id.cross_reference_explanation_image);
        crossReferenceExplanationTextview = findViewById(R.id.cross_reference_explanation);

        competitorRecyclerView = findViewById(R.id.competitor_product_recyclerview);

        searchView = findViewById(R.id.cross_reference_searchview);
        // Tapping anywhere on the collapsed search view expands it for typing, not just tapping
        // its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra because filtering already happens on every text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Two characters is the threshold: typing "L" falls to the else branch and shows
                // the explanation, while "LM" runs a search; null text also takes the else branch.
                if (newText != null && newText.length() >= 2) {
                    lastProductSearch = newText.toUpperCase();
                    if (competitorResultAdapter != null) {
                        // Old rows are cleared first so stale results are not shown; the adapter
                        // check is needed because the adapter is only created on the first
                        // non-empty result.
                        if (competitorSearchList != null && competitorSearchList.size() > 0) {
                            competitorSearchList.clear();
                            competitorResultAdapter.notifyDataSetChanged();
                        }
                    }
                    // The list and explanation are hidden while searching; the search below runs
                    // on this same thread and initSearchResults hides the bar again.
                    progressBar.setVisibility(View.VISIBLE);
                    crossReferenceExplanationTextview.setVisibility(View.GONE);
                    crossReferenceExplanationImage.setVisibility(View.GONE);
                    competitorRecyclerView.setVisibility(View.GONE);
                    searchCompetitorProductsWithConstraint(newText.toUpperCase());
                } else {
                    // user deleted characters
                    if (competitorResultAdapter != null) {
                        if (competitorSearchList != null && competitorSearchList.size() > 0) {
                            competitorSearchList.clear();
                            competitorResultAdapter.notifyDataSetChanged();
                        }
                    }
                    crossReferenceExplanationTextview.setVisibility(View.VISIBLE);
                    crossReferenceExplanationImage.setVisibility(View.VISIBLE);
                    competitorRecyclerView.setVisibility(View.GONE);
                }
                // Returning false leaves the SearchView's own default handling of the change in
                // place.
                return false;
            }
        });
        setSearchViewStyle();
    }

    /**
     * Load all competitors from database and keep them in memory
     */
    private void loadCompetitorList() {
        // The listener is registered from a new thread; the Firebase Realtime Database delivers
        // its callbacks on the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DatabaseReference myRef = STFirebaseDatabase.getInstance(mContext).getReferenceForTable("competitors");
                // addValueEventListener stays registered, so onDataChange runs with the current
                // table and again after every later change, each time replacing the whole global
                // list.
                myRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            // An empty table leaves the global list as it was, so a null list
                            // stays null.
                            if (dataSnapshot.getChildrenCount() > 0) {
                                List<STCompetitor> competitorList = new ArrayList<>();
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    // A child that cannot be mapped to STCompetitor is logged and
                                    // skipped, so the other records are still stored.
                                    try {
                                        competitorList.add(ds.getValue(STCompetitor.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                GlobalDataManager.getInstance().setCompetitorList(competitorList);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Send the query to firebase
     */
    private void sendQueryToFirebase(String query) {
        // Logs the query under crossReferenceQuery, then the day's date, then a push key, so
        // several queries on the same day never overwrite each other.
        STCrossQuery crossQuery = new STCrossQuery();
        crossQuery.setQuery(query.toUpperCase());
        STCompetitorDAO dao = new STCompetitorDAO(mContext);
        // The flag is true when the local DAO returns at least one part name matching the query;
        // the DAO is closed right after this one lookup.
        crossQuery.setResultFound(dao.getCompetitorsPartNamesMatchingQuery(query).size() > 0);
        dao.close();
        DatabaseReference myRef = STFirebaseDatabase.getInstance(mContext).getBaseReference().child("crossReferenceQuery");
        DatabaseReference crossQueryRef = myRef.child(formatter.format(new Date())).push();
        crossQueryRef.setValue(crossQuery);
    }

    /**
     * Search competitor with a keyword to constraint search
     *
     * @param query search value
     */
    private void searchCompetitorProductsWithConstraint(final String query) {
        // The first call adopts the returned list; later calls refill that same object so the
        // adapter built from it sees the new rows.
        if (competitorSearchList == null) {
            competitorSearchList = GlobalDataManager.getInstance().getCrossReferenceMatchingQuery(query);
        } else {
            competitorSearchList.clear();
            competitorSearchList.addAll(GlobalDataManager.getInstance().getCrossReferenceMatchingQuery(query));
        }
        initSearchResults();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cross_reference, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Init the result adapter
     */
    private void initSearchResults() {
        // The progress bar is hidden in both branches, ending the loading state set by
        // onQueryTextChange.
        progressBar.setVisibility(View.GONE);
        if (competitorSearchList != null && competitorSearchList.size() > 0) {
            competitorRecyclerView.setVisibility(View.VISIBLE);
            // The layout manager and adapter are attached once, on the first non-empty result;
            // later results only notify the existing adapter.
            if (competitorResultAdapter == null) {
                competitorResultAdapter = new CompetitorSearchResultListAdapter(mContext, competitorSearchList);
                competitorRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                competitorRecyclerView.setAdapter(competitorResultAdapter);
            } else {
                competitorResultAdapter.notifyDataSetChanged();
            }
        } else {
            // With no match, for example a query that no entry contains, the list is hidden and
            // the explanation image and text are shown again.
            competitorRecyclerView.setVisibility(View.GONE);
            crossReferenceExplanationImage.setVisibility(View.VISIBLE);
            crossReferenceExplanationTextview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Set the searchview icon to the right color (redefine the default behaviour)
     * For future improvement, create a new SearchView item in the xml file and add this view to the actionbar in initUI method
     */
    private void setSearchViewStyle() {
        // Looks up the inner text field and icons of the AppCompat SearchView by their ids so they
        // can be recoloured: black text, gray hint and charcoal grey icons.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(Color.GRAY);
        ImageView iconSearch = searchView.findViewById(R.id.search_button);
        int filterColor = ContextCompat.getColor(mContext, R.color.charcoal_grey);
        iconSearch.setColorFilter(filterColor);
        ImageView iconClose = searchView.findViewById(R.id.search_close_btn);
        iconClose.setColorFilter(filterColor);
    }


    //**********************************************************************************************
    //                                       User interaction
    //**********************************************************************************************


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_feedback:
                // Passes the last search, which is null if no query of two or more characters has
                // been typed yet.
                Utils.displayFeedbackPopup(mContext, lastProductSearch);
                break;
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }


    //**********************************************************************************************
    //                                   Fragment replacement
    //**********************************************************************************************


    public void loadFragmentForSelectedCompetitor() {
        Fragment newFragment = CrossReferenceResultFragment.newInstance();
        // Replaces whatever fragment is in the result container; commit schedules the transaction
        // instead of running it immediately.
        fragmentManager.beginTransaction().replace(R.id.cross_reference_result_fragment, newFragment).commit();
    }
}
