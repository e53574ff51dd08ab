// Stand-in for Firebase Crashlytics (its dependencies do not resolve here, and it needs a Firebase
// project): it logs what it is given and keeps the collection flag.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /** Reports are logged only while collection is enabled. */
    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.e(TAG, "recorded exception", throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }
}
