/*
 * Renders a package drawing, supplied as an HTML string, in a WebView with JavaScript enabled and
 * pinch zoom without on-screen zoom buttons. The string travels through the fragment arguments:
 * newInstance stores it and onCreateView reads it back. The progress bar is hidden once the page
 * finishes loading.
 */
package com.welrimex.ST_opamps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;

public class PackageTwoDimensionalTab extends Fragment {

    private static final String ARG_DATA = "packageData";

    private ProgressBar progressBar;

    /**
     * Use this factory so the HTML is stored under ARG_DATA. A fragment created any other way has
     * no arguments, and getArguments() then returns null in onCreateView.
     */
    public static PackageTwoDimensionalTab newInstance(String packageData) {
        Bundle args = new Bundle();

        args.putString(ARG_DATA, packageData);

        PackageTwoDimensionalTab fragment = new PackageTwoDimensionalTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_package_two_dimensional_tab, container, false);
        WebView webview = (WebView) mainView.findViewById(R.id.package_two_dimensional_webview);
        progressBar = (ProgressBar) mainView.findViewById(R.id.package_detail_progressbar);

        final String packageData = getArguments().getString(ARG_DATA);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);

        // The HTML is loaded as page data with a placeholder base URL and an empty history URL.
        webview.loadDataWithBaseURL("fake://not/needed", packageData, "text/html", "UTF-8", "");

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // If no data was passed, the progress bar stays visible.
                if (packageData != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        return mainView;
    }
}
