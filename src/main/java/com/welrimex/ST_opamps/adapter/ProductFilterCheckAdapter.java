/*
 * Renders one parametric filter as a RecyclerView of checkboxes, one per string value, and keeps
 * the selection held in ParametricsManager in step with them. An integer adapter type from 1 to 5
 * chooses which selection set is read when binding and which add or remove call and which filter
 * variant run on a click. After each change it asks ProductFilterFragment, when one was found at
 * construction, to update its result count. In landscape_only layouts hosted by
 * ProductListActivity it also filters again and refreshes that activity's count. Check state lives
 * only in the singleton and is reapplied on every bind.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductFilterActivity;
import com.welrimex.ST_opamps.activity.ProductListActivity;
import com.welrimex.ST_opamps.fragment.ProductFilterFragment;
import com.welrimex.ST_opamps.manager.ParametricsManager;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterCheckAdapter extends RecyclerView.Adapter<ProductFilterCheckAdapter.ViewHolder> {

    private List<String> mElementsToDisplay;
    private Context mContext;
    /**
     * Selects the filter dimension, following the type list above isCheckedForType; a value
     * outside 1 to 5 binds every box unchecked and clicks change no selection.
     */
    private int mAdapterType;
    /**
     * Stays null unless the context is a ProductFilterActivity holding a fragment_product_filter
     * fragment at construction time; a null or different fragment skips the result-count update.
     */
    private Fragment mFragment;

    public ProductFilterCheckAdapter(Context context, List<String> elementsToDisplay, int adapterType) {
        mContext = context;
        mAdapterType = adapterType;
        mElementsToDisplay = elementsToDisplay;
        if (mContext instanceof ProductFilterActivity) {
            mFragment = ((ProductFilterActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.fragment_product_filter);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parametrics_search_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.checkbox.setText(mElementsToDisplay.get(position));
        // The checked state is recomputed from ParametricsManager on every bind, which also
        // overwrites any state the recycled CheckBox kept from its previous row.
        holder.checkbox.setChecked(isCheckedForType(mElementsToDisplay.get(position)));

        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
                // gives the new state: true means the value was just selected and is added.
                if (holder.checkbox.isChecked()) {
                    // The checkbox text, not the position, identifies the value, so the strings in
                    // mElementsToDisplay must equal the ones ParametricsManager stores for the
                    // contains checks to match.
                    handleCheckedForType(holder.checkbox.getText().toString());
                } else {
                    handleUncheckForType(holder.checkbox.getText().toString());
                }

                // This filter(0) runs after the type-specific filter already done by the handler,
                // and the count is refreshed on the list activity rather than on the fragment.
                if (mContext.getResources().getBoolean(R.bool.landscape_only) && mContext instanceof ProductListActivity) {
                    ParametricsManager.getInstance().filter(0);
                    ((ProductListActivity) mContext).refreshResultCount();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null element list is treated as empty instead of throwing.
        if (mElementsToDisplay == null) {
            return 0;
        }

        return mElementsToDisplay.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        ViewGroup layout;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.parametrics_item_layout);
            checkbox = itemView.findViewById(R.id.parametrics_search_checkbox);
        }
    }

    // Adapter types: 1 marketing status, 2 package, 3 channels, 4 output, 5 input
    private boolean isCheckedForType(String elementToDisplay) {
        boolean isChecked = false;

        switch (mAdapterType) {
            case 5:
                // Each case treats a null selection list in ParametricsManager as nothing checked,
                // and membership is tested with contains, so only an equal value counts as
                // checked.
                if (ParametricsManager.getInstance().getInputChecked() != null && ParametricsManager.getInstance().getInputChecked().contains(elementToDisplay)) {
                    isChecked = true;
                }
                break;
            case 4:
                if (ParametricsManager.getInstance().getOutputChecked() != null && ParametricsManager.getInstance().getOutputChecked().contains(elementToDisplay)) {
                    isChecked = true;
                }
                break;
            case 3:
                if (ParametricsManager.getInstance().getChannelsChecked() != null && ParametricsManager.getInstance().getChannelsChecked().contains(elementToDisplay)) {
                    isChecked = true;
                }
                break;
            case 2:
                if (ParametricsManager.getInstance().getPackagesChecked() != null && ParametricsManager.getInstance().getPackagesChecked().contains(elementToDisplay)) {
                    isChecked = true;
                }
                break;
            case 1:
                if (ParametricsManager.getInstance().getMarketingStatusChecked() != null && ParametricsManager.getInstance().getMarketingStatusChecked().contains(elementToDisplay)) {
                    isChecked = true;
                }
                break;
            default:
                break;
        }

        return isChecked;
    }

    /**
     * Adds the value to the selection set of the current type, then runs the filter again. Input
     * and output pass 0 to filter, while channels, packages and marketing status each pass their
     * own EXCLUDE constant. The fragment's count is updated after the switch for every type,
     * including unknown ones.
     */
    private void handleCheckedForType(String elementToFilter) {
        switch (mAdapterType) {
            case 5:
                ParametricsManager.getInstance().addInput(elementToFilter);
                ParametricsManager.getInstance().filter(0);
                break;
            case 4:
                ParametricsManager.getInstance().addOutput(elementToFilter);
                ParametricsManager.getInstance().filter(0);
                break;
            case 3:
                ParametricsManager.getInstance().addChannel(elementToFilter);
                ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_CHANNEL);
                break;
            case 2:
                ParametricsManager.getInstance().addPackage(elementToFilter);
                ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_PACKAGES);
                break;
            case 1:
                ParametricsManager.getInstance().addMarketingStatus(elementToFilter);
                ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_MARKETING_STATUS);
                break;
            default:
                break;
        }
        if (mFragment instanceof ProductFilterFragment) {
            ((ProductFilterFragment) mFragment).updateResultCount();
        }
    }

    /**
     * Same as handleCheckedForType but with the remove calls. The filter argument for each type is
     * the same, so checking and then unchecking a value runs the same filter variant both times.
     */
    private void handleUncheckForType(String elementToFilter) {
        switch (mAdapterType) {
            case 5:
                ParametricsManager.getInstance().removeInput(elementToFilter);
                ParametricsManager.getInstance().filter(0);
                break;
            case 4:
                ParametricsManager.getInstance().removeOutput(elementToFilter);
                ParametricsManager.getInstance().filter(0);
                break;
            case 3:
                ParametricsManager.getInstance().removeChannel(elementToFilter);
                ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_CHANNEL);
                break;
            case 2:
                ParametricsManager.getInstance().removePackage(elementToFilter);
                ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_PACKAGES);
                break;
            case 1:
                ParametricsManager.getInstance().removeMarketingStatus(elementToFilter);
                ParametricsManager.getInstance().filter(ParametricsManager.EXCLUDE_MARKETING_STATUS);
                break;
            default:
                break;
        }
        if (mFragment instanceof ProductFilterFragment) {
            ((ProductFilterFragment) mFragment).updateResultCount();
        }
    }

    private String getElementAccordingToAdapterType(STProduct product) {
        String element = "error";

        switch (mAdapterType) {
            case 1:
                element = product.getPartNumber();
                break;
        }

        return element;
    }

    private List<String> generateElementsToDisplayList() {
        List<String> result = new ArrayList<>();
        switch (mAdapterType) {
            case 1:
                for (STProduct one : PreferenceManager.getInstance(mContext).getFullDisplayedProductList()) {
                    if (!result.contains(one.getMarketingStatus())) {
                        result.add(one.getMarketingStatus());
                    }
                }
                break;
            default:
                result.add("not implemented yet");
                break;
        }
        return result;
    }
}
