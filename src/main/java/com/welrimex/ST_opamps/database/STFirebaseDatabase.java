/*
 * Gives the app one shared access point to the Firebase Realtime Database, Firebase Storage and
 * the legacy Firebase client, and turns fetched snapshots into STProduct subclasses. getInstance
 * must run first: it creates the singleton and fills the static database and storage handles that
 * the other getters read. The table-name constants are node names that callers pass to the
 * reference getters. The five product names among them are also the category strings that
 * buildProductObject accepts.
 */
package com.welrimex.ST_opamps.database;

import android.content.Context;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCurrentSensing;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STPowerAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.model.STVideoAmplifier;
import com.firebase.client.Firebase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Interface used to contact the Firebase Database
 */
public class STFirebaseDatabase {

    /**
     * The singleton and its handles are static, so every caller in the process shares them.
     */
    private static STFirebaseDatabase stFirebaseDatabase;
    private static FirebaseDatabase mDatabase;
    private static FirebaseStorage mStorage;

    /**
     * Set from the context passed to the first getInstance call; later calls with another context
     * leave it unchanged.
     */
    private static Context mContext;

    //------------------------------------------------
    // constants used to save data in firebase
    //------------------------------------------------

    public static final String FIREBASE_DATABASE_URL = "https://catalog-db.example/";

    /**
     * These five names equal the category strings that buildProductObject switches on and that
     * STFavoriteProductDAO stores and matches.
     */
    public static final String TABLE_OP_AMP = "OpAmp";
    public static final String TABLE_COMPARATOR = "Comparator";
    public static final String TABLE_POWER_AMPLIFIER = "PowerAmplifier";
    public static final String TABLE_VIDEO_AMPLIFIER = "VideoAmplifier";
    public static final String TABLE_CURRENT_SENSING = "CurrentSensing";
    public static final String TABLE_MARKETING_RANK = "marketingRank";
    public static final String TABLE_NEWS = "news";
    public static final String TABLE_TECHNICAL_DOCUMENT = "technicalDocument";
    public static final String TABLE_COMPETITOR = "competitors";
    public static final String TABLE_CROSS_REFERENCE = "competitorsCrossReferences";
    public static final String TABLE_PACKAGE = "packages";
    public static final String TABLE_PACKAGE_CATEGORY = "PackageCategory";
    public static final String TABLE_MORE_SCHEMATICS = "schematicMore";


    /**
     * Only the first call builds anything; later calls return the existing instance and ignore
     * their context.
     */
    public static STFirebaseDatabase getInstance(Context context) {
        if (stFirebaseDatabase == null) {
            stFirebaseDatabase = new STFirebaseDatabase(context);
            mDatabase = FirebaseDatabase.getInstance();
            mStorage = FirebaseStorage.getInstance();
        }
        return stFirebaseDatabase;
    }

    private STFirebaseDatabase(Context context) {
        mContext = context;
    }

    public FirebaseDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Reads mDatabase with no null check, so getInstance must have set it first.
     */
    public DatabaseReference getBaseReference() {
        return mDatabase.getReference();
    }

    /**
     * Unlike getBaseReference, this re-fetches the default FirebaseDatabase if the static handle
     * is null, then returns the child node named tableName.
     */
    public DatabaseReference getReferenceForTable(String tableName) {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }
        return mDatabase.getReference(tableName);
    }

    /**
     * Both storage getters read mStorage, which only getInstance sets.
     */
    public StorageReference getBaseStorageReference() {
        return mStorage.getReference();
    }

    public StorageReference getStorageReference(String fullPath) {
        return mStorage.getReference(fullPath);
    }

    /**
     * Builds a legacy-client reference by joining the base URL string resource and tableName, with
     * no separator added between them.
     */
    public Firebase getFirebaseReferenceForTable(String tableName) {
        return new Firebase(mContext.getString(R.string.st_opamps_firebase_base_url) + tableName);
    }

    /**
     * Deserializes the snapshot into the subclass named by currentCategory: "PowerAmplifier" maps
     * to code 3 and yields an STPowerAmplifier. Any other string gives code -1 and a null result.
     * The codes follow the same order as in STFavoriteProductDAO.buildProductDependingOnCategory.
     */
    public STProduct buildProductObject(DataSnapshot dataSnapshot, String currentCategory) {
        int currentCategoryInt;
        switch (currentCategory) {
            case "OpAmp":
                currentCategoryInt = 2;
                break;
            case "Comparator":
                currentCategoryInt = 0;
                break;
            case "CurrentSensing":
                currentCategoryInt = 1;
                break;
            case "PowerAmplifier":
                currentCategoryInt = 3;
                break;
            case "VideoAmplifier":
                currentCategoryInt = 4;
                break;
            default:
                currentCategoryInt = -1;
                break;
        }

        // Each getValue call fills an instance of the chosen class from the snapshot's child
        // values.
        switch (currentCategoryInt) {
            case 0:
                return dataSnapshot.getValue(STComparator.class);
            case 1:
                return dataSnapshot.getValue(STCurrentSensing.class);
            case 2:
                return dataSnapshot.getValue(STOperationalAmplifier.class);
            case 3:
                return dataSnapshot.getValue(STPowerAmplifier.class);
            case 4:
                return dataSnapshot.getValue(STVideoAmplifier.class);
        }
        return null;


    }

    /**
     * Applies the same mapping to snapshots from the legacy com.firebase.client API, so both
     * client libraries produce the same product types.
     */
    public STProduct buildProductObject(com.firebase.client.DataSnapshot dataSnapshot, String currentCategory) {
        int currentCategoryInt;
        switch (currentCategory) {
            case "OpAmp":
                currentCategoryInt = 2;
                break;
            case "Comparator":
                currentCategoryInt = 0;
                break;
            case "CurrentSensing":
                currentCategoryInt = 1;
                break;
            case "PowerAmplifier":
                currentCategoryInt = 3;
                break;
            case "VideoAmplifier":
                currentCategoryInt = 4;
                break;
            default:
                currentCategoryInt = -1;
                break;
        }

        switch (currentCategoryInt) {
            case 0:
                return dataSnapshot.getValue(STComparator.class);
            case 1:
                return dataSnapshot.getValue(STCurrentSensing.class);
            case 2:
                return dataSnapshot.getValue(STOperationalAmplifier.class);
            case 3:
                return dataSnapshot.getValue(STPowerAmplifier.class);
            case 4:
                return dataSnapshot.getValue(STVideoAmplifier.class);
        }
        return null;


    }

}
