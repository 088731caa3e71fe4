/*
 * Seeds two downloaded PDFs in the app's external files folder, then goes from the home screen to
 * the technical information screen and on to the downloaded documents list. It checks the count
 * subtitle, the order of the rows and the view intent that a row tap starts. Last, it confirms the
 * delete action and checks that the whole app folder is removed and that the list is left empty.
 * The files are written before AppHost.startApp runs, because the first screen checked already
 * shows how many there are.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.activity.DownloadedDocumentsActivity;
import com.welrimex.ST_opamps.activity.TechnicalInformationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Downloaded documents: the count on the technical information screen, the list, opening a file
 * and deleting them all.
 */
public class DownloadedDocumentsTest extends AppTestCase {

    @Test
    public void countListOpenAndDeleteDownloadedDocuments() throws Exception {
        // A datasheet and a material declaration downloaded earlier.
        File appFolder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ST OpAmps");
        // The two files are in different subfolders under "ST OpAmps", so the expected count of 2
        // needs the app to find documents in both folders.
        File datasheet = new File(appFolder, "Datasheets/WXA101.pdf");
        File material = new File(appFolder, "MaterialDeclarations/WXA101-S5.pdf");
        // Files.copy without options fails when the parent folder is missing or when the target
        // already exists, so the folders are made first and each run needs an external files
        // folder without these files.
        datasheet.getParentFile().mkdirs();
        material.getParentFile().mkdirs();
        Files.copy(new File("stubs/web/files/datasheets/WXA101.pdf").toPath(), datasheet.toPath());
        Files.copy(new File("stubs/web/files/material/WXA101-S5.pdf").toPath(), material.toPath());

        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_technical_information_button).performClick();
        Activity technical = AppHost.next(home);
        assertTrue(technical instanceof TechnicalInformationActivity);
        assertEquals("2 downloaded documents", ((TextView) technical.findViewById(R.id.downloaded_documents_subtitle)).getText().toString());

        technical.findViewById(R.id.downloaded_documents_button).performClick();
        Activity documents = AppHost.next(technical);
        assertTrue(documents instanceof DownloadedDocumentsActivity);
        assertEquals("Downloaded documents", documents.getTitle().toString());
        AppHost.show(documents, "downloaded_documents");
        RecyclerView list = (RecyclerView) documents.findViewById(R.id.downloaded_documents_recyclerview);
        assertEquals(2, list.getChildCount());
        // Row 0 is the material declaration and row 1 the datasheet, which is why the datasheet is
        // opened below through child 1.
        assertEquals("WXA101-S5.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.download_document_name)).getText().toString());
        assertEquals("WXA101.pdf", ((TextView) list.getChildAt(1).findViewById(R.id.download_document_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.downloaded_documents_row).performClick();
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The PDF is handed over as a content URI under the app's provider rather than as a file
        // path; the space in "ST OpAmps" shows up encoded as %20.
        assertEquals("content://com.welrimex.ST_opamps.provider/external_files/ST%20OpAmps/Datasheets/WXA101.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());

        shadowOf(documents).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.show(documents, "downloaded_documents_delete").contains(documents.getString(R.string.delete_content_confirm_message)));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast, the folder and the row count are read only after AppHost.idle. The same
        // RecyclerView object taken earlier must now have no children.
        AppHost.idle(100);
        assertEquals(documents.getString(R.string.datasheets_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(appFolder.exists());
        assertEquals(0, list.getChildCount());
        AppHost.show(documents, "downloaded_documents_deleted");
    }
}
