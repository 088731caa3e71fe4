/*
 * Builds a filter screen over the displayed product list, with its filter state kept in the
 * ParametricsManager singleton. The products are loaded, each parameter's value list and current
 * bounds are derived from them, and that state is saved so the up button can put it back. Global
 * sections come from the main layout, and one extra layout picked by the selected product table
 * adds the category's sections; fields of sections that layout lacks are never assigned and stay
 * null, so later code checks them. Each control writes new bounds into the manager, then runs
 * filter and updateResultCount to relabel the results button and enable or grey it. Every section
 * starts collapsed and a tap on its title attaches or detaches its content.
 */
package com.welrimex.ST_opamps.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductListActivity;
import com.welrimex.ST_opamps.adapter.ProductFilterCheckAdapter;
import com.welrimex.ST_opamps.manager.ParametricsManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.ActionFilter;
import com.welrimex.ST_opamps.utils.Utils;
import com.edmodo.rangebar.RangeBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//@formatter:off
public class ProductFilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated fragment layout; the global section views are looked up from it, while
     * category views are looked up from the layout inflated into globalParametricsLayout.
     */
    private View mainView;
    /**
     * The hosting activity, taken in onCreateView; used for inflation, adapters, drawables and
     * colors, and checked as the filter callback.
     */
    private Context mContext;
    /**
     * Starts as the full displayed list and is then overwritten by each filter call and by
     * updateResultCount, so after any change it holds the latest filtered list.
     */
    private List<STProduct> productList;

    // Part number
    private EditText partNumberEditText;
    // CPNs
    private ViewGroup marketingStatusLayout;
    /**
     * Each section has an arrow that minimizeOrDeploy rotates to 90 degrees when the section's
     * content is detached and to 180 when it is attached again.
     */
    private ImageView marketingStatusArrow;
    /**
     * A check-list section's content is the RecyclerView itself, so this view is detached from and
     * attached to marketingStatusLayout directly.
     */
    private RecyclerView marketingStatusRecyclerview;
    /**
     * Adapter over the manager's marketing status list; created in initUI, before the category
     * layout is inflated.
     */
    private ProductFilterCheckAdapter marketingStatusAdapter;
    private ViewGroup packagesLayout;
    private ImageView packagesArrow;
    private RecyclerView packagesRecyclerview;
    private ProductFilterCheckAdapter packagesAdapter;
    /**
     * Range sections come as a layout (kept on screen), an arrow, a label showing the chosen
     * range, and a RangeBar whose tick i stands for entry i of the matching manager list.
     */
    private ViewGroup unitPriceLayout;
    private ImageView unitPriceArrow;
    private TextView unitPriceText;
    private TextView unitPriceMin;
    /**
     * Ticks equal the unit price list size; the label and the filter are only updated through its
     * listeners set in initUI.
     */
    private RangeBar unitPriceRangebar;
    private ViewGroup temperatureLayout;
    private ImageView temperatureArrow;
    private TextView temperatureText;
    private RangeBar temperatureRangebar;
    // AREA
    private ViewGroup unitPriceArea;
    private ViewGroup temperatureArea;
    // Buttons
    private TextView seeResults;

    // PARAMETRICS
    // GLOBAL
    private ViewGroup globalParametricsLayout;
    // Common
    private ViewGroup channelLayout;
    private ImageView channelArrow;
    private RecyclerView channelRecyclerview;
    private ProductFilterCheckAdapter channelAdapter;
    /**
     * Shared by the OpAmp, Comparator, CurrentSensing and PowerAmplifier layouts; the
     * VideoAmplifier case never assigns it.
     */
    private Switch autogradeSwitch;
    // Opamp
    private ViewGroup enTypArea;
    private ViewGroup enTypLayout;
    private ImageView enTypArrow;
    private TextView enTypText;
    private TextView enTypMin;
    private TextView enTypMax;
    private RangeBar enTypRangeBar;
    private ViewGroup gbpLayout;
    private ViewGroup gbpArea;
    private ImageView gbpArrow;
    private TextView gbpText;
    private TextView gbpMin;
    private TextView gbpMax;
    private RangeBar gbpRangebar;
    private ViewGroup ioutLayout;
    private ViewGroup iOutArea;
    private ImageView ioutArrow;
    private TextView ioutText;
    private TextView ioutMin;
    private TextView ioutMax;
    private RangeBar ioutRangebar;
    private ViewGroup iccMaxLayout;
    private ViewGroup iccMaxArea;
    private ImageView iccMaxArrow;
    private TextView iccMaxText;
    /**
     * Low/High here, and in iibMax, are the side labels showing the first and last values of the
     * list, like the Min/Max labels of the other sections.
     */
    private TextView iccMaxLow;
    private TextView iccMaxHigh;
    private RangeBar iccMaxRangebar;
    private ViewGroup iccTypLayout;
    private ViewGroup iccTypArea;
    private ImageView iccTypArrow;
    private TextView iccTypText;
    private TextView iccTypMin;
    private TextView iccTypMax;
    private RangeBar iccTypRangebar;
    private ViewGroup iibMaxLayout;
    private ViewGroup iibMaxArea;
    private ImageView iibMaxArrow;
    private TextView iibMaxText;
    private TextView iibMaxLow;
    private TextView iibMaxHigh;
    private RangeBar iibMaxRangebar;
    private ViewGroup r2rinLayout;
    private ImageView r2rinArrow;
    /**
     * The rail-to-rail sections have no separate area: the radio group itself is detached and
     * re-attached to collapse the section.
     */
    private RadioGroup r2rinRadiogroup;
    private ViewGroup r2routLayout;
    private ImageView r2routArrow;
    private RadioGroup r2routRadiogroup;
    private ViewGroup srLayout;
    private ViewGroup srArea;
    private ImageView srArrow;
    private TextView srText;
    private TextView srMin;
    private TextView srMax;
    private RangeBar srRangebar;
    private ViewGroup vccLayout;
    private ViewGroup vccArea;
    private ImageView vccArrow;
    private TextView vccText;
    private TextView vccMin;
    private TextView vccMax;
    private RangeBar vccRangebar;
    private ViewGroup vioMaxLayout;
    private ViewGroup vioArea;
    private ImageView vioMaxArrow;
    private TextView vioMaxText;
    private TextView vioMin;
    private TextView vioMax;
    private RangeBar vioMaxRangebar;
    // Comparator
    private ViewGroup outputLayout;
    private ImageView outputArrow;
    private RecyclerView outputRecyclerview;
    private ProductFilterCheckAdapter outputAdapter;
    private ViewGroup timeResponseLayout;
    private ViewGroup timeResponseArea;
    private ImageView timeResponseArrow;
    private TextView timeResponseText;
    private TextView timeResponseMin;
    private TextView timeResponseMax;
    private RangeBar timeResponseRangebar;
    // Current sensing
    private ViewGroup gainLayout;
    private ViewGroup gainArea;
    private ImageView gainArrow;
    private TextView gainText;
    private TextView gainMin;
    private TextView gainMax;
    private RangeBar gainRangebar;
    private ViewGroup vicmLayout;
    private ViewGroup vicmArea;
    private TextView vicmText;
    private TextView vicmMin;
    private TextView vicmMax;
    private RangeBar vicmRangebar;
    private ImageView vicmArrow;
    // Power amplifier
    private ViewGroup psrrLayout;
    private ViewGroup psrrArea;
    private ImageView psrrArrow;
    private TextView psrrText;
    private TextView psrrMin;
    private TextView psrrMax;
    private RangeBar psrrRangebar;
    // Video amplifier
    private ViewGroup bwLayout;
    private ViewGroup bwArea;
    private ImageView bwArrow;
    private TextView bwText;
    private TextView bwMin;
    private TextView bwMax;
    private RangeBar bwRangebar;
    private ViewGroup inputLayout;
    private ImageView inputArrow;
    private RecyclerView inputRecyclerview;
    private ProductFilterCheckAdapter inputAdapter;
    private ViewGroup nbOutputLayout;
    private ImageView nbOutputArrow;
    private TextView nbOutputText;
    /**
     * Labels for the first and last entries of the output count list; that list holds Strings,
     * unlike the other range lists.
     */
    private TextView nbOutputsMin;
    private TextView nbOutputsMax;
    private RangeBar nbOutputRangebar;
    private ViewGroup nbOutputsArea;

    /**
     * Set only when the host is ProductListActivity and the landscape_only resource is true; used
     * by the results button in that mode instead of finishing the activity.
     */
    private ActionFilter actionFilterCallback;

    /**
     * Waits out the part number debounce. It is made with the view and cancelled with it, so no
     * search runs after the screen is gone.
     */
    private Timer partNumberSearchTimer;

    /**
     * No arguments are passed; all the fragment's state comes from the PreferenceManager and
     * ParametricsManager singletons when its view is built.
     */
    public static Fragment newInstance() {
        return new ProductFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework attaches the returned view to
        // the container.
        mainView = inflater.inflate(R.layout.fragment_product_filter, container, false);
        mContext = getActivity();

        // In landscape-only mode the filter and the list share one screen, so results are pushed
        // to the host through ActionFilter; in other modes the results button ends the activity
        // instead.
        if(mContext instanceof ProductListActivity && getResources().getBoolean(R.bool.landscape_only)) {
            actionFilterCallback = (ActionFilter) mContext;
        }

        // Without this the fragment is not offered menu items, and the home button handled in
        // onOptionsItemSelected would never reach it.
        setHasOptionsMenu(true);

        // The manager is given the same list the screen shows and derives each parameter's value
        // list and current bounds from it; initUI reads those lists, so these calls must come
        // first.
        productList = PreferenceManager.getInstance(mContext).getFullDisplayedProductList();
        ParametricsManager.getInstance().setProductList(productList);
        ParametricsManager.getInstance().initiateParametersDependingOnProductList(productList, 0);
        // The saved instance is taken after the bounds are initiated and before any control can
        // change them, so restorePreviousInstance on the up button goes back to exactly this
        // state.
        ParametricsManager.getInstance().saveCurrentInstanceBeforeModification();

        // initUI creates partNumberSearchTimer, which onDestroyView cancels, and it also builds
        // the category sections through initSpecificUIDependingOnProductCategory.
        initUI();

        return  mainView;
    }

    /**
     * partNumberSearchTimer is assigned in initUI, which onCreateView runs before returning the
     * view, so it is set whenever a view was built.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A part number search still waiting would run after its screen is gone.
        partNumberSearchTimer.cancel();
    }

    /**
     * Builds the whole screen in a fixed order: results button, part number search, global section
     * lookups, marketing status list, category layout, packages list, unit price, temperature, and
     * last removeAllViews so every section starts collapsed.
     */
    private void initUI() {
        seeResults = mainView.findViewById(R.id.see_results_button);
        // The button shows the manager's filtered count if it holds any products, else the full
        // list size; for example a null or empty filtered list with 120 displayed products gives a
        // label built from 120.
        if (ParametricsManager.getInstance().getFilteredList() != null && ParametricsManager.getInstance().getFilteredList().size() > 0) {
            seeResults.setText(String.format(getString(R.string.see_the_results), ParametricsManager.getInstance().getFilteredList().size()));
        } else {
            seeResults.setText(String.format(getString(R.string.see_the_results), productList.size()));
        }
        seeResults.setOnClickListener(this);

        unitPriceText = mainView.findViewById(R.id.unit_price_text);
        temperatureText = mainView.findViewById(R.id.temperature_text);
        partNumberEditText = mainView.findViewById(R.id.part_number_edit_text);
        // A search kept in the manager from an earlier visit is put back and the cursor placed
        // after its last character, so typing continues at the end.
        if(ParametricsManager.getInstance().getPartNumberSearch() != null && ParametricsManager.getInstance().getPartNumberSearch().length() > 0) {
            partNumberEditText.setText(ParametricsManager.getInstance().getPartNumberSearch());
            partNumberEditText.setSelection(ParametricsManager.getInstance().getPartNumberSearch().length());
        }
        // Created before the watcher is added, since afterTextChanged cancels it on the first
        // keystroke.
        partNumberSearchTimer = new Timer();
        partNumberEditText.addTextChangedListener(new TextWatcher() {
            // Each change restarts a 250 ms wait; keys typed 100 ms apart cancel each other's
            // search, so only one search runs, 250 ms after the last key.
            private final long DELAY = 250; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // A java.util.Timer that has been cancelled can no longer schedule tasks, so a
                // fresh Timer replaces it each time rather than reusing the old one.
                partNumberSearchTimer.cancel();
                partNumberSearchTimer = new Timer();
                partNumberSearchTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer's own thread, not the UI thread. The
                                // search, the filter state it shares with the other sections and
                                // the button all belong to the UI thread, so the work is posted
                                // there. The Editable is read when the wait is over, not when it
                                // was scheduled, so the search uses the text as it is after the
                                // wait.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ParametricsManager.getInstance().setPartNumberSearch(editable.toString());
                                        // filter(0) refilters with every current bound, including
                                        // the new part number, and updateResultCount then reads
                                        // the manager's filtered list for the button.
                                        productList = ParametricsManager.getInstance().filter(0);
                                        updateResultCount();
                                    }
                                });
                            }
                        },
                        DELAY
                );
            }
        });
        // The category layout is later added into this container, so it must be found before
        // initSpecificUIDependingOnProductCategory runs.
        globalParametricsLayout =mainView.findViewById(R.id.parametrics_global_content_layout);
        marketingStatusLayout = mainView.findViewById(R.id.marketing_status_layout);
        unitPriceLayout = mainView.findViewById(R.id.unit_price_layout);
        packagesLayout = mainView.findViewById(R.id.packages_layout);
        temperatureLayout = mainView.findViewById(R.id.temperature_layout);

        // Title clicks
        mainView.findViewById(R.id.part_number_layout_title).setOnClickListener(this);
        mainView.findViewById(R.id.marketing_status_layout_title).setOnClickListener(this);
        mainView.findViewById(R.id.unit_price_layout_title).setOnClickListener(this);
        mainView.findViewById(R.id.packages_layout_title).setOnClickListener(this);
        mainView.findViewById(R.id.temperature_layout_title).setOnClickListener(this);

        // Arrows
        marketingStatusArrow = mainView.findViewById(R.id.marketing_status_minimize_arrow);
        unitPriceArrow = mainView.findViewById(R.id.unit_price_minimize_arrow);
        packagesArrow = mainView.findViewById(R.id.packages_minimize_arrow);
        temperatureArrow = mainView.findViewById(R.id.temperature_minimize_arrow);

        // Recyclerview
        marketingStatusRecyclerview = mainView.findViewById(R.id.marketing_status_recyclerview);
        packagesRecyclerview = mainView.findViewById(R.id.cpn_recyclerview);

        // Rangebars
        unitPriceRangebar = mainView.findViewById(R.id.unit_price_rangebar);
        temperatureRangebar = mainView.findViewById(R.id.temperature_rangebar);

        //--- ADAPTER ---
        marketingStatusAdapter = new ProductFilterCheckAdapter(mContext, ParametricsManager.getInstance().getMarketingStatusList(), 1);
        marketingStatusRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        marketingStatusRecyclerview.setAdapter(marketingStatusAdapter);

        // Runs after globalParametricsLayout is found and before removeAllViews, which needs the
        // category fields this call assigns.
        initSpecificUIDependingOnProductCategory();

        packagesAdapter = new ProductFilterCheckAdapter(mContext, ParametricsManager.getInstance().getPackagesList(), 2);
        packagesRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        packagesRecyclerview.setAdapter(packagesAdapter);

        // Unit Price
        unitPriceRangebar.setTickHeight(0f);
        // With fewer than two prices there is nothing to choose between, so the bar is disabled
        // and the label shows the single bound, for example one price 0.5 shows just 0.5.
        if (ParametricsManager.getInstance().getUnitpriceList().size() < 2) {
            unitPriceText.setText(Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitPriceMin()));
            unitPriceRangebar.setEnabled(false);
        } else {
            unitPriceText.setText(String.format(getString(R.string.price_from_to),
                    Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitPriceMin()),
                    Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitPriceMax())));
            // Tick i stands for list entry i, so thumbs go at the indexes of the stored bounds;
            // for prices [0.2, 0.5, 1.0] with min 0.5 and max 1.0 the thumbs sit at 1 and 2.
            unitPriceRangebar.setTickCount(ParametricsManager.getInstance().getUnitpriceList().size());
            unitPriceRangebar.setThumbIndices(
                    ParametricsManager.getInstance().getUnitpriceList().indexOf(ParametricsManager.getInstance().getUnitPriceMin()),
                    ParametricsManager.getInstance().getUnitpriceList().indexOf(ParametricsManager.getInstance().getUnitPriceMax()));
        }
        // This listener only relabels while the thumbs move; the manager is not touched until the
        // finger lifts in the touch listener below.
        unitPriceRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // The label is only redrawn when the right thumb index falls inside the price
                // list, so get never reads past its end.
                if (rightThumbIndex < ParametricsManager.getInstance().getUnitpriceList().size()) {
                    unitPriceText.setText(String.format(getString(R.string.price_from_to),
                            Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitpriceList().get(
                                    leftThumbIndex)),
                            Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitpriceList().get(
                                    rightThumbIndex))));
                }
            }
        });
        // Detached by removeAllViews at the end of initUI and re-attached by minimizeOrDeploy when
        // the title is tapped.
        unitPriceArea = (ViewGroup) mainView.findViewById(R.id.unit_price_area);

        // Min max unit price
        unitPriceMin = mainView.findViewById(R.id.unit_price_min);
        TextView unitPriceMax = mainView.findViewById(R.id.unit_price_max);
        // The side labels read the first and last entries, so the price list must hold at least
        // one value here or get(0) throws.
        unitPriceMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitpriceList().get(0))));
        unitPriceMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getUnitpriceList().get(ParametricsManager.getInstance().getUnitpriceList().size() -1))));

        // Commits only on ACTION_UP, so dragging updates the label alone and the filter runs once
        // per release; returning false leaves the event unconsumed so the RangeBar still handles
        // it and moves its thumbs.
        unitPriceRangebar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && unitPriceRangebar.getRightIndex() < ParametricsManager.getInstance().getUnitpriceList().size()) {
                    // The stored bounds become the list values under the thumbs, so the manager
                    // keeps values, not indexes; the thumb placement above finds those values
                    // again with indexOf.
                    ParametricsManager.getInstance().setUnitPriceMin(ParametricsManager.getInstance().getUnitpriceList().get(unitPriceRangebar.getLeftIndex()));
                    ParametricsManager.getInstance().setUnitPriceMax(ParametricsManager.getInstance().getUnitpriceList().get(unitPriceRangebar.getRightIndex()));
                    // Unlike the part number search, this passes
                    // ParametricsManager.EXCLUDE_UNIT_PRICE rather than 0; the returned list is
                    // replaced again by updateResultCount.
                    productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_UNIT_PRICE);
                    updateResultCount();
                }
                return false;
            }
        });

        // Temperature
        temperatureArea = (ViewGroup) mainView.findViewById(R.id.temperature_area);
        TextView temperatureMin = mainView.findViewById(R.id.temperature_min);
        TextView temperatureMax = mainView.findViewById(R.id.temperature_max);
        // Like the price labels, these read the first and last temperature entries, so that list
        // must not be empty.
        temperatureMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getTemperatureList().get(0))));
        temperatureMax.setText(String.format(getString(R.string.parameter_max), Utils.removeDecimalZeros(ParametricsManager.getInstance().getTemperatureList().get( ParametricsManager.getInstance().getTemperatureList().size() -1))));

        // Temperature bounds are shown with String.valueOf and the format string directly, without
        // removeDecimalZeros.
        if (ParametricsManager.getInstance().getTemperatureList().size() < 2) {
            temperatureRangebar.setEnabled(false);
            temperatureText.setText(String.valueOf(ParametricsManager.getInstance().getTempMin()));
        } else {
            temperatureText.setText(String.format(getString(R.string.temperature_from_to),
                    ParametricsManager.getInstance().getTempMin(),
                    ParametricsManager.getInstance().getTempMax()));
            temperatureRangebar.setTickCount(ParametricsManager.getInstance().getTemperatureList().size());
        // Places the thumbs at the indexes of the stored temperature bounds, matched by equals
        // against the list entries.
        temperatureRangebar.setThumbIndices(
                ParametricsManager.getInstance().getTemperatureList().indexOf(ParametricsManager.getInstance().getTempMin()),
                ParametricsManager.getInstance().getTemperatureList().indexOf(ParametricsManager.getInstance().getTempMax()));
            // Only a bar with two or more values gets the live label listener; a single-value bar
            // is disabled and never moves.
            temperatureRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    temperatureText.setText(String.format(getString(R.string.temperature_from_to),
                            ParametricsManager.getInstance().getTemperatureList().get(leftThumbIndex),
                            ParametricsManager.getInstance().getTemperatureList().get(rightThumbIndex)));
                }
            });
        }
        // Set even on a disabled bar; Android only passes touches to an OnTouchListener while the
        // view is enabled, so a disabled bar never commits.
        temperatureRangebar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ParametricsManager.getInstance().setTempMin(ParametricsManager.getInstance().getTemperatureList().get(temperatureRangebar.getLeftIndex()));
                    ParametricsManager.getInstance().setTempMax(ParametricsManager.getInstance().getTemperatureList().get(temperatureRangebar.getRightIndex()));
                    // The new bounds are applied with EXCLUDE_TEMPERATURE passed to filter, and
                    // the count on the button follows.
                    productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_TEMPERATURE);
                    updateResultCount();
                }
                return false;
            }
        });
        // Must run last: it needs the category fields set by
        // initSpecificUIDependingOnProductCategory and every section view found above.
        removeAllViews();
    }

    /**
     * Picks the category layout from the selected product table name; a name matching no case
     * inflates nothing, leaves every category field null, and the screen shows only the global
     * sections.
     */
    @SuppressLint("NewApi")
    private void initSpecificUIDependingOnProductCategory() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        switch (PreferenceManager.getInstance(mContext).getSelectedProductTable()) {

            case "OpAmp":
                // mainView is passed only for layout parameters with attachToRoot false; the view
                // is then added to globalParametricsLayout by hand.
                View parametricsLayout = layoutInflater.inflate(R.layout.parametrics_opamp_layout, (ViewGroup) mainView, false);
                globalParametricsLayout.addView(parametricsLayout);
                // Lookups go through the inflated category view, since it is not yet part of
                // mainView's tree when the switch starts and the ids belong to it.
                channelLayout = parametricsLayout.findViewById(R.id.channel_layout);
                enTypLayout = parametricsLayout.findViewById(R.id.en_typ_layout);
                enTypArea = (ViewGroup) parametricsLayout.findViewById(R.id.en_typ_area);
                gbpLayout = parametricsLayout.findViewById(R.id.gbp_layout);
                gbpArea = (ViewGroup) parametricsLayout.findViewById(R.id.gbp_area);
                ioutLayout = parametricsLayout.findViewById(R.id.iout_layout);
                iOutArea = (ViewGroup) parametricsLayout.findViewById(R.id.iout_area);
                iccMaxLayout = parametricsLayout.findViewById(R.id.icc_max_layout);
                iccMaxArea = (ViewGroup) parametricsLayout.findViewById(R.id.icc_max_area);
                iccTypLayout = parametricsLayout.findViewById(R.id.icc_typ_layout);
                iccTypArea = (ViewGroup) parametricsLayout.findViewById(R.id.icc_typ_area);
                iibMaxLayout = parametricsLayout.findViewById(R.id.iib_max_layout);
                iibMaxArea = (ViewGroup) parametricsLayout.findViewById(R.id.iib_max_area);
                r2rinLayout = parametricsLayout.findViewById(R.id.r2r_in_layout);
                r2routLayout = parametricsLayout.findViewById(R.id.r2r_out_layout);
                srLayout = parametricsLayout.findViewById(R.id.sr_layout);
                srArea = (ViewGroup) parametricsLayout.findViewById(R.id.sr_area);
                vccLayout = parametricsLayout.findViewById(R.id.vcc_layout);
                vccArea = (ViewGroup) parametricsLayout.findViewById(R.id.vcc_area);
                vioMaxLayout = parametricsLayout.findViewById(R.id.vio_max_layout);
                vioArea = (ViewGroup) parametricsLayout.findViewById(R.id.vio_area);

                // min max
                enTypText = parametricsLayout.findViewById(R.id.en_typ_text);
                gbpText = parametricsLayout.findViewById(R.id.gbp_text);
                ioutText = parametricsLayout.findViewById(R.id.iout_text);
                iccMaxText = parametricsLayout.findViewById(R.id.icc_max_text);
                iccTypText = parametricsLayout.findViewById(R.id.icc_typ_text);
                iibMaxText = parametricsLayout.findViewById(R.id.iib_max_text);
                srText = parametricsLayout.findViewById(R.id.sr_text);
                vccText = parametricsLayout.findViewById(R.id.vcc_text);
                vioMaxText = parametricsLayout.findViewById(R.id.vio_max_text);

                enTypMin = parametricsLayout.findViewById(R.id.en_typ_min);
                enTypMax = parametricsLayout.findViewById(R.id.en_typ_max);
                gbpMin = parametricsLayout.findViewById(R.id.gbp_min);
                gbpMax = parametricsLayout.findViewById(R.id.gbp_max);
                ioutMin = parametricsLayout.findViewById(R.id.iout_min);
                ioutMax = parametricsLayout.findViewById(R.id.iout_max);
                iccMaxLow = parametricsLayout.findViewById(R.id.icc_max_low);
                iccMaxHigh = parametricsLayout.findViewById(R.id.icc_max_high);
                iccTypMin = parametricsLayout.findViewById(R.id.icc_typ_min);
                iccTypMax = parametricsLayout.findViewById(R.id.icc_typ_max);
                iibMaxLow = parametricsLayout.findViewById(R.id.iib_max_low);
                iibMaxHigh = parametricsLayout.findViewById(R.id.iib_max_high);
                srMin = parametricsLayout.findViewById(R.id.sr_min);
                srMax = parametricsLayout.findViewById(R.id.sr_max);
                vccMin = parametricsLayout.findViewById(R.id.vcc_min);
                vccMax = parametricsLayout.findViewById(R.id.vcc_max);
                vioMin = parametricsLayout.findViewById(R.id.vio_min);
                vioMax = parametricsLayout.findViewById(R.id.vio_max);

                // Title clicks
                parametricsLayout.findViewById(R.id.channel_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.autograde_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.en_typ_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.gbp_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.iout_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.icc_max_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.icc_typ_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.iib_max_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.r2r_in_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.r2r_out_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.sr_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.vcc_layout_title).setOnClickListener(this);
                parametricsLayout.findViewById(R.id.vio_max_layout_title).setOnClickListener(this);

                // Arrows
                channelArrow = parametricsLayout.findViewById(R.id.channel_minimize_arrow);
                enTypArrow = parametricsLayout.findViewById(R.id.en_typ_minimize_arrow);
                gbpArrow = parametricsLayout.findViewById(R.id.gbp_minimize_arrow);
                ioutArrow = parametricsLayout.findViewById(R.id.iout_minimize_arrow);
                iccMaxArrow = parametricsLayout.findViewById(R.id.icc_max_minimize_arrow);
                iccTypArrow = parametricsLayout.findViewById(R.id.icc_typ_minimize_arrow);
                iibMaxArrow = parametricsLayout.findViewById(R.id.iib_max_minimize_arrow);
                r2rinArrow = parametricsLayout.findViewById(R.id.r2r_in_minimize_arrow);
                r2routArrow = parametricsLayout.findViewById(R.id.r2r_out_minimize_arrow);
                srArrow = parametricsLayout.findViewById(R.id.sr_minimize_arrow);
                vccArrow = parametricsLayout.findViewById(R.id.vcc_minimize_arrow);
                vioMaxArrow = parametricsLayout.findViewById(R.id.vio_max_minimize_arrow);

                // Recyclerview
                channelRecyclerview = parametricsLayout.findViewById(R.id.channel_recyclerview);

                // Rangebar
                enTypRangeBar = parametricsLayout.findViewById(R.id.en_typ_rangebar);
                gbpRangebar = parametricsLayout.findViewById(R.id.gbp_rangebar);
                ioutRangebar = parametricsLayout.findViewById(R.id.iout_rangebar);
                iccMaxRangebar = parametricsLayout.findViewById(R.id.icc_max_rangebar);
                iccTypRangebar = parametricsLayout.findViewById(R.id.icc_typ_rangebar);
                iibMaxRangebar = parametricsLayout.findViewById(R.id.iib_max_rangebar);

                // The rail-to-rail radio groups are restored and listened to in
                // initUIFilterValues; the OpAmp layout has both input and output groups.
                r2rinRadiogroup = parametricsLayout.findViewById(R.id.r2r_in_radiogroup);
                r2routRadiogroup = parametricsLayout.findViewById(R.id.r2r_out_radiogroup);
                srRangebar =  parametricsLayout.findViewById(R.id.sr_rangebar);
                vccRangebar = parametricsLayout.findViewById(R.id.vcc_rangebar);
                vioMaxRangebar = parametricsLayout.findViewById(R.id.vio_max_rangebar);

                // Switch
                autogradeSwitch = parametricsLayout.findViewById(R.id.auto_grade_switch);
                break;

            // The Comparator layout has channels, supply current typ, output types, rail-to-rail
            // input, response time, Vcc and Vio, but no EnTyp, GBP, output current or slew rate.
            case "Comparator":
                View comparatorParametricsLayout = layoutInflater.inflate(R.layout.parametrics_comparator_layout, (ViewGroup) mainView, false);
                globalParametricsLayout.addView(comparatorParametricsLayout);
                channelLayout = comparatorParametricsLayout.findViewById(R.id.channel_layout);
                iccTypLayout = comparatorParametricsLayout.findViewById(R.id.icc_typ_layout);
                iccTypArea = (ViewGroup) comparatorParametricsLayout.findViewById(R.id.icc_typ_area);
                outputLayout = comparatorParametricsLayout.findViewById(R.id.output_layout);
                r2rinLayout = comparatorParametricsLayout.findViewById(R.id.r2r_in_layout);
                timeResponseLayout = comparatorParametricsLayout.findViewById(R.id.time_response_layout);
                timeResponseArea = (ViewGroup) comparatorParametricsLayout.findViewById(R.id.time_response_area);
                vccLayout = comparatorParametricsLayout.findViewById(R.id.vcc_layout);
                vccArea = (ViewGroup) comparatorParametricsLayout.findViewById(R.id.vcc_area);
                vioMaxLayout = comparatorParametricsLayout.findViewById(R.id.vio_max_layout);
                vioArea = (ViewGroup) comparatorParametricsLayout.findViewById(R.id.vio_area);

                // min max
                iccTypText = comparatorParametricsLayout.findViewById(R.id.icc_typ_text);
                timeResponseText = comparatorParametricsLayout.findViewById(R.id.time_response_text);
                vccText = comparatorParametricsLayout.findViewById(R.id.vcc_text);
                vioMaxText = comparatorParametricsLayout.findViewById(R.id.vio_max_text);

                iccTypMin = comparatorParametricsLayout.findViewById(R.id.icc_typ_min);
                iccTypMax = comparatorParametricsLayout.findViewById(R.id.icc_typ_max);
                timeResponseMin = comparatorParametricsLayout.findViewById(R.id.time_response_min);
                timeResponseMax = comparatorParametricsLayout.findViewById(R.id.time_response_max);
                vccMin = comparatorParametricsLayout.findViewById(R.id.vcc_min);
                vccMax = comparatorParametricsLayout.findViewById(R.id.vcc_max);
                vioMin = comparatorParametricsLayout.findViewById(R.id.vio_min);
                vioMax = comparatorParametricsLayout.findViewById(R.id.vio_max);

                // Title clicks
                comparatorParametricsLayout.findViewById(R.id.channel_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.autograde_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.output_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.time_response_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.icc_typ_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.r2r_in_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.vcc_layout_title).setOnClickListener(this);
                comparatorParametricsLayout.findViewById(R.id.vio_max_layout_title).setOnClickListener(this);

                // Arrows
                channelArrow = comparatorParametricsLayout.findViewById(R.id.channel_minimize_arrow);
                outputArrow = comparatorParametricsLayout.findViewById(R.id.output_minimize_arrow);
                iccTypArrow = comparatorParametricsLayout.findViewById(R.id.icc_typ_minimize_arrow);
                timeResponseArrow = comparatorParametricsLayout.findViewById(R.id.time_response_minimize_arrow);
                r2rinArrow = comparatorParametricsLayout.findViewById(R.id.r2r_in_minimize_arrow);
                vccArrow = comparatorParametricsLayout.findViewById(R.id.vcc_minimize_arrow);
                vioMaxArrow = comparatorParametricsLayout.findViewById(R.id.vio_max_minimize_arrow);

                // Recyclerview
                channelRecyclerview = comparatorParametricsLayout.findViewById(R.id.channel_recyclerview);

                // Rangebar
                iccTypRangebar = comparatorParametricsLayout.findViewById(R.id.icc_typ_rangebar);
                // Output types are a check list rather than a range, so the RecyclerView itself is
                // the collapsible content.
                outputRecyclerview = comparatorParametricsLayout.findViewById(R.id.output_recyclerview);
                timeResponseRangebar = comparatorParametricsLayout.findViewById(R.id.time_response_rangebar);

                r2rinRadiogroup = comparatorParametricsLayout.findViewById(R.id.r2r_in_radiogroup);
                vccRangebar = comparatorParametricsLayout.findViewById(R.id.vcc_rangebar);
                vioMaxRangebar = comparatorParametricsLayout.findViewById(R.id.vio_max_rangebar);

                // Switch
                autogradeSwitch = comparatorParametricsLayout.findViewById(R.id.auto_grade_switch);
                break;

            // CurrentSensing has no channel list; its sections are gain, supply current max, Vcc
            // and VICM, plus the autograde title and switch.
            case "CurrentSensing":
                View currentSensingParametricsLayout = layoutInflater.inflate(R.layout.parametrics_current_sensing_layout, (ViewGroup) mainView, false);
                globalParametricsLayout.addView(currentSensingParametricsLayout);
                gainLayout = currentSensingParametricsLayout.findViewById(R.id.gain_layout);
                gainArea = (ViewGroup) currentSensingParametricsLayout.findViewById(R.id.gain_area);
                iccMaxLayout = currentSensingParametricsLayout.findViewById(R.id.icc_max_layout);
                iccMaxArea = (ViewGroup) currentSensingParametricsLayout.findViewById(R.id.icc_max_area);
                vccLayout = currentSensingParametricsLayout.findViewById(R.id.vcc_layout);
                vccArea = (ViewGroup) currentSensingParametricsLayout.findViewById(R.id.vcc_area);
                vicmLayout = currentSensingParametricsLayout.findViewById(R.id.vicm_layout);
                vicmArea = (ViewGroup) currentSensingParametricsLayout.findViewById(R.id.vicm_area);

                // min max
                gainText = currentSensingParametricsLayout.findViewById(R.id.gain_text);
                iccMaxText = currentSensingParametricsLayout.findViewById(R.id.icc_max_text);
                vccText = currentSensingParametricsLayout.findViewById(R.id.vcc_text);
                vicmText = currentSensingParametricsLayout.findViewById(R.id.vicm_text);

                gainMin = currentSensingParametricsLayout.findViewById(R.id.gain_min);
                gainMax = currentSensingParametricsLayout.findViewById(R.id.gain_max);
                iccMaxLow = currentSensingParametricsLayout.findViewById(R.id.icc_max_low);
                iccMaxHigh = currentSensingParametricsLayout.findViewById(R.id.icc_max_high);
                vccMin = currentSensingParametricsLayout.findViewById(R.id.vcc_min);
                vccMax = currentSensingParametricsLayout.findViewById(R.id.vcc_max);
                vicmMin = currentSensingParametricsLayout.findViewById(R.id.vicm_min);
                vicmMax = currentSensingParametricsLayout.findViewById(R.id.vicm_max);

                // Title clicks
                currentSensingParametricsLayout.findViewById(R.id.autograde_layout_title).setOnClickListener(this);
                currentSensingParametricsLayout.findViewById(R.id.gain_layout_title).setOnClickListener(this);
                currentSensingParametricsLayout.findViewById(R.id.icc_max_layout_title).setOnClickListener(this);
                currentSensingParametricsLayout.findViewById(R.id.vcc_layout_title).setOnClickListener(this);
                currentSensingParametricsLayout.findViewById(R.id.vicm_layout_title).setOnClickListener(this);

                // Arrows
                gainArrow = currentSensingParametricsLayout.findViewById(R.id.gain_minimize_arrow);
                iccMaxArrow = currentSensingParametricsLayout.findViewById(R.id.icc_max_minimize_arrow);
                vccArrow = currentSensingParametricsLayout.findViewById(R.id.vcc_minimize_arrow);
                vicmArrow = currentSensingParametricsLayout.findViewById(R.id.vicm_minimize_arrow);

                // Rangebar
                gainRangebar = currentSensingParametricsLayout.findViewById(R.id.gain_rangebar);
                iccMaxRangebar = currentSensingParametricsLayout.findViewById(R.id.icc_max_rangebar);
                vccRangebar = currentSensingParametricsLayout.findViewById(R.id.vcc_rangebar);
                vicmRangebar = currentSensingParametricsLayout.findViewById(R.id.vicm_rangebar);

                // Switch
                autogradeSwitch = currentSensingParametricsLayout.findViewById(R.id.auto_grade_switch);
                break;

            // PowerAmplifier sets the same sections as OpAmp plus PSRR; for this table the current
            // sections later switch their units and formats.
            case "PowerAmplifier":
                View powerAmplifierParametricsLayout = layoutInflater.inflate(R.layout.parametrics_power_amplifier_layout, (ViewGroup) mainView, false);
                globalParametricsLayout.addView(powerAmplifierParametricsLayout);
                channelLayout = powerAmplifierParametricsLayout.findViewById(R.id.channel_layout);
                enTypLayout = powerAmplifierParametricsLayout.findViewById(R.id.en_typ_layout);
                enTypArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.en_typ_area);
                gbpLayout = powerAmplifierParametricsLayout.findViewById(R.id.gbp_layout);
                gbpArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.gbp_area);
                ioutLayout = powerAmplifierParametricsLayout.findViewById(R.id.iout_layout);
                iOutArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.iout_area);
                iccMaxLayout = powerAmplifierParametricsLayout.findViewById(R.id.icc_max_layout);
                iccMaxArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.icc_max_area);
                iccTypLayout = powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_layout);
                iccTypArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_area);
                iibMaxLayout = powerAmplifierParametricsLayout.findViewById(R.id.iib_max_layout);
                iibMaxArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.iib_max_area);
                r2rinLayout = powerAmplifierParametricsLayout.findViewById(R.id.r2r_in_layout);
                r2routLayout = powerAmplifierParametricsLayout.findViewById(R.id.r2r_out_layout);
                srLayout = powerAmplifierParametricsLayout.findViewById(R.id.sr_layout);
                srArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.sr_area);
                vccLayout = powerAmplifierParametricsLayout.findViewById(R.id.vcc_layout);
                vccArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.vcc_area);
                vioMaxLayout = powerAmplifierParametricsLayout.findViewById(R.id.vio_max_layout);
                vioArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.vio_area);
                psrrLayout = powerAmplifierParametricsLayout.findViewById(R.id.psrr_layout);
                psrrArea = (ViewGroup) powerAmplifierParametricsLayout.findViewById(R.id.psrr_area);

                // min max
                enTypText = powerAmplifierParametricsLayout.findViewById(R.id.en_typ_text);
                gbpText = powerAmplifierParametricsLayout.findViewById(R.id.gbp_text);
                ioutText = powerAmplifierParametricsLayout.findViewById(R.id.iout_text);
                iccMaxText = powerAmplifierParametricsLayout.findViewById(R.id.icc_max_text);
                iccTypText = powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_text);
                iibMaxText = powerAmplifierParametricsLayout.findViewById(R.id.iib_max_text);
                srText = powerAmplifierParametricsLayout.findViewById(R.id.sr_text);
                vccText = powerAmplifierParametricsLayout.findViewById(R.id.vcc_text);
                vioMaxText = powerAmplifierParametricsLayout.findViewById(R.id.vio_max_text);
                psrrText = powerAmplifierParametricsLayout.findViewById(R.id.psrr_text);
                enTypMin = powerAmplifierParametricsLayout.findViewById(R.id.en_typ_min);
                enTypMax = powerAmplifierParametricsLayout.findViewById(R.id.en_typ_max);
                gbpMin = powerAmplifierParametricsLayout.findViewById(R.id.gbp_min);
                gbpMax = powerAmplifierParametricsLayout.findViewById(R.id.gbp_max);
                ioutMin = powerAmplifierParametricsLayout.findViewById(R.id.iout_min);
                ioutMax = powerAmplifierParametricsLayout.findViewById(R.id.iout_max);
                iccMaxLow = powerAmplifierParametricsLayout.findViewById(R.id.icc_max_low);
                iccMaxHigh = powerAmplifierParametricsLayout.findViewById(R.id.icc_max_high);
                iccTypMin = powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_min);
                iccTypMax = powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_max);
                iibMaxLow = powerAmplifierParametricsLayout.findViewById(R.id.iib_max_low);
                iibMaxHigh = powerAmplifierParametricsLayout.findViewById(R.id.iib_max_high);
                srMin = powerAmplifierParametricsLayout.findViewById(R.id.sr_min);
                srMax = powerAmplifierParametricsLayout.findViewById(R.id.sr_max);
                vccMin = powerAmplifierParametricsLayout.findViewById(R.id.vcc_min);
                vccMax = powerAmplifierParametricsLayout.findViewById(R.id.vcc_max);
                vioMin = powerAmplifierParametricsLayout.findViewById(R.id.vio_min);
                vioMax = powerAmplifierParametricsLayout.findViewById(R.id.vio_max);
                psrrMin = powerAmplifierParametricsLayout.findViewById(R.id.psrr_min);
                psrrMax = powerAmplifierParametricsLayout.findViewById(R.id.psrr_max);

                // Title clicks
                powerAmplifierParametricsLayout.findViewById(R.id.channel_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.autograde_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.en_typ_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.gbp_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.iout_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.icc_max_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.iib_max_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.r2r_in_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.r2r_out_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.sr_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.vcc_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.vio_max_layout_title).setOnClickListener(this);
                powerAmplifierParametricsLayout.findViewById(R.id.psrr_layout_title).setOnClickListener(this);

                // Arrows
                channelArrow = powerAmplifierParametricsLayout.findViewById(R.id.channel_minimize_arrow);
                enTypArrow = powerAmplifierParametricsLayout.findViewById(R.id.en_typ_minimize_arrow);
                gbpArrow = powerAmplifierParametricsLayout.findViewById(R.id.gbp_minimize_arrow);
                ioutArrow = powerAmplifierParametricsLayout.findViewById(R.id.iout_minimize_arrow);
                iccMaxArrow = powerAmplifierParametricsLayout.findViewById(R.id.icc_max_minimize_arrow);
                iccTypArrow = powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_minimize_arrow);
                iibMaxArrow = powerAmplifierParametricsLayout.findViewById(R.id.iib_max_minimize_arrow);
                r2rinArrow = powerAmplifierParametricsLayout.findViewById(R.id.r2r_in_minimize_arrow);
                r2routArrow = powerAmplifierParametricsLayout.findViewById(R.id.r2r_out_minimize_arrow);
                srArrow = powerAmplifierParametricsLayout.findViewById(R.id.sr_minimize_arrow);
                vccArrow = powerAmplifierParametricsLayout.findViewById(R.id.vcc_minimize_arrow);
                vioMaxArrow = powerAmplifierParametricsLayout.findViewById(R.id.vio_max_minimize_arrow);
                psrrArrow = powerAmplifierParametricsLayout.findViewById(R.id.psrr_minimize_arrow);

                // Recyclerview
                channelRecyclerview = powerAmplifierParametricsLayout.findViewById(R.id.channel_recyclerview);

                // Rangebar
                enTypRangeBar = powerAmplifierParametricsLayout.findViewById(R.id.en_typ_rangebar);
                gbpRangebar = powerAmplifierParametricsLayout.findViewById(R.id.gbp_rangebar);
                ioutRangebar = powerAmplifierParametricsLayout.findViewById(R.id.iout_rangebar);
                iccMaxRangebar = powerAmplifierParametricsLayout.findViewById(R.id.icc_max_rangebar);
                iccTypRangebar = powerAmplifierParametricsLayout.findViewById(R.id.icc_typ_rangebar);
                iibMaxRangebar = powerAmplifierParametricsLayout.findViewById(R.id.iib_max_rangebar);

                r2rinRadiogroup = powerAmplifierParametricsLayout.findViewById(R.id.r2r_in_radiogroup);
                r2routRadiogroup = powerAmplifierParametricsLayout.findViewById(R.id.r2r_out_radiogroup);
                srRangebar =  powerAmplifierParametricsLayout.findViewById(R.id.sr_rangebar);
                vccRangebar = powerAmplifierParametricsLayout.findViewById(R.id.vcc_rangebar);
                vioMaxRangebar = powerAmplifierParametricsLayout.findViewById(R.id.vio_max_rangebar);
                psrrRangebar = powerAmplifierParametricsLayout.findViewById(R.id.psrr_rangebar);

                // Switch
                autogradeSwitch = powerAmplifierParametricsLayout.findViewById(R.id.auto_grade_switch);
                break;

            // VideoAmplifier never assigns autogradeSwitch, so initUIFilterValues skips it; it has
            // bandwidth, gain, an input check list and the output count range.
            case "VideoAmplifier":
                View videoAmplifierParametricsLayout = layoutInflater.inflate(R.layout.parametrics_video_amplifier_layout, (ViewGroup) mainView, false);
                globalParametricsLayout.addView(videoAmplifierParametricsLayout);
                bwLayout = videoAmplifierParametricsLayout.findViewById(R.id.bw_layout);
                bwArea = (ViewGroup) videoAmplifierParametricsLayout.findViewById(R.id.bw_area);
                gainLayout = videoAmplifierParametricsLayout.findViewById(R.id.gain_layout);
                gainArea = (ViewGroup) videoAmplifierParametricsLayout.findViewById(R.id.gain_area);
                inputLayout = videoAmplifierParametricsLayout.findViewById(R.id.inputs_layout);
                nbOutputLayout = videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_layout);
                nbOutputsArea = (ViewGroup) videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_area);

                // min max
                bwText = videoAmplifierParametricsLayout.findViewById(R.id.bw_text);
                gainText = videoAmplifierParametricsLayout.findViewById(R.id.gain_text);
                nbOutputText = videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_text);
                bwMin = videoAmplifierParametricsLayout.findViewById(R.id.bw_min);
                bwMax = videoAmplifierParametricsLayout.findViewById(R.id.bw_max);
                gainMin = videoAmplifierParametricsLayout.findViewById(R.id.gain_min);
                gainMax = videoAmplifierParametricsLayout.findViewById(R.id.gain_max);
                nbOutputsMin = videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_min);
                nbOutputsMax = videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_max);

                // Title clicks
                videoAmplifierParametricsLayout.findViewById(R.id.bw_layout_title).setOnClickListener(this);
                videoAmplifierParametricsLayout.findViewById(R.id.gain_layout_title).setOnClickListener(this);
                videoAmplifierParametricsLayout.findViewById(R.id.inputs_layout_title).setOnClickListener(this);
                videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_layout_title).setOnClickListener(this);

                // Arrows
                bwArrow = videoAmplifierParametricsLayout.findViewById(R.id.bw_minimize_arrow);
                gainArrow = videoAmplifierParametricsLayout.findViewById(R.id.gain_minimize_arrow);
                inputArrow = videoAmplifierParametricsLayout.findViewById(R.id.inputs_minimize_arrow);
                nbOutputArrow = videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_minimize_arrow);

                // Recyclerview
                inputRecyclerview = videoAmplifierParametricsLayout.findViewById(R.id.inputs_recyclerview);

                // Rangebar
                bwRangebar = videoAmplifierParametricsLayout.findViewById(R.id.bw_rangebar);
                gainRangebar = videoAmplifierParametricsLayout.findViewById(R.id.gain_rangebar);
                // Its list holds Strings and its bounds are ints, so initUIFilterValues converts
                // between the two.
                nbOutputRangebar = videoAmplifierParametricsLayout.findViewById(R.id.nb_outputs_rangebar);

                break;
        }
        // Runs for every table, including one that matches no case; each block inside it is
        // skipped when its control was not assigned.
        initUIFilterValues();
    }

    // Collapses every filter section by detaching its content from its layout
    private void removeAllViews() {
        marketingStatusLayout.removeView(marketingStatusRecyclerview);
        packagesLayout.removeView(packagesRecyclerview);
        unitPriceLayout.removeView(unitPriceArea);
        temperatureLayout.removeView(temperatureArea);

        // Only sections from the inflated category layout have non-null controls, so each one is
        // tested first; a section is tested by its control but its container is removed, and both
        // come from the same switch case.
        if(channelRecyclerview != null) {
            channelLayout.removeView(channelRecyclerview);
        }
        if(enTypRangeBar != null) {
            enTypLayout.removeView(enTypArea);
        }
        if(gbpRangebar != null) {
            gbpLayout.removeView(gbpArea);
        }
        if(ioutRangebar != null) {
            ioutLayout.removeView(iOutArea);
        }
        if(iccMaxRangebar != null) {
            iccMaxLayout.removeView(iccMaxArea);
        }
        if(iccTypRangebar != null) {
            iccTypLayout.removeView(iccTypArea);
        }
        if(iibMaxRangebar != null) {
            iibMaxLayout.removeView(iibMaxArea);
        }
        // The radio group is the content here, so the group itself leaves the layout.
        if(r2rinRadiogroup != null) {
            r2rinLayout.removeView(r2rinRadiogroup);
        }
        if(r2routRadiogroup != null) {
            r2routLayout.removeView(r2routRadiogroup);
        }
        if(srRangebar != null) {
            srLayout.removeView(srArea);
        }
        if(vccRangebar != null) {
            vccLayout.removeView(vccArea);
        }
        if(vioMaxRangebar != null) {
            vioMaxLayout.removeView(vioArea);
        }
        if(outputRecyclerview != null) {
            outputLayout.removeView(outputRecyclerview);
        }
        if(timeResponseRangebar != null) {
            timeResponseLayout.removeView(timeResponseArea);
        }
        if(gainRangebar != null) {
            gainLayout.removeView(gainArea);
        }
        if(vicmRangebar != null) {
            vicmLayout.removeView(vicmArea);
        }
        // Video amplifier sections are handled like the rest: only assigned when that layout was
        // inflated.
        if(bwRangebar != null) {
            bwLayout.removeView(bwArea);
        }
        if(inputRecyclerview != null) {
            inputLayout.removeView(inputRecyclerview);
        }
        if(nbOutputRangebar != null) {
            nbOutputLayout.removeView(nbOutputsArea);
        }
        if(psrrRangebar != null) {
            psrrLayout.removeView(psrrArea);
        }
    }

    /**
     * The up button throws away every change made on this screen by restoring the state saved in
     * onCreateView, then closes the activity; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ParametricsManager.getInstance().restorePreviousInstance(); // Restore previous values of filter
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view id; title ids of sections the current category layout lacks never arrive,
     * since only views that exist get this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Common
            case R.id.channel_layout_title:
                minimizeOrDeploy(channelRecyclerview, channelLayout, channelArrow);
                break;
            case R.id.autograde_layout_title:
                // Toggles the switch, then applies its state like a click on the switch itself
                autogradeSwitch.setChecked(!autogradeSwitch.isChecked());
            case R.id.auto_grade_switch:
                // Reached both from the switch, whose click listener is set in initUIFilterValues,
                // and by falling through from the title; after a click the switch already shows
                // its new state, so isChecked is the value to store.
                ParametricsManager.getInstance().setAutograde(autogradeSwitch.isChecked());
                // The return value is not kept here; updateResultCount reads the filtered list
                // from the manager.
                ParametricsManager.getInstance().filter(0);
                updateResultCount();
                break;

                // Opamp
            case R.id.en_typ_layout_title:
                minimizeOrDeploy(enTypArea, enTypLayout, enTypArrow);
                break;
            case R.id.gbp_layout_title:
                minimizeOrDeploy(gbpArea, gbpLayout, gbpArrow);
                break;
            case R.id.iout_layout_title:
                minimizeOrDeploy(iOutArea, ioutLayout, ioutArrow);
                break;
            case R.id.icc_max_layout_title:
                minimizeOrDeploy(iccMaxArea, iccMaxLayout, iccMaxArrow);
                break;
            case R.id.icc_typ_layout_title:
                minimizeOrDeploy(iccTypArea, iccTypLayout, iccTypArrow);
                break;
            case R.id.iib_max_layout_title:
                minimizeOrDeploy(iibMaxArea, iibMaxLayout, iibMaxArrow);
                break;
            case R.id.r2r_in_layout_title:
                minimizeOrDeploy(r2rinRadiogroup, r2rinLayout, r2rinArrow);
                break;
            case R.id.r2r_out_layout_title:
                minimizeOrDeploy(r2routRadiogroup, r2routLayout, r2routArrow);
                break;
            case R.id.sr_layout_title:
                minimizeOrDeploy(srArea, srLayout, srArrow);
                break;
            case R.id.vcc_layout_title:
                minimizeOrDeploy(vccArea, vccLayout, vccArrow);
                break;
            case R.id.vio_max_layout_title:
                minimizeOrDeploy(vioArea, vioMaxLayout, vioMaxArrow);
                break;

                // Comparator
            case R.id.output_layout_title:
                minimizeOrDeploy(outputRecyclerview, outputLayout, outputArrow);
                break;
            case R.id.time_response_layout_title:
                minimizeOrDeploy(timeResponseArea, timeResponseLayout, timeResponseArrow);
                break;

                // Current sensing
            case R.id.gain_layout_title:
                minimizeOrDeploy(gainArea, gainLayout, gainArrow);
                break;
            case R.id.vicm_layout_title:
                minimizeOrDeploy(vicmArea, vicmLayout, vicmArrow);
                break;

                // Power amplifier
            case R.id.psrr_layout_title:
                minimizeOrDeploy(psrrArea, psrrLayout, psrrArrow);
                break;

                // Video amplifier
            case R.id.bw_layout_title:
                minimizeOrDeploy(bwArea, bwLayout, bwArrow);
                break;
            case R.id.inputs_layout_title:
                minimizeOrDeploy(inputRecyclerview, inputLayout, inputArrow);
                break;
            case R.id.nb_outputs_layout_title:
                minimizeOrDeploy(nbOutputsArea, nbOutputLayout, nbOutputArrow);
                break;

            // Product global filters
            case R.id.marketing_status_layout_title:
                minimizeOrDeploy(marketingStatusRecyclerview, marketingStatusLayout, marketingStatusArrow);
                break;
            case R.id.packages_layout_title:
                minimizeOrDeploy(packagesRecyclerview, packagesLayout, packagesArrow);
                break;
            case R.id.unit_price_layout_title:
                minimizeOrDeploy(unitPriceArea, unitPriceLayout, unitPriceArrow);
                break;
            case R.id.temperature_layout_title:
                minimizeOrDeploy(temperatureArea, temperatureLayout, temperatureArrow);
                break;
            // In the non-landscape mode the results screen is shown by the caller receiving
            // RESULT_OK after finish; in landscape-only mode the host refreshes its own list
            // through the callback set in onCreateView.
            case R.id.see_results_button:
                if(!getResources().getBoolean(R.bool.landscape_only)) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    actionFilterCallback.refreshProductList();
                }
                break;
        }
    }

    /**
     * A non-null parent means the content is attached, so it is removed; otherwise addView puts it
     * back as the last child of the layout, under the title. After removeAllViews every section
     * starts detached, so the first tap on a title opens it.
     */
    private void minimizeOrDeploy(View content, ViewGroup layout, ImageView arrow) {
        if (content.getParent() != null) { // It's displayed, we have to hide it
            layout.removeView(content);
            // The arrow turns to 90 degrees when closed and to 180 when open; rotation is
            // absolute, so repeated taps toggle between the two angles.
            arrow.animate().rotation(90).start();
        } else {
            layout.addView(content);
            arrow.animate().rotation(180).start();
        }
    }

    /**
     * Reads the filtered list from the manager rather than trusting the caller's assignment, so it
     * works after every call to filter, whatever was done with its return value.
     */
    public void updateResultCount() {
        productList = ParametricsManager.getInstance().getFilteredList();
        seeResults.setText(String.format(getString(R.string.see_the_results), productList.size()));
        // Styles change only on a transition: with 0 results and the button enabled it is disabled
        // and greyed; with 3 results and the button disabled it is enabled again; any other case
        // updates the text alone.
        if (productList.size() == 0 && seeResults.isEnabled()) {
            seeResults.setEnabled(false);
            seeResults.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_corner_radius_grey));
            seeResults.setTextColor(ContextCompat.getColor(mContext, R.color.charcoal_grey));
        } else if (productList.size() > 0 && !seeResults.isEnabled()) {
            seeResults.setEnabled(true);
            seeResults.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_corner_radius));
            seeResults.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------- FILTER SELECTION -----------------------------------
    // ---------------------------------------------------------------------------------------------
    @SuppressLint({"DefaultLocale"})
    private void initUIFilterValues() {
        // setChecked before the listener is set restores the stored autograde state; a
        // programmatic setChecked does not fire a click listener, so no filter runs here.
        if (autogradeSwitch != null) {
            autogradeSwitch.setChecked(ParametricsManager.getInstance().isAutograde());
            autogradeSwitch.setOnClickListener(this);
        }

        // Channels
        if(channelRecyclerview != null) {
            // Channel choices come from the manager's channel list; changes are handled inside
            // ProductFilterCheckAdapter.
            channelAdapter = new ProductFilterCheckAdapter(mContext, ParametricsManager.getInstance().getChannelList(), 3);
            channelRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
            channelRecyclerview.setAdapter(channelAdapter);
        }

        // EnTyp
        if (enTypRangeBar != null) {
            // With fewer than two values the bar is disabled and the label is the single bound
            // followed by the unit string, for example a bound of 4.0 giving 4 plus the unit if
            // removeDecimalZeros drops the trailing zero.
            if (ParametricsManager.getInstance().getEnTypList().size() < 2) {
                enTypRangeBar.setEnabled(false);
                enTypText.setText(Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypMin()) + " " + getString(R.string.en_typ_unit));
            } else {
                enTypText.setText(String.format(getString(R.string.en_typ_from_to),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypMax())));
                // Tick count equals the list size, so the thumb indexes found with indexOf line up
                // with list entries.
                enTypRangeBar.setTickCount(ParametricsManager.getInstance().getEnTypList().size());
                enTypRangeBar.setThumbIndices(
                        ParametricsManager.getInstance().getEnTypList().indexOf(ParametricsManager.getInstance().getEnTypMin()),
                        ParametricsManager.getInstance().getEnTypList().indexOf(ParametricsManager.getInstance().getEnTypMax()));
                enTypRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        enTypText.setText(String.format(getString(R.string.en_typ_from_to),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypList().get(rightThumbIndex))));
                    }
                });
            }
            // Commits the EnTyp bounds on release and refilters with EXCLUDE_EN_TYP; returns false
            // so the bar still sees the touch.
            enTypRangeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setEnTypMin(ParametricsManager.getInstance().getEnTypList().get(enTypRangeBar.getLeftIndex()));
                        ParametricsManager.getInstance().setEnTypMax(ParametricsManager.getInstance().getEnTypList().get(enTypRangeBar.getRightIndex()));
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_EN_TYP);
                        updateResultCount();
                    }
                    return false;
                }
            });

            // First and last list entries label the ends of the bar; the list must hold at least
            // one entry.
            enTypMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypList().get(0))));
            enTypMax.setText(String.format(getString(R.string.parameter_max), Utils.removeDecimalZeros(ParametricsManager.getInstance().getEnTypList().get(ParametricsManager.getInstance().getEnTypList().size() - 1))));
        }

        // GBP
        if (gbpRangebar != null) {
            // GBP follows the same pattern, in MHz: disabled single value, else live label and
            // thumbs at the stored bounds.
            if (ParametricsManager.getInstance().getGbpList().size() < 2) {
                gbpRangebar.setEnabled(false);
                gbpText.setText(Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpMin()) + " " + getString(R.string.mega_hertz));
            } else {
                gbpText.setText(String.format(getString(R.string.from_to_mega_hertz),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpMax())));
                gbpRangebar.setTickCount(ParametricsManager.getInstance().getGbpList().size());
                gbpRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getGbpList().indexOf(ParametricsManager.getInstance().getGbpMin()),
                        ParametricsManager.getInstance().getGbpList().indexOf(ParametricsManager.getInstance().getGbpMax()));
                gbpRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        gbpText.setText(String.format(getString(R.string.from_to_mega_hertz),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpList().get(rightThumbIndex))));
                    }
                });
            }
            gbpRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // The bounds become the GBP values under the thumbs and filter runs with
                        // EXCLUDE_GBP.
                        ParametricsManager.getInstance().setGbpMin(ParametricsManager.getInstance().getGbpList().get(gbpRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setGbpMax(ParametricsManager.getInstance().getGbpList().get(gbpRangebar.getRightIndex()));
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_GBP);
                        updateResultCount();
                    }
                    return false;
                }
            });

            gbpMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpList().get(0))) );
            gbpMax.setText(String.format(getString(R.string.parameter_max), Utils.removeDecimalZeros(ParametricsManager.getInstance().getGbpList().get(ParametricsManager.getInstance().getGbpList().size() - 1))) );
        }

        // IOUT
        if (ioutRangebar != null) {
            // The unit depends on the table: "A" for PowerAmplifier, else "mA", so a single value
            // of 2 shows as 2 mA for an OpAmp.
            if (ParametricsManager.getInstance().getIoutList().size() < 2) {
                ioutRangebar.setEnabled(false);
                String unit = PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? "A" : "mA";
                ioutText.setText(String.format("%s %s", Utils.removeDecimalZeros(ParametricsManager.getInstance().getiOutMin()),  unit));
            } else {
                // The format string is picked once by table and captured by the listener below, so
                // live labels use the same unit as the initial label.
                String format = PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? getString(R.string.iout_from_to_a) : getString(R.string.iout_from_to);
                ioutText.setText(String.format(format,
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getiOutMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getiOutMax())));
                ioutRangebar.setTickCount(ParametricsManager.getInstance().getIoutList().size());
                ioutRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getIoutList().indexOf(ParametricsManager.getInstance().getiOutMin()),
                        ParametricsManager.getInstance().getIoutList().indexOf(ParametricsManager.getInstance().getiOutMax()));
                ioutRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        ioutText.setText(String.format(format,
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIoutList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIoutList().get(rightThumbIndex))));
                    }
                });
            }

            ioutRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Output current bounds are stored from the list values under the thumbs,
                        // then filter runs with EXCLUDE_IOUT.
                        ParametricsManager.getInstance().setiOutMin(ParametricsManager.getInstance().getIoutList().get(ioutRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setiOutMax(ParametricsManager.getInstance().getIoutList().get(ioutRangebar.getRightIndex()));
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_IOUT);
                        updateResultCount();
                    }
                    return false;
                }
            });

            ioutMin.setText(String.format(getString(R.string.parameter_min),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIoutList().get(0))));
            ioutMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIoutList().get(ParametricsManager.getInstance().getIoutList().size() -1))));
        }

        // ICC Max
        if (iccMaxRangebar != null) {
            // Single-value unit by table: "mA" for PowerAmplifier, else "µA".
            if (ParametricsManager.getInstance().getIccMaxList().size() < 2) {
                iccMaxRangebar.setEnabled(false);
                String unit = PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? "mA" : "µA";
                iccMaxText.setText(String.format("%s %s", Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxLow()), unit));
            } else {
                // The PowerAmplifier table gets the milli format, every other table the plain one;
                // the listener reuses the same choice.
                String format = PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? getString(R.string.icc_from_to_mili) : getString(R.string.icc_from_to);
                iccMaxText.setText(String.format(format,
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxLow()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxHigh())));
                iccMaxRangebar.setTickCount(ParametricsManager.getInstance().getIccMaxList().size());
                iccMaxRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getIccMaxList().indexOf(ParametricsManager.getInstance().getIccMaxLow()),
                        ParametricsManager.getInstance().getIccMaxList().indexOf(ParametricsManager.getInstance().getIccMaxHigh()));
                iccMaxRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        iccMaxText.setText(String.format(format,
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxList().get(rightThumbIndex))));
                    }
                });
            }

            iccMaxRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Low and high take the values under the left and right thumbs; filter
                        // then runs with EXCLUDE_ICC_MAX.
                        ParametricsManager.getInstance().setIccMaxLow(ParametricsManager.getInstance().getIccMaxList().get(iccMaxRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setIccMaxHigh(ParametricsManager.getInstance().getIccMaxList().get(iccMaxRangebar.getRightIndex()));
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_ICC_MAX);
                        updateResultCount();
                    }
                    return false;
                }
            });

            iccMaxLow.setText(String.format(getString(R.string.parameter_min),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxList().get(0))));
            iccMaxHigh.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccMaxList().get(ParametricsManager.getInstance().getIccMaxList().size() -1))));
        }

        // ICC Typ
        if (iccTypRangebar != null) {
            if (ParametricsManager.getInstance().getIccTypList().size() < 2) {
                iccTypRangebar.setEnabled(false);
                // Same mapping as supply current max, written with the test negated: "µA" unless
                // the table is PowerAmplifier, which gets "mA".
                String unit = !PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? "µA" : "mA";
                iccTypText.setText(String.format("%s %s", Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypMin()), unit));
            } else {
                String format = PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? getString(R.string.icc_from_to_mili) : getString(R.string.icc_from_to);
                iccTypText.setText(String.format(format,
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypMax())));
                iccTypRangebar.setTickCount(ParametricsManager.getInstance().getIccTypList().size());
                iccTypRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getIccTypList().indexOf(ParametricsManager.getInstance().getIccTypMin()),
                        ParametricsManager.getInstance().getIccTypList().indexOf(ParametricsManager.getInstance().getIccTypMax()));
                iccTypRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        iccTypText.setText(String.format(format,
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypList().get(rightThumbIndex))));
                    }
                });
            }

            iccTypRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setIccTypMin(ParametricsManager.getInstance().getIccTypList().get(iccTypRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setIccTypMax(ParametricsManager.getInstance().getIccTypList().get(iccTypRangebar.getRightIndex()));
                        // Typical supply current bounds are committed, then filter runs with
                        // EXCLUDE_ICC_TYP.
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_ICC_TYP);
                        updateResultCount();
                    }
                    return false;
                }
            });
            iccTypMin.setText(String.format(getString(R.string.parameter_min),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypList().get(0))));
            iccTypMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIccTypList().get(ParametricsManager.getInstance().getIccTypList().size() -1))));
        }

        // IIB Max
        if (iibMaxRangebar != null) {
            // Tick marks hidden as for unit price; the bar still has one stop per list value.
            iibMaxRangebar.setTickHeight(0f);
            if (ParametricsManager.getInstance().getIibMaxList().size() < 2) {
                iibMaxRangebar.setEnabled(false);
                // "pA" for every table but PowerAmplifier, which gets "µA"; the range format is
                // chosen the same way below.
                String unit = !PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? "pA" : "µA";
                iibMaxText.setText(String.format("%s %s", Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxLow()), unit));
            } else {
                String format = PreferenceManager.getInstance(mContext).getSelectedProductTable().equals("PowerAmplifier") ? getString(R.string.iib_from_to_micro) : getString(R.string.iib_from_to);
                iibMaxText.setText(String.format(format,
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxLow()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxHigh())));
                iibMaxRangebar.setTickCount(ParametricsManager.getInstance().getIibMaxList().size());
                iibMaxRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getIibMaxList().indexOf(ParametricsManager.getInstance().getIibMaxLow()),
                        ParametricsManager.getInstance().getIibMaxList().indexOf(ParametricsManager.getInstance().getIibMaxHigh()));
                iibMaxRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        iibMaxText.setText(String.format(format,
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxList().get(rightThumbIndex))));
                    }
                });
            }
            iibMaxRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setIibMaxLow(ParametricsManager.getInstance().getIibMaxList().get(iibMaxRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setIibMaxHigh(ParametricsManager.getInstance().getIibMaxList().get(iibMaxRangebar.getRightIndex()));
                        // Input bias current bounds are committed, then filter runs with
                        // EXCLUDE_IIB_MAX.
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_IIB_MAX);
                        updateResultCount();
                    }
                    return false;
                }
            });
            iibMaxLow.setText(String.format(getString(R.string.parameter_min),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxList().get(0))));
            iibMaxHigh.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getIibMaxList().get(ParametricsManager.getInstance().getIibMaxList().size() -1))));
        }

        // R2R in
        if (r2rinRadiogroup != null) {
            // The stored selection is checked before the listener is set; RadioGroup.check
            // notifies a listener already in place, so this order keeps the restore from running a
            // filter.
            r2rinRadiogroup.check(ParametricsManager.getInstance().getR2rinId());
            r2rinRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    // The radio ids map to 0 for no, 1 for yes and 2 for all; any other id is
                    // treated as all.
                    switch (radioId) {
                        case R.id.r2r_in_no:
                            ParametricsManager.getInstance().setR2rin(0);
                            break;
                        case R.id.r2r_in_yes:
                            ParametricsManager.getInstance().setR2rin(1);
                            break;
                        case R.id.r2r_in_all:
                            ParametricsManager.getInstance().setR2rin(2);
                            break;
                        default:
                            ParametricsManager.getInstance().setR2rin(2);
                            break;
                    }
                    // The return value is not kept; updateResultCount reads the filtered list
                    // itself.
                    ParametricsManager.getInstance().filter(0);
                    updateResultCount();
                }
            });
        }

        // R2R out
        if (r2routRadiogroup != null) {
            // Same restore-then-listen order as the rail-to-rail input group.
            r2routRadiogroup.check(ParametricsManager.getInstance().getR2routId());
            r2routRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    switch (radioId) {
                        case R.id.r2r_out_no:
                            ParametricsManager.getInstance().setR2rout(0);
                            break;
                        case R.id.r2r_out_yes:
                            ParametricsManager.getInstance().setR2rout(1);
                            break;
                        case R.id.r2r_out_all:
                            ParametricsManager.getInstance().setR2rout(2);
                            break;
                        default:
                            ParametricsManager.getInstance().setR2rout(2);
                            break;
                    }
                    ParametricsManager.getInstance().filter(0);
                    updateResultCount();
                }
            });
        }

        // Slew Rate
        if (srRangebar != null) {
            if (ParametricsManager.getInstance().getSrList().size() < 2) {
                srRangebar.setEnabled(false);
                // Single slew rate shown with a fixed V/µs suffix instead of a format resource.
                srText.setText(String.format("%s V/µs", Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrMin())));
            } else {
                srText.setText(String.format(getString(R.string.sr_from_to),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrMax())));
                srRangebar.setTickCount(ParametricsManager.getInstance().getSrList().size());
                srRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getSrList().indexOf(ParametricsManager.getInstance().getSrMin()),
                        ParametricsManager.getInstance().getSrList().indexOf(ParametricsManager.getInstance().getSrMax()));
                srRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        srText.setText(String.format(getString(R.string.sr_from_to),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrList().get(rightThumbIndex))));
                    }
                });
            }
            srRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setSrMin(ParametricsManager.getInstance().getSrList().get(srRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setSrMax(ParametricsManager.getInstance().getSrList().get(srRangebar.getRightIndex()));
                        // Slew rate bounds are committed, then filter runs with EXCLUDE_SR.
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_SR);
                        updateResultCount();
                    }
                    return false;
                }
            });
            srMin.setText(String.format(getString(R.string.parameter_min),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrList().get(0))));
            srMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getSrList().get(ParametricsManager.getInstance().getSrList().size() -1))));
        }

        // Vcc
        if (vccRangebar != null) {
            if (ParametricsManager.getInstance().getVccList().size() < 2) {
                vccRangebar.setEnabled(false);
                vccText.setText(String.format("%s V", Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccMin())));
            } else {
                // A stored minimum above the maximum shows the all-range text instead of a range,
                // for example min 5 and max 3; thumbs are still placed from both values.
                if(ParametricsManager.getInstance().getVccMin() > ParametricsManager.getInstance().getVccMax()) {
                    vccText.setText(getString(R.string.all_range));
                } else {
                    vccText.setText(String.format(getString(R.string.volt_from_to),
                            Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccMin()),
                            Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccMax())));

                }
                vccRangebar.setTickCount(ParametricsManager.getInstance().getVccList().size());
                vccRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getVccList().indexOf(ParametricsManager.getInstance().getVccMin()),
                        ParametricsManager.getInstance().getVccList().indexOf(ParametricsManager.getInstance().getVccMax()));
                vccRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        // Once a thumb moves, the label always shows the from-to range, even if it
                        // started as the all-range text.
                        vccText.setText(String.format(getString(R.string.volt_from_to),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccList().get(rightThumbIndex))));
                    }
                });
            }
            vccRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setVccMin(ParametricsManager.getInstance().getVccList().get(vccRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setVccMax(ParametricsManager.getInstance().getVccList().get(vccRangebar.getRightIndex()));
                        // Vcc bounds are committed, then filter runs with EXCLUDE_VCC.
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_VCC);
                        updateResultCount();
                    }
                    return false;
                }
            });
            vccMin.setText(String.format(getString(R.string.parameter_min),   Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccList().get(0))));
            vccMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getVccList().get(ParametricsManager.getInstance().getVccList().size() -1))));
        }

        // Vio Max
        if (vioMaxRangebar != null) {
            if (ParametricsManager.getInstance().getVioMaxList().size() < 2) {
                vioMaxRangebar.setEnabled(false);
                // The single-value label reads the list's first entry rather than the stored low
                // bound.
                vioMaxText.setText(String.format("%s mV", Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxList().get(0))));
            } else {
                vioMaxText.setText(String.format(getString(R.string.vioMax_from_to),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxLow()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxHigh())));
                vioMaxRangebar.setTickCount(ParametricsManager.getInstance().getVioMaxList().size());
                vioMaxRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getVioMaxList().indexOf(ParametricsManager.getInstance().getVioMaxLow()),
                        ParametricsManager.getInstance().getVioMaxList().indexOf(ParametricsManager.getInstance().getVioMaxHigh()));
                vioMaxRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        vioMaxText.setText(String.format(getString(R.string.vioMax_from_to),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxList().get(rightThumbIndex))));
                    }
                });
            }
            vioMaxRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setVioMaxLow(ParametricsManager.getInstance().getVioMaxList().get(vioMaxRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setVioMaxHigh(ParametricsManager.getInstance().getVioMaxList().get(vioMaxRangebar.getRightIndex()));
                        // Vio bounds are committed, then filter runs with EXCLUDE_VIO.
                        productList = ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_VIO);
                        updateResultCount();
                    }
                    return false;
                }
            });
            vioMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxList().get(0))));
            vioMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getVioMaxList().get(ParametricsManager.getInstance().getVioMaxList().size() -1))));
        }

        // ----------------------------
        // Comparator
        // ----------------------------
        // Output
        if(outputRecyclerview != null) {
            // Output types get their own adapter, with a different third argument from the other
            // check lists.
            outputAdapter = new ProductFilterCheckAdapter(mContext, ParametricsManager.getInstance().getOutputList(), 4);
            outputRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
            outputRecyclerview.setAdapter(outputAdapter);
        }

        // Time Response
        if (timeResponseRangebar != null) {
            if (ParametricsManager.getInstance().getTimeResponseList().size() < 2) {
                timeResponseRangebar.setEnabled(false);
                // The response time value is shown without a unit.
                timeResponseText.setText(Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseMin()));
            } else {
                timeResponseText.setText(String.format(getString(R.string.from_to_string),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseMax())));
                timeResponseRangebar.setTickCount(ParametricsManager.getInstance().getTimeResponseList().size());
                timeResponseRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getTimeResponseList().indexOf(ParametricsManager.getInstance().getTimeResponseMin()),
                        ParametricsManager.getInstance().getTimeResponseList().indexOf(ParametricsManager.getInstance().getTimeResponseMax()));
                timeResponseRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        timeResponseText.setText(String.format(getString(R.string.from_to_string),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseList().get(rightThumbIndex))));
                    }
                });
            }
            timeResponseRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setTimeResponseMin(ParametricsManager.getInstance().getTimeResponseList().get(timeResponseRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setTimeResponseMax(ParametricsManager.getInstance().getTimeResponseList().get(timeResponseRangebar.getRightIndex()));
                        // These category sections, response time and below, pass 0 to filter
                        // rather than a section constant.
                        productList = ParametricsManager.getInstance().filter(0);
                        updateResultCount();
                    }
                    return false;
                }
            });
            timeResponseMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseList().get(0))));
            timeResponseMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getTimeResponseList().get(ParametricsManager.getInstance().getTimeResponseList().size() -1))));
        }

        // ----------------------------
        // Current Sensing
        // ----------------------------
        // Gain
        if (gainRangebar != null) {
            if (ParametricsManager.getInstance().getGainList().size() < 2) {
                gainRangebar.setEnabled(false);
                // A single gain value is shown bare; with two or more, the initial label uses the
                // gain format, while the live listener uses the generic from-to format.
                gainText.setText(Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainMin()));
            } else {
                gainText.setText(String.format(getString(R.string.gain_from_to),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainMax())));
                gainRangebar.setTickCount(ParametricsManager.getInstance().getGainList().size());
                gainRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getGainList().indexOf(ParametricsManager.getInstance().getGainMin()),
                        ParametricsManager.getInstance().getGainList().indexOf(ParametricsManager.getInstance().getGainMax()));
                gainRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        gainText.setText(String.format(getString(R.string.from_to_string),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainList().get(rightThumbIndex))));
                    }
                });
            }
            gainRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setGainMin(ParametricsManager.getInstance().getGainList().get(gainRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setGainMax(ParametricsManager.getInstance().getGainList().get(gainRangebar.getRightIndex()));
                        // Gain bounds are committed from the thumbs, then filter(0) and the count
                        // update.
                        productList = ParametricsManager.getInstance().filter(0);
                        updateResultCount();
                    }
                    return false;
                }
            });
            gainMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainList().get(0))));
            gainMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getGainList().get(ParametricsManager.getInstance().getGainList().size() -1))));
        }

        // VICM
        if (vicmRangebar != null) {
            if (ParametricsManager.getInstance().getVicmList().size() < 2) {
                vicmRangebar.setEnabled(false);
                // VICM is shown in volts with the same format resource as Vcc.
                vicmText.setText(String.format("%s V", Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmMin())));
            } else {
                vicmText.setText(String.format(getString(R.string.volt_from_to),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmMax())));
                vicmRangebar.setTickCount(ParametricsManager.getInstance().getVicmList().size());
                vicmRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getVicmList().indexOf(ParametricsManager.getInstance().getVicmMin()),
                        ParametricsManager.getInstance().getVicmList().indexOf(ParametricsManager.getInstance().getVicmMax()));
                vicmRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        vicmText.setText(String.format(getString(R.string.volt_from_to),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmList().get(rightThumbIndex))));
                    }
                });
            }
            vicmRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setVicmMin(ParametricsManager.getInstance().getVicmList().get(vicmRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setVicmMax(ParametricsManager.getInstance().getVicmList().get(vicmRangebar.getRightIndex()));
                        // VICM bounds are committed from the thumbs, then filter(0) and the count
                        // update.
                        productList = ParametricsManager.getInstance().filter(0);
                        updateResultCount();
                    }
                    return false;
                }
            });
            vicmMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmList().get(0))));
            vicmMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getVicmList().get(ParametricsManager.getInstance().getVicmList().size() -1))));
        }

        // ----------------------------
        // Power AMplifier
        // ----------------------------
        // PSRR
        if (psrrRangebar != null) {
            if (ParametricsManager.getInstance().getPsrrList().size() < 2) {
                psrrRangebar.setEnabled(false);
                // PSRR is shown in dB, with a fixed suffix for one value and a format resource for
                // a range.
                psrrText.setText(String.format("%s dB", Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrMin())));
            } else {
                psrrText.setText(String.format(getString(R.string.from_to_decibel),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrMax())));
                psrrRangebar.setTickCount(ParametricsManager.getInstance().getPsrrList().size());
                psrrRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getPsrrList().indexOf(ParametricsManager.getInstance().getPsrrMin()),
                        ParametricsManager.getInstance().getPsrrList().indexOf(ParametricsManager.getInstance().getPsrrMax()));
                psrrRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        psrrText.setText(String.format(getString(R.string.from_to_decibel),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrList().get(rightThumbIndex))));
                    }
                });
            }
            psrrRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setPsrrMin(ParametricsManager.getInstance().getPsrrList().get(psrrRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setPsrrMax(ParametricsManager.getInstance().getPsrrList().get(psrrRangebar.getRightIndex()));
                        // PSRR bounds are committed from the thumbs, then filter(0) and the count
                        // update.
                        productList = ParametricsManager.getInstance().filter(0);
                        updateResultCount();
                    }
                    return false;
                }
            });
            psrrMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrList().get(0))));
            psrrMax.setText(String.format(getString(R.string.parameter_max),  Utils.removeDecimalZeros(ParametricsManager.getInstance().getPsrrList().get(ParametricsManager.getInstance().getPsrrList().size() -1))));
        }

        // ----------------------------
        // Video Amplifier
        // ----------------------------
        // BW
        if (bwRangebar != null) {
            if (ParametricsManager.getInstance().getBwList().size() < 2) {
                bwRangebar.setEnabled(false);
                // Bandwidth reuses the MHz range format of the GBP section.
                bwText.setText(String.format("%s MHz", Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwMin())));
            } else {
                bwText.setText(String.format(getString(R.string.from_to_mega_hertz),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwMin()),
                        Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwMax())));
                bwRangebar.setTickCount(ParametricsManager.getInstance().getBwList().size());
                bwRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getBwList().indexOf(ParametricsManager.getInstance().getBwMin()),
                        ParametricsManager.getInstance().getBwList().indexOf(ParametricsManager.getInstance().getBwMax()));
                bwRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        bwText.setText(String.format(getString(R.string.from_to_mega_hertz),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwList().get(leftThumbIndex)),
                                Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwList().get(rightThumbIndex))));
                    }
                });
            }
            bwRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ParametricsManager.getInstance().setBwMin(ParametricsManager.getInstance().getBwList().get(bwRangebar.getLeftIndex()));
                        ParametricsManager.getInstance().setBwMax(ParametricsManager.getInstance().getBwList().get(bwRangebar.getRightIndex()));
                        // Bandwidth bounds are committed from the thumbs, then filter(0) and the
                        // count update.
                        productList = ParametricsManager.getInstance().filter(0);
                        updateResultCount();
                    }
                    return false;
                }
            });
            bwMin.setText(String.format(getString(R.string.parameter_min), Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwList().get(0))));
            bwMax.setText(String.format(getString(R.string.parameter_max), Utils.removeDecimalZeros(ParametricsManager.getInstance().getBwList().get(ParametricsManager.getInstance().getBwList().size() -1))));
        }

        // Inputs
        if(inputRecyclerview != null) {
            // Video amplifier inputs get their own adapter, with a different third argument.
            inputAdapter = new ProductFilterCheckAdapter(mContext, ParametricsManager.getInstance().getInputList(), 5);
            inputRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
            inputRecyclerview.setAdapter(inputAdapter);
        }

        // Nb Outputs
        if (nbOutputRangebar != null) {
            // The output count list holds Strings while the bounds are ints, so bounds are turned
            // into text to be shown and to be found in the list.
            if (ParametricsManager.getInstance().getNbOutputList().size() < 2) {
                nbOutputRangebar.setEnabled(false);
                nbOutputText.setText(String.valueOf(ParametricsManager.getInstance().getNbOutputMin()));
            } else {
                nbOutputText.setText(String.format(getString(R.string.from_to_string),
                        String.valueOf(ParametricsManager.getInstance().getNbOutputMin()),
                        String.valueOf(ParametricsManager.getInstance().getNbOutputMax())));
                nbOutputRangebar.setTickCount(ParametricsManager.getInstance().getNbOutputList().size());
                // indexOf matches by String equals, so a stored minimum of 2 is looked up as "2"
                // and must appear in exactly that form.
                nbOutputRangebar.setThumbIndices(
                        ParametricsManager.getInstance().getNbOutputList().indexOf(String.valueOf(ParametricsManager.getInstance().getNbOutputMin())),
                        ParametricsManager.getInstance().getNbOutputList().indexOf(String.valueOf(ParametricsManager.getInstance().getNbOutputMax())));
                nbOutputRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        nbOutputText.setText(String.format(getString(R.string.from_to_string), String.valueOf(ParametricsManager.getInstance().getNbOutputList().get(leftThumbIndex)),
                                String.valueOf(ParametricsManager.getInstance().getNbOutputList().get(rightThumbIndex))));
                    }
                });
            }
            nbOutputRangebar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // parseInt turns the chosen entries back into int bounds; an entry that is
                        // not a plain integer would throw NumberFormatException here.
                        ParametricsManager.getInstance().setNbOutputMin(Integer.parseInt(ParametricsManager.getInstance().getNbOutputList().get(nbOutputRangebar.getLeftIndex())));
                        ParametricsManager.getInstance().setNbOutputMax(Integer.parseInt(ParametricsManager.getInstance().getNbOutputList().get(nbOutputRangebar.getRightIndex())));
                        productList = ParametricsManager.getInstance().filter(0);
                        updateResultCount();
                    }
                    return false;
                }
            });
            // These labels use the list's String entries directly, with no decimal cleanup.
            nbOutputsMin.setText(String.format(getString(R.string.parameter_min), ParametricsManager.getInstance().getNbOutputList().get(0)));
            nbOutputsMax.setText(String.format(getString(R.string.parameter_max), ParametricsManager.getInstance().getNbOutputList().get(ParametricsManager.getInstance().getNbOutputList().size() -1)));
        }
    }
}
