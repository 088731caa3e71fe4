/*
 * Opens one operational amplifier from a sorted category table and checks its detail screen:
 * title, description, features, parametrics and orderable references, then the share and website
 * intents. It ends by checking that a closed detail screen leaves no selected part behind, even
 * when the database later gets a record with the same part number.
 */
package com.welrimex.ST_opamps;

import static com.welrimex.ST_opamps.CatalogueSteps.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.FirebaseDatabase;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** A product's detail, opened from a row of a sorted table; share and website. */
public class ProductDetailTest extends AppTestCase {

    @Test
    public void rowOpensItsProductWithSectionsShareAndWebsite() throws Exception {
        Activity list = CatalogueSteps.openCategory(AppHost.startApp(), R.id.operational_amplifier_block);
        TableFixHeaders table = CatalogueSteps.table(list);
        // Two clicks on the GBP header sort descending; the part-number cell is then found by its
        // text, so the click hits WXA202 wherever the sort put it.
        cell(table, "GBP (MHz)").performClick();
        cell(table, "GBP (MHz)").performClick();
        AppHost.idle(50);
        cell(table, "WXA202").performClick();
        Activity detail = AppHost.next(list);
        assertEquals(ProductDetailActivity.class, detail.getClass());
        AppHost.idle(100);
        // show returns every text on screen; the three orderable references are checked from that
        // list below.
        List<String> texts = AppHost.show(detail, "catalogue_detail");
        assertEquals("WXA202", detail.getTitle().toString());
        assertEquals("Dual 10 MHz low-noise op amp", text(detail, R.id.product_detail_title));
        assertEquals("A dual wide-bandwidth op amp for audio and active filters.", text(detail, R.id.description_textview));
        assertTrue(text(detail, R.id.features_textview).contains("Low noise"));
        assertTrue(text(detail, R.id.parametrics_textview).contains("GBP : 10 MHz"));
        assertTrue(texts.contains("WXA202-D8") && texts.contains("WXA202-T8") && texts.contains("WXA202-Q8"));

        // Share launches a chooser wrapping a mailto SENDTO intent whose subject is the part
        // number and whose body holds the description.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("WXA202", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("audio and active filters"));

        // The website link opens a VIEW intent on the st_url string resource.
        detail.findViewById(R.id.link_to_website).performClick();
        Intent website = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(detail.getString(R.string.st_url), website.getDataString());

        // Once closed, the detail no longer follows the table: a record added later with its part
        // number selects nothing
        detail.finish();
        AppHost.close(detail);
        // Reads the second op amp record from the catalogue file, whose path comes from the
        // st.catalogue system property or defaults to stubs/catalogue.json, and writes it at index
        // 5, after the five existing op amps, so a new entry carries the same part number.
        JsonNode wxa202 = new ObjectMapper().readTree(new File(System.getProperty("st.catalogue", "stubs/catalogue.json"))).get("OpAmp").get(1);
        FirebaseDatabase.getInstance().getReference("OpAmp/5").setValue(wxa202);
        AppHost.idle(50);
        assertNull(GlobalDataManager.getInstance().getSelectedRPN());
    }

    /**
     * Reads the shown text of the TextView with the given id on the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
