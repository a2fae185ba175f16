/*
 * Checks the solution screen on a chain solved from the shipped data. The screen must show the
 * answer and save exactly one history row. Its upgrade dialog must give no upgrade for an unpaid
 * purchase or for a restore with nothing to restore. It must upgrade once a purchase is queued on
 * the billing client. openSolution solves the chain and opens the screen, idle lets background
 * work settle, and findText finds the dialog's buttons by their exact text.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.rows.HistoryRow;

@RunWith(RobolectricTestRunner.class)
public class SolutionActivityTest {

    /** Solves momentum from mass 6 and velocity 7 on the shipped data and opens the solution. */
    private SolutionActivity openSolution() throws Exception {
        TestSupport.loadDatabase();
        List<Variable> known = new ArrayList<>();
        // Each pair holds a variable id and the value set on it. Both variables are marked known
        // before the solver sees them.
        for (long[] pair : new long[][]{{1, 6}, {4, 7}}) {
            Variable variable = SugarRecord.findById(Variable.class, pair[0]);
            variable.setValue((double) pair[1]);
            variable.setKnown(true);
            known.add(variable);
        }
        List solvable = EquationSolver.findSolvableEquations(known);
        // 6L is the target variable's id. Its index in the solvable graph's id list sets where the
        // dependency chain ends.
        List chain = EquationSolver.collectDependencies(known, solvable,
                EquationSolver.getVariableIds(solvable).indexOf(6L));
        EquationSolver.solveEquations(known, chain);
        // The solved chain reaches the activity through its intent, so the chain must be solved
        // before the intent is built.
        Intent intent = SolutionActivity.createIntent(RuntimeEnvironment.getApplication(), chain);
        SolutionActivity activity = Robolectric.buildActivity(SolutionActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of 100 ms looper time give about 2 seconds of virtual time. The 10 ms real
        // sleep in each round lets work on other threads post its results back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static TextView findText(View view, String text) {
        // Depth-first search for an exact text match. It returns null when nothing matches, so a
        // changed label fails with a NullPointerException at performClick.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void solvedChainShowsAnswerAndSavesOneHistoryRow() throws Exception {
        SolutionActivity activity = openSolution();
        assertEquals("Momentum =", ((TextView) activity.findViewById(R.id.solution_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.solution_value)).getText().toString().startsWith("42"));
        assertEquals(1, SugarRecord.count(HistoryRow.class));
    }

    @Test
    public void upgradeDialogAnswersUnpaidUntilATestPurchaseSucceeds() throws Exception {
        SolutionActivity activity = openSolution();
        // A tap at the Upgrade button's centre, where the back button must not cover it.
        View upgrade = activity.findViewById(R.id.upgrade_button);
        int[] at = new int[2];
        // Window coordinates are used because the touch goes to the decor view, which passes it to
        // whatever view lies on top at that point.
        upgrade.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + upgrade.getWidth() / 2f, at[1] + upgrade.getHeight() / 2f, 0));
        }
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgradeFragment");
        View list = dialog.requireView();

        // With no purchase queued, the buy press must leave is_upgraded false.
        findText(list, "$1.99").performClick();
        idle();
        assertFalse(activity.preferences.getPreferences().getBoolean("is_upgraded", false));

        // The restore press must report, in a toast, that no purchase was found.
        findText(list, activity.getString(StringIds.restoreButton)).performClick();
        idle();
        assertEquals(activity.getString(StringIds.noPurchaseFound), ShadowToast.getTextOfLatestToast());

        // Queues a purchase of the "upgrade" product so the next buy press succeeds. That press
        // must set is_upgraded, hide the upgrade button and dismiss the dialog.
        BillingClient.setNextPurchase(new Purchase("{\"productId\":\"upgrade\"}", ""));
        findText(list, "$1.99").performClick();
        idle();
        assertTrue(activity.preferences.getPreferences().getBoolean("is_upgraded", false));
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_button).getVisibility());
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }
}
