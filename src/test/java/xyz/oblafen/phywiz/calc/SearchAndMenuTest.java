/*
 * Robolectric tests of the homepage search, the overflow menu, the equation testing screen and the
 * problem screen. Most start from StartTest.firstRun, which returns a homepage after the first-run
 * setup. StartTest.await pumps the main looper until the card list holds rows of a given type
 * number. Rows are found by type through StartTest.rows and then mapped to their on-screen views
 * by adapter position. Each test checks the intents the screen records as started, the saved
 * preferences, or the text shown.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.oblafen.phywiz.calc.StartTest.await;
import static xyz.oblafen.phywiz.calc.StartTest.rows;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.cards.MasterRowAdapter;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.testing.TestingEquationsActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchAndMenuTest {

    // Taps go through the list's ScrollTracker.
    private static View row(HomepageActivity home, int type, int... tap) {
        // Drains the main looper first, so the adapter and layout reflect the latest state before
        // a position is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.cardRecyclerView);
        // Takes the first row of the given type, finds its adapter index, and asks the layout
        // manager for its attached view. That view is null when the row is not laid out, so
        // callers rely on it being on screen.
        View child = list.getLayoutManager().findViewByPosition(
                ((MasterRowAdapter) list.getAdapter()).getItems().indexOf(rows(home, type).get(0)));
        for (int action : tap) {
            // Each action is sent as a raw touch at a point 5 pixels inside the row's top-left
            // corner. ACTION_DOWN followed by ACTION_UP makes a tap, and passing no actions only
            // looks the row up.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, child.getX() + 5, child.getY() + 5, 0));
        }
        return child;
    }

    @Test
    public void imeStoresQueryHistoryRefillsNoMatchMails() {
        HomepageActivity home = StartTest.firstRun();
        ((AHBottomNavigation) home.findViewById(R.id.bottomNavBar)).setCurrentItem(2);
        EditText field = home.findViewById(R.id.searchTextField);
        String question = "If mass is 6 and velocity is 7, what is momentum?";
        field.setText(question);
        // Submitting with the search action is what stores the query, and the stored list keeps
        // the newest entry at index 0.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(question, home.preferences.getStringList("search_history").get(0));

        // Clearing the field must bring up rows of type 8. Tapping the first of them must put the
        // stored question back into the field.
        field.setText("");
        await(() -> !rows(home, 8).isEmpty());
        row(home, 8, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(question, field.getText().toString());

        // A query that matches nothing must replace those rows with a type 13 row. That row's
        // positive button must start a plain-text send intent.
        field.setText("zzzz");
        await(() -> rows(home, 8).isEmpty() && !rows(home, 13).isEmpty());
        row(home, 13).findViewById(R.id.rowPositiveButton).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
    }

    @Test
    public void menuOpensUpgradeAndBrowser() {
        HomepageActivity home = StartTest.firstRun();
        // The popup is built only to get real menu items. The items are passed straight to the
        // activity's menu handler instead of being tapped.
        PopupMenu popup = new PopupMenu(home, home.findViewById(R.id.overflowButton));
        popup.inflate(R.menu.menu_homepage_main);
        home.onMenuItemClick(popup.getMenu().findItem(R.id.menuUpgrade));
        // The dialog fragment is added through the fragment manager, so the looper must run before
        // the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("upgradeFragment"))
                .requireDialog().isShowing());
        home.onMenuItemClick(popup.getMenu().findItem(R.id.menuFollowUs));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void testingScreenShowsEveryEquation() {
        TestSupport.loadDatabase();
        String shown = ((TextView) Robolectric.buildActivity(TestingEquationsActivity.class).setup().get().findViewById(
                R.id.activity_testingequations_mathview)).getText().toString();
        for (Equation equation : Equation.listAll(Equation.class)) assertTrue(shown.contains(equation.getName()));
        // The shown text must contain every equation name from the loaded data and must not
        // contain any leftover "{#" sequence.
        assertFalse(shown.contains("{#"));
    }

    @Test
    public void problemScreenRunsHintSolutionNext() {
        TestSupport.loadDatabase();
        // Opened with the "Motion" topic extra. The question view showing "Q 1" marks that the
        // first question has loaded.
        ActivityController<ProblemActivity> controller = Robolectric.buildActivity(ProblemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProblemActivity.class).putExtra("topicName", "Motion"));
        ProblemActivity screen = controller.setup().get();
        TextView title = screen.findViewById(IdRes.question);
        await(() -> "Q 1".equals(title.getText().toString()));
        screen.findViewById(IdRes.hintButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("equationsFragment") != null);
        screen.findViewById(IdRes.solutionButton).performClick();
        assertEquals(SolutionActivity.class, StartTest.started(screen));
        // Pausing and resuming between the solution press and the next press checks that the
        // screen still moves on to question 2 afterwards.
        controller.pause().resume();
        screen.findViewById(IdRes.nextButton).performClick();
        await(() -> "Q 2".equals(title.getText().toString()));
    }
}
