/*
 * Shows the news item currently selected in NewsManager: its title, its description, a time string
 * built from its formatted date, and its HTML content in a WebView. The item is read once while
 * the view is created, and if none is selected the views stay as inflated. The landscape_only
 * resource flag decides where the image goes. When it is set, the image goes into the fragment's
 * own image view; otherwise it goes to the hosting NewsDetailActivity.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.NewsDetailActivity;
import com.welrimex.ST_opamps.manager.NewsManager;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class NewsDetailFragment extends Fragment {

    private Context mContext;

    private View mainView;

    private TextView titleTextview;

    private TextView descriptionTextview;

    private WebView contentWebview;

    private STNews selectedNews;

    private ImageView tempImageview;

    private TextView newsDate;

    private boolean isActive;

    public static Fragment newInstance() {
        return new NewsDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Set true when the view is created and cleared in onStop.
        isActive = true;
        mainView = inflater.inflate(R.layout.fragment_news_detail, container, false);

        initUI();

        return mainView;
    }

    private void initUI() {
        titleTextview = (TextView) mainView.findViewById(R.id.news_title);
        descriptionTextview = (TextView) mainView.findViewById(R.id.news_description);
        newsDate = (TextView) mainView.findViewById(R.id.news_time);
        contentWebview = (WebView) mainView.findViewById(R.id.news_content);
        tempImageview = (ImageView) mainView.findViewById(R.id.temp_imageview);

        // Read after the views are bound so that loadLayout can fill them in the same pass.
        selectedNews = NewsManager.getInstance().getSelectedNews();

        loadLayout();
    }

    private void loadLayout() {
        if (null != selectedNews) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // With landscape_only set, Picasso loads the image into the initially hidden temp
            // image view, which is then made visible.
            if (getResources().getBoolean(R.bool.landscape_only)) {
                Picasso.with(mContext).load(selectedNews.getImageUrl()).into(tempImageview);

                tempImageview.setVisibility(View.VISIBLE);
            } else {
                // Otherwise the image URL is passed to the host only when the host is a
                // NewsDetailActivity. Any other host shows no image.
                if (mContext instanceof NewsDetailActivity) {
                    ((NewsDetailActivity) mContext).loadImage(selectedNews.getImageUrl());
                }
            }

            // The text fields are filled directly from the news item, and the date goes through
            // Utils.getTimeString with the current context.
            titleTextview.setText(selectedNews.getTitle());
            descriptionTextview.setText(selectedNews.getDescription());
            newsDate.setText(Utils.getTimeString(mContext,
                    selectedNews.getFormattedDate()));
            // HTML collapses plain newlines, so they become <br /> tags. Content must be non-null.
            // Given with a base URL, the data is read as the page itself, not as a URL, so a '#'
            // or '%' in the content stays as it is.
            contentWebview.loadDataWithBaseURL(null, selectedNews.getContent().replaceAll("\n", "<br />"),
                    "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        isActive = false;
    }
}
