// Stand-in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash). There is no
// report server: while collection is on, a report is logged under the tag "FirebaseCrash".
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static volatile boolean collectionEnabled = true;

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        if (collectionEnabled) {
            Log.e("FirebaseCrash", "report", throwable);
        }
    }

    public static void setCrashCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
