// Stand-in for Google Play services' LocationSettingsStates: Play services can't be had here.
// The app asks for it but reads nothing from it.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
