/*
 * Shows downloaded files by name in a RecyclerView, and a tap on a row opens that file through
 * Utils.showPdf.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.utils.Utils;

import java.io.File;
import java.util.List;

public class DownloadedDocumentsAdapter extends RecyclerView.Adapter<DownloadedDocumentsAdapter.ViewHolder> {
    private Context context;
    /**
     * The list is kept as passed in, and getItemCount and onBindViewHolder read it directly.
     */
    private List<File> files;

    public DownloadedDocumentsAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloaded_document_item, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // The file is captured per bind and the listener is replaced, so a reused row opens the
        // file it now shows, not the one it showed before.
        final File document = files.get(pos);
        holder.documentName.setText(document.getName());

        holder.documentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showPdf(context, document);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the row and name views, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup documentRow;
        TextView documentName;

        ViewHolder(View itemView) {
            super(itemView);
            documentRow = itemView.findViewById(R.id.downloaded_documents_row);
            documentName = itemView.findViewById(R.id.download_document_name);
        }
    }
}
