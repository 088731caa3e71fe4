package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.fragment.NewsDetailFragment;
import com.squareup.picasso.Picasso;

/**
 * Shows the news selected in the NewsManager: its image here, the rest in a NewsDetailFragment.
 */
public class NewsDetailActivity extends STBaseActivity {

    private ImageView newsImageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this); // We update the current locale
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_news_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.home_news));

        // Looked up before the fragment is added, as the fragment calls loadImage
        newsImageview = (ImageView) findViewById(R.id.news_detail_image);
        getSupportFragmentManager().beginTransaction().replace(R.id.news_detail_fragment_layout, NewsDetailFragment.newInstance()).commit();
    }

    public void loadImage(String url) {
        Picasso.with(this).load(url).into(newsImageview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
