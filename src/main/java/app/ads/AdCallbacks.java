package app.ads;

import adnetwork.AdError;
import adsupport.AdListener;

/**
 * Hears the whole life of a rewarded ad: the reward, a failure to load or show, and the close.
 */
public interface AdCallbacks extends AdListener {
    void onPracticeUnlocked();

    void onPurchaseFailed(AdError error);

    void onAdClosed();
}
