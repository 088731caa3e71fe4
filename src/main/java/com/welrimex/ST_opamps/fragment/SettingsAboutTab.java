/*
 * Builds the about screen: a formatted version line, the app description with the app name in
 * bold, and an information sentence whose trailing web address is a clickable link. Clicking the
 * link opens the address with an ACTION_VIEW intent when Utils reports a network. Otherwise a
 * short Toast asks for a network connection.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.utils.Utils;

/**
 * All content is set once, from onCreateView through initUI.
 */
public class SettingsAboutTab extends Fragment {
    private View mainView;
    private Context mContext;

    public SettingsAboutTab() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_settings_about, container,
                false);

        mContext = getActivity();

        initUI();

        return mainView;
    }

    private void initUI() {
        TextView versionTextview = mainView.findViewById(R.id.st_op_amps_version_textview);
        // The version string resource takes the version as its format argument.
        versionTextview.setText(String.format(getString(R.string.st_op_amps_version), "3.1.0"));

        TextView applicationDescription = mainView.findViewById(R.id.application_description);
        SpannableString str = new SpannableString(getString(R.string.app_name) + " " + getString(R.string.application_description));
        // The bold span covers exactly the app name, which is the prefix of the combined text.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.app_name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        applicationDescription.setText(str);

        TextView fullInformationTextview = mainView.findViewById(R.id.st_full_information_textview);

        SpannableString st_full_information = new SpannableString(getString(R.string.about_st_full_information) + " " + getString(R.string.st_url));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (Utils.isNetworkAvailable(mContext)) {
                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW);
                    openLinkIntent.setData(Uri.parse(getString(R.string.st_url)));
                    startActivity(openLinkIntent);
                } else {
                    Toast.makeText(mContext, getString(R.string.need_network), Toast.LENGTH_SHORT).show();
                }

            }
        };
        // The clickable span covers the final characters, as many as the address string is long,
        // so the address must stay at the end of the text.
        st_full_information.setSpan(clickableSpan, st_full_information.length() - getString(R.string.st_url).length(), st_full_information.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullInformationTextview.setText(st_full_information);
        // Without LinkMovementMethod the TextView passes no touches to the ClickableSpan, and the
        // link can never be clicked.
        fullInformationTextview.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * WebViewClient that loads each navigated URL in the same WebView, attaches a new
     * WebChromeClient, and returns true so the WebView does not handle the load itself.
     */
    private class CustomClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.setWebChromeClient(new WebChromeClient());
            view.loadUrl(url);

            return true;
        }

    }
}
