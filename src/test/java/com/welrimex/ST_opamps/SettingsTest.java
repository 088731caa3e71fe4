/*
 * Drives the settings screen of a started app under Robolectric. It checks that a language choice
 * is stored, recreates the settings screen and, once reported back to home with RESULT_OK,
 * destroys home. It also covers region toggles in shared preferences, deletion of downloaded files
 * behind a confirmation dialog, and the about tab's web link. The other tests map stored language
 * codes to locales, fall back to the device language or English when nothing is stored, and read
 * the first-run language from the device qualifiers. Since updateLanguage moves the JVM default
 * locale, each test's starting default is captured and restored afterwards.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrimex.ST_opamps.activity.HomeActivity;
import com.welrimex.ST_opamps.activity.STApplication;
import com.welrimex.ST_opamps.activity.SettingsActivity;
import com.welrimex.ST_opamps.manager.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Settings: the language (stored, screens recreated, home recreated on RESULT_OK), the news
 * regions, deleting the downloaded documents, and the about tab.
 */
public class SettingsTest extends AppTestCase {

    /**
     * JUnit builds a fresh instance for each test method, so this holds the default locale as it
     * stood when that test began.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the locale set by one test (for example English after the German fallback)
        // would leak into whichever test runs next.
        Locale.setDefault(mLocale);
    }

    @Test
    public void languageRegionsDeleteAndAbout() throws Exception {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_settings_button).performClick();
        // The same request intent builds the settings controller below and is later handed back to
        // home with the result, so home receives a result for the request it made.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Own controller, to follow the settings screen when it is recreated
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        AppHost.idle(50);
        Activity settings = controller.get();
        AppHost.show(settings, "settings");

        ((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(1);
        AppHost.idle(100);
        assertEquals("fr", PreferenceManager.getLanguage(settings));
        // A different instance proves the screen was recreated; the next line swaps the reference,
        // or every later lookup would hit the destroyed instance.
        assertNotSame(settings, controller.get());
        settings = controller.get();
        assertEquals("Français", ((Spinner) settings.findViewById(R.id.language_spinner)).getSelectedItem());

        RecyclerView regions = (RecyclerView) settings.findViewById(R.id.region_recyclerview);
        // The first two rows toggle EMEA off and AMERICA on. The getBoolean defaults below are the
        // opposite of the expected values, so a key that was never written fails the assertion.
        regions.findViewHolderForAdapterPosition(0).itemView.performClick();
        regions.findViewHolderForAdapterPosition(1).itemView.performClick();
        SharedPreferences preferences = settings.getSharedPreferences(settings.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        assertFalse(preferences.getBoolean("region_EMEA", true));
        assertTrue(preferences.getBoolean("region_AMERICA", false));
        AppHost.show(settings, "settings_french_america");

        // One PDF is created under app_name/OpAmp so the delete has something to remove; the check
        // after confirming looks at the parent, the whole app_name folder, not just OpAmp.
        File downloads = new File(settings.getExternalFilesDir(null), settings.getString(R.string.app_name) + "/OpAmp");
        downloads.mkdirs();
        new File(downloads, "WXA101.pdf").createNewFile();
        settings.findViewById(R.id.delete_downloaded_content_button).performClick();
        // Taken before the screenshot so it is the confirmation raised by the delete button; its
        // positive button carries out the deletion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.show(settings, "settings_delete_confirm");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertFalse(downloads.getParentFile().exists());
        assertEquals(settings.getString(R.string.datasheets_deleted), ShadowToast.getTextOfLatestToast());

        ((TabLayout) settings.findViewById(R.id.settings_tab_layout)).getTabAt(1).select();
        AppHost.idle(500);
        assertTrue(AppHost.show(settings, "settings_about").contains("Version 3.1.0"));
        TextView link = (TextView) settings.findViewById(R.id.st_full_information_textview);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(settings.getString(R.string.st_url), view.getDataString());

        // Back reports the language change; home is then recreated
        settings.onBackPressed();
        // The changed language makes back finish with RESULT_OK; Robolectric does not route
        // results between activities, so the next line delivers it to home by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppHost.idle(100);
        assertTrue(home.isDestroyed());
    }

    // Japanese chosen in Settings: the recreated home shows its buttons in Japanese, and each tab
    // of the part-number results still opens its category.
    @Test
    public void chosenLanguageLabelsHomeAndTheResultTabsStillOpenTheirCategories() throws Exception {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_settings_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        ((Spinner) controller.get().findViewById(R.id.language_spinner)).setSelection(3);
        AppHost.idle(100);
        controller.get().onBackPressed();
        // Forwards whatever code settings set rather than assuming RESULT_OK, so home's reaction
        // depends on the real result.
        shadowOf(home).receiveResult(request.intent, shadowOf(controller.get()).getResultCode(), null);
        AppHost.idle(100);
        // The old home is destroyed by the recreation; the Japanese labels are read from the new
        // instance.
        home = AppHost.shown(HomeActivity.class);
        List<String> texts = AppHost.show(home, "home_japanese");
        assertTrue(texts.containsAll(Arrays.asList("製品セレクタ", "型番検索", "回路図", "お気に入り", "設定")));

        Activity search = CatalogueSteps.search(home, "WX");
        search.findViewById(R.id.button_search_part_number).performClick();
        Activity results = AppHost.next(search);
        AppHost.show(results, "search_results_japanese");
        TabLayout tabs = results.findViewById(R.id.multiple_product_list_tab_layout);
        assertEquals("オペアンプ", tabs.getTabAt(0).getText().toString());
        // Each entry is the expected first row of the tab at the same index, so tab 0 (op amps,
        // labelled オペアンプ) starts with WXA101 and tab 3 with WXP10.
        String[] firstParts = {"WXA101", "WXC110", "WXS120", "WXP10", "WXV140"};
        for (int tab = 0; tab < firstParts.length; tab++) {
            ((ViewPager) results.findViewById(R.id.multiple_product_list_viewpager)).setCurrentItem(tab);
            // Time for the newly selected page to build its table before its first part number is
            // read.
            AppHost.idle(200);
            assertEquals(firstParts[tab], CatalogueSteps.partNumbers(CatalogueSteps.table(results)).get(0));
        }
    }

    @Test
    public void storedLanguageCodesGiveTheirLocale() {
        Context context = RuntimeEnvironment.getApplication();
        // Pairs of stored code and expected locale language: stored "jp" becomes Java's "ja", and
        // the unsupported "de" falls back to "en". The third assertion shows the stored code
        // itself is never rewritten, so "jp" and "de" stay as stored.
        String[][] cases = {{"fr", "fr"}, {"it", "it"}, {"jp", "ja"}, {"zh", "zh"}, {"de", "en"}, {"en", "en"}};
        for (String[] c : cases) {
            PreferenceManager.setLanguage(c[0], context);
            STApplication.updateLanguage(context);
            assertEquals(c[1], context.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(c[1], Locale.getDefault().getLanguage());
            assertEquals(c[0], PreferenceManager.getLanguage(context));
        }

        // Nothing stored: the device language is kept, with or without a country; another gives English
        PreferenceManager.setLanguage("", context);
        Locale.setDefault(Locale.FRENCH);
        STApplication.updateLanguage(context);
        assertEquals("fr", PreferenceManager.getLanguage(context));
        PreferenceManager.setLanguage("", context);
        // FRANCE carries the country FR; only its language counts, so "fr" is still stored.
        Locale.setDefault(Locale.FRANCE);
        STApplication.updateLanguage(context);
        assertEquals("fr", PreferenceManager.getLanguage(context));
        PreferenceManager.setLanguage("", context);
        // German is not offered, so "en" is stored and the default becomes plain English with no
        // country.
        Locale.setDefault(Locale.GERMANY);
        STApplication.updateLanguage(context);
        assertEquals("en", PreferenceManager.getLanguage(context));
        assertEquals(Locale.ENGLISH, Locale.getDefault());
    }

    // First run on a device set to Japanese (Japan): the app speaks Japanese and Settings shows it.
    @Test
    @Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
    public void firstRunTakesTheDeviceLanguage() {
        Activity home = AppHost.startApp();
        // The ja-rJP qualifier makes the first run store the app's own code "jp", not the locale's
        // "ja".
        assertEquals("jp", PreferenceManager.getLanguage(home));
        assertTrue(AppHost.show(home, "home_first_run_japanese").contains("設定"));
        home.findViewById(R.id.home_settings_button).performClick();
        Activity settings = AppHost.next(home);
        assertEquals(3, ((Spinner) settings.findViewById(R.id.language_spinner)).getSelectedItemPosition());
    }
}
