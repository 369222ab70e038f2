// Stand-in for com.google.android.gms.common.ConnectionResult. Connecting a GoogleApiClient cannot
// fail here, so none is ever made; the type is there for OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
