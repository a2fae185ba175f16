/*
 * Shows one dialog whose text and button actions depend on an integer alert type: 1 and 2 ask for
 * a rating, 3 advertises a discount read from preferences, 4 offers a free upgrade, and 5 shows
 * content from a JSON string stored in preferences. newInstance sets the type, onSaveInstanceState
 * stores it under "alert", and onCreateView reads it back, so it survives recreation. onCreateView
 * fills the views and sets trackingName. onClick then switches on the same type to write
 * preferences, notify the host, dismiss, and log the press with trackingName. The host must be a
 * BaseActivity that also implements AlertListener, and UpgradeFragment.UpgradeCallback for type 4,
 * because onClick casts it to those types.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.ColorRes;
import xyz.oblafen.phywiz.calc.IdRes;
import xyz.oblafen.phywiz.calc.LayoutRes;
import xyz.oblafen.phywiz.calc.StringIds;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;

public class AlertFragment extends DialogFragment implements View.OnClickListener {

    private BaseActivity host;
    private AnalyticsHandler analytics;
    /**
     * Types 1 to 5 have their own branches in both switches. Any other value only sets the
     * "One-time offer" subheader, and its clicks do nothing but log with a null tracking name.
     */
    private int alertType;
    /**
     * Set only for type 5 when the JSON has both a button and a url. Otherwise the positive button
     * is hidden and cannot open it.
     */
    private String remoteUrl;
    /**
     * Set in the onCreateView switch and sent to logViewItem on every click, so it stays null for
     * types outside 1 to 5.
     */
    private String trackingName;

    public AlertFragment() {

    }

    /**
     * The type is written straight into the field rather than into arguments, so after recreation
     * only the "alert" entry from onSaveInstanceState restores it.
     */
    public static AlertFragment newInstance(int alertType) {
        AlertFragment fragment = new AlertFragment();
        fragment.alertType = alertType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host = (BaseActivity) getActivity();
        analytics = new AnalyticsHandler(host);
        int[] size = host.getScreenSize();

        // A recreated fragment comes from the empty constructor with alertType 0, so the saved
        // value must override it before the switch below.
        if (savedInstanceState != null) {
            alertType = savedInstanceState.getInt("alert");
        }

        View v = inflater.inflate(LayoutRes.fragmentAlert, container, false);
        TextView header = v.findViewById(IdRes.alertTitle);
        TextView subheader = v.findViewById(IdRes.alertSubtitle);
        TextView description = v.findViewById(IdRes.alertDescription);
        Button positiveButton = v.findViewById(IdRes.alertPositiveButton);
        Button negativeButton = v.findViewById(IdRes.alertNegativeButton);

        // Removes the dialog title bar. requestFeature only works before the dialog's content is
        // set, and this runs before the returned view is attached.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On short screens the subheader is hidden and the header shrinks to 24sp. For example,
        // with density 2 the threshold is 960, so a size[1] of 900 takes this branch.
        if (size[1] < (480 * host.density)) {
            subheader.setVisibility(View.GONE);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }

        int color = ContextCompat.getColor(host, ColorRes.alertAccent);
        header.setBackgroundColor(color);
        subheader.setBackgroundColor(color);
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        switch (alertType) {
            case 1:
                trackingName = "rating later";

                // Users with full access see the plain rating prompt. Others see reward text
                // rendered as HTML, and onClick grants that reward as one day without ads.
                if (host.hasFullAccess()) {
                    header.setText(StringIds.rateTitle);
                    description.setText(StringIds.rateMessage);
                } else {
                    header.setText(StringIds.rateRewardTitle);
                    description.setText(Html.fromHtml(getString(StringIds.rateRewardMessage)));
                }

                positiveButton.setText(StringIds.rateButton);
                negativeButton.setText(StringIds.rateLater);
                break;
            // Only the tracking name and the negative button text change, so the title,
            // description and positive text stay as the layout defines them.
            case 2:
                trackingName = "rating never";
                negativeButton.setText(StringIds.rateNever);
                break;
            case 3:
                trackingName = "discount";
                String saleName = host.preferences.getPreferences().getString("discount_name", null);
                // Remaining time in milliseconds. A missing end time reads as 0, which makes end
                // negative and produces "Less than an hour".
                long end = host.preferences.getPreferences().getLong("discount_end_time", 0) - System.currentTimeMillis();

                String timeLeft;

                // Integer division truncates and the comparisons are strict. A remaining time of
                // 216,000,000 ms (2.5 days) shows "2 days", and exactly 86,400,000 ms falls to the
                // hours branch as "24 hours".
                if (end > TimeUnit.DAYS.toMillis(1)) {
                    timeLeft = "Time left: " + (end / TimeUnit.DAYS.toMillis(1)) + " days";
                } else if (end > TimeUnit.HOURS.toMillis(1)) {
                    timeLeft = "Time left: " + (end / TimeUnit.HOURS.toMillis(1)) + " hours";
                } else {
                    timeLeft = "Time left: " + "Less than an hour";
                }

                if (saleName == null) {
                    header.setText("Sale - 50% Off!");
                    description.setText(Html.fromHtml("Upgrade now and save <b>50%</b> on all 10 practice topics and go completely ad-free!<br/><br/>" + timeLeft));
                } else {
                    // %% prints a literal percent sign in String.format.
                    header.setText(String.format("%s Sale\n- 50%% Off!", saleName));
                    description.setText(Html.fromHtml("For this " + saleName + " sale, save <b>50%</b> on unlocking all 10 practice topics and go completely ad-free!<br/><br/>" + timeLeft));
                }

                positiveButton.setText("View Discount");
                negativeButton.setText("Dismiss");
                break;
            case 4:
                trackingName = "free upgrade";
                header.setText("Redeem your free upgrade");
                description.setText(Html.fromHtml("Unlock all 10 practice topics and remove ads (worth USD1.99) for free. Enjoy!"));
                positiveButton.setText("Redeem Upgrade");
                negativeButton.setText("Dismiss");
                break;
            case 5:
                trackingName = "remote";
                // Expects a JSON object whose title, subtitle and description are strings, and
                // whose button and url are each a string or JSON null.
                JsonObject content = new JsonParser().parse(host.preferences.getPreferences().getString("remote_alert_content", "")).getAsJsonObject();
                header.setText(content.get("title").getAsString());
                subheader.setText(content.get("subtitle").getAsString());
                description.setText(Html.fromHtml(content.get("description").getAsString()));
                negativeButton.setText(StringIds.dismiss);

                // If either button or url is JSON null, the positive button is hidden, so the type
                // 5 positive path never runs with remoteUrl unset.
                if (content.get("button").isJsonNull() || content.get("url").isJsonNull()) {
                    positiveButton.setVisibility(View.GONE);
                } else {
                    positiveButton.setText(content.get("button").getAsString());
                    remoteUrl = content.get("url").getAsString();
                }
                break;
            default:
                subheader.setText("One-time offer");
                break;
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored at the top of onCreateView when the dialog is recreated.
        outState.putInt("alert", alertType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.alertPositiveButton) {
            switch (alertType) {
                // The type 2 positive button sets the forever flag and then falls through into the
                // full type 1 rating path, which sets the same flag again.
                case 2:
                    host.preferences.putBoolean("dismissed_rating_forever", true);
                    // falls through
                case 1:
                    host.rateApp();
                    // Without full access, rating grants one day without ads, ending at now +
                    // 86,400,000 ms, and passes the reward message to the host.
                    if (!host.hasFullAccess()) {
                        ((AlertListener)host).onAlertAction(getString(StringIds.adFreeRewarded));
                        host.preferences.putLong("ad_free_end_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
                    } else {
                        ((AlertListener)host).onAlertAction(null);
                    }
                    host.preferences.putBoolean("dismissed_rating_forever", true);
                    analytics.logEvent("rate");
                    dismiss();
                    break;
                case 3:
                    // Opens the upgrade dialog in its mode 1 before this dialog closes.
                    UpgradeFragment.newInstance(1).show(host.getSupportFragmentManager(), "upgradeFragment");
                    ((AlertListener)host).onAlertAction(null);
                    dismiss();
                    break;
                case 4:
                    ((UpgradeFragment.UpgradeCallback)host).onUpgraded();
                    ((AlertListener)host).onAlertAction(getString(StringIds.freeUpgradeRedeemed));
                    // Clears the pending flag only after the host has been told of the upgrade.
                    host.preferences.putBoolean("pending_free_upgrade", false);
                    dismiss();
                    break;
                case 5:
                    host.openUrl(remoteUrl);
                    ((AlertListener)host).onAlertAction(null);
                    dismiss();
                    break;
            }
            // Runs after the switch for every type, including types that matched no case.
            host.handler.logViewItem("click_alert_button", trackingName, "positive");
        } else if (v.getId() == IdRes.alertNegativeButton) {
            switch (alertType) {
                case 1:
                    // Records when the user chose "later" but does not set the forever flag.
                    host.preferences.putLong("dismissed_rating_time", System.currentTimeMillis());
                    ((AlertListener)host).onAlertAction(null);
                    dismiss();
                    break;
                case 2:
                    host.preferences.putBoolean("dismissed_rating_forever", true);
                    host.preferences.putLong("dismissed_rating_time", System.currentTimeMillis());
                    ((AlertListener)host).onAlertAction(null);
                    dismiss();
                    break;
                case 3:
                    // Copies the current discount's end time into the dismissal key, tying this
                    // dismissal to that end time.
                    host.preferences.putLong("discount_dismiss_end_time", host.preferences.getPreferences().getLong("discount_end_time", 0));
                    ((AlertListener)host).onAlertAction(null);
                    dismiss();
                    break;
                case 4:
                    host.preferences.putBoolean("pending_free_upgrade", false);
                    ((AlertListener)host).onAlertAction(getString(StringIds.freeUpgradeDismissed));
                    dismiss();
                    break;
                case 5:
                    PreferencesHandler preferences = host.preferences;
                    // Does the same for the remote alert: its current end time becomes the
                    // dismissal end time.
                    preferences.putLong("remote_alert_dismiss_end_time", preferences.getPreferences().getLong("remote_alert_end_time", 0));
                    ((AlertListener)host).onAlertAction(null);
                    dismiss();
                    break;
            }
            host.handler.logViewItem("click_alert_button", trackingName, "negative");
        }
    }

    /**
     * The host receives a message string to show, or null when there is nothing to report.
     */
    public interface AlertListener {
        void onAlertAction(String toastAction);
    }
}
