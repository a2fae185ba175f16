/*
 * Gives tests the shipped database by building a setup activity, waiting for its load to finish,
 * then tearing it down. loadDatabase can be called before every test. Each call still builds the
 * activity, but the wait ends at once when the stored version already matches.
 */
package xyz.oblafen.phywiz.calc;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Loads the shipped database.4.0.sql as the app does on its first run: UpdateActivity runs it in
 * its background task and records database_version 4 when every statement has run.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void loadDatabase() {
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        PreferencesHandler preferences = new PreferencesHandler(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 60000;
        // Polls the stored version, running main-looper work and sleeping 10 ms each round, for up
        // to 60 seconds of wall time. The default of 0 means a fresh install keeps waiting until
        // the load records its version.
        while (preferences.getPreferences().getInt("database_version", 0) != UpdateActivity.targetDatabaseVersion) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("database.4.0.sql did not finish loading");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Tearing the activity down keeps the setup screen from staying alive through the test
        // that called this.
        controller.pause().stop().destroy();
    }
}
