/*
 * Robolectric checks of what the application sets up at start and of the list and ranking rules in
 * PreferencesHandler. Every test reads the handler held by the PhyWizApplication instance, so a
 * value written in one step of a test is seen by the later steps of that test. Each test expects
 * the preferences to start empty. In the promotion and card tests the order of writes matters,
 * because each assertion checks the result after all the earlier writes.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;
import xyz.oblafen.phywiz.calc.rows.HistoryRow;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private PreferencesHandler preferences() {
        return ((PhyWizApplication) RuntimeEnvironment.getApplication()).preferences;
    }

    @Test
    public void applicationStartsWithSugarAndLightTheme() {
        assertNotNull(preferences());
        // MODE_NIGHT_NO as the app-wide default means the light theme is forced on from start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Sugar opened its database and made the records' tables
        assertEquals(0, SugarRecord.count(HistoryRow.class));
    }

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each pinned constant must name a resource of the stated type. A stale id would report
        // another type, or make getResourceTypeName throw because no such resource exists.
        assertEquals("anim", res.getResourceTypeName(AnimationRes.slideInAnim));
        assertEquals("layout", res.getResourceTypeName(LayoutRes.activityLoader));
        assertEquals("id", res.getResourceTypeName(IdRes.continueButton));
        assertEquals("color", res.getResourceTypeName(ColorRes.defaultPrimaryColor));
    }

    @Test
    public void searchHistoryTrimsDeduplicatesAndKeepsEight() {
        PreferencesHandler p = preferences();
        // The trailing space is trimmed and the blank-only entry is dropped, so only "ohm" is kept
        // from these two calls.
        p.addStringToHistory("search_history", "ohm ");
        p.addStringToHistory("search_history", "   ");
        for (int i = 0; i < 8; i++) p.addStringToHistory("search_history", "q" + i);
        // Adding "ohm" again after eight newer entries moves it to the front instead of storing a
        // second copy. The list is newest first and capped at eight, so q0 falls off, leaving ohm,
        // then q7 down to q1.
        p.addStringToHistory("search_history", "ohm");
        assertEquals(Arrays.asList("ohm", "q7", "q6", "q5", "q4", "q3", "q2", "q1"),
                p.getStringList("search_history"));
    }

    @Test
    public void recentlyUsedKeepsThreeNewestWithoutRepeats() {
        PreferencesHandler p = preferences();
        // Adding 1 a second time moves it to the front instead of repeating it. With a cap of
        // three, the list ends as 4, 1, 3, and 2 drops out.
        for (long id : new long[]{1, 2, 3, 1, 4}) p.addLongToHistory("recently_used_id", id);
        assertEquals(Arrays.asList(4L, 1L, 3L), p.getLongList("recently_used_id"));
    }

    @Test
    public void promotionTypeOrder() {
        PreferencesHandler p = preferences();
        long now = System.currentTimeMillis();
        // With nothing stored the result is -1. Each later write brings a different type to the
        // top. A live discount outranks the remote alert, and a pending free upgrade outranks the
        // discount. Being upgraded falls back to 2, the result the five-day-old rating dismissal
        // gave.
        assertEquals(-1, p.getPromotionType());
        // 86400000 ms is one day, so this puts the first launch two days back.
        p.putLong("first_launch_time", now - 2 * 86400000L);
        assertEquals(1, p.getPromotionType());
        p.putLong("dismissed_rating_time", now - 5 * 86400000L);
        assertEquals(2, p.getPromotionType());
        p.putLong("remote_alert_end_time", now + 60000);
        assertEquals(5, p.getPromotionType());
        p.putLong("discount_end_time", now + 60000);
        assertEquals(3, p.getPromotionType());
        p.putBoolean("pending_free_upgrade", true);
        assertEquals(4, p.getPromotionType());
        p.putBoolean("is_upgraded", true);
        assertEquals(2, p.getPromotionType());
    }

    @Test
    public void nextCardSkipsDismissedAndWaitsForSolutions() {
        PreferencesHandler p = preferences();
        assertEquals(1, p.getNextCard(0));
        assertEquals(2, p.getNextCard(1));
        // After card 2 is dismissed, no card follows 1 (-1) until total_solutions_count is 4; then
        // card 5 is offered. Dismissing card 3 makes 6 the card after 2.
        p.dismissOnboardingCard(2);
        assertEquals(-1, p.getNextCard(1));
        p.putInt("total_solutions_count", 4);
        assertEquals(5, p.getNextCard(1));
        p.dismissOnboardingCard(3);
        assertEquals(6, p.getNextCard(2));
    }
}
