/*
 * Runs the app's screens in order under Robolectric with native graphics and prints what each one
 * shows. Each pass builds the activity named by the last started intent. It then runs the looper
 * until that screen starts another activity or shows a visible continue button. It prints the
 * screen's texts, presses the button if visible, and follows the next started intent. The loop
 * ends when a screen starts nothing, and the last screen is drawn into a bitmap and saved as PNG.
 */
package xyz.oblafen.phywiz.calc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -o -q test -Dtest=StartApp): starts the app in Robolectric
 * from LauncherActivity, opens each activity the app starts, presses Continue on the setup
 * screen, prints the visible texts of each screen and writes the last one to
 * target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The country lookup goes to this machine: run stubs/country-server to have it answer.
        ((PhyWizApplication) RuntimeEnvironment.getApplication()).preferences
                .putString("country_lookup_url", "http://127.0.0.1:9/");
        // The first intent is built by hand from the package name and the launcher class, so the
        // loop can treat it like any started intent.
        Intent next = new Intent(Intent.ACTION_MAIN);
        next.setClassName("xyz.oblafen.phywiz.calc", LauncherActivity.class.getName());
        Activity screen = null;
        while (next != null) {
            // The class is loaded by name from the intent's component, so every started intent
            // must name an Activity class on the test classpath.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            View button = screen.findViewById(IdRes.continueButton);
            // Background work and animations settle while the clock runs; setup ends with Continue.
            for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null
                    && (button == null || button.getVisibility() != View.VISIBLE); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            // Continue is pressed only when it is visible. After the wait above, that means setup
            // has finished rather than the wait running out after 100 rounds, about 10 seconds of
            // looper time.
            if (button != null && button.getVisibility() == View.VISIBLE) button.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intents its own screen started. A null result ends the loop.
            next = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== last screen written to target/last-screen.png");
    }

    /**
     * Depth-first print of every non-empty text in shown views. A hidden view's subtree is skipped
     * unless the view's parent is a TextSwitcher.
     */
    private static void print(View view) {
        // Robolectric's ViewAnimator shadow shows a TextSwitcher's other child, so both are read.
        if (!view.isShown() && !(view.getParent() instanceof TextSwitcher)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
