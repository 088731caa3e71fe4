/*
 * Lists every file under the app's external files directory, in a subfolder named after the app
 * name, and lets the user delete that whole folder. loadFiles clears the shared files list,
 * refills it by walking the folder recursively, and sorts it by file name. It creates the adapter
 * once and afterwards only notifies it. Deleting asks for confirmation, seeds the filesToDelete
 * counter, and calls deleteRecursive. Then loadFiles runs again so the list shows whatever is
 * left.
 */
package com.welrimex.ST_opamps.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.DownloadedDocumentsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadedDocumentsActivity extends AppCompatActivity {

    private RecyclerView downloadedDocumentsRecyclerview;
    private DownloadedDocumentsAdapter adapter;
    /**
     * This same list object is given to the adapter, so loadFiles clears and refills it instead of
     * reassigning it.
     */
    private List<File> files;
    /**
     * Counts entries still to be deleted: deleteRecursive adds each directory's child count and
     * subtracts one for each successful delete.
     */
    private AtomicInteger filesToDelete = new AtomicInteger(0);


    //**********************************************************************************************
    //                                 Activity creation
    //**********************************************************************************************


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STApplication.updateLanguage(this);
        initUI();
    }

    /**
     * Initialize all views of the UI
     */
    private void initUI() {
        setContentView(R.layout.activity_downloaded_documents);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.downloaded_documents_title));

        downloadedDocumentsRecyclerview = findViewById(R.id.downloaded_documents_recyclerview);
        files = new ArrayList<>();
        loadFiles();
    }

    /**
     * Load the files in the downloaded datasheets folder
     */
    private void loadFiles() {
        files.clear();
        // If this folder does not exist, populateFileList finds neither a file nor a directory and
        // the list stays empty.
        File downloadedContentFolder = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name));
        populateFileList(downloadedContentFolder);
        // Sorts by bare file name, not by path, so files from different subfolders are
        // interleaved; String comparison is case-sensitive, so "B.pdf" sorts before "a.pdf".
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2)
            {
                return f1.getName().compareTo(f2.getName());
            }
        });

        if (adapter == null) {
            adapter = new DownloadedDocumentsAdapter(this, files);
            downloadedDocumentsRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            downloadedDocumentsRecyclerview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Build a list of files contained in the given directory. Recursive function.
     *
     * @param currentDir the directory to start with
     */
    private void populateFileList(File currentDir) {
        // Only plain files are collected, not directories; empty directories add nothing, and a
        // null from listFiles is skipped.
        if (currentDir.isFile()) {
            files.add(currentDir);
        } else if (currentDir.isDirectory()) {
            File[] filesList = currentDir.listFiles();
            if (filesList != null && filesList.length > 0) {
                for (File child : filesList) {
                    populateFileList(child);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_downloaded_documents, menu);
        return super.onCreateOptionsMenu(menu);
    }


    //**********************************************************************************************
    //                                       User interaction
    //**********************************************************************************************


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_delete: {
                // Alert the user before deleting
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.delete_content_confirm_message);
                // Set up the buttons
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same folder path that loadFiles builds.
                        File downloadedContentFolder = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name));
                        // The folder itself counts as one, so the count reaches zero once it is gone.
                        filesToDelete.set(1);
                        deleteRecursive(downloadedContentFolder);
                        // Reloading afterwards shows any files that could not be deleted.
                        loadFiles();
                    }
                });
                // A null listener simply dismisses the dialog without deleting.
                builder.setNegativeButton(R.string.no, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes a file or a directory with its contents recursively
     *
     * @param fileOrDirectory the file or directory to delete
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory. Example:
        // a folder with two files starts at 1, becomes 3, then drops to 2, 1 and finally 0 when
        // the folder itself is deleted.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            filesToDelete.addAndGet(fileOrDirectory.listFiles().length);
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        // A failed delete returns false and does not decrement, so the counter stays above zero
        // and no toast is shown.
        boolean isDeleted = fileOrDirectory.delete();
        if (isDeleted) {
            filesToDelete.decrementAndGet();
        }
        boolean allFilesDeleted = filesToDelete.get() == 0 && isDeleted;
        // The toast appears only when the counter reaches zero on a successful delete, which
        // happens at the last deletion, the top folder.
        if (filesToDelete.get() == 0 && allFilesDeleted) {
            Toast.makeText(this, R.string.datasheets_deleted, Toast.LENGTH_SHORT).show();
        }
    }
}
