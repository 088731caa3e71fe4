/*
 * Lists region names, each with a checkbox whose state is kept in shared preferences under the key
 * Utils.getFullRegionCode(name). Binding reads the stored value, which defaults to checked only
 * for "Europe & Middle East, Africa". Tapping a row flips the checkbox and writes the new value
 * back under the same key.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.utils.Utils;

import java.util.List;

/**
 * Adapter used to handle display and selection of regions
 */
public class RegionSettingsAdapter extends RecyclerView.Adapter<RegionSettingsAdapter.ViewHolder> {

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private List<String> mRegionList;

    public RegionSettingsAdapter(Context context, List<String> regionList) {
        mContext = context;
        mRegionList = regionList;
        mSharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
    }

    /**
     * @return ViewHolder containing item to display for current position in recyclerview
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_region_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Update holder name and checkbox state, and toggle the stored state on click
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String regionName = mRegionList.get(position);

        holder.regionName.setText(regionName);
        // The value is read on every bind, so a recycled holder shows the stored state rather than
        // the previous row's. When no key is stored, the default is true only for that one region
        // name.
        holder.regionCheckbox.setChecked(mSharedPreferences.getBoolean(Utils.getFullRegionCode(regionName), regionName.equals("Europe & Middle East, Africa")));

        holder.regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped first, and its new state is what gets stored. apply
                // updates the in-memory preferences at once, while the write to disk may finish
                // later.
                holder.regionCheckbox.setChecked(!holder.regionCheckbox.isChecked());
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean(Utils.getFullRegionCode(regionName), holder.regionCheckbox.isChecked());
                editor.apply();
            }
        });

    }


    /**
     * @return Size of region list
     */
    @Override
    public int getItemCount() {
        return mRegionList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewGroup regionLayout;
        TextView regionName;
        CheckBox regionCheckbox;

        /**
         * Looks up the row layout, name and checkbox once per created holder; onBindViewHolder
         * then only updates them.
         */
        ViewHolder(View view) {
            super(view);
            regionLayout = (ViewGroup) view.findViewById(R.id.region_item_layout);
            regionName = (TextView) view.findViewById(R.id.region_item_name);
            regionCheckbox = (CheckBox) view.findViewById(R.id.region_item_checkbox);
        }
    }
}
