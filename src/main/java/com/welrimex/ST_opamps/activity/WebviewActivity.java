/*
 * Shows a title and an HTML string passed in the starting intent, either as a fixed local layout
 * or in a WebView. Two exact title and content pairs select built-in layouts. Any other pair goes
 * to the WebView, which loads the HTML only when the network is available and the data is present,
 * and hides its progress bar when the page finishes. Without a network it hides the bar and shows
 * a long toast. The up arrow closes the activity.
 */
package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.utils.Utils;

public class WebviewActivity extends STBaseActivity {

    // EXTRAS
    public static final String EXTRA_TITLE = "activityTitle";
    /**
     * Callers put the title and the HTML under these two keys. Both are read in onCreate before
     * the layout is chosen.
     */
    public static final String EXTRA_DATA = "webviewData";

    private final String STABILITY_CRITERIA = "Stability criteria";

    private final String COMPENSATION_METHODS = "Compensation methods";

    private ProgressBar progressBar;
    private WebView webView;

    private String title, data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this); // We update the current locale

        if (getIntent() != null) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            data = getIntent().getStringExtra(EXTRA_DATA);
        }
        initUI();
    }

    /**
     * Build the UI
     */
    private void initUI() {

        // Both the title and the data must match exactly. Title "Stability criteria" with data
        // "<h1>Stability criteria</h1>" picks the local layout, while the same title with any
        // other data falls through to the WebView.
        if (STABILITY_CRITERIA.equals(title) && "<h1>Stability criteria</h1>".equals(data)) {
            setContentView(R.layout.temp_stability_criteria);
        } else if (COMPENSATION_METHODS.equals(title) && "<h1>Compensation methods</h1>".equals(data)) {
            setContentView(R.layout.temp_compensation_methods);
        } else {
            setContentView(R.layout.activity_webview);
            progressBar = findViewById(R.id.progress_bar);
            webView = findViewById(R.id.webview);

            if (Utils.isNetworkAvailable(this) && data != null) { // we are sure the network is available before loading the webview
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setBuiltInZoomControls(true);

                // Given with a base URL, the data is read as the page itself, not as a URL, so a '#'
                // or '%' in it stays as it is.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

                // The client is attached after the load call, and its only job is to hide the
                // progress bar once the page has finished.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else if (!Utils.isNetworkAvailable(this)) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.need_network), Toast.LENGTH_LONG).show();
            }
        }

        // This runs for all three layouts. The title is replaced only when the intent supplied
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }
}
