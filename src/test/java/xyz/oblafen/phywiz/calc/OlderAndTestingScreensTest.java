/*
 * Checks the first-run data load in LoaderActivity and the search tester TestingSearchActivity.
 * The loader test waits for the positive button to appear, which marks the end of loading. It then
 * checks the stored database version, the topics table and the intent to HomepageActivity. The
 * tester test types the example question and reads back both the report text and the stored last
 * search.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orm.SugarRecord;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.testing.TestingSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class OlderAndTestingScreensTest {

    @Test
    public void loaderFirstRunLoadsDataAndOpensHomepage() throws InterruptedException {
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        View button = loader.findViewById(R.id.activity_loader_button_positive);
        // Up to 100 rounds of 100 ms on the main looper, with short real sleeps for background
        // work. If the button never shows, the checks below fail.
        for (int i = 0; i < 100 && button.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The stored version must equal UpdateActivity's target, so the loader and the update path
        // record the same version.
        assertEquals(UpdateActivity.targetDatabaseVersion,
                loader.preferences.getPreferences().getInt("database_version", 0));
        assertTrue(SugarRecord.count(Topic.class) > 0);

        button.performClick();
        Intent home = shadowOf(loader).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        // Home must open without its entry animation, and the loader must finish.
        assertFalse(home.getBooleanExtra("animEnabled", true));
        assertTrue(loader.isFinishing());
    }

    @Test
    public void searchTesterListsWhatTheExampleMatched() {
        TestSupport.loadDatabase();
        TestingSearchActivity tester = Robolectric.buildActivity(TestingSearchActivity.class).setup().get();
        String question = "If mass is 6 and velocity is 7, what is momentum?";
        ((EditText) tester.findViewById(R.id.activity_testingsearch_searchbar)).setText(question);

        // Setting the text alone produces the report, with no button pressed, so the result is
        // read right away.
        String shown = ((TextView) tester.findViewById(R.id.activity_testingsearch_result)).getText().toString();
        assertTrue(shown, shown.contains("Fully matched variables are:\nMass (6.0)\nVelocity (7.0)\n"));
        assertTrue(shown, shown.contains("Target variable is: Momentum"));
        assertTrue(shown, shown.contains("Matched topics are:\nMomentum\n"));
        // Only the text after the equations heading is searched, because "Momentum" also appears
        // among the matched topics.
        assertTrue(shown, shown.substring(shown.indexOf("Matched equations are:")).contains("\nMomentum\n"));
        // The question must be kept in the "testing" preferences under lastSearch.
        assertEquals(question, tester.getSharedPreferences("testing", Context.MODE_PRIVATE).getString("lastSearch", null));
    }
}
