// Stand-in for Firebase Crashlytics, which no registry here serves: it keeps the one switch that
// FeeoApp sets and reports nothing anywhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    /**
     * Off by default, unlike Crashlytics.
     */
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public void setCrashlyticsCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }

    public boolean isCrashlyticsCollectionEnabled() { return collectionEnabled; }
}
