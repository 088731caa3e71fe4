/*
 * Shows the technical documents for the current language as a list read live from the Firebase
 * database. Two buttons open the package categories and the downloaded documents. On every resume
 * it walks the app's folder under the external files directory, counts the files in that folder
 * and its subfolders, and shows the count as a subtitle. The same count decides whether the
 * downloaded-documents button opens its screen. The document listener stays attached, refilling
 * one list and refreshing the adapter on each database change.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.TechnicalDocumentAdapter;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STTechnicalDocument;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TechnicalInformationActivity extends STBaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private TechnicalDocumentAdapter documentAdapter;
    private RecyclerView documentRecyclerview;

    private TextView downloadedDocumentsSubtitle;

    private List<STTechnicalDocument> documentList;

    /**
     * Holds the number of files found by the last countFiles walk. getDownloadedDocumentsSubtitle
     * resets and refills it on each onResume, and onClick reads it.
     */
    private int documentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(this); // We update the current locale
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_technical_information);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.technical_information));

        findViewById(R.id.packages_button).setOnClickListener(this);
        findViewById(R.id.downloaded_documents_button).setOnClickListener(this);
        downloadedDocumentsSubtitle = findViewById(R.id.downloaded_documents_subtitle);
        progressBar = findViewById(R.id.technical_document_progressbar);

        documentRecyclerview = findViewById(R.id.technical_document_recyclerview);

        loadTechnicalDocuments();
    }

    /**
     * get the subtitle which display the number of documents downloaded
     *
     * @return subtitle
     */
    private String getDownloadedDocumentsSubtitle() {

        // The count is reset before counting because countFiles only increments and the walk runs
        // again on every resume.
        documentCount = 0; // We initialize it
        String subtitle = getString(R.string.no_downloaded_documents);

        // The folder is the app name under the external files directory. If it does not exist,
        // countFiles sees neither a file nor a directory and the count stays 0.
        File appDirectory = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name));

        countFiles(appDirectory);

        // For example, two files at the top and one in a subfolder give 3, which is formatted into
        // the plural string. Exactly 1 uses the singular string, and 0 keeps the no-documents
        // text.
        if (documentCount > 1) {
            subtitle = String.format(getString(R.string.downloaded_documents_count), documentCount);
        } else if (documentCount == 1) {
            subtitle = getString(R.string.one_download_document);
        }

        return subtitle;

    }

    /**
     * get the desired technical documents
     */
    private void loadTechnicalDocuments() {

        String language = PreferenceManager.getLanguage(this);
        String languageChild = "en"; // default
        // Only French and English have their own node, and they are matched case-insensitively.
        // Any other language, for example German, reads technicalDocument/en.
        if (language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("en")) {
            languageChild = language;
        }

        Query technicalDocumentQuery = STFirebaseDatabase.getInstance(this).getReferenceForTable("technicalDocument/" + languageChild);

        technicalDocumentQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {
                    // The list is created on the first snapshot and cleared on later ones, so the
                    // same list object is refilled each time the node changes.
                    if (documentList == null) {
                        documentList = new ArrayList<>();
                    } else {
                        documentList.clear();
                    }

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        documentList.add(snapshot.getValue(STTechnicalDocument.class));
                    }
                    loadDocumentRecyclerview();
                } else {
                    // An empty or missing node hides the progress bar and shows the no-documents toast.
                    loadDocumentRecyclerview();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void loadDocumentRecyclerview() {
        if (documentList != null && documentList.size() > 0) {

            // The adapter and the layout manager are set up once. Later snapshots only notify the
            // existing adapter that its list was refilled.
            if (documentAdapter == null) {
                documentAdapter = new TechnicalDocumentAdapter(this, documentList);
                documentRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                documentRecyclerview.setAdapter(documentAdapter);
            } else {
                documentAdapter.notifyDataSetChanged();
            }

        } else {
            Toast.makeText(this, getString(R.string.no_technical_documents), Toast.LENGTH_SHORT).show();
        }
        // The progress bar is hidden on both paths, so it disappears after the first snapshot
        // whether or not documents were found.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.packages_button:
                Intent intent = new Intent(this, PackageCategoryListActivity.class);
                startActivity(intent);
                break;
            case R.id.downloaded_documents_button:
                // documentCount comes from the last onResume. A file added while this screen stays
                // in front is not counted until the activity resumes again.
                if (documentCount > 0) {
                    intent = new Intent(this, DownloadedDocumentsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.no_downloaded_documents), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private void countFiles(File file) {

        // The walk is recursive. Each file adds one, each directory recurses into its entries, and
        // a null or empty listing adds nothing.
        if (file.isFile()) {

            documentCount++;

        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    countFiles(f);
                }
            }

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

    @Override
    protected void onResume() {
        super.onResume();
        // The count is recomputed on every resume, so the subtitle and the button check follow
        // changes made to the folder while the activity was in the background.
        downloadedDocumentsSubtitle.setText(getDownloadedDocumentsSubtitle());
    }
}
