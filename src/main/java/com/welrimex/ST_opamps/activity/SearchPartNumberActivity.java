/*
 * Part-number search screen with two modes chosen by the landscape_only resource. In phone mode it
 * searches the whole product list and shows results in MultipleProductListActivity. In landscape
 * mode a category spinner narrows the search, and results and product details appear as fragments
 * inside this activity. Products come from the GlobalDataManager singleton; if it is still
 * synchronising when the screen opens, search stays disabled until a download-finished broadcast
 * arrives while the activity is started and re-runs initUIWithData. The results button marks each
 * chosen product with its favourite state, stores that list in GlobalDataManager and opens the
 * results. In landscape the options menu is switched between list and detail menus, and its
 * actions go to whichever fragment is in the result container.
 */
package com.welrimex.ST_opamps.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.AutoCompleteTextviewAdapter;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.fragment.ProductDetailFragment;
import com.welrimex.ST_opamps.fragment.ProductListFragment;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchPartNumberActivity extends STBaseActivity implements View.OnClickListener{

    private MyBroadcastReceiver receiver;


    /**
     * Registered in onCreate and unregistered in onDestroy. It rebuilds the data UI only while
     * isActive is true, between onStart and onStop; a broadcast received while the activity is
     * stopped is dropped and not replayed.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{

        /**
         * Action the receiver filters on; the broadcast sender must use this exact string.
         */
        public static final String ACTION = "com.welrimex.ST_opaps.DOWNLOAD_FINISHED";

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isActive)
                initUIWithData();
        }
    }

    /**
     * Only set in landscape, in onCreateOptionsMenu; toggleOptionMenuItems clears it and inflates
     * into it again.
     */
    private Menu mMenu;
    //UI
    private Context mContext;
    /**
     * In phone mode it is built over the full global list in initUIWithData; in landscape it is
     * only created in the spinner's selection callback, over the selected category.
     */
    private AutoCompleteTextviewAdapter adapter;
    private Button seeResultButton;
    private AutoCompleteTextView partNumberAutoCompleteTextview;
    private Spinner productCategorySpinner;
    private FragmentManager fragmentManager;

    /**
     * Favourite item of the detail menu; it is given to ProductDetailFragment.handleFavorite and
     * tinted in toggleOptionMenuItems.
     */
    private MenuItem favoriteItem; //needed for changing Image

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(SearchPartNumberActivity.this);
        mContext = SearchPartNumberActivity.this;
        fragmentManager = getSupportFragmentManager();
        // loadFragmentProductDetail changes the title to a part number; when the back stack
        // empties again, the search title is restored.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(fragmentManager.getBackStackEntryCount()==0){
                    setTitle(getString(R.string.part_number_search));
                }
            }
        });
        receiver = new MyBroadcastReceiver();
        // Registration lasts for the activity's whole lifetime and is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(receiver, new IntentFilter(MyBroadcastReceiver.ACTION));

        initUI();
    }

    private void initUI(){
        setContentView(R.layout.activity_search_part_number);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.part_number_search));

        seeResultButton = (Button)findViewById(R.id.button_search_part_number);
        seeResultButton.setOnClickListener(this);

        // The spinner exists only in landscape; it is filled from the product_categories array,
        // and getProductTableSelected maps its positions to table names.
        if(getResources().getBoolean(R.bool.landscape_only)) {
            productCategorySpinner = (Spinner) findViewById(R.id.product_category_spinner);
            List<String> spinnerArray = Arrays.asList(getResources().getStringArray(R.array.product_categories));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            productCategorySpinner.setAdapter(spinnerArrayAdapter);
        }

        // While a sync is running, the button shows a count of 0 and is disabled; the receiver
        // calls initUIWithData later.
        if(!GlobalDataManager.getInstance().isSynchronizing()) {
            initUIWithData();
        }else{
            Toast.makeText(mContext, R.string.still_downloading_products_data, Toast.LENGTH_LONG).show();
            setButtonCountResult(0);
        }
    }

    private void initUIWithData(){
        // With no global list yet, the progress bar stays visible and the button shows 0,
        // disabled.
        if(GlobalDataManager.getInstance().getGlobalProductList() != null) {
            findViewById(R.id.search_part_number_progressbar).setVisibility(View.GONE);
            partNumberAutoCompleteTextview = (AutoCompleteTextView) findViewById(R.id.auto_complete_part_number_textview);
            if(!getResources().getBoolean(R.bool.landscape_only)) { //applies only in mobile layout
                // Phone mode counts the full list; for example, 250 products format the button
                // text with 250 and enable it.
                setButtonCountResult(GlobalDataManager.getInstance().getGlobalProductList().size());
                adapter = new AutoCompleteTextviewAdapter(mContext, GlobalDataManager.getInstance().getGlobalProductList());
            }
            partNumberAutoCompleteTextview.setAdapter(adapter);
            partNumberAutoCompleteTextview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    closeKeyboard();
                    // Returning true consumes every editor action, so the keyboard's action key
                    // only hides the keyboard and starts no search.
                    return true;
                }
            });


            if(getResources().getBoolean(R.bool.landscape_only)) {//APPLY ONLY FOR LANDSCAPE LAYOUT
                productCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Resets the search list to the full global list before the new category
                        // is read from it.
                        GlobalDataManager.getInstance().addProductsToSearchList(GlobalDataManager.getInstance().getGlobalProductList());//reinitialize the list
                        // Each category is a table of its own: a column choice applies to the
                        // table it was made on
                        PreferenceManager.getInstance(mContext).resetPreferences();
                        // Suggestions cover only the chosen category's products; for example,
                        // spinner position 1 selects "Comparator".
                        adapter = new AutoCompleteTextviewAdapter(mContext, GlobalDataManager.getInstance().getSearchedListForCategory(getProductTableSelected()));
                        partNumberAutoCompleteTextview.setAdapter(adapter);
                        partNumberAutoCompleteTextview.setText(null);
                        // Removes any result or detail fragments left from the previous category,
                        // so the container starts empty for the new one.
                        if(fragmentManager.getFragments()!=null){
                            for(Fragment fragment:fragmentManager.getFragments()){
                                if(fragment!=null){
                                    fragmentManager.beginTransaction().remove(fragment).commit();
                                }
                            }
                        }
                        setTitle(getString(R.string.part_number_search));
                        // The button count becomes the size of the chosen category's list; a
                        // category with no products disables the button.
                        setButtonCountResult(GlobalDataManager.getInstance().getSearchedListForCategory(getProductTableSelected()).size());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }else{
            setButtonCountResult(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //APPLY ONLY IN TABLET VERSION
        if(getResources().getBoolean(R.bool.landscape_only)) {
            mMenu = menu;
            getMenuInflater().inflate(R.menu.menu_product_list, mMenu);
            // Inside this branch landscape_only is true, so the filter item is always inflated but
            // hidden.
            mMenu.findItem(R.id.action_filter).setVisible(!getResources().getBoolean(R.bool.landscape_only));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment is only looked up in landscape; in phone mode it stays null, and only Home
        // has any effect.
        Fragment fragment = null;
        if(getResources().getBoolean(R.bool.landscape_only)) {
            fragment = fragmentManager.findFragmentById(R.id.fragment_product_search_result);
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                if(getResources().getBoolean(R.bool.landscape_only)) {
                    // In landscape, Home first leaves a detail view by popping the back stack once
                    // for each attached fragment and restoring the list menu; with no back stack a
                    // list fragment handles Home itself, and otherwise the activity finishes.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        for (Fragment backStackFragment : fragmentManager.getFragments()) {
                            fragmentManager.popBackStack();
                        }
                        toggleOptionMenuItems(true);
                    } else if (fragment != null && fragment instanceof ProductListFragment) {
                        ((ProductListFragment) fragment).handleHomeClick();
                    } else {
                        finish();
                    }
                }else{
                    finish();
                }
                break;
            case R.id.action_view_list:
                if(fragment != null && fragment instanceof ProductListFragment){
                    ((ProductListFragment) fragment).displayPopupColumnSelector();
                }
                break;
            case R.id.action_multiple_favorite:
                if(fragment != null && fragment instanceof ProductListFragment){
                    ((ProductListFragment) fragment).multipleFavorites();
                }
                break;
            case R.id.action_help:
                if(fragment != null && fragment instanceof ProductListFragment) {
                    ((ProductListFragment) fragment).displayPopupHelp();
                }
                break;
            case R.id.action_favorite:
                if(fragment != null && fragment instanceof ProductDetailFragment){
                    ((ProductDetailFragment) fragment).handleFavorite(favoriteItem);
                }
                break;
            case R.id.action_share:
                if(fragment != null && fragment instanceof ProductDetailFragment) {
                    ((ProductDetailFragment) fragment).actionShareProduct();
                }
                break;
            case R.id.action_compare:
                if(fragment != null && fragment instanceof ProductListFragment) {
                    ((ProductListFragment) fragment).handleActionCompare();
                }
                break;
            case R.id.action_cart:
                if(fragment != null && fragment instanceof ProductDetailFragment) {
                    ((ProductDetailFragment) fragment).actionSampleAndBuy();
                }
                break;
        }
        // Returns true for every item, so the superclass handler is never called.
        return true;
    }

    /**
     * The see_the_results format string takes the count; a count of 0 disables the button, and any
     * other count enables it.
     */
    public void setButtonCountResult(int count){
        seeResultButton.setText(String.format(getString(R.string.see_the_results), count));
        if(count == 0)
            seeResultButton.setEnabled(false);
        else
            seeResultButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_search_part_number){
            List<STProduct> filteredProductsList = new ArrayList<>();
            //Create a new list of STProduct to have the favorites updated
            List<STProduct> productSourceList = adapter.getSuggestionProductList() !=null && adapter.getSuggestionProductList().size()>0?adapter
                    .getSuggestionProductList():!getResources().getBoolean(R.bool.landscape_only)?GlobalDataManager.getInstance().getGlobalProductList() : GlobalDataManager.getInstance().getSearchedListForCategory(getProductTableSelected());//use fullList when nothing is set

            // One DAO is opened per click and closed after the loop.
            STFavoriteProductDAO favoriteProductDAO = new STFavoriteProductDAO(mContext);
            for(STProduct stProduct : productSourceList ) {
                // Sets the favourite flag on the product objects themselves, looked up by part
                // number, and then collects them into the new list.
                stProduct.setFavorite(favoriteProductDAO.isFavorite(stProduct.getPartNumber()));
                filteredProductsList.add(stProduct);
            }
            favoriteProductDAO.close();

            // The marked list becomes the search list before the results screen or fragment is
            // opened.
            GlobalDataManager.getInstance().addProductsToSearchList(filteredProductsList);
            if(!getResources().getBoolean(R.bool.landscape_only)){
                // Phone mode turns on multiple-tabs mode before starting the results activity.
                PreferenceManager.getInstance(mContext).setMultipleTabsMode(true);
                startActivity(new Intent(SearchPartNumberActivity.this, MultipleProductListActivity.class));
            }else{
                closeKeyboard();
                // Landscape replaces whatever is in the result container with a new list fragment
                // for the selected table.
                fragmentManager.beginTransaction().replace(R.id.fragment_product_search_result, ProductListFragment.newInstance(getProductTableSelected())).commit();
            }
        }
    }

    //TABLET VERSION
    public void loadFragmentProductDetail(STProduct stProduct, boolean addToBackStack){
        // The selected product must be stored before toggleOptionMenuItems, which reads it to tint
        // the favourite icon, and before the detail fragment is created.
        GlobalDataManager.getInstance().setSelectedRPN(stProduct);
        closeKeyboard();
        setTitle(stProduct.getPartNumber());
        //CHANGE OPTIONS MENU
        toggleOptionMenuItems(false);
        // add, not replace, keeps the list fragment under the detail. The entry goes on the back
        // stack only when the container already holds a fragment and the caller asks for it.
        FragmentTransaction ft = fragmentManager.beginTransaction().add(R.id.fragment_product_search_result, ProductDetailFragment.newInstance());
        if(fragmentManager.findFragmentById(R.id.fragment_product_search_result)!=null && addToBackStack){
            ft.addToBackStack("");
        }
        ft.commit();
    }

    private void toggleOptionMenuItems(boolean listMode){
        if(mMenu!=null){
            // Clearing before inflating keeps the old menu's items from staying next to the new
            // ones.
            mMenu.clear();
        }
        if(!listMode) {
            getMenuInflater().inflate(R.menu.menu_product_detail, mMenu);
            favoriteItem = mMenu.findItem(R.id.action_favorite);
            if (GlobalDataManager.getInstance().getSelectedRPN() != null) {
                STFavoriteProductDAO favoriteProductDAO = new STFavoriteProductDAO(mContext);
                if (favoriteProductDAO.isFavorite(GlobalDataManager.getInstance().getSelectedRPN().getPartNumber())) {
                    // mutate gives this icon its own drawable state, so the yellow tint does not
                    // reach other users of the same drawable.
                    favoriteItem.getIcon().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.yellow), PorterDuff.Mode.MULTIPLY);
                }
                favoriteProductDAO.close();
            }
        }else{
            getMenuInflater().inflate(R.menu.menu_product_list, mMenu);
        }
        // Called directly after re-inflating, so the prepare step runs on the new items.
        onPrepareOptionsMenu(mMenu);
    }

    /**
     * Maps the spinner position to a table name, with positions outside 0 to 4 falling back to
     * "OpAmp". It reads the spinner, which is only looked up in landscape.
     */
    public String getProductTableSelected(){
        switch(productCategorySpinner.getSelectedItemPosition()) {
            case 0:
                return "OpAmp";
            case 1:
                return "Comparator";
            case 2:
                return "CurrentSensing";
            case 3:
                return "PowerAmplifier";
            case 4:
                return "VideoAmplifier";
            default:
                return "OpAmp";
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void closeKeyboard(){
        View view = this.getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True between onStart and onStop; the broadcast receiver checks it before touching the UI.
     */
    private boolean isActive;
    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        // Column preferences are reset only when the activity is finishing, not on a plain stop
        // such as switching apps.
        if (isFinishing()) {
            PreferenceManager.getInstance(mContext).resetPreferences();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, any back stack entries still left are popped, once per
        // attached fragment.
        super.onBackPressed();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            for (Fragment backStackFragment : fragmentManager.getFragments()) {
                fragmentManager.popBackStack();
            }
        }
    }
}
