/*
 * Robolectric tests that drive the sample-and-buy screen, mostly against answers from the web
 * server the test case starts and stops. Screens are opened through AppHost, either by tapping
 * from the op-amp list to a product detail or by starting the activity with a PART_NUMBER extra.
 * The tests then read the part spinner, the value fields and the distributor rows, and check the
 * intents the screen starts. Because Volley answers on its own threads, waitForAnswer polls in
 * real time until the screen's content layout is visible. offlineScreen instead starts the screen
 * with no active network, so a test can pass a hand-written JSON object to parseSampleBuyJsonData
 * and then setSampleBuyMapData.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.activity.STApplication;
import com.welrimex.ST_opamps.activity.SampleAndBuyActivity;
import com.welrimex.ST_opamps.network.STRequest;
import com.welrimex.ST_opamps.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample and buy: from a product's detail, the parts the web stand-in answers for it, their values
 * and distributors; an unknown part; and the parsing of the answer.
 */
public class SampleAndBuyTest extends AppTestCase {

    /**
     * Walks from the list through the detail to sample and buy for WXA101, and expects the
     * server's answer: three parts with WXA101-S5 first and selected, one distributor for it, and
     * two for WXA101-C5.
     */
    @Test
    public void fromDetailShowsPartsValuesAndDistributorsThenPreselectsTheTappedCpn() {
        Activity list = DatasheetTest.openOpAmpList();
        ((View) DatasheetTest.cellOfRow(list, "WXA101", R.id.table_item_element_info).getParent()).performClick();
        Activity detail = AppHost.next(list);
        AppHost.idle(200);

        detail.findViewById(R.id.sample_and_buy_button).performClick();
        // AppHost.next takes the activity the button started; waitForAnswer returns only once the
        // answer is on screen, or fails after 10 s.
        Activity sampleBuy = waitForAnswer(AppHost.next(detail));
        AppHost.show(sampleBuy, "sample_and_buy");
        Spinner parts = (Spinner) sampleBuy.findViewById(R.id.spinner_sample_buy_part_number);
        assertEquals(3, parts.getCount());
        assertEquals("WXA101-S5", parts.getSelectedItem());
        assertEquals("Active", text(sampleBuy, R.id.sample_and_buy_marketting_status_value));
        assertEquals("SOT23-5", text(sampleBuy, R.id.sample_and_buy_package_value));
        assertEquals("Tape and Reel", text(sampleBuy, R.id.sample_and_buy_packaging_type_value));
        assertEquals("-40", text(sampleBuy, R.id.sample_and_buy_operating_temperature_min_value));
        assertEquals("125", text(sampleBuy, R.id.sample_and_buy_operating_temperature_max_value));
        assertEquals("Unit price (USD) * @1000", text(sampleBuy, R.id.sample_and_buy_unit_price_lable));
        assertEquals("0.32", text(sampleBuy, R.id.sample_and_buy_unit_price_value));
        assertEquals("RoHS compliant, halogen free", text(sampleBuy, R.id.sample_and_buy_rohs_value));
        // Order type "S": the free-sample link instead of the order text.
        assertEquals(View.GONE, sampleBuy.findViewById(R.id.sample_and_buy_order_from_st_value).getVisibility());
        sampleBuy.findViewById(R.id.sample_and_buy_order_from_st_free_samples).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees the
        // distributor's intent rather than this one.
        assertEquals(sampleBuy.getString(R.string.sample_and_buy_free_samples_link) + "WXA101-S5",
                shadowOf(sampleBuy).getNextStartedActivity().getDataString());
        LinearLayout distributors = (LinearLayout) sampleBuy.findViewById(R.id.sample_and_buy_distrubutor_list);
        assertEquals(1, distributors.getChildCount());
        assertEquals("NORTHWIND PARTS", text(distributors.getChildAt(0), R.id.tv_sample_and_buy_distrubutor_name));
        distributors.getChildAt(0).findViewById(R.id.sample_and_buy_distrubutor_order_now).performClick();
        assertEquals("https://northwind-parts.example/buy?pn=WXA101-S5", shadowOf(sampleBuy).getNextStartedActivity().getDataString());

        // The material declaration asked twice: once downloaded, it opens once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both taps happen before any download completes, and the test expects a single PDF viewer
        // to open.
        sampleBuy.findViewById(R.id.sample_and_buy_download_material_pdf).performClick();
        sampleBuy.findViewById(R.id.sample_and_buy_download_material_pdf).performClick();
        DownloadManager downloads = (DownloadManager) sampleBuy.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        // Each download the shadow manager holds is marked successful, then announced with
        // ACTION_DOWNLOAD_COMPLETE carrying its id, which is what the screen listens for.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            sampleBuy.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        cursor.close();
        // Gives the main looper time to deliver the broadcasts before the started intents are
        // counted.
        AppHost.idle(50);
        int opened = 0;
        // Drains every remaining started intent and counts only those typed application/pdf; the
        // two link intents were already taken above.
        for (Intent started; (started = shadowOf(sampleBuy).getNextStartedActivity()) != null; ) {
            opened += "application/pdf".equals(started.getType()) ? 1 : 0;
        }
        assertEquals(1, opened);

        // Another part of the spinner: its own values and distributor rows.
        parts.setSelection(2);
        AppHost.idle(100);
        assertEquals("Not Available", text(sampleBuy, R.id.sample_and_buy_order_from_st_value));
        assertEquals(View.GONE, sampleBuy.findViewById(R.id.sample_and_buy_order_from_st_free_samples).getVisibility());
        assertEquals(1, distributors.getChildCount());
        sampleBuy.finish();

        // The buy button of an orderable part number in the detail's list preselects that part.
        RecyclerView cpnList = (RecyclerView) detail.findViewById(R.id.cpn_recyclerview);
        // Row 1 of the detail's part-number list. peek leaves the intent queued, so AppHost.next
        // can still pick up the activity it starts.
        cpnList.getChildAt(1).findViewById(R.id.sample_and_buy_button).performClick();
        Intent cpnIntent = shadowOf(detail).peekNextStartedActivity();
        // The extra carries the base part number, yet the screen's spinner ends on the tapped
        // WXA101-C5.
        assertEquals("WXA101", cpnIntent.getStringExtra("PART_NUMBER"));
        Activity cpnSampleBuy = waitForAnswer(AppHost.next(detail));
        assertEquals("WXA101-C5", ((Spinner) cpnSampleBuy.findViewById(R.id.spinner_sample_buy_part_number)).getSelectedItem());
        assertEquals("SC70-5", text(cpnSampleBuy, R.id.sample_and_buy_package_value));
        assertEquals(2, ((ViewGroup) cpnSampleBuy.findViewById(R.id.sample_and_buy_distrubutor_list)).getChildCount());
        AppHost.show(cpnSampleBuy, "sample_and_buy_cpn");
    }

    @Test
    public void aFailedRequestHidesTheProgressAndSaysSo() throws Exception {
        // With the server down the request fails. The finally block restarts it so later tests
        // still get answers.
        stopWebServer();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleAndBuyActivity.class)
                    .putExtra("PART_NUMBER", "WXA101");
            Activity sampleBuy = AppHost.start(SampleAndBuyActivity.class, intent);
            // The error reaches the screen from Volley's thread, so the test waits in real time,
            // up to 10 s, for the toast.
            long end = System.currentTimeMillis() + 10000;
            while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
                DatasheetTest.waitRealTime(40);
            }
            assertEquals(View.GONE, sampleBuy.findViewById(R.id.progressBar_sample_buy_activitiy).getVisibility());
            assertEquals(sampleBuy.getString(R.string.need_network), ShadowToast.getTextOfLatestToast());
        } finally {
            startWebServer();
        }
    }

    /**
     * The server has no part ZZ000: the spinner is empty and the values stay empty strings, not
     * the "-" that the parser writes for missing values.
     */
    @Test
    public void unknownPartShowsNoPartAndEmptyValues() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleAndBuyActivity.class)
                .putExtra("PART_NUMBER", "ZZ000");
        Activity sampleBuy = waitForAnswer(AppHost.start(SampleAndBuyActivity.class, intent));
        AppHost.show(sampleBuy, "sample_and_buy_unknown");
        assertEquals(0, ((Spinner) sampleBuy.findViewById(R.id.spinner_sample_buy_part_number)).getCount());
        assertEquals("", text(sampleBuy, R.id.sample_and_buy_marketting_status_value));
        assertEquals("", text(sampleBuy, R.id.sample_and_buy_unit_price_value));
        assertEquals(0, ((ViewGroup) sampleBuy.findViewById(R.id.sample_and_buy_distrubutor_list)).getChildCount());
    }

    @Test
    public void parsingKeepsEachPartAndItsDistributorsAndShowsEmptyValueForWhatIsMissing() throws Exception {
        // No network, so the screen sends no request, and nothing arriving later can overwrite the
        // parsed answer below.
        SampleAndBuyActivity sampleBuy = offlineScreen();
        // P1 has a parameter with no value, one with an unknown name, a material declaration with
        // a PDF path, and two distributors, one with only a name and link. P2 has no parameters
        // and a string instead of the distributor array.
        sampleBuy.parseSampleBuyJsonData(new JSONObject("{\"parts\":["
                + "{\"part_number\":\"P1\",\"order_type\":\"Order from distributors\",\"parameters\":["
                + "{\"name\":\"Package\",\"value\":\"SO8\"},{\"name\":\"Quantity\",\"value\":\"500\"},"
                + "{\"name\":\"Unit Price (US$)\"},{\"name\":\"Unknown\",\"value\":\"x\"},"
                + "{\"name\":\"Material Declaration\",\"value\":\"PDF\",\"materialDeclarationPDF\":\"/material/P1.pdf\"}],"
                + "\"distributor_availability\":[{\"distributorName\":\"DIGIKEY\",\"link\":\"https://d.example/?p=P1\"},"
                + "{\"distributorName\":\"OTHER\",\"region\":\"Asia\",\"currentStock\":\"7\",\"minimumOrder\":\"1\","
                + "\"unit_price\":\"0.5\",\"link\":\"https://o.example/P1\"}]},"
                + "{\"part_number\":\"P2\",\"distributor_availability\":\"\"}]}"));
        // Parsing alone does not touch the views; this call fills them for the selected part.
        sampleBuy.setSampleBuyMapData();
        AppHost.idle(100);
        Spinner parts = (Spinner) sampleBuy.findViewById(R.id.spinner_sample_buy_part_number);
        assertEquals(2, parts.getCount());

        assertEquals("SO8", text(sampleBuy, R.id.sample_and_buy_package_value));
        assertEquals("Order from distributors", text(sampleBuy, R.id.sample_and_buy_order_from_st_value));
        // A parameter without value is skipped; missing ones show the empty value.
        assertEquals("-", text(sampleBuy, R.id.sample_and_buy_unit_price_value));
        assertEquals("-", text(sampleBuy, R.id.sample_and_buy_marketting_status_value));
        assertEquals(View.VISIBLE, sampleBuy.findViewById(R.id.sample_and_buy_download_material_pdf).getVisibility());
        ViewGroup distributors = (ViewGroup) sampleBuy.findViewById(R.id.sample_and_buy_distrubutor_list);
        assertEquals(2, distributors.getChildCount());
        View digikey = distributors.getChildAt(0);
        assertEquals("-", text(digikey, R.id.tv_sample_and_buy_distributor_region));
        // The order button keeps its link in its tag. The DIGIKEY link comes back with
        // "&fullsite=true" appended, and its missing region shows "-".
        assertEquals("https://d.example/?p=P1&fullsite=true", digikey.findViewById(R.id.sample_and_buy_distrubutor_order_now).getTag());
        assertEquals("0.5", text(distributors.getChildAt(1), R.id.tv_sample_and_buy_distrubutor_price));

        // A part without parameters, order type or distributor array.
        parts.setSelection(1);
        AppHost.idle(100);
        assertEquals("-", text(sampleBuy, R.id.sample_and_buy_package_value));
        assertEquals("-", text(sampleBuy, R.id.sample_and_buy_order_from_st_value));
        assertEquals("-", text(sampleBuy, R.id.sample_and_buy_download_material_value));
        assertEquals(View.GONE, sampleBuy.findViewById(R.id.sample_and_buy_download_material_pdf).getVisibility());
        assertEquals(0, distributors.getChildCount());
    }

    @Test
    public void requestWithoutGivenHeadersGetsTheAnswer() {
        // Either the response body or the error's text lands in this list, so the wait below ends
        // on failure too.
        List<String> answers = new ArrayList<>();
        ((STApplication) RuntimeEnvironment.getApplication()).getQueueManager().addToRequestQueue(
                new STRequest(Constants.SAMPLE_BUY + "WXA101", answers::add, error -> answers.add(error.toString())));
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            DatasheetTest.waitRealTime(40);
        }
        // get(0) throws if nothing arrived within 10 s. The message shows what came back when the
        // part is missing.
        assertTrue(answers.toString(), answers.get(0).contains("\"WXA101-S5\""));
    }

    /** The screen without a network: it asks nothing, so a test can hand it an answer. */
    private static SampleAndBuyActivity offlineScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what makes the screen skip its request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, SampleAndBuyActivity.class).putExtra("PART_NUMBER", "P");
        return (SampleAndBuyActivity) AppHost.start(SampleAndBuyActivity.class, intent);
    }

    /** Lets Volley's threads work until the screen shows the answer (bounded). */
    private static Activity waitForAnswer(Activity sampleBuy) {
        long end = System.currentTimeMillis() + 10000;
        // The total layout turning visible is the signal that the answer was shown. The loop also
        // stops after 10 s, and the assert below then fails.
        while (sampleBuy.findViewById(R.id.sample_buy_total_activity).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            DatasheetTest.waitRealTime(40);
        }
        // Lets UI work posted with the answer run before the caller reads the views.
        AppHost.idle(100);
        assertEquals(View.VISIBLE, sampleBuy.findViewById(R.id.sample_buy_total_activity).getVisibility());
        return sampleBuy;
    }

    /**
     * Reads a TextView's text by id within the activity; the overload below searches inside a
     * single view, such as a distributor row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
