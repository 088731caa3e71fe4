/*
 * Shows a comparison table between one competitor part and up to six matching ST parts for the
 * cross reference held in GlobalDataManager. The competitor record comes from the global cache or,
 * if it is not cached, from a single read of the Firebase competitors table matched on part number
 * and vendor. Once the record is found, the ST part names in the cross reference are matched
 * against the global product list. The table adapter is built only when the matched count equals
 * the number of non-empty ST part names. Each lookup is logged to Firebase as a query record with
 * a found or not-found flag.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.CrossReferenceResultTableAdapter;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STCompetitor;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;
import com.welrimex.ST_opamps.model.STCrossQuery;
import com.welrimex.ST_opamps.model.STProduct;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class CrossReferenceResultFragment extends Fragment {

    private TableFixHeaders crossReferenceResultTable;

    private CrossReferenceResultTableAdapter crossReferenceResultAdapter;

    private Context mContext;

    private View mainView;

    private STCompetitorCrossReference crossReference;

    private STCompetitor competitorProduct;

    /**
     * Matched ST parts for the ST1 to ST6 names. A slot stays null when its name is empty or has
     * no match, and the slots go to the adapter in this order.
     */
    private STProduct productST1;
    private STProduct productST2;
    private STProduct productST3;
    private STProduct productST4;
    private STProduct productST5;
    private STProduct productST6;

    /**
     * Number of ST parts matched so far, compared against productCountToLoad to decide when the
     * table can be built.
     */
    private AtomicInteger productLoaded = new AtomicInteger(0);

    /**
     * Number of non-empty ST part names, from 0 to 6, set once in onCreateView.
     */
    private int productCountToLoad;

    private ViewGroup progressBar;

    /**
     * True between onStart and onStop. errorMissingData hides the progress bar only while this
     * holds.
     */
    private boolean isActive;

    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public static Fragment newInstance() {
        return new CrossReferenceResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mainView = inflater.inflate(R.layout.fragment_cross_reference_result, container, false);

        // The selected cross reference must already be set in GlobalDataManager, because every
        // later step reads its part names and vendor.
        crossReference = GlobalDataManager.getInstance().getCrossReferenceSelected();
        competitorProduct = GlobalDataManager.getInstance().getCompetitorSelected(crossReference.getCompetitorPart(), crossReference.getVendor());

        // Counted before loading starts, since initUIAfterProductLoad compares the loaded count to
        // this value.
        productCountToLoad = countSTProductsForCrossReference();

        // Views must be bound before either branch below, because both branches can reach
        // initUIAfterProductLoad or errorMissingData, which use the progress bar and the table.
        initUI();

        // With no cached competitor, a stub is built from the cross reference's part number and
        // vendor, and the full record is resolved from Firebase. With a cached competitor, the
        // lookup counts as found straight away.
        if (competitorProduct == null) {
            competitorProduct = new STCompetitor();
            competitorProduct.setPartNumber(crossReference.getCompetitorPart());
            competitorProduct.setVendor(crossReference.getVendor());
            getCrossReferenceResult();
        } else {
            sendQueryToFirebase(true);

            loadSTProducts();
        }

        return mainView;
    }

    private void initUI() {
        progressBar = (ViewGroup) mainView.findViewById(R.id.cross_reference_result_progressbar);
        crossReferenceResultTable = (TableFixHeaders) mainView.findViewById(R.id.table_cross_reference_results);
    }

    /**
     * Reads the competitors table once, filtered on partNumber, and keeps the first child whose
     * vendor equals the requested one, replacing the stub. A match logs a found query and loads
     * the ST parts. An empty result, no vendor match or a cancelled read each go to
     * errorMissingData.
     */
    private void getCrossReferenceResult() {
        final DatabaseReference databaseReference = STFirebaseDatabase.getInstance(mContext).getReferenceForTable("competitors");
        databaseReference.orderByChild("partNumber").equalTo(competitorProduct.getPartNumber())
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean productFound = false;

                if ((null != dataSnapshot) && (dataSnapshot.getChildrenCount() > 0)) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        STCompetitor competitor = child.getValue(STCompetitor.class);

                        if (competitor.getVendor().equals(competitorProduct.getVendor())) {
                            competitorProduct = competitor;

                            productFound = true;

                            break;
                        }
                    }

                    if (productFound) {
                        sendQueryToFirebase(true);

                        loadSTProducts();
                    } else {
                        errorMissingData();
                    }
                } else {
                    errorMissingData();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                errorMissingData();
            }
        });

        // Runs right after the listener is registered, before its callback. It builds the table
        // here only when the expected count is already met, for example when the cross reference
        // names no ST parts (0 >= 0).
        if (competitorProduct != null && (productLoaded.get() >= productCountToLoad)) {
            initUIAfterProductLoad();
        }
    }

    /**
     * Pushes one STCrossQuery under crossReferenceQuery/<day>. push() gives each query its own
     * generated key, so earlier queries from the same day are kept.
     */
    private void sendQueryToFirebase(boolean resultFound) {
        STCrossQuery query = new STCrossQuery();
        query.setQuery(crossReference.getCompetitorPart());
        query.setResultFound(resultFound);

        DatabaseReference baseReference = STFirebaseDatabase.getInstance(mContext).getBaseReference();
        DatabaseReference dayReference = baseReference.child("crossReferenceQuery")
                .child(formatter.format(new Date()));
        dayReference.push().setValue(query);
    }

    /**
     * Walks the global product list once and checks each product against all six names, so one
     * product can fill several slots and add to the count once for each slot. If a named part is
     * absent from the list, the count stays below productCountToLoad and the table is not built.
     * An exception during the scan is printed and also leaves the table unbuilt.
     */
    private void loadSTProducts() {
        try {
            List<STProduct> productList = GlobalDataManager.getInstance().getGlobalProductList();

            for (STProduct product : productList) {
                if (product.getPartNumber().equals(crossReference.getST1())) {
                    productST1 = product;
                    productLoaded.incrementAndGet();
                }

                if (product.getPartNumber().equals(crossReference.getST2())) {
                    productST2 = product;
                    productLoaded.incrementAndGet();
                }

                if (product.getPartNumber().equals(crossReference.getST3())) {
                    productST3 = product;
                    productLoaded.incrementAndGet();
                }

                if (product.getPartNumber().equals(crossReference.getST4())) {
                    productST4 = product;
                    productLoaded.incrementAndGet();
                }

                if (product.getPartNumber().equals(crossReference.getST5())) {
                    productST5 = product;
                    productLoaded.incrementAndGet();
                }

                if (product.getPartNumber().equals(crossReference.getST6())) {
                    productST6 = product;
                    productLoaded.incrementAndGet();
                }
            }

            initUIAfterProductLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUIAfterProductLoad() {
        // Uses exact equality. With two names matched out of two expected the table is built, but
        // with one out of two it is not and the progress bar stays visible.
        if (productLoaded.get() == productCountToLoad) {
            progressBar.setVisibility(View.GONE);

            crossReferenceResultAdapter = new CrossReferenceResultTableAdapter(mContext, competitorProduct, productST1, productST2, productST3, productST4, productST5, productST6);
            crossReferenceResultTable.setAdapter(crossReferenceResultAdapter);
        }
    }

    /**
     * Always shows the unavailable toast and logs the query as not found. It hides the progress
     * bar only while the fragment is started.
     */
    private void errorMissingData() {
        Toast.makeText(mContext, R.string.product_parameters_unavailable, Toast.LENGTH_LONG).show();

        if (isActive) {
            progressBar.setVisibility(View.GONE);
        }

        sendQueryToFirebase(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        isActive = false;

        // finishing activity so cleaning global data
        if (getActivity().isFinishing()) {
            GlobalDataManager.getInstance().setCompetitorProductSelected(null);
        }
    }

    public void zoomIn() {
        if (null != crossReferenceResultAdapter) {
            crossReferenceResultAdapter.zoomIn();
        }
    }

    public void zoomOut() {
        if (null != crossReferenceResultAdapter) {
            crossReferenceResultAdapter.zoomOut();
        }
    }

    /**
     * Zoom level from the adapter, or the fixed value 2 while no table has been built.
     */
    public int getZoom() {
        if (null != crossReferenceResultAdapter) {
            return crossReferenceResultAdapter.getZoom();
        }

        return 2;
    }

    /**
     * Counts the ST1 to ST6 names that are neither null nor empty. With only ST1 and ST2 set, the
     * result is 2.
     */
    private int countSTProductsForCrossReference() {
        int count = 0;

        if ((crossReference.getST1() != null) && (crossReference.getST1().length() > 0)) {
            count++;
        }

        if ((crossReference.getST2() != null) && (crossReference.getST2().length() > 0)) {
            count++;
        }


        if ((crossReference.getST3() != null) && (crossReference.getST3().length() > 0)) {
            count++;
        }

        if ((crossReference.getST4() != null) && (crossReference.getST4().length() > 0)) {
            count++;
        }

        if ((crossReference.getST5() != null) && (crossReference.getST5().length() > 0)) {
            count++;
        }

        if ((crossReference.getST6() != null) && (crossReference.getST6().length() > 0)) {
            count++;
        }

        return count;
    }
}
