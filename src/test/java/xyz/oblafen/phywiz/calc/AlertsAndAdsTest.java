package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import adnetwork.InterstitialAd;
import adnetwork.RewardedAd;
import app.cards.MasterRowAdapter;
import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;

@RunWith(RobolectricTestRunner.class)
public class AlertsAndAdsTest {
    private static final long DAY = 86400000L;

    private static void idle() {
        for (int i = 0; i < 30; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Last view with the text in the tagged dialog. */
    private static View find(HomepageActivity home, String tag, String text) {
        idle();
        return shown(home, tag, text);
    }

    private static View shown(HomepageActivity home, String tag, String text) {
        ArrayList<View> found = new ArrayList<>();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).requireView()
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(found.size() - 1);
    }

    private static View alert(HomepageActivity home, String text) {
        home.findViewById(R.id.alertButton).performClick();
        return find(home, "alertFragment", text);
    }

    /** Taps a card as ScrollTracker does. */
    private static void tap(HomepageActivity home, int type) {
        StartTest.await(() -> !StartTest.rows(home, type).isEmpty());
        RecyclerView list = home.findViewById(R.id.cardRecyclerView);
        home.onItemClick(null, ((MasterRowAdapter) list.getAdapter()).getItems().indexOf(StartTest.rows(home, type).get(0)));
    }

    /** Opens the solution with an ad due (10th, 6th since an ad) and goes back. */
    private static boolean adOnBack(Intent solution, PreferencesHandler prefs) {
        prefs.putInt("total_solutions_count", 9);
        prefs.putInt("solutions_since_last_ad", 5);
        SolutionActivity worked = Robolectric.buildActivity(SolutionActivity.class, solution).setup().get();
        idle();
        worked.onBackPressed();
        return prefs.getPreferences().getInt("solutions_since_last_ad", -1) == 0;
    }

    @Test
    public void saleOutranksRatingAndOnlyRatingRewardSkipsAds() throws Exception {
        long end = System.currentTimeMillis() + 3 * DAY + 3600000;
        // The sale comes from the remote config that launch copies.
        File config = File.createTempFile("remote", ".properties");
        Files.write(config.toPath(), ("discount_end_time=" + end + "\ndiscount_name=Winter").getBytes());
        System.setProperty("remote.config.file", config.getPath());
        PreferencesHandler prefs;
        try {
            prefs = StartTest.firstRun().preferences;
        } finally {
            System.clearProperty("remote.config.file");
        }
        prefs.putLong("first_launch_time", System.currentTimeMillis() - 2 * DAY);
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        alert(home, "Winter Sale");
        find(home, "alertFragment", "Time left: 3 days");
        find(home, "alertFragment", "View Discount").performClick();
        find(home, "upgradeFragment", "$0.99");
        View dismiss = alert(home, "Dismiss");
        // Both buttons take the accent colour, readable on the dialog in either theme.
        assertEquals(home.getColor(ColorRes.alertAccent), ((TextView) dismiss).getCurrentTextColor());
        dismiss.performClick();
        assertEquals(end, prefs.getPreferences().getLong("discount_dismiss_end_time", 0));

        alert(home, home.getString(StringIds.rateButton)).performClick();
        assertTrue(prefs.getPreferences().getLong("ad_free_end_time", 0) > System.currentTimeMillis());

        ((EditText) home.findViewById(R.id.searchTextField)).setText("If mass is 6 and velocity is 7, what is momentum?");
        tap(home, 5);
        Intent solution = shadowOf(home).getNextStartedActivity();
        InterstitialAd.supplyAd();
        assertFalse(adOnBack(solution, prefs));
        assertEquals(View.GONE, home.findViewById(R.id.alertButton).getVisibility());
        prefs.putLong("ad_free_end_time", 0);
        assertTrue(adOnBack(solution, prefs));
    }

    @Test
    public void watchedAdOpensLockedTopicWithoutUpgrade() {
        StartTest.firstRun();
        RewardedAd.supplyAd();
        ActivityController<HomepageActivity> screen = Robolectric.buildActivity(HomepageActivity.class).setup();
        HomepageActivity home = screen.get();
        ((AHBottomNavigation) home.findViewById(R.id.bottomNavBar)).setCurrentItem(0);
        tap(home, 7);
        // Tapped before the ad has loaded, the row waits for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shown(home, "upgradeFragment", home.getString(StringIds.watchAdButton)).performClick();
        idle();
        // The full-screen ad pauses the homepage.
        screen.pause().resume();
        assertEquals(StartTest.rows(home, 7).get(0).getTitle(),
                shadowOf(home).getNextStartedActivity().getStringExtra("topicName"));
        assertFalse(home.preferences.getPreferences().getBoolean("is_upgraded", false));
    }
}
