/*
 * Shows the details of one product in a fragment. The product is read once from the
 * GlobalDataManager singleton in onCreateView, and only when it is non-null does initUI look up
 * the views, fill them and attach this fragment as their click listener. The options menu and
 * onClick then act on that same product: they toggle its favorite state in STFavoriteProductDAO
 * and report it back as the activity result, open SampleAndBuyActivity, share it by e-mail, or
 * open the website or the datasheet. The description, features and parametrics sections collapse
 * and expand by detaching and reattaching their text views, while the CPN list leaves that to its
 * adapter.
 */
package com.welrimex.ST_opamps.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.SampleAndBuyActivity;
import com.welrimex.ST_opamps.activity.SearchPartNumberActivity;
import com.welrimex.ST_opamps.adapter.CpnListAdapter;
import com.welrimex.ST_opamps.database.STFavoriteProductDAO;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.Utils;

public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Extra key for the part number that handleFavorite puts on the result intent.
     */
    public static final String PRODUCT_PART_NUMBER = "productPartNumber";
    public static final String PRODUCT_CATEGORY = "productCategory";
    /**
     * Extra key for the boolean favorite flag on that same result intent, meant for the calling
     * activity together with the part number.
     */
    public static final String PRODUCT_FAVORITE = "productFavorite";

    /**
     * Host activity, captured in onCreateView and used for the DAO, toasts, colors, drawables and
     * intents, so nothing that uses it may run before onCreateView.
     */
    private Context mContext;

    /**
     * Selected product taken from GlobalDataManager. When it is null, initUI is skipped, every
     * view field stays null, no click listener is attached, and the menu actions return without
     * doing anything.
     */
    private STProduct product;
    private Menu mMenu;
    private MenuItem favoriteItem;

    private View mainView;

    private ImageView productImage;
    private TextView productTitleTextview;
    private TextView sampleAndBuyTextview;
    private ViewGroup datasheetLayout;
    private TextView unitPriceTextview;
    private TextView marketingStatusTextview;
    private ImageView marketingStatusImage;

    private ViewGroup descriptionLayout;
    private ViewGroup descriptionTitle;
    private TextView descriptionTextview;
    private ImageView descriptionArrow;

    private ViewGroup cpnLayout;
    private ViewGroup cpnTitle;
    private RecyclerView cpnRecyclerview;
    /**
     * Stays null when the product has no CPN list, which is why the CPN title click checks it
     * first.
     */
    private CpnListAdapter cpnListAdapter;
    private ImageView cpnArrow;

    private ViewGroup featuresLayout;
    private ViewGroup featuresTitle;
    private TextView featuresTextview;
    private ImageView featuresArrow;

    private ViewGroup parametricsLayout;
    private ViewGroup parametricsTitle;
    private TextView parametricsTextview;
    private ImageView parametricsArrow;

    private TextView linkToWebsite;

    /**
     * Return a ProductDetailFragment
     *
     * @return A new instance of fragment ProductDetailFragment.
     */
    public static ProductDetailFragment newInstance() {
        return new ProductDetailFragment();
    }

    public ProductDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        // The options menu callbacks are enabled for every host except SearchPartNumberActivity,
        // so in that host this fragment does not handle the cart, favorite and share actions.
        setHasOptionsMenu(!(mContext instanceof SearchPartNumberActivity));

        product = GlobalDataManager.getInstance().getSelectedRPN();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        if (product != null) {
            initUI();
        }

        return mainView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        // The menu is not inflated here; it is expected to already contain the favorite item. That
        // item's icon is tinted yellow if the part number is stored as a favorite, which is the
        // same look handleFavorite gives after adding it.
        favoriteItem = mMenu.findItem(R.id.action_favorite);
        if (product != null) {
            STFavoriteProductDAO database = new STFavoriteProductDAO(mContext);
            if (database.isFavorite(product.getPartNumber())) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same drawable resource; multiplying by yellow turns a white
                // icon yellow.
                favoriteItem.getIcon().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.yellow), PorterDuff.Mode.MULTIPLY);
            }
            // A DAO is opened for each call and closed right after the lookup.
            database.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, is reported as consumed because the method returns true
        // after the switch; the up/home button simply finishes the host activity.
        switch (item.getItemId()) {
            case R.id.action_cart: {
                actionSampleAndBuy();
                break;
            }
            case R.id.action_favorite: {
                handleFavorite(favoriteItem);
                break;
            }
            case R.id.action_share: {
                actionShareProduct();
                break;
            }
            case android.R.id.home: {
                getActivity().finish();
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * This method handle the favorite icon operations:
     * - highlighted or not the favorite icon
     * - insert or delete value in database func of product details
     *
     * @param item : the favorite item in the action bar menu
     */
    public void handleFavorite(MenuItem item) {
        if (product != null) {
            STFavoriteProductDAO database = new STFavoriteProductDAO(mContext);

            // The database check decides the branch, not the model flag. For example, a part not
            // yet stored is inserted, its icon turned yellow and its flag set true; pressing again
            // deletes it, multiplies the icon by white (leaving its original colors) and sets the
            // flag false.
            if (!database.isFavorite(product.getPartNumber())) {
                database.addValue(product);
                item.getIcon().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.yellow), PorterDuff.Mode.MULTIPLY);
                product.setFavorite(true);
                Toast.makeText(mContext, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
            } else {
                database.deleteValue(product);
                item.getIcon().mutate().setColorFilter(ContextCompat.getColor(mContext, android.R.color.white), PorterDuff.Mode.MULTIPLY);
                product.setFavorite(false);
                Toast.makeText(mContext, R.string.removed_from_favorite, Toast.LENGTH_SHORT).show();
            }

            database.close();

            // Set the result to pass the part number and favorite status to the calling activity
            Intent returnIntent = new Intent();
            returnIntent.putExtra(PRODUCT_PART_NUMBER, product.getPartNumber());
            returnIntent.putExtra(PRODUCT_FAVORITE, product.isFavorite());
            // setResult runs on every toggle and the last call wins, so after favorite then
            // unfavorite the host finishes with RESULT_OK and PRODUCT_FAVORITE set to false.
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    /**
     * This method handle Sample & Buy
     */
    public void actionSampleAndBuy() {
        if (product != null) {
            Intent intent = new Intent(mContext, SampleAndBuyActivity.class);
            intent.putExtra("PART_NUMBER", product.getPartNumber());
            startActivity(intent);
        }
    }

    /**
     * This method shares the product by e-mail if possible
     */
    public void actionShareProduct() {
        if (product != null) {
            // SENDTO with a mailto URI and an empty address limits the target apps to e-mail
            // clients and leaves the recipient for the user to fill in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, product.getPartNumber());

            Spanned emailContent;
            // On Android N and later, the two-argument fromHtml with legacy mode is used; it
            // parses the same way as the deprecated one-argument form in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailContent = Html.fromHtml(product.getShareContent(mContext, getString(R.string.st_url)),  Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                emailContent = Html.fromHtml(product.getShareContent(mContext, getString(R.string.st_url)));
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);

            // If starting the chooser throws ActivityNotFoundException, a toast reports that no
            // mail client is installed instead of the exception propagating.
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_by_email)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, getString(R.string.no_mail_client_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called only with a non-null product. Looks up every view and fills it from the product, and
     * registers this fragment as the click listener of the section titles, the sample-and-buy
     * button, the datasheet row and the website link.
     */
    private void initUI() {
        productImage = mainView.findViewById(R.id.product_image);
        // The image view must be looked up first because setProductImageForCategory writes to it.
        setProductImageForCategory(product.getCategory());
        productTitleTextview = mainView.findViewById(R.id.product_detail_title);

        productTitleTextview.setText(product.getGeneralDescription());
        sampleAndBuyTextview = mainView.findViewById(R.id.sample_and_buy_button);
        sampleAndBuyTextview.setOnClickListener(this);
        unitPriceTextview = mainView.findViewById(R.id.unit_price_textview);
        datasheetLayout = mainView.findViewById(R.id.datasheet_layout);
        datasheetLayout.setOnClickListener(this);
        marketingStatusTextview = mainView.findViewById(R.id.marketing_status_textview);
        marketingStatusTextview.setText(product.getMarketingStatus());
        marketingStatusImage = mainView.findViewById(R.id.marketing_status_image);
        marketingStatusImage.setImageDrawable(product.getImageDrawable(mContext));

        descriptionLayout = mainView.findViewById(R.id.description_layout);
        descriptionTitle = mainView.findViewById(R.id.description_layout_title);
        descriptionTitle.setOnClickListener(this);
        descriptionTextview = mainView.findViewById(R.id.description_textview);
        descriptionArrow = mainView.findViewById(R.id.description_minimize_arrow);

        cpnLayout = mainView.findViewById(R.id.cpn_layout);
        cpnTitle = mainView.findViewById(R.id.cpn_layout_title);
        cpnTitle.setOnClickListener(this);
        cpnRecyclerview = mainView.findViewById(R.id.cpn_recyclerview);
        cpnArrow = mainView.findViewById(R.id.cpn_minimize_arrow);

        featuresLayout = mainView.findViewById(R.id.features_layout);
        featuresTitle = mainView.findViewById(R.id.features_layout_title);
        featuresTitle.setOnClickListener(this);
        featuresTextview = mainView.findViewById(R.id.features_textview);
        featuresArrow = mainView.findViewById(R.id.features_minimize_arrow);

        parametricsLayout = mainView.findViewById(R.id.parametrics_layout);
        parametricsTitle = mainView.findViewById(R.id.parametrics_layout_title);
        parametricsTitle.setOnClickListener(this);
        parametricsTextview = mainView.findViewById(R.id.parametrics_textview);
        parametricsArrow = mainView.findViewById(R.id.parametrics_minimize_arrow);

        linkToWebsite = mainView.findViewById(R.id.link_to_website);
        linkToWebsite.setOnClickListener(this);

        // Init the TextViews
        if (product.getDescription() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionTextview.setText(Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                descriptionTextview.setText(Html.fromHtml(product.getDescription()));
            }
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        unitPriceTextview.setText(String.format(getString(R.string.unit_price_from), Utils.removeDecimalZeros(product.getUnitPrice())));

        // Parametrics have no null check here, and that section is always shown.
        parametricsTextview.setText(product.getParametrics(mContext));

        // Visibility depends on the raw key features, while the text comes from the formatted
        // version, joined with newlines.
        if (product.getKeyFeatures() != null) {
            featuresTextview.setText(product.getFormattedKeyFeatures(mContext, "\n"));
        } else {
            featuresLayout.setVisibility(View.GONE);
        }

        // Create the recyclerview with available CPN (bottom card)
        initCPNListview();
    }

    private void initCPNListview() {
        // Without CPN data the recycler view gets no layout manager or adapter and cpnListAdapter
        // stays null; the CPN section itself stays visible.
        if (product.getCpn() != null) {
            cpnRecyclerview.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            // Nested scrolling is turned off so the list moves with the surrounding page instead
            // of scrolling on its own.
            cpnRecyclerview.setNestedScrollingEnabled(false);
            cpnListAdapter = new CpnListAdapter(mContext, product.getCpn());
            cpnRecyclerview.setAdapter(cpnListAdapter);
        }
    }

    /**
     * Set product image according category.
     * If the category is not one of known ones, set the op amp image.
     *
     * @param category String containing the category of the product main image
     */
    private void setProductImageForCategory(String category) {
        // -1 marks an unknown category and falls through to the default branch of the second
        // switch.
        int index = -1;

        // Retrieve the index of the "category"
        switch (category) {
            case "OpAmp":
                index = 0;
                break;
            case "Comparator":
                index = 2;
                break;
            case "CurrentSensing":
                index = 3;
                break;
            case "PowerAmplifier":
                index = 4;
                break;
            case "VideoAmplifier":
                index = 5;
                break;
            default:
                break;
        }

        // Set the product image, the background color, and the imageview tint if needed according index
        switch (index) {
            case 0: {
                // Op amp
                productImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.amp_op));
                productImage.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sunflower_yellow));
                productImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                break;
            }
            case 2: {
                // Comparator
                productImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.comp));
                productImage.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sunflower_yellow));
                productImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                break;
            }
            case 3: {
                // Current sensing
                productImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.current_sensing));
                productImage.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_hot_pink));
                break;
            }
            case 4: {
                // Power amplifier
                productImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.amp_rapides));
                productImage.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_hot_pink));
                break;
            }
            case 5: {
                // Video amplifier
                productImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_high_speed_amps));
                productImage.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_hot_pink));
                break;
            }
            default: {
                // None of the previous ones (index == -1), assign the op amp image
                productImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.amp_op));
                productImage.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sunflower_yellow));
                productImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Collapsed state is not kept in a field: a section is collapsed exactly when its text
        // view has been detached from its layout, which getParent() reveals.
        switch(v.getId()) {
            case R.id.description_layout_title: {
                // For example, the first tap on an expanded section removes the text view and
                // turns the arrow to 90 degrees. The next tap appends the view back at the end of
                // the layout and turns the arrow to 180 degrees.
                if (descriptionTextview.getParent() != null) {
                    descriptionLayout.removeView(descriptionTextview);
                    descriptionArrow.animate().rotation(90).start();
                } else {
                    descriptionLayout.addView(descriptionTextview);
                    descriptionArrow.animate().rotation(180).start();
                }
                break;
            }
            case R.id.cpn_layout_title: {
                if (cpnListAdapter != null) {
                    // The adapter does the collapsing and reports the new state: a true result
                    // gets the same 90-degree arrow as a collapsed text section, and false gets
                    // the 180-degree one.
                    if (cpnListAdapter.handleMinimizeOrDeploy()) {
                        cpnArrow.animate().rotation(90).start();
                    } else {
                        cpnArrow.animate().rotation(180).start();
                    }
                }
                break;
            }
            case R.id.features_layout_title: {
                if (featuresTextview.getParent() != null) {
                    featuresLayout.removeView(featuresTextview);
                    featuresArrow.animate().rotation(90).start();
                } else {
                    featuresLayout.addView(featuresTextview);
                    featuresArrow.animate().rotation(180).start();
                }
                break;
            }
            case R.id.parametrics_layout_title: {
                if (parametricsTextview.getParent() != null) {
                    parametricsLayout.removeView(parametricsTextview);
                    parametricsArrow.animate().rotation(90).start();
                } else {
                    parametricsLayout.addView(parametricsTextview);
                    parametricsArrow.animate().rotation(180).start();
                }
                break;
            }
            case R.id.link_to_website: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.st_url)));
                startActivity(intent);
                break;
            }
            case R.id.sample_and_buy_button: {
                Intent intent = new Intent(mContext, SampleAndBuyActivity.class);
                // Builds the same intent as actionSampleAndBuy. No null check is needed here
                // because this listener is only attached when initUI ran with a product.
                intent.putExtra("PART_NUMBER", product.getPartNumber());
                startActivity(intent);
                break;
            }
            case R.id.datasheet_layout: {
                // Download and display are left to Utils, which receives the host context and the
                // whole product.
                Utils.downloadDatasheetIfNeededAndDisplay(mContext, product);
                break;
            }
            default: {
                // Nothing to do
            }
        }
    }
}
