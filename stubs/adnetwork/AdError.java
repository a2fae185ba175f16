/*
 * Stand-in for the ad network behind the app's ad providers (handlers/AdManager): it has no ad to
 * show unless a test calls supplyAd().
 */
package adnetwork;

/** Why an ad could not be loaded or shown. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
