/*
 * Four checks on news. The first runs on a phone: the home card shows the newest headline, and the
 * list shows the regions switched on in shared preferences. After those flags change, the list is
 * filtered again when the loading-finished broadcast arrives, and a tap opens the detail with its
 * HTML page and image. The second uses tablet qualifiers and expects the news to open inside the
 * list activity. The last two call NewsManager.getLastNews and Utils.getTimeString directly. The
 * helpers read the list rows, read the WebView page and wait for an image to load.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.activity.NewsDetailActivity;
import com.welrimex.ST_opamps.manager.NewsManager;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * News: the latest news on the home screen, the list of the chosen regions (refreshed by the
 * loading broadcast) and a news' detail with its image.
 */
public class NewsTest extends AppTestCase {

    @Test
    public void homeAndListShowTheChosenRegionsAndATapOpensTheNews() {
        Activity home = AppHost.startApp();
        List<String> texts = AppHost.show(home, "home_news");
        assertEquals("New micropower op amp family", texts.get(0));

        home.findViewById(R.id.home_news_button).performClick();
        Activity list = AppHost.next(home);
        assertEquals(Arrays.asList("The WXA101 family halves supply current in sensor nodes.",
                "Meet the analog team at booth 12.", "The WXV380 packs six outputs in a QFN16."), descriptions(list));

        // commit writes the region flags before the broadcast is sent, so the list reads the new
        // values when it handles the broadcast.
        list.getSharedPreferences(list.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE).edit()
                .putBoolean("region_EMEA", false).putBoolean("region_AMERICA", true).commit();
        // After this action is broadcast and the looper has run, the list must show only the two
        // AMERICA descriptions instead of the three shown before.
        list.sendBroadcast(new Intent("com.welrimex.ST_opaps.NEWS_LOADING_FINISHED"));
        AppHost.idle(100);
        assertEquals(Arrays.asList("The WXA101 family halves supply current in sensor nodes.",
                "Join the online seminar on bidirectional current sensing."), descriptions(list));
        AppHost.show(list, "news_list_america");

        ((RecyclerView) list.findViewById(R.id.news_recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = AppHost.next(list);
        assertTrue(detail instanceof NewsDetailActivity);
        STNews news = NewsManager.getInstance().getSelectedNews();
        // The expected texts are the title, the time text built from the news' formatted date, the
        // description and the screen title "News".
        assertEquals(Arrays.asList("Current sensing seminar", Utils.getTimeString(detail, news.getFormattedDate()),
                "Join the online seminar on bidirectional current sensing.", "News"), AppHost.show(detail, "news_detail_text"));
        WebView content = (WebView) detail.findViewById(R.id.news_content);
        // The expected text contains '#' and '%', so it only comes out whole if page() cuts at a
        // raw '#' before percent-decoding.
        assertEquals("Topics: shunt choice, layout, and the WXS240.<br />Registration is open: seats #1 to #40, 100% online.",
                page(content));

        assertImageLoaded((ImageView) detail.findViewById(R.id.news_detail_image));
        AppHost.show(detail, "news_detail");
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void onATabletTheNewsShowsBesideTheList() {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_news_button).performClick();
        Activity list = AppHost.next(home);
        ((RecyclerView) list.findViewById(R.id.news_recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle(100);
        // On a tablet the tap must not start a new activity. The image loads into the list
        // activity's temp_imageview instead.
        assertNull(AppHost.next(list));
        assertImageLoaded((ImageView) list.findViewById(R.id.temp_imageview));
        assertTrue(AppHost.show(list, "news_list_tablet").contains("Trade show in Munich"));
    }

    @Test
    public void lastNewsIsTheNewestOfAnEnabledRegion() {
        NewsManager manager = NewsManager.getInstance();
        // With no list set yet, getLastNews returns null.
        assertNull(manager.getLastNews(true, true, true));
        manager.setNewsList(new ArrayList<>(Arrays.asList(news("EMEA", "2026-01-05 10:00"),
                news("ASIA", "2026-03-01 08:00"), news("AMERICA,ASIA", "2026-02-10 09:30"),
                news("EMEA,AMERICA", "2026-02-10 09:00"))));

        // The flags work in the order EMEA, AMERICA, ASIA, and a comma-separated region counts for
        // each region it names. With EMEA alone, the EMEA,AMERICA item beats the older EMEA-only
        // one. With AMERICA alone, 09:30 beats 09:00 on the same day. With ASIA alone, the
        // ASIA-only item wins. With no flags set, the result is null.
        assertEquals("2026-03-01 08:00", manager.getLastNews(true, true, true).getDate());
        assertEquals("2026-02-10 09:00", manager.getLastNews(true, false, false).getDate());
        assertEquals("2026-02-10 09:30", manager.getLastNews(false, true, false).getDate());
        assertEquals("2026-03-01 08:00", manager.getLastNews(false, false, true).getDate());
        assertNull(manager.getLastNews(false, false, false));
        // The oldest news was added at index 0 and is now at index 3, so getLastNews leaves the
        // manager's own list reordered.
        assertEquals("2026-01-05 10:00", manager.getNewsList().get(3).getDate());
    }

    @Test
    public void timeTextSaysTodayYesterdayOrTheDay() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Date today = new Date(now);
        // Yesterday is exactly 24 hours back and the older date three days back; the older one
        // falls in the "On day at time" branch.
        Date yesterday = new Date(now - 24L * 3600 * 1000);
        Date older = new Date(now - 3L * 24 * 3600 * 1000);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.getDefault());

        assertEquals("Today at " + time.format(today), Utils.getTimeString(context, today));
        assertEquals("Yesterday at " + time.format(yesterday), Utils.getTimeString(context, yesterday));
        assertEquals("On " + day.format(older) + " at " + time.format(older), Utils.getTimeString(context, older));
    }

    private static STNews news(String region, String date) {
        STNews news = new STNews();
        news.setRegion(region);
        news.setDate(date);
        return news;
    }

    /** The page a WebView shows: data given to loadData is read as a data: URL, so cut at '#'. */
    private static String page(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // If loadDataWithBaseURL was used, its data is taken as it is. Otherwise loadData's data
        // is cut at the first '#', which ends a data: URL, and then percent-decoded.
        return page != null ? page.data : Uri.decode(shadowOf(webView).getLastLoadData().data.split("#")[0]);
    }

    private static List<String> descriptions(Activity list) {
        AppHost.show(list, "news_list");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.news_recyclerview);
        List<String> descriptions = new ArrayList<>();
        // Only the children attached to the RecyclerView are read, so the result holds the rows
        // laid out, not every adapter item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            descriptions.add(((TextView) rows.getChildAt(i).findViewById(R.id.news_item_description)).getText().toString());
        }
        return descriptions;
    }

    /** Picasso loads on its own threads, from the web stand-in that the sample news name. */
    private static void assertImageLoaded(ImageView image) {
        try {
            // Polls for up to 10 seconds. The idle call runs main-thread work so that the loaded
            // image can be set, and the sleep gives the loader's own threads time to finish. An
            // interrupt restores the flag and drops through to the assert.
            long end = System.currentTimeMillis() + 10000;
            while (image.getDrawable() == null && System.currentTimeMillis() < end) {
                AppHost.idle(50);
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertNotNull(image.getDrawable());
    }
}
