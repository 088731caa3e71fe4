/*
 * Lists technical documents by title and description. Tapping an item opens WebviewActivity,
 * passing the document's title and data as intent extras. Each bind installs a new click listener
 * that captures that position's document, so a recycled holder opens the document it currently
 * shows.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.WebviewActivity;
import com.welrimex.ST_opamps.model.STTechnicalDocument;

import java.util.List;

/**
 *  Adapter used to handle display of technical documents
 */
public class TechnicalDocumentAdapter extends RecyclerView.Adapter<TechnicalDocumentAdapter.ViewHolder> {

    private List<STTechnicalDocument> documentList;
    private Context mContext;

    /**
     * Constructor used to initialise the adapter
     */
    public TechnicalDocumentAdapter(Context context, List<STTechnicalDocument> documents) {
        mContext = context;
        documentList = documents;
    }

    /**
     * @return ViewHolder containing item to display for current position in recyclerview
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.technical_document_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Update holder name, description and callback associated to a click in item element
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The document is final so the anonymous listener below can capture it.
        final STTechnicalDocument doc = documentList.get(position);
        holder.documentTitle.setText(doc.getTitle());
        holder.documentDescription.setText(doc.getDescription());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebviewActivity.class);
                // Extras are retrieved by key, so the receiving activity must use these same
                // strings to read the title and data.
                intent.putExtra("activityTitle", doc.getTitle());
                intent.putExtra("webviewData", doc.getData());
                mContext.startActivity(intent);
            }
        });

    }


    /**
     * @return Size of document list
     */
    @Override
    public int getItemCount() {
        return documentList.size();
    }

    /**
     * Class representing a technical document item holder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ViewGroup itemLayout;
        TextView documentTitle;
        TextView documentDescription;

        ViewHolder(View view) {
            super(view);
            // The whole item layout is the click target, not only the title text.
            itemLayout = (ViewGroup) view.findViewById(R.id.technical_document_item_layout);
            documentTitle = (TextView) view.findViewById(R.id.technical_document_item_name);
            documentDescription = (TextView) view.findViewById(R.id.technical_document_item_description);
        }
    }
}
