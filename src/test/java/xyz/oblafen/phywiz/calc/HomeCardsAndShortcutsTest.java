/*
 * Exercises the home screen's card list and launcher shortcuts, with firstRun, await, started,
 * rows and classOf imported from StartTest. tap waits until the adapter shows the expected title
 * at a position, then clicks the row or one of its buttons; dismiss always acts on the top card's
 * positive button. The first test walks the onboarding cards across the bottom-navigation tabs and
 * checks the order in which dismissals were recorded. The second follows shortcut-install
 * broadcasts back into HomepageActivity and checks what each shortcut launches.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.oblafen.phywiz.calc.StartTest.*;

import android.Manifest;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cards.MasterRowAdapter;
import xyz.oblafen.phywiz.calc.handlers.ShortcutHelper;
import xyz.oblafen.phywiz.calc.physics.Topic;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsAndShortcutsTest {
    /**
     * The activities the test starts read the preference writes made through this instance.
     */
    private final PhyWizApplication app = (PhyWizApplication) RuntimeEnvironment.getApplication();

    /**
     * A button of 0 means the whole row; any other value is a view id inside the row. The wait
     * also checks the adapter's title, so the click cannot land on a card left over from the
     * previous tab.
     */
    private static void tap(HomepageActivity home, int position, String title, int button) {
        RecyclerView list = home.findViewById(R.id.cardRecyclerView);
        await(() -> list.findViewHolderForAdapterPosition(position) != null && title.equals(
                ((MasterRowAdapter) list.getAdapter()).getItems().get(position).getTitle()));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (button == 0 ? row : row.findViewById(button)).performClick();
    }

    private static void dismiss(HomepageActivity home, int title) {
        tap(home, 0, home.getString(title), R.id.rowPositiveButton);
    }

    /**
     * Takes the newest broadcast, which must be a launcher shortcut install. It then starts
     * HomepageActivity with the intent packed under EXTRA_SHORTCUT_INTENT, as a launcher would.
     */
    private HomepageActivity openShortcut() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", last.getAction());
        return Robolectric.buildActivity(HomepageActivity.class,
                last.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
    }

    @Test
    public void tabCardsActAndStayDismissed() {
        HomepageActivity home = firstRun();
        AHBottomNavigation nav = home.findViewById(R.id.bottomNavBar);
        dismiss(home, R.string.onboarding_tourTitle);
        // The tour card's positive button starts TourActivity.
        assertEquals(TourActivity.class, started(home));
        nav.setCurrentItem(0);
        dismiss(home, R.string.onboarding_introPracticeTitle);
        // The solutions count is written before the tab switch, so that tab's cards are built with
        // a count of 4.
        app.preferences.putInt("total_solutions_count", 4);
        nav.setCurrentItem(2);
        dismiss(home, R.string.onboarding_tips4Title);
        nav.setCurrentItem(1);
        dismiss(home, R.string.onboarding_languageTitle);
        nav.setCurrentItem(2);
        // The next card's positive button fills the search field with its example question.
        tap(home, 0, "Ask a question", R.id.rowPositiveButton);
        assertEquals("If mass is 6 and velocity is 7, what is momentum?",
                ((EditText) home.findViewById(R.id.searchTextField)).getText().toString());

        // Upgraded a day after the first launch: the rating card.
        app.preferences.putLong("first_launch_time", System.currentTimeMillis() - 86400001);
        nav.setCurrentItem(1);
        // onUpgraded runs with the first launch 86400001 ms back, just over one day, which puts
        // the rating card on top of tab 1.
        home.onUpgraded();
        dismiss(home, R.string.onboarding_ratingTitle);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://"));
        tap(home, 0, home.getString(R.string.onboarding_ratingTitle), R.id.rowNegativeButton);
        // Dismissed card ids are kept in the order they were dismissed, not sorted.
        assertEquals(Arrays.asList(4, 6, 5, 3, 1, 2), app.preferences.getIntList("dismissed_onboarding_cards"));
    }

    @Test
    public void shortcutsOpenTopicOrVoiceSearch() {
        HomepageActivity home = firstRun();
        // Tapping a row of type 11 opens its topic in CalculatorActivity, so the first such row's
        // title is the topic name expected later.
        await(() -> !rows(home, 11).isEmpty());
        List<?> items = ((MasterRowAdapter) ((RecyclerView) home.findViewById(R.id.cardRecyclerView))
                .getAdapter()).getItems();
        String name = rows(home, 11).get(0).getTitle();
        // tap takes an adapter position, so the row's index in the full item list is looked up.
        tap(home, items.indexOf(rows(home, 11).get(0)), name, 0);
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The popup menu is built here only to get a real item for the shortcut action.
        PopupMenu menu = new PopupMenu(calculator, calculator.findViewById(R.id.menu_button));
        menu.inflate(R.menu.calculator);
        calculator.onMenuItemClick(menu.getMenu().findItem(R.id.action_shortcut));
        // Opening the shortcut goes through HomepageActivity, which forwards to CalculatorActivity
        // with the same topic.
        Intent opened = shadowOf(openShortcut()).getNextStartedActivity();
        assertEquals(CalculatorActivity.class, classOf(opened));
        assertEquals(name, ((Topic) opened.getParcelableExtra("topic")).getName());
        // After install, the snackbar action starts an intent in the home category, which leads to
        // the launcher.
        calculator.findViewById(R.id.snackbar_action).performClick();
        assertTrue(shadowOf(calculator).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A one-letter name still gets its initials icon.
        ShortcutHelper.installLauncherShortcut(app, "X", 0);

        // A long press on the voice icon installs a voice-search shortcut. RECORD_AUDIO is granted
        // only afterwards, before the shortcut is opened.
        home.findViewById(R.id.searchActionIcon).performLongClick();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(openShortcut()).getNextStartedActivity().getAction());

        // With no speech recogniser the shortcut shows the message the in-app tap shows.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // recogniser intent fails and the error snackbar must appear.
        HomepageActivity voice = openShortcut();
        await(() -> voice.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.messageVoiceSearchError), ((TextView) voice.findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
