/* Stand-in for the ad SDK, which no registry here serves: no ads are fetched. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
