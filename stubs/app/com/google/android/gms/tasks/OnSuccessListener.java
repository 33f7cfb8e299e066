// Stand-in for Google Play services' OnSuccessListener: Play services can't be had here, so the
// location client is a plain stand-in over the platform LocationManager.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
