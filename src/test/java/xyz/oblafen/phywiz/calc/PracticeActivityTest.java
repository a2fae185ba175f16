/*
 * Tests the practice screens on topic problems. It covers page titles, values drawn within each
 * variable's range, the solution intent, the page index saved per topic, and negative ranges in
 * both PracticeActivity and ProblemActivity. Extra topics are added with raw SQL into PROBLEM and
 * PROBLEM_VARIABLE after the bundled data loads. Each question template names variables by id in
 * {#n} markers, and each variable row gives a minimum and a maximum. Questions are drawn and
 * solved after setup returns, so the tests poll the main looper.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    /**
     * Polls up to 200 rounds of 50 ms until the title matches, then asserts, so a timeout fails
     * showing both texts.
     */
    private static void waitForQuestion(PracticeActivity activity, String title) throws InterruptedException {
        TextView question = activity.findViewById(IdRes.question);
        for (int i = 0; i < 200 && !question.getText().toString().equals(title); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(title, question.getText().toString());
    }

    @Test
    public void pageShowsDrawnQuestionSolvesItAndNextSavesThePage() throws Exception {
        TestSupport.loadDatabase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra("topicName", "Motion").putExtra("primaryColor", 0xFF3F51B5);
        ActivityController<PracticeActivity> controller = Robolectric.buildActivity(PracticeActivity.class, intent).setup();
        PracticeActivity activity = controller.get();
        waitForQuestion(activity, "Question 1");

        // Problem 1 of Motion: a distance of 10-500 m in a time of 2-100 s; the target is velocity.
        String text = ((TextView) activity.findViewById(IdRes.answer)).getText().toString();
        // The pattern matches unsigned numbers only. With positive ranges the two matches are the
        // distance and then the time.
        Matcher numbers = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        List<Double> values = new ArrayList<>();
        while (numbers.find()) values.add(Double.valueOf(numbers.group()));
        assertEquals(text, 2, values.size());
        assertTrue(text, values.get(0) >= 10 && values.get(0) <= 500);
        assertTrue(text, values.get(1) >= 2 && values.get(1) <= 100);

        activity.findViewById(IdRes.solutionButton).performClick();
        Intent solution = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolutionActivity.class.getName(), solution.getComponent().getClassName());
        List<EquationVariable> chain = solution.getParcelableArrayListExtra("equationVariables");
        EquationVariable answer = chain.get(chain.size() - 1);
        assertEquals(4L, (long) answer.getVariable().getId());
        // Velocity is distance over time; for example, 100 m in 4 s gives 25.
        assertEquals(values.get(0) / values.get(1), answer.getVariable().getValue(), 1e-9);

        controller.pause().resume();
        activity.findViewById(IdRes.nextButton).performClick();
        waitForQuestion(activity, "Question 2");
        // The stored index is the zero-based index of the page now shown: Question 2 stores 1.
        assertEquals(1, activity.preferences.getPreferences().getInt("question_index_of_motion", -1));
    }

    @Test
    public void negativeRangeKeepsItsSignInBothPracticeScreens() throws Exception {
        TestSupport.loadDatabase();
        // A distance of -5000 to -2000 m is shown in scientific form, as its magnitude.
        SugarRecord.executeQuery("INSERT INTO PROBLEM (ID, QUESTION, TARGET_VARIABLE, TOPIC_NAME) VALUES (98, 'Back {#7} in {#5}.', 4, 'Reverse')");
        // Variable 5 has equal minimum and maximum, so it is always 10. Only variable 7 is drawn
        // from a range, and both ends of that range are negative.
        SugarRecord.executeQuery("INSERT INTO PROBLEM_VARIABLE (PROBLEM, VARIABLE, MINIMUM, MAXIMUM) VALUES (98, 5, 10, 10)");
        SugarRecord.executeQuery("INSERT INTO PROBLEM_VARIABLE (PROBLEM, VARIABLE, MINIMUM, MAXIMUM) VALUES (98, 7, -5000, -2000)");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class).putExtra("topicName", "Reverse");
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        waitForQuestion(practice, "Question 1");
        practice.findViewById(IdRes.solutionButton).performClick();
        // Only the sign is checked, so the scientific form shown on the page is never parsed.
        assertTrue(velocity(shadowOf(practice).getNextStartedActivity()) < 0);

        // The same intent is retargeted at ProblemActivity, which titles its first page "Q 1".
        ProblemActivity older = Robolectric.buildActivity(ProblemActivity.class, intent.setClass(practice, ProblemActivity.class)).setup().get();
        StartTest.await(() -> "Q 1".equals(((TextView) older.findViewById(IdRes.question)).getText().toString()));
        older.findViewById(IdRes.solutionButton).performClick();
        assertTrue(velocity(shadowOf(older).getNextStartedActivity()) < 0);
    }

    /**
     * Reads the target's value from the last link of the chain.
     */
    private static double velocity(Intent solution) {
        List<EquationVariable> chain = solution.getParcelableArrayListExtra("equationVariables");
        return chain.get(chain.size() - 1).getVariable().getValue();
    }

    @Test
    public void unsolvableQuestionResetsTheSavedPage() throws Exception {
        TestSupport.loadDatabase();
        // Momentum cannot be reached from a time alone.
        SugarRecord.executeQuery("INSERT INTO PROBLEM (ID, QUESTION, TARGET_VARIABLE, TOPIC_NAME) VALUES (99, 'Wait {#5}.', 6, 'Nowhere')");
        SugarRecord.executeQuery("INSERT INTO PROBLEM_VARIABLE (PROBLEM, VARIABLE, MINIMUM, MAXIMUM) VALUES (99, 5, 1, 9)");
        PreferencesHandler preferences = ((PhyWizApplication) RuntimeEnvironment.getApplication()).preferences;
        // The topic starts from saved page 5, and the unsolvable question must set it back to 0.
        // The default of -1 in the reads tells a missing key apart from the reset.
        preferences.putInt("question_index_of_nowhere", 5);
        Robolectric.buildActivity(PracticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra("topicName", "Nowhere")).setup();
        // The reset happens after setup returns, so the stored index is polled.
        for (int i = 0; i < 200 && preferences.getPreferences().getInt("question_index_of_nowhere", -1) != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(0, preferences.getPreferences().getInt("question_index_of_nowhere", -1));
    }
}
