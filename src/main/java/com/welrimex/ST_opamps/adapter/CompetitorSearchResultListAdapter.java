/*
 * Lists competitor cross references in a RecyclerView, one "part (vendor)" row each. Tapping a row
 * stores that entry in GlobalDataManager. It then either opens CrossReferenceResultActivity with
 * the competitor part name or, when the landscape_only resource is true, asks the hosting
 * CrossReferenceActivity to load its fragment for the selected competitor. The shared selection is
 * set before the branch, so it is current whichever screen handles the tap.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.CrossReferenceActivity;
import com.welrimex.ST_opamps.activity.CrossReferenceResultActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;

import java.util.List;

/**
 * Adapter of the competitor search result list.
 */
public class CompetitorSearchResultListAdapter
        extends RecyclerView.Adapter<CompetitorSearchResultListAdapter.ViewHolder> {
    // region Fields
    private Context mContext;
    /**
     * Kept by reference, not copied, and it must not be null because getItemCount and
     * onBindViewHolder use it directly.
     */
    private List<STCompetitorCrossReference> mCompetitorList;
    // endregion Fields

    public CompetitorSearchResultListAdapter(@NonNull Context context, @NonNull List<STCompetitorCrossReference> competitorList) {
        mContext = context;
        mCompetitorList = competitorList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.competitor_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final STCompetitorCrossReference competitor = mCompetitorList.get(position);
        // For a part "ABC123" from vendor "VendorX", the row reads "ABC123 (VendorX)".
        holder.competitorPartName.setText(String.format("%s (%s)", competitor.getCompetitorPart(), competitor.getVendor()));


        holder.competitorItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before either branch. The landscape path passes no argument of its own, so
                // this shared state is the only way the tapped entry reaches it.
                GlobalDataManager.getInstance().setCrossReferenceSelected(competitor);

                // The resource boolean picks the path. In landscape-only mode a tap does nothing
                // beyond storing the selection unless the context is a CrossReferenceActivity.
                if (!mContext.getResources().getBoolean(R.bool.landscape_only)) {
                    // start activity on top of CrossReferenceActivity
                    Intent crossReferenceResultIntent = new Intent(mContext, CrossReferenceResultActivity.class);
                    crossReferenceResultIntent.putExtra("competitorPartName", competitor.getCompetitorPart());
                    mContext.startActivity(crossReferenceResultIntent);
                } else {
                    // for landscape only devices, update the current activity fragment
                    if (mContext instanceof CrossReferenceActivity) {
                        ((CrossReferenceActivity) mContext).loadFragmentForSelectedCompetitor();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCompetitorList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets text and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup competitorItemLayout;
        TextView competitorPartName;

        ViewHolder(View itemView) {
            super(itemView);

            competitorItemLayout = itemView.findViewById(R.id.competitor_item_layout);
            competitorPartName = itemView.findViewById(R.id.competitor_part_name);
        }
    }
}
