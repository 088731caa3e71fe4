/*
 * Shows a list of schematic titles, and tapping a title asks the system to open its URL with an
 * ACTION_VIEW intent. The tap does nothing when the URL is null or Utils reports no network.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.model.STSchematicMore;
import com.welrimex.ST_opamps.utils.Utils;

import java.util.List;

/**
 * Adapter used to display schematic links that open in an external viewer
 */
public class SchematicsMoreAdapter extends RecyclerView.Adapter<SchematicsMoreAdapter.ViewHolder> {

    private List<STSchematicMore> mSchematicList;
    private Context mContext;


    public SchematicsMoreAdapter(Context context, List<STSchematicMore> schematicList) {
        mContext = context;
        mSchematicList = schematicList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schematic_more_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener captures this position's item, so a recycled holder opens the URL of the
        // title it currently shows.
        final STSchematicMore schematicMore = mSchematicList.get(position);
        holder.schematicMoreText.setText(schematicMore.getTitle());
        holder.schematicMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run at click time, so a title bound while offline still opens once
                // the network is back.
                if (schematicMore.getUrl() != null && Utils.isNetworkAvailable(mContext)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(schematicMore.getUrl()));
                    mContext.startActivity(intent);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return mSchematicList.size();
    }

    /**
     * View holder containing only a TextView
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The title text is also the click target for the item.
         */
        private TextView schematicMoreText;

        ViewHolder(View view) {
            super(view);
            schematicMoreText = (TextView) view.findViewById(R.id.schematic_more_item);
        }
    }

}
