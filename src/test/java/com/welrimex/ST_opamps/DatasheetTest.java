/*
 * Follows a datasheet from the table row's icon through the confirm dialog, the storage permission
 * and the background download. It ends at a view intent for a FileProvider content URI. It then
 * opens the same file from the product's detail and checks that an offline tap only asks for a
 * network. A second test calls DatasheetDownloader directly against a closed port, a missing file
 * and a connection cut short, counting toasts to tell when each run has ended. Because downloads
 * run on other threads, waitRealTime alternates real sleeps with main-looper idling.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.network.DatasheetDownloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Datasheets: from a product's table row or detail, the confirm popup, the download into the app's
 * external files folder and the opening through the FileProvider; and the downloader's error paths.
 */
public class DatasheetTest extends AppTestCase {

    @Test
    public void downloadFromTableRowThenOpenStoredFileFromDetailAndNeedNetworkOffline() throws Exception {
        Activity list = openOpAmpList();

        // The tap on the row's datasheet icon opens the confirm dialog instead of downloading at
        // once.
        cellOfRow(list, "WXA101", R.id.table_item_datasheet_icon).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.show(list, "datasheet_confirm").contains(list.getString(R.string.download_datasheet_txt)));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        // First download: the app asks for the storage permission, the user allows it.
        allowStorage(list, shadowOf(list).getNextStartedActivity());
        // Robolectric records the permission request as a started activity, and allowStorage takes
        // it and answers it. The downloading toast is expected once the permission is granted.
        assertEquals(list.getString(R.string.downloading_txt), ShadowToast.getTextOfLatestToast());

        // waitForView polls for up to 10 s, so the download threads have time to write the file
        // and ask for a viewer.
        Intent view = waitForView(list);
        assertEquals(list.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        File stored = new File(list.getExternalFilesDir(null), "ST OpAmps/Datasheets/WXA101.pdf");
        Uri uri = view.getData();
        // The provider maps the external files folder to external_files, and the space in "ST
        // OpAmps" is encoded as %20.
        assertEquals("content://com.welrimex.ST_opamps.provider/external_files/ST%20OpAmps/Datasheets/WXA101.pdf", uri.toString());
        assertEquals("application/pdf", view.getType());
        // The read grant lets the viewer app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stored file must match, byte for byte, the file the local web server serves, read
        // from stubs/web/files relative to the working directory.
        byte[] served = Files.readAllBytes(new File("stubs/web/files/datasheets/WXA101.pdf").toPath());
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));

        // Second tap, from the product's detail: the stored file opens, nothing is downloaded.
        ((View) cellOfRow(list, "WXA101", R.id.table_item_element_info).getParent()).performClick();
        // Tapping the part-number cell's parent opens the product's detail.
        Activity detail = AppHost.next(list);
        AppHost.idle(200);
        assertTrue(detail instanceof ProductDetailActivity);
        // The toast count is taken before the tap, to show that opening the stored file adds no
        // toast and no dialog.
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.datasheet_layout).performClick();
        AppHost.idle(50);
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(uri, again.getData());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        detail.finish();

        // Offline: another product's datasheet only says a network is needed.
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        cellOfRow(list, "WXA202", R.id.table_item_datasheet_icon).performClick();
        AppHost.idle(50);
        assertEquals(list.getString(R.string.need_network), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppHost.show(list, "datasheet_offline");
    }

    @Test
    public void unsuccessfulResponseShowsErrorAndFailedCallOnlyLogsBothWriteNoFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        STProduct product = new STOperationalAmplifier();
        product.setPartNumber("WXA999");
        File stored = new File(app.getExternalFilesDir(null), "ST OpAmps/Datasheets/WXA999.pdf");

        // Nothing listens on port 1: the call fails, which is only logged.
        new DatasheetDownloader(app, product).download("http://127.0.0.1:1/datasheets/WXA999.pdf");
        // Only the downloading toast appears; after 1.5 s of real time the count is still 1 and no
        // file exists.
        assertEquals(app.getString(R.string.downloading_txt), ShadowToast.getTextOfLatestToast());
        waitRealTime(1500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(stored.exists());

        // The stand-in answers 404 for a file it does not hold.
        new DatasheetDownloader(app, product).download(System.getProperty("st.root") + "datasheets/WXA999.pdf");
        // st.root holds the base URL of the local web server. The loop waits up to 10 s for a
        // third toast, because the first run gave one and this run adds downloading and then the
        // error.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.shownToastCount() < 3 && System.currentTimeMillis() < end) {
            waitRealTime(50);
        }
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(stored.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The connection drops partway through the file: the error is shown, no part is kept.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 takes any free port, and a backlog of 1 is enough for the single connection.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads request lines up to the blank line that ends the headers, then
                    // answers.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The header promises 10000 bytes, but only the 8 bytes "%PDF-1.4" follow
                    // before the socket closes, so the body ends early.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\n"
                            + "Content-Length: 10000\r\n\r\n%PDF-1.4").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            new DatasheetDownloader(app, product).download("http://127.0.0.1:" + server.getLocalPort() + "/datasheets/WXA999.pdf");
            end = System.currentTimeMillis() + 10000;
            // Five toasts means this third run has also finished, with downloading and then the
            // error.
            while (ShadowToast.shownToastCount() < 5 && System.currentTimeMillis() < end) {
                waitRealTime(50);
            }
        }
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(stored.exists());
        // A failed download starts no viewer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Takes the same path as CatalogueSteps.openCategory for the op-amp block, with the same 200
     * ms idle for the table.
     */
    static Activity openOpAmpList() {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_product_selector_button).performClick();
        Activity selector = AppHost.next(home);
        selector.findViewById(R.id.operational_amplifier_block).performClick();
        Activity list = AppHost.next(selector);
        AppHost.idle(200);
        return list;
    }

    /** The view {@code id} inside the table cell of the row whose part number is {@code partNumber}. */
    static View cellOfRow(Activity activity, String partNumber, int id) {
        // Searches the whole window instead of one table, so it works on any screen that shows
        // product cells.
        List<View> rows = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.table_item_element_info, rows);
        View partCell = null;
        for (View v : rows) {
            // If several cells show the part number, the last one found wins.
            if (partNumber.contentEquals(((TextView) v).getText())) {
                partCell = (View) v.getParent();
            }
        }
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View v : found) {
            View cell = (View) v.getParent();
            // A match has the same top and the same parent as the part's cell, so it is in the
            // same row. Every cell carries the info id, so for that id the cell must be the part
            // cell itself.
            if (cell.getTop() == partCell.getTop() && cell.getParent() == partCell.getParent()
                    && (id != R.id.table_item_element_info || cell == partCell)) {
                return v;
            }
        }
        throw new AssertionError("no cell for " + partNumber);
    }

    private static void collect(View view, int id, List<View> found) {
        // Only views whose own visibility is VISIBLE are collected, which keeps hidden icons and
        // cells out.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The user answers the app's storage permission request with "allow". */
    private static void allowStorage(Activity activity, Intent request) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Granting the permission in the shadow application makes the app's later permission
        // checks succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // receiveResult delivers the answer to the activity's permission-result callback, with the
        // same names and results arrays a real dialog would send.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Lets the download threads work until the app opens a viewer (bounded). */
    private static Intent waitForView(Activity activity) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            waitRealTime(50);
            // getNextStartedActivity removes each intent it returns, so any intent that is not a
            // view intent is dropped while waiting.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no viewer opened");
    }

    static void waitRealTime(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling runs the callbacks the download threads post to the main looper, such as
            // toasts, and the sleep gives those threads real time to progress.
            AppHost.idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing the test.
                return;
            }
        }
    }
}
