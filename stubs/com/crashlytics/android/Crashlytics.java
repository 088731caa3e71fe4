/*
 * Stand-in for the Crashlytics crash reporting kit (not served here): accepts the calls and
 * reports nothing; logged exceptions are printed.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
