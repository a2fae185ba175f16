/*
 * Stand-in for the ad network behind the app's ad providers (handlers/AdManager): it has no ad to
 * show unless a test calls supplyAd().
 */
package adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adsupport.AdAction;
import adsupport.AdListener;
import app.ads.AdCallbacks;

/**
 * A rewarded ad: load() reports onAdLoaded, or onPurchaseFailed when there is no ad; show() reports
 * onAdShown, the reward (onPracticeUnlocked) and onAdClosed. The load answers on the main thread
 * after a network round trip.
 */
public class RewardedAd implements AdAction {
    private static boolean supplied;
    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Activity activity, AdListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next load finds an ad. */
    public static void supplyAd() {
        supplied = true;
    }

    @Override
    public void load() {
        boolean found = supplied;
        supplied = false;
        handler.postDelayed(() -> {
            loaded = found;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else if (listener instanceof AdCallbacks) ((AdCallbacks) listener).onPurchaseFailed(new AdError("No ad to show"));
        }, 200);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener == null) return;
        listener.onAdShown();
        if (listener instanceof AdCallbacks) {
            ((AdCallbacks) listener).onPracticeUnlocked();
            ((AdCallbacks) listener).onAdClosed();
        }
    }
}
