/*
 * Covers the first run and the homepage tabs and menu, and holds helpers that the other tests
 * import. await advances the main looper in 100 ms steps with short real sleeps until a condition
 * holds or 200 rounds pass, then asserts the condition. firstRun walks the launcher, the setup
 * screen and Continue through to a homepage. rows filters the card adapter's items by type number.
 * started and classOf turn a recorded intent into its target class.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.orm.SugarRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.cards.MasterRowAdapter;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.rows.MasterRow;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Up to 200 rounds gives about 20 seconds of looper time. The final assert fails the calling
     * test when the condition never held. An interrupted sleep is ignored and the loop goes on.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static Class<?> started(Activity activity) {
        // peek leaves the intent in the recorded queue, unlike getNextStartedActivity, so a later
        // call still sees it.
        return classOf(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * An intent without a component makes getComponent return null and throws a
     * NullPointerException. An unknown class name becomes an AssertionError, so the test fails
     * instead of erroring.
     */
    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launcher, setup and Continue, as on a first run; returns the homepage that opens. */
    static HomepageActivity firstRun() {
        // The country lookup goes to this machine, where no lookup server answers.
        ((PhyWizApplication) RuntimeEnvironment.getApplication()).preferences
                .putString("country_lookup_url", "http://127.0.0.1:9/");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent update = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UpdateActivity.class, classOf(update));
        UpdateActivity setup = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        View button = setup.findViewById(IdRes.continueButton);
        // Continue is only clicked once it becomes visible, so the click must wait for it.
        await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent home = shadowOf(setup).getNextStartedActivity();
        assertEquals(HomepageActivity.class, classOf(home));
        // The homepage is built from the intent the setup screen started, with whatever extras
        // that intent carries.
        return Robolectric.buildActivity(HomepageActivity.class, home).setup().get();
    }

    static List<MasterRow> rows(HomepageActivity home, int type) {
        RecyclerView list = home.findViewById(R.id.cardRecyclerView);
        List<MasterRow> found = new ArrayList<>();
        // Reads the adapter's current items rather than the views, so rows off screen count too.
        // Call it after the looper has run, or the list may be stale.
        for (MasterRow row : ((MasterRowAdapter) list.getAdapter()).getItems()) {
            if (row.getType() == type) found.add(row);
        }
        return found;
    }

    @Test
    public void firstRunOpensCalculateTabThenLaunchGoesHome() {
        HomepageActivity home = firstRun();
        AHBottomNavigation nav = home.findViewById(R.id.bottomNavBar);
        assertEquals(1, nav.getCurrentItem());
        assertEquals("Calculate", ((TextView) home.findViewById(R.id.titleText)).getText().toString());

        List<String> shipped = new ArrayList<>();
        for (Topic topic : SugarRecord.listAll(Topic.class)) shipped.add(topic.getName());
        // Topic names from the database, sorted case-insensitively, must equal the shown row
        // titles in order. This ties the row order to that sort.
        shipped.sort(String.CASE_INSENSITIVE_ORDER);
        await(() -> !rows(home, 11).isEmpty());
        List<String> shown = new ArrayList<>();
        for (MasterRow row : rows(home, 11)) shown.add(row.getTitle());
        assertEquals(shipped, shown);

        // A rotation keeps the Calculate tab's topics.
        ActivityController<HomepageActivity> turned = Robolectric.buildActivity(HomepageActivity.class).setup();
        await(() -> !rows(turned.get(), 11).isEmpty());
        turned.recreate();
        // Waits a fixed half second of wall time while await keeps pumping the looper, because no
        // condition marks the recreated list as ready.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(shipped.size(), rows(turned.get(), 11).size());

        Activity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // After the first run, the launcher must go straight to the homepage instead of back to
        // setup.
        assertEquals(HomepageActivity.class, started(again));
    }

    @Test
    public void typedQuestionShowsSolutionCard() {
        HomepageActivity home = firstRun();
        ((AHBottomNavigation) home.findViewById(R.id.bottomNavBar)).setCurrentItem(2);
        ((EditText) home.findViewById(R.id.searchTextField))
                .setText("If mass is 6 and velocity is 7, what is momentum?");
        // The first type 5 row's description must start with the target's name, and its title must
        // start with 42, the result of 6 × 7.
        await(() -> !rows(home, 5).isEmpty());
        MasterRow card = rows(home, 5).get(0);
        assertTrue(card.getDescription(), card.getDescription().toLowerCase().startsWith("momentum"));
        assertTrue(card.getTitle(), card.getTitle().startsWith("42"));
    }

    @Test
    public void practiceTabLocksFourthTopic() {
        HomepageActivity home = firstRun();
        ((AHBottomNavigation) home.findViewById(R.id.bottomNavBar)).setCurrentItem(0);
        await(() -> !rows(home, 7).isEmpty());
        // Exactly three rows of type 4 must be shown alongside the type 7 row.
        assertEquals(3, rows(home, 4).size());
        // The entrance fade leaves the locked card dimmed.
        RecyclerView list = home.findViewById(R.id.cardRecyclerView);
        int locked = ((MasterRowAdapter) list.getAdapter()).getItems().indexOf(rows(home, 7).get(0));
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, so the type 7
        // row must be on screen.
        assertTrue(list.findViewHolderForAdapterPosition(locked).itemView.getAlpha() < 1);
    }

    @Test
    public void menuOpensHistoryRenamesByLanguageAndRestartsDark() {
        HomepageActivity home = firstRun();
        View overflow = home.findViewById(R.id.overflowButton);
        // The overflow press runs first. The test then builds its own popup only to get menu items
        // for onMenuItemClick.
        home.onButtonClick(overflow);
        PopupMenu popup = new PopupMenu(home, overflow);
        popup.inflate(R.menu.menu_homepage_main);
        Menu menu = popup.getMenu();
        home.onMenuItemClick(menu.findItem(R.id.menuHistory));
        assertEquals(HistoryActivity.class, started(home));
        home.onMenuItemClick(menu.findItem(R.id.menuSendFeedback));
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());

        home.onMenuItemClick(menu.findItem(R.id.menuLanguage));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("Beschleunigung", SugarRecord.findById(Topic.class, 1L).getName());
        assertEquals(HomepageActivity.class, classOf(shadowOf(home).getNextStartedActivity()));

        // The first menu item must set the default night mode to yes and restart the homepage.
        home.onMenuItemClick(menu.getItem(0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(HomepageActivity.class, started(home));
    }
}
