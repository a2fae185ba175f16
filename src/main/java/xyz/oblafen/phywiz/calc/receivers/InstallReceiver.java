/*
 * Turns the referrer extra of an install broadcast into a map of lowercased, URL-decoded query
 * parameters. It then sends utm_source and utm_campaign to analytics as user properties. A
 * campaign value of free_upgrade also stores a pending_free_upgrade flag in preferences.
 */
package xyz.oblafen.phywiz.calc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;

/**
 * This class receives the install referrer broadcast and records its utm parameters
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a referrer extra are ignored before any analytics object is built.
        if (!intent.hasExtra("referrer")) return;

        AnalyticsHandler analyticsHandler = new AnalyticsHandler(context);

        String referrerString = intent.getStringExtra("referrer");
        if (referrerString == null) return;
        // Example: "utm_source=store&utm_campaign=free_upgrade" splits into two key=value pairs,
        // which become two map entries below.
        String[] referrer = referrerString.split("&");
        Log.d("Referrer", "referrer is: " + Arrays.toString(referrer));

        HashMap<String, String> referrerParams = new HashMap<>();
        try {
            if (intent.hasExtra("referrer")) {
                for (String param : referrer) {
                    String[] temp = param.split("=");
                    // Pairs with no '=' are skipped; for "a=b=c" only "b" is kept as the value.
                    if (temp.length < 2) continue;
                    // Key and value are lowercased before decoding, so the map lookups and the
                    // free_upgrade comparison below match whatever case the sender used.
                    referrerParams.put(
                            URLDecoder.decode(temp[0].toLowerCase(), "UTF-8"),
                            URLDecoder.decode(temp[1].toLowerCase(), "UTF-8")
                    );
                }
            }
        } catch (Exception e) {
            // A decode failure stops the loop, but pairs already put in the map are still reported
            // below.
            AnalyticsHandler.logException(e);
        }

        if (referrerParams.containsKey("utm_source")) {
            String utmSource = referrerParams.get("utm_source");
            analyticsHandler.getFirebaseAnalytics().setUserProperty("Install_Source", utmSource);
            Log.d("Referrer Source", "utm_source is: " + utmSource);
        }
        if (referrerParams.containsKey("utm_campaign")) {
            String utmCampaign = referrerParams.get("utm_campaign");
            analyticsHandler.getFirebaseAnalytics().setUserProperty("Install_Campaign", utmCampaign);
            if (utmCampaign.equals("free_upgrade"))
                new PreferencesHandler(context).putBoolean("pending_free_upgrade", true);
            Log.d("Referrer Campaign", "utm_campaign is: " + utmCampaign);
        }
    }
}
