package com.welrimex.ST_opamps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCurrentSensing;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STPowerAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.model.STVideoAmplifier;

import java.util.ArrayList;
import java.util.List;

public class STFavoriteProductDAO extends STDatabaseDAO {

    public static final String TABLE_FAVORITE_PRODUCT = "FavoriteProduct";
    public static final String ID_FAVORITE_PRODUCT = "idAnalysisCategory";
    public static final String PART_NUMBER = "partNumber";
    public static final String CATEGORY = "category";

    /**
     * The column order is key, part number, category. The SELECT * readers below depend on it,
     * reading index 1 as the part number and index 2 as the category.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_FAVORITE_PRODUCT + "(" +
                    ID_FAVORITE_PRODUCT + " INTEGER PRIMARY KEY, " +
                    PART_NUMBER + " TEXT, " +
                    CATEGORY + " TEXT);";
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_FAVORITE_PRODUCT + ";";


    public STFavoriteProductDAO(Context context) {
        super(context);
    }

    /**
     * Returns the new row id, or -1 when the insert was ignored and matching rows were updated
     * instead.
     */
    public int addValue(STProduct aProduct) {
        open();
        int lastID = buildContentValuesAndInsert(aProduct);
        close();
        return lastID;
    }

    private int buildContentValuesAndInsert(STProduct aProduct) {
        ContentValues values = new ContentValues();
        values.put(PART_NUMBER, aProduct.getPartNumber());
        values.put(CATEGORY, aProduct.getCategory());
        // With CONFLICT_IGNORE a conflicting insert returns -1 instead of throwing. The long row
        // id is cast to int.
        int lastID = (int) stDatabase.insertWithOnConflict(TABLE_FAVORITE_PRODUCT, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (lastID == -1) {
            // Falls back to rewriting the part number and category of every row whose part number
            // matches with LIKE, so an existing favorite takes the new category.
            stDatabase.update(TABLE_FAVORITE_PRODUCT, values, PART_NUMBER + " LIKE ? ", new String[]{String.valueOf(aProduct.getPartNumber())});
        }
        return lastID;
    }

    /**
     * Each product goes through the same insert-or-update path as addValue, all inside one
     * open()/close() pair.
     */
    public void addList(List<STProduct> list) {
        open();
        for (STProduct product : list) {
            buildContentValuesAndInsert(product);
        }
        stDatabase.beginTransaction();

        stDatabase.setTransactionSuccessful();
        stDatabase.endTransaction();
        close();
    }

    /**
     * Removes every row whose part number equals this product's. Unlike isFavorite, this uses =
     * rather than LIKE, so ASCII case differences are not ignored.
     */
    public void deleteValue(STProduct aProduct) {
        open();
        stDatabase.delete(TABLE_FAVORITE_PRODUCT, PART_NUMBER + " = ?", new String[]{String.valueOf(aProduct.getPartNumber())});
        close();
    }

    /**
     * Deletes each product's rows one statement at a time; an empty list only opens and closes.
     */
    public void deleteList(List<STProduct> list) {
        open();
        for (STProduct product : list) {
            stDatabase.delete(TABLE_FAVORITE_PRODUCT, PART_NUMBER + " = ?", new String[]{String.valueOf(product.getPartNumber())});
        }
        close();
    }

    /**
     * Returns one product per row whose category is recognized; rows with a null or unknown
     * category are skipped. Each object carries only its part number, none of the other product
     * fields.
     */
    public List<STProduct> selectAllFavoriteProducts() {
        open();
        List<STProduct> products = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_FAVORITE_PRODUCT;

        Cursor cursor = stDatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (cursor.getString(2) != null) {
                        STProduct stProduct = buildProductDependingOnCategory(cursor);
                        if (stProduct != null) {
                            products.add(stProduct);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        close();
        return products;
    }


    /**
     * True when at least one row's part number matches with LIKE. SQLite ignores ASCII case there
     * by default, so "tsv911" matches a stored "TSV911".
     */
    public boolean isFavorite(String partNumber) {
        boolean result;
        open();
        Cursor cursor = stDatabase.rawQuery("SELECT " + ID_FAVORITE_PRODUCT + " FROM " + TABLE_FAVORITE_PRODUCT + " WHERE " + PART_NUMBER + " LIKE ?", new String[]{partNumber});
        result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        close();
        return result;
    }

    /**
     * Returns the lowest tab index among the stored categories, numbered OpAmp 0, Comparator 1,
     * CurrentSensing 2, PowerAmplifier 3, VideoAmplifier 4. Example: favorites in Comparator and
     * VideoAmplifier give tabs 1 and 4, so 1 is returned.
     */
    public int getFirstFavoriteTab() {
        open();
        int tabToOpen = -1;
        Cursor cursor = stDatabase.rawQuery("SELECT " + CATEGORY + " FROM " + TABLE_FAVORITE_PRODUCT, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String nextCategory = cursor.getString(0);
                    int productTab;
                    switch (nextCategory) {
                        case "OpAmp":
                            productTab = 0;
                            break;
                        case "Comparator":
                            productTab = 1;
                            break;
                        case "CurrentSensing":
                            productTab = 2;
                            break;
                        case "PowerAmplifier":
                            productTab = 3;
                            break;
                        case "VideoAmplifier":
                            productTab = 4;
                            break;
                        default:
                            productTab = -1;
                            break;
                    }
                    // Unrecognized categories (-1) are ignored, and the first recognized one seeds
                    // tabToOpen.
                    if (productTab != -1 && (tabToOpen == -1 || productTab < tabToOpen)) {
                        tabToOpen = productTab;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        close();

        // With an empty table, or no favorite in a recognized category, -1 becomes 0, the OpAmp
        // tab.
        if (tabToOpen == -1) {
            tabToOpen += 1;
        }
        return tabToOpen;
    }

    /**
     * Sets the favorite flag on each product in place and returns the same list object.
     */
    public List<STProduct> initFavoriteList(List<STProduct> listToWhichAppendInfos) {
        for (STProduct product : listToWhichAppendInfos) {
            if (isFavorite(product.getPartNumber())) {
                product.setFavorite(true);
            } else {
                product.setFavorite(false);
            }
        }
        return listToWhichAppendInfos;
    }

    /**
     * Toggles a group of products. If any of them is not yet a favorite, only those are added and
     * the existing favorites are kept. Only when all are already favorites is the whole list
     * deleted. Example: A favorite and B not adds B; A and B both favorite deletes both.
     */
    public void handleMultipleFavorite(List<STProduct> listToBeDeletedOrAdded) {
        List<STProduct> toBeAdded = new ArrayList<>();
        for (STProduct product : listToBeDeletedOrAdded) {
            if (!isFavorite(product.getPartNumber())) {
                toBeAdded.add(product);
            }
        }
        if (toBeAdded.size() > 0) {
            addList(toBeAdded);
        } else {
            // An empty input list also reaches this branch, and deleteList then removes nothing.
            deleteList(listToBeDeletedOrAdded);
        }
    }

    /**
     * Maps the category text at index 2 to a code (Comparator 0, CurrentSensing 1, OpAmp 2,
     * PowerAmplifier 3, VideoAmplifier 4) and builds that subclass with the part number from index
     * 1. Returns null for a null or unknown category.
     */
    private STProduct buildProductDependingOnCategory(Cursor cursor) {
        if (cursor.getString(2) != null) {
            int currentCategory;
            String categoryFromDb = cursor.getString(2);
            switch (categoryFromDb) {
                case "OpAmp":
                    currentCategory = 2;
                    break;
                case "Comparator":
                    currentCategory = 0;
                    break;
                case "CurrentSensing":
                    currentCategory = 1;
                    break;
                case "PowerAmplifier":
                    currentCategory = 3;
                    break;
                case "VideoAmplifier":
                    currentCategory = 4;
                    break;
                default:
                    currentCategory = -1;
                    break;
            }
            if (currentCategory == 0) {
                STComparator stComparator = new STComparator();
                stComparator.setPartNumber(cursor.getString(1));
                return stComparator;
            } else if (currentCategory == 1) {
                STCurrentSensing stcurrentSensing = new STCurrentSensing();
                stcurrentSensing.setPartNumber(cursor.getString(1));
                return stcurrentSensing;
            } else if (currentCategory == 2) {
                STOperationalAmplifier stoperationalAmplifier = new STOperationalAmplifier();
                stoperationalAmplifier.setPartNumber(cursor.getString(1));
                return stoperationalAmplifier;
            } else if (currentCategory == 3) {
                STPowerAmplifier stpowerAmplifier = new STPowerAmplifier();
                stpowerAmplifier.setPartNumber(cursor.getString(1));
                return stpowerAmplifier;
            } else if (currentCategory == 4) {
                STVideoAmplifier stvideoAmplifier = new STVideoAmplifier();
                stvideoAmplifier.setPartNumber(cursor.getString(1));
                return stvideoAmplifier;
            }
        }
        return null;
    }

    /**
     * Works like selectAllFavoriteProducts but keeps only rows whose category equals the given
     * text exactly, for example "Comparator".
     */
    public List<STProduct> selectFavoritesProductsFromCategory(String category) {

        open();
        List<STProduct> products = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_FAVORITE_PRODUCT + " WHERE " + CATEGORY + " = ?";

        Cursor cursor = stDatabase.rawQuery(selectQuery, new String[]{String.valueOf(category)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (cursor.getString(2) != null) {
                        STProduct stProduct = buildProductDependingOnCategory(cursor);
                        if (stProduct != null) {
                            products.add(stProduct);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        close();
        return products;
    }


}
