package xyz.oblafen.phywiz.calc.handlers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether purchases and ads can run on this device, and whether the country lookup is
 * worth running.
 */
public class CountryDetector {

    /**
     * Billing and ads both need the network, so a device without a connected network is not
     * supported.
     */
    public static boolean isSupported(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The country only picks which ads are shown, so the lookup runs only while ads can still be
     * shown: on a supported device, before the user has upgraded.
     */
    public static boolean shouldDetect(Context context) {
        return isSupported(context)
                && !new PreferencesHandler(context).getPreferences().getBoolean("is_upgraded", false);
    }
}
