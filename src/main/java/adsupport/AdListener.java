package adsupport;

/**
 * Hears about an {@link AdAction}. Both calls are optional for a listener.
 */
public interface AdListener {
    default void onAdLoaded() {
    }

    default void onAdShown() {
    }
}
