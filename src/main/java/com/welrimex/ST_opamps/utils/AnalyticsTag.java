/*
 * Constant screen labels, one readable string per app screen, with no state or methods.
 */
package com.welrimex.ST_opamps.utils;

public class AnalyticsTag {

    /**
     * Renaming a constant leaves its text unchanged; editing the value changes the label itself.
     */
    public static final String TAG_SPLASHSCREEN = "Splashscreen";
    public static final String TAG_HOME = "Home";
    /**
     * TAG_NEWS holds the detail label and TAG_NEWS_LIST the list label, so the shorter name
     * belongs to the detail screen.
     */
    public static final String TAG_NEWS = "News detail";
    public static final String TAG_NEWS_LIST = "News list";
    public static final String TAG_TECHNICAL_DOCUMENT = "Technical document";
    public static final String TAG_TECHNICAL_INFORMATION = "Technical information";
    public static final String TAG_SAMPLE_AND_BUY = "Sample and buy";
    public static final String TAG_PRODUCT_SELECTOR = "Product selector";
    public static final String TAG_PACKAGE_LIST = "Package list";
    public static final String TAG_PACKAGE_CATEGORY = "Package category list";
    public static final String TAG_PACKAGE_DETAIL = "Package detail";
    public static final String TAG_PRODUCT_FILTER = "Filter products";
    public static final String TAG_PRODUCT_LIST = "Product list";
    public static final String TAG_PRODUCT_DETAIL = "Product detail";
    public static final String TAG_CROSS_REFERENCE = "Cross reference search";
    public static final String TAG_CROSS_REFERENCE_RESULT = "Cross reference result";
    public static final String TAG_SEARCH_PART_NUMBER = "Part number search";
    public static final String TAG_SETTINGS = "Settings";
    /**
     * The value is a descriptive phrase that does not echo the constant's name, so a search by the
     * label text alone will not suggest this constant.
     */
    public static final String TAG_MULTIPLE_PRODUCT_LIST = "Product List with different tabs";
    /**
     * final static and static final mean the same in Java; the different order here has no effect.
     */
    public final static String TAG_SCHEMATIC_CATEGORY_LIST = "Schematic category list";
    public final static String TAG_SCHEMATIC_LIST = "Schematic list";
    public final static String TAG_SCHEMATIC_DETAIL = "Schematic detail";
    public final static String TAG_SCHEMATIC_MORE = "Schematic more";
}
