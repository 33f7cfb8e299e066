// Stand-in for Google Play services' Api: Play services can't be had here. Only a token that a
// GoogleApiClient.Builder is asked to add.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
