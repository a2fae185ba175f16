/*
 * Drives CalculatorActivity for the Pressure topic end to end under Robolectric. The @Before
 * method loads the bundled data and starts the activity with the topic's variables. enter() plays
 * out the round trip through InsertValueActivity for one chip. The tests then watch the equation
 * strip, the solve button and the variable list. Work that completes after a click is waited out
 * with idleUntil, which the other test classes reuse.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    private ActivityController<CalculatorActivity> controller;

    @Before
    public void openPressureCalculator() {
        // The Topic lookup below needs the database filled first; on an empty table find returns
        // no rows and get(0) throws.
        TestSupport.loadDatabase();
        Topic topic = SugarRecord.find(Topic.class, "name = ?", "Pressure").get(0);
        Intent intent = CalculatorActivity.newIntent(RuntimeEnvironment.getApplication(),
                topic.getVariables(), null, topic, null);
        controller = Robolectric.buildActivity(CalculatorActivity.class, intent).setup();
    }

    /**
     * Polls up to 100 times. Each round advances the main looper's clock by 100 ms and sleeps 10
     * ms of real time so that other threads can post back. On timeout it returns without failing,
     * and the assertion that follows reports the failure.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Returns the direct child of chips_layout whose text equals the label exactly, or null when
     * none does. A caller's performClick on that null throws NullPointerException.
     */
    private View chip(String text) {
        ViewGroup chips = controller.get().findViewById(R.id.chips_layout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (chip instanceof TextView && ((TextView) chip).getText().toString().equals(text)) return chip;
        }
        return null;
    }

    /**
     * The chip click must start InsertValueActivity with the variable in "activeVariable". The
     * value is set on that copy and sent back as a RESULT_OK result. Pausing and stopping before
     * receiveResult, then restarting and resuming, delivers the result while the activity is
     * stopped, as it would be on a device.
     */
    private void enter(String name, double value) {
        chip(name).performClick();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent request = shadow.getNextStartedActivity();
        assertEquals(InsertValueActivity.class.getName(), request.getComponent().getClassName());
        Variable variable = request.getParcelableExtra("activeVariable");
        variable.setValue(value);
        controller.pause().stop();
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("activeVariable", variable));
        controller.restart().resume();
    }

    @Test
    public void solvesTheOfferedUnknown() throws Exception {
        enter("Force", 10);
        enter("Area", 2);
        CalculatorActivity activity = controller.get();
        RecyclerView strip = activity.findViewById(R.id.equations_recycler);
        // The strip fills after both known values are set; its first entry names the unknown the
        // solver can reach.
        idleUntil(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() > 0);
        assertEquals("Solve for pressure", ((TextView) strip.getChildAt(0)).getText().toString());

        activity.findViewById(R.id.solve_button).performClick();
        // Pressure is force over area, so 10 / 2 gives the 5.0 checked below. The target is read
        // from the last link of the chain.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent solution = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolutionActivity.class.getName(), solution.getComponent().getClassName());
        List<EquationVariable> chain = solution.getParcelableArrayListExtra("equationVariables");
        Variable answer = chain.get(chain.size() - 1).getVariable();
        assertEquals("Pressure", answer.getName());
        assertEquals(5.0, answer.getValue(), 1e-9);
    }

    @Test
    public void removeUndoAndPickerKeepLists() throws Exception {
        enter("Force", 10);
        RecyclerView rows = controller.get().findViewById(R.id.variables_recycler);
        // Waits for the list to show two rows before the second row's remove button is pressed.
        idleUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.remove_button).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        // Removing a row shows a snackbar whose action puts the row back; the action's view id
        // comes from the Material library.
        int undo = com.google.android.material.R.id.snackbar_action;
        idleUntil(() -> controller.get().findViewById(undo) != null);
        controller.get().findViewById(undo).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());

        // The picker must not add working variables to the chips.
        int chips = ((ViewGroup) controller.get().findViewById(R.id.chips_layout)).getChildCount();
        // The "···" chip is tapped twice, then recreate rebuilds the activity from its saved
        // state. The chip count must match the count taken before these taps.
        chip("···").performClick();
        chip("···").performClick();
        controller.recreate();
        assertEquals(chips, ((ViewGroup) controller.get().findViewById(R.id.chips_layout)).getChildCount());
    }
}
