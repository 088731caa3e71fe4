/*
 * Shows a scrollable, fixed-header table of products for one category and lets the user open,
 * compare, favorite, filter and zoom them. onCreateView picks the category and data source: a
 * comparator list saved in preferences, a search result held in GlobalDataManager, or otherwise a
 * live Firebase table listener. Headers are built before the adapter so the adapter receives the
 * full header list, and later refreshes mutate productList in place and only notify the adapter. A
 * long press enters a selection mode that swaps the options menu and collects products for the
 * compare and multiple-favorite actions. The Firebase listener is gated by isActive between
 * onStart and onStop, replays a snapshot held while stopped, and is removed in onDestroyView.
 */
package com.welrimex.ST_opamps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.activity.ProductFilterActivity;
import com.welrimex.ST_opamps.activity.ProductListActivity;
import com.welrimex.ST_opamps.activity.SearchPartNumberActivity;
import com.welrimex.ST_opamps.adapter.ColumnSelectorAdapter;
import com.welrimex.ST_opamps.adapter.ProductTableAdapter;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.ParametricsManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProductListFragment extends Fragment
{

    /**
     * Preference key marking that the help popup was already shown once, so onCreateView shows it
     * only on the first run.
     */
    private final String DISPLAYED_HELP = "displayedHelp";
    /**
     * Argument key for the product table id; newInstance stores the category id under it.
     */
    public static final String LOAD_PRODUCT_LIST = "productCategoryList";
    /**
     * Argument key for the search-mode flag; newInstance always stores true under it.
     */
    public static final String LOAD_SEARCH_LIST = "searchList";

    private Context mContext;

    private Menu mMenu;
    private TableFixHeaders productListTable;
    private ProductTableAdapter productTableAdapter;
    private ViewGroup progressBar;
    private String selectedProductTable;
    private List<STProduct> productList;
    /**
     * True when onCreateView found a non-empty comparator list in preferences; it selects the
     * comparator branch of initListData and hides menu items.
     */
    private boolean isComparator;
    /**
     * When true, the Firebase branch keeps only products marked favorite and does not report the
     * total result count to the activity.
     */
    private boolean inFavorites;
    /**
     * Set in onStart and cleared in onStop; onDataChange checks it before touching the UI.
     */
    private boolean isActive;
    private boolean isSearchMode;

    /**
     * Passed to every ProductTableAdapter built here; it is set to this fragment only when
     * arguments are present, and otherwise stays null.
     */
    private Fragment currentFragment;
    /**
     * Built by getListHeaderData and handed to the adapter by reference, so it must be filled
     * before initListData creates an adapter.
     */
    private List<String> headerList = new ArrayList<>();

    private ColumnSelectorAdapter columnSelectorAdapter;
    /**
     * Current state of the select/unselect-all toggle in the column popup; it starts true and
     * flips on each press.
     */
    private boolean checkAll = true;
    /**
     * View over headerList without its first header, shown in the column selector popup.
     */
    private List<String> columnFilterList;
    private View mainView;
    /**
     * Request codes that let onActivityResult tell a filter result from a product-detail result.
     */
    private final int REQUEST_FILTER = 1000;
    private final int REQUEST_FAVORITE = 2000;
    /**
     * Products picked in selection mode; it is null outside that mode and is created on the long
     * press that opens it.
     */
    private List<STProduct> selectedProductList;
    private boolean isInSelectionMode;
    /**
     * The table's listener, added with the view and removed with it, and the last snapshot it got
     * while the fragment was stopped, which onStart shows.
     */
    private ValueEventListener productTableListener;
    private DataSnapshot stoppedSnapshot;

    public ProductListFragment() {
    }

    /**
     * Builds a fragment in search mode for one category. The Bundle always carries the search flag
     * as true, so onCreateView also marks it as in-favorites and takes the search-list branch.
     */
    public static ProductListFragment newInstance(String productTableId) {
        ProductListFragment productListFragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOAD_SEARCH_LIST, true);
        args.putString(LOAD_PRODUCT_LIST, productTableId);
        productListFragment.setArguments(args);
        return productListFragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_product_list, container, false);
        // The Context is cached here because all later preference, dialog and database calls use
        // mContext rather than asking the fragment again.
        mContext = getContext();
        setHasOptionsMenu(true);
        if( getArguments() != null )
        {
            // Arguments exist only when the fragment was made by newInstance; without them the
            // category comes from the table last saved in preferences.
            selectedProductTable = getArguments().getString(LOAD_PRODUCT_LIST);
            isSearchMode = getArguments().getBoolean(LOAD_SEARCH_LIST);
            currentFragment = this;
            inFavorites = true;
        }
        else
        {
            selectedProductTable = PreferenceManager.getInstance(mContext).getSelectedProductTable();
        }

        // A non-empty saved comparator list turns this fragment into a comparator view, and any
        // non-null list here also stops initListData from attaching a Firebase listener.
        productList = PreferenceManager.getInstance(mContext).getComparatorProductList();
        isComparator = productList != null && productList.size() > 0;

        // initUI must run before the help check so the table and progress bar are in place when
        // the popup appears.
        initUI();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);

        // The flag is written right after the popup is shown, so the help appears once per install
        // of these preferences and afterwards only from the help menu item.
        if( !sharedPreferences.getBoolean(DISPLAYED_HELP, false) )
        {
            displayPopupHelp();
            sharedPreferences.edit().putBoolean(DISPLAYED_HELP, true).apply();
        }
        return mainView;
    }

    private void initUI()
    {
        progressBar = mainView.findViewById(R.id.progressresults);
        // The progress bar stays visible until one of the initListData branches, or onDataChange
        // or onCancelled, hides it.
        progressBar.setVisibility(View.VISIBLE);

        // header data first
        getListHeaderData();
        // table of products setup
        productListTable = mainView.findViewById(R.id.table);
        // list data
        initListData();
    }

    /**
     * Chooses one data source in priority order. A live Firebase table is used when a category is
     * known, no comparator list was loaded and this is not search mode. Otherwise the saved
     * comparator list is used, and then the search result for the category.
     */
    private void initListData()
    {
        if( selectedProductTable != null && productList == null && !isSearchMode )
        {
            // read from firebase database
            productTableListener = STFirebaseDatabase.getInstance(mContext).getReferenceForTable(selectedProductTable).addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot )
                {
                    // While the fragment is stopped the snapshot is kept for onStart and the list
                    // is left as it is.
                    if( !isActive )
                    {
                        stoppedSnapshot = dataSnapshot;
                        return;
                    }
                    // The list is cleared in place rather than replaced after the first snapshot,
                    // because the adapter built below keeps this same list object, and
                    // notifyDataSetChanged alone must show the new rows.
                    if( productList == null )
                    {
                        productList = new ArrayList<>();
                    }
                    else
                    {
                        productList.clear();
                    }

                    if( dataSnapshot != null && isActive )
                    {
                        // count total results only in full list
                        if( !inFavorites ) ((ProductListActivity) getActivity()).displayResultCount(dataSnapshot.getChildrenCount());

                        if( selectedProductTable != null )
                        {
                            // One DAO is opened for the whole loop and closed after it, so each
                            // product's favorite flag costs a lookup but not a new connection.
                            STFavoriteProductDAO dao = new STFavoriteProductDAO(mContext);
                            for( DataSnapshot snapshot : dataSnapshot.getChildren() )
                            {
                                STProduct newProduct = STFirebaseDatabase.getInstance(mContext).buildProductObject(snapshot, selectedProductTable);
                                boolean isFavorite = dao.isFavorite(newProduct.getPartNumber());
                                newProduct.setFavorite(isFavorite);
                                // Each product gets its favorite flag. In favorites mode a
                                // non-favorite is skipped, so for example five children with two
                                // favorites leave two rows.
                                if( !inFavorites || isFavorite ) productList.add(newProduct);
                            }
                            dao.close();
                            // sort list
                            Collections.sort(productList);
                            // The sorted full list is published to preferences before the
                            // landscape filter panel reloads, so loadFilters can work from the
                            // latest data.
                            PreferenceManager.getInstance(mContext).setFullDisplayedProductList(productList);

                            // reload filters in landscape
                            if( getResources().getBoolean(R.bool.landscape_only) && mContext instanceof ProductListActivity ) ((ProductListActivity) mContext).loadFilters();

                            // The adapter is created only on the first snapshot; later snapshots
                            // reuse it because productList was refilled in place.
                            if( productTableAdapter == null )
                            {
                                productTableAdapter = new ProductTableAdapter(getActivity(), headerList, productList, PreferenceManager.getInstance(mContext).getFilterColumns(), currentFragment);
                                productListTable.setAdapter(productTableAdapter);
                            }
                            else
                            {
                                productTableAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Hidden on every delivered snapshot, including the case where the category is
                    // null and no rows were built.
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onCancelled( DatabaseError databaseError )
                {
                    // On a failed read the list stays as it was and the spinner is hidden, so the
                    // portrait filter action becomes available again.
                    Log.e("DatabaseError", databaseError.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        else if( isComparator )
        {
            // The comparator list from preferences is shown as is, without sorting, and the
            // activity is given its size as the result count.
            productTableAdapter = new ProductTableAdapter(getActivity(), headerList, productList, PreferenceManager.getInstance(mContext).getFilterColumns(), currentFragment);
            productListTable.setAdapter(productTableAdapter);
            ((ProductListActivity) mContext).setResultCountToDisplay(productList.size());
            progressBar.setVisibility(View.GONE);
        }
        else if( isSearchMode )
        {
            // The search result for the category is sorted in place before the adapter takes it.
            productList = GlobalDataManager.getInstance().getSearchedListForCategory(selectedProductTable);
            Collections.sort(productList);
            productTableAdapter = new ProductTableAdapter(getActivity(), headerList, productList, PreferenceManager.getInstance(mContext).getFilterColumns(), currentFragment);
            productListTable.setAdapter(productTableAdapter);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        mMenu = menu;
        // The menu is kept so updateOptionsMenu can later clear and re-inflate it when selection
        // mode opens or closes.
        hideMenuItemsIfIsComparator(false);
    }

    /**
     * In comparator or multi-tab mode the help item is always hidden. The filter item is hidden
     * only outside selection mode, because the selection menu is inflated in its place.
     */
    private void hideMenuItemsIfIsComparator( boolean isInSelectionMode )
    {
        if( isComparator || PreferenceManager.getInstance(mContext).isMultiTabsMode() )
        {
            // display help invisible in comparator or multitabs mode
            if( mMenu.findItem(R.id.action_help) != null ) mMenu.findItem(R.id.action_help).setVisible(false);
            // hide filter outside selection mode
            if( !isInSelectionMode ) mMenu.findItem(R.id.action_filter).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Every item, including unknown ones, is reported as handled by the return of true below.
        switch( item.getItemId() )
        {
            case R.id.action_zoom:
            {
                displayPopupZoom();
                break;
            }
            // change column view
            case R.id.action_view_list:
            {
                displayPopupColumnSelector();
                break;
            }
            case R.id.action_help:
            {
                displayPopupHelp();
                break;
            }
            case R.id.action_filter:
            {
                // in portrait : launch filter activity
                if( !getResources().getBoolean(R.bool.landscape_only) )
                {
                    // The filter screen opens only once loading has finished, which is when the
                    // progress bar is no longer shown.
                    if( progressBar == null || !progressBar.isShown() )
                    {
                        Intent filterIntent = new Intent(mContext, ProductFilterActivity.class);
                        startActivityForResult(filterIntent, REQUEST_FILTER);
                    }
                }
                else // in landscape : toggle filter fragment
                {
                    if( mContext instanceof ProductListActivity ) ((ProductListActivity) mContext).toggleProductFilterFragment();
                }
                break;
            }
            case android.R.id.home:
            {
                handleHomeClick();
                break;
            }
            case R.id.action_compare:
            {
                handleActionCompare();
                break;
            }
            case R.id.action_multiple_favorite:
            {
                multipleFavorites();
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Requires selection mode, since selectedProductList is only created by handleLongClick. With
     * two or more products it saves them as the comparator list and opens a new
     * ProductListActivity, whose fragment reads that list back in onCreateView; with one product
     * it shows a toast.
     */
    public void handleActionCompare()
    {
        if( selectedProductList.size() > 1 )
        {
            // save comparator list
            PreferenceManager.getInstance(mContext).setComparatorProductList(selectedProductList);
            Intent intentComparator = new Intent(mContext, ProductListActivity.class);

            String activityTitle = "";
            if( mContext instanceof ProductListActivity ) activityTitle = ((ProductListActivity) mContext).getCategoryTitle();
            intentComparator.putExtra("activityTitle", activityTitle);

            // refresh product table selected if starting from SearchPartNumber or from a tab
            if( mContext instanceof SearchPartNumberActivity )
                PreferenceManager.getInstance(mContext).setSelectedProductTable(((SearchPartNumberActivity) mContext).getProductTableSelected());
            else
                PreferenceManager.getInstance(mContext).setSelectedProductTable(selectedProductTable);

            mContext.startActivity(intentComparator);
        }
        else
        {
            Toast.makeText(mContext, R.string.choose_at_least_two_rpn, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The home button first closes selection mode if it is open; only outside that mode does it
     * finish the activity.
     */
    public void handleHomeClick()
    {
        if( !isInSelectionMode ) // is NOT in CAB selection mode
        {
            // close current activity
            getActivity().finish();
        }
        else
        {
            // close CAB
            isInSelectionMode = false;
            // reset ui to default
            selectedProductList = null;
            // The adapter is refreshed after the selection is dropped, so isSelected returns false
            // and highlighted rows return to normal.
            productTableAdapter.notifyDataSetChanged();
            // reset options menu
            updateOptionsMenu(isInSelectionMode);
        }
    }

    /**
     * Applies the favorite change to every selected product, then reloads the favorite flags of
     * productList from the DAO before the table is redrawn.
     */
    public void multipleFavorites()
    {
        STFavoriteProductDAO favoriteProductDAO = new STFavoriteProductDAO(mContext);
        favoriteProductDAO.handleMultipleFavorite(selectedProductList);
        productList = favoriteProductDAO.initFavoriteList(productList);
        favoriteProductDAO.close();
        productTableAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the column headers as common first headers, then category headers, then common end
     * headers. An unknown category gets the common first headers a second time in the middle.
     */
    private void getListHeaderData()
    {
        if( selectedProductTable != null )
        {
            headerList.clear();
            // first list of headers common to all categories
            headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.product_common_headers_first)));
            // second list specific to category
            switch( selectedProductTable )
            {
                case "OpAmp":
                {
                    headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.operational_amplifier_headers)));
                    break;
                }
                case "Comparator":
                {
                    headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.comparator_headers)));
                    break;
                }
                case "CurrentSensing":
                {
                    headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.current_sensing_headers)));
                    break;
                }
                case "PowerAmplifier":
                {
                    headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.power_amplifier_headers)));
                    break;
                }
                case "VideoAmplifier":
                {
                    headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.video_amplifier_headers)));
                    break;
                }
                default:
                {
                    headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.product_common_headers_first)));
                    break;
                }
            }
            // third list of headers common to all categories
            headerList.addAll(Arrays.asList(getResources().getStringArray(R.array.product_common_headers_end)));

            // sub header list for column filter popup
            columnFilterList = headerList.subList(1, headerList.size());
        }
    }

    /**
     * The row index is used directly into productList, so it must match the adapter's row order
     * for the same list.
     */
    public void handleClick( int row )
    {
        if( !isInSelectionMode )
        {
            // in landscape search mode : load product detail fragment
            if( mContext instanceof SearchPartNumberActivity && getResources().getBoolean(R.bool.landscape_only) )
            {
                ((SearchPartNumberActivity) mContext).loadFragmentProductDetail(productList.get(row), true);
            }
            else // open product detail activity
            {
                Intent intentDetail = new Intent(mContext, ProductDetailActivity.class);
                intentDetail.putExtra("productPartNumber", productList.get(row).getPartNumber());
                intentDetail.putExtra("productCategory", selectedProductTable);
                startActivityForResult(intentDetail, REQUEST_FAVORITE);
            }
        }
        else
        {
            // In selection mode a tap toggles the product in or out of the selection, using
            // STProduct equality. Removing the last product closes selection mode and restores the
            // normal menu.
            if( !selectedProductList.contains(productList.get(row)) ) // On ajoute dans la liste des produits
            {
                selectedProductList.add(productList.get(row));
            }
            else // On retire dans la liste des produits
            {
                selectedProductList.remove(productList.get(row));
                if( selectedProductList.size() == 0 )
                {
                    // On ferme le CAB
                    isInSelectionMode = false;
                    updateOptionsMenu(isInSelectionMode);
                }
            }
        }
    }

    /**
     * A long press only opens selection mode with the pressed row as its first product; while the
     * mode is open it does nothing, and taps handle further selection.
     */
    public void handleLongClick( int row )
    {
        if( !isInSelectionMode )
        {
            isInSelectionMode = true;
            updateOptionsMenu(isInSelectionMode);

            // Open CAB
            selectedProductList = new ArrayList<>();
            selectedProductList.add(productList.get(row));
        }
    }

    public boolean isSelected( STProduct product )
    {
        // Null-safe, so the adapter may call it both inside and outside selection mode.
        return selectedProductList != null && selectedProductList.size() > 0 && selectedProductList.contains(product);
    }

    /**
     * Rebuilds the menu in a fixed order: clear it, inflate the selection or normal menu, apply
     * the comparator and multi-tab hiding, then run onPrepareOptionsMenu on the new items. Without
     * a menu from onCreateOptionsMenu it does nothing.
     */
    public void updateOptionsMenu( boolean isInSelectionMode )
    {
        if( mMenu != null )
        {
            mMenu.clear();
            if( isInSelectionMode )
            {
                // On ouvre le CAB
                getActivity().getMenuInflater().inflate(R.menu.menu_product_list_selector, mMenu);
            }
            else
            {
                getActivity().getMenuInflater().inflate(R.menu.menu_product_list, mMenu);
            }
            hideMenuItemsIfIsComparator(isInSelectionMode);
            onPrepareOptionsMenu(mMenu);
        }
    }

    /**
     * Shows a checkbox list of every column except the first, against the saved column choices.
     * Only the positive button saves them through PreferenceManager and redraws the table.
     */
    public void displayPopupColumnSelector()
    {
        if( headerList != null && headerList.size() > 0 )
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.popup_column_selector, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.column_selector));
            builder.setView(view);

            final ListView columnSelectorListview = view.findViewById(R.id.columnSelectorListview);
            columnSelectorAdapter = new ColumnSelectorAdapter(mContext, columnFilterList, checkAll, PreferenceManager.getInstance(mContext).getFilterColumns());
            columnSelectorListview.setAdapter(columnSelectorAdapter);

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int whichButton )
                {
                    // refresh
                    PreferenceManager.getInstance(mContext).saveFilterColumns();
                    // notify dataset change
                    if( productTableAdapter != null ) productTableAdapter.notifyDataSetChanged();
                }
            });

            // A null listener here would let the button close the dialog, so the real handler is
            // attached in onShow, after the button exists.
            builder.setNegativeButton(R.string.select_unselect_all, null);

            final AlertDialog columnSelectorPopup = builder.create();
            columnSelectorPopup.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow( DialogInterface dialog )
                {
                    columnSelectorPopup.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View view )
                        {
                            // Each press flips checkAll, applies it to every column in
                            // preferences, and rebuilds the list adapter with no saved columns, so
                            // all boxes follow the new state. Because this listener replaces the
                            // dialog's own handler, the dialog stays open.
                            checkAll = !checkAll;
                            PreferenceManager.getInstance(mContext).selectOrUnselectAll(checkAll);
                            columnSelectorAdapter = new ColumnSelectorAdapter(mContext, columnFilterList, checkAll, null);
                            columnSelectorListview.setAdapter(columnSelectorAdapter);
                        }
                    });
                }
            });
            columnSelectorPopup.show();
        }
    }

    public void displayPopupHelp()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        builder.setTitle(R.string.informations);
        builder.setPositiveButton(android.R.string.yes, null);
        builder.create().show();
    }

    /**
     * Needs an adapter, so zoom does nothing until the table has been built.
     */
    public void displayPopupZoom()
    {
        if( mContext != null && productTableAdapter != null )
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.context_font_size_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(view);

            final TextView zoomScaleTextview = view.findViewById(R.id.textview_zoom_scale_percent);
            // The label shows the adapter's current scale as a percentage, and each zoom button
            // updates it after changing the scale.
            zoomScaleTextview.setText(Utils.getZoomPercentForScale(mContext, productTableAdapter.getZoom()));

            view.findViewById(R.id.button_zoom_in).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    productTableAdapter.zoomIn();
                    zoomScaleTextview.setText(Utils.getZoomPercentForScale(mContext, productTableAdapter.getZoom()));
                }
            });

            view.findViewById(R.id.button_zoom_out).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    productTableAdapter.zoomOut();
                    zoomScaleTextview.setText(Utils.getZoomPercentForScale(mContext, productTableAdapter.getZoom()));
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // isActive gates Firebase callbacks to the span between onStart and onStop; a snapshot
        // that came in between is shown now.
        isActive = true;
        // A snapshot held while stopped is fed back through the same listener, so the normal
        // refresh path runs once the fragment is active. It is cleared afterwards so it is not
        // applied twice.
        if( stoppedSnapshot != null )
        {
            productTableListener.onDataChange(stoppedSnapshot);
            stoppedSnapshot = null;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The listener is removed from the reference for the same table it was added to. It is
        // null in the comparator and search branches, where no listener was added.
        if( productTableListener != null ) STFirebaseDatabase.getInstance(mContext).getReferenceForTable(selectedProductTable).removeEventListener(productTableListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws on every resume, so favorite flags and column choices changed in other screens
        // appear.
        if( productTableAdapter != null ) productTableAdapter.notifyDataSetChanged();
    }

    @Override public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Results other than RESULT_OK are ignored for both request codes.
        if( resultCode == Activity.RESULT_OK )
        {
            if( requestCode == REQUEST_FILTER )
            {
                // refresh filter results
                refreshListWithFilteredResults();
            }
            // The detail screen returns the part number and its new favorite state, which are
            // applied to the matching row without reloading the list.
            if( requestCode == REQUEST_FAVORITE && data != null )
            {
                String correspondingProductPartNumber = data.getStringExtra("productPartNumber");
                boolean correspondingProductIsFavorite = data.getBooleanExtra("productFavorite", false);
                handleFavoriteChange(correspondingProductPartNumber, correspondingProductIsFavorite);
            }
        }
    }

    /**
     * Replaces the contents of productList in place with the filter result, so the adapter that
     * holds this list sees the change. An empty or missing filter result leaves the table and the
     * count unchanged.
     */
    public void refreshListWithFilteredResults()
    {
        if( ParametricsManager.getInstance().getFilteredList() != null && ParametricsManager.getInstance().getFilteredList().size() > 0 )
        {
            productList.clear();
            productList.addAll(ParametricsManager.getInstance().getFilteredList());
            productTableAdapter.notifyDataSetChanged();
            // refresh result count
            ((ProductListActivity) getActivity()).displayResultCount(productList.size());
        }
    }

    private void handleFavoriteChange(String correspondingProductPartNumber, boolean correspondingProductIsFavorite )
    {
        // A null or empty part number is ignored. Otherwise only the first product with that part
        // number is updated.
        if( correspondingProductPartNumber == null || correspondingProductPartNumber.length() <= 0 ) return;

        for( STProduct product : productList )
        {
            if( correspondingProductPartNumber.equals(product.getPartNumber()) )
            {
                product.setFavorite(correspondingProductIsFavorite);
                break;
            }
        }
        if( productTableAdapter != null ) productTableAdapter.notifyDataSetChanged();
        return;
    }
}
