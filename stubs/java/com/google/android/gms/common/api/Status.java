// Stand-in for com.google.android.gms.common.api.Status: a status code and, when the user can fix
// the cause, the screen that fixes it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status {

    private final int statusCode;
    private final Intent resolution;

    /** resolution is null when there is nothing the user can do. */
    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Opens the resolution screen, if any, for a result with this request code. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            // Plain intent here, not the real Status's PendingIntent.
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}
