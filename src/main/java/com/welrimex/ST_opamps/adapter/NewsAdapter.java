/*
 * Binds a list of STNews items into RecyclerView rows that show the description, a time string and
 * a Picasso-loaded image. A tap stores the tapped item in the NewsManager singleton. Then,
 * depending on the landscape_only boolean resource, it either asks the hosting NewsListActivity to
 * show the item or starts NewsDetailActivity. The list is kept by reference, so a caller that
 * changes it has to notify the adapter itself.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.NewsDetailActivity;
import com.welrimex.ST_opamps.activity.NewsListActivity;
import com.welrimex.ST_opamps.manager.NewsManager;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<STNews> newsList;
    private Context mContext;

    public NewsAdapter(Context context, List<STNews> newsList) {
        this.mContext = context;
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the anonymous click listener captures the item bound here; a recycled
        // holder gets a new listener on its next bind.
        final STNews news = newsList.get(position);
        holder.descriptionTextview.setText(news.getDescription());
        holder.newsTime.setText(Utils.getTimeString(mContext, news.getFormattedDate()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When landscape_only is true the news is shown inside the current screen,
                // otherwise a separate detail activity is started. If the flag is true but the
                // context is not a NewsListActivity, the tap does nothing.
                if (mContext.getResources().getBoolean(R.bool.landscape_only)) {
                    if (mContext instanceof NewsListActivity) {
                        // The selection is passed through the NewsManager singleton, not as an
                        // argument, and is stored before displayNews is called.
                        NewsManager.getInstance().setSelectedNews(news);
                        ((NewsListActivity) mContext).displayNews();
                    }
                } else {
                    Intent intent = new Intent(NewsAdapter.this.mContext, NewsDetailActivity.class);
                    // As in the landscape branch, the item goes to NewsManager rather than into
                    // Intent extras, and it is stored before startActivity.
                    NewsManager.getInstance().setSelectedNews(news);
                    NewsAdapter.this.mContext.startActivity(intent);
                }
            }
        });

        // Picasso loads asynchronously; binding a recycled holder issues a new request for the
        // same ImageView, which replaces any request still pending.
        Picasso.with(mContext)
                .load(news.getImageUrl())
                .into(holder.newsImage);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionTextview, newsTime;
        ImageView newsImage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            descriptionTextview = itemView.findViewById(R.id.news_item_description);
            newsImage = itemView.findViewById(R.id.news_item_image);
            newsTime = itemView.findViewById(R.id.news_item_time);
        }
    }
}
