/*
 * Stand-in for the ad network behind the app's ad providers (handlers/AdManager): it has no ad to
 * show unless a test calls supplyAd().
 */
package adnetwork;

import android.app.Activity;

import adsupport.AdAction;
import adsupport.AdListener;

/**
 * A full-screen ad shown after a solution: load() finds none, so it is never loaded.
 */
public class InterstitialAd implements AdAction {
    private static boolean supplied;
    private final AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity, AdListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next load finds an ad. */
    public static void supplyAd() {
        supplied = true;
    }

    @Override
    public void load() {
        loaded = supplied;
        supplied = false;
        if (loaded && listener != null) listener.onAdLoaded();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (loaded && listener != null) listener.onAdShown();
        loaded = false;
    }
}
