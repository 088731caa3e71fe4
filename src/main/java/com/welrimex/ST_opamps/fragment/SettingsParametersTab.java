/*
 * Builds the parameters tab of the settings screen: a language spinner, a list of news regions,
 * and a button that deletes the app's downloaded content after the user confirms. onCreateView
 * inflates the layout and calls initUI, which fills the widgets and attaches the listeners. A
 * language change writes three string preferences and the spinner position, marks the
 * PreferenceManager singleton as language-modified, and asks a host SettingsActivity to refresh.
 * Deletion walks the app folder recursively, and the filesToDelete counter, shared by every
 * recursive call, decides when the success toast appears.
 */
package com.welrimex.ST_opamps.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.SettingsActivity;
import com.welrimex.ST_opamps.adapter.RegionSettingsAdapter;
import com.welrimex.ST_opamps.manager.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingsParametersTab extends Fragment implements View.OnClickListener {

    private View mainView;
    /**
     * Count of entries still to be deleted, kept across the recursive deleteRecursive calls; the
     * toast appears when a successful delete brings it to zero.
     */
    private AtomicInteger filesToDelete = new AtomicInteger(0);
    private Spinner languageSpinner;
    /**
     * Position read from preferences when the UI is built; onItemSelected acts only when the new
     * position differs from it.
     */
    private int languagePos;
    private RecyclerView newsRegionRecyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_settings_parameters, container, false);
        initUI();
        return mainView;
    }

    /**
     * Initialize the UI
     */
    private void initUI(){
        mainView.findViewById(R.id.delete_downloaded_content_button).setOnClickListener(this);
        //Initialize language spinner
        languageSpinner = mainView.findViewById(R.id.language_spinner);
        // The order of this array must match the switch cases 0 to 4 below and the stored
        // position.
        List<String> languages = java.util.Arrays.asList(getResources().getStringArray(R.array.languages_array));
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, languages);    languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        // getLanguagePosition returns 0 when nothing is stored, so on first run the first entry is
        // selected, and case 0 maps that entry to "en".
        languagePos = PreferenceManager.getLanguagePosition(getActivity());
        // The selection is set to languagePos before the listener exists, and the check in
        // onItemSelected filters out a callback for this same position.
        languageSpinner.setSelection(languagePos);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (languagePos != position) {
                    PreferenceManager.getInstance(getActivity()).setLanguageModified(true);
                    PreferenceManager.setLanguagePosition(position, getActivity());
                    // Each case stores one code three ways: lowercase as language and locale,
                    // uppercase as country. For example, position 2 gives "it", "IT" and "it". A
                    // position outside 0 to 4 stores only the position and the modified flag.
                    switch (position) {
                        case 0:
                            PreferenceManager.setLanguage("en", getActivity());
                            PreferenceManager.saveApplicationLocaleCountry("EN", getActivity());
                            PreferenceManager.saveApplicationLocale("en", getActivity());
                            break;
                        case 1:
                            PreferenceManager.setLanguage("fr", getActivity());
                            PreferenceManager.saveApplicationLocaleCountry("FR", getActivity());
                            PreferenceManager.saveApplicationLocale("fr", getActivity());
                            break;
                        case 2:
                            PreferenceManager.setLanguage("it", getActivity());
                            PreferenceManager.saveApplicationLocaleCountry("IT", getActivity());
                            PreferenceManager.saveApplicationLocale("it", getActivity());
                            break;
                        case 3:
                            PreferenceManager.setLanguage("jp", getActivity());
                            PreferenceManager.saveApplicationLocaleCountry("JP", getActivity());
                            PreferenceManager.saveApplicationLocale("jp", getActivity());
                            break;
                        case 4:
                            PreferenceManager.setLanguage("zh", getActivity());
                            PreferenceManager.saveApplicationLocaleCountry("ZH", getActivity());
                            PreferenceManager.saveApplicationLocale("zh", getActivity());
                            break;
                    }
                    // Called only after all the preferences are written, so the host refresh comes
                    // after the new language is stored.
                    updateView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        newsRegionRecyclerView = mainView.findViewById(R.id.region_recyclerview);
        // Region names come from a string array and go to RegionSettingsAdapter in that order.
        List<String> regions = java.util.Arrays.asList(getResources().getStringArray(R.array.regions));
        RegionSettingsAdapter regionAdapter = new RegionSettingsAdapter(getActivity(), regions);
        newsRegionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // With nested scrolling off, the list moves with its scrolling parent and does not scroll
        // on its own.
        newsRegionRecyclerView.setNestedScrollingEnabled(false);
        newsRegionRecyclerView.setAdapter(regionAdapter);
    }

    /**
     * Force the SettingsActivity update the view
     */
    private void updateView() {
        // Does nothing when the fragment is detached or hosted by another activity type.
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).refreshView();
        }
    }

    @Override
    public void onClick(View view) {
        // The delete button is the only view given this listener, in initUI.
        if(view.getId() == R.id.delete_downloaded_content_button){
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.delete_content_confirm_message);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Deletion runs only from the positive button. The negative button just closes
                    // the dialog. The count starts at one, for the app folder itself.
                    filesToDelete.set(1);
                    // The target is the folder named after the app_name string inside the app's
                    // external files directory.
                    deleteRecursive(new File(getActivity().getExternalFilesDir(null)+"/"+getString(R.string.app_name)));
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.create().show();
        }
    }

    /**
     * Deletes a file or a directory with its content
     * @param fileOrDirectory - File or directory to delete
     */
    private void deleteRecursive(File fileOrDirectory) {
        // filesToDelete is a field, so its count carries across recursive calls. It goes up by
        // each directory's child count and down by one for each successful delete. hasError is
        // local to this call and is set only when a delete fails while the count is zero.
        boolean hasError = false;
        // listFiles returns null for an unreadable directory; then no children are counted and
        // only the directory itself is tried.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            // Children are added to the count before any of them is deleted, so the count cannot
            // reach zero in the middle of the walk. Example: a folder with two files starts at 1,
            // becomes 3, then 2 and 1 as the files go, and 0 when the folder goes.
            filesToDelete.addAndGet(fileOrDirectory.listFiles().length);
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        // A directory deletes only once it is empty, so a failed child keeps its parent, and the
        // count stays above zero.
        if (fileOrDirectory.delete()) {
            filesToDelete.decrementAndGet();
        } else {
            if(filesToDelete.get() == 0){
                hasError = true;
            }
        }
        // Only the call whose delete brings the count to zero shows the toast, normally the top
        // folder. If the folder does not exist, the count stays at 1 and no toast appears.
        if (filesToDelete.get() == 0 && !hasError) {
            Toast.makeText(getActivity(), R.string.datasheets_deleted, Toast.LENGTH_SHORT).show();
        }
    }
}
