/*
 * Sets up app-wide services once per process and applies the chosen language to each screen. At
 * startup it turns on Crashlytics crash reporting through Fabric, enables offline persistence for
 * the Firebase Realtime Database when a Firebase app exists, and creates the shared QueueManager.
 * getQueueManager hands out that manager, trying once more to create it if startup failed. The
 * static updateLanguage is called by activities in onCreate, before their layout is inflated. It
 * takes the language saved in PreferenceManager; if none is saved yet, it derives one from the
 * device locale, saves it, and applies it to the caller's resources.
 */
package com.welrimex.ST_opamps.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.network.QueueManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class STApplication extends MultiDexApplication {

    /**
     * Set in onCreate so that getQueueManager can retry creation later with the application
     * context.
     */
    public Context mContext;
    private QueueManager queueManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        //Firebase
        if (!FirebaseApp.getApps(this).isEmpty()) {
            // Firebase only accepts this setting before the database instance is used for anything
            // else. The guard skips it when no Firebase app was initialized, because getInstance
            // would throw then.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }

        try {
            mContext = this;
            queueManager = QueueManager.getInstance(this.getApplicationContext());
        } catch (Exception e) {
            // A failure is only logged and leaves queueManager null; getQueueManager tries again
            // on first use.
            e.printStackTrace();
        }
    }

    /**
     * Creates the manager lazily if onCreate could not. It returns null when that attempt also
     * throws, so callers must cope with null.
     */
    public QueueManager getQueueManager() {
        if (queueManager == null) {
            try {
                queueManager = QueueManager.getInstance(mContext.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return queueManager;
    }

    /**
     * Applies the saved language to the given context; each activity calls it before
     * setContentView so that strings and layouts resolve in that language.
     */
    public static void updateLanguage(Context context) {
        Configuration conf = new Configuration();
        Locale newLocale = null;
        String languageCode = PreferenceManager.getLanguage(context);
        // An empty code means no language has been saved yet. A saved code is matched without
        // regard to case, so "FR" selects French.
        if (!languageCode.equals("")) {
            if (languageCode.equalsIgnoreCase("en")) {
                newLocale = Locale.ENGLISH;
            } else if (languageCode.equalsIgnoreCase("fr")) {
                newLocale = Locale.FRENCH;
            } else if (languageCode.equalsIgnoreCase("it")) {
                newLocale = Locale.ITALIAN;
            } else if (languageCode.equalsIgnoreCase("jp")) {
                newLocale = Locale.JAPANESE;
            } else if (languageCode.equalsIgnoreCase("zh")) {
                newLocale = Locale.CHINESE;
            } else {
                // Any saved code other than the five known ones is shown in English.
                newLocale = Locale.ENGLISH;
            }
        } else {

            // Compares the device language alone, so "fr_FR" gives French. Java names Japanese "ja",
            // which is stored as the app's own code "jp". The position is the one Settings shows.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                PreferenceManager.setLanguage("en", context);
                PreferenceManager.saveApplicationLocaleCountry("EN", context);
                PreferenceManager.saveApplicationLocale("en", context);
                newLocale = Locale.ENGLISH;

            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                PreferenceManager.setLanguage("fr", context);
                PreferenceManager.saveApplicationLocaleCountry("FR", context);
                PreferenceManager.setLanguagePosition(1, context);
                PreferenceManager.saveApplicationLocale("fr", context);
                newLocale = Locale.FRENCH;
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
                PreferenceManager.setLanguage("it", context);
                PreferenceManager.saveApplicationLocaleCountry("IT", context);
                PreferenceManager.setLanguagePosition(2, context);
                PreferenceManager.saveApplicationLocale("it", context);
                newLocale = Locale.ITALIAN;

            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
                PreferenceManager.setLanguage("jp", context);
                PreferenceManager.saveApplicationLocaleCountry("JP", context);
                PreferenceManager.setLanguagePosition(3, context);
                PreferenceManager.saveApplicationLocale("jp", context);
                newLocale = Locale.JAPANESE;
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                PreferenceManager.setLanguage("zh", context);
                PreferenceManager.saveApplicationLocaleCountry("ZH", context);
                PreferenceManager.setLanguagePosition(4, context);
                PreferenceManager.saveApplicationLocale("zh", context);
                newLocale = Locale.CHINESE;
            } else {
                // Devices in any other language get English, and it is saved, so this branch does
                // not run again on later calls.
                PreferenceManager.setLanguage("en", context);
                PreferenceManager.saveApplicationLocaleCountry("EN", context);
                PreferenceManager.saveApplicationLocale("en", context);
                newLocale = Locale.ENGLISH;
            }
        }


        // Changes the process-wide default locale, so later Locale.getDefault() calls return the
        // app language rather than the device one.
        Locale.setDefault(newLocale);
        // Configuration.setLocale exists only from API 17; older versions take the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(newLocale);
        } else {
            conf.locale = newLocale;
        }

        // Updates the resources of this context only, which is why each activity repeats the call
        // for itself.
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }

}
