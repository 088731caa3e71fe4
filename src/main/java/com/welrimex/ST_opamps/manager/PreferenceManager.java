/*
 * Combines two kinds of state. Static methods read and write string and int values in one private
 * SharedPreferences file whose name comes from a string resource. The singleton keeps in-memory
 * session state that is not written to that file: the selected product table, column filter flags,
 * comparator and displayed product lists, multi-tab mode and the language-modified flag. Column
 * filter edits go to a temporary list, which saveFilterColumns commits.
 */
package com.welrimex.ST_opamps.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.model.STProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a layer to access to application's shared preferences.
 */
public class PreferenceManager {
    /**
     * Keys for the values in the shared preferences file.
     */
    private static final String ISO_COUNTRY = "ISOCountry";
    private static final String LOCALE = "Locale";
    private static final String LANGUAGE = "LANGUAGE";
    private static final String LANGUAGE_POS = "LAN_POS";
    private static PreferenceManager preferenceManager;
    private boolean languageModified;
    private String selectedProductTable;
    private List<Boolean> filterColumns;
    private List<Boolean> filterColumnsTemp;
    private List<STProduct> comparatorProductList;
    private List<STProduct> fullDisplayedProductList;
    private boolean multiTabsMode;

    /**
     * Get an instance of the preference manager
     *
     * @param context -Application Context
     * @return An instance of the preference manager
     */
    public static PreferenceManager getInstance(Context context) {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager(context);
        }
        return preferenceManager;
    }

    /**
     * The context argument is not used; the static methods take their own context on each call.
     */
    private PreferenceManager(Context context) {

    }

    public String getSelectedProductTable() {
        return selectedProductTable;
    }

    public void setSelectedProductTable(String selectedProductTable) {
        this.selectedProductTable = selectedProductTable;
    }

    public List<Boolean> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Boolean> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public boolean showColumn(int column){
        // Needs filterColumns to be set and column to be within its size.
        return getFilterColumns().get(column);
    }
    public void setFilterColumnsTemp(List<Boolean> filterColumns) {
        this.filterColumnsTemp = filterColumns;
    }

    public void saveFilterColumns() {
        // Assigns the reference, so both fields then name the same list, and later edits to the
        // temporary list change the saved one too.
        filterColumns = filterColumnsTemp;
    }

    /**
     * The selected table and multiTabsMode are left as they are.
     */
    public void resetPreferences() {
        filterColumns = null;
        filterColumnsTemp = null;
        comparatorProductList = null;
        fullDisplayedProductList = null;
    }

    public void selectOrUnselectAll(boolean select) {
        // With no temporary list, this aliases the saved list, so select or unselect all writes
        // straight into filterColumns. At least one of the two lists must be non-null.
        if (filterColumnsTemp == null) {
            filterColumnsTemp = filterColumns;
        }
        for (int i = 0; i < filterColumnsTemp.size(); i++) {
            filterColumnsTemp.set(i, select);
        }
    }

    public List<STProduct> getComparatorProductList() {
        return comparatorProductList;
    }

    public void setComparatorProductList(List<STProduct> comparatorProductList) {
        this.comparatorProductList = comparatorProductList;
    }

    public List<STProduct> getFullDisplayedProductList() {
        return fullDisplayedProductList;
    }

    public void setFullDisplayedProductList(List<STProduct> fullDisplayedProductList) {
        // Always stores a new list, so a null or empty argument leaves an empty list, not null,
        // and later changes to the caller's list are not seen here.
        this.fullDisplayedProductList = new ArrayList<>();
        if(fullDisplayedProductList != null && fullDisplayedProductList.size()>0) {
            this.fullDisplayedProductList.addAll(fullDisplayedProductList);
        }
    }

    public boolean isMultiTabsMode() {
        return multiTabsMode;
    }

    public void setMultipleTabsMode(boolean multiTabsMode) {
        this.multiTabsMode = multiTabsMode;
        if(multiTabsMode){
            // Turning multi-tab mode on forces the "OpAmp" table; turning it off leaves the
            // current table as it is.
            setSelectedProductTable("OpAmp");
        }
    }

    public static void saveApplicationLocaleCountry(String ISOCountry, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes the file to disk in the
        // background.
        prefs.edit().putString(ISO_COUNTRY, ISOCountry).apply();
    }

    public static String getApplicationLocaleCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        // Returns an empty string when no country has been saved.
        return prefs.getString(ISO_COUNTRY, "");
    }

    public static void saveApplicationLocale(String BCP47Tag, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        prefs.edit().putString(LOCALE, BCP47Tag).apply();
    }

    public static String getApplicationLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        // Unlike the country and language getters, this falls back to "en" rather than an empty
        // string.
        return prefs.getString(LOCALE, "en");
    }

    public static void setLanguage(String language, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        prefs.edit().putString(LANGUAGE, language).apply();
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        return prefs.getString(LANGUAGE, "");
    }

    public static void setLanguagePosition(int pos, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        prefs.edit().putInt(LANGUAGE_POS, pos).apply();
    }

    public static int getLanguagePosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        // Defaults to 0, the first spinner entry.
        return prefs.getInt(LANGUAGE_POS, 0);
    }

    public boolean isLanguageModified() {
        return languageModified;
    }

    public void setLanguageModified(boolean languageModified) {
        // Held only in this singleton, so the flag is lost when the process ends.
        this.languageModified = languageModified;
    }
}
