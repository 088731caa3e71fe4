/*
 * Drives the technical information screen through Robolectric: it starts the app, opens the
 * document list, and checks which titles appear for the chosen language, what each row opens, and
 * what an empty document table shows. The tests change the default locale and the st.catalogue
 * system property, which the database stub reads to find its JSON tree, so both are captured per
 * test instance and put back after each test. Helper methods start the list screen directly and
 * open a row, expecting a WebviewActivity.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welrimex.ST_opamps.activity.TechnicalInformationActivity;
import com.welrimex.ST_opamps.activity.WebviewActivity;
import com.welrimex.ST_opamps.manager.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Technical information: the documents of the current language, each opening its page, the two
 * built-in pages, and the message for an empty table.
 */
public class TechnicalInformationTest extends AppTestCase {

    /**
     * JUnit creates a new instance for each test, so these fields hold the values as they stood
     * before that test ran.
     */
    private final Locale mLocale = Locale.getDefault();
    private final String mCatalogue = System.getProperty("st.catalogue", "stubs/catalogue.json");

    /**
     * Runs after every test, so a test that switches the catalogue file or the locale does not
     * leak it into the next test.
     */
    @After
    public void restore() {
        Locale.setDefault(mLocale);
        System.setProperty("st.catalogue", mCatalogue);
    }

    @Test
    public void documentsOpenTheirPageAndTheBuiltInPages() {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_technical_information_button).performClick();
        Activity info = AppHost.next(home);
        List<String> texts = AppHost.show(info, "technical_information");
        // With the default language the English titles are listed and the French one is not.
        assertTrue(texts.contains("Op amp basics") && texts.contains("Gain, bandwidth and supply explained"));
        assertFalse(texts.contains("Bases des amplificateurs"));
        RecyclerView list = (RecyclerView) info.findViewById(R.id.technical_document_recyclerview);

        // Row 0 is the first document: its title becomes the action bar title and its HTML is
        // loaded into the WebView.
        Activity page = open(info, list, 0);
        assertEquals("Op amp basics", ((AppCompatActivity) page).getSupportActionBar().getTitle());
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h2>Op amp basics</h2>"));
        AppHost.show(page, "technical_document");

        // Rows 3 and 4 are the two built-in pages. They open the same activity class, but it has
        // no WebView, and each shows its own intro text instead.
        page = open(info, list, 3);
        assertNull(page.findViewById(R.id.webview));
        assertTrue(AppHost.show(page, "stability_criteria").contains(page.getString(R.string.stability_criteria_page_intro)));
        page = open(info, list, 4);
        assertNull(page.findViewById(R.id.webview));
        assertTrue(AppHost.show(page, "compensation_methods").contains(page.getString(R.string.compensation_methods_page_intro)));

        // A document without a title: its page alone
        page = AppHost.start(WebviewActivity.class, new Intent(info, WebviewActivity.class).putExtra(WebviewActivity.EXTRA_DATA, "<h2>Notes</h2>"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<h2>Notes</h2>"));
    }

    @Test
    public void frenchListsTheFrenchDocumentsAndOtherLanguagesTheEnglishOnes() {
        // French is the only language here that switches the list to the French documents.
        PreferenceManager.setLanguage("fr", RuntimeEnvironment.getApplication());
        List<String> texts = AppHost.show(startInformation(), "technical_information_fr");
        assertTrue(texts.contains("Bases des amplificateurs"));
        assertFalse(texts.contains("Op amp basics"));

        // Any other language falls back to the English documents, as Italian shows here.
        PreferenceManager.setLanguage("it", RuntimeEnvironment.getApplication());
        assertTrue(AppHost.show(startInformation(), "technical_information_it").contains("Op amp basics"));
    }

    @Test
    public void anEmptyTableSaysThereAreNoDocuments() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Reads the catalogue the database stub would load, drops its technicalDocument table, and
        // points st.catalogue at a temporary copy. The stub reads the file only once and keeps the
        // tree, so this takes effect only if the tree was not loaded yet.
        ObjectNode catalogue = (ObjectNode) mapper.readTree(new File(mCatalogue));
        catalogue.remove("technicalDocument");
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, catalogue);
        System.setProperty("st.catalogue", file.getPath());

        Activity info = startInformation();
        assertEquals(info.getString(R.string.no_technical_documents), ShadowToast.getTextOfLatestToast());
        // Once the empty result arrives, the progress bar is hidden as well as the toast being
        // shown.
        assertEquals(android.view.View.GONE, info.findViewById(R.id.technical_document_progressbar).getVisibility());
    }

    private static Activity startInformation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechnicalInformationActivity.class);
        return AppHost.start(TechnicalInformationActivity.class, intent);
    }

    /**
     * Clicking needs the row to be laid out, since findViewHolderForAdapterPosition gives null for
     * a row that is not bound, and the next step would then throw.
     */
    private static Activity open(Activity info, RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity page = AppHost.next(info);
        assertTrue(page instanceof WebviewActivity);
        return page;
    }
}
