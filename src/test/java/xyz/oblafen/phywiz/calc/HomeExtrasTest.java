/*
 * Covers extras around the home screen under Robolectric: a free-upgrade install referrer, a
 * remote alert with no button, the guided tour through calculator and solution, voice search from
 * the home screen, and the country lookup at launch. The helpers poll through StartTest.await.
 * awaitStarted waits for the next started activity, awaitSnackbar for a snackbar with a given
 * text, and openAlert for the dialog the alert button opens. answer reads the target variable from
 * the last link of a solution intent's chain.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    /**
     * Fails unless the intent targets SolutionActivity.
     */
    private static Variable answer(Intent solution) {
        assertEquals(SolutionActivity.class, StartTest.classOf(solution));
        List<EquationVariable> chain = solution.getParcelableArrayListExtra("equationVariables");
        return chain.get(chain.size() - 1).getVariable();
    }

    /**
     * Only peeks while waiting, so the intent is still there to take afterwards.
     */
    private static Intent awaitStarted(Activity activity) {
        StartTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Matches on the text as well, because a snackbar with another message may already be showing.
     */
    private static void awaitSnackbar(Activity activity, int text) {
        StartTest.await(() -> {
            TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return shown != null && activity.getString(text).equals(shown.getText().toString());
        });
    }

    /**
     * The alert button must be visible before the click. idle() lets the fragment transaction run,
     * so the fragment can be found under the "alertFragment" tag.
     */
    private static Dialog openAlert(HomepageActivity home) {
        View alertButton = home.findViewById(R.id.alertButton);
        assertEquals(View.VISIBLE, alertButton.getVisibility());
        alertButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("alertFragment")).requireDialog();
    }

    @Test
    public void freeUpgradeReferrerRedeemedUnlocksPractice() {
        PhyWizApplication app = (PhyWizApplication) RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit for this app. After idle() has delivered it, the
        // free_upgrade campaign must leave promotion type 4 pending.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=a&utm_campaign=free_upgrade"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, app.preferences.getPromotionType());

        HomepageActivity home = StartTest.firstRun();
        // Accepting the alert redeems the upgrade. The defaults in the reads below are the
        // opposite of the expected values, so a missing key fails.
        openAlert(home).findViewById(IdRes.alertPositiveButton).performClick();

        assertTrue(app.preferences.getPreferences().getBoolean("is_upgraded", false));
        assertFalse(app.preferences.getPreferences().getBoolean("pending_free_upgrade", true));
        ((AHBottomNavigation) home.findViewById(R.id.bottomNavBar)).setCurrentItem(0);
        // After the upgrade, tab 0 must list more than three rows of type 4 and none of type 7.
        StartTest.await(() -> StartTest.rows(home, 4).size() > 3);
        assertTrue(StartTest.rows(home, 7).isEmpty());
    }

    @Test
    public void remoteAlertWithoutButtonHidesItAndStaysDismissedUntilItsEnd() {
        StartTest.firstRun();
        PhyWizApplication app = (PhyWizApplication) RuntimeEnvironment.getApplication();
        // The alert runs for one more hour. Its content has a null button and url, which must hide
        // the positive button.
        long end = System.currentTimeMillis() + 3600000;
        app.preferences.putLong("remote_alert_end_time", end);
        app.preferences.putString("remote_alert_content",
                "{\"title\":\"T\",\"subtitle\":\"S\",\"description\":\"D\",\"button\":null,\"url\":null}");
        // A new HomepageActivity is built so that it reads the alert written after firstRun.
        Dialog alert = openAlert(Robolectric.buildActivity(HomepageActivity.class).setup().get());
        assertEquals(View.GONE, alert.findViewById(IdRes.alertPositiveButton).getVisibility());
        alert.findViewById(IdRes.alertNegativeButton).performClick();
        // Dismissing stores the alert's end time, so the alert stays dismissed until then and no
        // promotion is offered (-1) meanwhile.
        assertEquals(end, app.preferences.getPreferences().getLong("remote_alert_dismiss_end_time", 0));
        assertEquals(-1, app.preferences.getPromotionType());
    }

    @Test
    public void tourFollowedByItsHintsSolvesFromItsValuesThenGoesHome() {
        TestSupport.loadDatabase();
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        tour.findViewById(R.id.next_button).performClick();
        // The tour's next button must start the calculator with isOnTour set.
        Intent calculate = awaitStarted(tour);
        assertTrue(calculate.getBooleanExtra("isOnTour", false));

        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, calculate).setup().get();
        awaitSnackbar(calculator, R.string.tour_hint_start);
        ((ViewGroup) calculator.findViewById(R.id.chips_layout)).getChildAt(1).performClick();
        Intent entry = awaitStarted(calculator);
        Variable velocity = entry.getParcelableExtra("activeVariable");
        // The second chip is expected to carry variable id 4, the one given the value 1.0 here.
        assertEquals(4L, (long) velocity.getId());
        velocity.setValue(1.0);
        // Unlike CalculatorActivityTest.enter, the result is delivered without a pause and stop
        // cycle.
        shadowOf(calculator).receiveResult(entry, Activity.RESULT_OK, new Intent().putExtra("activeVariable", velocity));

        // Two results, the first kept: the strip offers acceleration alone, with the solve hint.
        awaitSnackbar(calculator, R.string.tour_hint_solve);
        RecyclerView strip = calculator.findViewById(R.id.equations_recycler);
        // Exactly one child is expected, because only acceleration is offered.
        StartTest.await(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() == 1);
        assertEquals("Solve for acceleration", ((TextView) strip.getChildAt(0)).getText().toString());
        calculator.findViewById(R.id.solve_button).performClick();
        Intent solution = awaitStarted(calculator);
        assertTrue(solution.getBooleanExtra("isOnTour", false));
        // 12.5 − 1·5 = 7.5 and 7.5 / 12.5 = 0.6, the value checked below.
        Variable target = answer(solution);
        assertEquals("Acceleration", target.getName());
        // Time 5 and distance 12.5 from the tour, velocity 1 entered: 12.5 = 1 * 5 + a * 5^2 / 2.
        assertEquals(0.6, target.getValue(), 1e-9);

        SolutionActivity worked = Robolectric.buildActivity(SolutionActivity.class, solution).setup().get();
        // Going back from a solution reached on the tour starts HomepageActivity.
        worked.onBackPressed();
        assertEquals(HomepageActivity.class, StartTest.started(worked));
    }

    @Test
    public void recogniserResultForExampleOpensSolutionWith42() {
        HomepageActivity home = StartTest.firstRun();
        // The permission is granted before the tap, so the recogniser request is the next started
        // activity.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.searchActionIcon).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The recogniser result is fed back as if it were spoken. Mass 6 and velocity 7 give a
        // momentum of 6 × 7 = 42.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(
                        "If mass is 6 and velocity is 7, what is momentum?"))));

        Intent solution = awaitStarted(home);
        assertTrue(solution.getBooleanExtra("isVoiceSearch", false));
        assertEquals("Momentum", answer(solution).getName());
        assertEquals(42.0, answer(solution).getValue(), 1e-9);
    }

    @Test
    public void launchStoresCountryFromLookupServer() throws Exception {
        // Runs the stub server from its source file in a separate Java process, with port 0. The
        // test takes the first line the server prints as its port.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/country-server/CountryServer.java", "0", "127.=DE").start();
        try {
            String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            PhyWizApplication app = (PhyWizApplication) RuntimeEnvironment.getApplication();
            // The lookup address is set before LauncherActivity starts, because the launch
            // triggers the lookup.
            app.preferences.putString("country_lookup_url", "http://127.0.0.1:" + port + "/");
            Robolectric.buildActivity(LauncherActivity.class).setup();
            // The stored code is polled, because the lookup completes after setup returns.
            StartTest.await(() -> "DE".equals(app.preferences.getPreferences().getString("COUNTRY_CODE", null)));
        } finally {
            // destroy in finally stops the server even when the wait or an assertion fails.
            server.destroy();
        }
    }
}
