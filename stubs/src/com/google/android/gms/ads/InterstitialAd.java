/*
 * Stand-in for the ad SDK's full-screen ad, with no ad service behind it: loadAd makes it loaded
 * at once, and show on a loaded ad closes it at once, so its listener's onAdClosed runs.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored; the real ad needs one before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
