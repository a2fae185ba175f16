/*
 * Only writes reports to the device log, where real Crashlytics sends them to Firebase.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which cannot run without a Firebase project: reports go to
 * the device log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
