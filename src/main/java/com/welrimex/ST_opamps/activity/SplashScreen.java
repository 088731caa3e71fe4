package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.database.STCompetitorDAO;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.NewsManager;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.model.STRank;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows for 2.5 s, then opens HomeActivity. Meanwhile it starts Firebase loads for any global data
 * not already held in memory.
 */
public class SplashScreen extends AppCompatActivity {

    private AtomicInteger tableHandled;
    private ExecutorService productExecutor;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        GlobalDataManager.getInstance().setDataSet(true);
        mContext = this;

        STApplication.updateLanguage(this); // We update the current locale

        setContentView(R.layout.activity_splash_screen);

        View decorView = getWindow().getDecorView();
        // Navigation is hidden on the decor view, and fullscreen is set on the root view of the
        // layout.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        findViewById(R.id.activity_splash_screen).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // After 2500 ms on the main thread this opens HomeActivity and finishes, whether or not
        // the loads are done. The listeners stay registered, and the broadcasts below signal
        // completion.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                finish();
            }
        }, 2500);

        // Each load starts only while its holder is still null, so a relaunch with data already in
        // memory registers no second set of listeners.
        if (GlobalDataManager.getInstance().getGlobalProductList() == null) {
            loadSTProducts();
        }

        if (NewsManager.getInstance().getNewsList() == null) {
            loadNews();
        }
        if (GlobalDataManager.getInstance().getMarketingRankMap() == null) {
            loadMarketingRanks();
        }

        if(GlobalDataManager.getInstance().getCrossReferenceList() == null){
            loadCompetitorCrossReferences();
        }

    }

    /**
     * Loads the news table and keeps the NewsManager list up to date.
     */
    private void loadNews() {
        // We get the news
        NewsManager.getInstance().setSynchronizing(true);
        Query newsTableReference = STFirebaseDatabase.getInstance(mContext).getReferenceForTable("news");
        // A value listener stays registered, so every server change calls onDataChange again and
        // starts a new thread.
        newsTableReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // We create a new thread as we might add many objects to the global list
                Thread newsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSnapshot != null) {
                            List<STNews> newsList = new ArrayList<>();

                            for (DataSnapshot newsSnapShot : dataSnapshot.getChildren()) {
                                newsList.add(newsSnapShot.getValue(STNews.class));
                            }

                            // We update the list in the NewsManager
                            NewsManager.getInstance().addNewsToList(newsList);
                        }
                        // The flag is cleared and the broadcast sent even when the snapshot is
                        // null, so whoever waits for it is always told.
                        NewsManager.getInstance().setSynchronizing(false);

                        // Sending finish broadcast
                        Intent intent = new Intent();
                        intent.setAction("com.welrimex.ST_opaps.NEWS_LOADING_FINISHED");
                        // Receivers must register exactly this action string.
                        mContext.sendBroadcast(intent);
                    }
                });
                newsThread.start();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a map from part number to marketing rank. An empty table leaves the global map
     * untouched, so it stays null until data arrives.
     */
    private void loadMarketingRanks() {
        // We get all marketing ranks
        Query marketingRankTableReference = STFirebaseDatabase.getInstance(mContext).getReferenceForTable("marketingRank");
        marketingRankTableReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // We create a new thread as we might add many objects to the global map
                Thread marketingRankThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSnapshot != null) {
                            if (dataSnapshot.getChildrenCount() > 0) {

                                HashMap<String, Integer> marketingRankMap = new HashMap<>();
                                STRank rank;

                                for (DataSnapshot marketingRankSnapshot : dataSnapshot.getChildren()) {

                                    rank = marketingRankSnapshot.getValue(STRank.class);

                                    // With duplicate part numbers, the later child overwrites the
                                    // earlier rank.
                                    marketingRankMap.put(rank.getPartNumber(), rank.getMarketingRank());

                                }

                                // We set the marketing rank map
                                GlobalDataManager.getInstance().setMarketingRankMap(marketingRankMap);
                            }
                        }
                    }
                });
                marketingRankThread.start();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern as the marketing ranks. An empty table never sets the list, so it stays null.
     */
    private void loadCompetitorCrossReferences() {
        // We get the cross references
        Query crossReferencesTableReference = STFirebaseDatabase.getInstance(mContext).getReferenceForTable("competitorsCrossReferences");
        crossReferencesTableReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // We create a new thread as we might add many objects to the global list
                Thread crossReferenceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSnapshot != null) {
                            if (dataSnapshot.getChildrenCount() > 0) {
                                List<STCompetitorCrossReference> crossReferenceList = new ArrayList<>();

                                for (DataSnapshot crossReferenceSnapshot : dataSnapshot.getChildren()) {
                                    crossReferenceList.add(crossReferenceSnapshot.getValue(STCompetitorCrossReference.class));
                                }

                                // We set the cross reference list
                                GlobalDataManager.getInstance().setCrossReferenceList(crossReferenceList);

                            }
                        }
                    }
                });
                crossReferenceThread.start();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fills the SQLite competitor table from a one-shot read, only when the table is not filled
     * yet.
     */
    private void addCompetitorProductsToDatabase() {
        // We make sure the SQLite database is not already filled
        boolean databaseFilled;
        STCompetitorDAO competitorDAO = new STCompetitorDAO(mContext);
        databaseFilled = competitorDAO.checkIfDatabaseFilled();
        // The DAO is closed right after the check, so it is not held open while the read runs.
        competitorDAO.close();

        if (!databaseFilled) {
            Thread addCompetitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Query crossReferenceTableReference = STFirebaseDatabase.getInstance(mContext).getReferenceForTable("competitorsCrossReferences");
                    // A single-value listener fires once and is then removed, so the table is
                    // inserted at most once per call.
                    crossReferenceTableReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            List<STCompetitorCrossReference> competitorCrossReferenceList = new ArrayList<>();
                            if (dataSnapshot != null) {
                                for (DataSnapshot crossReferenceSnapshot : dataSnapshot.getChildren()) {
                                    competitorCrossReferenceList.add(crossReferenceSnapshot.getValue(STCompetitorCrossReference.class));
                                }

                                // We add the product to the SQLite database
                                STCompetitorDAO competitorDAO = new STCompetitorDAO(mContext);
                                competitorDAO.addCompetitorList(competitorCrossReferenceList);
                                competitorDAO.close();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });
            addCompetitorThread.start();
        }
    }

    /**
     * For each table in firebase_tables, a child listener mirrors additions, changes and removals
     * into the global product list. A value listener counts how many tables have reported.
     */
    private void loadSTProducts() {
        // We do a separate request for each table, so we initialize the handled counter to zero;
        // it is incremented for each table and used to notify the UI that all objects have been received
        tableHandled = new AtomicInteger(0);
        // One worker thread takes the product events in the order they come
        productExecutor = Executors.newSingleThreadExecutor();
        GlobalDataManager.getInstance().setSynchronizing(true);

        String[] tables = getResources().getStringArray(R.array.firebase_tables);
        for (final String table : tables) {
            Query tableReference = STFirebaseDatabase.getInstance(mContext).getReferenceForTable(table);

            // Each child event is queued on the one worker thread, so products reach the global list
            // in the order of their events.
            tableReference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, @Nullable String s) {
                    // Off the main thread as we might add many objects to the global list
                    productExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            STProduct product = STFirebaseDatabase.getInstance(mContext).buildProductObject(dataSnapshot, table);

                            // We add the product to the global list
                            GlobalDataManager.getInstance().addProductToGlobalList(product);

                        }
                    });
                }

                @Override
                public void onChildChanged(@NonNull final DataSnapshot dataSnapshot, @Nullable String s) {
                    // Off the main thread as we might update many objects to the global list
                    productExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            STProduct product = STFirebaseDatabase.getInstance(mContext).buildProductObject(dataSnapshot, table);

                            // We update the product in the global list
                            GlobalDataManager.getInstance().updateProductFromGlobalList(product);

                        }
                    });
                }

                @Override
                public void onChildRemoved(@NonNull final DataSnapshot dataSnapshot) {
                    // Off the main thread as we might remove many objects to the global list
                    productExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            // We remove the product from the global list
                            STProduct product = STFirebaseDatabase.getInstance(mContext).buildProductObject(dataSnapshot, table);

                            GlobalDataManager.getInstance().removeProductFromGlobalList(product);
                        }
                    });
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // For the same location, Firebase delivers the value event after the initial child
            // events. Its first call therefore marks a table's first full load; later changes do not
            // count.
            tableReference.addValueEventListener(new ValueEventListener() {
                private boolean loaded;

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    int handledCopy = loaded ? 0 : tableHandled.incrementAndGet();
                    loaded = true;
                    // Equality means the broadcast fires once, when every table has loaded.
                    if (handledCopy == tables.length) {
                        // Queued behind the child events, so it runs once their products are in the
                        // global list
                        productExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                GlobalDataManager.getInstance().setSynchronizing(false);
                                // Sending finish broadcast
                                Intent intent = new Intent();
                                intent.setAction("com.welrimex.ST_opaps.DOWNLOAD_FINISHED");
                                mContext.sendBroadcast(intent);
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

}
