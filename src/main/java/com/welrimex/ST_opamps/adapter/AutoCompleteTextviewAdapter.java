package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.activity.SearchPartNumberActivity;
import com.welrimex.ST_opamps.model.STProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapters is responsible of creating views for autocomplete list items.
 */
public class AutoCompleteTextviewAdapter
        extends ArrayAdapter<STProduct> {

    private Context mContext;
    private List<STProduct> mProductList;
    private List<STProduct> mProductListFull;
    private List<STProduct> mProductListSuggestion;

    public AutoCompleteTextviewAdapter(@NonNull Context context, @NonNull List<STProduct> productList) {
        super(context, 0, productList);
        mContext = context;
        // Copied, so clearing and refilling it on each filter pass never changes the caller's
        // list. getCount, getItem and getView read this copy, not the list handed to super.
        mProductList = new ArrayList<>(productList);
        // Unfiltered source that every filter pass scans. It is never cleared.
        mProductListFull = new ArrayList<>(productList);
        mProductListSuggestion = new ArrayList<>();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.autocomplete_textview_item, parent, false);

            holder = new ViewHolder();
            holder.partNumberTextView = view.findViewById(R.id.part_number_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // position indexes the filtered list mProductList, so it must match the count getCount
        // reported.
        holder.partNumberTextView.setText(mProductList.get(position).getPartNumber());
        final STProduct product = mProductList.get(position);
        // Views are recycled, so the listener is set again on every bind to capture the product
        // now at this position.
        holder.partNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // landscape_only is a resource flag. When it is set, a click does nothing unless
                // the context is a SearchPartNumberActivity.
                if (!mContext.getResources().getBoolean(R.bool.landscape_only)) {
                    // start product detail activity on top of SearchPartNumberActivity
                    Intent productDetailIntent = new Intent(mContext, ProductDetailActivity.class);
                    productDetailIntent.putExtra("productPartNumber", product.getPartNumber());
                    productDetailIntent.putExtra("productCategory", product.getCategory());
                    mContext.startActivity(productDetailIntent);
                } else {
                    // for landscape only devices, update the current activity fragment
                    if (mContext instanceof SearchPartNumberActivity) {
                        ((SearchPartNumberActivity) mContext).loadFragmentProductDetail(product, false);
                    }
                }
            }
        });
        return view;
    }

    // region Overrides
    @Override
    public int getCount() {
        return mProductList.size();
    }

    @Override
    public STProduct getItem(int position) {
        return mProductList.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Text placed in the field when a suggestion is picked.
                return ((STProduct) resultValue).getPartNumber();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    // Each pass fills a new list, so a list already handed to publishResults on
                    // the UI thread is never changed by a later pass.
                    List<STProduct> suggestions = new ArrayList<>();
                    for (STProduct product : mProductListFull) {
                        // Case-insensitive prefix match on the trimmed input. For example, " ts9"
                        // matches "TS912" but not "XTS9".
                        if (product.getPartNumber().toLowerCase().startsWith(constraint.toString().trim().toLowerCase())) {
                            suggestions.add(product);
                        }
                    }
                    mProductListSuggestion = suggestions;
                    FilterResults filterResults = new FilterResults();
                    // values is the same list object as mProductListSuggestion, not a copy.
                    // getSuggestionProductList returns the list of the last pass.
                    filterResults.values = mProductListSuggestion;
                    filterResults.count = mProductListSuggestion.size();
                    return filterResults;
                } else {
                    // A null constraint yields count 0. publishResults then restores the full list
                    // through its constraint == null branch.
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mProductList.clear();
                // A non-null constraint with no match leaves mProductList empty, so nothing is
                // shown.
                if (results != null && results.count > 0) {
                    for (Object object : (List<?>) results.values) {
                        if (object instanceof STProduct) {
                            mProductList.add((STProduct) object);
                        }
                    }
                } else if (constraint == null) {
                    /* Without a constraint, restore the full list and display it. */
                    mProductList.addAll(mProductListFull);
                }
                notifyDataSetChanged();

                if (mContext instanceof SearchPartNumberActivity) {
                    // update the search button text with the number of matches.
                    ((SearchPartNumberActivity) mContext).setButtonCountResult(mProductList.size());
                }
            }
        };
    }

    public List<STProduct> getSuggestionProductList(){
        return this.mProductListSuggestion;
    }
    // endregion Overrides

    // region Inner classes
    private static class ViewHolder {
        TextView partNumberTextView;
    }
    // endregion Inner classes
}
