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
        for (int i = 0; i < 100 && button.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(UpdateActivity.targetDatabaseVersion,
                loader.preferences.getPreferences().getInt("database_version", 0));
        assertTrue(SugarRecord.count(Topic.class) > 0);

        button.performClick();
        Intent home = shadowOf(loader).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("animEnabled", true));
        assertTrue(loader.isFinishing());
    }

    @Test
    public void searchTesterListsWhatTheExampleMatched() {
        TestSupport.loadDatabase();
        TestingSearchActivity tester = Robolectric.buildActivity(TestingSearchActivity.class).setup().get();
        String question = "If mass is 6 and velocity is 7, what is momentum?";
        ((EditText) tester.findViewById(R.id.activity_testingsearch_searchbar)).setText(question);

        String shown = ((TextView) tester.findViewById(R.id.activity_testingsearch_result)).getText().toString();
        assertTrue(shown, shown.contains("Fully matched variables are:\nMass (6.0)\nVelocity (7.0)\n"));
        assertTrue(shown, shown.contains("Target variable is: Momentum"));
        assertTrue(shown, shown.contains("Matched topics are:\nMomentum\n"));
        assertTrue(shown, shown.substring(shown.indexOf("Matched equations are:")).contains("\nMomentum\n"));
        assertEquals(question, tester.getSharedPreferences("testing", Context.MODE_PRIVATE).getString("lastSearch", null));
    }

    @Test
    public void scratch() throws Exception {
        TestSupport.loadDatabase();
        Robolectric.buildActivity(xyz.oblafen.phywiz.calc.testing.TestingActivity.class).setup();
        android.app.Activity eq = Robolectric.buildActivity(xyz.oblafen.phywiz.calc.testing.TestingEquationsActivity.class).setup().get();
        String math = ((TextView) eq.findViewById(R.id.activity_testingequations_mathview)).getText().toString();
        System.out.println("MATH: " + math.substring(0, Math.min(400, math.length())));
        assertFalse(math.contains("{#"));
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProblemActivity.class).putExtra("topicName", "Momentum").putExtra("primaryColor", 0xff3366cc);
        ProblemActivity p = Robolectric.buildActivity(ProblemActivity.class, i).setup().get();
        TextView title = p.findViewById(R.id.question);
        for (int k = 0; k < 100 && !title.getText().toString().startsWith("Q"); k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        System.out.println("PROBLEM: " + title.getText() + " | " + ((TextView) p.findViewById(R.id.answer)).getText() + " | " + ((TextView) p.findViewById(R.id.constants)).getText());
        p.findViewById(R.id.nextButton).performClick();
        for (int k = 0; k < 100 && !title.getText().toString().equals("Q 2"); k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        System.out.println("PROBLEM2: " + title.getText() + " | " + ((TextView) p.findViewById(R.id.answer)).getText());
        p.findViewById(R.id.hintButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HINT: " + p.getSupportFragmentManager().findFragmentByTag("equationsFragment"));
        p.findViewById(R.id.pageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        p.onPageSelected(41);
        for (int k = 0; k < 100 && !title.getText().toString().equals("Q 42"); k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        System.out.println("PROBLEM42: " + title.getText() + " | " + ((TextView) p.findViewById(R.id.answer)).getText());
        p.findViewById(R.id.solutionButton).performClick();
        System.out.println("SOL: " + shadowOf(p).getNextStartedActivity());
        p.onBackPressed();
        System.out.println("RESULT: " + shadowOf(p).getResultCode());
    }
}
