/*
 * Checks HistoryActivity against a single saved history row. @Before solves pressure from two
 * stored variables with handlers.EquationSolver. open() wraps the resulting chain in a HistoryRow
 * with a chosen timestamp, saves it and starts the activity. The list is expected to hold two
 * children, a date header and then the entry, so the row's age decides the header text.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.rows.HistoryRow;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private List chain;
    private HistoryActivity activity;

    /** Pressure from force 10 and area 2. */
    @Before
    public void solve() {
        TestSupport.loadDatabase();
        List<Variable> known = new ArrayList<>();
        // Each pair is a Variable id followed by the value to give it.
        for (long[] pair : new long[][]{{3, 10}, {25, 2}}) {
            Variable variable = SugarRecord.findById(Variable.class, pair[0]);
            variable.setValue((double) pair[1]);
            known.add(variable);
        }
        // Index 0 takes the first solvable equation as the target; solveEquations then computes
        // the values along that chain.
        List solvable = EquationSolver.findSolvableEquations(known);
        chain = EquationSolver.collectDependencies(known, solvable, 0);
        EquationSolver.solveEquations(known, chain);
    }

    private RecyclerView open(long time) throws Exception {
        HistoryRow row = new HistoryRow(Color.BLUE, chain, new Gson());
        row.setTime(time);
        // The row is saved before the activity is built, so the list finds it when it starts.
        row.save();
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(IdRes.historyListId);
        // Two children are expected: the date header at position 0 and the entry at position 1.
        CalculatorActivityTest.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    /**
     * An id of 0 means the row view is itself the TextView, as it is for headers.
     */
    private static String text(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void listsTodayThenClears() throws Exception {
        RecyclerView list = open(System.currentTimeMillis());
        assertEquals(activity.getString(R.string.menuHistory), activity.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getString(StringIds.headerToday), text(list, 0, 0));
        assertEquals("Pressure", text(list, 1, IdRes.rowTitleId));

        // Menu item 0 opens a confirmation dialog, and its positive button clears all rows. The
        // deletion completes later, so the row count is polled.
        shadowOf(activity).clickMenuItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CalculatorActivityTest.idleUntil(() -> SugarRecord.count(HistoryRow.class) == 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, SugarRecord.count(HistoryRow.class));
        // A fresh activity with no rows shows the empty-history text as its title instead of the
        // menu title.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(activity.getString(StringIds.historyEmpty), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void twoWeeksOldRowIsHeadedInThePlural() throws Exception {
        // Fifteen days divided by seven rounds down to 2. The header is therefore "2" followed by
        // the plural weeks-ago text.
        RecyclerView list = open(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15));
        assertEquals("2" + activity.getString(StringIds.headerWeeksAgo), text(list, 0, 0));
    }
}
