/* Stand-in for the ad SDK, which no registry here serves: no ads are fetched. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
