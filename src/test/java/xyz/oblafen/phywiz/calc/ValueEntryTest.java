/*
 * Drives the app's screens under Robolectric, mostly the value-entry activity. Each test builds an
 * activity from an intent, presses keys found by their visible label, and reads back through the
 * activity's shadow what it returned. Every test starts from the database that loadData fills, so
 * rows such as the Force variable are looked up by name rather than created. Delayed work runs
 * only as the main looper's clock is advanced, so the tests call idle before they inspect views
 * that a fragment or drawer shows.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import app.cards.MasterRowAdapter;
import app.fragments.PagePickerFragment;
import app.fragments.VariableListFragment;
import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;

@RunWith(RobolectricTestRunner.class)
public class ValueEntryTest {

    /**
     * Reloaded before every test, so a test may change its value freely before handing it to the
     * activity.
     */
    private Variable force;

    @Before
    public void loadData() {
        TestSupport.loadDatabase();
        // Takes the first Variable named Force; if the loaded database has none, get(0) throws and
        // every test fails in setup.
        force = SugarRecord.find(Variable.class, "name = ?", "Force").get(0);
    }

    /** Starts value entry as the calculator does for a request code. */
    private ActivityController<InsertValueActivity> entry(int requestCode) {
        // The request code travels as the extra "resultCode" rather than through
        // startActivityForResult, and the variable goes along as a parcelable extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertValueActivity.class)
                .putExtra("activeVariable", force)
                .putExtra("resultCode", requestCode)
                .putExtra("primaryColor", 0xFF3F51B5);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and clickable on return.
        return Robolectric.buildActivity(InsertValueActivity.class, intent).setup();
    }

    private InsertValueActivity open(int requestCode) {
        return entry(requestCode).get();
    }

    /**
     * Depth-first search, in child index order, for the first TextView whose text equals label
     * exactly. It returns null when nothing matches, so a caller that clicks a missing label fails
     * with a NullPointerException.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void press(Activity activity, String... labels) {
        for (String label : labels) {
            // The search starts at the decor view, so keys anywhere in the window are found;
            // labels are pressed in the order given.
            find(activity.getWindow().getDecorView(), label).performClick();
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the work that falls due; the tests
        // allow 500 ms for a fragment or drawer to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a list row the way a finger does, so that ScrollTracker sees it. */
    static void tap(RecyclerView list, int position) {
        // Null when the row is not laid out, which would make the tap throw.
        View child = list.getLayoutManager().findViewByPosition(position);
        // The coordinates are relative to the list, as its dispatchTouchEvent expects, and aim at
        // the row's centre.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point with no move in between, so
        // the gesture reads as a tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Variable saved(Activity activity) {
        // Fails the test unless the activity set RESULT_OK, then returns the variable carried
        // under "activeVariable".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("activeVariable");
    }

    @Test
    public void typedEntryReplacesTheRowsValue() {
        force.setValue(7.0);
        force.setUserEnteredValue("7");
        InsertValueActivity activity = open(101);
        TextView value = activity.findViewById(IdRes.valueId);
        // Only the leading digit is checked, so the display may format the loaded value further.
        assertTrue(value.getText().toString().startsWith("7"));

        // A long press clears the loaded value, then the keys build 12.5 × 10³.
        activity.findViewById(IdRes.longPressViewId).performLongClick();
        press(activity, "1", "2", ".", "5", "10\u207f", "3", "SAVE");

        Variable result = saved(activity);
        // The same row comes back with a new value, not a new record.
        assertEquals(force.getId(), result.getId());
        // 12.5 × 10³ = 12500, within 1e-9, while the typed text keeps the E notation "12.5E3".
        assertEquals(12500, result.getValue(), 1e-9);
        assertEquals("12.5E3", result.getUserEnteredValue());
    }

    @Test
    public void negativeValueTogglesAndTheTypedEntrySurvivesRotation() {
        // A computed value has no typed text: its own "-" becomes the sign.
        force.setValue(-2.5);
        force.setUserEnteredValue(null);
        ActivityController<InsertValueActivity> controller = entry(101);
        // -2.5 becomes 2.5 after the sign toggle, and the 7 is appended to the shown digits,
        // giving 2.57.
        press(controller.get(), "+/-", "7");
        // recreate() destroys the activity and builds a new one, so the saved 2.57 shows that the
        // entry outlived the configuration change; get() then returns the new instance.
        controller.recreate();
        press(controller.get(), "SAVE");

        assertEquals(2.57, saved(controller.get()).getValue(), 1e-9);
    }

    @Test
    public void constantFromTheDrawerIsReturned() {
        InsertValueActivity activity = open(100);
        // Opens the constants drawer by its label; idle lets it finish opening before the list is
        // read.
        press(activity, "\u03a3\u03a8\u03a9");
        idle(500);
        RecyclerView constants = activity.findViewById(IdRes.constantListId);
        Constant first = SugarRecord.listAll(Constant.class).get(0);
        assertEquals(SugarRecord.count(Constant.class), constants.getAdapter().getItemCount());

        // Relies on row 0 showing the first Constant that listAll returns.
        tap(constants, 0);
        press(activity, "SAVE");

        Variable result = saved(activity);
        // Delta 0 because the constant's value is copied exactly; there is no typed text because
        // nothing was typed.
        assertEquals(first.getValue(), result.getValue(), 0);
        assertNull(result.getUserEnteredValue());
    }

    @Test
    public void outOfRangeEntryShowsTheMessageAndStays() {
        InsertValueActivity activity = open(100);
        // 9 × 10⁹⁹⁹ lies far beyond the largest double, about 1.8 × 10³⁰⁸, so saving is refused.
        press(activity, "9", "10\u207f", "9", "9", "9", "SAVE");

        TextView title = activity.findViewById(IdRes.resultTitleId);
        assertEquals(activity.getString(StringIds.valueOutOfRange, activity.getString(StringIds.valueTooLarge)),
                title.getText().toString());
        // No result was set, and the activity stays open for another entry.
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void variablePickerHandsThePickToTheCalculator() {
        Topic topic = SugarRecord.find(Topic.class, "name = ?", "Pressure").get(0);
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                CalculatorActivity.newIntent(RuntimeEnvironment.getApplication(), topic.getVariables(),
                        null, topic, null)).setup().get();
        // The "···" label opens the variable picker; idle lets its fragment transaction complete.
        press(calculator, "\u00b7\u00b7\u00b7");
        idle(500);
        VariableListFragment picker = (VariableListFragment) calculator.getSupportFragmentManager()
                .findFragmentByTag("variablePickerFragment");
        RecyclerView list = (RecyclerView) picker.getView();
        Variable picked = (Variable) ((MasterRowAdapter) list.getAdapter()).getItems().get(1).getSugarRecord();

        tap(list, 1);

        ShadowActivity.IntentForResult started = shadowOf(calculator).getNextStartedActivityForResult();
        // Ids are compared because the extra is a parcelled copy of the picked variable.
        assertEquals(102, started.requestCode);
        assertEquals(picked.getId(), ((Variable) started.intent.getParcelableExtra("activeVariable")).getId());
        idle(500);
        // The pick also removes the picker fragment.
        assertNull(calculator.getSupportFragmentManager().findFragmentByTag("variablePickerFragment"));
    }

    @Test
    public void topicRowOpensItsCalculatorAndBecomesRecent() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.cardRecyclerView);
        MasterRowAdapter adapter = (MasterRowAdapter) list.getAdapter();
        // Waits until the home list holds more than one row before searching it.
        StartTest.await(() -> adapter.getItemCount() > 1);
        int position = 0;
        while (adapter.getItems().get(position).getType() != 11) position++;
        Topic topic = (Topic) adapter.getItems().get(position).getSugarRecord();
        // Gives layout time to run, so that findViewByPosition returns the row's view.
        idle(500);

        list.getLayoutManager().findViewByPosition(position).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), started.getComponent().getClassName());
        // The topic is compared by name and the suggested variables by count, because the extras
        // are parcelled copies.
        assertEquals(topic.getName(), ((Topic) started.getParcelableExtra("topic")).getName());
        assertEquals(topic.getVariables().size(), started.getParcelableArrayListExtra("suggestedVariables").size());
        // The opened topic's id is now first in the recently used list.
        assertEquals(topic.getId(), home.preferences.getLongList("recently_used_id").get(0));
    }

    @Test
    public void practiceHintShowsLegendsAndPagePickerJumps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra("topicName", "Motion").putExtra("primaryColor", 0xFF3F51B5);
        ActivityController<PracticeActivity> controller = Robolectric.buildActivity(PracticeActivity.class, intent).setup();
        PracticeActivity practice = controller.get();
        TextView question = practice.findViewById(IdRes.question);
        // Questions load after setup, so the test waits for the first one.
        StartTest.await(() -> question.getText().toString().equals("Question 1"));

        practice.findViewById(IdRes.hintButton).performClick();
        idle(500);
        View hint = practice.getSupportFragmentManager().findFragmentByTag("equationsFragment").getView();
        String math = ((TextView) hint.findViewById(IdRes.equationMathView)).getText().toString();
        // No "{#" may be left in the equation text, and the text must name variable 4 after " = ";
        // on failure the text itself is the message.
        assertFalse(math, math.contains("{#"));
        assertTrue(math, math.contains(" = " + SugarRecord.findById(Variable.class, 4L).getName()));

        practice.findViewById(IdRes.pageButton).performClick();
        idle(500);
        View picker = picker(practice);
        ((ViewPager) picker.findViewById(IdRes.pagePickerPager)).setCurrentItem(2, false);
        idle(500);
        find(picker, "44").performClick();
        StartTest.await(() -> question.getText().toString().equals("Question 44"));

        // After a rotation the open picker still marks the current page, which takes no tap.
        practice.findViewById(IdRes.pageButton).performClick();
        idle(500);
        // The picker is reopened before recreation, so the new activity must restore an open
        // picker, which is looked up again on it.
        controller.recreate();
        idle(500);
        assertFalse(find(picker(controller.get()), "44").isClickable());
    }

    private static View picker(PracticeActivity practice) {
        // Finds the first attached PagePickerFragment; get() throws NoSuchElementException when
        // none is attached.
        return practice.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PagePickerFragment).findFirst().get().getView();
    }
}
