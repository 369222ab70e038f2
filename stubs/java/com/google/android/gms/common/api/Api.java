// Stand-in for com.google.android.gms.common.api.Api: names an API given to GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public final class Api {
}
